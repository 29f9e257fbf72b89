package com.yy.pay.sdk.listeners;

import android.app.Activity;

import com.yy.pay.sdk.domain.FeePoint;

/**
 * 短信确认监听器
 */
public interface ConfirmListener {

    /**
     * 确认短信支付
     * @param activity 当前主Activity
     * @param feePoint 计费点
     * @param orderId 订单号
     * @param confirmResultListener 确认结果监听器
     */
    public void confirmOrder(Activity activity, FeePoint feePoint,String orderId, ConfirmResultListener confirmResultListener);

    /**
     * 支付页面onPause事件
     */
    public void onActivityPause();
}
