package com.mellario.free;

/** Called by method name through reflection: the names are part of the plug-in's contract. */
public interface OnPayListener {
	void onPaySuccess(PayOrder order);

	void onPayFailure(int code, String msg);
}
