package com.mellario.free;

import com.ql.plugin.LoadCallback;
import com.mellario.free.pay.PayConfig;

/**
 * 支付插件加载状态监听
 */
final class PaymentStateListener implements LoadCallback {

    @Override
    public final void onSuccess() {
        PayConfig.offline = true;
    }

    @Override
    public final void onFailure() {
    	PayConfig.offline = false;
    }
}
