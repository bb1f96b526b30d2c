/*
 * Stand-in for Google Play's billing service: a plain binder that records every request Bundle and
 * answers RESPONSE_CODE 0 with a new REQUEST_ID. It reports no purchase (unpaid). install() and
 * runStartedServices() do the host's part under Robolectric: bind this binder to AppService's bind
 * intent, and run the services that the receiver starts.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;
import com.ralnovik.akuma.AppService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Every request gets the same answer, whatever it asks: RESPONSE_CODE 0, and REQUEST_ID 1, 2, 3
 * and so on for each stub; runStartedServices gives each started intent one create and
 * startCommand(0, 1), then idles the main looper.
 */
public class BillingServiceStub extends IMarketBillingService.Stub {

    public final List<Bundle> requests = new ArrayList<Bundle>();
    private long nextRequestId = 1;

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        requests.add(request);
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putLong("REQUEST_ID", nextRequestId++);
        return response;
    }

    public BillingServiceStub install(Application app) {
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "MarketBillingService"), this);
        return this;
    }

    public static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
