package com.mellario.freesky.basic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's facts sent with each pay request: name and version from the package, the ids from the
 * application's meta-data (FREESKY_APP_ID, FREESKY_CHANNEL_ID, FREESKY_PLATFORM_ID, FREESKY_MERCHANT_ID, 0 when unset).
 */
public class FsSdkApk {
	public int merchantId;
	public int appId;
	public int channelId;
	public int platformId;
	public int mAppVer;
	public String mAppName = "";

	public FsSdkApk(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			mAppVer = pi.versionCode;
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			mAppName = String.valueOf(pm.getApplicationLabel(ai));
			Bundle meta = ai.metaData;
			if (meta != null) {
				appId = meta.getInt("FREESKY_APP_ID");
				channelId = meta.getInt("FREESKY_CHANNEL_ID");
				platformId = meta.getInt("FREESKY_PLATFORM_ID");
				merchantId = meta.getInt("FREESKY_MERCHANT_ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
