/*
 * Robolectric tests that drive the billing flow with store broadcasts against BillingServiceStub
 * and GameServerStub. Each test sends a broadcast, runs the looper and the started services, then
 * checks the requests sent to the billing service, the parameters the server received, the stored
 * orders and the toasts. Purchase data comes from signedData, so its nonce is always one Security
 * issued.
 */
package com.ralnovik.akuma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ralnovik.akuma.dao.OrderDao;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.BillingServiceStub;
import stubs.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * %d is purchaseState: 0 drives the completed path and 1 the failed path.
     */
    static final String ORDER = "{\"orderId\":\"o1\",\"packageName\":\"com.ralnovik.akuma\",\"productId\":\"p1\",\"purchaseTime\":1,\"purchaseState\":%d}";

    private Application app;
    private BillingServiceStub billing;
    private GameServerStub server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        billing = new BillingServiceStub().install(app);
        server = new GameServerStub();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String signedData(int purchaseState) {
        // ORDER has only one "{", so notificationId n1 becomes the order's first field.
        // signedData(0) therefore gives
        // {"nonce":N,"orders":[{"notificationId":"n1","orderId":"o1",...,"purchaseState":0}]}.
        String order = String.format(ORDER, purchaseState).replace("{", "{\"notificationId\":\"n1\",");
        return "{\"nonce\":" + Security.generateNonce() + ",\"orders\":[" + order + "]}";
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Started services are run explicitly, after the looper has delivered the broadcast to the
        // receiver.
        BillingServiceStub.runStartedServices(app);
    }

    private void purchaseStateChanged(String signedData) {
        broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", "sig"));
        // One more second of looper time lets the server call and its result handling finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void inAppNotifyAsksForPurchaseInformation() {
        broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));

        Bundle request = billing.requests.get(0);
        assertEquals("GET_PURCHASE_INFORMATION", request.getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] {"n1"}, request.getStringArray("NOTIFY_IDS"));
        assertTrue(Security.isNonceKnown(request.getLong("NONCE")));
    }

    @Test
    public void verifiedPurchaseCompletesOrder() throws Exception {
        server.setVerified(true);
        boolean[] finished = {false};
        AppReceiver.setPurchaseFinishListener(() -> finished[0] = true);
        String signedData = signedData(0);

        purchaseStateChanged(signedData);

        Bundle confirm = billing.requests.get(0);
        assertEquals("CONFIRM_NOTIFICATIONS", confirm.getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] {"n1"}, confirm.getStringArray("NOTIFY_IDS"));
        // The key parameter is itself a JSON string, so it is parsed a second time to reach
        // signature and singnedData.
        JSONObject key = new JSONObject(new JSONObject(server.param(0)).getString("key"));
        assertEquals("sig", key.getString("signature"));
        assertEquals(signedData, key.getString("singnedData"));
        assertEquals(1, new OrderDao().getOrderWithOrderID(app, "o1").get(0).completionFlg);
        assertEquals(app.getString(R.string.dialog_msg_billing_ok_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(finished[0]);
    }

    @Test
    public void unverifiedPurchaseStaysPending() {
        // Without setVerified(true), the server stub's reply does not verify the purchase.
        purchaseStateChanged(signedData(0));

        // Exactly one server call: an unverified reply is not retried.
        assertEquals(1, server.bodies().size());
        ArrayList<OrderDto> pending = new OrderDao().getUncompletedOrder(app);
        assertEquals("o1", pending.get(0).orderID);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void failedPurchaseStateShowsNgToast() {
        server.setVerified(true);
        purchaseStateChanged(signedData(1));

        assertEquals(app.getString(R.string.dialog_msg_billing_ng_msg), ShadowToast.getTextOfLatestToast());
        // A failed purchase state stores no order at all, so the table stays empty and getOrderAll
        // returns null.
        assertNull(new OrderDao().getOrderAll(app));
    }

    @Test
    public void unreachableServerIsRetriedFiftyTimes() {
        // With the server stopped, every call fails with an IOException that is logged under the
        // AppReceiver tag.
        server.stop();
        purchaseStateChanged(signedData(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        long attempts = ShadowLog.getLogsForTag("AppReceiver").stream().filter(l -> l.throwable instanceof java.io.IOException).count();
        // One first attempt plus fifty retries, all within the five idle minutes.
        assertEquals(1 + 50, attempts);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Nothing remains scheduled, so the retries stop after the fiftieth.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals(1, new OrderDao().getUncompletedOrder(app).size());
    }

    @Test
    public void emptyOrdersSendNothing() {
        // An empty orders array gives confirmNotifications no ids, so neither the server nor the
        // billing service is called.
        purchaseStateChanged("{\"nonce\":1,\"orders\":[]}");

        assertEquals(0, server.bodies().size());
        assertEquals(0, billing.requests.size());
    }

    @Test
    public void responseCodeIsLoggedByName() {
        broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 7L).putExtra("response_code", 1));

        // 7L and 1 must appear as "request id:7 response:RESULT_USER_CANCELED", the code printed
        // by its enum name.
        assertTrue(ShadowLog.getLogsForTag("AppService").stream()
                .anyMatch(l -> l.msg.equals("request id:7 response:RESULT_USER_CANCELED")));
    }

    @Test
    public void billingV3ListenerGetsServerVerdict() {
        ArrayList<Boolean> results = new ArrayList<Boolean>();
        AppReceiver.setPurchaseFinishListenerBillingV3(results::add);
        String purchase = String.format(ORDER, 0);

        // Called directly, without broadcasts; the first call meets an unverified server and must
        // report false.
        new AppReceiver().new PurchaseVerifyBillingV3().callPurcaseVerifyApi(app, purchase, "sig");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.setVerified(true);
        new AppReceiver().new PurchaseVerifyBillingV3().callPurcaseVerifyApi(app, purchase, "sig");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The verdicts arrive in call order, and only the verified one completes order o1.
        assertEquals(java.util.Arrays.asList(false, true), results);
        assertEquals(1, new OrderDao().getOrderWithOrderID(app, "o1").get(0).completionFlg);
    }
}
