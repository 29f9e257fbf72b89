/*
 * Forwards each download progress value to the updater's UpdateHandler as a PROGRESS message with
 * the value in arg1.
 */
package com.pay.plugin.update;

import com.mellario.free.net.ProgressListener;

final class DownloadProgressListener implements ProgressListener {
	private ServiceUpdater updater;
	DownloadProgressListener(final ServiceUpdater updater){
		this.updater = updater;
	}
	@Override
	public final void onProgress(int progress) {
		this.updater.updateHandler.obtainMessage(ServiceUpdater.PROGRESS,progress,0).sendToTarget();
	}
}
