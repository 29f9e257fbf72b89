/*
 * Runs the game activity under Robolectric against the stub pay server and Alipay update server,
 * then replays the comma-separated actions from the actions system property, each written as name
 * or name:argument. After each action it drains the main looper and prints the texts of the latest
 * shown dialog, the latest toast, the last sent SMS, the last Alipay service order and the pay
 * server's requests. tap, alipayInstalled, signedIn and startPay are handled specially; any other
 * name is invoked reflectively on the activity as a no-argument or int method.
 */
package com.jj.ED;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.miterix.fish.fish;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: the game activity in Robolectric, driven by the taps in -Dactions (see README),
 * printing what the app shows and does. Not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private fish activity;

    @Test
    public void run() throws Exception {
        stub.PayServer server = new stub.PayServer();
        new stub.AlipayUpdateServer(true, "alipay service installer (stand-in)".getBytes("UTF-8"));
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Committed before the activity is built, so any read of the FSSDK develop flag during
        // startup already sees true.
        app.getSharedPreferences("FSSDK", Context.MODE_PRIVATE).edit().putBoolean("develop", true).commit();
        // Storage is marked mounted before the URLManager file is written under its directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File hosts = new File(Environment.getExternalStorageDirectory(), "freesky/URLManager");
        hosts.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(hosts)) {
            // The payment, SMS sync and dev host keys all point at the one local pay server, whose
            // request list is printed after every action.
            w.write("{\"PAY_PAYMENT_HOST\":\"" + server.host() + "\",\"PAY_PAYMENT_SMS_SYNC_HOST\":\"" + server.host()
                    + "\",\"PAY_PAYMENT_DEV_HOST\":\"" + server.host() + "\"}");
        }
        ActivityController<fish> controller = Robolectric.buildActivity(fish.class).setup();
        // The pause and resume after setup run the activity's resume path a second time.
        controller.pause().resume();
        activity = controller.get();
        System.out.println("started " + activity.getClass().getName());
        settle();
        // An unset property gives one empty action, which is skipped, as are empty entries such as
        // the middle of "a,,b".
        for (String action : System.getProperty("actions", "").split(",")) {
            if (action.isEmpty()) {
                continue;
            }
            System.out.println("> " + action);
            // Limit 2 keeps any further colons in the argument, so tap:A:B taps the text A:B.
            String[] a = action.split(":", 2);
            if (a[0].equals("tap")) {
                tap(a[1]);
            } else if (a[0].equals("alipayInstalled")) {
                TestHost.alipayInstalled(activity);
            } else if (a[0].equals("signedIn")) {
                com.mellario.free.account.FreeAccount.result = 0;
            } else if (a[0].equals("startPay")) {
                com.ys.shby.PayLogic.startPay(Integer.parseInt(a[1]), activity);
            } else if (a.length == 2) {
                Method m = fish.class.getDeclaredMethod(a[0], int.class);
                m.setAccessible(true);
                m.invoke(activity, Integer.parseInt(a[1]));
            } else {
                Method m = fish.class.getDeclaredMethod(a[0]);
                m.setAccessible(true);
                m.invoke(activity);
            }
            settle();
            // Only the latest dialog is printed, and only while it is showing, so a dismissed one
            // yields no line.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                StringBuilder texts = new StringBuilder();
                collect(dialog.getWindow().getDecorView(), texts);
                System.out.println("dialog:" + texts);
            }
            // Toast, SMS and order reads are not reset between actions, so an earlier one can
            // print again after later actions.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null) {
                System.out.println("sms: " + shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress()
                        + " " + shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
            }
            if (com.alipay.android.app.AlixPayService.lastOrder != null) {
                System.out.println("alipay service order: " + com.alipay.android.app.AlixPayService.lastOrder);
            }
            System.out.println("pay server requests: " + server.requests);
        }
        server.stop();
    }

    /**
     * Runs the main looper 50 times with 20 ms sleeps, about one second, so work posted from
     * background threads has time to reach the looper.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Collects only texts that are shown on screen, each non-empty one appended as [text] in
     * depth-first order.
     */
    private static void collect(View view, StringBuilder texts) {
        collect(view, texts, true);
    }

    private static void collect(View view, StringBuilder texts, boolean shownOnly) {
        if (view instanceof TextView && (!shownOnly || view.isShown()) && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, shownOnly);
            }
        }
    }

    /** Taps the shown button or channel whose text is given. */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !click(dialog.getWindow().getDecorView(), text)) {
            System.out.println("no button " + text);
        }
    }

    /**
     * AdapterViews are searched through their adapter, since their item views may not be children;
     * an item matches when any of its texts, shown or not, equals the given text exactly, and the
     * click goes through the item click listener with the position as the id.
     */
    private static boolean click(View view, String text) {
        if (view instanceof AdapterView) {
            AdapterView<?> grid = (AdapterView<?>) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                StringBuilder t = new StringBuilder();
                collect(item, t, false);
                if (t.toString().contains("[" + text + "]")) {
                    grid.getOnItemClickListener().onItemClick(grid, item, i, i);
                    return true;
                }
            }
        }
        // Other text views match only while shown and on their exact full text; the first match in
        // depth-first order is clicked.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // An AdapterView with no matching item has its children searched as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
