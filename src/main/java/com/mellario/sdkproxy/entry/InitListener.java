package com.mellario.sdkproxy.entry;

class InitListener extends ListenerWrapper {
	InitListener(Object listener) {
		super(listener);
	}

	void onInitSuccess() {
		call("onInitSuccess");
	}
}
