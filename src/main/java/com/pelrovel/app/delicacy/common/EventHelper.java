package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.content.SharedPreferences;

public class EventHelper {

    /** Counts, in prefs, the photos this user gave to stores that had none. */
    public static void addPhotoUploadCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int count = settings.getInt("pref_tag_photo_upload_count", 0);
        settings.edit().putInt("pref_tag_photo_upload_count", count + 1).commit();
    }
}
