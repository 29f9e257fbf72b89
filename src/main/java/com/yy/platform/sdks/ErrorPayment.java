/*
 * Fallback YYPayment returned by EmbededSDK.createPayment when the plugin payment cannot be
 * created. Its operations fail at once or do nothing.
 */
package com.yy.platform.sdks;

import android.app.Activity;
import android.content.Context;

import com.yy.pay.sdk.FutureListener;
import com.yy.pay.sdk.MessageFactory;
import com.yy.pay.sdk.OrderGenerator;
import com.yy.pay.sdk.YYPayment;
import com.yy.pay.sdk.listeners.ConfirmListener;
import com.yy.pay.sdk.listeners.ResultListener;

public class ErrorPayment implements YYPayment {

    private ResultListener resultListener;

    @Override
    public void isAlreadyPaid(final String feeNo, final FutureListener futureListener) {
        // Reports failure at once with a plain Exception. The listener must not be null.
        futureListener.onError(new Exception());
    }

    @Override
    public void listFeePoints(final Context context, final FutureListener futureListener) {
        futureListener.onError(new Exception());
    }

    @Override
    public void onResume(final Activity activity) {
    }

    @Override
    public void pay(final String feeNo) {

        // Reports an unsuccessful finish with no code or message, unlike the four-argument pay,
        // which passes the fixed error code and message. Nothing happens without a result
        // listener.
        if (this.resultListener != null) {
            this.resultListener.onFinish(null, false, null, null, null, null);
        }
    }

    @Override
    public void pay(final String feeNo, final String productName, final String productDesc, final int count) {

        if (this.resultListener != null) {
            this.resultListener.onFinish(null, false, null, null, "119998", "系统错误");
        }
    }

    @Override
    public void setConfirmListener(final ConfirmListener confirmListener) {
    }

    @Override
    public void setMessageFactory(final MessageFactory messageFactory) {
    }

    @Override
    public void setOrderGenerator(final OrderGenerator orderGenerator) {
    }

    @Override
    public void setResultListener(final ResultListener resultListener) {
        // Only the result listener is kept, since it is the only callback the pay methods use.
        this.resultListener = resultListener;
    }
}
