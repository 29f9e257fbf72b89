/*
 * Holds the payment module's global state in static fields shared by the dialog manager, listeners
 * and controller. Class loading reads the develop flag and package name from FsSdkBasic and reads
 * the pay SDK version by reflection. In develop mode it can also override the PaySender hosts from
 * a JSON file on external storage. resetPayState clears the flags of one payment attempt. resetAll
 * does the same and also drops the session, order, controller, dialog-manager and sender
 * references, so those must be set again before the next payment uses them.
 */
package com.mellario.free.pay;

import android.os.Environment;

import com.mellario.free.PayChannel;
import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.pay.sdk.SkyPayServer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public final class PayConfig {

	private static int channelIndex;
	private static String defaultChannelKey = "defaultChannel";
	private static String configKey = "PAY_CONFIG";
	private static int retryCount;
	private static int buildCode = 5312;

	private static int kindOne = 1;
	private static int kindTwo = 2;
	private static int kindThree = 3;
	private static int stateOne = 1;
	private static int stateTwo = 2;
	private static String channelName;

	public static int sdkVersion = 0;
	public static int orderStatus = 0;
	public static boolean paying = false;
	public static Object pendingRequest = null;
	public static String orderId = null;
	public static int selectedChannel = -1;
	protected static boolean initialized;
	public static OrderInfo orderInfo = null;
	public static String payToken = null;
	public static Object payResult = null;
	public static int payStep = 0;
	public static PayDialogManager dialogManager = null;
	public static PayManager controller = null;
	public static PaySender urls = null;
	public static boolean needsRetry = false;
	/**
	 * Default failure code; resetAll puts it back to 7.
	 */
	protected static int errorCode = 7;
	protected static boolean channelsLoaded = false;
	protected static PayChannel[] channels = null;
	protected static boolean busy = false;
	public static SdkInfo sdkInfo = null;
	/**
	 * -1 is both the initial value and the value resetAll restores.
	 */
	protected static int pollCount = -1;
	protected static long startTime = 0L;
	protected static String sessionToken = null;
	protected static String account = null;
	protected static long balance = 0L;
	protected static long depositAmount = 0L;
	protected static String merchantId = null;
	protected static String merchantName = null;
	protected static String[] productNames = null;
	protected static String productId = null;
	protected static String productDesc = null;
	protected static int retryIndex = 0;
	protected static String payerName = null;
	protected static String payerPhone = null;
	protected static String payerEmail = null;
	public static String callbackUrl = null;
	protected static String notifyUrl = null;
	protected static String returnUrl = null;
	protected static String signKey = null;
	protected static String signature = null;
	protected static boolean hasSms = false;
	public static boolean smsEnabled = false;
	protected static int selectedIndex = -1;
	public static boolean wifiOnly = false;
	public static boolean offline = false;
	protected static Object lastResult = null;

	protected static List<String> channelIds = null;

	// freesky info
	public static boolean developMode = false;
	public static String packageName = null;

	protected static int stateIndex = -1;
	public static String[] channelOrder = null;
	public static PayChannelInfo[] channelInfos = null;
	protected static int pendingCount = 0;
	protected static int maxRetry = 0;

	public static boolean autoSubmit = false;
	public static int errorRetry = 0;
	public static boolean verified = false;
	protected static boolean confirmed = false;
	protected static String[] extraKeys = null;
	public static int timeoutSeconds = 60;

	public static String extraParam = "";
	public static String appVersion = "";

	static {
		developMode = FsSdkBasic.isDevelop();
		packageName = FsSdkBasic.getInstance().getAppInfo().mPackName;

		// Reflection reads the version constant at run time. If the field is missing or not an
		// Integer, the exception is logged and sdkVersion stays 0, so every check for 3001 or
		// higher elsewhere picks the unprefixed layouts.
		try {
			sdkVersion = ((Integer) SkyPayServer.class.getField(
					"ANDROID_PAY_SDK_VERSION").get(null)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Host overrides are looked for only in develop mode with external storage mounted;
		// otherwise PaySender keeps its own host values.
		if (developMode && Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File file = new File(Environment
					.getExternalStorageDirectory()
					+ "/freesky/URLManager");
			if (file.exists()) {
				try {
					StringBuilder jsonStr = new StringBuilder();
					jsonStr.append(PaymentUtils.readFileToString(file));
					// Keys are read in order and any exception is swallowed. If the SMS key is
					// missing, the new open host stays in place and the other two hosts keep their
					// previous values.
					JSONObject json = new JSONObject(jsonStr.toString());
					PaySender.OPEN_HOST = json.getString("PAY_PAYMENT_HOST");
					PaySender.SMS_HOST = json.getString("PAY_PAYMENT_SMS_SYNC_HOST");
					PaySender.TEST_HOST = json.getString("PAY_PAYMENT_DEV_HOST");
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Clears only the per-attempt flags and order data. Session, merchant and controller
	 * references survive, unlike with resetAll.
	 */
	protected static void resetPayState() {
		paying = false;
		pendingRequest = null;
		orderInfo = null;
		payToken = null;
		needsRetry = false;
		hasSms = false;
		smsEnabled = false;
		wifiOnly = false;
		busy = false;
		selectedIndex = -1;
		channelsLoaded = false;
	}

	/**
	 * After a full reset, controller, dialogManager and urls are null. Code that calls through
	 * PayConfig.controller, such as the dialog listeners, needs a new controller assigned before
	 * it runs again.
	 */
	public static void resetAll() {
		resetPayState();
		orderStatus = 0;
		pollCount = -1;
		startTime = 0L;
		sessionToken = null;
		balance = 0L;
		merchantId = null;
		productNames = null;
		productId = null;
		orderId = null;
		selectedChannel = -1;
		channelIds = null;
		errorCode = 7;
		payResult = null;
		dialogManager = null;
		controller = null;
		urls = null;
		sdkInfo = null;
		retryIndex = 0;
		lastResult = null;
	}
}
