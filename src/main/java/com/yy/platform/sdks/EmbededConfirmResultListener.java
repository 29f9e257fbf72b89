/*
 * Bridges the host ConfirmResultListener interface to a plugin object. ConfirmListenerProxy wraps
 * the plugin's result listener in it. Each callback calls the same-named no-argument method on
 * that object by reflection and logs and discards any failure.
 */
package com.yy.platform.sdks;

import android.util.Log;

import com.yy.pay.sdk.listeners.ConfirmResultListener;

import java.lang.reflect.Method;

/**
 * 确认结果监听器
 */
public class EmbededConfirmResultListener implements ConfirmResultListener {

    private final Object target;

    public EmbededConfirmResultListener(final Object target) {
        this.target = target;
    }

    @Override
    public void onCancel() {
        try {
            final Method m = target.getClass().getMethod("onCancel");
            m.invoke(target);
        } catch (final Exception e) {
            Log.e("YY", "onCancel Error", e);
        }
    }

    @Override
    public void onOK() {
        try {
            final Method m = target.getClass().getMethod("onOK");
            m.invoke(target);
        } catch (final Exception e) {
            Log.e("YY", "onOK Error", e);
        }
    }
}
