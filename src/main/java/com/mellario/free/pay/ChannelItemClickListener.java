package com.mellario.free.pay;

import android.view.View;
import android.widget.AdapterView;

import com.mellario.free.account.FreeAccount;

final class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    PayManager host;

    private ChannelItemClickListener(PayManager host2) {
        this.host = host2;
    }

    ChannelItemClickListener(PayManager host2, byte b) {
        this(host2);
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean hasResult;
        // Positions below the number of merchantId entries read pollCount from merchantId. Later
        // positions read productNames, shifted by that number. For example, with 2 merchant
        // entries, position 3 uses productNames[1].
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
        StringBuilder sb = new StringBuilder();
        int i = PayConfig.pollCount;
        // The data point records whether lastResult is still null after the click.
        if (PayConfig.lastResult == null) {
            hasResult = true;
        } else {
            hasResult = false;
        }
        this.host.fsSdk.setDataPoint(this.host.activity, "freepayment_plugin_v5312", "UserChoseChannel", sb.append(i).toString(), new StringBuilder().append(hasResult).toString());
    }
}
