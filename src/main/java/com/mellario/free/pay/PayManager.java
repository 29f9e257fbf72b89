package com.mellario.free.pay;

import android.app.Activity;
import android.os.Handler;

import com.mellario.free.net.RsaUtil;
import com.mellario.freesky.FreeSkySdk;
import com.mellario.freesky.basic.FsSdkApk;
import com.mellario.freesky.basic.FsSdkDevice;
import com.mellario.pay.sdk.SkyPayServer;
import com.pay.plugin.update.AlixPayClient;
import com.pay.plugin.update.ServiceUpdater;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay controller: init with the pay server, the channel list, the pay of one order through the
 * chosen channel, and the result back to the caller.
 */
public final class PayManager {
	private static PayManager instance;

	Activity activity = null;
	final FreeSkySdk fsSdk = FreeSkySdk.getInstance();
	public final Handler handler = new PaymentLogicHandler(this);
	final Handler skyPayHandler = new SkyPayCallbackHandler(this);
	final Handler alipayHandler = new AlipayResultHandler(this);
	final AsyncCallDispatcher reflector = new AsyncCallDispatcher();
	List<Map<String, Object>> channelList = null;
	ChannelGridAdapter channelAdapter = null;
	ChannelItemClickListener itemClickListener = null;
	Runnable accountCallback = null;
	private int pendingChannel = -1;
	private boolean balanceChecked = false;

	private PayManager() {
	}

	public static PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	public final void setActivity(Activity act) {
		activity = act;
	}

	/**
	 * Sends the init request once; its answer brings the channels.
	 */
	public final void fetchChannels() {
		if (PayConfig.orderStatus != 0) {
			return;
		}
		SdkInfo info = new SdkInfo();
		info.appInfo = new FsSdkApk(activity);
		info.deviceInfo = new FsSdkDevice(activity);
		info.merchantId = info.appInfo.merchantId;
		info.resultCode = 1;
		PayConfig.orderStatus = 1;
		new PayUtil().applySdkInfo(info);
	}

	public final void startFetchPayChannels() {
		PayConfig.channelsLoaded = true;
		if (PayConfig.orderStatus == 2 && PayConfig.channels != null) {
			PayConfig.channelsLoaded = false;
			reflector.callMethodAsync(PayConfig.payResult, "onFetchPayChannelSuccess", new Object[] { PayConfig.channels });
		} else {
			fetchChannels();
		}
	}

	/**
	 * Before init has answered, the pay waits for the answer; then the balance is tried once, and
	 * then the channel is chosen (-1: by the user when there are several).
	 */
	public final void startPay(int channel) {
		PayConfig.paying = true;
		pendingChannel = channel;
		if (PayConfig.orderStatus != 2) {
			fetchChannels();
			return;
		}
		if (!balanceChecked) {
			payWithPendingBalance();
			return;
		}
		if (channelList == null) {
			channelList = loadPayChannels();
		}
		if (channel != -1) {
			PayConfig.pollCount = channel;
			startChannelPay();
		} else {
			selectChannel();
		}
	}

	/**
	 * Pays from the account balance when it covers the price.
	 * 
	 * @return false when the balance pays, true when a channel is to be chosen
	 */
	final boolean payWithPendingBalance() {
		balanceChecked = true;
		if (PayConfig.orderInfo != null && PayConfig.orderInfo.price > 0 && PayConfig.balance >= PayConfig.orderInfo.price) {
			PayConfig.urls.sendBalance();
			return false;
		}
		handler.post(new PayStepRunnable(this, pendingChannel));
		return true;
	}

	final void selectChannel() {
		if (channelList == null || channelList.isEmpty()) {
			notifyFailure(5, "您所在地区无可用支付通道");
			return;
		}
		channelAdapter = new ChannelGridAdapter(activity, channelList);
		itemClickListener = new ChannelItemClickListener(this);
		if (channelList.size() == 1) {
			itemClickListener.onItemClick(null, null, 0, 0);
			return;
		}
		PayConfig.dialogManager.showMainMenu(PayConfig.orderInfo.productName + " "
				+ PaymentUtils.formatPrice(PayConfig.orderInfo.price) + "元");
	}

