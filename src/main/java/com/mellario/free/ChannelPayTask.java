package com.mellario.free;

import com.mellario.free.pay.PayConfig;

/**
 * 开放支付任务
 */
final class ChannelPayTask implements Runnable {

	private FreePaymentReal result;
    private final int channel;

    ChannelPayTask(FreePaymentReal parent, int channel) {
        this.channel = channel;
    }

    @Override
    public final void run() {
        PayConfig.controller.startPay(channel);
    }
}
