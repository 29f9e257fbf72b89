package com.mellario.free.pay;

import com.mellario.freesky.basic.FsSdkApk;
import com.mellario.freesky.basic.FsSdkDevice;

/**
 * Filled by other code. PayUtil.applySdkInfo keeps it only when resultCode is positive.
 */
public final class SdkInfo {
	protected SdkInfo() {
	}

	public FsSdkApk apk;
	public FsSdkDevice device;
	public int resultCode;
}
