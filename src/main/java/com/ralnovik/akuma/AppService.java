/*
 * Relays in-app billing work between the app and the store's billing service. onStartCommand turns
 * each incoming intent into a request Bundle built by makeRequestBundle, or only logs a response
 * code. runRequest sends that Bundle at once when the service is connected; otherwise it queues
 * the Bundle and binds. onServiceConnected then drains the queue in arrival order. mService,
 * mBound and mPendingRequests are the state these steps share, and all of it is reset only by the
 * connection callbacks and onDestroy.
 */
package com.ralnovik.akuma;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.ralnovik.akuma.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金サービスとの通信
 */
public class AppService extends Service implements ServiceConnection {

    private static final String TAG = "AppService";

    /** 購入リクエストのID */
    public static long PURCHASE_REQUEST_ID = -1;

    /**
     * Set only by onServiceConnected and cleared by onServiceDisconnected; while it is null every
     * request must wait in mPendingRequests.
     */
    private IMarketBillingService mService;
    /**
     * True once bindService reported success; it stops runRequest from binding again while
     * requests wait, and tells onDestroy whether unbindService is needed.
     */
    private boolean mBound = false;
    /** 接続待ちのリクエスト */
    private LinkedList<Bundle> mPendingRequests = new LinkedList<Bundle>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service only works through intents passed
        // to startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so there is nothing to send.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if ("com.example.subscriptions.GET_PURCHASE_INFORMATION".equals(action)) {
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            // Security keeps this nonce so a later reply carrying it can be matched with
            // isNonceKnown.
            request.putLong("NONCE", Security.generateNonce());
            // Exactly one id per intent; if the extra is missing, the array holds a single null.
            request.putStringArray("NOTIFY_IDS", new String[] {intent.getStringExtra("notification_id")});
            runRequest(request);
        }
        else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            confirmNotifications(intent.getStringExtra("inapp_signed_data"));
        }
        else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            long requestId = intent.getLongExtra("request_id", -1);
            // A missing response_code falls back to RESULT_ERROR's ordinal. For example,
            // response_code 1 logs RESULT_USER_CANCELED, while an out-of-range code such as 9 also
            // logs RESULT_ERROR.
            int responseCodeIndex = intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal());
            Logger.d(TAG, "request id:" + requestId + " response:" + Consts.ResponseCode.valueOf(responseCodeIndex));
        }
        return START_NOT_STICKY;
    }

    /**
     * 署名データの各注文の通知を確認する
     * @param signedData 署名データ
     */
    private void confirmNotifications(String signedData) {
        ArrayList<String> notifyIds = new ArrayList<String>();
        try {
            JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                String notifyId = orders.getJSONObject(i).optString("notificationId");
                // optString returns "" when an order has no notificationId, so such orders are
                // skipped rather than confirmed with an empty id.
                if (!"".equals(notifyId)) {
                    notifyIds.add(notifyId);
                }
            }
        } catch (JSONException e) {
            // Ids collected before the parse error stay in the list and are still confirmed below.
            Logger.e(TAG, e.getMessage(), e);
        }
        // An empty orders array sends nothing, so the billing service is not bound when there is
        // no work.
        if (!notifyIds.isEmpty()) {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", notifyIds.toArray(new String[0]));
            runRequest(request);
        }
    }

    private Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 2);
        request.putString("PACKAGE_NAME", getPackageName());
        return request;
    }

    /**
     * 課金サービスにリクエストを送る。未接続なら接続後に送る
     */
    private void runRequest(Bundle request) {
        if (mService != null) {
            sendRequest(request);
            return;
        }
        // The request is queued before binding, so onServiceConnected finds it whenever the
        // connection arrives.
        mPendingRequests.add(request);
        if (!mBound) {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
            mBound = bindService(intent, this, BIND_AUTO_CREATE);
            // If binding fails, the request stays queued and mBound stays false, so the next
            // runRequest tries to bind again.
            if (!mBound) {
                Logger.d(TAG, "billing service is not available");
            }
        }
    }

    private void sendRequest(Bundle request) {
        try {
            // This is a blocking binder call; RESPONSE_CODE goes through Consts, so an unknown
            // code prints as RESULT_ERROR.
            Bundle response = mService.sendBillingRequest(request);
            Logger.d(TAG, request.getString("BILLING_REQUEST") + " response:"
                    + Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE")) + " request id:" + response.getLong("REQUEST_ID"));
        } catch (RemoteException e) {
            // A failed call is only logged; the request is not queued again.
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // poll takes from the head, so requests go out in the order runRequest queued them.
        while (!mPendingRequests.isEmpty()) {
            sendRequest(mPendingRequests.poll());
        }
    }

    /**
     * While disconnected, mBound stays true, so runRequest only queues; the queue is flushed on
     * the next onServiceConnected.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // 接続は残り、再起動時に onServiceConnected が呼ばれる
        mService = null;
    }

    @Override
    public void onDestroy() {
        if (mBound) {
            unbindService(this);
        }
        super.onDestroy();
    }
}
