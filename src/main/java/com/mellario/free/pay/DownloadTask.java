/*
 * Downloads a URL with a GET on a background thread and passes the stream to
 * PaymentUtils.saveStreamToPng along with the current order id. It then reports to the owner's
 * callback handler with a message whose what is 5 and whose arg1 is 1 on success or 2 otherwise.
 */
package com.mellario.free.pay;

import android.os.Message;

import com.mellario.free.net.HttpHelper;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 下载消息处理器
 * Download the message processor
 */
final class DownloadTask implements Runnable {
    private PaySender owner;
    private final String url;
    private final String filePath;

    DownloadTask(PaySender sender, String url, String filePath) {
        owner = sender;
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        msg.what = 5;
        // arg1 stays 2 unless the connection opens and the save returns true; a null connection or
        // an IOException leaves it at 2.
        msg.arg1 = 2;

        HttpURLConnection conn = new HttpHelper(owner.activity).openGet(url);
        if (conn != null) {
            try {
                // Download and save the file
                boolean complete = PaymentUtils.saveStreamToPng(conn.getInputStream(),
                        filePath, PayConfig.orderId);
                if (complete) {
                    msg.arg1 = 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            conn.disconnect();
        }
        // With no callback handler set, the result is dropped.
        if (owner.callbackHandler != null) {
            owner.callbackHandler.sendMessage(msg);
        }
    }
}
