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
        ClassLoader.getSystemClassLoader().loadClass("com.yy.pay.PaymentFactory").getField("paid").set(null, paid);
    }

    private static void resetSdk() throws Exception {
        Field f = EmbededSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static String pay(fish activity, int payId) {
        try (TestHost.Output out = new TestHost.Output()) {
            PayLogic.startPay(payId, activity);
            return out.text();
        }
    }

    @Test
    public void payIdsMapToPacksAndTheUnpaidAnswerGivesMinusOne() throws Exception {
        fish activity = Robolectric.buildActivity(fish.class).setup().get();
        assertTrue(pay(activity, 2).contains("nativeAddCoin(-1)"));
        setEnginePaid(true);
        try {
            String out = pay(activity, 6);
            assertTrue(out, out.contains("nativeAddCoin(6)\nnativeAddCoin(3)"));
            assertTrue(pay(activity, 4).contains("nativeAddCoin(4)"));
        } finally {
            setEnginePaid(false);
        }
    }

    @Test
    public void aStoredEngineWithAWrongMd5FallsBackToTheEmbeddedOne() throws Exception {
        resetSdk();
        Context app = RuntimeEnvironment.getApplication();
        File stored = app.getFileStreamPath("yy_pay_9.apk");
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
        assertTrue(UpgradeThread.compareVersion("1.0.0", "1.0.1") < 0);
        assertTrue(UpgradeThread.compareVersion("1.2", "1.1.9") > 0);
        assertTrue(UpgradeThread.compareVersion("1.0", "1.0.0") < 0);
        assertEquals(0, UpgradeThread.compareVersion("2.0.1", "2.0.1"));
    }
}
