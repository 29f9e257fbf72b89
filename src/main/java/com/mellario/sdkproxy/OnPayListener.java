package com.mellario.sdkproxy;

public interface OnPayListener {
	void onPaySuccess(PayOrder order);

	void onPayFailure(int resultCode, String desc);
}
