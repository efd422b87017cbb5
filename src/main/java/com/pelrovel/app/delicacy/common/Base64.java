package com.pelrovel.app.delicacy.common;

import java.io.IOException;

/**
 * Base64 in the forms the app calls it: decoding a String gives the decoded UTF-8 text (callers
 * call getBytes() on it), decoding bytes gives bytes, and bad input throws IOException.
 */
public class Base64 {

    public static byte[] decode(byte[] source) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(source);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String decode(String s) throws IOException {
        return new String(decode(s.getBytes("UTF-8")), "UTF-8");
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
