/*
 * Forwards payment and channel-lookup calls to a plugin class that FsSdkBasic loads at runtime,
 * calling its methods by reflection. A three-state loadStatus gates each call. Once the plugin is
 * loaded, calls go straight to it. Calls made while it is loading are stored in static fields and
 * replayed by initPluginParams once the loader's callback arrives. Calls made before init fail at
 * once. Failures reach the listener through CallbackThread, and each step is also reported as a
 * data point tagged with libTag.
 */
package com.mellario.free;

import android.os.Looper;

import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.freesky.dynamicload.ClassLoadNotify;

import java.lang.reflect.Method;

public final class FreePayment {
	/**
	 * Set only from the loader callback, and used by every reflective call to the plugin.
	 */
	private static Class<?> mClass = null;
	private static Object mImpl = null;
	private static PayOrder payOrder = null;
	private static OnPayListener onPayListener = null;
	private static OnFetchPayChannelsListener onFetchPayChannelsListener = null;
	private static final int PLUGIN_UNLOAD = 1;
	private static final int PLUGIN_LOADING = 2;
	private static final int PLUGIN_LOADED = 3;
	/**
	 * Set to LOADING by init, to LOADED by a successful load callback, and back to UNLOAD when the
	 * plugin's init call throws, which lets a later init() load again.
	 */
	private static int loadStatus = PLUGIN_UNLOAD;
	private static final float LIB_VER = 6.0f; // Payment版本号
	private static String libTag = "freepayment_lib_v6.0";
	private static CallbackThread cbThread = new CallbackThread();

	private static class PayClassLoadNotify implements
			ClassLoadNotify {
		@Override
		public void result(String jarName, long jarVer, Class<?> mClass, Object mImpl) {
			if (mClass != null && mImpl != null) {
				// The status must be LOADED before initPluginParams runs, because the pay and
				// fetchPayChannels replays inside it check for PLUGIN_LOADED.
				loadStatus = PLUGIN_LOADED;
				FreePayment.mClass = mClass;
				FreePayment.mImpl = mImpl;
				if(initPluginParams()){
					FsSdkBasic.getInstance().setDataPoint(null, libTag, "InitPluginSuccess", "", "");
				}else {
				  FsSdkBasic.getInstance().setDataPoint(null, libTag, "InitPluginFail", "", "");
				}
			} else {
				FsSdkBasic.getInstance().setDataPoint(null, libTag, "LoadPluginFail", "", "");
			}
		}
	}

	/**
	 * 初始化已加载的插件，并执行加载期间挂起的请求
	 */
	private static boolean initPluginParams() {
		boolean result = true;
		try {
			// The plugin must expose a public init(float), which receives LIB_VER.
			Method method = mClass.getMethod("init", new Class<?>[]{float.class});
			method.invoke(mImpl, LIB_VER);
			// Only one pending pay is kept, because each pay made while loading overwrites these
			// fields. They are cleared so that a later initPluginParams call does not repeat the
			// payment.
			if (payOrder != null && onPayListener != null) {
				pay(payOrder, onPayListener);
				payOrder = null;
				onPayListener = null;
			}

			if (onFetchPayChannelsListener != null) {
				fetchPayChannels(onFetchPayChannelsListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadStatus = PLUGIN_UNLOAD;
			if (payOrder != null && onPayListener != null) {
				// 初始化失败，执行支付失败回调
				new CallbackThread().postCallbackNotify(onPayListener, "onPayFailure",
						new Object[] { 1, "调用插件初始化接口失败" });
				payOrder = null;
				onPayListener = null;
			}

			if (onFetchPayChannelsListener != null) {
				// 初始化失败，执行获取支付渠道失败回调
				new CallbackThread().postCallbackNotify(onFetchPayChannelsListener, "onGetPayChannelFailure",
						new Object[] { 1, "调用插件初始化接口失败" });
			}
			
			result = false;
		}
		return result;
	}

	/**
	 * Returns the parameter types of the last declared method with that name, or null if there is
	 * none. Among overloads, the winner depends on the order that getDeclaredMethods returns.
	 */
	static Class<?>[] getParamTypes(Class<?> aClass, String methodName) {
		Class<?> paramTypes[] = null;
		Method[] ms = aClass.getDeclaredMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals(methodName)) {
				paramTypes = ms[i].getParameterTypes();
			}
		}
		return paramTypes;
	}

