/*
 * Opens a named SharedPreferences in private mode. If that throws, it deletes the XML file under
 * the app's shared_prefs directory and retries once, losing the stored values; a second failure
 * propagates.
 */
package com.mellario.free.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public final class PreferencesOpener {
	
	public static SharedPreferences openPreferences(Context context, String key, int mode) {
		SharedPreferences preferences = null;
		try {
			preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		} catch (Exception e) {
			String filepath = context.getFilesDir().getParent() + "/shared_prefs/"+key+".xml";
			File file = new File(filepath);
			file.delete();
			preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		}
		return preferences;
	}
}
