package com.mellario.free.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener implements DialogInterface.OnKeyListener {

	SearchKeyListener(PayDialogManager dialogs) {
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int code,
			KeyEvent event) {
		// Search is swallowed. Every other key, back included, is left to the dialog.
		return code == KeyEvent.KEYCODE_SEARCH;
	}

	private PayDialogManager dialogs;
}
