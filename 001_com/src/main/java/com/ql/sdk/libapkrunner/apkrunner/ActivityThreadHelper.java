package com.ql.sdk.libapkrunner.apkrunner;

import java.lang.reflect.Field;

/**
 * 读写进程的PackageManager（ActivityThread.sPackageManager）
 */
public final class ActivityThreadHelper {
	private static final String ACTIVITY_THREAD = "android.app.ActivityThread";

	public static Object getPackageManager() {
		try {
			return Class.forName(ACTIVITY_THREAD).getMethod("getPackageManager").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setPackageManager(Object pm) {
		try {
			Field field = Class.forName(ACTIVITY_THREAD).getDeclaredField("sPackageManager");
			field.setAccessible(true);
			field.set(null, pm);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
