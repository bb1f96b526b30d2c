/*
 * Encrypts and decrypts byte arrays with AES under a string key, and produces the hex MD5 of a
 * string. Each method catches its own failure, prints the stack trace and returns null, so callers
 * must check for null.
 */
package org.android.module;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
        final private static String ALGORITHM = "AES/ECB/PKCS5Padding";

        public static byte[] decrypt(byte[] src, String key) {
                byte[] ret = null;

                try {
                        Cipher chiper = Cipher.getInstance(ALGORITHM);
                        // The key string's bytes in the default charset are used directly, so they
                        // must be 16, 24 or 32 bytes long; otherwise init throws and null is
                        // returned.
                        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
                        chiper.init(Cipher.DECRYPT_MODE, keySpec);
                        // PKCS5 padding rounds encrypted output up to the next 16-byte block, so
                        // 20 input bytes encrypt to 32.
                        ret = chiper.doFinal(src);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                return ret;
        }

        public static byte[] encrypt(byte[] src, String key) {
                byte[] ret = null;
                try {
                        Cipher chiper = Cipher.getInstance(ALGORITHM);
                        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
                        chiper.init(Cipher.ENCRYPT_MODE, keySpec);
                        ret = chiper.doFinal(src);

                } catch (Exception e) {
                        e.printStackTrace();
                }

                return ret;
        }

        public static String toMD5(String src) {
                String ret = null;

                try {
                        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                        byte[] md5 = md5Digest.digest(src.getBytes());
                        StringBuffer strBuffer = new StringBuffer();
                        for (byte b : md5) {
                                // b & 0xFF maps the signed byte to 0..255 so no minus sign
                                // appears, and single digits get a leading 0, so the result is
                                // always 32 lowercase hex characters.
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
                return ret;
        }


}
