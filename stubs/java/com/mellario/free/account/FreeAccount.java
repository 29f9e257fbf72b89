// Stand-in for the account sign-in service (outside sign-in service, not rebuilt).
// It answers asynchronously on the main thread: the plug-in loads, then a login gives the
// result that a caller set in `result` (1, failure, unless set).
package com.mellario.free.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class FreeAccount {
    public static int result = 1;
    public static long userId = 0;
    public static String token = "";
    public static String userName = "";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LoginEventListener listener;

    public interface LoginEventListener {
        void pluginLoadResult(int result);

        void loginResult(int result, long userId, String token, String userName);
    }

    public FreeAccount(Activity activity, LoginEventListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                FreeAccount.this.listener.pluginLoadResult(0);
            }
        });
    }

    public void login(int mode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.loginResult(result, userId, token, userName);
            }
        });
    }
}
