/*
 * Adapts the plugin's confirm-listener calls to the host ConfirmListener.
 * EmbededPayment.setConfirmListener installs this handler behind a proxy, and invoke matches each
 * call by method name.
 */
package com.yy.platform.sdks;

import android.app.Activity;

import com.yy.pay.sdk.domain.FeePoint;
import com.yy.pay.sdk.listeners.ConfirmListener;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConfirmListenerProxy implements InvocationHandler {

    private final ConfirmListener listener;

    public ConfirmListenerProxy(final DexClassLoader classLoader, final ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(final Object proxy, final Method method,
            final Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // Names are matched ignoring case. Any other method falls through, and the proxy call
        // returns null.
        if (method.getName().equalsIgnoreCase("onActivityPause")) {
            listener.onActivityPause();
        } else if (method.getName().equalsIgnoreCase("confirmOrder")) {
            // confirmOrder arguments are positional: activity, plugin fee point, order id and
            // plugin result listener. The fee point is converted to a host FeePoint, and the
            // result listener is wrapped so the host's OK or cancel reaches the plugin object.
            final Activity activity = (Activity) args[0];
            final FeePoint feePoint = EmbededFeePointConvertor.toFeePoint(args[1]);
            final String orderId = (String) args[2];
            final EmbededConfirmResultListener realListener = new EmbededConfirmResultListener(args[3]);
            listener.confirmOrder(activity, feePoint, orderId, realListener);
        }

        return null;
    }
}
