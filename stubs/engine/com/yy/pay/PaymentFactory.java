// Stand-in for the YY payment engine (outside billing engine, not rebuilt), shipped as the resource
// com/yy/pay/sdk/embedded_pay that EmbededSDK loads. Plain Java only: under Robolectric these
// classes come from the system class loader, outside the Android sandbox.
package com.yy.pay;

public class PaymentFactory {
    /** Whether the next pays succeed; the stand-in answers unpaid unless a test sets it. */
    public static boolean paid = false;

    public static EnginePayment createPayment() {
        return new EnginePayment();
    }

    public static EnginePayment createPayment(byte[] paymentMethods) {
        return new EnginePayment();
    }
}
