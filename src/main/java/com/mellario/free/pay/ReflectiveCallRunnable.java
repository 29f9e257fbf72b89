package com.mellario.free.pay;

import com.mellario.freesky.basic.FsSdkBasic;

final class ReflectiveCallRunnable implements Runnable {
    private UiCallThread dispatcher;
    private final String methodName;
    private final Object[] params;
    private final Object target;

    ReflectiveCallRunnable(UiCallThread dispatcher2, Object target2, String methodName2, Object[] params2) {
        this.target = target2;
        this.methodName = methodName2;
        this.params = params2;
    }

    /**
     * Does nothing for a null target. Otherwise it invokes the method by name and then records a
     * QuitPayment data point, even when the invocation threw.
     */
    public final void run() {
        if (this.target != null) {
            Class<?> targetClass = this.target.getClass();
            try {
                // Parameter types come from PaymentUtils by method name, not from the runtime
                // types of params.
                java.lang.reflect.Method method = targetClass.getMethod(this.methodName, PaymentUtils.getMethodParameterTypes(targetClass, this.methodName));
                // listeners are often anonymous classes, whose public methods need this
                method.setAccessible(true);
                method.invoke(this.target, this.params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String taskId = "";
            String message = "";
            // The first param becomes the task id and the second the message. Extra params are
            // ignored, and an empty array leaves both as "".
            if (this.params.length == 1) {
                taskId = new StringBuilder().append(this.params[0]).toString();
            } else if (this.params.length >= 2) {
                taskId = new StringBuilder().append(this.params[0]).toString();
                message = new StringBuilder().append(this.params[1]).toString();
            }
            FsSdkBasic.getInstance().setDataPoint(FsSdkBasic.getActivity(), "freepayment_plugin_v5312", "QuitPayment", taskId, message);
        }
    }
}
