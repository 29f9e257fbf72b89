/*
 * Performs one payment on a worker thread for an AlixPayClient. It waits for the service binder,
 * registers the callback, makes the blocking Pay call with the order string, then unregisters,
 * unbinds and clears the client's service. The outcome goes to the caller's Handler as one Message
 * whose what is the value given here.
 */
package com.pay.plugin.update;

import android.os.Handler;
import android.os.Message;

final class PayTask implements Runnable {
	private AlixPayClient client;
	private final String orderInfo;
	private final int what;
	private final Handler handler;
	PayTask(final AlixPayClient payClient, final String orderInfo, final int what, final Handler handler){
		this.client = payClient;
		this.orderInfo = orderInfo;
		this.what = what;
		this.handler = handler;
	}
	@Override
	public final void run() {
        try {
            synchronized (this.client.lock) {
                // Waits only if the binder has not arrived yet; AlixServiceConnection notifies the
                // lock when it does.
                if (this.client.payService == null) {
                    this.client.lock.wait();
                }
            }
            this.client.payService.registerCallback(this.client.callback);
            final String pay = this.client.payService.Pay(this.orderInfo);
            this.client.busy = false;
            this.client.payService.unregisterCallback(this.client.callback);
            this.client.activity.unbindService(this.client.serviceConnection);
            this.client.payService = null;
            final Message message = new Message();
            message.what = this.what;
            message.obj = pay;
            this.handler.sendMessage(message);
        }
        catch (Exception ex) {
        	ex.printStackTrace();
            this.client.busy = false;
            final Message message = new Message();
            message.what = this.what;
            message.obj = ex.toString();
            this.handler.sendMessage(message);
        }
    }

}
