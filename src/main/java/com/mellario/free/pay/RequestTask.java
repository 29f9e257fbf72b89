/*
 * Runs one request on a worker thread: it POSTs the payload and passes the reply through
 * xorChainEncode. On HTTP 200 it parses the reply by request type into PayConfig fields, then
 * posts a Message to the owner's callbackHandler. The message starts with what 2 and arg1 set to
 * the type; a successful parse sets what 1, a malformed reply sets what 4, and arg2 carries status
 * codes (3 for no reply, 4 for an exception, 7–10 from status replies and HTTP codes). Failed type
 * 6 and 7 requests go back to PaySender.sendOrQueue or saveToPrefs. Two early returns skip the
 * callback.
 */
package com.mellario.free.pay;

import android.os.Message;

import com.mellario.free.net.HttpHelper;
import com.mellario.freesky.FreeSkySdk;

import java.net.HttpURLConnection;
import java.net.URLDecoder;

/**
 * Sends data to the server and reports the result to the callback handler
 */
final class RequestTask implements Runnable {
    private PaySender owner;
    private final int type;
    private final byte[] payload;
    private final String url;
    private final int retryCount;

    /**
     * Constructor
     *
     * @param sender the sender that issued the request
     * @param type   the request type
     * @param data   The data to send
     * @param url    URL
     * @param resendCount Resend count
     */
    RequestTask(PaySender sender, int type, byte[] data, String url, int resendCount) {
        owner = sender;
        this.type = type;
        payload = data;
        this.url = url;
        retryCount = resendCount;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        // what stays 2 when no branch below changes it, for example with no body or a non-200
        // status.
        msg.what = 2;
        msg.arg1 = type;

        HttpHelper httpHelper = new HttpHelper(owner.activity);
        int[] httpCode = new int[1];
        byte[] respBody = null; // Response body

        try {
            synchronized (httpHelper) {
                respBody = httpHelper.postBytes(payload, url, httpCode);
            }
            if (respBody != null) {
                respBody = PaymentUtils.xorChainEncode(respBody);

                // Send message failed, try to resend with messages.
                if (type == 7 && (respBody.length == 0 || respBody[0] != 1)) {
                    owner.sendOrQueue(type, payload, url, retryCount);
                }
            } else {
                // arg2 3 marks a post that returned no body.
                msg.arg2 = 3;
                //Statistics network link error
                FreeSkySdk.getInstance().setDataPoint(owner.activity,
                                                      "freepayment_plugin_v5312", "NetworkLinkError",
                                                      url, PaymentUtils.bytesToHex(payload));

                // Resend the message
                if (type == 6
                        || type == 7) {
                    // With the network up, the request goes back to sendOrQueue and run returns
                    // without posting a callback. With retryCount 0, sendOrQueue stores it in
                    // preferences instead of queueing it.
                    if (PaymentUtils.isNetworkAvailable(owner.activity)) {
                        owner.sendOrQueue(type, payload, url, retryCount);
                        return;
                    } else {
                        //Turn on mobile data service
                        if (PaymentUtils.ensureMobileDataEnabled(owner.activity, true)) {
                            //After 5 seconds needs to resend messages
                            PayConfig.needsRetry = true;
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                            }
                            owner.sendOrQueue(type, payload, url, 3);
                        } else {    //Store the message
                            // saveToPrefs stores only type, payload and url, so the retries value
                            // set here is not kept.
                            PendingMessage retryMsg = new PendingMessage();
                            retryMsg.type = type;
                            retryMsg.payload = payload;
                            retryMsg.url = url;
                            retryMsg.retries = 3;
                            owner.saveToPrefs(retryMsg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception sets arg2 to 4. If it came after the post, respBody is already set and
            // the parsing below still runs.
            if (!PayConfig.developMode) {
                e.printStackTrace();
            }
            msg.arg2 = 4;
        }
        // Parsing runs only when a body exists and a handler is set, since without a handler
        // nothing is posted anyway.
        if (respBody != null && owner.callbackHandler != null) {
            try {
                final int respCode = httpCode[0];
                if (HttpURLConnection.HTTP_OK == respCode) {
                    switch (type) {
                    case 8:
                        // The "bbi" reply gives two bytes and an int. depositAmount is the int
                        // minus the stored balance; for example, latest 150 with balance 100 gives
                        // 50.
                        Object[] objs = PaymentUtils.unpackData("bbi", respBody, 0);
                        if (objs != null) {
                            byte tradeStatus = (Byte) objs[0];
                            byte keepStatus = (Byte) objs[1];
                            final int latest = (Integer) objs[2];
                            PayConfig.depositAmount = latest - PayConfig.balance;

                            // keepStatus 1 wins with 7; otherwise tradeStatus 1 with a deposit of
                            // 0 gives 9; anything else gives 8. For example, keep 0, trade 1,
                            // latest 100 and balance 100 gives 9.
                            if (1 == keepStatus) {
                                msg.arg2 = 7;
                            } else if (1 == tradeStatus && 0 == PayConfig.depositAmount) {
                                msg.arg2 = 9;
                            } else {
                                msg.arg2 = 8;
                            }
                            msg.what = 1;
                        } else {
                            msg.what = 4;
                        }
                        break;
                    case 2:
                        // Fills PayConfig from fixed positions 0–18 of the unpacked reply. A null
                        // result sets what 4 and leaves PayConfig unchanged.
                        objs = PaymentUtils.unpackData("ibsibsbsbshshshshshsbbsbbshsbsbhs", respBody, 0);
                        if (objs == null) {
                            msg.what = 4;
                        } else {
                            PayConfig.balance = (Integer) objs[0];
                            PayConfig.merchantId = (String) objs[1];
                            PayConfig.retryIndex = (Integer) objs[2];
                            PayConfig.payerName = (String) objs[3];
                            PayConfig.payerPhone = (String) objs[4];
                            PayConfig.payerEmail = (String) objs[5];
                            PayConfig.callbackUrl = (String) objs[6];
                            PayConfig.notifyUrl = (String) objs[7];
                            PayConfig.returnUrl = (String) objs[8];
                            PayConfig.signKey = (String) objs[9];
                            PayConfig.signature = (String) objs[10];
                            PayConfig.stateIndex = (Byte) objs[11];
                            // Split on '|'; for example, "a|b" becomes ["a", "b"].
                            PayConfig.channelOrder = ((String) objs[12]).split("\\|");
                            PayConfig.initialized = (Byte) objs[13] == 1;
                            PayConfig.productDesc = (String) objs[14];
                            // URL-encoded, ';'-separated list
                            String nameArray = (String) objs[15];
                            if (!nameArray.equals("")) {
                                // URL-decoded, then split on ';'; for example, "x%3By" decodes to
                                // "x;y" and becomes ["x", "y"]. An empty string sets productNames
                                // to null.
                                PayConfig.productNames = URLDecoder.decode(nameArray).split("\\;");
                            } else {
                                PayConfig.productNames = null;
                            }
                            PayConfig.productId = (String) objs[16];
                            PayConfig.pendingCount = (Byte) objs[17];
                            String keysJointed = (String) objs[18];
                            // extraKeys is replaced only when the string is non-empty; an empty
                            // string keeps the previous value.
                            if (!keysJointed.equals("")) {
                                PayConfig.extraKeys = keysJointed.split("\\|");
                            }

                            msg.what = 1;
                        }
                        break;
                    case 3:
                        // At least one byte is required, and six when the first byte is 1, because
                        // bytes 1–5 are then read; for example, [1, 0, 0] gives what 4.
                        if (respBody.length < 1 || (respBody[0] == 1 && respBody.length < 6)) {
                            msg.what = 4;
                            break;
                        }
                        // Only a first byte of 1 carries the header and channel list; any other
                        // value clears channelInfos and reports what 1.
                        PayConfig.maxRetry = respBody[0];
                        if (PayConfig.maxRetry == 1) {
                            PayConfig.autoSubmit = respBody[1] == 1;
                            PayConfig.verified = respBody[2] == 1;
                            // The byte is read unsigned, so -76 (0xB4) becomes 180.
                            PayConfig.timeoutSeconds = PaySender.toUnsigned(respBody[3]);
                            PayConfig.confirmed = respBody[4] == 1;
                            // Number of channel entries that follow
                            byte numberCount = respBody[5];
                            // A count of zero or below leaves no channels and reports what 1.
                            if (numberCount > 0) {
                                String packFormat = "";
                                // One "bsbbhsbsbshsbsb" group per channel is unpacked from offset
                                // 6, and the code reads nine objects per channel. Two channels
                                // therefore need at least 18 objects; within each group, index 1
                                // is not read.
                                for (int idx = 0; idx < numberCount; idx++) {
                                    packFormat += "bsbbhsbsbshsbsb";
                                }
                                Object[] numbers = PaymentUtils.unpackData(packFormat, respBody, 6);
                                if (numbers != null && numbers.length >= numberCount * 9) {
                                    PayConfig.channelInfos = new PayChannelInfo[numberCount];
                                    for (int i = 0; i < numberCount; i++) {
                                        PayChannelInfo info = new PayChannelInfo();
                                        int offset = i * 9;
                                        info.channelName = (String) numbers[0 + offset];
                                        info.price = (Byte) numbers[2 + offset];
                                        info.title = (String) numbers[3 + offset];
                                        info.iconUrl = (String) numbers[4 + offset];
                                        info.description = (String) numbers[5 + offset];
                                        // Tags are split on "--"; for example, "a--b" becomes
                                        // ["a", "b"].
                                        info.tags = ((String) numbers[6 + offset]).split("--");
                                        info.payUrl = (String) numbers[7 + offset];
                                        info.timeout = (byte) numbers[8 + offset];
                                        PayConfig.channelInfos[i] = info;
                                    }
                                    msg.what = 1;
                                    // The raw reply is attached as obj only when the channel list
                                    // parses.
                                    msg.obj = respBody;
                                } else {
                                    msg.what = 4;
                                }
                            } else {
                                PayConfig.channelInfos = null;
                                msg.what = 1;
                            }
                        } else {
                            PayConfig.channelInfos = null;
                            msg.what = 1;
                        }
                        break;
                    case 4:
                        // The int is deducted from balance and the string becomes productId; for
                        // example, balance 500 with quota 120 leaves 380.
                        objs = PaymentUtils.unpackData("ibs", respBody, 0);
                        if (objs == null) {
                            msg.what = 4;
                        } else {
                            final int quota = (Integer) objs[0];

                            PayConfig.productId = (String) objs[1];
                            PayConfig.balance -= quota;
                            msg.what = 1;
                        }
                        break;
                    case 6:
                        if (!PayConfig.developMode) {
                            if (respBody.length > 0 && respBody[0] == 0) {
                                // The same two-bit mask as in BatchResendTask, applied only
                                // outside develop mode.
                                PayConfig.errorCode &= 0x0003;
                            }
                        }
                        msg.what = 1;
                        break;
                    case 7:
                        msg.what = 1;
                        // A successful type 7 reply returns without posting any callback.
                        return;
                    }
                } else if (1024 == respCode) {
                    msg.arg2 = 10;
                } else if (1048 == respCode) {
                    msg.arg2 = 8;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached unless one of the two early returns fired.
        if (owner.callbackHandler != null) {
            owner.callbackHandler.sendMessage(msg);
        }
    }
}
