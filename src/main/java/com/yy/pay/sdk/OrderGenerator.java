package com.yy.pay.sdk;

/**
 * 订单生成器
 */
public interface OrderGenerator {
    /**
     * 生成订单号
     * @return 订单号
     */
    public String generateOrderId();
}
