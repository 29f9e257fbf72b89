package com.mellario.freesky.basic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mellario.freesky.dynamicload.ClassLoadNotify;

/**
 * The activity, the app's facts, the plug-in loader and the data points that the payment parts share.
 * Data points are kept on the device, in the preferences file DATA_POINTS; develop mode is the app
 * setting "develop" in the preferences file FSSDK, off unless set.
 */
public class FsSdkBasic {
	public static final String DATA_POINTS = "fssdk_data_points";
	private static FsSdkBasic instance;
	private static Activity activity;
	private AppInfo appInfo;

	public static class AppInfo {
		public String appId;
		public String mPackName;
	}

	protected FsSdkBasic() {
	}

	public static synchronized FsSdkBasic getInstance() {
		if (instance == null) {
			instance = new FsSdkBasic();
		}
		return instance;
	}

	public static void setActivity(Activity act) {
		activity = act;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static boolean isDevelop() {
		return activity != null
				&& activity.getSharedPreferences("FSSDK", Context.MODE_PRIVATE).getBoolean("develop", false);
	}

	public AppInfo getAppInfo() {
		if (appInfo == null) {
			appInfo = new AppInfo();
			if (activity != null) {
				appInfo.mPackName = activity.getPackageName();
				appInfo.appId = appInfo.mPackName;
			}
		}
		return appInfo;
	}

	public void setDataPoint(Context context, String tag, String event, String v1, String v2) {
		Context ctx = context != null ? context : activity;
		String line = tag + "|" + event + "|" + v1 + "|" + v2;
		System.out.println("data point: " + line);
		if (ctx != null) {
			SharedPreferences prefs = ctx.getSharedPreferences(DATA_POINTS, Context.MODE_PRIVATE);
			int n = prefs.getInt("count", 0);
			prefs.edit().putString("p" + n, line).putInt("count", n + 1).commit();
		}
	}

	/** Loads the plug-in class from the program's own class loader and reports it on the main thread. */
	public void loadPlugJar(final String jarName, final String className, final ClassLoadNotify notify) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Class<?> cls = null;
				Object impl = null;
				try {
					cls = Class.forName(className);
					impl = cls.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					cls = null;
				}
				notify.result(jarName, 0, cls, impl);
			}
		});
	}
}
