/*
 * Startup screen that stores the device MAC address and the default WebView user agent in static
 * fields. It then resends every order still marked uncompleted to the purchase verification API.
 */
package com.ralnovik.akuma;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.ralnovik.akuma.dao.OrderDao;
import com.ralnovik.akuma.util.Util;

import java.util.ArrayList;

/**
 * 起動画面
 */
public class MainActivity extends Activity {

    public static boolean ACTIVITY_HIDE_FLG = false;
    /** 課金完了 */
    public static boolean kakin_ok_status = false;
    public static String userAGent;
    public static String macAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled before the resends start; their API parameters carry this mac value.
        macAddress = Util.getMacAddressNoThread(this);
        userAGent = WebSettings.getDefaultUserAgent(this);

        // 未完了の注文を再送する
        ArrayList<OrderDto> orders = new OrderDao().getUncompletedOrder(this);
        // The DAO returns null, not an empty list, when no order is pending.
        if (orders != null) {
            for (OrderDto dto : orders) {
                new AppReceiver().new RetryCallApi().retryReflactionApi(dto, this);
            }
        }
    }
}
