package com.yy.pay.sdk;

/**
 * 消息工厂，API调用错误、支付错误等
 */
public interface MessageFactory {
    /**
     * 根据错误码，获得错误信息
     * @param errorCode 错误码
     * @return 错误信息
     */
    public abstract String getMessage(int errorCode);
}
