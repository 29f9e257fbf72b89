package com.mellario.sdkproxy.entry;

class LoginListener extends ListenerWrapper {
	LoginListener(Object listener) {
		super(listener);
	}

	void onLoginSuccess(String userId, String userName, String nickName, String token) {
		call("onLoginSuccess", userId, userName, nickName, token);
	}

	void onLoginFailure(int code, String msg) {
		call("onLoginFailure", code, msg);
	}
}
