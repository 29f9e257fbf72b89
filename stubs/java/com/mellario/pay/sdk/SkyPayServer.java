// Stand-in for the sky-pay billing engine (outside billing SDK, not rebuilt); it also ships inside
// the "bin" plug-in. It answers every pay unpaid: the result comes back on the handler as what 1000
// with a failed status, unless a test's own call sets `paid`.
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;

public class SkyPayServer {
    public static final int ANDROID_PAY_SDK_VERSION = 3000;
    public static boolean paid = false;
    private static SkyPayServer instance;
    private Handler handler;

    public static SkyPayServer getInstance() {
        if (instance == null) {
            instance = new SkyPayServer();
        }
        return instance;
    }

    public int startUp(Activity activity, String params) {
        return 0;
    }

    public int init(Handler handler) {
        this.handler = handler;
        return 0;
    }

    public int startActivityAndPay(Activity activity, String payInfo) {
        if (handler == null) {
            return -1;
        }
        String result = payInfo.contains("payMethod=sms")
                ? (paid ? "msg_code=100&pay_status=102&pay_price=1" : "msg_code=100&pay_status=101&pay_price=0")
                : (paid ? "msg_code=100&3rdpay_status=201" : "msg_code=100&3rdpay_status=202");
        handler.sendMessage(handler.obtainMessage(1000, result));
        return 0;
    }
}
