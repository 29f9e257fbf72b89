/*
 * Handles the confirm button of the install prompt: it makes the downloaded APK readable and opens
 * it with the system package installer through a VIEW intent.
 */
package com.pay.plugin.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

final class InstallClickListener implements DialogInterface.OnClickListener {
	private ServiceUpdater updater;
	private final Context context;

    InstallClickListener(final ServiceUpdater serviceUpdater, final Context context) {
        this.updater = serviceUpdater;
        this.context = context;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        final String apkPath = this.updater.apkPath;
        try {
            // The APK sits in the app's private cache directory, so mode 644 lets the installer,
            // running as another app, read it; a failed chmod is only logged and the intent is
            // still sent.
            Runtime.getRuntime().exec(new String[] { "chmod", "644", apkPath });
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        final Intent intent = new Intent("android.intent.action.VIEW");
        // NEW_TASK lets startActivity work even when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + this.updater.apkPath), "application/vnd.android.package-archive");
        this.context.startActivity(intent);
    }
}
