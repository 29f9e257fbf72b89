/*
 * Marks PayConfig busy, opens the wireless settings screen for the host activity and closes the
 * pay dialog.
 */
package com.mellario.free.pay;

import android.view.View;

final class PayButtonClickListener implements View.OnClickListener {
    private PayManager host;

    PayButtonClickListener(PayManager host) {
        this.host = host;
    }

    public final void onClick(View v) {
        PayConfig.busy = true;
        PaymentUtils.openWirelessSettings(this.host.activity);
        PayConfig.dialogManager.dismissSkyPayDialog();
    }
}
