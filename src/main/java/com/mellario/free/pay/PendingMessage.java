package com.mellario.free.pay;

/**
 * 消息结构体
 * The pending request info
 */
final class PendingMessage {
    int type = 0;   // 类型(请求类型)
    byte[] payload = null;  // 请求数据
    String url = null;  // 请求地址
    int retries = 3;    // 重发次数
}
