/*
 * Deferred call to PayManager.startPay with a fixed index, queued as the account callback until a
 * login result arrives.
 */
package com.mellario.free.pay;

final class PayStepRunnable implements Runnable {
    private final int index;
    private PayManager target;

    PayStepRunnable(PayManager target, int index) {
        this.target = target;
        this.index = index;
    }

    public final void run() {
        this.target.startPay(this.index);
    }
}
