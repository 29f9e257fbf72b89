/*
 * Handles the Alipay outcome message for the host. It closes the waiting dialog and turns SMS off,
 * then reads msg.what as cancelled (0), finished (1) or anything else. A finished result is
 * checked with ResultVerifier, and only a passing signature whose isSuccess is true reaches
 * notifyPaySuccess. Every branch logs a data point. A cancel always reports code 7, and a failed
 * signature reports 6 only for a single channel. Other failures are reported only for a single
 * channel or a preselected one.
 */
package com.mellario.free.pay;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pay.plugin.update.ResultVerifier;

import java.lang.ref.WeakReference;

final class AlipayResultHandler extends Handler {
    /**
     * Held weakly so that a queued message doesn't keep the PayManager alive. If the manager has
     * been collected, the first use of host throws, and the outer catch prints it.
     */
    private WeakReference<PayManager> hostRef;

    AlipayResultHandler(PayManager host) {
        this.hostRef = new WeakReference<>(host);
    }

    public final void handleMessage(Message msg) {
        try {
            PayManager host = this.hostRef.get();
            String result = (String) msg.obj;
            PayConfig.dialogManager.dismissWaitingDialog();
            PayConfig.smsEnabled = false;
            int size = host.channelList.size();
            switch (msg.what) {
                case 0:
                    Toast.makeText(host.activity, "\u64cd\u4f5c\u5df2\u53d6\u6d88", Toast.LENGTH_LONG).show();
                    host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "AlipayUserCancel", "", "");
                    host.notifyFailure(7, "");
                    break;
                case 1:
                    try {
                        ResultVerifier verifier = new ResultVerifier(result);
                        // verifySign returning 1 is handled as a failed signature check, as its
                        // data point name shows. It gives a toast and a data point, and failure 6
                        // only when there is exactly one channel.
                        if (verifier.verifySign() == 1) {
                            Toast.makeText(host.activity,
                                    "\u60a8\u7684\u8ba2\u5355\u4fe1\u606f\u5df2\u88ab\u975e\u6cd5\u7be1\u6539", Toast.LENGTH_LONG)
                                    .show();
                            host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "AlipaySignCheckError", "", "");
                            if (size == 1) {
                                host.notifyFailure(6, "\u8ba2\u5355\u4fe1\u606f\u5df2\u88ab\u7be1\u6539");
                            }
                        } else {
                            boolean paySuccess = verifier.isSuccess();
                            host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "AlipayPayResult",
                                    String.valueOf(paySuccess), "");
                            if (paySuccess) {
                                host.notifyPaySuccess();
                            } else if (size == 1 || PayConfig.selectedIndex != -1) {
                                host.notifyFailure(7, "\u7528\u6237\u53d6\u6d88\u652f\u4ed8");
                            }
                        }
                    } catch (Exception e) {
                        // A throwing verifier is logged with its message and the raw result
                        // string. It is then reported as failure 11 under the same
                        // single-or-preselected channel rule.
                        e.printStackTrace();
                        host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "AlipayPayException",
                                e.getMessage(), result);
                        if (size == 1 || PayConfig.selectedIndex != -1) {
                            host.notifyFailure(11, "\u652f\u4ed8\u5b9d\u5904\u7406\u5f02\u5e38");
                        }
                    }
                    break;
                // Any other msg.what is logged with its value and, under the same channel rule,
                // reported as failure 11 with that value appended to the text.
                default:
                    Toast.makeText(host.activity, "\u652f\u4ed8\u5b9d\u4ea4\u6613\u672a\u5904\u7406\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG)
                            .show();
                    host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "AlipayUnknowMsg",
                            String.valueOf(msg.what), "");
                    if (size == 1 || PayConfig.selectedIndex != -1) {
                        host.notifyFailure(11, "\u652f\u4ed8\u5b9d\u5904\u7406\u5f02\u5e38\uff1a" + msg.what);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
