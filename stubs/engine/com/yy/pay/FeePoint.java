// Stand-in for the YY payment engine's fee point (outside billing engine, not rebuilt).
package com.yy.pay;

public class FeePoint {
    public enum Type { ON_DEMAND }

    public enum Confirm { NO_CONFORM }

    private final String feeNo;
    private final long price;

    FeePoint(String feeNo, long price) {
        this.feeNo = feeNo;
        this.price = price;
    }

    public String getFeeNo() {
        return feeNo;
    }

    public Type getFeePointType() {
        return Type.ON_DEMAND;
    }

    public Long getCycle() {
        return 0L;
    }

    public Long getPrice() {
        return price;
    }

    public Confirm getConfirmType() {
        return Confirm.NO_CONFORM;
    }

    public String getMessage() {
        return "";
    }

    public Integer getCount() {
        return 1;
    }
}
