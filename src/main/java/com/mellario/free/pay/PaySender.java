/*
 * Builds and sends the SDK's requests. Each send method packs PayConfig fields into a binary
 * packet with PaymentUtils.packData, passes it through xorChainDecode, builds a query URL, records
 * it as the last request and starts a RequestTask thread. Failed requests are either queued in
 * pendingQueue and replayed through SyncHandler, or appended to the "SYNC_BAK" preferences as hex
 * "hhohs" records, with the count under "sync_msgs_num" and the concatenated hex under
 * "sync_msgs". resendPending reads that store back and hands it to SyncHandler, which starts a
 * BatchResendTask. The activity field, used for network checks, preferences and the init packet,
 * stays null until setActivity is called.
 */
package com.mellario.free.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.mellario.free.net.HttpHelper;
import com.mellario.freesky.FreeSkySdk;

import java.util.ArrayList;

public final class PaySender {

    /**
     * Written as the first field of every packet built here.
     */
    private static final int PROTOCOL_VERSION = 1003;
    /**
     * The starting retry budget copied into each PendingMessage, and the resendCount passed for
     * types 6 and 7.
     */
    private static final int MAX_RETRY = 3;
    /**
     * SyncHandler treats this what value as a batch resend and every other value as a queued
     * request type. The request types sent here run from 2 to 8, so they never reach this case.
     */
    static final int BATCH_RESEND = 100;

    public static String OPEN_HOST = "openpay.host.example";
    public static String SMS_HOST = "smspay.host.example";
    public static String TEST_HOST = "opensdktest.host.example";

    /**
     * Created when the class loads; with the constructor private, getInstance always returns this
     * one object.
     */
    private static PaySender instance = new PaySender();
    Activity activity = null;
    Handler callbackHandler = null;
    /**
     * Handler's no-argument constructor binds to the current thread's Looper and throws if there
     * is none. This class must therefore first be loaded on a thread that has a Looper, such as
     * the main thread.
     */
    Handler internalHandler = new SyncHandler(this);

    /**
     * lastPayload, lastUrl and lastType are set together by rememberRequest and read only by
     * resendLast.
     */
    private byte[] lastPayload;
    // Requests waiting to be resent
    static ArrayList<PendingMessage> pendingQueue = new ArrayList<PendingMessage>();

    private String lastUrl;
    private int lastType;   // Last request type

    private PaySender() {
    }

    /**
     * 
     * @param elem -128~127
     * @return 0~255
     */
    public static int toUnsigned(final int elem) {
        int retVal;
        // Maps a signed byte value to 0–255: -1 becomes 255, -128 becomes 128, and 5 stays 5.
        if (0 > elem) {
            retVal = 256 + elem;
        } else {
            retVal = elem;
        }
        return retVal;
    }

    public static PaySender getInstance() {
        return instance;
    }

    public final void setActivity(final Activity activity) {
        this.activity = activity;
    }

    public final void setCallbackHandler(final Handler handler) {
        callbackHandler = handler;
    }

    /**
     * Records the latest request so that resendLast can send it again.
     */
    private void rememberRequest(int type, byte[] data, String url) {
        lastType = type;
        lastPayload = data;
        lastUrl = url;
    }

    // Builds the request URL; the test host is used in develop mode
    private static String buildUrl(String host, String path) {
        return "http://" + (PayConfig.developMode ? TEST_HOST : host) + "/" + path
                + "?mid=" + PayConfig.sdkInfo.merchantId
                + "&appid=" + PayConfig.sdkInfo.appInfo.appId
                + "&skyid=" + PayConfig.startTime
                + "&afid=" + PayConfig.sdkInfo.appInfo.mAppVer
                + "&channelid=" + PayConfig.sdkInfo.appInfo.channelId;
    }

    /**
     * Dispatch network request or store the request
     *
     * @param type the request type
     * @param data Request data
     * @param url  the URL
     * @param resendCount resend count
     */
    void sendOrQueue(int type, byte[] data, String url, int resendCount) {
        // The queued copy always starts at MAX_RETRY, and SyncHandler subtracts one before
        // resending. A replay therefore runs with resendCount 2, whatever resendCount was passed
        // here.
        PendingMessage msg = new PendingMessage();
        msg.type = type;
        msg.payload = data;
        msg.url = url;
        msg.retries = MAX_RETRY;

        // A request is queued only when the network is up and resendCount is positive. Otherwise
        // it is saved to preferences for resendPending; for example, resendCount 0 goes to
        // preferences even when online.
        if (PaymentUtils.isNetworkAvailable(activity) && resendCount > 0) {
            pendingQueue.add(msg);
            // what carries the request type; SyncHandler's default branch pops the queue head, so
            // one message per add keeps the queue and the messages in step.
            internalHandler.obtainMessage(type).sendToTarget();
        } else {
            saveToPrefs(msg);
        }
    }

