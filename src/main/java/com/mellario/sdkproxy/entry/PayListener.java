package com.mellario.sdkproxy.entry;

class PayListener extends ListenerWrapper {
	PayListener(Object listener) {
		super(listener);
	}

	void onPaySuccess(Object order) {
		call("onPaySuccess", order);
	}

	void onPayFailure(int code, String msg) {
		call("onPayFailure", code, msg);
	}
}
