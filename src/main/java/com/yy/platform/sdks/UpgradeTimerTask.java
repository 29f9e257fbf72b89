/*
 * Timer callback that starts a new UpgradeThread on the scheduling thread's context, because a
 * finished Thread cannot be started again.
 */
package com.yy.platform.sdks;

import java.util.TimerTask;

final class UpgradeTimerTask extends TimerTask {
	
	private UpgradeThread thread;

	UpgradeTimerTask(UpgradeThread thread) {
		super();
		this.thread = thread;
	}
	
	@Override
	public final void run() {
		UpgradeThread upgradeThread = new UpgradeThread(thread.context);
		upgradeThread.start();
	}
}
