package com.mellario.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import com.ql.plugin.PluginLoaderBase;
import com.ql.sdk.libapkrunner.apkrunner.RunnerFlags;
import com.mellario.free.net.HttpHelper;
import com.mellario.free.pay.AsyncCallDispatcher;
import com.mellario.free.pay.OrderInfo;
import com.mellario.free.pay.PayConfig;
import com.mellario.free.pay.PayDialogManager;
import com.mellario.free.pay.PayManager;
import com.mellario.free.pay.PaySender;
import com.mellario.free.payment.sms.SmsSender;
import com.mellario.freesky.FreeSkySdk;
import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.pay.sdk.SkyPayServer;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 支付插件的主体
 */
public final class FreePaymentReal {
	private static final int SUCCESS = 0;
	private static final int FAILURE = -1;

	//版本标志
	private static final String PLUGIN_NAME = "freepayment_plugin_v5312";

	//是否已发起插件加载
	private static boolean sdkInitialized = false;

	private static AsyncCallDispatcher dispatcher; 

	//统计接口
	private static FreeSkySdk freesky;

	public static native void setAppPackageName(String packageName);

	static {
		dispatcher = new AsyncCallDispatcher();
		freesky = FreeSkySdk.getInstance();
	}

	private static void initPlugin(Activity activity) {
		if (!sdkInitialized) {
			PluginLoaderBase.minVersion = 4003;
			PluginLoaderBase.create().load(activity.getApplication(), "bin", null, new PaymentStateListener());
			sdkInitialized = true;
		}
	}

	private static void parseOrder(Object order) {
		OrderInfo orderInfo = new OrderInfo();
		try {
			Class<?> requestClass = order.getClass();
			orderInfo.orderId = (String) requestClass.getField("orderCode").get(order);
			if (orderInfo.orderId == null) {
				orderInfo.orderId = "";
			}

			orderInfo.price = requestClass.getField("payAmount").getLong(order);
			orderInfo.productName = (String) requestClass.getField("title").get(order);
			orderInfo.payerPhone = (String) requestClass.getField("description").get(order);

			try {
				orderInfo.returnUrl = (String) requestClass.getField("notifyUrl").get(order);
			} catch (Exception e) {
				// notifyUrl 可选
			}

			if (null != orderInfo.productName && orderInfo.productName.length() > 0) {
				orderInfo.productName = orderInfo.productName.replace(" ", "");
			}

			if (null != orderInfo.payerPhone && orderInfo.payerPhone.length() > 0) {
				orderInfo.payerPhone = orderInfo.payerPhone.replace(" ", "");
			}

			PayConfig.orderInfo = orderInfo;
		} catch (Exception e) {
			// a missing or mistyped field leaves no order, which pay refuses
			PayConfig.orderInfo = new OrderInfo();
		}
	}

	private static void loadDefaultChannel(Activity activity) {
		SharedPreferences prefs = HttpHelper.openPreferences(activity, "PAY_CONFIG", Context.MODE_PRIVATE);
		PayConfig.selectedChannel = prefs.getInt("defaultChannel", -1);
	}

