/*
 * Builds payment entry points from the EmbededSDK singleton without the caller passing a Context,
 * by fetching the current Application through ActivityThread.currentApplication via reflection.
 */
package com.yy.pay.sdk;

import android.app.Application;
import android.util.Log;

import com.yy.platform.sdks.EmbededSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 支付工厂
 * 获取支付操作入口
 */
public class PaymentFactory {

    /**
     * 从系统获得Application引用
     * @return Application引用
     */
    private static Application getApplication() {
        // Each reflection failure is logged under its own message and falls through to the null
        // return, which is passed on to EmbededSDK.getInstance unchecked.
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            return (Application) currentApplication.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e("getAndroidApplication","ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            Log.e("getAndroidApplication","NoSuchMethodException", e);
        } catch (IllegalAccessException e) {
            Log.e("getAndroidApplication","IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            Log.e("getAndroidApplication","InvocationTargetException", e);
        }
        return null;
    }

    /**
     * 获得支付操作入口
     * @return 支付操作入口
     */
    public static YYPayment createPayment() {
        // Each call repeats the reflective Application lookup before asking the SDK singleton for
        // a payment entry.
        return EmbededSDK.getInstance(getApplication()).createPayment();
    }

    /**
     * 获得支付操作入口
     * @param paymentMethods 支付方式
     * @return 支付操作入口
     */
    public static YYPayment createPayment(byte[] paymentMethods) {
        // Same lookup as the no-argument form, with the payment methods handed to the SDK
        // unchanged.
        return EmbededSDK.getInstance(getApplication()).createPayment(paymentMethods);
    }

}
