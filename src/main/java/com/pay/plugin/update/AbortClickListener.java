/*
 * Dialog click handler for the abort button of the download-failure dialog, built by UpdateHandler
 * with itself as argument.
 */
package com.pay.plugin.update;

import android.content.DialogInterface;

final class AbortClickListener implements DialogInterface.OnClickListener {
	private UpdateHandler handler;
	AbortClickListener(final UpdateHandler handler){
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
	}
}
