package com.mellario.free.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

	BackKeyListener(PayDialogManager dialogs, boolean cancelOnBack) {
		this.cancelOnBack = cancelOnBack;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int code,
			KeyEvent event) {
		// Only the release of back is handled. A false flag swallows back. A true flag reports a cancel and returns false, so the dialog's default back handling also
		// runs.
		if ((code == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (!this.cancelOnBack) {
				return true;
			}
			PayConfig.controller.notifyFailure(7, "用户取消");
		} else if (code == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

	private final boolean cancelOnBack;
	private PayDialogManager dialogs;
}
