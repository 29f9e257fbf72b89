/*
 * Robolectric tests of pay result handling after the game activity has started and
 * PayConfig.orderStatus has reached 2: a RequestTask that finishes with no callback handler set on
 * PaySender, and SkyPay results posted to PayManager's handler as message 1000 with a query-string
 * payload.
 */
package com.mellario.free.pay;

import static org.junit.Assert.assertEquals;

import android.os.Handler;

import com.jj.ED.TestHost;
import com.mellario.free.PaymentTest.Recorder;
import com.miterix.fish.fish;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlingTest {

    @Before
    public void startGame() throws Exception {
        TestHost.payServer();
        Robolectric.buildActivity(fish.class).setup().get();
        TestHost.await(() -> PayConfig.orderStatus == 2);
    }

    @Test
    public void aRequestEndsCleanlyWithNoCallbackHandlerSet() throws Exception {
        PaySender sender = PaySender.getInstance();
        Handler saved = sender.callbackHandler;
        sender.setCallbackHandler(null);
        try {
            String url = "http://" + TestHost.payServer().host() + "/clientsync";
            // Run directly on the test thread; the test passes as long as no exception escapes
            // while the handler is null.
            new RequestTask(sender, 6, new byte[] { 1 }, url, 0).run();
        } finally {
            // The saved handler goes back in finally, since PaySender is a shared singleton.
            sender.setCallbackHandler(saved);
        }
    }

    @Test
    public void aSkyPayResultIsReportedOnceAndAnUnreadableOneFailsASoleChannel() throws Exception {
        PayManager host = PayManager.getInstance();
        Recorder recorder = new Recorder();
        PayConfig.payResult = recorder;
        // a paid SMS result while the game has asked for the channels (pay step 1)
        PayConfig.payStep = 1;
        PayConfig.paying = true;
        PayConfig.orderInfo = new OrderInfo();
        // The order price of 400 equals the result's pay_price of 400.
        PayConfig.orderInfo.price = 400;
        host.skyPayHandler.obtainMessage(1000, "msg_code=100&pay_status=102&pay_price=400").sendToTarget();
        TestHost.await(() -> recorder.calls.contains("success"));
        // a result that cannot be read, with one channel
        PayConfig.payStep = 0;
        PayConfig.paying = true;
        // A single empty channel leaves no other channel to turn to, so the unreadable result
        // fails with code 11.
        host.channelList = Collections.<Map<String, Object>> singletonList(new HashMap<String, Object>());
        try {
            host.skyPayHandler.obtainMessage(1000, "msg_code=100&pay_status").sendToTarget();
            TestHost.await(() -> recorder.calls.contains("failure:11"));
        } finally {
            // Restores the real channel list and the step and paying flags for other tests.
            host.channelList = host.loadPayChannels();
            PayConfig.payStep = 0;
            PayConfig.paying = false;
        }
        // Each result was reported exactly once, in order, with no extra calls.
        assertEquals(Arrays.asList("success", "failure:11"), recorder.calls);
    }
}
