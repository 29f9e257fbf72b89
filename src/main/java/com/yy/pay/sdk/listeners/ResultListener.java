package com.yy.pay.sdk.listeners;

import com.yy.pay.sdk.domain.FeePoint;

/**
 * 支付结果
 */
public interface ResultListener {
    /**
     * 支付流程结束监听
     * @param feePoint 本次支付的计费点
     * @param successed 是否支付成功
     * @param price 价格
     * @param orderNo 订单号
     * @param code 状态码
     * @param message 支付返回信息
     */
    public void onFinish(FeePoint feePoint,boolean successed, Long price, String orderNo,String code, String message);
}
