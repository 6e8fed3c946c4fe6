/*
 * Hashes the text with MessageDigest and writes each of the 32 digest bytes as two hex digits, so
 * the result is always 64 characters.
 */
package com.ralnebex.redpacketsdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Util {

    /**
     * Lower-case hex SHA-256 of the UTF-8 text.
     */
    public static String SHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints it unsigned, e.g. -1 becomes ff and 10 becomes 0a.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on Java platforms, so this becomes an unchecked
            // exception instead of a declared one.
            throw new IllegalStateException(e);
        }
    }
}
