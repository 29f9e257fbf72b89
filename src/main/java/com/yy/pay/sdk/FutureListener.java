package com.yy.pay.sdk;

/**
 * Future监听器
 */
public interface FutureListener {

    /**
     * 完成
     * @param result
     */
    public void onResult(Object result);

    /**
     * 异常
     * @param e
     */
    public void onError(Exception e);
}
