/*
 * Reflective access to ActivityThread's static sPackageManager field: getPackageManager returns
 * the kept value, falling back to ActivityThread.getPackageManager(), and setPackageManager
 * overwrites it. Any reflection failure becomes an IllegalStateException.
 */
package com.ql.sdk.libapkrunner.apkrunner;

import java.lang.reflect.Field;

/**
 * 读写进程的PackageManager（ActivityThread.sPackageManager）
 */
public final class ActivityThreadHelper {
	private static final String ACTIVITY_THREAD = "android.app.ActivityThread";

	/**
	 * The package manager kept in sPackageManager, fetched by ActivityThread.getPackageManager()
	 * while none is kept.
	 */
	public static Object getPackageManager() {
		try {
			// Invoked before the field is read, so pm is ready as the fallback whenever the field
			// holds null.
			Object pm = Class.forName(ACTIVITY_THREAD).getMethod("getPackageManager").invoke(null);
			Field field = Class.forName(ACTIVITY_THREAD).getDeclaredField("sPackageManager");
			field.setAccessible(true);
			return field.get(null) != null ? field.get(null) : pm;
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
