/*
 * Implements the host YYPayment interface on top of a payment object created inside the plugin
 * class loader. Each method resolves the plugin's same-named method by reflection and loads plugin
 * interface types such as com.yy.pay.FutureListener from the loader. Host callbacks are wrapped in
 * java.lang.reflect.Proxy instances whose handlers convert plugin arguments back to host types.
 * Failures are logged. Listener-based calls report them to the listener, and pay reports them to
 * the last result listener set here.
 */
package com.yy.platform.sdks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.yy.pay.sdk.FutureListener;
import com.yy.pay.sdk.MessageFactory;
import com.yy.pay.sdk.OrderGenerator;
import com.yy.pay.sdk.YYPayment;
import com.yy.pay.sdk.listeners.ConfirmListener;
import com.yy.pay.sdk.listeners.ResultListener;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class EmbededPayment implements YYPayment {

    /**
     * Plugin payment object that receives every reflective call. It must stay paired with the
     * loader it came from.
     */
    private final Object target;
    private final DexClassLoader loader;
    /**
     * Kept locally so pay can report reflection failures even when forwarding to the plugin
     * failed.
     */
    private ResultListener resultListener;

    public EmbededPayment(final DexClassLoader classLoader, final Object source) {
        this.loader = classLoader;
        this.target = source;
    }

    @Override
    public void isAlreadyPaid(final String feeNo, final FutureListener listener) {
        try {
            // The plugin's listener type is loaded from the plugin loader. The host's
            // com.yy.pay.sdk.FutureListener is a different class, so the host listener cannot be
            // passed directly.
            final Class futureListenerClass = loader.loadClass("com.yy.pay.FutureListener");
            final Method method = target.getClass().getMethod("isAlreadyPaid", String.class, futureListenerClass);
            // The proxy is defined in the plugin loader so its class implements the plugin
            // interface. Calls on it land in IsAlreadyPaidListenerProxy, which forwards to the
            // host listener.
            final Object realListener = Proxy.newProxyInstance(loader,
                    new Class[] { futureListenerClass }, new IsAlreadyPaidListenerProxy(loader, listener));
            method.invoke(target, feeNo, realListener);
        } catch (final Exception e) {
            Log.e("YY", "isAlreadyPaid", e);
            if (listener != null) {
                listener.onError(e);
            }
        }

    }

    @Override
    public void listFeePoints(final Context context, final FutureListener listener) {
        try {
            final Class futureListenerClass = loader.loadClass("com.yy.pay.FutureListener");
            final Method method = target.getClass().getMethod("listFeePoints", Context.class, futureListenerClass);
            // Same pattern as isAlreadyPaid, but ListFeePointListenerProxy also converts each
            // plugin fee point in the result list.
            final Object realListener = Proxy.newProxyInstance(loader,
                    new Class[] { futureListenerClass }, new ListFeePointListenerProxy(loader, listener));
            method.invoke(target, context, realListener);
        } catch (final Exception e) {
            Log.e("YY", "listFeePoints", e);
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override
    public void onResume(final Activity activity) {
        try {
            final Method method = target.getClass().getMethod("onResume", Activity.class);
            method.invoke(target, activity);
        } catch (final Exception e) {
            Log.e("YY", "onResume", e);
        }
    }

    @Override
    public void pay(final String feeNo) {
        try {
            final Method method = target.getClass().getMethod("pay", String.class);
            method.invoke(target, feeNo);
        } catch (final Exception e) {
            Log.e("YY", "pay", e);
            // The failure is reported as a finished, unsuccessful payment with a fixed code and
            // message. Without a prior setResultListener it is only logged.
            if (resultListener != null) {
                resultListener.onFinish(null, false, null, null, "119998", "系统错误");
            }
        }
    }

    @Override
    public void pay(final String feeNo, final String productName, final String productDesc, final int count) {
        try {
            // Integer.TYPE matches a primitive int parameter, so a plugin method taking Integer
            // would not be found.
            final Method method = target.getClass().getMethod("pay", String.class, String.class, String.class, Integer.TYPE);
            method.invoke(target, feeNo, productName, productDesc, count);
        } catch (final Exception e) {
            Log.e("YY", "pay", e);
            if (resultListener != null) {
                resultListener.onFinish(null, false, null, null, "119998", "系统错误");
            }
        }
    }

    @Override
    public void setConfirmListener(final ConfirmListener listener) {
        try {
            final Class confirmListenerClass = loader.loadClass("com.yy.pay.listeners.ConfirmListener");
            final Method method = target.getClass().getMethod("setConfirmListener", confirmListenerClass);
            if (listener == null) {
                // The cast keeps null as a single argument. An uncast null would be read as the
                // whole argument array, and the one-parameter method would be called with none.
                method.invoke(target, (Object) null);
            } else {
                // Calls the plugin makes on its listener arrive through ConfirmListenerProxy.
                final Object realListener = Proxy.newProxyInstance(loader, new Class[] { confirmListenerClass },
                        new ConfirmListenerProxy(loader, listener));
                method.invoke(target, realListener);
            }
        } catch (final Exception e) {
            Log.e("YY", "setConfirmListener", e);
        }

    }

    @Override
    public void setMessageFactory(final MessageFactory messageFactory) {
        try {
            final Class messageFactoryClass = loader.loadClass("com.yy.pay.MessageFactory");
            final Method method = target.getClass().getMethod("setMessageFactory", messageFactoryClass);
            if (messageFactory == null) {
                method.invoke(target, (Object) null);
            } else {
                final Object realMessageFactory = Proxy.newProxyInstance(loader, new Class[] { messageFactoryClass },
                        new MessageFactoryProxy(loader, messageFactory));
                method.invoke(target, realMessageFactory);
            }
        } catch (final Exception e) {
            Log.e("YY", "setMessageFactory", e);
        }
    }

    @Override
    public void setOrderGenerator(final OrderGenerator orderGenerator) {
        try {
            final Class orderGeneratorClass = loader.loadClass("com.yy.pay.OrderGenerator");
            final Method method = target.getClass().getMethod("setOrderGenerator", orderGeneratorClass);
            if (orderGenerator == null) {
                method.invoke(target, (Object) null);
            } else {
                final Object realOrderGenerator = Proxy.newProxyInstance(loader, new Class[] { orderGeneratorClass },
                        new OrderGeneratorProxy(loader, orderGenerator));
                method.invoke(target, realOrderGenerator);
            }
        } catch (final Exception e) {
            Log.e("YY", "setOrderGenerator", e);
        }
    }

    @Override
    public void setResultListener(final ResultListener resultListener) {
        // Stored before the reflective call so the pay fallbacks can use it even if forwarding
        // fails. Passing null clears the local copy, and clears the plugin's too when the call
        // succeeds.
        this.resultListener = resultListener;
        try {
            final Class resultListenerClass = loader.loadClass("com.yy.pay.listeners.ResultListener");
            final Method method = target.getClass().getMethod("setResultListener", resultListenerClass);
            if (resultListener == null) {
                method.invoke(target, (Object) null);
            } else {
                final Object realResultListener = Proxy.newProxyInstance(loader, new Class[] { resultListenerClass },
                        new ResultListenerProxy(loader, resultListener));
                method.invoke(target, realResultListener);
            }
        } catch (final Exception e) {
            Log.e("YY", "setResultListener", e);
        }
    }
}
