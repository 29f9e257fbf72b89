/*
 * Hosts the Cocos2d-x game and bridges it to payments and native code. addCoinMsg posts a message
 * that GameHandler turns into payIAP, which builds a PayOrder at the product price times 100 and
 * hands it to SdkProxy. The outcome returns through onPaySuccess or onPayFailure, which map the
 * amount back to a product number and pass it to nativeAddCoin. The static handler is null until
 * onCreate calls createHandler, so no message helper may run before that. App codes for the SMS
 * purchase setup come from nativeGetString.
 */
package com.miterix.fish;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.jj.ED.R;
import com.mellario.sdkproxy.OnPayListener;
import com.mellario.sdkproxy.PayOrder;
import com.mellario.sdkproxy.SdkProxy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class fish extends Cocos2dxActivity implements OnPayListener {

	private static final String CHANNEL_FILE = "mmiap.xml";
	private Context mContext;
	private String channelID;
	static final int HANDLER_MSG_ADDCOIN = 1;
	static final int HANDLER_MSG_EXIT = 2;
	static final int HANDLER_MSG_MOREGAME = 3;
	private static final int HANDLER_MSG_BBS = 4;
    private static final int HANDLER_MSG_ONLIENCHECK = 5;

	private PurchaseListener mListener;
	public static SMSPurchase mPurchase;
	private Cocos2dxGLSurfaceView mGLView;

	private static Handler handler;
    
    public static String mProvidersID = null;

	/**
	 * The three arrays are indexed by product number minus one, so products 1 to 5 map to entries
	 * 0 to 4; product 6 is handled separately wherever it appears.
	 */
	private String strName[] = { "400金币", "700金币", "1300金币", "2000金币",
			"4250金币" };
	private int arryPrice[] = { 4, 6, 10, 15, 30 };
	private int arryItem[] = { 400, 700, 1300, 2000, 4250 };

	private int mType = -1;

	private static native void nativeAddCoin(int type);

	private static native String nativeGetString(int type);

	private static native void nativeExit();

	static {
		// Loads the library backing the native methods above; if it fails, calls to them throw
		// UnsatisfiedLinkError.
		System.loadLibrary("game");
	}

	final void payIAP(int type) {
		String strPayName = null;
		int nPayPrice = 0;
		// Example: type 3 gives strName[2] and 10 * 100 = 1000. Type 0 or below throws
		// ArrayIndexOutOfBoundsException, and types above 6 send a null name with amount 0.
		if (type < 6) {
			strPayName = strName[type - 1];
			nPayPrice = arryPrice[type - 1] * 100;
		} else if (type == 6) {
			strPayName = "感恩回馈大礼包";
			nPayPrice = 200;
		}
		PayOrder order = new PayOrder(strPayName, nPayPrice,
				String.valueOf(System.currentTimeMillis()), strPayName, "");
		SdkProxy.pay(this, order, this);
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public void ysAddCoin(int type) {
		setType(type);
		addCoin(type);
		setType(type);
	}

	/**
	 * After a successful parse the cached ID is reused; otherwise mmiap.xml is read through the
	 * class loader and the text of a channel element is taken, with the last one winning if there
	 * are several.
	 */
	private String LoadChannelID(Context context) {
		if (channelID != null)
			return channelID;
		String content = getResFileContent(CHANNEL_FILE, context);
		if (content == null) {
			return null;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			InputStream in = new ByteArrayInputStream(content.getBytes());
			xmlPullParser.setInput(in, "utf-8");
			int event = xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String eltName = xmlPullParser.getName();
					if ("channel".equals(eltName)) {
						// nextText leaves the parser on the matching end tag, so the following
						// next() continues after this element.
						channelID = xmlPullParser.nextText();
					}
					break;
				}
				event = xmlPullParser.next();
			}
			return channelID;
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		// A parse or read error clears the cache so that a later call tries again.
		channelID = null;
		return null;
	}

    @Override
    public void onPaySuccess(PayOrder payOrder) {
        // Maps the paid amount back to a product: 400 gives product 1, 600 product 2, and so on up
        // to 3000 for product 5. An amount of 200 triggers both product 3 and product 6, and any
        // other amount adds nothing.
        int price = payOrder.getAmount();
        if (price == arryPrice[0] * 100) {
            ysAddCoin(1);
        }

        if (price == arryPrice[1] * 100) {
            ysAddCoin(2);
        }

        if (price == arryPrice[2] * 100) {
            ysAddCoin(3);
        }

        if (price == arryPrice[3] * 100) {
            ysAddCoin(4);
        }

        if (price == arryPrice[4] * 100) {
            ysAddCoin(5);
        }

        if (price == 200) {
            ysAddCoin(3);
            ysAddCoin(6);
        }
    }

    @Override
    public void onPayFailure(int resultCode, String desc) {
        showToast("支付失败");

        // The failure is reported to native code as product -1.
        ysAddCoin(-1);
    }

	public void addCoin(int numCoin) {
		nativeAddCoin(numCoin);
	}

	public String getStringCode(int type) {
		return nativeGetString(type);
	}

	void createHandler() {
		handler = new GameHandler(this);
	}

	private void addCoinMsg(int bilNum) {
		Message msg = new Message();
		msg.what = HANDLER_MSG_ADDCOIN;
		msg.arg1 = bilNum;
		handler.sendMessage(msg);
	}

	private void exitMsg() {
		Message msg = new Message();
		msg.what = HANDLER_MSG_EXIT;
		handler.sendMessage(msg);
	}

	private void moreGameMsg() {
		Message msg = new Message();
		msg.what = HANDLER_MSG_MOREGAME;
		handler.sendMessage(msg);
	}

	private void bbsMsg() {
		Message msg = new Message();
		msg.what = HANDLER_MSG_BBS;
		handler.sendMessage(msg);
	}
    
    private void onlineCheckMsg() {
    	Message msg = new Message();
        msg.what = HANDLER_MSG_ONLIENCHECK;
        handler.sendMessage(msg);
    }
    
	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.show();
	}

	public void exitGame() {
        com.umeng.a.b.a.c(this);
		nativeExit();
	}

	/**
	 * Lines are appended without separators, so "<a>" and "<b>" on two lines become "<a><b>",
	 * which the XML parse still accepts. A missing resource or an IOException gives null.
	 */
	private String getResFileContent(String fileName, Context ctx) {
		String content = null;
		InputStream in = null;

		ClassLoader loader = ctx.getClass().getClassLoader();
		in = loader.getResourceAsStream(fileName);

		if (in != null) {
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			try {
				while (reader.ready()) {
					builder.append(reader.readLine());
				}
				reader.close();
			} catch (IOException ex) {
				return content;
			}
			content = builder.toString();
		}

		return content;
	}

	private void initSIMCardInfo() {
    	
    	SimCardInfo sci = new SimCardInfo(this);
    	
    	// Only a ready SIM is classified; any other state shows a toast and records SIM_NONE.
    	if (sci.getSIMCardState() == TelephonyManager.SIM_STATE_READY) {
    		mProvidersID = sci.getProvidersID();
    		
    	} else {
    		showToast("未插入SIM卡");
    		mProvidersID = SimCardInfo.SIM_NONE;
        }
    }

	private void initMM() {
		mContext = this;
		DialogHandler mDlgHandler = new DialogHandler(this);
		mListener = new PurchaseListener(this, mDlgHandler);
		mPurchase = SMSPurchase.getInstance();

		try {
			// Native string codes 6 and 7 are passed as the two app info values; a failure is only
			// printed.
			mPurchase.setAppInfo(getStringCode(6), getStringCode(7));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String channelId = LoadChannelID(mContext);
		if (channelId != null) {
			com.a.b.b(mContext, getStringCode(6), channelId);
			System.out.println("init channelid success!");
		}
	}

	public void recordPurchaseEvent(int type) {
		// Types 6 and above log a fixed event; lower types index the arrays and must be 1 to 5.
		if (type >= 6) {
			com.umeng.a.b.a.a(this, "rewarkbox_qk", "0.01");
			return;
		}
		com.umeng.a.b.a.a(arryPrice[type - 1], arryItem[type - 1]);
		com.umeng.a.b.a.a(this, "pay_qk_mmsms", strName[type - 1]);
	}
    
    public static String getProvidersID() {
        return mProvidersID;
    }
    
    final void showExitAlert() {
        new AlertDialog.Builder(this).setTitle("确定要退出深海捕鱼2？")
                .setPositiveButton("确定", new ExitConfirmListener(this))
                .setNegativeButton("取消", new ExitCancelListener(this)).show();
    }

    private void showSupportDlg() {
        new AlertDialog.Builder(this)
                .setTitle("客服")
                .setMessage("客服电话：0000-00000000\n客服邮箱：support@service.example")
                .setPositiveButton("确定", new ExitDismissListener(this)).show();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String packageName = getApplication().getPackageName();
		super.setPackageName(packageName);

		setContentView(R.layout.activity_main);

		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.gl_view);
		mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.text_field));
        
        com.umeng.a.b.a.d(this);
        com.umeng.b.a.a(this);
		initMM();
        
        // Sets the provider code to "cm", the value of SIM_CM, without reading the SIM.
        mProvidersID = "cm";
        
		// The message helpers dereference the static handler, so it has to exist before any of
		// them runs.
		createHandler();
		SdkProxy.init(this);
		SdkProxy.checkUpdate(this);
		SdkProxy.activeReport(this);
		SdkProxy.onCreate(this);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // The GL view is paused and resumed along with the activity, so rendering stops while the
        // activity is in the background.
        mGLView.onPause();
        com.umeng.a.b.a.a(this);
		SdkProxy.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        com.umeng.a.b.a.b(this);
		SdkProxy.onResume(this);
    }

}
