/*
 * Continue-payment button handler: it closes the result dialog first, then asks the pay controller
 * to start a channel payment.
 */
package com.mellario.free.pay;

import android.view.View;

final class ContinueClickListener implements View.OnClickListener {

	ContinueClickListener(PayDialogManager dialogs) {
		this.dialogs = dialogs;
	}

	@Override
	public final void onClick(View view) {
		this.dialogs.dismissResultDialog();
		PayConfig.controller.startChannelPay();
	}

	private PayDialogManager dialogs;
}
