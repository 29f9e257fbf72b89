/*
 * One shared instance builds and shows the payment UI: a waiting spinner, a main menu grid of
 * channels, a confirm/cancel dialog and a result dialog. setActivity must run first, because every
 * show method uses the activity and its PaymentUtils helper to inflate layouts and look up
 * resource ids by name. Each show method creates its dialog only when the field is null and
 * otherwise refills the same dialog; the dismiss methods close the dialog and null the field. The
 * last shown dialog and its arguments are kept so restoreDialog can rebuild it. The result
 * dialog's countdown runs through the handler with CountdownTask.
 */
package com.mellario.free.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class PayDialogManager {
	private static int STATE_IDLE = 1;
	private static int STATE_PAYING = STATE_IDLE + 1;

	private static int REQUEST_CODE = 1005;

	/**
	 * Created eagerly when the class loads; getInstance returns this one object every time.
	 */
	private static PayDialogManager instance = new PayDialogManager();

	private Activity activity = null;
	private PaymentUtils resHelper = null;

	/**
	 * waiting dialog
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * sky pay dialog
	 */
	private Dialog skyPayDialog = null;
	/**
	 * main menu dialog
	 */
	private Dialog mainMenuDialog = null;
	/**
	 * result dialog
	 */
	private Dialog resultDialog = null;
	/**
	 * display metrics
	 */
	private DisplayMetrics displayMetrics = null;
	/**
	 * saved state of the dialog shown last
	 */
	private Object currentDialog = null;
	/**
	 * Arguments of the last show call, kept as Object so restoreDialog can cast them back and
	 * replay that call.
	 */
	private Object currentMessage = null;
	private Object confirmText = null;
	private Object confirmListener = null;
	private Object cancelText = null;
	private Object cancelListener = null;
	/**
	 * Type passed to the last showResultDialog call, replayed by restoreDialog.
	 */
	private int resultType = 0;
	/**
	 * Text view inside the current waiting dialog. It is null whenever that dialog has been
	 * dismissed, which makes setWaitingHint do nothing.
	 */
	private TextView waitHint = null;

	private PayDialogManager() {

	}

	public static PayDialogManager getInstance() {
		return instance;
	}

	private static void noOp() {
	}

	/**
	 * Must be called before any show method, since it also builds the resource helper bound to
	 * this activity.
	 */
	public final void setActivity(Activity act) {
		activity = act;
		resHelper = new PaymentUtils(act);
	}

	/**
	 * show main menu dialog
	 * 
	 * @param hint
	 */
	protected final void showMainMenu(String hint) {
		// Any open waiting dialog is closed before the menu is shown.
		dismissWaitingDialog();
		if (null == mainMenuDialog) {
			// The first call builds the dialog with a half-transparent black background and no
			// title. Back cancels it and CancelListener reports the cancel, while search is
			// swallowed.
			mainMenuDialog = new Dialog(activity, android.R.style.Theme_Dialog);
			mainMenuDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0x80000000));
			mainMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mainMenuDialog.show();
			mainMenuDialog.setCanceledOnTouchOutside(false);
			mainMenuDialog.setOnCancelListener(new CancelListener(this));
			mainMenuDialog.setOnKeyListener(new SearchKeyListener(this));
		}
		FrameLayout menuLayout = null;
		String folder = "";
		// SDK version 3001 or higher uses orientation-specific layouts, so in landscape the name
		// becomes R.layout.ql_land_main_sm_menu. Older versions always use R.layout.main_sm_menu.
		if (PayConfig.sdkVersion >= 3001) {
			folder = PaymentUtils.isLandscape(activity) ? "ql_land_" : "ql_port_";
		}
		final String resourceName = PayConfig.sdkVersion >= 3001 ? "R.layout." + folder + "main_sm_menu"
				: "R.layout.main_sm_menu";
		menuLayout = (FrameLayout) resHelper.inflateLayout(resourceName);
		// Title
		RelativeLayout titleLayout = (RelativeLayout) menuLayout
				.findViewById(resHelper
						.getResourceId("R.id.title_layout"));
		// The title bar is forced to 65 dp tall across the full width; the 5 dp side margins below
		// inset the whole content.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, PaymentUtils.dp2px(activity, 65));
		titleLayout.setLayoutParams(titleParams);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		params.setMargins(PaymentUtils.dp2px(activity, 5), 0,
				PaymentUtils.dp2px(activity, 5), 0);
		// The content is replaced on every call, so the menu is rebuilt from the layout even when
		// the dialog object is reused.
		mainMenuDialog.setContentView(menuLayout, params);

		TextView hintText = (TextView) mainMenuDialog.findViewById(resHelper
				.getResourceId("R.id.user_hint"));
		hintText.setText("欢迎使用冒泡支付" + '\n' + hint);
		// The layout's inquiry and help buttons are always hidden here.
		mainMenuDialog.findViewById(
				resHelper.getResourceId("R.id.btn_inquiry")).setVisibility(
				View.GONE);
		mainMenuDialog.findViewById(
				resHelper.getResourceId("R.id.btn_help")).setVisibility(
				View.GONE);
		// main menu
		currentDialog = mainMenuDialog;
		// Recording the dialog and hint lets restoreDialog call showMainMenu again with the same
		// hint.
		currentMessage = hint;
		GridView gvMenu = (GridView) mainMenuDialog.findViewById(resHelper
				.getResourceId("R.id.main_menu_gridview"));
		// Landscape shows five columns; portrait keeps whatever column count the layout sets.
		if (PaymentUtils.isLandscape(activity)) {
			// 横屏模式，显示一行5个
			gvMenu.setNumColumns(5);
		}
		// The grid's items and clicks come from the controller, so PayConfig.controller must be
		// set before this runs. Channel images are downloaded after the adapter is attached.
		gvMenu.setAdapter(PayConfig.controller.channelAdapter);
		gvMenu.setOnItemClickListener(PayConfig.controller.itemClickListener);
		PayConfig.controller.downloadChannelImages();
	}

	/**
	 * Sky pay dialog
	 * 
	 * @param hint
	 * @param confirmBtnText
	 * @param confirmListener
	 * @param cancelBtnText
	 * @param cancelListener
	 */
	public final void showSkyPayDialog(String hint, String confirmBtnText, View.OnClickListener confirmListener,
			String cancelBtnText, View.OnClickListener cancelListener) {
		// The layout name follows the same version and orientation rule as the main menu.
		String folder = "";
		if (PayConfig.sdkVersion >= 3001) {
			folder = PaymentUtils.isLandscape(activity) ? "ql_land_" : "ql_port_";
		}
		// Built once and made not cancelable, so back presses and outside touches leave it open.
		if (null == skyPayDialog) {
			skyPayDialog = new Dialog(activity, android.R.style.Theme_Dialog);
			skyPayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			skyPayDialog.setCanceledOnTouchOutside(false);
			skyPayDialog.show();
			skyPayDialog.setCancelable(false);
		}
		// The layout is set again on each call, which resets the text and buttons before they are
		// filled in below.
		skyPayDialog.setContentView(resHelper
				.getResourceId(PayConfig.sdkVersion >= 3001 ? "R.layout." + folder + "main_sm_sky_pay"
						: "R.layout.main_sm_sky_pay"));
		// sky pay dialog
		currentDialog = skyPayDialog;
		currentMessage = hint;
		// All five arguments are stored so restoreDialog can replay this call unchanged.
		this.confirmText = confirmBtnText;
		this.confirmListener = confirmListener;
		this.cancelText = cancelBtnText;
		this.cancelListener = cancelListener;
		TextView hintText = (TextView) skyPayDialog.findViewById(resHelper
				.getResourceId("R.id.hint_tv"));
		hintText.setText(hint);
		Button confirmBtn = (Button) skyPayDialog.findViewById(resHelper
				.getResourceId("R.id.comfirm_btn"));
		confirmBtn.setText(confirmBtnText);
		confirmBtn.setOnClickListener(confirmListener);
		// Both buttons are sized to 111 by 40 dp, with 10 dp side and bottom margins.
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
				PaymentUtils.dp2px(activity, 111),
				PaymentUtils.dp2px(activity, 40));
		lp0.setMargins(PaymentUtils.dp2px(activity, 10), 0,
				PaymentUtils.dp2px(activity, 10),
				PaymentUtils.dp2px(activity, 10));
		confirmBtn.setLayoutParams(lp0);
		Button cancelBtn = (Button) skyPayDialog.findViewById(resHelper
				.getResourceId("R.id.cancel_btn"));
		cancelBtn.setText(cancelBtnText);
		cancelBtn.setOnClickListener(cancelListener);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				PaymentUtils.dp2px(activity, 111),
				PaymentUtils.dp2px(activity, 40));
		lp1.setMargins(PaymentUtils.dp2px(activity, 10), 0,
				PaymentUtils.dp2px(activity, 10),
				PaymentUtils.dp2px(activity, 10));
		cancelBtn.setLayoutParams(lp1);
	}

	/**
	 * show waiting dialog
	 * 
	 * @param hint
	 */
	public final void showWaitingDialog(String hint, boolean cancelOnBack) {
		// For newer SDK versions, waiting layouts use only the ql_ prefix, with no orientation
		// variant.
		String folder = "";
		if (PayConfig.sdkVersion >= 3001) {
			folder = "ql_";
		}
		// Only the first call creates the dialog and binds the back-key behaviour. A different
		// cancelOnBack on later calls is ignored until dismissWaitingDialog clears the dialog.
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog
					.setContentView(resHelper
							.getResourceId(PayConfig.sdkVersion >= 3001 ? "R.layout." + folder + "main_sm_waiting_dialog"
									: "R.layout.main_sm_waiting_dialog"));
			progressDialog.setOnKeyListener(new BackKeyListener(this, cancelOnBack));
		}
		// The hint is looked up and set on every call, so repeated calls only change the text of
		// the existing spinner.
		waitHint = (TextView) progressDialog.findViewById(resHelper
				.getResourceId("R.id.waitdialoghint"));
		waitHint.setText(hint);
	}

	/**
	 * result dialog
	 */
	protected final void showResultDialog(int type) {
		// Type 1 is the waiting-for-result form, with a countdown and a skip button. Type 2 is the
		// success form, with deposit text and continue/exit buttons. The checks compare only with
		// 1 or 2, so any other value gets the type 1 texts but the type 2 buttons, and no
		// countdown.
		String folder = "";
		if (PayConfig.sdkVersion >= 3001) {
			folder = PaymentUtils.isLandscape(activity) ? "ql_land_" : "ql_port_";
		}
		// Unlike the sky pay dialog it stays cancelable. After ResultKeyListener reports a back
		// press, the dialog's default handling also cancels it.
		if (null == resultDialog) {
			resultDialog = new Dialog(activity, android.R.style.Theme_Dialog);
			resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			resultDialog.setCanceledOnTouchOutside(false);
			resultDialog.show();
		}
		resultDialog.setContentView(resHelper
				.getResourceId(PayConfig.sdkVersion >= 3001 ? "R.layout." + folder + "main_sm_submit_result_dialog"
						: "R.layout.main_sm_submit_result_dialog"));
		// result dialog
		currentDialog = resultDialog;
		resultType = type;
		// A new key listener is attached on every call, so back handling matches the current type.
		resultDialog.setOnKeyListener(new ResultKeyListener(this, type));

		if (2 == type) {
			// result image
			ImageView retImage = (ImageView) resultDialog.findViewById(resHelper
					.getResourceId("R.id.imge_ret_bg"));
			retImage.setImageResource(resHelper
					.getResourceId("R.drawable.sm_submit_success"));

		}
		// result text
		resultText = (TextView) resultDialog.findViewById(resHelper
				.getResourceId("R.id.sub_ret_tv"));
		if (2 == type) {
			// The deposit text is written only when a positive amount is recorded; otherwise the
			// text from the freshly set layout remains.
			if (PayConfig.depositAmount > 0) {
				String str = PaymentUtils.formatPrice(PayConfig.depositAmount);
				resultText.setText("已将" + str + "元存入您的账户（"
						+ PayConfig.account + "）\n" + "账户余额"
						+ PaymentUtils.formatPrice(PayConfig.balance) + "元");
			}
		} else {
			// Shows the current countdown value, which is not reset here, so a restored type 1
			// dialog continues from the seconds left.
			resultText.setText("正在获取卡密交易结果\n" + "请稍候" + countdown + "秒");
		}

		resultText.setGravity(Gravity.CENTER_HORIZONTAL);
		// result hint
		TextView hintText = (TextView) resultDialog.findViewById(resHelper
				.getResourceId("R.id.sub_hint_tv"));
		if (2 == type) {
			// Reads orderInfo.price, so PayConfig.orderInfo must be set for type 2.
			hintText.setText("本次订单共需支付"
					+ PaymentUtils.formatPrice(PayConfig.orderInfo.price)
					+ "元，请继续支付");
		} else {
			hintText.setText("支付结果会后台自动处理，您可以先略过");
		}
		hintText.setGravity(Gravity.CENTER_HORIZONTAL);

		// buttons
		Button leftButton = (Button) resultDialog.findViewById(resHelper
				.getResourceId("R.id.button_left"));
		leftButton.setBackgroundResource(resHelper
				.getResourceId("R.drawable.sm_pay_comfirm_button"));
		if (1 == type) {
			leftButton.setText("略过");
			leftButton.setOnClickListener(new SkipClickListener(this));
		} else {
			leftButton.setText("继续支付");
			leftButton.setOnClickListener(new ContinueClickListener(this));
		}
		// Buttons are 141 by 40 dp. Portrait centres them and adds spacing below; landscape puts 7
		// dp between the two buttons.
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
				PaymentUtils.dp2px(activity, 141),
				PaymentUtils.dp2px(activity, 40));
		if (isPortrait()) {
			lp0.gravity = Gravity.CENTER_HORIZONTAL;
		} else {
			lp0.setMargins(0, 0, PaymentUtils.dp2px(activity, 7),
					PaymentUtils.dp2px(activity, 10));
		}
		leftButton.setLayoutParams(lp0);
		Button rightButton = (Button) resultDialog.findViewById(resHelper
				.getResourceId("R.id.button_right"));
		rightButton.setBackgroundResource(resHelper
				.getResourceId("R.drawable.sm_pay_comfirm_button"));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				PaymentUtils.dp2px(activity, 141),
				PaymentUtils.dp2px(activity, 40));
		if (isPortrait()) {
			lp1.gravity = Gravity.CENTER_HORIZONTAL;
			lp1.setMargins(0, PaymentUtils.dp2px(activity, 10), 0,
					PaymentUtils.dp2px(activity, 20));

		} else {
			lp1.setMargins(PaymentUtils.dp2px(activity, 7), 0, 0,
					PaymentUtils.dp2px(activity, 13));
		}
		rightButton.setLayoutParams(lp1);
		// INVISIBLE keeps the hidden button's space in portrait; GONE removes it in landscape.
		if (1 == type) {
			if (isPortrait()) {
				rightButton.setVisibility(View.INVISIBLE);
			} else {
				rightButton.setVisibility(View.GONE);
			}
		} else {
			rightButton.setText("退出支付");
			rightButton.setOnClickListener(new ExitClickListener(this));
		}
		// Type 1 schedules the first tick one second later, and each CountdownTask run posts the
		// next. Any other type clears countingDown, which stops a running task at its next tick
		// without reposting, but a tick that reaches zero still reports success.
		if (1 == type) {
			countingDown = true;
			handler.postDelayed(countdownTask, 1000);
		} else {
			countingDown = false;
		}
	}

	/**
	 * query timer
	 */
	int countdown = 10;
	/**
	 * Bound to the looper of the thread that loads this class, because the instance is created in
	 * a static initializer; CountdownTask runs on it.
	 */
	Handler handler = new Handler();
	/**
	 * Countdown text view of the current result dialog, shared with CountdownTask.
	 */
	TextView resultText = null;
	/**
	 * Flag that CountdownTask checks before redrawing and reposting.
	 */
	boolean countingDown = false;
	/**
	 * A single task object is reused for every tick.
	 */
	private Runnable countdownTask = new CountdownTask(this);

	/**
	 * @return is portrait
	 */
	private boolean isPortrait() {
		// Metrics are fetched once and cached. A width smaller than the height counts as portrait,
		// so a square screen counts as landscape.
		if (null == displayMetrics) {
			displayMetrics = activity.getResources().getDisplayMetrics();
		}
		return displayMetrics.widthPixels < displayMetrics.heightPixels;
	}

	/**
	 * dismiss waiting dialog
	 */
	public final void dismissWaitingDialog() {
		// Nulling the field makes the next showWaitingDialog build a fresh dialog with its new
		// cancelOnBack value.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			waitHint = null;
		}
	}

	/**
	 * set waiting hint
	 * 
	 * @param hint
	 */
	public final void setWaitingHint(String hint) {
		if (waitHint != null) {
			waitHint.setText(hint);
		}
	}

	/**
	 * dismiss sky pay dialog
	 */
	public final void dismissSkyPayDialog() {
		if (skyPayDialog != null) {
			skyPayDialog.dismiss();
			skyPayDialog = null;
		}
	}

	/**
	 * dismiss result dialog
	 */
	protected final void dismissResultDialog() {
		if (resultDialog != null) {
			resultDialog.dismiss();
			resultDialog = null;
		}
	}

	/**
	 * dismiss main menu
	 */
	private void dismissMainMenu() {
		if (mainMenuDialog != null) {
			mainMenuDialog.dismiss();
			mainMenuDialog = null;
		}
	}

	/**
	 * dismiss all
	 */
	protected final void dismissAll() {
		// Closes all four dialogs; each dismiss call does nothing when its dialog is already null.
		dismissWaitingDialog();
		dismissMainMenu();
		dismissSkyPayDialog();
		dismissResultDialog();
	}

	/**
	 * restore dialog
	 */
	protected final void restoreDialog() {
		// Identity checks against the live fields mean only a dialog that is still held is
		// replayed. Once its dismiss method has nulled the field, nothing matches and no dialog is
		// shown.
		if (currentDialog != null) {
			if (currentDialog == mainMenuDialog) {
				showMainMenu((String) currentMessage);
			} else if (currentDialog == skyPayDialog) {
				showSkyPayDialog((String) currentMessage, (String) confirmText,
						(View.OnClickListener) confirmListener, (String) cancelText,
						(View.OnClickListener) cancelListener);
			} else if (currentDialog == resultDialog) {
				// Replaying type 1 sets countingDown and posts another countdown tick.
				showResultDialog(resultType);
			}
		}
	}
}
