/*
 * Handles the "no" choice of the network retry dialog. It closes the dialog and reports failure 3
 * with the code given at construction, which the handler takes from msg.arg2.
 */
package com.mellario.free.pay;

import android.view.View;

final class NetworkRetryClickListener implements View.OnClickListener {
    private final int code;
    private PaymentLogicHandler handler;
    private final PayManager host;

    NetworkRetryClickListener(PaymentLogicHandler paymentLogicHandler, PayManager payManager, int code) {
        this.host = payManager;
        this.code = code;
    }

    public final void onClick(View v) {
        PayConfig.dialogManager.dismissSkyPayDialog();
        this.host.notifyFailure(3, "无法连接服务：" + this.code);
    }
}
