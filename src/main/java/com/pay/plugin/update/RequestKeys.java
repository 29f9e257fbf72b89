/*
 * Collects the parameter names and fixed values of the update and payment requests as private
 * static strings. These cover device identifiers, version, session, partner, charset and signature
 * fields, the pair separator, the app name and the update action.
 */
package com.pay.plugin.update;

final class RequestKeys {
	private static String keyParam = "key";
	private static String imsiKey = "imsi";
	private static String imeiKey = "imei";
	private static String versionKey = "version";
	private static String sessionIdKey = "sid";
	private static String deviceKey = "device";
	private static String userAgentKey = "user_agent";
	private static String partnerKey = "partner";
	private static String charsetKey = "charset";
	private static String signTypeKey = "sign_type";
	private static String signKey = "sign";
	private static String urlKey = "URL";
	private static String pairSeparator = "&";
	private static String appName = "AlixPay";
	private static String actionKey = "action";
	private static String updateAction = "update";
	private static String dataKey = "data";
	private static String platformKey = "platform";

}
