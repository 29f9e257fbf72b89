/*
 * Loads a plug-in APK with a DexClassLoader whose parent is the host's class loader, and reads the
 * archive's package info from the file through the host PackageManager. create replaces the static
 * instance that getInstance returns, so create must run first or getInstance gives null. Activity
 * lookups search only the activities read with GET_ACTIVITIES at construction.
 */
package com.ql.sdk.libapkrunner.apkrunner;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexClassLoader;

/**
 * 已加载的插件：类加载器和从插件文件读出的包信息
 */
public final class ApkLoader {
	private static ApkLoader instance;

	private final String apkPath;
	private final PackageManager packageManager;
	private final ClassLoader classLoader;
	private final PackageInfo defaultInfo;

	private ApkLoader(ContextWrapper context, String apkPath) {
		this.apkPath = apkPath;
		this.packageManager = context.getPackageManager();
		// Optimized dex output goes into the host's private "dex" directory.
		String dexDir = context.getDir("dex", ContextWrapper.MODE_PRIVATE).getAbsolutePath();
		// No native library path; the host loader is the parent, so under standard delegation it
		// is asked first for each class.
		this.classLoader = new DexClassLoader(apkPath, dexDir, null, context.getClassLoader());
		// Read once; null when the archive cannot be parsed, which the lookups below treat as no
		// activities.
		this.defaultInfo = getPackageInfo(PackageManager.GET_ACTIVITIES);
	}

	public static ApkLoader create(ContextWrapper context, String apkPath) {
		instance = new ApkLoader(context, apkPath);
		return instance;
	}

	public static ApkLoader getInstance() {
		return instance;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public PackageInfo getPackageInfo(int flags) {
		return packageManager.getPackageArchiveInfo(apkPath, flags);
	}

	public PackageInfo getDefaultPackageInfo() {
		return defaultInfo;
	}

	public String getPackageName() {
		return defaultInfo == null ? null : defaultInfo.packageName;
	}

	public ActivityInfo findActivity(String className) {
		if (defaultInfo == null || defaultInfo.activities == null) {
			return null;
		}
		for (ActivityInfo info : defaultInfo.activities) {
			// Exact match on the fully qualified class name held in ActivityInfo.name.
			if (info.name.equals(className)) {
				return info;
			}
		}
		return null;
	}

	public ActivityInfo resolveActivity(Intent intent) {
		// Only explicit intents can resolve; implicit ones return null with no filter matching.
		if (intent.getComponent() == null) {
			return null;
		}
		return findActivity(intent.getComponent().getClassName());
	}
}
