/*
 * Receives in-app billing broadcasts and connects them to AppService, a game-server verification
 * request and a local order table. For a purchase-state broadcast it forwards the signed data and
 * signature to AppService. When the order list is not empty, it also schedules PurchaseVerify,
 * which posts both values to the server and retries on connection errors. A server result of "0"
 * leads to requestWebApi, which marks the order complete through OrderDao, shows a toast, sets
 * MainActivity flags and calls the static finish listener. The BillingV3 classes run the same
 * sequence on a single purchase object and report true or false to a separate listener;
 * RetryCallApi replays a stored OrderDto through the verification path.
 */
package com.ralnovik.akuma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ralnovik.akuma.dao.OrderDao;
import com.ralnovik.akuma.util.Logger;
import com.ralnovik.akuma.util.ParamCheckUtils;
import com.ralnovik.akuma.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

/**
 * BroadcastReceiverのオーバーライド
 *
 */
public class AppReceiver extends BroadcastReceiver {

    private static final String TAG = "AppReceiver";

    /**
     * Static, so a listener registered through setPurchaseFinishListener is seen by every receiver
     * instance until it is replaced; it is called only on the success path of requestWebApi.
     */
    private static IPurchaseFinishListener mPurchaseFinishListener = null;
    /**
     * Set to true by RetryCallApi when it replays a stored order, and set back to false when
     * requestWebApi or requestWebApiBillingV3 completes a purchase.
     */
    public static boolean CALL_RETRY_FLG = false;
    /**
     * Gets false on every failed V3 path through PurchaseVerifyBillingV3, and true only from
     * requestWebApiBillingV3 on success.
     */
    private static IPurchaseFinishListenerBillingV3 mPurchaseFinishListenerBillingV3 = null;

    /**
     * 再Verifyアクセス回数
     */
    int RetryMaxCount = 50;
    /**
     * Instance state shared by every PurchaseVerify and PurchaseVerifyBillingV3 created by this
     * receiver. It rises by one per rescheduled attempt and is reset to 0 when the server answers
     * "0". With the limit of 50 and a 2000 ms delay, a run of failures gives up after 50 retries,
     * about 100 seconds of waiting plus request time.
     */
    int RetryCount = 0;

    /**
     * 購入完了リスナーセット
     * @param listener
     */
    public static void setPurchaseFinishListener(IPurchaseFinishListener listener) {
        // Replaces any listener set before; passing null stops the notification.
        mPurchaseFinishListener = listener;
    }

    /**
     * インテントに応じた分岐
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // アクションの取得
        String action = intent.getAction();

        // intentに応じた処理を行う
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {

            String signedData = intent.getStringExtra("inapp_signed_data");

            String signature = intent.getStringExtra("inapp_signature");

            // Forwarding happens before any parsing, so AppService gets the data even when the
            // JSON below is malformed.
            purchaseStateChanged(context, signedData, signature);

            try {

                // getString and getJSONArray throw JSONException when "nonce" or "orders" is
                // missing. Such data still reaches AppService but is never verified.
                JSONObject purchaseObject = new JSONObject(signedData);

                String nonce = purchaseObject.getString("nonce");
                JSONArray orders = purchaseObject.getJSONArray("orders");

                // An empty JSONArray prints as "[]", so a broadcast whose "orders" is [] starts no
                // verification.
                if (orders != null && !orders.toString().equals("[]")) {
                    // A fresh PurchaseVerify per broadcast; its Handler is bound to the Looper of
                    // the thread running onReceive.
                    PurchaseVerify pv = new PurchaseVerify();

                    pv.callPurcaseVerifyApi(context, signedData, signature);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {

            String notifyId = intent.getStringExtra("notification_id");

            // Only the notification id is passed on; AppService gets it through notify.
            notify(context, notifyId);

        }
        else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {

            // Missing extras default to request id -1 and the ordinal of RESULT_ERROR.
            long requestId = intent.getLongExtra("request_id", -1);

            int responseCodeIndex = intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal());

            if (AppService.PURCHASE_REQUEST_ID == requestId && responseCodeIndex != 0) {
                if (Consts.ResponseCode.valueOf(responseCodeIndex) == Consts.ResponseCode.RESULT_USER_CANCELED) {

                }
            }

            if (Consts.ResponseCode.valueOf(responseCodeIndex) == Consts.ResponseCode.RESULT_USER_CANCELED) {

            }

            // The request id and response code are forwarded to AppService on every RESPONSE_CODE
            // broadcast.
            checkResponseCode(context, requestId, responseCodeIndex);

        }

    }

    /**
     * 課金完了時の処理を実行
     * @param context
     * @param signedData
     * @param signature
     */
    private synchronized void purchaseStateChanged(Context context, String signedData, String signature) {

        // The explicit class targets AppService directly, while the reused action string tells it
        // which kind of billing event this is.
        Intent serviceIntent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
        serviceIntent.setClass(context, AppService.class);
        serviceIntent.putExtra("inapp_signed_data", signedData);
        serviceIntent.putExtra("inapp_signature", signature);
        context.startService(serviceIntent);
    }

