// Stand-in for the Alipay app's pay service (outside billing service, not rebuilt).
// Bound for the action com.alipay.android.app.IAlixPay. It answers every pay unpaid
// (success="false", no sign) unless a test's own call sets `paid`.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlixPayService extends Service {
    public static boolean paid = false;
    public static String lastOrder;

    private final IAlixPay.Stub binder = new IAlixPay.Stub() {
        @Override
        public String Pay(String orderInfo) {
            lastOrder = orderInfo;
            String status = paid ? "9000" : "6001";
            return "resultStatus={" + status + "};memo={};result={" + orderInfo + "&success=\"" + paid + "\"}";
        }

        @Override
        public void registerCallback(IRemoteServiceCallback callback) {
        }

        @Override
        public void unregisterCallback(IRemoteServiceCallback callback) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
