/*
 * Robolectric tests of the free pay plug-in driven through the game activity: before each test the
 * pay hosts point at the stub pay server, the fish activity starts, and the test waits until
 * PayConfig.orderStatus reaches 2. They cover channel fetching, refusal of bad orders with code 9,
 * a pay queued while the plug-in loads, the entry's mapping of plug-in failure codes to game
 * codes, paying from a balance, resending stored sync messages, login, and packet round trips.
 * Static state in PayConfig, FreePayment and FreeAccount is shared between tests, so several tests
 * put back what they change.
 */
package com.mellario.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.jj.ED.TestHost;
import com.mellario.free.account.FreeAccount;
import com.mellario.free.pay.PayConfig;
import com.mellario.free.pay.PaymentUtils;
import com.mellario.sdkproxy.entry.SdkProxyEntry;
import com.miterix.fish.fish;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /** Records every call that reaches it, as "name:args". */
    public static class Recorder implements OnPayListener, OnFetchPayChannelsListener {
        /**
         * Synchronized because the test thread reads the list while callbacks may add to it from
         * another thread.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        public PayChannel[] channels;

        public void onPaySuccess(PayOrder order) {
            calls.add("success");
        }

        public void onPayFailure(int code, String msg) {
            // Only the code is recorded, so assertions compare strings such as failure:9.
            calls.add("failure:" + code);
        }

        public void onFetchPayChannelSuccess(PayChannel[] channels) {
            this.channels = channels;
            calls.add("channels:" + channels.length);
        }

        public void onGetPayChannelFailure(int code, String msg) {
            calls.add("channelFailure:" + code);
        }

        public void onLoginSuccess(String userId, String userName, String nick, String token) {
            calls.add("login:" + userId + ":" + userName + ":" + token);
        }

        public void onLoginFailure(int code, String msg) {
            calls.add("loginFailure:" + code);
        }
    }

    /** The game's side of a pay. */
    public static class GameListener implements com.mellario.sdkproxy.OnPayListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public void onPaySuccess(com.mellario.sdkproxy.PayOrder order) {
            calls.add("success");
        }

        public void onPayFailure(int code, String desc) {
            calls.add("failure:" + code);
        }
    }

    private fish activity;

    @Before
    public void startGame() throws Exception {
        TestHost.payServer();
        activity = Robolectric.buildActivity(fish.class).setup().get();
        // The balance test sets orderStatus to 0 and waits for 2 again after refetching channels.
        TestHost.await(() -> PayConfig.orderStatus == 2);
    }

    private static PayOrder order(long amount, String title) {
        PayOrder order = new PayOrder();
        order.orderCode = "T1";
        order.payAmount = amount;
        order.title = title;
        return order;
    }

    /**
     * Writes FreePayment's private static loadStatus by reflection; the tests set 1 and later put
     * back 3.
     */
    private static void setLoadStatus(int status) throws Exception {
        Field f = FreePayment.class.getDeclaredField("loadStatus");
        f.setAccessible(true);
        f.set(null, status);
    }

    @Test
    public void initFetchesTheChannelsAndFetchPayChannelsHandsThemOver() throws Exception {
        // init loaded the "bin" plug-in
        assertTrue(PayConfig.offline);
        Recorder recorder = new Recorder();
        FreePayment.fetchPayChannels(recorder);
        // Waits until three channels have arrived; the first is the SMS channel with id 0 and the
        // second has id 1.
        TestHost.await(() -> recorder.calls.contains("channels:3"));
        assertEquals("短信支付", recorder.channels[0].name);
        assertEquals(0, recorder.channels[0].id);
        assertEquals(1, recorder.channels[1].id);
    }

    @Test
    public void badOrdersAreRefusedWithCodeNine() throws Exception {
        Recorder recorder = new Recorder();
        // A negative amount and an empty title are each refused.
        FreePayment.pay(order(-1, "coins"), recorder);
        FreePayment.pay(order(100, ""), recorder);
        TestHost.await(() -> recorder.calls.size() == 2);
        // Both refusals are reported with code 9, in call order and with nothing else.
        assertEquals(Collections.nCopies(2, "failure:9"), recorder.calls);

        Recorder plugin = new Recorder();
        // The plug-in side refuses a negative amount with code 9 as well.
        new FreePaymentReal().pay(-1, order(-5, "coins"), plugin);
        TestHost.await(() -> plugin.calls.contains("failure:9"));
        // an order object without the order fields is refused too, whatever order came before
        com.mellario.free.pay.OrderInfo earlier = new com.mellario.free.pay.OrderInfo();
        earlier.price = 400;
        earlier.productName = "coins";
        PayConfig.orderInfo = earlier;
        // The -1 return is checked directly, and the callback adds the second failure:9.
        assertEquals(-1, new FreePaymentReal().pay(-1, new Object(), plugin));
        TestHost.await(() -> plugin.calls.size() == 2);
        assertEquals(Collections.nCopies(2, "failure:9"), plugin.calls);
        // Clears paying so the refused pays do not leave later tests seeing a pay in progress.
        PayConfig.paying = false;
    }

    @Test
    public void aPayMadeWhileThePluginLoadsRunsOnceItHasLoaded() throws Exception {
        // With loadStatus 1, init runs the load again and the pay is held instead of run.
        setLoadStatus(1);
        FreePayment.init();
        PayOrder order = order(400, "coins");
        FreePayment.pay(order, new Recorder());
        // Still null right after pay returns, so the order is recorded later, not inside pay.
        assertNull(PayConfig.pendingRequest);
        TestHost.await(() -> PayConfig.pendingRequest == order);
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the dialog that then shows ends the pay, which the wait on paying going false
        // confirms.
        ShadowDialog.getLatestDialog().cancel();
        TestHost.await(() -> !PayConfig.paying);
    }

    @Test
    public void theEntryMapsThePluginsFailureCodes() throws Exception {
        GameListener game = new GameListener();
        SdkProxyEntry entry = new SdkProxyEntry();
        // 7, the user cancels the channel dialog: 301
        entry.pay(activity, new com.mellario.sdkproxy.PayOrder("coins", 400, "A", "coins", ""), game);
        // Waiting for both the dialog and paying makes the cancel hit the dialog of this pay.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && PayConfig.paying);
        ShadowDialog.getLatestDialog().cancel();
        TestHost.await(() -> game.calls.contains("failure:301"));
        // 9, a bad order: 103
        entry.pay(activity, new com.mellario.sdkproxy.PayOrder("", 400, "B", "", ""), game);
        TestHost.await(() -> game.calls.contains("failure:103"));
        // 1, the plug-in is not loaded: 101
        setLoadStatus(1);
        entry.pay(activity, new com.mellario.sdkproxy.PayOrder("coins", 400, "C", "coins", ""), game);
        TestHost.await(() -> game.calls.contains("failure:101"));
        // Puts loadStatus back to 3 for the tests that follow.
        setLoadStatus(3);
    }

    @Test
    public void aBalanceThatCoversThePricePaysThroughThePayServer() throws Exception {
        stub.PayServer server = TestHost.payServer();
        // With a balance of 1000 and a price of 400, success leaves 1000 - 400 = 600 on the
        // server.
        server.balance = 1000;
        PayConfig.orderStatus = 0;
        try {
            // orderStatus was set to 0 before this refetch, so the wait below proves a new fetch
            // finished after the balance changed.
            PayConfig.controller.fetchChannels();
            TestHost.await(() -> PayConfig.orderStatus == 2);
            Recorder recorder = new Recorder();
            FreePayment.pay(order(400, "coins"), recorder);
            TestHost.await(() -> recorder.calls.contains("success"));
            assertEquals(600, server.balance);
        } finally {
            // Both the server balance and PayConfig's private balance are zeroed so the balance
            // does not reach other tests.
            server.balance = 0;
            Field balance = PayConfig.class.getDeclaredField("balance");
            balance.setAccessible(true);
            balance.set(null, 0L);
        }
    }

    @Test
    public void storedSyncMessagesAreResentInABatch() throws Exception {
        stub.PayServer server = TestHost.payServer();
        String url = "http://" + server.host() + "/clientsync";
        byte[] stored = PaymentUtils.packData("hhohs", 7, PaymentUtils.xorChainDecode(new byte[] { 1, 2 }), url);
        android.content.SharedPreferences prefs = activity.getSharedPreferences("SYNC_BAK", 0);
        // One packed message is stored hex-encoded in SYNC_BAK with a count of 1.
        prefs.edit().putInt("sync_msgs_num", 1).putString("sync_msgs", PaymentUtils.bytesToHex(stored)).commit();
        int before = server.requests.size();
        com.mellario.free.pay.PaySender.getInstance().setActivity(activity);
        com.mellario.free.pay.PaySender.getInstance().resendPending();
        // Done when a new request has reached the server and the stored count is 0; defaulting to
        // 1 keeps a missing key from passing.
        TestHost.await(() -> server.requests.size() > before && prefs.getInt("sync_msgs_num", 1) == 0);
        // The first request after the resend is to the clientsync path.
        assertEquals("clientsync", server.requests.get(before));
    }

    @Test
    public void loginGoesThroughTheAccountService() throws Exception {
        Recorder recorder = new Recorder();
        new SdkProxyEntry().login(activity, recorder);
        // Before FreeAccount.result is set to 0, the login fails with code 103.
        TestHost.await(() -> recorder.calls.contains("loginFailure:103"));
        FreeAccount.result = 0;
        FreeAccount.userId = 42;
        FreeAccount.userName = "player";
        FreeAccount.token = "tk";
        try {
            new SdkProxyEntry().login(activity, recorder);
            TestHost.await(() -> recorder.calls.contains("login:42:player:tk"));
        } finally {
            // Puts result back to 1 in finally so later tests do not see a signed-in account.
            FreeAccount.result = 1;
        }
    }

    @Test
    public void packetsAndTheXorChainRoundTrip() {
        byte[] payload = { 9, 8, 7 };
        // Six values packed with format hhohsbibs unpack to six fields of the asserted types:
        // short, byte[], String, byte, int and String.
        byte[] packet = PaymentUtils.packData("hhohsbibs", 7, payload, "http://h/p", 3, 123456, "名字");
        Object[] fields = PaymentUtils.unpackData("hhohsbibs", packet, 0);
        assertEquals((short) 7, fields[0]);
        assertArrayEquals(payload, (byte[]) fields[1]);
        assertEquals("http://h/p", fields[2]);
        assertEquals((byte) 3, fields[3]);
        assertEquals(123456, fields[4]);
        assertEquals("名字", fields[5]);
        // An extra trailing i asks for more than the packet holds, and unpackData returns null
        // instead of throwing.
        assertNull(PaymentUtils.unpackData("hhohsbibsi", packet, 0));

        byte[] copy = packet.clone();
        // xorChainDecode works in place and returns its argument; encoding that result gives back
        // the original packet, so the two invert each other.
        assertSame(copy, PaymentUtils.xorChainDecode(copy));
        assertArrayEquals(packet, PaymentUtils.xorChainEncode(copy));
        // Hex encoding and decoding round-trip the packet byte for byte.
        assertArrayEquals(packet, PaymentUtils.hexToBytes(PaymentUtils.bytesToHex(packet)));
    }
}