    /**
     * 課金完了処理（課金完了通知）
     * @param context
     * @param signature
     * @param signedData
     */
    public synchronized void requestWebApi(Context context, String signedData, String signature) {

        try {

            JSONObject purchaseObject = new JSONObject(signedData);

            // Get NONCE
            String nonce = purchaseObject.getString("nonce");
            // Get order ID
            JSONArray orders = purchaseObject.getJSONArray("orders");
            // Only the first order is processed. A missing, null or empty nonce skips everything
            // below, including the flag, the toast and the listener.
            if (orders != null && orders.length() > 0 && nonce != null && !"".equals(nonce)) {
                JSONObject order = orders.getJSONObject(0);
                String orderId = order.getString("orderId");

                String purchaseState = order.getString("purchaseState");

                // productIdの取得
                String productId = order.getString("productId");

                String purchaseTime = order.getString("purchaseTime");
                String packagename = order.getString("packageName");

                Logger.d("----- signedData ----", signedData);
                Logger.d("----- nonce ----", nonce);
                Logger.d("----- orderId ----", orderId);
                Logger.d("----- purchaseState ----", purchaseState);
                Logger.d("----- productId ----", productId);
                Logger.d("----- purchaseTime ----", purchaseTime);
                Logger.d("----- packageName -----", packagename);

                // Long.parseLong throws NumberFormatException for a non-numeric nonce; it is
                // caught at the end of the method and stops completion.
                boolean chkNonce = Security.isNonceKnown(Long.parseLong(nonce));

                Logger.d("------ chkNonce -----", "chkNonce:" + chkNonce);


                // Set before the package and state checks, so it becomes true even when the
                // purchase is then rejected.
                MainActivity.ACTIVITY_HIDE_FLG = true;

                // packageの比較
                if (packagename.equals(context.getPackageName())) {

                    // purchaseStateチェック
                    if ("0".equals(purchaseState)) {

                        // A new OrderDao per call; updateOrderComplete changes the row that
                        // callVerifyApi inserted with completionFlg 0.
                        OrderDao dao = new OrderDao();

                        Logger.d("AppReceiver:purchase end ok!!", "purchaseState:" + purchaseState);
                        // 決済正常完了の場合は完了フラグをセット
                        dao.updateOrderComplete(context, orderId);

                        Toast.makeText(context, R.string.dialog_msg_billing_ok_msg, Toast.LENGTH_SHORT).show();

                        // Nothing in this class sets this back to false.
                        MainActivity.kakin_ok_status = true;

                        // Ends the replay state that RetryCallApi began for this order.
                        AppReceiver.CALL_RETRY_FLG = false;

                        // Called only here, after a package match and purchaseState "0"; a
                        // rejected state shows the NG toast instead and the listener is not
                        // called.
                        if (mPurchaseFinishListener != null) {
                            mPurchaseFinishListener.onPurchasFinish();
                        }
                    }
                    else {
                        Toast.makeText(context, R.string.dialog_msg_billing_ng_msg, Toast.LENGTH_SHORT).show();
                        Logger.d("AppReceiver:purchase end NG", "purchaseState:" + purchaseState);
                    }

                }

            }

        }
        catch (Exception e) {
            // Parse, number and DAO exceptions are logged and swallowed, so callers learn nothing
            // of a failure from this method.
            Log.e(TAG, this.getClass().getSimpleName(), e);
        }

    }

