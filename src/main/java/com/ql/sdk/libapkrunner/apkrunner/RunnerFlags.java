/*
 * Once prepare marks plug-ins enabled, verify installs the PackageManager proxy at most once; a
 * failed install leaves proxyInstalled false, so a later verify tries again.
 */
package com.ql.sdk.libapkrunner.apkrunner;

import com.ql.sdk.libapkrunner.proxy.PackageManagerProxy;

/**
 * 插件运行状态：插件加载后启用，PackageManager代理在启用后安装一次
 */
public final class RunnerFlags {
	public static boolean enabled = false;
	private static boolean proxyInstalled = false;

	public static void prepare() {
		enabled = true;
		verify();
	}

	public static void verify() {
		if (enabled && !proxyInstalled) {
			try {
				PackageManagerProxy.install();
				proxyInstalled = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
