// Stand-in for the offer-wall SDK's missing com.wm.superewards.data.PreferenceHelper: string
// settings kept in the SDK's preferences file (the one DataStore reads).
package com.wm.superewards.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static final String PREFS_NAME = "superewards";

    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    // null when never set
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
