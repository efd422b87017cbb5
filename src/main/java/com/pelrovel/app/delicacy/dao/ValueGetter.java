/*
 * Reads one named column of a cursor's current row and returns it as a String or a double; any
 * exception is printed and replaced by a fallback value, so callers never see a failure.
 */
package com.pelrovel.app.delicacy.dao;

import android.database.Cursor;

public class ValueGetter {
    public static String getFromString(Cursor cursor, String dataName) {
        String data = "";
        try {
            data = cursor.getString(cursor.getColumnIndex(dataName));
            // A SQL NULL column comes back from getString as null and is turned into "", which is
            // also the value returned when the read throws.
            if (data == null)
                data = "";
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getFromInteger(Cursor cursor, String dataName) {
        try {
            // Concatenating with "" turns the int into decimal text, for example 42 becomes "42".
            return cursor.getInt(cursor.getColumnIndex(dataName)) + "";
        }
        catch(Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static double getFromDoubleNum(Cursor cursor, String dataName) {
        double nn = 0 ;
        try {
            nn = cursor.getDouble(cursor.getColumnIndex(dataName));
        }
        catch(Exception e) {
            e.printStackTrace();
            nn = 0;
        }
        return nn;
    }


    public static String getFromDouble(Cursor cursor, String dataName) {
        double nn = 0 ;
        try {
            nn = cursor.getDouble(cursor.getColumnIndex(dataName));
        }
        catch(Exception e) {
            e.printStackTrace();
            return "0";
        }
        // The text always has a decimal part: a stored 2 becomes "2.0" and 3.5 becomes "3.5".
        return nn + "";
    }
}
