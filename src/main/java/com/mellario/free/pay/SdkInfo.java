/*
 * Holds a merchant id, app and device details and a result code; only a positive code gets stored.
 */
package com.mellario.free.pay;

import com.mellario.freesky.basic.FsSdkApk;
import com.mellario.freesky.basic.FsSdkDevice;

public final class SdkInfo {
	protected SdkInfo() {
	}

	public int merchantId;
	public FsSdkApk appInfo;
	public FsSdkDevice deviceInfo;
	public int resultCode;
}