    /**
     * Returns null only when the orders array is empty. Otherwise it returns a map with exactly
     * one key: "json_result_key" holding the response body on a 2xx status, or
     * "connection_error_key" on any other status or exception. Before posting, it stores the first
     * order locally if that order is not yet known.
     */
    private HashMap<String, String> callVerifyApi(Context context, String singnedData, String signature) {

        // Stays "" when the signed data cannot be parsed, and the post is still sent with an empty
        // product id.
        String productId = "";

        Logger.d(TAG, "---- verify api start ----");

        Logger.d(TAG, "sData:" + singnedData);

        Logger.d(TAG, "sig:" + signature);

        try {
            JSONObject purchaseObject = new JSONObject(singnedData);

            JSONArray orders = purchaseObject.getJSONArray("orders");

            Log.d("jsondata", orders.toString());

            // Empty orders stop here, before any database or network work; PurchaseVerify treats
            // this null as the end of the sequence.
            if (orders.toString().equals("[]")) {
                return null;
            }

            String orderId = orders.getJSONObject(0).getString("orderId");

            productId = orders.getJSONObject(0).getString("productId");

            String purchaseState = orders.getJSONObject(0).getString("purchaseState");

            // Only purchaseState "0" is stored locally; other states still go to the server.
            if (purchaseState.equals("0")) {
                OrderDao dao = new OrderDao();
                OrderDto dto = new OrderDto();
                dto.orderID = orderId;
                dto.singnedData = singnedData;
                dto.signature = signature;
                // completionFlg 0 marks the record as pending until requestWebApi calls
                // updateOrderComplete for the same orderId.
                dto.completionFlg = 0;

                // レコードチェック
                ArrayList<OrderDto> ao = dao.getOrderWithOrderID(context, orderId);
                // Checks the first returned record only, so repeated broadcasts for one orderId
                // insert a single row.
                boolean findOrderId = false;
                if (ao != null) {
                    if (ao.size() > 0) {
                        OrderDto chkOrderDto = ao.get(0);
                        if (orderId.equals(chkOrderDto.orderID)) {
                            findOrderId = true;
                        }
                    }
                }

                if (!findOrderId) {
                    dao.insertOrder(context, dto);
                }
            }

        }
        catch (Exception e) {
            // Parse or DAO failures are logged, and the request below still runs.
            Log.d(TAG, e.getMessage(), e);
        }

        HttpURLConnection cn = null;

        HashMap<String, String> resultMap = new HashMap<String, String>();

        Util.getEnvironment();
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://");
        urlString.append("api.game-server.example");
        urlString.append("/native/system/purchase/preg.php");


        try {
            URL url = new URL(urlString.toString());

            cn = (HttpURLConnection)url.openConnection();
            cn.setRequestMethod("POST");

            String ua = MainActivity.userAGent;
            cn.setRequestProperty("User-Agent", ua);
            cn.setDoOutput(true);
            // Only connecting is limited to 30000 ms; no read timeout is set here.
            cn.setConnectTimeout(30000);
            OutputStream os = cn.getOutputStream();

            // LinkedHashMap keeps insertion order, so the JSON text always lists "signature"
            // before "singnedData".
            LinkedHashMap<String, String> postData = new LinkedHashMap<String, String>();

            postData.put("signature", signature);
            postData.put("singnedData",  singnedData);

            String key = JSONValue.toJSONString(postData);

            // createKaikinParam combines MainActivity.macAddress, the product id and that JSON;
            // the result is sent as one form field named "param".
            String postParam = ParamCheckUtils.createKaikinParam(MainActivity.macAddress, productId,key);

            Logger.d(TAG, "verify.post key:" + key);

            Logger.d(TAG, "url:" + urlString.toString());

            PrintStream ps = new PrintStream(os);
            ps.print("param="+postParam);
            // getResponseCode sends the written body and blocks until the status line arrives.
            int rCode = cn.getResponseCode();
            Logger.d(TAG, "kakin.vel.rCode:"+rCode);

            // For example, 204 counts as success with an empty body string, while 304 or 500 count
            // as a connection error and cause a retry.
            if(200 <= rCode && rCode <300){	//200番台のレスポンスは正常として処理する
                InputStreamReader inReader = new InputStreamReader(cn.getInputStream());
                BufferedReader reader = new BufferedReader(inReader,8192);
                StringBuilder buf = new StringBuilder();
                while(true){
                    String line = reader.readLine();
                    if(line != null){
                        // readLine strips line terminators, so a multi-line body is joined with no
                        // separators; JSON parsing does not depend on them.
                        buf.append(line);
                    }
                    else{
                        break;
                    }
                }
                resultMap.put("json_result_key", buf.toString());

                Logger.d(TAG, "kakin.vel.json:" + buf.toString());

                reader.close();
                inReader.close();


            }
            else{	//200番台以外は全て異常レスポンスとして処理する

                resultMap.put("connection_error_key", "connection_error");
            }
        } catch (SocketTimeoutException ste) {
            // SocketTimeoutException and MalformedURLException are caught before IOException
            // because they are its subclasses. Every branch records the same error key, so the
            // caller cannot tell them apart.
            Logger.d(TAG, ste.getMessage(), ste);
            resultMap.put("connection_error_key", "connection_error");
        } catch (MalformedURLException mue) {
            Log.e(TAG, mue.getMessage(), mue);
            resultMap.put("connection_error_key", "connection_error");
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
            resultMap.put("connection_error_key", "connection_error");
        }
        catch(Exception ex){
            Log.d(TAG, ex.getMessage(), ex);
            resultMap.put("connection_error_key", "connection_error");
        }
        finally {
            if (cn != null) {
                // Runs on every path, including after an error status or exception.
                cn.disconnect();
            }
        }

        return resultMap;

    }

