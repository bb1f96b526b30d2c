/*
 * Robolectric tests for app startup: language choice, the version name, MainActivity's device info
 * and its resend of pending orders, and the MAC lookup on a device without one. GameServerStub
 * stands in for the API server and hands back each request's parameters as plain JSON through
 * param.
 */
package com.ralnovik.akuma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ralnovik.akuma.dao.OrderDao;
import com.ralnovik.akuma.util.Util;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    @Config(qualifiers = "ja")
    public void japaneseDeviceGetsJapanese() {
        // Robolectric's "ja" qualifier sets the device locale; the app must keep Japanese and load
        // the Japanese app name.
        assertEquals("ja", java.util.Locale.getDefault().getLanguage());
        assertEquals("アクマ", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherLanguagesGetEnglish() {
        // A French device must fall back to English, not French, since only Japanese is kept.
        assertEquals("en", java.util.Locale.getDefault().getLanguage());
        assertEquals("Akuma", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void appVersionIsManifestVersionName() {
        assertEquals("1.0", RalnovikApplication.getAppVersionName());
    }

    @Test
    public void mainActivityFillsDeviceInfoAndResendsPendingOrders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OrderDto dto = new OrderDto();
        dto.orderID = "o1";
        // A purchaseState 0 order for product p1 with notification n1, built by BillingTest.
        dto.singnedData = BillingTest.signedData(0);
        dto.signature = "sig";
        new OrderDao().insertOrder(app, dto);
        GameServerStub server = new GameServerStub();
        // Verified, so the resend completes the order instead of leaving it pending.
        server.setVerified(true);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Two seconds of looper time let the resend's server call and its completion run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            server.stop();
        }

        assertNotNull(MainActivity.macAddress);
        assertNotNull(MainActivity.userAGent);
        JSONObject param = new JSONObject(server.param(0));
        assertEquals(MainActivity.macAddress, param.getString("mac"));
        // productId comes from the signed data, since the DTO has no product field.
        assertEquals("p1", param.getString("productId"));
        // null means no order remains uncompleted after the resend.
        assertNull(new OrderDao().getUncompletedOrder(app));
    }

    @Test
    public void macLookupEndsOnDeviceWithoutMac() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(null);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Runs on its own daemon thread with a 30-second bound, so a lookup that never returns
        // fails the test instead of hanging the run.
        FutureTask<String> mac = new FutureTask<String>(() -> Util.getMacAddressNoThread(app));
        Thread thread = new Thread(mac);
        thread.setDaemon(true);
        thread.start();
        assertNull(mac.get(30, TimeUnit.SECONDS));
    }
}
