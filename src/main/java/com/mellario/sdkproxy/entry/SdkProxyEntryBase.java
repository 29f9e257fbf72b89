package com.mellario.sdkproxy.entry;

import android.app.Activity;
import android.content.res.Configuration;

import com.mellario.freesky.basic.FsSdkBasic;

public abstract class SdkProxyEntryBase {
	public void init(Activity activity) {
		FsSdkBasic.setActivity(activity);
	}

	public abstract void init(Activity activity, Object initListener);

	public abstract void login(Activity activity, Object loginListener);

	public abstract void pay(Activity activity, Object order, Object payListener);

	public abstract void enterUserCenter(Activity activity, Object extra);

	public abstract void enterGameForum(Activity activity, Object extra);

	public abstract void release(Activity activity);

	public abstract void onConfigurationChanged(Configuration configuration);

	public abstract void onCreate(Activity activity);

	public abstract void onDestroy();

	public abstract void onPause(Activity activity);

	public abstract void onResume(Activity activity);
}
