// Stand-in for the WS ad SDK's missing com.gartetec.ads.internal.StringDecoder, which hides the
// SDK's request paths and URL patterns. It decodes nothing: each text is handed back as given.
package com.gartetec.ads.internal;

public class StringDecoder {

    public static boolean initialize() {
        return true;
    }

    public static String decode(String text) {
        return text;
    }
}
