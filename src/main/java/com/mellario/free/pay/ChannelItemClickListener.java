/*
 * Turns a tap in the channel grid into a pay attempt. It derives pollCount for the tapped
 * position, then either starts the channel pay at once or queues it behind a FreeAccount login.
 */
package com.mellario.free.pay;

import android.view.View;
import android.widget.AdapterView;

import com.mellario.free.account.FreeAccount;

final class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    PayManager host;

    ChannelItemClickListener(PayManager host) {
        this.host = host;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions first map to merchantId's "|" fields, and later ones to productNames offset by
        // that field count. With merchantId "3|5" and productNames {"7|a"}, position 1 gives 5,
        // and position 2 gives productNames[0], whose first field is 7.
        String[] merchantParts = PayConfig.merchantId.split("\\|");
        if (PayConfig.merchantId.length() <= 0 || position >= merchantParts.length) {
            PayConfig.pollCount = Integer.parseInt(PayConfig.productNames[position - (PayConfig.merchantId.length() > 0 ? merchantParts.length : 0)].split("\\|")[0]);
        } else {
            PayConfig.pollCount = Integer.parseInt(merchantParts[position]);
        }
        // Free orders, pollCount 0 or 1 and a signed-in session pay at once. Otherwise an account
        // login starts, and a successful one resumes the pay through the chosen channel.
        if (0L == PayConfig.orderInfo.price || PayConfig.pollCount == 0 || PayConfig.pollCount == 1
                || PayConfig.sessionToken != null) {
            this.host.startChannelPay();
        } else {
            this.host.accountCallback = new PayStepRunnable(this.host, PayConfig.pollCount);
            PayConfig.lastResult = new FreeAccount(this.host.activity, new AccountLoginListener(this));
            PayConfig.hasSms = true;
        }
        // Logged after either branch. The login branch always leaves lastResult set, so it logs
        // false.
        boolean noLastResult = PayConfig.lastResult == null;
        this.host.fsSdk.setDataPoint(this.host.activity, "freepayment_plugin_v5312", "UserChoseChannel", String.valueOf(PayConfig.pollCount), String.valueOf(noLastResult));
    }
}