    /**
     * Verifiy API呼び出し
     * @param context
     * @param singnedData
     * @param signature
     */
    class PurchaseVerify {

        /**
         * Created with the Looper of the constructing thread, so every scheduled run executes on
         * that thread.
         */
        Handler handler = new Handler();
        /**
         * Kept in a field because the same Runnable reschedules itself after connection errors and
         * is removed by cancelHandler.
         */
        Runnable runnable = null;

        public void callPurcaseVerifyApi(final Context context, final String singnedData, final String signature) {

            runnable =new Runnable() {
                public void run() {

                    // A null map (empty orders) falls through every branch and ends the sequence
                    // without rescheduling.
                    HashMap<String, String> resultMap = callVerifyApi(context, singnedData, signature);

                    if (resultMap != null) {

                        if (resultMap.get("connection_error_key") != null) {
                            // The limit is reached after 50 reschedules. cancelHandler then
                            // removes pending callbacks and clears both fields.
                            if (RetryCount >= RetryMaxCount) {
                                /**
                                 * リトライ回数オーバーの場合終了
                                 */
                                cancelHandler();
                            }
                            else {
                                /**
                                 * 一定時間経過後に再度postする
                                 */
                                handler.postDelayed(runnable, 2000);
                                // Raised after posting. Because the counter belongs to the
                                // enclosing AppReceiver, concurrent verifications share one
                                // budget.
                                RetryCount++;
                            }
                        }
                        else {

                            String jsonResult = resultMap.get("json_result_key");

                            try {

                                // A 2xx body that is not a JSON object with a "result" key, such
                                // as an empty 204 body, throws here; it is logged and nothing is
                                // rescheduled.
                                JSONObject jsonObject = new JSONObject(jsonResult);
                                String nin = jsonObject.getString("result");

                                Logger.d("--------- kakin.ninsyo --------", "result:" + nin);

                                // "0" is the only value treated as verified. Resetting the counter
                                // gives the next verification the full retry budget.
                                if ("0".equals(nin)) {
                                    RetryCount = 0;

                                    requestWebApi(context, singnedData, signature);
                                }
                                else {
                                    /**
                                     * 課金失敗
                                     */
                                    cancelHandler();
                                }

                            }
                            catch (JSONException je) {
                                Logger.e(TAG, je.getMessage(), je);
                            }
                        }
                    }

                }
            };

            // The first attempt runs 1000 ms after scheduling; retries follow at 2000 ms.
            handler.postDelayed(runnable, 1000);

        }

