// Stand-in for Google Analytics' Logger, whose level sets how much the SDK logs; the stand-in logs
// nothing.
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int INFO = 1;
    }

    public void setLogLevel(int level) {
    }
}
