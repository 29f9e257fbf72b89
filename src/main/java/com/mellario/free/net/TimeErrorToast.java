/*
 * Shows a short toast on the owner's activity telling the user the phone's time is wrong; it must
 * run on the UI thread.
 */
package com.mellario.free.net;

import android.widget.Toast;

final class TimeErrorToast implements Runnable {
	
	private HttpHelper owner = null;
	
	TimeErrorToast(HttpHelper owner) {
		this.owner = owner;
	}
	
	public final void run() {
		Toast.makeText(owner.activity,
				"手机时间错误，请重新设置。", 
				Toast.LENGTH_SHORT).show();
	}
}