	/**
	 * The channels of the init answer: the ids in merchantId ("0" SMS, "1" Alipay), then the
	 * productNames entries "id|title|imgUrl".
	 */
	final List<Map<String, Object>> loadPayChannels() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (PayConfig.merchantId != null && PayConfig.merchantId.length() > 0) {
			for (String id : PayConfig.merchantId.split("\\|")) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("img", "0".equals(id) ? "p_icon_sms" : "1".equals(id) ? "p_icon_alipay" : id);
				item.put("title", "0".equals(id) ? "短信支付" : "1".equals(id) ? "支付宝" : id);
				list.add(item);
			}
		}
		if (PayConfig.productNames != null) {
			for (String entry : PayConfig.productNames) {
				String[] parts = entry.split("\\|");
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("img", parts[0]);
				item.put("title", parts.length > 1 ? parts[1] : parts[0]);
				item.put("imgUrl", parts.length > 2 ? parts[2] : "");
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Pays through the channel in PayConfig.pollCount: 0 SMS through the pay server, 1 Alipay,
	 * others the sky-pay engine.
	 */
	final void startChannelPay() {
		PayConfig.selectedIndex = PayConfig.pollCount;
		if (PayConfig.pollCount == 0) {
			PayConfig.smsEnabled = true;
			PayConfig.dialogManager.showWaitingDialog("正在获取支付通道…", false);
			PayConfig.urls.sendSms();
		} else if (PayConfig.pollCount == 1) {
			if (ServiceUpdater.getInstance().checkAndUpdate(activity)) {
				PayConfig.dialogManager.showWaitingDialog("正在启动支付宝…", false);
				new AlixPayClient().pay(buildAlipayOrder(), alipayHandler, 1, activity);
			}
		} else {
			SkyPayServer server = SkyPayServer.getInstance();
			server.init(skyPayHandler);
			if (server.startActivityAndPay(activity, buildPayInfo("3rdpay")) == -1) {
				notifyFailure(11, "支付启动失败");
			}
		}
	}

	final String buildPayInfo(String payMethod) {
		OrderInfo order = PayConfig.orderInfo;
		return "payMethod=" + payMethod + "&channelId=" + PayConfig.pollCount + "&orderId=" + order.orderId
				+ "&price=" + order.price + "&productName=" + order.productName;
	}

	private String buildAlipayOrder() {
		String order = buildPayInfo("alipay");
		if (PayConfig.signKey != null && PayConfig.signKey.length() > 0) {
			order += "&sign=\"" + URLEncoder.encode(RsaUtil.sign(order, PayConfig.signKey)) + "\"&sign_type=\"RSA\"";
		}
		return order;
	}

	/**
	 * SMS pay without the sky-pay engine: the pay info goes by SMS to the number of the init answer.
	 */
	final int startSmsPay(String payInfo) {
		return com.mellario.free.payment.sms.SmsSender.send(PayConfig.payerPhone, payInfo);
	}

	final void notifyPaySuccess() {
		finish("onPaySuccess", new Object[] { PayConfig.pendingRequest });
	}

	final void notifyFailure(int code, String msg) {
		finish(PayConfig.payStep == 1 ? "onGetPayChannelFailure" : "onPayFailure", new Object[] { code, msg });
	}

	public final void cancelPay() {
		notifyFailure(7, "用户取消");
	}

	private void finish(String method, Object[] params) {
		PayConfig.dialogManager.dismissAll();
		reflector.callMethodAsync(PayConfig.payResult, method, params);
		PayConfig.resetPayState();
		balanceChecked = false;
	}

	/**
	 * Downloads the icons of the server's channels into PayConfig.orderId, once each.
	 */
	final void downloadChannelImages() {
		for (Map<String, Object> item : channelList) {
			String url = (String) item.get("imgUrl");
			String name = (String) item.get("img");
			if (url != null && url.length() > 0 && !new File(PayConfig.orderId, name).exists()) {
				PayConfig.urls.downloadFile(url, name);
			}
		}
	}

	/**
	 * The grid's adapter counts its rows once: a longer list gets a new adapter and menu.
	 */
	final void updateChannelGrid() {
		if (channelAdapter.getCount() != channelList.size()) {
			channelAdapter = new ChannelGridAdapter(activity, channelList);
			PayConfig.dialogManager.restoreDialog();
		}
	}

	public final void onConfigurationChanged() {
		PayConfig.dialogManager.restoreDialog();
	}

	public final void onCreate() {
		PayConfig.dialogManager.setActivity(activity);
	}

	public final void onDestroy() {
		PayConfig.dialogManager.dismissAll();
	}

	public final void onPause() {
		PayConfig.dialogManager.dismissWaitingDialog();
	}

	/**
	 * Back from the wireless settings, the last request is sent again.
	 */
	public final void onResume() {
		if (PayConfig.busy) {
			PayConfig.busy = false;
			PayConfig.urls.resendLast();
		}
	}
}
