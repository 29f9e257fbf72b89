/*
 * Starts one payment at a time against the external payment service. pay marks the client busy,
 * binds the service if no binder is held yet, and hands the order to a PayTask on a new thread.
 * The package-visible fields are state shared with AlixServiceConnection and PayTask: the
 * connection fills payService, and the task clears busy and payService when the payment ends.
 */
package com.pay.plugin.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

public final class AlixPayClient {
	private static String pluginTag;

	/**
	 * Monitor on which PayTask waits until the binder arrives and AlixServiceConnection notifies
	 * once it does.
	 */
	Integer lock = 0;
	Activity activity = null;
	IAlixPay payService = null;
	boolean busy = false;
	IRemoteServiceCallback callback = new PayServiceCallback(this);
	ServiceConnection serviceConnection = new AlixServiceConnection(this);

	/**
	 * 调用插件支付
	 * @param orderInfo 订单信息
	 * @param handler Handler
	 * @param what 状态码（未使用，结果消息的what固定为1）
	 * @param activity 当前Activity
	 * @return 开启本次支付是否开启成功，如果开启则为true，否则为false
	 */
	public final boolean pay(final String orderInfo, final Handler handler, final int what,
			Activity activity) {
		boolean returnVal = true;
		if (this.busy) {
			returnVal = false;
		} else {
			this.busy = true;
			this.activity = activity;
			if (this.payService == null) {
				this.activity.bindService(
						// a service intent must name its package from Android 5 on
						new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"),
						this.serviceConnection, Context.BIND_AUTO_CREATE);
			}
			new Thread(new PayTask(this, orderInfo, 1, handler)).start();
		}
		return returnVal;
	}
	
}
