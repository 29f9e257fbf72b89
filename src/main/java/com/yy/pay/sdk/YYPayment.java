package com.yy.pay.sdk;

import android.app.Activity;
import android.content.Context;

import com.yy.pay.sdk.listeners.ConfirmListener;
import com.yy.pay.sdk.listeners.ResultListener;

/**
 * 支付操作
 */
public interface YYPayment {
    /**
     * 设置结果回调接口
     * @param listener
     */
    public void setResultListener(ResultListener listener);

    /**
     * 设置确认回调接口
     * @param listener
     */
    public void setConfirmListener(ConfirmListener listener);

    /**
     * 设置消息工厂
     * @param messageFactory
     */
    public void setMessageFactory(MessageFactory messageFactory);

    /**
     * 设置订单号生成器
     * @param orderGenerator
     */
    public void setOrderGenerator(OrderGenerator orderGenerator);


    /**
     * 获得计费点列表
     * @param context
     * @param listener
     */
    public void listFeePoints(Context context, FutureListener listener);

    /**
     * 支付
     * @param feeNo 计费点编号
     */
    public void pay(String feeNo);

    /**
     * 支付方法
     * @param feeNo 计费点编号
     * @param productName 产品名称
     * @param productDesc 产品详细描述
     * @param count 购买数量
     */
    public void pay(String feeNo, String productName, String productDesc, int count);

    /**
     * 查询是否已经支付
     * @param feeNo 计费点编号
     * @param listener 监听器
     */
    public void isAlreadyPaid(final String feeNo, final FutureListener listener);

    /**
     * 支付页面resume方法
     * @param activity 支付页面
     */
    public void onResume(Activity activity);

}
