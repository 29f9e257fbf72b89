/*
 * Handles the cancel button of the install prompt by turning off PayConfig.smsEnabled and then
 * asking PayConfig.controller to cancel the pending payment.
 */
package com.pay.plugin.update;

import android.content.DialogInterface;

import com.mellario.free.pay.PayConfig;

final class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(final ServiceUpdater serviceUpdater){
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
	    PayConfig.smsEnabled = false;
	    PayConfig.controller.cancelPay();
	}
}
