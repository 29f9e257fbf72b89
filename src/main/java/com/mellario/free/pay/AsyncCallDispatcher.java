/*
 * Runs a named method on a target by starting a UiCallThread, which posts the call to the UI
 * thread.
 */
package com.mellario.free.pay;

public final class AsyncCallDispatcher {
    public final void callMethodAsync(Object target, String methodName, Object[] params) {
        new UiCallThread(this, target, methodName, params).start();
    }
}
