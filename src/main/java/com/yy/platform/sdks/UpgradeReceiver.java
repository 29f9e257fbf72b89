/*
 * Receives the connectivity broadcasts that UpgradeThread registers while offline, unregisters the
 * owning thread's receiver, then starts a fresh UpgradeThread; exceptions are swallowed.
 */
package com.yy.platform.sdks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpgradeReceiver extends BroadcastReceiver {
	
	private UpgradeThread thread;

	UpgradeReceiver(UpgradeThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// Unregistering first stops later broadcasts from starting more threads; if it throws,
			// no new thread starts.
			thread.context.getApplicationContext().unregisterReceiver(thread.receiver);
			UpgradeThread upgradeThread = new UpgradeThread(context.getApplicationContext());
			upgradeThread.start();
		} catch (Exception e) {
		}
	}
}
