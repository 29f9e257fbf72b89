package com.mellario.free.pay;

import android.os.Looper;

import com.mellario.freesky.basic.FsSdkBasic;

final class UiCallThread extends Thread {
    private AsyncCallDispatcher dispatcher;
    private final String methodName;
    private final Object[] params;
    private final Object target;

    UiCallThread(AsyncCallDispatcher dispatcher2, Object target2, String methodName2, Object[] params2) {
        this.target = target2;
        this.methodName = methodName2;
        this.params = params2;
    }

    public final void run() {
        // This thread only posts the call. The target method itself runs on the activity's UI
        // thread.
        Looper.prepare();
        FsSdkBasic.getActivity().runOnUiThread(new ReflectiveCallRunnable(this, this.target, this.methodName, this.params));
        // After posting, its own message loop is quit at once, so the thread ends.
        Looper.myLooper().quit();
        Looper.loop();
    }
}
