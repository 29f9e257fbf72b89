/*
 * Replays a batch of cached requests on a background thread, one HTTP POST per entry, then
 * rewrites the "SYNC_BAK" preferences with the entries that still need another try. Entries are
 * read from a flat Object array in groups of three (type, payload, url), as resendPending gets
 * them by unpacking stored "hhohs" records. Each failed post, and each type 7 reply whose first
 * byte is not 1, is repacked as hex and appended to the shared MessageBatch. After the loop the
 * batch's count and data replace the stored values.
 */
package com.mellario.free.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellario.free.net.HttpHelper;
import com.mellario.freesky.basic.FsSdkBasic;

import java.net.HttpURLConnection;

final class BatchResendTask implements Runnable {
    private MessageBatch batch;
    private final int itemCount;
    private final Object[] items;

    BatchResendTask(MessageBatch batch, int itemCount, Object[] items) {
        this.batch = batch;
        this.itemCount = itemCount;
        this.items = items;
    }

    @Override
    public final void run() {
        for (int i = 0; i < itemCount; i++) {
            // Entry i sits at items[3i], items[3i+1] and items[3i+2]; for example, i = 1 uses
            // indices 3, 4 and 5. So itemCount must not exceed items.length / 3, and the first
            // slot must hold a Short or the cast throws.
            short type = (Short) items[i * 3 + 0];
            byte[] payload = (byte[]) items[i * 3 + 1];
            String url = (String) items[i * 3 + 2];

            final HttpHelper httpHelper = new HttpHelper(FsSdkBasic.getActivity());
            int[] httpCode = new int[1];
            byte[] respBody;
            synchronized (httpHelper) {
                respBody = httpHelper.postBytes(payload, url, httpCode);
            }
            if (respBody != null) {
                respBody = PaymentUtils.xorChainEncode(respBody);
            } else {
                // Keep the failed message for a later resend
                try {
                    // The failed entry is repacked in the same "hhohs" layout that
                    // PaySender.saveToPrefs writes, so resendPending can unpack the saved hex
                    // again later.
                    byte[] bytes = PaymentUtils.packData("hhohs", Integer.valueOf(type), payload, url);
                    String encoded = PaymentUtils.bytesToHex(bytes);
                    batch.data += encoded;
                    batch.count = batch.count + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Successful response
            if (respBody != null && HttpURLConnection.HTTP_OK == httpCode[0]) {
                switch (type) {
                case 6:
                    if (!PayConfig.developMode) {
                        if (respBody.length > 0 && respBody[0] == 0) {
                            // Outside develop mode, a reply starting with 0 keeps only the lowest
                            // two bits of errorCode; for example, 0x0F becomes 0x03.
                            PayConfig.errorCode &= 0x0003;
                        }
                    }
                    break;
                case 7:
                    // An empty type 7 reply, or one whose first byte is not 1, is kept for another
                    // pass exactly as a network failure is.
                    if (respBody.length == 0 || respBody[0] != 1) {
                        // SYNC respond fail
                        try {
                            byte[] bytes = PaymentUtils.packData("hhohs", Integer.valueOf(type), payload, url);
                            String encoded = PaymentUtils.bytesToHex(bytes);
                            batch.data += encoded;
                            batch.count = batch.count + 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
            // Resend interval
            try {
                // Waits 500 ms between entries; an interrupt is ignored and the loop goes on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // The stored count and string are overwritten, not appended to; commit writes them before
        // run returns.
        SharedPreferences prefs = HttpHelper.openPreferences(FsSdkBasic.getActivity(), "SYNC_BAK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sync_msgs_num", batch.count);
        editor.putString("sync_msgs", batch.data);
        editor.commit();
    }
}
