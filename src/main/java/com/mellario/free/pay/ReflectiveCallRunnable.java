/*
 * Runs on the UI thread to call a named public method on a target by reflection. It then logs a
 * QuitPayment data point carrying the first one or two parameters.
 */
package com.mellario.free.pay;

import com.mellario.freesky.basic.FsSdkBasic;

import java.lang.reflect.Method;

final class ReflectiveCallRunnable implements Runnable {
    private UiCallThread dispatcher;
    private final String methodName;
    private final Object[] params;
    private final Object target;

    ReflectiveCallRunnable(UiCallThread dispatcher, Object target, String methodName, Object[] params) {
        this.target = target;
        this.methodName = methodName;
        this.params = params;
    }

    public final void run() {
        if (this.target != null) {
            Class<?> targetClass = this.target.getClass();
            try {
                // Parameter types come from PaymentUtils for this name. A lookup or invoke failure
                // is printed, and the data point below is still logged.
                Method method = targetClass.getMethod(this.methodName, PaymentUtils.getMethodParameterTypes(targetClass, this.methodName));
                // listeners are often anonymous classes, whose public methods need this
                method.setAccessible(true);
                method.invoke(this.target, this.params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String taskId = "";
            String message = "";
            // One parameter fills taskId; two or more fill taskId and message; none leaves both
            // empty.
            if (this.params.length == 1) {
                taskId = String.valueOf(this.params[0]);
            } else if (this.params.length >= 2) {
                taskId = String.valueOf(this.params[0]);
                message = String.valueOf(this.params[1]);
            }
            FsSdkBasic.getInstance().setDataPoint(FsSdkBasic.getActivity(), "freepayment_plugin_v5312", "QuitPayment", taskId, message);
        }
    }
}
