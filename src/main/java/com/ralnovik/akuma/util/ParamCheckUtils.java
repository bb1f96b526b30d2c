/*
 * Builds the encrypted param= value for API calls. A map becomes JSON, then bytes encrypted with
 * CryptUtil under ENCRYPT_KEY, then Base64, then a URL-encoded string. createKaikinParam fixes the
 * three keys used for purchase verification.
 */
package com.ralnovik.akuma.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.android.module.Base64Util;
import org.android.module.CryptUtil;
import org.json.simple.JSONValue;

/**
 * API に送るパラメータの作成
 */
public class ParamCheckUtils {

    /** パラメータ暗号化キー（AES 128bit） */
    public static final String ENCRYPT_KEY = "RalnovikAkumaKey";

    /**
     * パラメータを JSON にして暗号化し、Base64、URL エンコードした文字列を返す
     * @param paramList パラメータ
     * @return param= に渡す文字列
     */
    public static String createJSONEncryptKey(LinkedHashMap<String, String> paramList) throws UnsupportedEncodingException {
        // LinkedHashMap keeps insertion order, so the JSON lists keys in the order they were put.
        String json = JSONValue.toJSONString(paramList);
        byte[] encrypted = CryptUtil.encrypt(json.getBytes("UTF-8"), ENCRYPT_KEY);
        // Base64Util emits one unwrapped line, and URL encoding then escapes the Base64 characters
        // +, / and = so the value survives as a form field.
        return URLEncoder.encode(Base64Util.base64Encode(encrypted), "UTF-8");
    }

    /**
     * 課金認証 API のパラメータ
     * @param mac MACアドレス
     * @param productId プロダクトID
     * @param key 署名と署名データの JSON
     * @return param= に渡す文字列
     */
    public static String createKaikinParam(String mac, String productId, String key) throws UnsupportedEncodingException {
        LinkedHashMap<String, String> paramList = new LinkedHashMap<String, String>();
        // Gives the JSON order mac, productId, key; key is itself a JSON string, so it appears
        // escaped inside the outer JSON.
        paramList.put("mac", mac);
        paramList.put("productId", productId);
        paramList.put("key", key);
        return createJSONEncryptKey(paramList);
    }
}
