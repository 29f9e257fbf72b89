/*
 * Runs once per second and counts down the result dialog's seconds. Each run lowers the count,
 * then redraws it and reposts itself while counting is on. When the count reaches zero it reports
 * success and resets the count to 10.
 */
package com.mellario.free.pay;

final class CountdownTask implements Runnable {
	CountdownTask(PayDialogManager dialogs) {
		this.dialogs = dialogs;
	}

	@Override
	public final void run() {
		this.dialogs.countdown -= 1;
		if (this.dialogs.countdown > 0) {
			if (this.dialogs.countingDown) {
				this.dialogs.resultText.setText("正在获取卡密交易结果\n" + "请稍候"
						+ this.dialogs.countdown + "秒");
				this.dialogs.handler.postDelayed(this, 1000L);
			}
		} else {
			PayConfig.controller.notifyPaySuccess();
			this.dialogs.countdown = 10;
		}
	}

	private PayDialogManager dialogs;
}
