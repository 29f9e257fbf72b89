package com.yy.pay.sdk.domain;

/**
 * 确认类型
 */
public enum ConfirmType {
    /**
     * 对话框显示message确认
     */
    CONFORM,
    /**
     * 短信触发方式确认，无提示信息
     */
    MESSAGE_ONLY,
    /**
     * 无需确认
     */
    NO_CONFORM,
}
