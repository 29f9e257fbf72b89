/*
 * Skip button on the waiting result dialog: it closes the dialog, then reports the payment as
 * successful to the controller.
 */
package com.mellario.free.pay;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {

	SkipClickListener(PayDialogManager dialogs) {
		this.dialogs = dialogs;
	}

	@Override
	public final void onClick(View view) {
		this.dialogs.dismissResultDialog();
		PayConfig.controller.notifyPaySuccess();
	}

	private PayDialogManager dialogs;
}
