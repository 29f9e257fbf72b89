package com.mellario.freesky;

import android.app.Activity;
import android.content.res.Configuration;

import com.mellario.free.FreePayment;
import com.mellario.freesky.basic.FsSdkBasic;

/** The SDK's lifecycle, handed on to the loaded payment plug-in. */
public class FreeSkySdk extends FsSdkBasic {
	private static FreeSkySdk instance;

	public static synchronized FreeSkySdk getInstance() {
		if (instance == null) {
			instance = new FreeSkySdk();
		}
		return instance;
	}

	public void onCreate(Activity activity) {
		FsSdkBasic.setActivity(activity);
		FreePayment.c("onCreate");
	}

	public void onPause(Activity activity) {
		FreePayment.c("onPause");
	}

	public void onResume(Activity activity) {
		FsSdkBasic.setActivity(activity);
		FreePayment.c("onResume");
	}

	public void onDestroy() {
		FreePayment.c("onDestroy");
	}

	public void onConfigurationChanged(Configuration configuration) {
		FreePayment.c("onConfigurationChanged", configuration);
	}
}
