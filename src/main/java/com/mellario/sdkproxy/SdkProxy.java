package com.mellario.sdkproxy;

import android.app.Activity;

import com.mellario.sdkproxy.entry.SdkProxyEntry;
import com.mellario.sdkproxy.entry.SdkProxyEntryBase;
import com.mellario.sdkproxy.net.SdkTool;

public final class SdkProxy {
	private static final SdkProxyEntryBase entry = new SdkProxyEntry();

	public static void init(Activity activity) {
		entry.init(activity);
	}

	public static void checkUpdate(Activity activity) {
		SdkTool.setDataPoint(activity, "sdkProxy_checkUpdate", "0");
	}

	public static void activeReport(Activity activity) {
		SdkTool.setDataPoint(activity, "sdkProxy_active", "0");
	}

	public static void onCreate(Activity activity) {
		entry.onCreate(activity);
	}

	public static void onPause(Activity activity) {
		entry.onPause(activity);
	}

	public static void onResume(Activity activity) {
		entry.onResume(activity);
	}

	public static void pay(Activity activity, PayOrder order, OnPayListener listener) {
		entry.pay(activity, order, listener);
	}
}
