package com.mellario.freesky.basic;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's facts sent with each pay request.
 */
public class FsSdkDevice {
	public String IMSI = "";

	public FsSdkDevice(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			if (imsi != null) {
				IMSI = imsi;
			}
		} catch (Exception e) {
			// without READ_PHONE_STATE the IMSI stays empty
		}
	}
}
