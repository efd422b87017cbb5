package com.pelrovel.app.delicacy.common;

import java.io.IOException;

/**
 * Base64 in the form the app calls it: decode throws IOException on bad input.
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
