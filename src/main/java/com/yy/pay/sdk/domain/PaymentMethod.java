package com.yy.pay.sdk.domain;

/**
 * 支付方式
 */
public enum PaymentMethod {
    /**
     * YY聚合支付
     */
    YYPAY,

    /**
     * 微米支付
     */
    WIIPAY
}
