/*
 * Persists one set of card details (number, expiry month, expiry year and CVV) as strings in a
 * single private SharedPreferences file, and reads each value back on its own. The save method
 * writes all four keys in one editor commit. Each getter opens the same file by PREF_CREDITCARD
 * and returns an empty string when the context is null or the key was never written. All members
 * are static, and the only shared state is that preferences file.
 */
package com.pelrovel.app.delicacy.payment;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * For store credit card information
 */

public class CreditCardHelper {

    // for SharePreference
    public static final String PREF_CREDITCARD = "PREF_CREDITCARD";
    /**
     * Key names inside the PREF_CREDITCARD file; the save method and the getters must use the same
     * constants, or reads fall back to the empty default.
     */
    public final static String PREF_CARD_NUMBER = "PREF_CARD_NUMBER";
    public final static String PREF_CARD_MONTH = "PREF_CARD_MONTH";
    public final static String PREF_CARD_YEAR = "PREF_CARD_YEAR";
    public final static String PREF_CARD_CVV = "PREF_CARD_CVV";


    /*
    *  ########################################
    *  ########## card info data cache #########
    *  ########################################
    **/
    public static void saveCardInfoToCache(Context context, String cardNumber, String cardMonth, String cardYear, String cardCvvNumber){
        // A null context makes the whole save do nothing, and the caller gets no signal that
        // nothing was stored.
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_CREDITCARD, 0); // 0 - for private mode
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString(PREF_CARD_NUMBER, cardNumber);
            prefEditor.putString(PREF_CARD_MONTH, cardMonth);
            prefEditor.putString(PREF_CARD_YEAR, cardYear);
            prefEditor.putString(PREF_CARD_CVV, cardCvvNumber);
            // commit() writes synchronously on the calling thread; its boolean result is ignored
            // here.
            prefEditor.commit();
        }
    }
    public static String getCardNumberFromCache(Context context){
        // The same empty string comes back for a null context and for a number that was never
        // saved, so callers cannot tell these cases apart; the other getters behave the same way.
        String cardNumber = "";
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_CREDITCARD, 0);
            cardNumber=pref.getString(PREF_CARD_NUMBER, "");
        }

        return cardNumber;
    }
    public static String getCardMonthFromCache(Context context){
        String cardMonth = "";
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_CREDITCARD, 0);
            cardMonth=pref.getString(PREF_CARD_MONTH, "");
        }

        return cardMonth;
    }
    public static String getCardYearFromCache(Context context){
        String cardYear = "";
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_CREDITCARD, 0);
            cardYear=pref.getString(PREF_CARD_YEAR, "");
        }

        return cardYear;
    }
    public static String getCardCvvFromCache(Context context){
        String cvvNumber = "";
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_CREDITCARD, 0);
            cvvNumber=pref.getString(PREF_CARD_CVV, "");
        }

        return cvvNumber;
    }
}
