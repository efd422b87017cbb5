// Stand-in for Flurry Analytics' FlurryAgent. Flurry can't be had here and nothing starts a Flurry
// session, so the listener is never told of one and there is no session id.
package com.flurry.android;

public final class FlurryAgent {
    public static void setFlurryAgentListener(FlurryAgentListener listener) {
    }

    public static String getSessionId() {
        return null;
    }
}
