/*
 * Maps the device's configured screen-size class to one of three values, each carrying a lowercase
 * label string that getValue returns; get reads the size bits from the context's current resource
 * configuration.
 */
package com.ralnovik.akuma;

import android.content.Context;
import android.content.res.Configuration;

public enum ScreenSize {
    NORMAL("normal"),
    LARGE("large"),
    XLARGE("xlarge");
    
    private String value;

    ScreenSize(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public static ScreenSize get(Context context) {
        // Masks the size bits; small and undefined fall to NORMAL.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return XLARGE;
            default:
                return NORMAL;
        }
    }
}
