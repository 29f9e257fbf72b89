/*
 * Holds the bundled plugin APK file name as a private static string.
 */
package com.pay.plugin.update;

public final class PluginConstants {
	private static String pluginFileName = "alipay_plugin.apk";
}
