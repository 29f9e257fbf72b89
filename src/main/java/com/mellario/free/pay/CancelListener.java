/*
 * Reports failure code 7 with a user-cancel message to the pay controller each time the dialog it
 * is attached to is cancelled.
 */
package com.mellario.free.pay;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	CancelListener(PayDialogManager dialogs) {
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		PayConfig.controller.notifyFailure(7, "用户取消");
	}

	private PayDialogManager dialogs;
}
