package com.ralnovik.akuma;

import android.content.Context;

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
        // Masks the size bits. Android uses 3 for large and 4 for xlarge, so small and undefined
        // fall to NORMAL.
        switch (context.getResources().getConfiguration().screenLayout & 15) {
            case 3:
                return LARGE;
            case 4:
                return XLARGE;
            default:
                return NORMAL;
        }
    }
}
