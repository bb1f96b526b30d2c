/*
 * Wraps android.util.Base64: encoding never inserts line breaks, while decoding uses DEFAULT
 * flags, which also accept them.
 */
package org.android.module;

import android.util.Base64;

/**
 * Base64 変換
 */
public class Base64Util {

        public static String base64Encode(byte[] src) {
                return Base64.encodeToString(src, Base64.NO_WRAP);
        }

        public static byte[] base64Decode(String src) {
                return Base64.decode(src, Base64.DEFAULT);
        }
}
