/*
 * Runs on the worker thread started by checkAndUpdate. It copies the bundled APK to apkPath if it
 * is not there and reads the APK's version for the server check. A returned URL deletes the local
 * copy and sends UPDATE_FOUND to download to the same path. No URL sends PROGRESS 100, so the
 * bundled copy is offered.
 */
package com.pay.plugin.update;

import android.content.pm.PackageInfo;

import java.io.File;

final class UpdateCheckTask implements Runnable {
	private ServiceUpdater updater;
	UpdateCheckTask(final ServiceUpdater serviceUpdater){
		this.updater = serviceUpdater;
	}
	@Override
	public final void run() {		
        if (!new File(this.updater.apkPath).isFile()) {
            ServiceUpdater.copyAsset(this.updater.activity, "alipay_plugin.apk", this.updater.apkPath);
        }
        final PackageInfo packageInfo = ServiceUpdater.getArchiveInfo(this.updater.activity, this.updater.apkPath);
        final String updateUrl = this.updater.checkUpdateUrl(packageInfo);
        if (updateUrl != null) {
            new File(this.updater.apkPath).delete();
            this.updater.updateHandler.obtainMessage(ServiceUpdater.UPDATE_FOUND, updateUrl).sendToTarget();
        }
        else {
        	this.updater.updateHandler.obtainMessage(ServiceUpdater.PROGRESS, 100, 0).sendToTarget();
        }
    }
}
