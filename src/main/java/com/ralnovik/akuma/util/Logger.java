/*
 * Thin wrappers over android.util.Log, giving one place to change how debug and error messages are
 * written.
 */
package com.ralnovik.akuma.util;

import android.util.Log;

/**
 * ログ出力
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
