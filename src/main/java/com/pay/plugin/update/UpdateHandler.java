/*
 * Runs the updater's UI steps on the handler's thread in response to worker messages. UPDATE_FOUND
 * with a URL retitles the progress dialog and starts a DownloadThread. For PROGRESS, 100 closes
 * the dialog and shows the install prompt, other values of zero or more update the percentage
 * text, and a negative value closes the dialog and offers retry or cancel.
 */
package com.pay.plugin.update;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class UpdateHandler extends Handler{
	/**
	 * The singleton's static field keeps the owner reachable, so get() does not return null here.
	 */
	private WeakReference<ServiceUpdater> ownerRef;
	UpdateHandler(ServiceUpdater serviceUpdater){
		this.ownerRef = new WeakReference<ServiceUpdater>(serviceUpdater);
	}

	@Override
	public final void handleMessage(final Message message) {
		ServiceUpdater reference = this.ownerRef.get();
		switch (message.what) {
		case ServiceUpdater.UPDATE_FOUND:
			final String s = (String) message.obj;
			if (s != null) {
				reference.progressDialog.setTitle("服务更新");
				reference.progressDialog.setMessage("下载服务安装包  0%");
				new DownloadThread(this, reference, s).start();
				return;
			}
			break;
		case ServiceUpdater.PROGRESS:
			if (100 == message.arg1) {
				if (reference.progressDialog != null) {
					reference.progressDialog.dismiss();
					reference.progressDialog = null;
				}
				reference.showInstallDialog(reference.activity);
				return;
			}
			if (message.arg1 >= 0) {
				if (reference.progressDialog != null) {
					reference.progressDialog.setMessage("下载服务安装包 " + message.arg1 + "%");
				}
				return;
			}
			if (reference.progressDialog != null) {
				reference.progressDialog.dismiss();
				reference.progressDialog = null;
			}
			final AlertDialog alertDialog = new AlertDialog.Builder(
					reference.activity).setTitle("提示")
					.setMessage("网络不好，是否尝试继续下载？")
					.setPositiveButton("重试",new RetryClickListener(this))
					.setNegativeButton("取消",new AbortClickListener(this)).create();
			alertDialog.show();
		}
	}
}
