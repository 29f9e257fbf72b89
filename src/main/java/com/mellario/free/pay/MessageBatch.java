package com.mellario.free.pay;

import android.os.Message;

/**
 * 重连缓存的消息结构体辅助类
 * The batch request info
 */
final class MessageBatch {
    int count = 0;  // 消息数目
    String data = "";   // 消息的合集

    /**
     * Resends the cached messages
     */
    public final void startResend(Message msg) {
        new Thread(new BatchResendTask(this, msg.arg1, (Object[]) msg.obj)).start();
    }
}
