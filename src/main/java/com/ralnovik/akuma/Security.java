/*
 * Issues random nonces for billing requests and remembers them in a static set so a later reply
 * can be checked with isNonceKnown. The set lasts only as long as the process.
 */
package com.ralnovik.akuma;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * 課金リクエストの nonce 管理
 */
public class Security {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 発行済みの nonce */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();

    /**
     * nonce を生成して記憶する
     * @return nonce
     */
    public static long generateNonce() {
        // A full 64-bit random value, so negative nonces occur too.
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * 発行済みの nonce かどうか
     * @param nonce nonce
     * @return 発行済みなら true
     */
    public static boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }
}
