package com.mellario.free;

/** Called by method name through reflection: the names are part of the plug-in's contract. */
public interface OnFetchPayChannelsListener {
	void onFetchPayChannelSuccess(PayChannel[] channels);

	void onGetPayChannelFailure(int code, String msg);
}
