/*
 * Receives the bound service binder for an AlixPayClient. On connect it converts the binder to
 * IAlixPay, stores it and wakes the PayTask waiting on the client's lock, all inside that lock. On
 * disconnect it clears the stored service.
 */
package com.pay.plugin.update;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

final class AlixServiceConnection implements ServiceConnection {
	private AlixPayClient client;
	AlixServiceConnection(final AlixPayClient payClient){
		client = payClient;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        synchronized (this.client.lock) {
            this.client.payService = IAlixPay.Stub.asInterface(binder);
            this.client.lock.notify();
        }
    }
	
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.client.payService = null;
    }

}
