package com.mellario.free.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener implements DialogInterface.OnKeyListener {

	SearchKeyListener(PayDialogManager dialogs) {
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int code,
			KeyEvent event) {
		// 84 is KEYCODE_SEARCH and is swallowed. Every other key, back included, is left to the
		// dialog.
		return code == 84;
	}

	private PayDialogManager dialogs;
}
