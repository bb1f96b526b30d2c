/*
 * Keeps a static reference to the running Application, set in onCreate and cleared in onTerminate,
 * so the static getAppVersionName can read package data without being handed a Context. Language
 * setup through LanguageManager runs once at startup.
 */
package com.ralnovik.akuma;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 ****************************************************************************************************
 * アプリケーション基本クラス
 ****************************************************************************************************
 */
public class RalnovikApplication extends Application {

    /** デバッグ出力（logcat）するかどうか。出力するならtrue */
    private static final boolean	LOCAL_LOG			= false;

    /** デバッグ出力するときのタグにつける表示文字列 */
    private static final String		TAG					= RalnovikApplication.class.getSimpleName();

    /** RalnovikApplication クラスの実体 */
    private static RalnovikApplication sInstance			= null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before language setup, so the static reference is ready from the start.
        sInstance = this;
        // 言語追加による言語切替
        LanguageManager.initialize(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getAppVersionName returns "".
        sInstance = null;
    }

    /**
     * バージョン情報の取得
     *
     * @return バージョン文字列
     */
    public static String getAppVersionName() {
        // Returned as "" when no instance is registered or the package lookup fails.
        String versionName = "";
        if (sInstance != null) {
            PackageManager pm = sInstance.getPackageManager();
            PackageInfo pi;
            try {
                // Looks up this app's own package, so NameNotFoundException is only logged.
                pi = pm.getPackageInfo(sInstance.getPackageName(), PackageManager.GET_ACTIVITIES);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return versionName;
    }

}
