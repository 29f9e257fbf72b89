/*
 * Short-lived thread that posts a ReflectiveCallRunnable to the UI thread of the current
 * FsSdkBasic activity and then ends.
 */
package com.mellario.free.pay;

import android.os.Looper;

import com.mellario.freesky.basic.FsSdkBasic;

final class UiCallThread extends Thread {
    private AsyncCallDispatcher dispatcher;
    private final String methodName;
    private final Object[] params;
    private final Object target;

    UiCallThread(AsyncCallDispatcher dispatcher, Object target, String methodName, Object[] params) {
        this.target = target;
        this.methodName = methodName;
        this.params = params;
    }

    public final void run() {
        // prepare gives this thread a Looper, so myLooper below is not null. Calling quit before
        // loop makes loop return at once.
        Looper.prepare();
        FsSdkBasic.getActivity().runOnUiThread(new ReflectiveCallRunnable(this, this.target, this.methodName, this.params));
        // After posting, its own message loop is quit at once, so the thread ends.
        Looper.myLooper().quit();
        Looper.loop();
    }
}
