package com.pay.plugin.update;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	private UpdateHandler handler;
	RetryClickListener(final UpdateHandler handler){
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
	}
}
