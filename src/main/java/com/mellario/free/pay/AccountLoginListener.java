/*
 * Receives FreeAccount login and plugin-load results for a channel pick, and decides whether the
 * pay step queued in host.accountCallback runs. A successful login (status 0) stores its start
 * time, session token and account in PayConfig and then runs that step. A failed or cancelled
 * login (status 1 or 2) runs the step only while orderStatus is 1. Otherwise it may report cancel
 * code 7.
 */
package com.mellario.free.pay;

import com.mellario.free.account.FreeAccount;

final class AccountLoginListener implements FreeAccount.LoginEventListener {
    private ChannelItemClickListener parent;

    AccountLoginListener(ChannelItemClickListener channelItemClickListener) {
        this.parent = channelItemClickListener;
    }

    public final void loginResult(int status, long startTime, String sessionToken, String account) {
        switch (status) {
            case 0:
                PayConfig.startTime = startTime;
                PayConfig.sessionToken = sessionToken;
                PayConfig.account = account;
                if (PayConfig.orderStatus == 2) {
                    PayConfig.dialogManager.showWaitingDialog("正在检测账户信息…", false);
                }
                PaymentUtils.invokeCallback(this.parent.host.accountCallback);
                return;
            case 1:
            case 2:
                if (1 == PayConfig.orderStatus) {
                    PaymentUtils.invokeCallback(this.parent.host.accountCallback);
                    return;
                }
                // Cancel is reported only when there is a single channel or a channel is already
                // preselected. With several channels and none preselected, nothing is reported.
                if (this.parent.host.channelList != null && this.parent.host.channelList.size() == 1) {
                    this.parent.host.notifyFailure(7, "用户取消支付");
                    return;
                } else if (PayConfig.selectedIndex != -1) {
                    this.parent.host.notifyFailure(7, "用户取消支付");
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final void pluginLoadResult(int status) {
        // The cast relies on lastResult holding the FreeAccount that ChannelItemClickListener
        // created with this listener. Any other load status skips the login and runs the queued
        // step directly.
        if (status == 0) {
            ((FreeAccount) PayConfig.lastResult).login(1);
            return;
        }
        PaymentUtils.invokeCallback(this.parent.host.accountCallback);
    }
}
