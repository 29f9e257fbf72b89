/*
 * Confirm button of the SMS dialog. It saves the task-code bytes passed from the handler message,
 * turns SMS off, swaps the dialog for a waiting one and sends the SMS batch for
 * PayConfig.channelInfos.
 */
package com.mellario.free.pay;

import android.view.View;

import com.mellario.free.payment.sms.SmsSender;

final class PayConfirmClickListener implements View.OnClickListener {
    private final byte[] data;
    private PaymentLogicHandler handler;

    PayConfirmClickListener(PaymentLogicHandler paymentLogicHandler, byte[] data) {
        this.data = data;
    }

    public final void onClick(View v) {
        SmsSender.saveTaskCodes(this.data);
        PayConfig.smsEnabled = false;
        PayConfig.dialogManager.dismissSkyPayDialog();
        PayConfig.dialogManager.showWaitingDialog("支付中，请稍候…", false);
        SmsSender.sendBatch(PayConfig.channelInfos);
    }
}
