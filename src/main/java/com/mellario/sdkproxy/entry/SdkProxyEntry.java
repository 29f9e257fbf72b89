/*
 * Adapts a generic proxy contract for init, login, pay and lifecycle events onto the FreeSky SDK.
 * Each call wraps the caller's untyped listener object in InitListener, LoginListener or
 * PayListener, then maps SDK result codes onto the proxy's own codes 101, 103, 201 and 301. Most
 * steps also record a data point through SdkTool. Login runs in two stages: creating FreeAccount
 * loads a plugin, and a load result of 0 triggers the actual login. Pay builds a PayOrder from an
 * OrderContext, and on success puts the trade code back into that context to rebuild the caller's
 * order object.
 */
package com.mellario.sdkproxy.entry;

import android.app.Activity;
import android.content.res.Configuration;

import com.mellario.free.FreePayment;
import com.mellario.free.OnPayListener;
import com.mellario.free.PayOrder;
import com.mellario.free.account.FreeAccount;
import com.mellario.freesky.FreeSkySdk;
import com.mellario.sdkproxy.net.SdkTool;

public class SdkProxyEntry extends SdkProxyEntryBase {
	/**
	 * Set by each login call. The login callbacks read this field, not a local, so they reach the
	 * instance from the latest login call.
	 */
	FreeAccount account;
	@Override
	public void init(Activity activity) {
		super.init(activity);
		FreePayment.init();
		SdkTool.setDataPoint(activity, "sdkProxy_init", "0");
	}
	@Override
	public void init(Activity activity, Object initListener) {
		// Success is reported as soon as the synchronous init returns; no failure path exists
		// here.
		InitListener listener = new InitListener(initListener);
		init(activity);
		listener.onInitSuccess();
	}
	@Override
	public void login(final Activity activity, Object loginListener) {
		SdkTool.setDataPoint(activity, "sdkProxy_login", "0");
		final LoginListener listener = new LoginListener(loginListener);
		account = new FreeAccount(activity, new FreeAccount.LoginEventListener() {
			@Override
			public void pluginLoadResult(int result) {
				if (result == 0) {
					// The actual login starts only after the plugin has loaded with result 0.
					account.login(3);
				} else {
					SdkTool.setDataPoint(activity, "sdkProxy_login_fail", "0", "101","Freesky Plugin Load Fail");
					listener.onLoginFailure(101, "Freesky Plugin Load Fail");
				}
			}

			@Override
			public void loginResult(int result, long userId, String token, String userName) {
				if (listener != null) {
					// Result 0 maps to success, 2 to 201 and 1 to 103. Any other result calls
					// neither listener method. userName is passed as both of the two middle
					// arguments.
					if(result == 0){
						SdkTool.setDataPoint(activity, "sdkProxy_login_suc", "0", result + "");
						listener.onLoginSuccess(userId + "", userName, userName, token);
					} else if(result == 2){
						SdkTool.setDataPoint(activity, "sdkProxy_login_fail", "0", "201","User cancel login");
						listener.onLoginFailure(201, "User cancel login");						
					} else if(result == 1){
						SdkTool.setDataPoint(activity, "sdkProxy_login_fail", "0", "103","freesky Login Fail");
						listener.onLoginFailure(103, "freesky Login Fail");	
					}
				}

			}
		});
	}
	@Override
	public void pay(Activity activity, Object inOrder, Object payListener) {
		final PayListener listener = new PayListener(payListener);
		try {
			// A failure in building the context or parsing the amount, for example a missing or
			// non-numeric "amount", falls to the outer catch and reports 103.
			final OrderContext context = OrderContext.createContext(inOrder);
			PayOrder payOrder = new PayOrder();
			payOrder.payAmount = Integer.parseInt(context.get("amount"));
			payOrder.orderCode = context.get("orderCode");
			payOrder.title = context.get("title");
			payOrder.description = context.get("description");
			payOrder.notifyUrl = context.get("callbackUrl");
			SdkTool.setDataPoint(activity, "sdkProxy_pay", "0", payOrder.orderCode, payOrder.payAmount +"|" + payOrder.title + "|" + payOrder.description);
			FreePayment.pay(payOrder, new OnPayListener() {
				@Override
				public void onPayFailure(int code, String msg) {		
					// Code 7 maps to 301 (cancel), 1 maps to 101 with the SDK message appended,
					// and every other code maps to 103.
					if(code == 7){
						SdkTool.setDataPoint(activity, "sdkProxy_pay_fail", "0", "301", "User Cancel operation");
						listener.onPayFailure(301, "User Cancel operation");						
					} else if(code ==1){
						SdkTool.setDataPoint(activity, "sdkProxy_pay_fail", "0", "101", "Plugin Load Fail:" + msg);
						listener.onPayFailure(101, "Plugin Load Fail:"+msg);	
					} else {
						SdkTool.setDataPoint(activity, "sdkProxy_pay_fail", "0", "103", "Freesky Pay Fail");
						listener.onPayFailure(103, "Freesky Pay Fail:"+msg);						
					}
				}

				@Override
				public void onPaySuccess(PayOrder order) {
					try{
						// Adding tradeCode to the context lets createOrder return the caller's
						// order type with the trade code filled in. Any exception from this step
						// is reported as 103.
						context.put("tradeCode", order.tradeCode);
						Object obj = OrderContext.createOrder(inOrder, context);
						SdkTool.setDataPoint(activity, "sdkProxy_pay_suc", "0", order.orderCode, order.tradeCode);
						listener.onPaySuccess(obj);
					} catch (Exception e){
						SdkTool.setDataPoint(activity, "sdkProxy_pay_fail", "0", "103", "Parse Order Fail");
						listener.onPayFailure(103, "Parse Order Fail");	
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			SdkTool.setDataPoint(activity, "sdkProxy_pay_fail", "0", "103", "Freesky Pay Fail");
			listener.onPayFailure(103, "Freesky Pay Fail:Exception");	
			e.printStackTrace();
		}
	}
	/**
	 * User center and forum entry points do nothing for this SDK.
	 */
	@Override
	public void enterUserCenter(Activity activity, Object extra) {
	}
	@Override
	public void enterGameForum(Activity activity, Object extra) {
	}
	@Override
	public void release(Activity activity) {
		// Like onDestroy below, release forwards to the same FreeSkySdk onDestroy call.
		FreeSkySdk.getInstance().onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		FreeSkySdk.getInstance().onConfigurationChanged(configuration);
	}

	@Override
	public void onCreate(Activity activity) {
		FreeSkySdk.getInstance().onCreate(activity);
	}

	@Override
	public void onDestroy() {
		FreeSkySdk.getInstance().onDestroy();
	}
	
	@Override
	public void onPause(Activity activity) {
		FreeSkySdk.getInstance().onPause(activity);
	}
	@Override
	public void onResume(Activity activity) {
		FreeSkySdk.getInstance().onResume(activity);
	}
		
}
