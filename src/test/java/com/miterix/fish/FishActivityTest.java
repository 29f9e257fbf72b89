/*
 * Robolectric tests for the fish activity: its launch and lifecycle, the exit dialog, the channel
 * id it loads, and how SimCardInfo names the mobile operator. Each test builds its own activity
 * with Robolectric.buildActivity(...).setup(), and private methods are reached through reflection.
 * Work queued on the main looper is flushed with an explicit idle() before any result is
 * inspected. The exit path leaves nothing to check in the views, so it is checked by capturing
 * System.out and searching the printed text.
 */
package com.miterix.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FishActivityTest {

    /**
     * Looks up a no-argument method declared on fish itself (not inherited), makes it callable
     * even if private, and runs it on target. A wrong name throws NoSuchMethodException, and an
     * exception inside the method comes back wrapped in InvocationTargetException.
     */
    private static void call(Object target, String name) throws Exception {
        Method m = fish.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(target);
    }

    @Test
    public void launchInflatesTheGameViewAndSurvivesPauseAndResume() {
        // setup() runs the activity through create, start and resume, so the layout is inflated
        // before the view lookups below.
        ActivityController<fish> controller = Robolectric.buildActivity(fish.class).setup();
        fish activity = controller.get();
        assertNotNull(activity.findViewById(com.jj.ED.R.id.gl_view));
        // Compares the exact class rather than using instanceof, so a subclass of
        // Cocos2dxGLSurfaceView in that slot would fail.
        assertEquals(Cocos2dxGLSurfaceView.class, activity.findViewById(com.jj.ED.R.id.gl_view).getClass());
        // Drives a pause and then a resume to show that both callbacks run without throwing; the
        // static provider id is then expected to read cm.
        controller.pause().resume();
        assertEquals("cm", fish.getProvidersID());
    }

    @Test
    public void exitDialogConfirmEndsTheGameAndCancelDismisses() throws Exception {
        fish activity = Robolectric.buildActivity(fish.class).setup().get();
        call(activity, "exitMsg");
        // The dialog is shown through the main looper, so the queue is drained before Robolectric
        // is asked for the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出深海捕鱼2？", shadowOf(dialog).getTitle().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains again so the dismissal caused by the cancel click has taken effect before
        // isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dialog.isShowing());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // The PrintStream flushes on every println, so the buffer already holds the printed lines
        // when the assertion reads it.
        System.setOut(new PrintStream(out, true));
        try {
            // A second exitMsg call builds a fresh dialog, and the confirm button is pressed on
            // that one.
            call(activity, "exitMsg");
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so that a throwing click does not leave System.out redirected
            // for later tests.
            System.setOut(saved);
        }
        assertTrue(out.toString().contains("nativeExit()"));
    }

    @Test
    public void channelIdComesFromMmiapXml() throws Exception {
        fish activity = Robolectric.buildActivity(fish.class).setup().get();
        // LoadChannelID takes a Context; the activity serves both as the call target and as that
        // Context, and the test expects ten zeros back.
        Method load = fish.class.getDeclaredMethod("LoadChannelID", android.content.Context.class);
        load.setAccessible(true);
        assertEquals("0000000000", load.invoke(activity, activity));
    }

    @Test
    public void simCardInfoTellsTheOperatorFromTheSubscriberId() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Granted first so that SimCardInfo may read the subscriber id and SIM data from the
        // shadow TelephonyManager.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // Each row pairs a subscriber id with the expected provider: the prefixes 46000, 46006 and
        // 46003 give cm, cu and ct, and an id outside 460, such as 310260..., gives none.
        String[][] cases = { { "460001234567890", "cm" }, { "460061234567890", "cu" },
                { "460031234567890", "ct" }, { "310260000000000", "none" } };
        for (String[] c : cases) {
            shadowOf(tm).setSubscriberId(c[0]);
            // A new SimCardInfo for each row, so each one reads the subscriber id that was just
            // set on the shadow.
            assertEquals(c[1], new SimCardInfo(app).getProvidersID());
        }
        shadowOf(tm).setSubscriberId(null);
        // With no subscriber id, the SIM operator 46007 is expected to decide the provider, giving
        // cm.
        shadowOf(tm).setSimOperator("46007");
        assertEquals("cm", new SimCardInfo(app).getProvidersID());
        shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(android.telephony.TelephonyManager.SIM_STATE_ABSENT, new SimCardInfo(app).getSIMCardState());
    }
}
