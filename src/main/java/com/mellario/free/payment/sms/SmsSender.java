package com.mellario.free.payment.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.mellario.free.pay.PayChannelInfo;
import com.mellario.free.pay.PayConfig;
import com.mellario.free.pay.PaymentUtils;

/**
 * SMS pay: each channel info of the pay server's answer is one message, sent to channelName with
 * the text payUrl. The answer (the task codes) is kept in the preferences until the batch is sent.
 */
public final class SmsSender {
	private static final String PREFS = "SMS_TASK";
	private static final String KEY_CODES = "task_codes";
	private static Context context;
	private static boolean simReady = false;
	private static byte[] taskCodes;

	public static void initSimInfo(Context ctx) {
		context = ctx;
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		simReady = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveTaskCodes(byte[] data) {
		taskCodes = data;
		prefs().edit().putString(KEY_CODES, PaymentUtils.bytesToHex(data)).commit();
	}

	public static void restoreTaskCodes() {
		String hex = prefs().getString(KEY_CODES, "");
		taskCodes = hex.length() > 0 ? PaymentUtils.hexToBytes(hex) : null;
	}

	/**
	 * @return 0 when the message was handed to the system, -1 without a SIM or a number
	 */
	public static int send(String number, String text) {
		if (!simReady || number == null || number.length() == 0) {
			return -1;
		}
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
		return 0;
	}

	/**
	 * Sends one message per channel info, reports each to the sync host, clears the kept task codes
	 * and asks the pay server for the trade's state.
	 */
	public static void sendBatch(PayChannelInfo[] infos) {
		String orderId = PayConfig.orderInfo == null ? "" : PayConfig.orderInfo.orderId;
		for (PayChannelInfo info : infos) {
			int result = send(info.channelName, info.payUrl);
			PayConfig.urls.sendSync(orderId, 1, result == 0 ? 1 : 0, info.channelName);
		}
		taskCodes = null;
		prefs().edit().remove(KEY_CODES).commit();
		PayConfig.urls.sendTradeStatus();
	}
}
