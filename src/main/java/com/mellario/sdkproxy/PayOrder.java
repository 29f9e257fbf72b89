package com.mellario.sdkproxy;

public class PayOrder {
	private String title;
	private int amount;
	private String orderCode;
	private String description;
	private String callbackUrl;
	private String tradeCode;

	public PayOrder(String title, int amount, String orderCode, String description, String callbackUrl) {
		this.title = title;
		this.amount = amount;
		this.orderCode = orderCode;
		this.description = description;
		this.callbackUrl = callbackUrl;
	}

	public int getAmount() {
		return amount;
	}
}
