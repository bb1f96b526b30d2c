/*
 * Shows the app in Japanese when the device language is Japanese and in English otherwise. It does
 * this by setting the JVM default locale and updating the given context's resource configuration.
 */
package com.ralnovik.akuma;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 言語切替（端末が日本語なら日本語、それ以外は英語）
 */
public class LanguageManager {

    public static void initialize(Context context) {
        // System resources give the device locale, which the update below leaves unchanged.
        Locale device = Resources.getSystem().getConfiguration().locale;
        // A French device, for example, compares "fr" with "ja" and gets ENGLISH.
        Locale locale = Locale.JAPANESE.getLanguage().equals(device.getLanguage()) ? Locale.JAPANESE : Locale.ENGLISH;
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
