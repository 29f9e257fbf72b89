/*
 * Invocation handler behind the plugin-side FutureListener proxy made by
 * EmbededPayment.isAlreadyPaid. It forwards a Boolean onResult and an Exception onError to the
 * host listener.
 */
package com.yy.platform.sdks;

import android.util.Log;

import com.yy.pay.sdk.FutureListener;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class IsAlreadyPaidListenerProxy implements InvocationHandler {

    private final FutureListener listener;

    public IsAlreadyPaidListenerProxy(final DexClassLoader classLoader, final FutureListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {

        // Calls are matched by name, ignoring case, and by the first argument's type. Anything
        // else is dropped and null returned.
        if (method.getName().equalsIgnoreCase("onResult") && (args[0] instanceof Boolean)) {
            this.listener.onResult((Boolean) args[0]);
        }

        if (method.getName().equalsIgnoreCase("onError") && (args[0] instanceof Exception)) {
            Log.e("YY", "onError", (Exception) args[0]);
            this.listener.onError((Exception) args[0]);
        }

        return null;
    }
}
