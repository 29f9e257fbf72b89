/*
 * Robolectric tests that drive an in-game purchase end to end through three pay channels: SMS,
 * Alipay and a signed-in card channel. Each test calls TestHost.payServer(), builds the fish
 * activity, and opens the channel grid for a pack through openChannels, which waits for the init
 * and then invokes the private addCoinMsg. A click on a grid item starts the channel. The tests
 * then wait with TestHost.await for dialogs or printed text, because the pay answers arrive
 * asynchronously. Each channel here ends unpaid, which shows up as a printed nativeAddCoin(-1);
 * the SMS and card paths also show a failure toast.
 */
package com.miterix.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.GridView;

import com.jj.ED.TestHost;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void smsPurchaseOfPackOneEndsUnpaidInOnPayFailure() throws Exception {
        TestHost.payServer();
        final fish activity = Robolectric.buildActivity(fish.class).setup().get();
        GridView grid = openChannels(activity, 1);
        // Pack 1 is expected to offer three channels, and position 0 is the one whose confirm
        // dialog sends an SMS.
        assertEquals(3, grid.getAdapter().getCount());
        grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
        // The id is resolved by name on each poll, and the wait repeats until the latest dialog
        // holds the confirm button.
        TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(id(activity, "comfirm_btn")) != null);
        ((Button) ShadowDialog.getLatestDialog().findViewById(id(activity, "comfirm_btn"))).performClick();
        // The shadow SmsManager records the last text sent, so its destination shows that the SMS
        // went to stub.PayServer.SMS_NUMBER.
        assertEquals(stub.PayServer.SMS_NUMBER,
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(id(activity, "button_right")) != null);
        // Output is opened before the click, so the text printed after the unpaid answer is
        // readable through out.text() while the wait polls.
        try (TestHost.Output out = new TestHost.Output()) {
            ((Button) ShadowDialog.getLatestDialog().findViewById(id(activity, "button_right"))).performClick();
            TestHost.await(() -> out.text().contains("nativeAddCoin(-1)"));
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPurchaseReachesThePayServiceAndEndsUnpaid() throws Exception {
        TestHost.payServer();
        final fish activity = Robolectric.buildActivity(fish.class).setup().get();
        // Called before the grid opens. Position 1 of pack 2 is then expected to reach
        // AlixPayService, whose Pay records the order and answers status 6001 with success="false"
        // while its paid flag stays false.
        TestHost.alipayInstalled(activity);
        GridView grid = openChannels(activity, 2);
        try (TestHost.Output out = new TestHost.Output()) {
            grid.getOnItemClickListener().onItemClick(grid, null, 1, 1);
            TestHost.await(() -> out.text().contains("nativeAddCoin(-1)"));
        }
        // The order string handed to the service is expected to carry price=600 for this pack.
        assertTrue(com.alipay.android.app.AlixPayService.lastOrder.contains("price=600"));
    }

    @Test
    public void signedInCardChannelPurchaseEndsUnpaidInOnPayFailure() throws Exception {
        TestHost.payServer();
        // FreeAccount's login answers with this static value, so 0 here replaces the default 1.
        // Because the field is shared, finally puts back 1 for every later test.
        com.mellario.free.account.FreeAccount.result = 0;
        try {
            final fish activity = Robolectric.buildActivity(fish.class).setup().get();
            GridView grid = openChannels(activity, 3);
            try (TestHost.Output out = new TestHost.Output()) {
                // Position 2 of pack 3 is the card channel, which goes through the sign-in first.
                grid.getOnItemClickListener().onItemClick(grid, null, 2, 2);
                TestHost.await(() -> out.text().contains("nativeAddCoin(-1)"));
            }
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        } finally {
            com.mellario.free.account.FreeAccount.result = 1;
        }
    }

    /** The game asks to buy the pack, once init has answered; returns the channel grid shown. */
    private static GridView openChannels(fish activity, int pack) throws Exception {
        TestHost.await(() -> com.mellario.free.pay.PayConfig.orderStatus == 2);
        Method addCoinMsg = fish.class.getDeclaredMethod("addCoinMsg", int.class);
        addCoinMsg.setAccessible(true);
        // Invokes the private addCoinMsg with the pack number. Its dialog appears asynchronously,
        // so the grid is fetched only after the wait below finds it.
        addCoinMsg.invoke(activity, pack);
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id(activity, "main_menu_gridview")) != null);
        return (GridView) ShadowDialog.getLatestDialog().findViewById(id(activity, "main_menu_gridview"));
    }

    private static int id(fish activity, String name) {
        // getIdentifier resolves an id by its resource name in the app's own package and returns 0
        // when no such id exists.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
