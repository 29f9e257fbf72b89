// Stand-in for the YY payment engine's payment (outside billing engine, not rebuilt).
package com.yy.pay;

import com.yy.pay.listeners.ResultListener;

public class EnginePayment {
    private static final String[] CODES = { "BY001", "BY002", "BY003", "BY004", "BY005", "BY006" };
    private static final long[] PRICES = { 400, 600, 1000, 1500, 3000, 200 };
    private ResultListener listener;

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void pay(String feeNo) {
        long price = 0;
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(feeNo)) {
                price = PRICES[i];
            }
        }
        boolean paid = PaymentFactory.paid && price > 0;
        listener.onFinish(new FeePoint(feeNo, price), paid, price, String.valueOf(System.currentTimeMillis()),
                paid ? "0" : "119999", paid ? "支付成功" : "未支付");
    }
}
