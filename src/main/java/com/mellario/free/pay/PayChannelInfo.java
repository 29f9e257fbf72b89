/*
 * Plain data for one pay channel; price and timeout start at -1, and text and array fields start
 * at null.
 */
package com.mellario.free.pay;

public final class PayChannelInfo {
	public String channelName = null;
	public int price = -1;
	public String title = null;
	public String iconUrl = null;
	public String description = null;
	public String[] tags = null;
	public String payUrl = null;
	public int sortOrder;
	public int timeout = -1;
}
