/*
 * Plain holder for one order's details; price starts at -1 and the text fields start at null.
 */
package com.mellario.free.pay;

/**
 * 冒泡SDK,订单信息类
 */
public final class OrderInfo {
	/**
	 * 初始化订单信息(case all unknown)
	 */
	public String orderId = null;
	public long price = -1;
	public String channelId = null;
	public String productName = null;
	public String payerPhone = null;
	public String returnUrl = null;

}