	public static void init() {
		FsSdkBasic.getInstance().setDataPoint(null, libTag, "CallInit", "", "");
		if (PLUGIN_UNLOAD == loadStatus) {
			loadStatus = PLUGIN_LOADING;
			PayClassLoadNotify classLoadNotify = new PayClassLoadNotify();

			// 加载插件，插件名称与类名都要与插件库中的一致
			FsSdkBasic.getInstance().loadPlugJar("openpayment", "com.mellario.free.FreePaymentReal", classLoadNotify);
		} else if (PLUGIN_LOADED == loadStatus) {
			if(initPluginParams()){
				FsSdkBasic.getInstance().setDataPoint(null, libTag, "InitPluginSuccess", "", "");
			}else {
				FsSdkBasic.getInstance().setDataPoint(null, libTag, "InitPluginFail", "", "");
			}
		} else {
			FsSdkBasic.getInstance().setDataPoint(null, libTag, "PluginLoading", "", "");
		}
	}

	public static void pay(PayOrder order, OnPayListener listener) {
		// Channel -1 is passed through to the plugin unchanged.
		pay(-1, order, listener);
	}

	/**
	 * 调用支付方法
	 * 
	 * @param channel
	 *            支付方式
	 * @param order
	 *            订单信息
	 * @param listener
	 *            回调接口
	 */
	public static void pay(int channel, PayOrder order, OnPayListener listener) {
		// 判断参数是否有效
		if (order == null || order.payAmount < 0 || order.title == null || order.title.length() == 0) {
			// A zero amount passes this check, while a negative amount or an empty title fails it
			// with code 9. For example, payAmount -1 fails here.
			cbThread.postCallbackNotify(listener, "onPayFailure", new Object[] {
					9, "参数无效，请检查金额和订单标题" });
		} else {
			if (PLUGIN_LOADED == loadStatus) {
				FsSdkBasic.getInstance().setDataPoint(null, libTag, "CallStartPayment", channel + "", order.payAmount + "");
				try {
					// The plugin's pay takes (int, Object, Object), so it does not need these
					// listener and order types to match its own.
					Method method = mClass.getMethod("pay",
							new Class<?>[] { int.class, Object.class, Object.class });
					method.invoke(mImpl, channel, order, listener);
				} catch (Exception e) {
					cbThread.postCallbackNotify(listener, "onPayFailure", new Object[] {
							2, "执行插件方法失败：" + e.getMessage() });
					e.printStackTrace();
				}
			} else if (PLUGIN_LOADING == loadStatus) {
				// Stored for replay in initPluginParams, and replaced by any later pay made before
				// loading finishes.
				payOrder = order;
				onPayListener = listener;
			} else {
				cbThread.postCallbackNotify(listener, "onPayFailure", new Object[] {
						1, "支付插件未加载" });
			}

		}

	}


	public static void fetchPayChannels(OnFetchPayChannelsListener listener) {
		if (PLUGIN_LOADED == loadStatus) {
			FsSdkBasic.getInstance().setDataPoint(null, libTag, "CallGetChannels", "", "");
			try {
				Method method = mClass.getMethod("fetchPayChannels", new Class<?>[] { Object.class });
				method.invoke(mImpl, listener);
			} catch (Exception e) {
				cbThread.postCallbackNotify(listener, "onGetPayChannelFailure", new Object[] {
						2, "执行插件方法失败" });
			}

		} else if (PLUGIN_LOADING == loadStatus) {
			// Replayed by initPluginParams after loading.
			onFetchPayChannelsListener = listener;
		} else {
			cbThread.postCallbackNotify(listener, "onGetPayChannelFailure", new Object[] {
					1, "支付插件未加载" });
		}
	}

	/**
	 * Returns 0 if the plugin method was invoked and -1 otherwise. Argument types come from the
	 * runtime classes, so primitives arrive boxed: passing 5 looks up a parameter of
	 * Integer.class. A null argument throws inside the try and yields -1.
	 */
	public static int c(String methodName, Object... param) {
		int ret = -1;
		if (PLUGIN_LOADED == loadStatus) {
			FsSdkBasic.getInstance().setDataPoint(null, libTag, "AppCallCMethod", methodName, "");
			try {
				int len = param.length;
				Class<?>[] args = new Class[len];
				for (int i = 0; i < len; i++) {
					args[i] = param[i].getClass();
				}
				Method method = mClass.getMethod(methodName, args);
				method.invoke(mImpl, param);
				ret = 0;
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	static class CallbackThread {
		private CallbackThread() {
		}

		public void postCallbackNotify(final Object listener, final String methodName, final Object[] params) {
			new Thread() {
				@Override 
				public void run() {
					// Gives the new thread a message queue, so listener code that needs a Looper
					// can run there. loop() then keeps the thread processing messages.
					Looper.prepare();
					if (listener != null) {
						Class<?> aClass = listener.getClass();
						try {
							// getMethod only finds public methods, and the types come from the
							// listener's runtime class.
							Method method = aClass.getMethod(methodName, getParamTypes(aClass, methodName));
							// listeners are often anonymous classes, whose public methods need this
							method.setAccessible(true);
							method.invoke(listener, params);
						} catch (Exception e) {
						}
					}
					Looper.loop();
				}
			}.start();
		}
	}
}
