/*
 * Manual runner that starts the app and feeds it one store broadcast of each kind given on the
 * command line, then prints what happened. A billing stub and a server stub stand in for the store
 * and the API server.
 */
package com.ralnovik.akuma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralnovik.akuma.dao.OrderDao;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.BillingServiceStub;
import stubs.GameServerStub;

/**
 * アプリの起動例（テストとしては拾われない）。Robolectric がホストとして RalnovikApplication と
 * MainActivity を起動し、-D で渡されたストアのブロードキャストを送ってログ、トースト、注文を表示する。
 * -Dnotification_id=... / -Dsigned_data=... -Dsignature=... / -Drequest_id=... -Dresponse_code=...
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        // Sends Robolectric log output to stdout so the AppService and receiver logs appear in the
        // run.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The stub is installed before the activity starts, so any billing bind from then on
        // reaches it.
        new BillingServiceStub().install(app);
        GameServerStub server = new GameServerStub();
        try {
            // MainActivity.onCreate fills the mac and user agent and resends pending orders, so
            // the printout must come after setup.
            Robolectric.buildActivity(MainActivity.class).setup();
            System.out.println("version: " + RalnovikApplication.getAppVersionName()
                    + ", mac: " + MainActivity.macAddress + ", user agent: " + MainActivity.userAGent);

            String notifyId = System.getProperty("notification_id");
            if (notifyId != null) {
                app.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notifyId));
            }
            String signedData = System.getProperty("signed_data");
            if (signedData != null) {
                // The signature defaults to empty when not given.
                app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                        .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", System.getProperty("signature", "")));
            }
            String requestId = System.getProperty("request_id");
            if (requestId != null) {
                app.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                        .putExtra("request_id", Long.parseLong(requestId))
                        .putExtra("response_code", Integer.parseInt(System.getProperty("response_code", "0"))));
            }
            // Idling the main looper delivers the broadcasts; runStartedServices then runs the
            // services the receivers started.
            shadowOf(Looper.getMainLooper()).idle();
            BillingServiceStub.runStartedServices(app);
            // Five more seconds of looper time let delayed server calls and retries finish before
            // the summary.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        } finally {
            // Stopped in finally, so the server stub is shut down even when a step throws.
            server.stop();
        }

        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast());
        }
        ArrayList<OrderDto> orders = new OrderDao().getOrderAll(app);
        // getOrderAll returns null for an empty table, hence the empty-list substitute.
        for (OrderDto dto : orders == null ? new ArrayList<OrderDto>() : orders) {
            System.out.println("order: _id=" + dto.id + " order_id=" + dto.orderID + " completion_flg=" + dto.completionFlg);
        }
    }
}
