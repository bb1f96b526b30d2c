/*
 * Holds one shared string map on the Application object; other code stores it with setAppDataMap
 * and reads it back with getAppDataMap, and the environment key and three code values name entries
 * in that map.
 */
package com.ralnovik.akuma.util;

import android.app.Application;

import java.util.HashMap;

/**
 * アプリケーションデータ
 */
public class ApplicationData extends Application {

    public final static String TAG_NAME_ENVIRONMENT = "environment";	// 環境情報などの他の値が入ったMapのキーに使用する
    public final static String VALUE_ENVIRONMENT_DEVELOP = "0";
    public final static String VALUE_ENVIRONMENT_REAL = "1";
    public final static String VALUE_ENVIRONMENT_STAGING = "2";

    /**
     * Stays null until setAppDataMap is called, and the getter returns this same map object.
     */
    private HashMap<String, String> appDataMap;

    /**
     * 初期化
     */
    @Override
    public void onCreate(){
        super.onCreate();
    }

    /**
     * データの取得
     * @return データ
     */
    public HashMap<String, String> getAppDataMap() {
        return appDataMap;
    }

    /**
     * データをセットする
     * @param appDataMap データ
     */
    public void setAppDataMap(HashMap<String, String> appDataMap) {
        this.appDataMap = appDataMap;
    }
}
