/*
 * Drives the order flow from posted messages. msg.what 1 carries a success step chosen by arg1, 2
 * carries a failure with arg1 as the step and arg2 as the error, and 5 asks for a grid refresh.
 * Order state lives in static PayConfig fields that this handler both reads and changes. For
 * example, orderStatus moves from 1 to 2 when the channel list arrives, so the same message acts
 * differently depending on what came before. Every message that passes the gate closes the waiting
 * dialog and logs what, arg1 and arg2.
 */
package com.mellario.free.pay;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mellario.free.PayChannel;
import com.mellario.free.payment.sms.SmsSender;
import com.mellario.pay.sdk.SkyPayServer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

final class PaymentLogicHandler extends Handler {
    /**
     * Held weakly so that queued messages don't keep the PayManager alive. A collected host makes
     * handling throw into the silent catch.
     */
    private WeakReference<PayManager> hostRef;

    PaymentLogicHandler(PayManager host) {
        this.hostRef = new WeakReference<>(host);
    }

    public final void handleMessage(Message msg) {
        try {
            // Messages are dropped unless an order has started (orderStatus not 0), a pay is
            // running, or arg1 is 2. For example, with orderStatus 0 and paying false, an arg1 3
            // message is ignored.
            if (PayConfig.orderStatus != 0 || PayConfig.paying || msg.arg1 == 2) {
                PayConfig.dialogManager.dismissWaitingDialog();
                PayManager host = this.hostRef.get();
                host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "PaymentLogicHandler",
                        String.valueOf(msg.what), msg.arg1 + " " + msg.arg2);
                // The label lets failure cases leave the whole switch. A plain break inside the
                // arg2 switch below leaves only that inner switch.
                handle: switch (msg.what) {
                    case 1:
                        switch (msg.arg1) {
                            case 2:
                                // The first step-2 success moves orderStatus from 1 to 2 and
                                // builds the channel list. Later ones only call
                                // payWithPendingBalance again.
                                if (PayConfig.orderStatus == 1) {
                                    PayConfig.orderStatus = 2;
                                    // Channels load when no pay is running, or when
                                    // payWithPendingBalance returns true. Because of the
                                    // short-circuit, that call is made only while paying.
                                    if (!PayConfig.paying || host.payWithPendingBalance()) {
                                        host.channelList = host.loadPayChannels();
                                        if (host.channelList != null) {
                                            int size = host.channelList.size();
                                            if (size > 0) {
                                                // Sized to the list. An entry whose parse fails
                                                // leaves its slot null, while index still advances.
                                                PayConfig.channels = new PayChannel[size];
                                                Iterator iterator = host.channelList.iterator();
                                                int index = 0;
                                                while (iterator.hasNext()) {
                                                    Map item = (Map) iterator.next();
                                                    PayChannel channel = new PayChannel();
                                                    String img = (String) item.get("img");
                                                    try {
                                                        // The SMS and Alipay images get ids 0 and 1 and
                                                        // bundled icon paths. Any other img must be a
                                                        // number, used as the id with imgUrl as the icon;
                                                        // otherwise Integer.valueOf throws and that entry is
                                                        // skipped.
                                                        if ("p_icon_sms".equals(img)) {
                                                            channel.id = 0;
                                                            channel.icon = "/com/mellario/free/payment/p_icon_sms.jpg";
                                                        } else if ("p_icon_alipay".equals(img)) {
                                                            channel.id = 1;
                                                            channel.icon = "/com/mellario/free/payment/p_icon_alipay.jpg";
                                                        } else {
                                                            channel.id = Integer.valueOf(img);
                                                            channel.icon = (String) item.get("imgUrl");
                                                        }
                                                        channel.name = (String) item.get("title");
                                                        PayConfig.channels[index] = channel;
                                                        // channelsLoaded arms a single
                                                        // onFetchPayChannelSuccess call. It fires on the
                                                        // first entry that parses and is then cleared so
                                                        // later entries don't repeat it. The whole array is
                                                        // passed, not the single entry.
                                                        if (PayConfig.channelsLoaded) {
                                                            PayConfig.channelsLoaded = false;
                                                            host.reflector.callMethodAsync(PayConfig.payResult,
                                                                    "onFetchPayChannelSuccess",
                                                                    new Object[]{PayConfig.channels});
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    index++;
                                                }
                                            }
                                        }
                                    }
                                    // This break ends step 2 whether or not channels loaded, so
                                    // the payWithPendingBalance call below runs only when
                                    // orderStatus was not 1.
                                    break;
                                }
                                host.payWithPendingBalance();
                                break;
                            case 3:
                                // When SMS channel infos exist: ask first if confirmed is set,
                                // otherwise save the task codes and send the batch straight away.
                                if (PayConfig.channelInfos != null) {
                                    // msg.obj carries the task-code bytes, which go either to the
                                    // confirm listener or straight to SmsSender.
                                    byte[] data = (byte[]) msg.obj;
                                    if (PayConfig.confirmed) {
                                        // The confirm dialog text comes from the first channel
                                        // info only.
                                        PayChannelInfo info = PayConfig.channelInfos[0];
                                        PayConfig.dialogManager.showSkyPayDialog(info.description, "\u786e\u5b9a",
                                                new PayConfirmClickListener(this, data), "\u53d6\u6d88",
                                                new PayCancelClickListener(this, host));
                                        break;
                                    }
                                    SmsSender.saveTaskCodes(data);
                                    PayConfig.dialogManager.showWaitingDialog("\u652f\u4ed8\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026", false);
                                    SmsSender.sendBatch(PayConfig.channelInfos);
                                    break;
                                }
                                // With no SMS infos and maxRetry 0, a single channel fails with
                                // code 5. Several channels instead get a toast and SMS is turned
                                // off; with exactly two channels, pollCount is set to 1 and
                                // startChannelPay runs. An empty channel list matches neither test
                                // and falls through to the SMS start.
                                if (PayConfig.maxRetry == 0 && host.channelList.size() == 1) {
                                    host.notifyFailure(5, "\u60a8\u6240\u5728\u5730\u533a\u65e0\u53ef\u7528\u652f\u4ed8\u901a\u9053");
                                    break;
                                }
                                if (PayConfig.maxRetry == 0 && host.channelList.size() > 1) {
                                    Toast.makeText(host.activity, "\u5f53\u524d\u65e0\u53ef\u7528\u77ed\u4fe1\u901a\u9053",
                                            Toast.LENGTH_LONG).show();
                                    PayConfig.smsEnabled = false;
                                    if (host.channelList.size() == 2) {
                                        PayConfig.pollCount = 1;
                                        host.startChannelPay();
                                    }
                                    break;
                                }
                                // Otherwise the SMS pay starts, either directly through
                                // startSmsPay when autoSubmit is set, or through the SkyPayServer
                                // activity with host.skyPayHandler as its handler.
                                String payInfo = host.buildPayInfo("sms");
                                int result;
                                if (PayConfig.autoSubmit) {
                                    result = host.startSmsPay(payInfo);
                                } else {
                                    SkyPayServer server = SkyPayServer.getInstance();
                                    server.init(host.skyPayHandler);
                                    result = server.startActivityAndPay(host.activity, payInfo);
                                }
                                // A result of -1 turns SMS off; any other value calls sendNotify.
                                // Both cases log the result with the pay info.
                                if (result == -1) {
                                    PayConfig.smsEnabled = false;
                                } else {
                                    PayConfig.urls.sendNotify();
                                }
                                host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "SkypaySmsStartResult",
                                        String.valueOf(result), payInfo);
                                break;
                            case 4:
                                host.notifyPaySuccess();
                                break;
                            case 8:
                                // Step-8 results count only while a pay is running, and arg2 picks
                                // the outcome. Any other arg2 does nothing.
                                if (PayConfig.paying) {
                                    switch (msg.arg2) {
                                        case 7:
                                            // arg2 7 folds depositAmount into balance and then
                                            // reports success. For example, 300 + 200 gives 500,
                                            // and the toast of the 200 deposited appears only when
                                            // depositAmount is above 0.
                                            PayConfig.balance += PayConfig.depositAmount;
                                            host.notifyPaySuccess();
                                            if (PayConfig.depositAmount > 0L) {
                                                Toast.makeText(host.activity,
                                                        "\u5df2\u5c06\u5269\u4f59\u7684" + PaymentUtils.formatAmount(PayConfig.depositAmount)
                                                        + "\u5143\u5b58\u5165\u60a8\u7684\u5192\u6ce1\u8d26\u6237\uff08"
                                                        + PayConfig.account + "\uff09", Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                        case 8:
                                            // arg2 8 also adds depositAmount, but shows pay state 2
                                            // instead of reporting success.
                                            PayConfig.balance += PayConfig.depositAmount;
                                            PayConfig.dialogManager.showResultDialog(2);
                                            break;
                                        // arg2 9 reports success without changing the balance.
                                        case 9:
                                            host.notifyPaySuccess();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        {
                            switch (msg.arg2) {
                                // arg2 3 and arg2 4 (the latter after a data point) leave only
                                // this inner switch and go on to the step checks after it.
                                case 3:
                                    break;
                                case 4:
                                    host.fsSdk.setDataPoint(host.activity, "freepayment_plugin_v5312", "NetworkRespDataError",
                                            String.valueOf(msg.arg1), "");
                                    break;
                                // arg2 8 sets orderStatus to 2, reports failure 8 and leaves the
                                // whole handler switch.
                                case 8:
                                    PayConfig.orderStatus = 2;
                                    host.notifyFailure(8, "\u624b\u673a\u672a\u6388\u6743");
                                    break handle;
                                default:
                                    // Any other arg2 is handled by step. Steps 2, 3 and 8 report
                                    // failure 11. Step 4 opens channel selection when
                                    // selectedIndex is -1 and otherwise calls
                                    // payWithPendingBalance again. Other steps do nothing.
                                    switch (msg.arg1) {
                                        case 2:
                                            host.notifyFailure(11, "\u9519\u8bef\u4ee3\u7801\uff1a" + msg.arg2);
                                            break;
                                        case 3:
                                            host.notifyFailure(11, "\u83b7\u53d6\u901a\u9053\u6570\u636e\u5931\u8d25");
                                            break;
                                        case 4:
                                            if (PayConfig.selectedIndex == -1) {
                                                host.selectChannel();
                                                break;
                                            }
                                            host.payWithPendingBalance();
                                            break;
                                        case 8:
                                            host.notifyFailure(11, "\u9519\u8bef\u4ee3\u7801\uff1a" + msg.arg2);
                                            break;
                                        default:
                                            break;
                                    }
                                    break handle;
                            }
                            // Reached only for arg2 3 or 4. A step-2 failure resets orderStatus to
                            // 0 and reports failure 3. At other steps, while paying and unless
                            // arg1 is 6, a retry dialog offers to resend or to give up, with arg2
                            // as the reported code.
                            if (msg.arg1 == 2) {
                                PayConfig.orderStatus = 0;
                                host.notifyFailure(3, "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1");
                                break;
                            }
                            if (PayConfig.paying && msg.arg1 != 6) {
                                PayConfig.dialogManager.showSkyPayDialog("\u7f51\u7edc\u5f02\u5e38\uff0c\u662f\u5426\u91cd\u8bd5\uff1f", "\u662f",
                                        new RetrySendClickListener(this), "\u5426",
                                        new NetworkRetryClickListener(this, host, msg.arg2));
                            }
                            break;
                        }
                    case 5:
                        if (1 == msg.arg1) {
                            // arg1 1 refreshes the adapter's views and then the grid; the
                            // adapter's count stays as it was built.
                            host.channelAdapter.notifyDataSetChanged();
                            host.updateChannelGrid();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // errors while handling a message are ignored
        }
    }
}
