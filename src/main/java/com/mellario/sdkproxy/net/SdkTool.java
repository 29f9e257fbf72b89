/*
 * Forwards a data-point event to the FreeSky SDK singleton with exactly three fields: missing ones
 * become empty strings, and any beyond three are dropped.
 */
package com.mellario.sdkproxy.net;

import android.app.Activity;

import com.mellario.freesky.FreeSkySdk;

public final class SdkTool {
	public static void setDataPoint(Activity activity, String event, String... fields) {
		String[] v = new String[3];
		for (int i = 0; i < v.length; i++) {
			v[i] = i < fields.length ? fields[i] : "";
		}
		FreeSkySdk.getInstance().setDataPoint(activity, event, v[0], v[1], v[2]);
	}
}
