/*
 * Shows user feedback for the activity: a long toast when a MSG_BILLFINISH message arrives
 * carrying a String in obj, and an alert dialog with the launcher icon through showDialog.
 */
package com.miterix.fish;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jj.ED.R;

public final class DialogHandler extends Handler {
	public static final int MSG_INITFINISH = 0;
	public static final int MSG_BILLFINISH = 1;
	private fish mContext;

	public DialogHandler(Activity context) {
		super();
		// The cast throws ClassCastException unless the activity passed in is a fish.
		this.mContext = (fish) context;
	}

	private void showMsg(String msg) {
		Toast toast = Toast.makeText(this.mContext, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		// MSG_INITFINISH and any other code fall through and do nothing.
		switch (msg.what) {
		case MSG_BILLFINISH:
			showMsg((String) msg.obj);
			break;
		}
	}

	public final void showDialog(String title, String text) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.mContext);
		dialog.setTitle(title);
		dialog.setIcon(this.mContext.getResources().getDrawable(R.drawable.ic_launcher));
		if (text == null)
			dialog.setMessage("Undefined error");
		else
			dialog.setMessage(text);
		dialog.setPositiveButton("OK", new OkClickListener(this));
		dialog.create().show();
	}
}