        /**
         * ハンドラキャンセル処理
         */
        public void cancelHandler() {
            // After removing pending callbacks it nulls both fields, so a second call finds
            // handler null and does nothing.
            if (handler != null) {
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                    handler = null;
                    runnable = null;
                }
            }
        }


    }

    /**
     * BillingV3用　Verifiy API呼び出し
     * @param context
     * @param singnedData
     * @param signature
     */
    class PurchaseVerifyBillingV3 {

        Handler handler = new Handler();
        Runnable runnable = null;

        public void callPurcaseVerifyApi(final Context context, final String singnedData, final String signature) {

            runnable =new Runnable() {
                public void run() {

                    // The signed data here is a single purchase object rather than an "orders"
                    // array.
                    HashMap<String, String> resultMap = callVerifyApiBillingV3(context, singnedData, signature);

                    // Treated as a failure and reported to the V3 listener.
                    if (resultMap == null) {
                        Log.e(TAG, "resultMap is NULL");
                        if (mPurchaseFinishListenerBillingV3 != null) {
                            mPurchaseFinishListenerBillingV3.onPurchaseFinish(false);
                        }
                    }
                    else if (resultMap.get("connection_error_key") != null) {
                        // Same budget as PurchaseVerify: up to 50 retries, 2000 ms apart. The
                        // return keeps the failure callback at the end of run from firing while a
                        // retry is pending.
                        if (RetryCount < RetryMaxCount) {
                            Log.i(TAG, "Connect to game server failed. Retry.");
                            handler.postDelayed(runnable, 2000);
                            RetryCount++;
                            return;
                        }
                        else {
                            Log.e(TAG, "Connect to game server failed after retried " + RetryCount + " times");
                            // After giving up, control falls through to the failure callback at
                            // the end of run.
                            cancelHandler();
                        }
                    }
                    else {

                        String jsonResult = resultMap.get("json_result_key");

                        try {

                            JSONObject jsonObject = new JSONObject(jsonResult);
                            String nin = jsonObject.getString("result");

                            Logger.d("--------- kakin.ninsyo --------", "result:" + nin);

                            if ("0".equals(nin)) {
                                RetryCount = 0;

                                // Only a true result returns early. A false result, a result other
                                // than "0" or a JSON error all end with onPurchaseFinish(false).
                                boolean bResult = requestWebApiBillingV3(context, singnedData, signature);

                                if (bResult) {
                                    return;
                                }
                            }
                            else {
                                /**
                                 * 課金失敗
                                 */
                                Log.e(TAG, "Verification with game server failed");
                                cancelHandler();
                            }

                        }
                        catch (JSONException je) {
                            Logger.e(TAG, je.getMessage(), je);
                        }
                    }
                    // Reached by every final path except success, and retries return before it, so
                    // the V3 listener hears exactly one outcome per verification.
                    if (mPurchaseFinishListenerBillingV3 != null) {
                        mPurchaseFinishListenerBillingV3.onPurchaseFinish(false);
                    }
                }
            };

            // The first attempt waits 1000 ms, like PurchaseVerify.
            handler.postDelayed(runnable, 1000);

        }

        /**
         * ハンドラキャンセル処理
         */
        public void cancelHandler() {
            // Idempotent: the second call finds handler null.
            if (handler != null) {
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                    handler = null;
                    runnable = null;
                }
            }
        }


    }

    /**
     * BillingV3用　Verifiy API呼び出し
     * @param context
     * @param singnedData
     * @param signature
     */
    private HashMap<String, String> callVerifyApiBillingV3(Context context, String singnedData, String signature) {

        // Unlike callVerifyApi, it reads orderId, productId and purchaseState straight from the
        // top-level object and never returns null; the request and result keys are the same.
        String productId = "";

        Logger.d(TAG, "---- verify api start ----");

        Log.i(TAG, "sData:" + singnedData);

        Log.i(TAG, "sig:" + signature);

        try {
            JSONObject purchaseObject = new JSONObject(singnedData);

            String orderId = purchaseObject.getString("orderId");

            productId = purchaseObject.getString("productId");

            String purchaseState = purchaseObject.getString("purchaseState");

            if (purchaseState.equals("0")) {
                OrderDao dao = new OrderDao();
                OrderDto dto = new OrderDto();
                dto.orderID = orderId;
                dto.singnedData = singnedData;
                dto.signature = signature;
                dto.completionFlg = 0;

                // レコードチェック
                ArrayList<OrderDto> ao = dao.getOrderWithOrderID(context, orderId);
                // Same duplicate guard: a known orderId is not inserted again.
                boolean findOrderId = false;
                if (ao != null) {
                    if (ao.size() > 0) {
                        OrderDto chkOrderDto = ao.get(0);
                        if (orderId.equals(chkOrderDto.orderID)) {
                            findOrderId = true;
                        }
                    }
                }

                if (!findOrderId) {
                    dao.insertOrder(context, dto);
                }
            }

        }
        catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        HttpURLConnection cn = null;

        HashMap<String, String> resultMap = new HashMap<String, String>();

        StringBuilder urlString = new StringBuilder();
        urlString.append("https://");
        urlString.append("api.game-server.example");
        urlString.append("/native/system/purchase/preg.php");

        try {
            URL url = new URL(urlString.toString());

            cn = (HttpURLConnection)url.openConnection();
            cn.setRequestMethod("POST");

            String ua = MainActivity.userAGent;
            cn.setRequestProperty("User-Agent", ua);
            cn.setDoOutput(true);
            cn.setConnectTimeout(30000);
            OutputStream os = cn.getOutputStream();

            LinkedHashMap<String, String> postData = new LinkedHashMap<String, String>();

            postData.put("signature", signature);
            postData.put("singnedData",  singnedData);

            String key = JSONValue.toJSONString(postData);

            String postParam = ParamCheckUtils.createKaikinParam(MainActivity.macAddress, productId,key);

            Logger.d(TAG, "verify.post key:" + key);

            Logger.d(TAG, "url:" + urlString.toString());

            PrintStream ps = new PrintStream(os);
            ps.print("param="+postParam);
            int rCode = cn.getResponseCode();
            Log.i(TAG, "kakin.vel.rCode:"+rCode);

            // As in callVerifyApi, any status outside 200–299 becomes a connection error that
            // PurchaseVerifyBillingV3 retries.
            if(200 <= rCode && rCode <300){	//200番台のレスポンスは正常として処理する
                InputStreamReader inReader = new InputStreamReader(cn.getInputStream());
                BufferedReader reader = new BufferedReader(inReader,8192);
                StringBuilder buf = new StringBuilder();
                while(true){
                    String line = reader.readLine();
                    if(line != null){
                        buf.append(line);
                    }
                    else{
                        break;
                    }
                }
                resultMap.put("json_result_key", buf.toString());

                Log.i(TAG, "kakin.vel.json:" + buf.toString());

                reader.close();
                inReader.close();


            }
            else{	//200番台以外は全て異常レスポンスとして処理する

                resultMap.put("connection_error_key", "connection_error");
            }
        } catch (SocketTimeoutException ste) {
            Logger.d(TAG, ste.getMessage(), ste);
            resultMap.put("connection_error_key", "connection_error");
        } catch (MalformedURLException mue) {
            Log.e(TAG, mue.getMessage(), mue);
            resultMap.put("connection_error_key", "connection_error");
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
            resultMap.put("connection_error_key", "connection_error");
        }
        catch(Exception ex){
            Log.d(TAG, ex.getMessage(), ex);
            resultMap.put("connection_error_key", "connection_error");
        }
        finally {
            if (cn != null) {
                cn.disconnect();
            }
        }

        return resultMap;

    }

    /**
     * 課金完了処理（BillingV3用）
     * @param context
     * @param signature
     * @param signedData
     */
    public synchronized boolean requestWebApiBillingV3(Context context, String signedData, String signature) {

        try {
            // Any missing field throws JSONException, which is caught at the end, so the method
            // returns false.
            JSONObject order = new JSONObject(signedData);
            String orderId = order.getString("orderId");
            String purchaseState = order.getString("purchaseState");

            String productId = order.getString("productId");

            String purchaseTime = order.getString("purchaseTime");
            String packagename = order.getString("packageName");

            Logger.d("----- signedData ----", signedData);
            Logger.d("----- orderId ----", orderId);
            Logger.d("----- purchaseState ----", purchaseState);
            Logger.d("----- productId ----", productId);
            Logger.d("----- purchaseTime ----", purchaseTime);
            Logger.d("----- packageName -----", packagename);

            // Set before the package check, so rejected purchases set it too.
            MainActivity.ACTIVITY_HIDE_FLG = true;

            // packageの比較
            if (packagename.equals(context.getPackageName())) {

                // purchaseStateチェック
                if ("0".equals(purchaseState)) {

                    OrderDao dao = new OrderDao();

                    Logger.d("AppReceiver:purchase end ok!!", "purchaseState:" + purchaseState);
                    // 決済正常完了の場合は完了フラグをセット
                    dao.updateOrderComplete(context, orderId);

                    Toast.makeText(context, R.string.dialog_msg_billing_ok_msg, Toast.LENGTH_SHORT).show();

                    MainActivity.kakin_ok_status = true;

                    CALL_RETRY_FLG = false;

                    if (mPurchaseFinishListenerBillingV3 != null) {
                        // The listener hears true only here; the false outcome is reported by the
                        // caller in PurchaseVerifyBillingV3.
                        mPurchaseFinishListenerBillingV3.onPurchaseFinish(true);
                    }

                    // true tells PurchaseVerifyBillingV3 to return without sending its own failure
                    // callback.
                    return true;
                }
                else {
                    Toast.makeText(context, R.string.dialog_msg_billing_ng_msg, Toast.LENGTH_SHORT).show();
                    Log.e(TAG + ":purchase end NG", "purchaseState:" + purchaseState);
                }

            }
            else  {
                // A package mismatch is logged with both names and returns false without a toast.
                Log.e(TAG + ":packagename not match", "app packagename:" + context.getPackageName() + " / purchasedata packagename:" + packagename);
            }
        }
        catch (Exception e) {
            Log.e(TAG, this.getClass().getSimpleName(), e);
        }

        // Reached on a rejected state, a package mismatch or an exception.
        return false;
    }

    /**
     * Replays a stored order. One second after retryReflactionApi, it sets CALL_RETRY_FLG and
     * starts a new PurchaseVerify from the OrderDto's saved signed data and signature, which adds
     * another second before the first server call.
     */
    class RetryCallApi {

        Handler handler = new Handler();
        Runnable runnable = null;

        public void retryReflactionApi(final OrderDto dto, final Context context) {

            runnable =new Runnable() {
                public void run() {

                    // Stays true until requestWebApi completes this or another purchase.
                    AppReceiver.CALL_RETRY_FLG = true;

                    Logger.d(TAG, "retry call...");

                    PurchaseVerify pv = new PurchaseVerify();

                    pv.callPurcaseVerifyApi(context, dto.singnedData, dto.signature);

                }
            };

            // Same 1000 ms delay pattern as the verifiers; cancelHandler can remove it before it
            // runs.
            handler.postDelayed(runnable, 1000);

        }

        /**
         * ハンドラキャンセル処理
         */
        public void cancelHandler() {
            // Idempotent, as in the verifier classes.
            if (handler != null) {
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                    handler = null;
                    runnable = null;
                }
            }
        }
    }



    /**
     * 課金完了トーストの表示
     * @param context
     */
    private void screenChane(Context context) {


        // トースト作成
        Toast toast = Toast.makeText(
                context
                , R.string.dialog_msg_billing_ok_msg
                , Toast.LENGTH_SHORT);
        // トースト表示
        toast.show();

    }

    /**
     * 課金情報通知用
     * @param context
     * @param notifyId
     */
    private void notify(Context context, String notifyId) {

        // Explicit intent to AppService carrying the notification id under the same extra name it
        // arrived with.
        Intent serviceIntent = new Intent("com.example.subscriptions.GET_PURCHASE_INFORMATION");
        serviceIntent.setClass(context, AppService.class);
        serviceIntent.putExtra("notification_id", notifyId);
        context.startService(serviceIntent);

    }

    /**
     * 課金レスポンス用
     * @param context
     * @param requestId
     * @param responseCodeIndex
     */
    private void checkResponseCode(Context context, long requestId, int responseCodeIndex) {

        // Passes the request id and response code index unchanged, including the -1 and
        // RESULT_ERROR defaults.
        Intent serviceIntent = new Intent("com.android.vending.billing.RESPONSE_CODE");
        serviceIntent.setClass(context, AppService.class);
        serviceIntent.putExtra("request_id", requestId);
        serviceIntent.putExtra("response_code", responseCodeIndex);
        context.startService(serviceIntent);

    }

    /**
     * Called with no arguments only after requestWebApi completes a purchase.
     */
    public interface IPurchaseFinishListener {
        /**
         * 購入完了
         */
        public abstract void onPurchasFinish();
    }

    /**
     * Receives one call per V3 verification: true from requestWebApiBillingV3, false from every
     * other ending.
     */
    public interface IPurchaseFinishListenerBillingV3 {
        /**
         * 購入完了リスナー
         * @param bkaikin true 課金成功、false 課金失敗
         */
        public abstract void onPurchaseFinish(boolean bkaikin);
    }

    /**
     * Billing v3リスナー登録
     */
    public static void setPurchaseFinishListenerBillingV3(IPurchaseFinishListenerBillingV3 listener) {
        // Static like the other listener; one registration serves all receiver instances.
        mPurchaseFinishListenerBillingV3 = listener;
    }

}
