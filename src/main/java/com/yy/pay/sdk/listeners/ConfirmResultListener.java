package com.yy.pay.sdk.listeners;

/**
 * 确认结果监听器
 */
public interface ConfirmResultListener {
    /**
     * 确认
     */
    public void onOK();

    /**
     * 取消
     */
    public void onCancel();

}
