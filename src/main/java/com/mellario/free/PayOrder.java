/*
 * Plain order record handed to the plugin. pay rejects the default because its title is empty.
 */
package com.mellario.free;

public class PayOrder {
	public String orderCode = "";
	public String tradeCode = "";
	public long   payAmount = 0; // 支付金额
	public String payPoint = ""; // 计费点编码
	public String title = ""; // 订单标题
	public String description = ""; // 订单描述
	public String notifyUrl = ""; // 订单通知地址
}
