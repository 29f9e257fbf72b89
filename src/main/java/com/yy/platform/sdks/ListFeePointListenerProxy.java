/*
 * Invocation handler behind the plugin-side FutureListener proxy made by
 * EmbededPayment.listFeePoints. It converts a plugin list of fee points into host FeePoint objects
 * before passing it on.
 */
package com.yy.platform.sdks;

import android.util.Log;

import com.yy.pay.sdk.FutureListener;
import com.yy.pay.sdk.domain.FeePoint;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ListFeePointListenerProxy implements InvocationHandler {

    private final FutureListener listener;

    public ListFeePointListenerProxy(final DexClassLoader loader, final FutureListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {

        // Any other call, or a first argument of the wrong type, is ignored.
        if (method.getName().equalsIgnoreCase("onResult") && (args[0] instanceof List)) {
            try {
                final List<Object> realObjects = (List<Object>) args[0];
                final List<FeePoint> feePoints = new ArrayList<FeePoint>();
                // Items are converted in order. If any one fails, the host gets onError with that
                // exception and no partial list.
                for (final Object item : realObjects) {
                    feePoints.add(EmbededFeePointConvertor.toFeePoint(item));
                }
                this.listener.onResult(feePoints);
            } catch (final Exception e) {
                this.listener.onError(e);
            }
        } else if (method.getName().equalsIgnoreCase("onError") && (args[0] instanceof Exception)) {
            // Plugin errors are logged, then passed through unchanged.
            Log.e("YY", "onError", (Exception) args[0]);
            this.listener.onError((Exception) args[0]);
        }

        return null;
    }
}
