// Stand-in for the offer-wall SDK's missing com.wm.superewards.storage.DataStore: reads the
// settings PreferenceHelper writes.
package com.wm.superewards.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.wm.superewards.data.PreferenceHelper;

public class DataStore {

    private final SharedPreferences prefs;

    private DataStore(Context context) {
        prefs = context.getSharedPreferences(PreferenceHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DataStore getInstance(Context context) {
        return new DataStore(context);
    }

    // null when never set
    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
