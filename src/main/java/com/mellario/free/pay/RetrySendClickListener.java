/*
 * Handles the "yes" choice of the network retry dialog. It swaps the dialog for a waiting dialog
 * shown with flag true, then calls PayConfig.urls.resendLast.
 */
package com.mellario.free.pay;

import android.view.View;

final class RetrySendClickListener implements View.OnClickListener {
    private PaymentLogicHandler handler;

    RetrySendClickListener(PaymentLogicHandler paymentLogicHandler) {
    }

    public final void onClick(View v) {
        PayConfig.dialogManager.dismissSkyPayDialog();
        PayConfig.dialogManager.showWaitingDialog("正在尝试重新发送数据…", true);
        PayConfig.urls.resendLast();
    }
}
