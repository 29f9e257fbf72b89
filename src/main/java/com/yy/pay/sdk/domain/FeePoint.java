/*
 * Holds the settings of one fee point: its number, type, billing cycle, price, confirm type, SMS
 * prompt text and count. It is plain serializable data with paired getters and setters and no
 * validation. ResultListener.onFinish and ConfirmListener.confirmOrder receive it to describe the
 * fee point being charged.
 */
package com.yy.pay.sdk.domain;

import java.io.Serializable;

public class FeePoint implements Serializable {

    /**
     * 计费点编号
     */
    private String feeNo;

    /**
     * 计费点类型
     */
    private FeePointType feePointType;

    /**
     * 计费周期
     */
    private Long cycle;

    /**
     * 价格
     */
    private Long price;

    /**
     * 确认类型
     */
    private ConfirmType confirmType;

    /**
     * 该计费点对应的短信提示信息
     */
    private String message;

    /**
     * Unlike the boxed cycle and price, which stay null until set, an unset count reads as 0.
     */
    private int count;

    public ConfirmType getConfirmType() {
        return confirmType;
    }

    public int getCount() {
        return count;
    }

    public Long getCycle() {
        return cycle;
    }

    public String getFeeNo() {
        return feeNo;
    }

    public FeePointType getFeePointType() {
        return feePointType;
    }

    public String getMessage() {
        return message;
    }

    public Long getPrice() {
        return price;
    }

    public void setConfirmType(ConfirmType confirmType) {
        this.confirmType = confirmType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCycle(Long cycle) {
        this.cycle = cycle;
    }

    public void setFeeNo(String feeNo) {
        this.feeNo = feeNo;
    }

    public void setFeePointType(FeePointType feePointType) {
        this.feePointType = feePointType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    /**
     * String fields are shown in single quotes. Unset fields print as null, for example
     * "feeNo='null'".
     */
    @Override
    public String toString() {
        return "FeePoint{" +
                "feeNo='" + feeNo + '\'' +
                ", feePointType=" + feePointType +
                ", cycle=" + cycle +
                ", price=" + price +
                ", confirmType=" + confirmType +
                ", message='" + message + '\'' +
                ", count=" + count +
                '}';
    }
}
