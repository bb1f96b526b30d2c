/*
 * Static helpers for the app: reading the Wi-Fi MAC address, turning Wi-Fi on briefly if needed;
 * pulling the "check" field out of a JSON reply; POSTing encrypted parameters and returning either
 * the body or an error marker in a map; plus environment, URL, timestamp and log-tag helpers.
 * State kept across calls is the cached MAC address and the public HANDLER and RUNNABLE fields.
 */
package com.ralnovik.akuma.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * ユーティリティクラスです。
 * 名前が悪いのでどうにかしてください
 *
 */
public class Util {

	private static final String TAG = Util.class.getSimpleName();

    /** HANDLER  */
    public static Handler HANDLER;
    /** RUNNABLE  */
    public static Runnable RUNNABLE;

	/** MACアドレス  */
	private static String MAC_ADDRESS = null;

	/**
	 * デバイスのMACアドレスを取得します。取得できない場合は一時的にWiFiをONにして取得する
	 * @return MACアドレス
	 */
	public static String getMacAddressNoThread(Context context) {

		// Blocks the calling thread for up to 5 polls with 2-second sleeps, about 10 seconds in
		// the worst case.
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (MAC_ADDRESS == null) {
			MAC_ADDRESS = wifiInfo.getMacAddress();
		}

		boolean wifiOnFlg = false;
		// wifiOnFlg records that this call switched Wi-Fi on, so the switch-off at the end runs
		// only in that case.
		if (MAC_ADDRESS == null || "".equals(MAC_ADDRESS)) {
			wifiManager.setWifiEnabled(true);
			wifiOnFlg = true;
		}
		// Connection info is fetched again on each pass because the address may appear only once
		// Wi-Fi has started; if it is already known, the first pass breaks at once.
		for (int i = 0; i < 5; i++) {
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			MAC_ADDRESS = wifiInfo.getMacAddress();
			if (MAC_ADDRESS != null && !"".equals(MAC_ADDRESS)) {
				break;
			}
			try {
				Logger.d(TAG, "sleep 1 second getMacAddressNoThread....");
				Thread.sleep(2000);
			} catch (Exception e) {
				Logger.d(TAG, e.getMessage(), e);
			}
		}

		if (wifiOnFlg) {
			wifiManager.setWifiEnabled(false);
		}
		// Can still be null or empty after all five tries.
		return MAC_ADDRESS;
	}

	/**
	 * 登録の状態を取得する
	 *
	 * @param jsonStr
	 *            結果のJSON文字列
	 * @return 登録の状態
	 */
	public static String getResultJson(String jsonStr) {
		String result = null;
		// Null or empty input returns null without logging; malformed JSON or a missing "check"
		// key is caught and also yields null.
		if (jsonStr == null || "".equals(jsonStr)) {
		} else {
			try {
				JSONObject json = new JSONObject(jsonStr);
				result = json.getString("check");
			} catch (Exception e) {

			}
			Logger.d(TAG, "getResultJson:" + result);
		}
		return result;
	}

	/**
	 * 環境情報を取得する
	 * @param appDataMap 環境に関する情報を保持したHashMap
	 * @return 環境情報
	 */
	public static String getEnvironment(HashMap<String, String> appDataMap) {
		if(appDataMap == null){
	      return null;
		}
		// Returns null both for a null map and when the environment key is absent.
		return appDataMap.get(ApplicationData.TAG_NAME_ENVIRONMENT);
	}

	/**
	 * 現在設定されている環境情報を取得する<br />
	 * 常にステージング環境を返す
	 *
	 * @return 環境情報。" 0:開発環境","1:本番環境","2:ステージング環境"
	 */
	public static int getEnvironment() {
		// Returns 2 on every call, the int form of VALUE_ENVIRONMENT_STAGING.
		return 2;
	}