	public static int init(float appVersion) {
		int result = FAILURE;    	

		Activity activity = FsSdkBasic.getActivity();

		if (PayConfig.developMode && null != activity) {
			//检测Application集成
			PackageManager pm = activity.getPackageManager();
			String packageName = activity.getPackageName();
			try {
				PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				ApplicationInfo info = pi.applicationInfo;

				if (info.className == null || !info.className.equals("com.mellario.pay.app.PayApplication") && 
						!activity.getApplication().getClass().getSuperclass().getName().equals("com.mellario.pay.app.PayApplication")) {
					Toast.makeText(activity, "请确认在Manifest中配置Application继承PayApplication，否则会影响支付。", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {}

			//检测短信支付权限
			if (PackageManager.PERMISSION_DENIED == pm.checkPermission("android.permission.SEND_SMS", packageName) ||
					PackageManager.PERMISSION_DENIED == pm.checkPermission("android.permission.READ_SMS", packageName)) {
				Toast.makeText(activity, "该应用无法使用短信支付，请确认权限配置", Toast.LENGTH_LONG).show();
			}
		}

		if (null != activity && PayConfig.orderStatus == 0) {

			freesky.setDataPoint(activity, PLUGIN_NAME, "ExecuteInit", String.valueOf(appVersion), "");

			if (PayConfig.sdkVersion >= 3001) {
				String payMethod = "payMethod=3rd&appId=" + FsSdkBasic.getInstance().getAppInfo().appId;
				if (payMethod != null && !payMethod.equals("")) {
					SkyPayServer pay = SkyPayServer.getInstance();
					try {
						Method method = pay.getClass().getMethod("startUp", Activity.class, String.class);
						method.invoke(pay, activity, payMethod);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			//初始化数据目录
			File cacheDir = activity.getExternalCacheDir();
			if (null == cacheDir) {
				cacheDir = activity.getCacheDir();
			}

			PayConfig.orderId = cacheDir.getAbsolutePath();

			loadDefaultChannel(activity);

			PayDialogManager dialogManager = PayDialogManager.getInstance();
			dialogManager.setActivity(activity);
			PayConfig.dialogManager = dialogManager;

			PayManager controller = PayManager.getInstance();
			controller.setActivity(activity);

			PayConfig.controller = controller;

			PaySender urls = PaySender.getInstance();
			urls.setActivity(activity);
			urls.setCallbackHandler(controller.handler);
			PayConfig.urls = urls;

			if (PayConfig.sdkVersion < 3001 && !sdkInitialized) {
				PluginLoaderBase.minVersion = 4003;
				PluginLoaderBase.create().load(activity.getApplication(), "bin", null, new PaymentStateListener());
				sdkInitialized = true;
			}

			// 初始化短信发送
			SmsSender.initSimInfo(FsSdkBasic.getActivity().getApplicationContext());

			PayConfig.urls.resendPending();
			SmsSender.restoreTaskCodes();
			PayConfig.controller.fetchChannels();

			result = SUCCESS;
		}

		return result;
	}

	public final int fetchPayChannels(Object callback) {
		freesky.setDataPoint(null, PLUGIN_NAME, "ExecuteFetchPayChannels", "", "");
		int result = FAILURE;

		if (PayConfig.urls != null && null != callback) {
			PayConfig.payStep = 1;
			PayConfig.payResult = callback;
			PayConfig.controller.startFetchPayChannels();
			result = SUCCESS;
		}

		return result;
	}

	public final void onConfigurationChanged(Configuration newConfig) {
		if (null != PayConfig.controller) {
			PayConfig.controller.onConfigurationChanged();
		}

		freesky.setDataPoint(null, PLUGIN_NAME, "OnConfigurationChanged", "" + PayConfig.paying, "" + PayConfig.orderStatus);
	}

	public final void onCreate() {
		if (null != PayConfig.controller) {
			PayConfig.controller.onCreate();
		}

		freesky.setDataPoint(null, PLUGIN_NAME, "OnCreate", "" + PayConfig.paying, "" + PayConfig.orderStatus);
	}

	public final void onDestroy() {
		if (null != PayConfig.controller) {
			PayConfig.controller.onDestroy();
		}

		freesky.setDataPoint(null, PLUGIN_NAME, "OnDestroy", "" + PayConfig.paying, "" + PayConfig.orderStatus);
	}

	public final void onPause() {
		if (null != PayConfig.controller) {
			PayConfig.controller.onPause();
		}

		freesky.setDataPoint(null, PLUGIN_NAME, "OnPause", "" + PayConfig.paying, "" + PayConfig.orderStatus);
	}

	public final void onResume() {
		if (null != PayConfig.controller) {
			PayConfig.controller.onResume();
		}

		freesky.setDataPoint(null, PLUGIN_NAME, "OnResume", "" + PayConfig.paying, "" + PayConfig.orderStatus);
	}

	public final int pay(int channel, Object request, Object callback) {
		RunnerFlags.verify();
		Activity activity = FsSdkBasic.getActivity();

		freesky.setDataPoint(activity, PLUGIN_NAME, "ExecuteStartPayment", PayConfig.orderStatus + "", "");

		int result = FAILURE;

		if (null == request || null == callback || PayConfig.paying) {   
			return result;
		}

		PayConfig.pendingRequest = request;
		PayConfig.payStep = 0;
		PayConfig.payResult = callback;
		parseOrder(request);

		if (PayConfig.orderInfo.price >= 0 && null != PayConfig.orderInfo.productName && PayConfig.orderInfo.productName.length() != 0 &&
				null != PayConfig.urls && (channel == -1 || channel > 1 ||
				((channel == 0 || channel == 1) && PayConfig.orderInfo.price > 0))) {

			loadDefaultChannel(activity);

			ChannelPayTask startTask = new ChannelPayTask(this, channel);
			activity.runOnUiThread(startTask);

			result = SUCCESS;
		} else {
			freesky.setDataPoint(activity, PLUGIN_NAME, "ParamsInitError", "", "");
			dispatcher.callMethodAsync(callback, "onPayFailure", new Object[]{9, "参数无效，请检查金额和订单标题"});
		}

		return result;
	}
}
