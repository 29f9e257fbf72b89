/*
 * Turns a numeric pay id into a fee code "BY001" to "BY006" and starts a YYPayment for it. The
 * result is passed back to the fish object through ysAddCoin.
 */
package com.ys.shby;

import com.miterix.fish.fish;
import com.yy.pay.sdk.PaymentFactory;
import com.yy.pay.sdk.YYPayment;
import com.yy.pay.sdk.domain.FeePoint;
import com.yy.pay.sdk.listeners.ResultListener;

public class PayLogic {
	public static void startPay(int payid,final fish fishObj) {
		switch (payid) {
		case 1:
			payTool("BY001", fishObj,1);
			break;
		case 2:
			payTool("BY002", fishObj,2);
			break;
		case 3:
			payTool("BY003", fishObj,3);
			break;
		case 4:
			payTool("BY004", fishObj,4);
			break;
		case 5:
			payTool("BY005", fishObj,5);
			break;
		case 6:
			// Id 6 uses code BY006 but passes payid 3. On success, ysAddCoin(6) runs first, then
			// ysAddCoin(3). Ids outside 1 to 6 start no payment.
			payTool("BY006", fishObj,3);
			break;
		}
	}
	//公共支付方法
	public static void payTool(final String payCode, final fish fishObj,final int payid){
		YYPayment payment = PaymentFactory.createPayment();
		payment.setResultListener(new ResultListener() {


			@Override
			public void onFinish(FeePoint feePoint, boolean successed, Long price,
								 String orderNo, String code, String message) {
				if(successed){
					if(payCode.equals("BY006")){
						fishObj.ysAddCoin(6);
					}
					fishObj.ysAddCoin(payid);
				}else {
					// Failure is signalled with -1 instead of an id.
					fishObj.ysAddCoin(-1);
				}
			}
		});
		payment.pay(payCode);

	}

}
