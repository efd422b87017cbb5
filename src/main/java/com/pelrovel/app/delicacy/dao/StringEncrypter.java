package com.pelrovel.app.delicacy.dao;

/**
 * The stored forms of a row's values. A stored longitude is the longitude plus a hundredth of the
 * latitude (the list queries subtract ITEM_LATITUDE/100 again). Names are kept as their text:
 * every query matches ITEM_NAME with LIKE and every reader shows it as it is.
 */
public class StringEncrypter {

    public static double encryptLong(double longitude, double latitude) {
        return longitude + latitude / 100;
    }

    public static double decryptLong(double storedLongitude, double latitude) {
        return storedLongitude - latitude / 100;
    }

    public static String encrypt(String key, String text) {
        return text;
    }
}
