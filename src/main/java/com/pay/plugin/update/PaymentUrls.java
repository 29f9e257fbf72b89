/*
 * Holds the payment gateway address as a private static string.
 */
package com.pay.plugin.update;

public final class PaymentUrls {
	private static String paymentUrl = "https://msp.alipay.com/x.htm";
}
