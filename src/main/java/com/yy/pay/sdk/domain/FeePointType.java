package com.yy.pay.sdk.domain;

/**
 * 计费点类型
 */
public enum FeePointType {
    /**
     * 关闭该计费点
     */
    CLOSE,

    /**
     * 一次性/按次计费
     */
    ON_DEMAND,

    /**
     * 买断
     */
    BUY_OUT,

    /**
     * 包月/包年
     */
    SUBSCRIPTION,

    /**
     * 免费获取
     */
    FREE
}
