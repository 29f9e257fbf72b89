/*
 * Runs the plugin download off the UI thread, saving the file at the given URL to the updater's
 * apkPath; the result of downloadPlugin is not used.
 */
package com.pay.plugin.update;

final class DownloadThread extends Thread {
	private final ServiceUpdater updater;
    private final String url;
    private UpdateHandler handler;

    DownloadThread(final UpdateHandler updateHandler, final ServiceUpdater updater, final String url) {
    	super();
        this.updater = updater;
        this.url = url;
    }

    @Override
    public final void run() {
        this.updater.downloadPlugin(this.url, this.updater.apkPath);
    }
}