	/**
	 * POST形式でサーバーへリクエストを送る
	 * @param urlStr リクエストするURL
	 * @param paramList パラメータ
	 * @return レスポンスデータの結果
	 */
	public static HashMap<String, String> postApi(final String urlStr, LinkedHashMap<String, String> paramList) {
		Logger.d(TAG, "---- post api start ----");
		// Callers tell outcomes apart by key: "json_result_key" holds the body on a 2xx status,
		// and "connection_error_key" is set for any other status or any exception.
		HashMap<String, String> responseDataResult = new HashMap<String, String>();

		HttpURLConnection cn = null;
		try {
			cn = (HttpURLConnection) new URL(urlStr)
			    .openConnection();
			cn.setRequestMethod("POST");
			cn.setDoOutput(true);
			// Only the connect timeout is set here; reads use the connection's default.
			cn.setConnectTimeout(30000);
			OutputStream os = cn.getOutputStream();
			PrintStream ps = new PrintStream(os);
			String encryptedParam = ParamCheckUtils.createJSONEncryptKey(paramList);
			// The body is a single form field named param holding the ParamCheckUtils result for
			// the whole parameter map.
			ps.print("param=" + encryptedParam);
			// The body stream is closed before the response code is requested, so the request body
			// is complete when it is sent.
			ps.close();

			int resCode = cn.getResponseCode();
			Logger.d(TAG, "api server resCode:" + resCode);
			if (200 <= resCode && resCode < 300) {
			    InputStreamReader inputReader = new InputStreamReader(cn.getInputStream());
			    BufferedReader bufferedReader = new BufferedReader(inputReader, 8192);
			    StringBuilder jsonBuilder = new StringBuilder();
			    String jsonTxt = "";
			    // readLine strips line terminators, so the stored JSON has its newlines removed,
			    // and an empty body stores "".
			    while (true) {
			        String line = bufferedReader.readLine();
			        if (line == null) {
			            jsonTxt = jsonBuilder.toString();
			            responseDataResult.put("json_result_key", jsonTxt);
			            break;
			        }
			        jsonBuilder.append(line);
			    }
			    Logger.d(TAG, "api result json:" + jsonBuilder.toString());
			    bufferedReader.close();
			    inputReader.close();
			} else {
				responseDataResult.put("connection_error_key", "connection_error");
			}
		} catch (SocketTimeoutException e) {
			Logger.d(TAG, e.getMessage(), e);
			responseDataResult.put("connection_error_key", "connection_error");
		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage(), e);
			responseDataResult.put("connection_error_key", "connection_error");
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			responseDataResult.put("connection_error_key", "connection_error");
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			responseDataResult.put("connection_error_key", "connection_error");
		} finally {
			if (cn != null) {
				cn.disconnect();
			}
		}
		return responseDataResult;
	}

	/**
	 * アクセスするURLを取得する
	 *
	 * @param	uuid		UUID
	 * @param	version		バージョン
	 * @param	lang		言語
	 * @param	key			キー
	 * @param 	env			環境情報
	 * @param	context		アプリケーションコンテクスト
	 * @return	ブラウザでアクセスするURL
	 */
	public static String getAccessUrl(final String uuid, final String version,
	  									final String lang, final String key,
	 									final int env, final Context context) {
		// Returns a fixed string, and none of the parameters change it.
		String url = "app.server.example";
		Logger.d(TAG, "getUrl:" + url);
		return url;
	}

	/**
	 * ミリ秒からyyyy.MM.dd.HH.mm.ss形式の日時を取得する
	 * @param	milliseconds	ミリ秒
	 * @return	yyyy.MM.dd.HH.mm.ss形式の日付
	 */
	public static String getDotSeparateTime(long milliseconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		Date date = cal.getTime();
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat formatDot = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		return formatDot.format(date);
	}

	/**
	 * ログやエラーメッセージに出力する文字列を取得する
	 * @return　ログやエラーメッセージに出力する文字列
	 */
	public static final String getTag() {
		// Index 3 is a fixed depth into the current stack, so which frame is reported depends on
		// how many frames sit above the caller.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
		String className = ste.getClassName();
		// Drops the package, so com.a.Foo becomes Foo; a name without a dot is kept whole because
		// lastIndexOf returns -1.
		className = className.substring(className.lastIndexOf(".") + 1);
		String methodName = ste.getMethodName();
		int lineNum = ste.getLineNumber();
        final StringBuilder sb = new StringBuilder();
		sb.append(className).append(".").append(methodName).append(":").append(lineNum);
		return sb.toString();
	}

	/**
	 * 実行環境の頭を接続するurlを返す
	 */
	public static final String getRootURL(){

		// The returned value is discarded, and the root URL is the same whatever it returns.
		getEnvironment();
		String rootUrl = "https://app.server.example";

		return rootUrl;
	}
}
