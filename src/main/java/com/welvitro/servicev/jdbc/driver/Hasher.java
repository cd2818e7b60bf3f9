/*
 * Turns a byte array into its MD5 digest as hex text, or an empty string on null input or failure.
 */
package com.welvitro.servicev.jdbc.driver;

import java.math.BigInteger;
import java.security.MessageDigest;

class Hasher {
    static String computeMD5Hash(byte[] bytes) {
        if (bytes == null)
            return "";

        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(bytes, 0, bytes.length);
            BigInteger md5 = new BigInteger(1, instance.digest());
            // There is no zero padding, so a digest that starts with zero bytes yields fewer than
            // 32 hex digits.
            return md5.toString(16);
        } catch (Exception e) {
            return "";
        }
    }

}
