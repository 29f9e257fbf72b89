/*
 * Handles keys for the result dialog. When back is released it reports to the pay controller
 * according to the dialog type, and it swallows search.
 */
package com.mellario.free.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ResultKeyListener implements DialogInterface.OnKeyListener {

	ResultKeyListener(PayDialogManager dialogs, int type) {
		resultType = type;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int code,
			KeyEvent event) {
		if ((code == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			// Type 2 reports a user cancel with code 7; any other type reports success. Returning
			// false lets the dialog's default back handling run as well.
			if (resultType == 2) {
				PayConfig.controller.notifyFailure(7, "用户取消");
			} else {
				PayConfig.controller.notifyPaySuccess();
			}
		} else if (code == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

	private final int resultType;
	private PayDialogManager dialogs;
}
