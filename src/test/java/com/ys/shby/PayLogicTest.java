/*
 * Robolectric tests for PayLogic and for the embedded YY payment engine that EmbededSDK loads and
 * upgrades. Pay outcomes are steered by PaymentFactory.paid in the engine, reached through the
 * system class loader, and they are read back as printed nativeAddCoin lines. EmbededSDK keeps a
 * singleton, so tests that depend on how it starts clear its instance field first; getInstance
 * then runs again against the files and yy_pay preferences that the test prepared. The upgrade
 * test serves a newer engine from stub.UpgradeServer and checks that the download is stored and
 * recorded.
 */
package com.ys.shby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jj.ED.TestHost;
import com.miterix.fish.fish;
import com.yy.platform.sdks.EmbededSDK;
import com.yy.platform.sdks.UpgradeThread;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayLogicTest {

    /** The engine's classes come from the system class loader, as EmbededSDK loads them. */
    private static void setEnginePaid(boolean paid) throws Exception {
        // The field is set on the class from the system loader. A class of the same name from the
        // test's own loader would be a different class with its own copy of the static.
        ClassLoader.getSystemClassLoader().loadClass("com.yy.pay.PaymentFactory").getField("paid").set(null, paid);
    }

    private static void resetSdk() throws Exception {
        Field f = EmbededSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        // With the static instance set to null, the next EmbededSDK.getInstance builds a new
        // object.
        f.set(null, null);
    }

    private static String pay(fish activity, int payId) {
        // Each call opens its own TestHost.Output, so the text checked belongs to a single
        // startPay.
        try (TestHost.Output out = new TestHost.Output()) {
            PayLogic.startPay(payId, activity);
            return out.text();
        }
    }

    @Test
    public void payIdsMapToPacksAndTheUnpaidAnswerGivesMinusOne() throws Exception {
        fish activity = Robolectric.buildActivity(fish.class).setup().get();
        // With paid false, EnginePayment.pay reports unpaid for every fee code, and PayLogic is
        // expected to print nativeAddCoin(-1).
        assertTrue(pay(activity, 2).contains("nativeAddCoin(-1)"));
        setEnginePaid(true);
        try {
            String out = pay(activity, 6);
            // payId 6 is expected to print two lines, 6 and then 3, in that order. The printed
            // text is the assertion message, so a failure shows what was actually printed.
            assertTrue(out, out.contains("nativeAddCoin(6)\nnativeAddCoin(3)"));
            assertTrue(pay(activity, 4).contains("nativeAddCoin(4)"));
        } finally {
            // Reset in finally because the flag is a static of the system-loaded class and would
            // otherwise make later pays succeed.
            setEnginePaid(false);
        }
    }

    @Test
    public void aStoredEngineWithAWrongMd5FallsBackToTheEmbeddedOne() throws Exception {
        resetSdk();
        Context app = RuntimeEnvironment.getApplication();
        File stored = app.getFileStreamPath("yy_pay_9.apk");
        // A one-byte file is recorded in yy_pay as version 9 with md5 00. No MD5 hex string equals
        // 00, so the stored engine must fail its check.
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(1);
        }
        app.getSharedPreferences("yy_pay", 0).edit().putString("version", "9").putString("file", "yy_pay_9.apk")
                .putString("md5", "00").commit();
        EmbededSDK sdk = EmbededSDK.getInstance(app);
        assertFalse(stored.exists());
        assertTrue(app.getFileStreamPath("yy_pay_default.apk").exists());
        assertEquals("1.0.0", sdk.getCurrentVersion());
    }

    @Test
    public void compareVersionOrdersDottedVersions() {
        // When one version is a prefix of the other, as 1.0 and 1.0.0, the shorter one is expected
        // to sort lower; 1.2 beats 1.1.9 on the second part.
        assertTrue(UpgradeThread.compareVersion("1.0.0", "1.0.1") < 0);
        assertTrue(UpgradeThread.compareVersion("1.2", "1.1.9") > 0);
        assertTrue(UpgradeThread.compareVersion("1.0", "1.0.0") < 0);
        assertEquals(0, UpgradeThread.compareVersion("2.0.1", "2.0.1"));
    }

    @Test
    public void anUpgradeRunDownloadsTheNewerEngineAndReloadsIt() throws Exception {
        resetSdk();
        Context app = RuntimeEnvironment.getApplication();
        // getInstance starts an UpgradeThread. Joining every live one for up to 10 s keeps that
        // run from overlapping the run this test starts.
        EmbededSDK.getInstance(app);
        // the upgrade check that getInstance starts ends before the server offers anything
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UpgradeThread) {
                t.join(10000);
            }
        }
        // The relative path resolves against the working directory, so the test needs the build
        // output of the module it runs in.
        byte[] engine = java.nio.file.Files.readAllBytes(new File("target/classes/com/yy/pay/sdk/embedded_pay").toPath());
        // Under Robolectric the new engine's files are read through the class path (see README).
        File newVersion = new File("target/test-classes/com/yy/pay/sdk/embedded.properties");
        // The server offers version 1.0.1 with those bytes and runs the callback. The callback
        // writes pay.version=1.0.1 into the properties file that the reloaded engine reads.
        stub.UpgradeServer server = new stub.UpgradeServer("1.0.1", engine, () -> {
            newVersion.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(newVersion)) {
                out.write("pay.version=1.0.1".getBytes());
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            // run() is called directly, so the upgrade happens on this thread and is done before
            // the assertions.
            new UpgradeThread(app).run();
        } finally {
            server.close();
            // Deleted in finally so that later tests see the engine's original version.
            newVersion.delete();
        }
        // Exactly one download is expected. yy_pay then records version 1.0.1 and the file name
        // yy_pay_1.0.1.apk, and that file must exist.
        assertEquals(1, server.downloads);
        assertEquals("1.0.1", app.getSharedPreferences("yy_pay", 0).getString("version", ""));
        assertEquals("yy_pay_1.0.1.apk", app.getSharedPreferences("yy_pay", 0).getString("file", ""));
        assertTrue(app.getFileStreamPath("yy_pay_1.0.1.apk").exists());
    }
}
