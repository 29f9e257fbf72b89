// Stand-in for the Alipay app's pay service interface (outside billing service, not rebuilt).
// In-process only: asInterface hands back the service object that AlixPayService binds.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
    String Pay(String orderInfo) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        public static IAlixPay asInterface(IBinder binder) {
            return binder instanceof IAlixPay ? (IAlixPay) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
