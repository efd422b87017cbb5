// Stand-in for the Valriria ad SDK's missing com.valriria.core.Logger: writes exceptions to
// android.util.Log.
package com.valriria.core;

import android.util.Log;

public class Logger {

    private static final String TAG = "Valriria";

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }
}
