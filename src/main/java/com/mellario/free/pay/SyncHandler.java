/*
 * Runs on the Looper thread where PaySender created it. A BATCH_RESEND message starts a
 * BatchResendTask with an empty MessageBatch. Any other message pops the head of
 * PaySender.pendingQueue, lowers its retries by one and resends it through sendAsync. Every
 * message is dropped while PayConfig.urls is null.
 */
package com.mellario.free.pay;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class SyncHandler extends Handler {
   private WeakReference<PaySender> ownerRef;

    SyncHandler(PaySender sender) {
        ownerRef = new WeakReference<PaySender>(sender);
    }

    @Override
    public final void handleMessage(final Message msg) {
       PaySender sender = ownerRef.get();
        // A dropped message leaves its queued item in pendingQueue, because the pop below never
        // runs.
        if (PayConfig.urls == null) {
            return;
        }

        switch (msg.what) {
        case PaySender.BATCH_RESEND:
            MessageBatch batch = new MessageBatch();
            new Thread(new BatchResendTask(batch, msg.arg1, (Object[]) msg.obj)).start();
            break;
        default:
            // Pops the head whatever msg.what holds; one message per queued item keeps the queue
            // and the messages paired.
            PendingMessage item = PaySender.pendingQueue.remove(0);
            item.retries -= 1;
            sender.sendAsync(item.type, item.payload, item.url, item.retries);
        }
    }
}
