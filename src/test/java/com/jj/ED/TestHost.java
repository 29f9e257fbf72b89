package com.jj.ED;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellario.free.pay.PaySender;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import stub.PayServer;

/** Shared by the tests: the one pay server stand-in of the JVM, and waiting on the main looper. */
public final class TestHost {
    public static PayServer payServer;

    /** Points the pay plug-in's hosts at the stand-in server; call before the game starts. */
    public static PayServer payServer() throws Exception {
        if (payServer == null) {
            payServer = new PayServer();
        }
        PaySender.OPEN_HOST = payServer.host();
        PaySender.SMS_HOST = payServer.host();
        return payServer;
    }

    /**
     * Makes the Alipay app count as installed and lets its pay service stand-in answer the bind,
     * which Robolectric does not resolve from the manifest.
     */
    public static void alipayInstalled(android.content.Context context) {
        android.content.pm.PackageInfo alipay = new android.content.pm.PackageInfo();
        alipay.packageName = "com.alipay.android.app";
        shadowOf(context.getPackageManager()).installPackage(alipay);
        android.app.Application app = (android.app.Application) context.getApplicationContext();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.alipay.android.app.AlixPayService.class),
                new com.alipay.android.app.AlixPayService().onBind(null));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Captures System.out, where the native stand-in prints. */
    public static final class Output implements AutoCloseable {
        private final PrintStream saved = System.out;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public Output() {
            System.setOut(new PrintStream(bytes, true));
        }

        public String text() {
            return bytes.toString();
        }

        @Override
        public void close() {
            System.setOut(saved);
        }
    }
}
