/*
 * Binder-backed implementation of the Alipay remote service callback interface, keeping its
 * AlixPayClient; asBinder returns the object itself, so it travels over a service connection
 * directly.
 */
package com.pay.plugin.update;

import android.os.Binder;
import android.os.IBinder;

import com.alipay.android.app.IRemoteServiceCallback;

final class PayServiceCallback extends Binder implements IRemoteServiceCallback {
	private AlixPayClient client;

	PayServiceCallback(final AlixPayClient payClient) {
		client = payClient;
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}
}
