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

    private static void call(Object target, String name) throws Exception {
        Method m = fish.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(target);
    }

    @Test
    public void launchInflatesTheGameViewAndSurvivesPauseAndResume() {
        ActivityController<fish> controller = Robolectric.buildActivity(fish.class).setup();
        fish activity = controller.get();
        assertNotNull(activity.findViewById(com.jj.ED.R.string.action_settings));
        assertEquals(Cocos2dxGLSurfaceView.class, activity.findViewById(com.jj.ED.R.string.action_settings).getClass());
        controller.pause().resume();
        assertEquals("cm", fish.getProvidersID());
    }

    @Test
    public void exitDialogConfirmEndsTheGameAndCancelDismisses() throws Exception {
        fish activity = Robolectric.buildActivity(fish.class).setup().get();
        call(activity, "exitMsg");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出深海捕鱼2？", shadowOf(dialog).getTitle().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dialog.isShowing());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            call(activity, "exitMsg");
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(saved);
        }
        assertTrue(out.toString().contains("nativeExit()"));
    }
}
