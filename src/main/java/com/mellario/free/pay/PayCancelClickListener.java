/*
 * Cancel button of the SMS confirm dialog: it turns SMS off and closes the dialog, reporting
 * cancel code 7 only when the host has exactly one channel.
 */
package com.mellario.free.pay;

import android.view.View;

final class PayCancelClickListener implements View.OnClickListener {
    private PaymentLogicHandler handler;
    private final PayManager host;

    PayCancelClickListener(PaymentLogicHandler paymentLogicHandler, PayManager payManager) {
        this.host = payManager;
    }

    public final void onClick(View v) {
        PayConfig.smsEnabled = false;
        PayConfig.dialogManager.dismissSkyPayDialog();
        if (this.host.channelList.size() == 1) {
            this.host.notifyFailure(7, "用户取消支付");
        }
    }
}
