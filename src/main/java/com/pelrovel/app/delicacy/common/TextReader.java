/*
 * Reads a raw resource into a String. The bytes are copied in 4 KB chunks into a memory buffer and
 * decoded as UTF-8 once at the end.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextReader {

    /** The whole raw resource as UTF-8 text; "" if it cannot be read. */
    public static String readText(Context context, int rawId) {
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 only at end of stream; count may be smaller than the buffer, so only
            // that many bytes are written.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // Decoding once, after all bytes are collected, means a multi-byte character split
            // across two chunks is still read whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
