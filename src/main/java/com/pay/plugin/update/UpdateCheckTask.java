package com.pay.plugin.update;

import android.content.pm.PackageInfo;

import java.io.File;

final class UpdateCheckTask implements Runnable {
	private ServiceUpdater updater;
	UpdateCheckTask(final ServiceUpdater servieUpdater){
		this.updater = servieUpdater;
	}
	@Override
	public final void run() {		
        if (!new File(this.updater.apkPath).isFile()) {
            ServiceUpdater.copyAsset(this.updater.activity, "alipay_plugin.apk", this.updater.apkPath);
        }
        final PackageInfo b = ServiceUpdater.getArchiveInfo(this.updater.activity, this.updater.apkPath);
        final String updateUrl = this.updater.checkUpdateUrl(b);
        if (updateUrl != null) {
            new File(this.updater.apkPath).delete();
            this.updater.updateHandler.obtainMessage(0, (Object)updateUrl).sendToTarget();
        }
        else {
        	this.updater.updateHandler.obtainMessage(1, 100, 0).sendToTarget();
        }
    }
}