    /**
     * Sends the request asynchronously
     * 
     * @param type
     *            the request type
     * @param data
     *            Request data
     * @param url
     *            the URL
     * @param resendCount
     *            resend count
     */
    void sendAsync(int type, byte[] data, String url, int resendCount) {
        // Every call starts a new thread; results arrive as messages that RequestTask posts to
        // callbackHandler.
        new Thread(new RequestTask(this, type, data, url, resendCount)).start();
        
    }

    // Resend the cache Request
    protected final void resendLast() {
        // Resends only when orderStatus is 2 or the last request was type 2. It passes resendCount
        // 0, so a failed type 6 or 7 replay made while online goes to the preferences store, not
        // the queue.
        if (2 == PayConfig.orderStatus
                || 2 == lastType) {
            // Resend the cache Request
            sendAsync(lastType, lastPayload, lastUrl, 0);
            // Statistics User manually resend the message
            FreeSkySdk.getInstance().setDataPoint(activity,
                                                  "freepayment_plugin_v5312", "UserResendMsg",
                                                  String.valueOf(lastType), lastUrl);
        }
    }

    // Save the request record
    protected final void saveToPrefs(PendingMessage msg) {
        // A read-modify-write of the count and the concatenated hex. Records are appended one per
        // call, so the count matches the number of "hhohs" groups that resendPending builds.
        final SharedPreferences prefs = HttpHelper.openPreferences(activity, "SYNC_BAK",
                                                                   Context.MODE_PRIVATE);
        try {
            byte[] bytes = PaymentUtils.packData("hhohs", msg.type, msg.payload, msg.url);
            String encoded = PaymentUtils.bytesToHex(bytes);
            int currCount = prefs.getInt("sync_msgs_num", 0);
            String currData = prefs.getString("sync_msgs", "");
            String newData = currData + encoded;
            // Store the message
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("sync_msgs_num", currCount + 1);
            editor.putString("sync_msgs", newData);
            // commit writes synchronously. If packing throws, nothing is written and the store is
            // unchanged.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected final void sendInit() {
        // The init packet is null if packing threw, and then nothing is sent.
        final byte[] request = buildInitPacket();
        if (request != null) {
            // The return value is not used; the same array is then remembered and sent, so replays
            // carry the bytes exactly as they stand after this call.
            PaymentUtils.xorChainDecode(request);
            String url;
            // Develop mode chooses the "mopodevinit" path, and buildUrl also switches the host to
            // TEST_HOST.
            if (!PayConfig.developMode) {
                url = buildUrl(OPEN_HOST, "mopoinit");
            } else {
                url = buildUrl(OPEN_HOST, "mopodevinit");
            }
            // Init is type 2 with resendCount 0, so RequestTask does not queue it for another try.
            rememberRequest(2, request, url);
            sendAsync(2, request, url, 0);
        }
    }

    /**
     * Start payment request
     */
    protected final void sendSms() {
        // A null extraParam or appVersion becomes "" before packing.
        String extKey = PayConfig.extraParam;
        if (extKey == null) {
            extKey = "";
        }
        String verName = PayConfig.appVersion;
        if (verName == null) {
            verName = "";
        }
        // Unlike the other builders, this packing is not wrapped in try/catch, so an exception
        // from packData reaches the caller; a null result simply skips the send.
        byte[] packet = PaymentUtils.packData("hbsiiiiiiibsbsbsbsbsbsbshs",
            PROTOCOL_VERSION,
            PayConfig.payToken,
            PayConfig.sdkInfo.merchantId,
            (int) PayConfig.startTime,
            PayConfig.sdkInfo.appInfo.appId,
            (int) PayConfig.orderInfo.price,
            PayConfig.sdkInfo.appInfo.channelId,
            PayConfig.sdkInfo.appInfo.mAppVer,
            PayConfig.sdkInfo.appInfo.platformId,
            extKey,
            verName,
            PayConfig.sdkInfo.deviceInfo.IMSI,
            PayConfig.orderInfo.orderId,
            "",
            PayConfig.orderInfo.productName,
            PayConfig.orderInfo.payerPhone,
            PayConfig.orderInfo.returnUrl);
        if (packet != null) {
            PaymentUtils.xorChainDecode(packet);
            String url = buildUrl(OPEN_HOST, "moposms");
            rememberRequest(3, packet, url);
            sendAsync(3, packet, url, 0);
        }
    }

    /**
     * Start notify request
     */
    protected final void sendNotify() {
        // Type 6 is sent with MAX_RETRY; it is one of the two types, with 7, that RequestTask
        // tries again on failure.
        byte[] request = buildNotifyPacket();
        if (request != null) {
            PaymentUtils.xorChainDecode(request);
            String url;
            if (PayConfig.developMode) {
                url = buildUrl(OPEN_HOST, "mopodevmodel");
            } else {
                url = buildUrl(OPEN_HOST, "mopoclientnotify");
            }
            rememberRequest(6, request, url);
            sendAsync(6, request, url, MAX_RETRY);
        }
    }
    /**
     * Start Sync receives the message
     *
     * @param syncId  Synchronous receipt message ID
     * @param synType Synchronous type
     * @param synStatus Synchronization status
     * @param synMessage Synchronization messages
     */
    public final void sendSync(String syncId, int synType,
                                  int synStatus, String synMessage) {
        // Type 7 is tried again both on network failure and when the reply's first byte is not 1.
        byte[] request = buildSyncPacket(syncId, synType, synStatus, synMessage);
        if (request != null) {
            PaymentUtils.xorChainDecode(request);
            // The only request sent to SMS_HOST, which is replaced by TEST_HOST in develop mode.
            String url = buildUrl(SMS_HOST, "clientsync");
            rememberRequest(7, request, url);
            sendAsync(7, request, url, MAX_RETRY);
        }
    }

    /**
     * Start account payment
     */
    protected final void sendBalance() {
        // Type 4 is sent with resendCount 0; on HTTP 200, RequestTask deducts the returned amount
        // from PayConfig.balance.
        byte[] request = buildBalancePacket();
        if (request != null) {
            PaymentUtils.xorChainDecode(request);
            String url = buildUrl(OPEN_HOST, "mopobalancepay");
            rememberRequest(4, request, url);
            sendAsync(4, request, url, 0);
        }
    }

    /**
     * Request pull order status
     */
    public final void sendTradeStatus() {
        // Type 8; RequestTask parses the reply into depositAmount and a status code.
        byte[] request = buildStatusPacket();
        if (request != null) {
            PaymentUtils.xorChainDecode(request);
            String url = buildUrl(OPEN_HOST, "mopotradestatus");
            rememberRequest(8, request, url);
            sendAsync(8, request, url, 0);
        }
    }

    /**
     * Download file asynchronously
     * @param url Download the URL
     * @param filePath Saved file path
     */
    protected final void downloadFile(final String url, final String filePath) {
        // The result is posted by DownloadTask as what 5.
        new Thread(new DownloadTask(this, url, filePath)).start();
    }

    /**
     * Resend cache messages
     */
    public final void resendPending() {
        int messageCount = 0;
        String messagePack = "";    // Multiple messages after packaging
        String messages = "";   // Multiple messages string

        final SharedPreferences prefs = HttpHelper.openPreferences(activity, "SYNC_BAK",
                Context.MODE_PRIVATE);
        messageCount = prefs.getInt("sync_msgs_num", 0);
        messages = prefs.getString("sync_msgs", "");
        // A stored count of 0 means nothing is sent and the store is left as it is.
        if (messageCount > 0) {
            for (int idx = 0; idx < messageCount; idx++) {
                // Repeats "hhohs" once per stored record; for example, a count of 3 gives
                // "hhohshhohshhohs". BatchResendTask then reads three objects per record.
                messagePack += "hhohs";
            }
            try {    // Unpack the cached messages
                // If the count and the hex disagree and unpacking throws, the exception is caught,
                // nothing is sent and the store keeps its records.
                byte[] array = PaymentUtils.hexToBytes(messages);
                Object[] objs = PaymentUtils.unpackData(messagePack, array, 0);

                // Pass the message to the message handler
                Message msg = new Message();
                // The batch is posted rather than started directly. SyncHandler drops it while
                // PayConfig.urls is null, and the store is only rewritten when the started
                // BatchResendTask finishes.
                msg.what = BATCH_RESEND;
                msg.arg1 = messageCount;
                msg.obj = objs;
                internalHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Build the synchronization message request packet
     * @param syncId Synchronous receipt message ID
     * @param synType Synchronous type
     * @param synStatus Synchronization status
     * @param synMessage Synchronization messages
     */
    private static byte[] buildSyncPacket(final String syncId, final int synType,
                                               final int synStatus, final String synMessage) {
        // Returns null when packing throws, and sendSync then skips the send.
        byte[] data = null;
        try {
            String verName = PayConfig.appVersion;
            if (verName == null) {
                verName = "";
            }
            data = PaymentUtils.packData("hbsbhbsbshs",
                    PROTOCOL_VERSION,
                    syncId,
                    synType,
                    synStatus,
                    verName,
                    PayConfig.sdkInfo.deviceInfo.IMSI,
                    synMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    // Initialize the request message packet
    private byte[] buildInitPacket() {
        byte[] data;

        try {
            // A null sessionToken is packed as "".
            String trackId = PayConfig.sessionToken;
            if (trackId == null) {
                trackId = "";
            }
            // Uses activity for the network type, which is why this builder is not static.
            data = PaymentUtils.packData("hibsiiibbs",
                    PROTOCOL_VERSION,
                    (int) PayConfig.startTime,
                    trackId,
                    PayConfig.sdkInfo.merchantId,
                    PayConfig.sdkInfo.appInfo.appId,
                    PayConfig.sdkInfo.appInfo.channelId,
                    PaymentUtils.getNetworkType(activity),
                    PayConfig.packageName);

        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }
        return data;
    }

    // Build account payment request message packet
    private static byte[] buildBalancePacket() {
        // Returns null when packing throws, and sendBalance then skips the send.
        byte[] data = null;
        try {
            String trackId = PayConfig.sessionToken;
            if (trackId == null) {
                trackId = "";
            }
            data = PaymentUtils.packData("hiiiiibsbsbsibsbsbsbshs",
                                         PROTOCOL_VERSION,
                                         PayConfig.sdkInfo.merchantId,
                                         PayConfig.sdkInfo.appInfo.appId,
                                         PayConfig.sdkInfo.appInfo.platformId,
                                         PayConfig.sdkInfo.appInfo.channelId,
                                         (int) PayConfig.orderInfo.price,
                                         "",
                                         PayConfig.orderInfo.productName,
                                         PayConfig.orderInfo.payerPhone,
                                         (int) PayConfig.startTime,
                                         trackId,
                                         PayConfig.productId,
                                         PayConfig.orderInfo.orderId,
                                         PayConfig.sdkInfo.appInfo.mAppName,
                                         PayConfig.orderInfo.returnUrl);

        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Build notify request message packet
     * @return notify request message packet
     */
    private static byte[] buildNotifyPacket() {
        // Returns null when packing throws, and sendNotify then skips the send.
        byte[] data = null;
        try {
            String trackId = PayConfig.sessionToken;
            if (trackId == null) {
                trackId = "";
            }

            data = PaymentUtils.packData("hibsiibsiiiibsbsbshsbsbbsbs",
                    PROTOCOL_VERSION,
                    (int) PayConfig.orderInfo.price,
                    PayConfig.orderInfo.orderId,
                    PayConfig.sdkInfo.merchantId,
                    (int) PayConfig.startTime,
                    trackId,
                    PayConfig.sdkInfo.appInfo.appId,
                    PayConfig.sdkInfo.appInfo.mAppVer,
                    PayConfig.sdkInfo.appInfo.platformId,
                    PayConfig.sdkInfo.appInfo.channelId,
                    "",
                    PayConfig.orderInfo.productName,
                    PayConfig.orderInfo.payerPhone,
                    PayConfig.orderInfo.returnUrl,
                    PayConfig.sdkInfo.appInfo.mAppName,
                    PayConfig.pollCount,
                    PayConfig.payToken,
                    PayConfig.packageName);
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }


        return data;
    }
    /**
     * Build Order status request packet
     */
    private static byte[] buildStatusPacket() {
        // Packs the protocol version, merchant id, start time cast to int and pay token; returns
        // null when packing throws.
        byte[] data = null;
        try {
            data = PaymentUtils.packData("hiibs",
                        PROTOCOL_VERSION,
                        PayConfig.sdkInfo.merchantId,
                        (int) PayConfig.startTime,
                        PayConfig.payToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
