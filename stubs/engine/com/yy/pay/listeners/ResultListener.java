// Stand-in for the YY payment engine's result listener (outside billing engine, not rebuilt).
package com.yy.pay.listeners;

import com.yy.pay.FeePoint;

public interface ResultListener {
    void onFinish(FeePoint feePoint, boolean successed, Long price, String orderNo, String code, String message);
}
