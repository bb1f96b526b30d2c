/*
 * Wraps one HttpURLConnection per init call: init opens and configures it, addProperty adds
 * headers, getOutputStream lets the caller write a POST or PUT body, and request sends, reads the
 * status and hands the response stream to a listener. makeBoundary builds a multipart boundary
 * string from the current time.
 */
package org.android.module;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HttpURLConnection のラッパークラス
 * 
 *
 */
public class HttpConnectionWarpper {
	/**
	 * Used for both the connect timeout and the read timeout.
	 */
	private final int mTimeoutMillis;
	private HttpURLConnection mConnection;
	
	/** 送受信するレスポンスのリスナー */
	public interface IResponseListener {
		/**
		 * レスポンスのコールバック
		 * @param in InputStreamn <code>null</code> になることあり
		 * @param responseCode レスポンスコード
		 * @param contentLength レスポンスの content-length
		 */
		public void onResponse(InputStream in, int responseCode, int contentLength);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param timeoutMillis コネクションのタイムアウト時間
	 */
	public HttpConnectionWarpper(int timeoutMillis) {
		mTimeoutMillis = timeoutMillis;
	}
	
	/**
	 * コネクションの初期化
	 * 
	 * @param method メソッド
	 * @param path リクエスト先のパス
	 * 
	 * @throws MalformedURLException URLが不正（HTTP HTTPSでない場合とか）
	 * @throws IOException 通信エラーなど
	 */
	public void init(String method, String path) throws MalformedURLException, IOException {
		mConnection = (HttpURLConnection) new URL(path).openConnection();
		mConnection.setConnectTimeout(mTimeoutMillis);
		mConnection.setReadTimeout(mTimeoutMillis);
		mConnection.setRequestMethod(method);
		// Output is turned on only for POST and PUT, so only those methods can carry a request
		// body.
		mConnection.setDoOutput("POST".equals(method) || "PUT".equals(method));
		mConnection.setDoInput(true);
	}
	
	/**
	 * ヘッダ追加
	 * 
	 * @param key key
	 * @param value val
	 */
	public void addProperty(final String key, final String value) {
		// Headers added before init are dropped, because no connection exists yet.
		if (mConnection != null) {
			mConnection.addRequestProperty(key, value);
		}
	}
	
	/**
	 * リクエスト送信
	 * @param listener 結果を処理するリスナー
	 */
	public void request(IResponseListener listener) {
		// If init has not run or the listener is null, nothing is sent and no callback happens.
		if (mConnection == null || listener == null) {
			return;
		}
		
		// The listener is always called from finally. After an IOException it gets responseCode
		// -1, contentLength 0 and possibly a null stream. Statuses of 400 and above are read from
		// the error stream.
		boolean received = false;
		int responseCode = -1;
		int contentLength = 0;
		InputStream is = null;
		try {
			// リクエストだす
			mConnection.connect();
			
			// レスポンスチェック
			responseCode = mConnection.getResponseCode();
			// レスポンスの長さチェック
			contentLength = mConnection.getContentLength();
			
			// レスポンス
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				is = mConnection.getErrorStream();
			} else {
				is = mConnection.getInputStream();
			}
			// The stream is closed only on success and only after onResponse returns, so the
			// listener must read the body before returning.
			received = true;
		} catch (IOException e) {
			e.printStackTrace();
			
		} finally {
			// レスポンスリスナー処理
			listener.onResponse(is, responseCode, contentLength);
			// 正常に取得できた場合のみ、InputStream はクローズ
			if (received && is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Requires init first, since mConnection is null until then; the body must be written before
	 * request is called.
	 */
	public OutputStream getOutputStream() throws IOException {
		return mConnection.getOutputStream();
	}
	
	/**
	 * Boundary（バウンダリ）を生成する
	 * @return Boundary
	 */
	public static String makeBoundary() {
		// The boundary is the MD5 of the current millisecond, so calls in the same millisecond get
		// the same value; if MD5 is unavailable, the raw millisecond string is used.
		String ret = Long.toString(System.currentTimeMillis());
		
		MessageDigest md5Digest = null;
		try {
			md5Digest = MessageDigest.getInstance("MD5");
			byte[] md5 = md5Digest.digest(ret.getBytes());
			StringBuffer strBuffer = new StringBuffer();
			for (byte b : md5) {
				String hexStr = Integer.toString(b & 0xFF, 16);
                if (hexStr.length() == 1) {
                    strBuffer.append("0");
                }

                strBuffer.append(hexStr);
			}
			ret = strBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return "MIME_boundary_" + ret;
	}
}
