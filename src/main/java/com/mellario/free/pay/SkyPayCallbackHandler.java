/*
 * Parses the SkyPay result, a string of key=value pairs joined by &, into success, failure or a
 * toast on the PayManager. msg_code 100 with pay_status is an SMS result, and msg_code 100 without
 * it is a card result read from 3rdpay_status. Any other msg_code is an error. Failures reach the
 * host for a single channel, and in the card branch also when a channel is preselected; otherwise
 * a toast may show instead. Most outcomes log a data point.
 */
package com.mellario.free.pay;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

final class SkyPayCallbackHandler extends Handler {
    private WeakReference<PayManager> hostRef;

    SkyPayCallbackHandler(PayManager host) {
        this.hostRef = new WeakReference<>(host);
    }

    public final void handleMessage(Message msg) {
        try {
            PayManager host = this.hostRef.get();
            String smsStatus = (String) msg.obj;
            PayConfig.smsEnabled = false;
            int size = host.channelList.size();
            // Only what 1000 is handled, and only with a status string or at most one channel.
            // Other messages just leave SMS turned off.
            if (msg.what == 1000 && (smsStatus != null || size <= 1)) {
                try {
                    Map<String, String> map = new HashMap<>();
                    // Splitting on both & and = gives alternating keys and values, so
                    // "msg_code=100&pay_status=102&pay_price=500" becomes three pairs.
                    String[] parts = smsStatus.split("&|=");
                    for (int i = 0; i < parts.length; i += 2) {
                        map.put(parts[i], parts[i + 1]);
                    }
                    int payResultCode = Integer.parseInt(map.get("msg_code"));
                    // Stays 0 when error_code is absent, which also keeps both error toasts below
                    // from showing.
                    int errorCode = 0;
                    if (map.containsKey("error_code")) {
                        errorCode = Integer.parseInt(map.get("error_code"));
                    }
                    if (100 == payResultCode) {
                        if (map.containsKey("pay_status")) {
                            int payStatus = Integer.parseInt(map.get("pay_status"));
                            int payPrice = Integer.parseInt(map.get("pay_price"));
                            // Success needs pay_status 102 and a positive pay_price. A free order
                            // (price 0 or less) in a multi-channel grid gets no success report.
                            if (102 == payStatus && payPrice > 0) {
                                boolean showSdkPayResult = true;
                                if (PayConfig.orderInfo.price <= 0 && size != 1) {
                                    showSdkPayResult = false;
                                }
                                if (showSdkPayResult) {
                                    host.notifyPaySuccess();
                                }
                            } else {
                                // Codes 801, 802 and 804 share one toast. Any other positive code
                                // except 503 gets a toast showing the code.
                                if (errorCode == 801 || errorCode == 802 || errorCode == 804) {
                                    Toast.makeText(host.activity, "支付失败！请您使用移动网络（GPRS/3G）后重试。", Toast.LENGTH_LONG).show();
                                } else if (errorCode > 0 && errorCode != 503) {
                                    Toast.makeText(host.activity, "支付失败！请重试，错误代码：" + errorCode, Toast.LENGTH_LONG).show();
                                }
                                if (size == 1) {
                                    host.notifyFailure(11, "错误代码：" + errorCode);
                                }
                            }
                            // Runs after either branch: with a listener set and payStep 1, failure
                            // 11 is also reported while no result has ended the pay.
                            if (PayConfig.payResult != null && PayConfig.payStep == 1 && PayConfig.paying) {
                                host.notifyFailure(11, "错误代码：" + errorCode);
                            }
                            host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "SkyPaySMSResult", payStatus + " " + payPrice, String.valueOf(errorCode));
                            return;
                        }
                        // Without pay_status, 3rdpay_status decides the outcome: 201 or 203
                        // completes, 200 cancels, and any other value fails with 11.
                        int cardStatus = Integer.parseInt(map.get("3rdpay_status"));
                        host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "SkyPayCardResult", String.valueOf(cardStatus), "");
                        // A paid order, or a single channel, shows result dialog 1 and sends the
                        // trade status. A free order among several channels only gets a short
                        // toast.
                        if (cardStatus == 203 || cardStatus == 201) {
                            boolean showSdkPayResult = true;
                            if (PayConfig.orderInfo.price <= 0 && size != 1) {
                                showSdkPayResult = false;
                            }
                            if (showSdkPayResult) {
                                PayConfig.dialogManager.showResultDialog(1);
                                PayConfig.urls.sendTradeStatus();
                                return;
                            }
                            Toast.makeText(host.activity, "充值完成！您可以继续充值。", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (200 == cardStatus) {
                            if (size != 1) {
                                if (PayConfig.selectedIndex == -1) {
                                    return;
                                }
                            }
                            host.notifyFailure(7, "用户取消支付");
                            return;
                        } else if (size != 1) {
                            if (PayConfig.selectedIndex == -1) {
                                return;
                            }
                        }
                        host.notifyFailure(11, "错误代码：" + errorCode);
                        return;
                    }
                    // For a msg_code other than 100, a single channel fails with 11. Otherwise
                    // code 503 and other codes get different toasts.
                    host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "SkyPayErrorInfo", String.valueOf(errorCode), "");
                    if (size == 1) {
                        host.notifyFailure(11, "错误代码：" + errorCode);
                    } else if (errorCode == 503) {
                        Toast.makeText(host.activity, "您已取消！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(host.activity, "支付失败！代码：" + errorCode, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A missing key, an odd number of parts or a non-numeric value lands here and
                    // is logged with the raw string; a sole channel then fails, as on an error.
                    e.printStackTrace();
                    String exceptionMessage = e.getMessage();
                    host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "SkyPayPayException", exceptionMessage, smsStatus);
                    if (size == 1) {
                        host.notifyFailure(11, "错误代码：" + exceptionMessage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
