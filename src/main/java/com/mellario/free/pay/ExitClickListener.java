/*
 * Exit-payment button handler: it reports failure code 7 with a user-cancel message to the pay
 * controller.
 */
package com.mellario.free.pay;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	ExitClickListener(PayDialogManager dialogs) {
	}

	@Override
	public final void onClick(View view) {
		PayConfig.controller.notifyFailure(7, "用户取消");
	}

	private PayDialogManager dialogs;
}
