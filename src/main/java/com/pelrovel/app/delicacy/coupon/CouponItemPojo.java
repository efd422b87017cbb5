/*
 * Builds one coupon record from a JSON object, or from its text, and holds its fields as plain
 * values for the rest of the app. Both constructors pass the parsed object to
 * initValueFromJSONObj, which copies each key that is present into the matching field and leaves
 * every other field at its built-in sample value. Text fields are read as strings and coordinates
 * as doubles. The distance passes through GeoHelper before it is stored. Getters then return the
 * stored values, most text ones trimmed, and setters overwrite them with no checks.
 */
package com.pelrovel.app.delicacy.coupon;

import android.util.Log;

import com.pelrovel.app.delicacy.location.GeoHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String or a double, so an instance can be written with Java serialization
 * without any custom handling.
 */
public class CouponItemPojo implements Serializable {
    /**
     * Each field starts with a sample value, so a key missing from the JSON leaves that sample in
     * place. Parsing {} gives an object whose getters all return these samples rather than null or
     * empty strings.
     */
    private String INFO_COUPON_ID = "1";
    private String INFO_NAME = "TEST NAME";
    private String INFO_PHONE = "02-00000000";
    private String INFO_ADDRESS = "範例市範例區範例路1號";
    /**
     * Longitude, latitude and distance are the only double fields. Their JSON values must be
     * numbers or numeric strings, or getDouble throws JSONException and construction fails.
     */
    private double INFO_LONGITUDE = 121.5310729;
    private double INFO_LATITUDE = 25.1230413;
    private double INFO_DISTANCE = 100;
    private String INFO_COVER = "http://img.example/album/sample_user/zoomcrop/90x90.jpg";
    private String INFO_MAPPING_INDEX = "1";
    private String INFO_DES = "店家介紹店家介紹店家介紹店家介紹店家介紹";
    private String INFO_KEYWORD = "";
    private String INFO_REMARK = "備註備註備註備註備註備註備註備註備註備註";
    private String INFO_STORE_ID = "1";
    private String COUPON_NAME = "300元折價券";
    private String COUPON_MAX_COUNT = "3";
    private String COUPON_RESTRICTION = "同行只能用一張";
    private String COUPON_ORI_PRICE = "300";
    private String COUPON_SALE_PRICE = "150";
    private String COUPON_USABLE_TIME = "11:00 - 20:00";
    private String COUPON_USABLE_DAY = "5";
    private String SOCIAL_GOOD_NUM = "50";
    private String SOCIAL_SCORE = "70";
    private String SOCIAL_MSG_NUM = "30";
    /**
     * This field and COUPON_FUTURE_REMAIN hold array text, not parsed arrays, so a caller that
     * wants the elements must parse the string itself.
     */
    private String SOCIAL_FOODNOTE_INFO = "[]";
    private String COUPON_TODAY_REMAIN = "1";
    private String COUPON_FUTURE_REMAIN = "[1,2,3,4,5,6,7,8,8,10,11,12,13,14]";

    /**
     * A malformed string is logged and rethrown as an IllegalArgumentException, so no object
     * holding only the defaults is returned.
     */
    public CouponItemPojo(String singleCoupinItemJson) {
        try {
            JSONObject obj = new JSONObject(singleCoupinItemJson);
            initValueFromJSONObj(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("QQQQ", "ccccccc coupon json error");
            // Wrapping in IllegalArgumentException turns the checked JSONException into an
            // unchecked one, so callers of this constructor need neither a throws clause nor a
            // catch.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A JSONException is logged and rethrown, so no partly parsed object is returned and callers
     * skip the element. A null argument fails in obj.has and is not caught here.
     */
    public CouponItemPojo(JSONObject obj) throws JSONException {
        try {
            initValueFromJSONObj(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("QQQQ", "ccccccc coupon json error");
            // Rethrowing the same exception keeps its type and stack trace, whereas the String
            // constructor wraps it.
            throw e;
        }
    }

    /**
     * Each key is checked with has before it is read, so absent keys never throw, and no field
     * depends on another, so the order of the checks does not matter. A failing read stops the
     * method part way, leaving earlier fields already overwritten. With Android's org.json,
     * getString also accepts a non-string value and stores its text form, so a numeric 3 under
     * COUPON_MAX_COUNT becomes "3".
     */
    private void initValueFromJSONObj(JSONObject obj) throws JSONException {
        if (obj.has("INFO_COUPON_ID"))
            INFO_COUPON_ID = obj.getString("INFO_COUPON_ID");
        if (obj.has("INFO_MAPPING_INDEX"))
            INFO_MAPPING_INDEX = obj.getString("INFO_MAPPING_INDEX");
        if (obj.has("COUPON_NAME"))
            COUPON_NAME = obj.getString("COUPON_NAME");
        if (obj.has("COUPON_MAX_COUNT"))
            COUPON_MAX_COUNT = obj.getString("COUPON_MAX_COUNT");
        if (obj.has("COUPON_RESTRICTION"))
            COUPON_RESTRICTION = obj.getString("COUPON_RESTRICTION");
        if (obj.has("COUPON_ORI_PRICE"))
            COUPON_ORI_PRICE = obj.getString("COUPON_ORI_PRICE");
        if (obj.has("COUPON_SALE_PRICE"))
            COUPON_SALE_PRICE = obj.getString("COUPON_SALE_PRICE");
        if (obj.has("COUPON_USABLE_TIME"))
            COUPON_USABLE_TIME = obj.getString("COUPON_USABLE_TIME");
        if (obj.has("COUPON_USABLE_DAY"))
            COUPON_USABLE_DAY = obj.getString("COUPON_USABLE_DAY");
        if (obj.has("INFO_NAME"))
            INFO_NAME = obj.getString("INFO_NAME");
        if (obj.has("INFO_PHONE"))
            INFO_PHONE = obj.getString("INFO_PHONE");
        if (obj.has("INFO_ADDRESS"))
            INFO_ADDRESS = obj.getString("INFO_ADDRESS");
        // getDouble also parses a numeric string, so "121.53" and 121.53 store the same value,
        // while "abc" throws JSONException.
        if (obj.has("INFO_LONGITUDE"))
            INFO_LONGITUDE = obj.getDouble("INFO_LONGITUDE");
        if (obj.has("INFO_LATITUDE"))
            INFO_LATITUDE = obj.getDouble("INFO_LATITUDE");
        // The stored distance is whatever GeoHelper.getDistanceInKmFromServer returns for the raw
        // number. For a server value of 1500 the field holds that helper's result, not 1500. The
        // default of 100 is never passed through the helper, so it keeps whatever unit the caller
        // assumes.
        if (obj.has("INFO_DISTANCE"))
            INFO_DISTANCE = GeoHelper.getDistanceInKmFromServer(obj.getDouble("INFO_DISTANCE"));
        if (obj.has("INFO_COVER"))
            INFO_COVER = obj.getString("INFO_COVER");
        if (obj.has("INFO_DES"))
            INFO_DES = obj.getString("INFO_DES");
        if (obj.has("INFO_KEYWORD"))
            INFO_KEYWORD = obj.getString("INFO_KEYWORD");
        if (obj.has("INFO_REMARK"))
            INFO_REMARK = obj.getString("INFO_REMARK");
        if (obj.has("SOCIAL_GOOD_NUM"))
            SOCIAL_GOOD_NUM = obj.getString("SOCIAL_GOOD_NUM");
        if (obj.has("SOCIAL_SCORE"))
            SOCIAL_SCORE = obj.getString("SOCIAL_SCORE");
        if (obj.has("SOCIAL_MSG_NUM"))
            SOCIAL_MSG_NUM = obj.getString("SOCIAL_MSG_NUM");
        if (obj.has("COUPON_TODAY_REMAIN"))
            COUPON_TODAY_REMAIN = obj.getString("COUPON_TODAY_REMAIN");
        if (obj.has("INFO_STORE_ID"))
            INFO_STORE_ID = obj.getString("INFO_STORE_ID");
        // When the value is a JSON array, getString stores its JSON text, so [1,2,3] becomes the
        // string "[1,2,3]".
        if (obj.has("COUPON_FUTURE_REMAIN"))
            COUPON_FUTURE_REMAIN = obj.getString("COUPON_FUTURE_REMAIN");
        if (obj.has("SOCIAL_FOODNOTE_INFO"))
            SOCIAL_FOODNOTE_INFO = obj.getString("SOCIAL_FOODNOTE_INFO");
    }

    /**
     * Each String getter from here through getCOUPON_USABLE_DAY trims on every read, so "  5 "
     * comes back as "5". Because trim is called on the stored value, a null stored through a
     * setter makes the getter throw NullPointerException.
     */
    public String getCOUPON_FUTURE_REMAIN() {
        return COUPON_FUTURE_REMAIN.trim();
    }

    /**
     * The setters store the value as given. Trimming happens only in the getters that call trim,
     * never on write.
     */
    public void setCOUPON_FUTURE_REMAIN(String COUPON_FUTURE_REMAIN) {
        this.COUPON_FUTURE_REMAIN = COUPON_FUTURE_REMAIN;
    }

    public String getINFO_COUPON_ID() {
        return INFO_COUPON_ID.trim();
    }

    public void setINFO_COUPON_ID(String INFO_COUPON_ID) {
        this.INFO_COUPON_ID = INFO_COUPON_ID;
    }

    public String getINFO_NAME() {
        return INFO_NAME.trim();
    }

    public void setINFO_NAME(String INFO_NAME) {
        this.INFO_NAME = INFO_NAME;
    }

    public String getINFO_PHONE() {
        return INFO_PHONE.trim();
    }

    public void setINFO_PHONE(String INFO_PHONE) {
        this.INFO_PHONE = INFO_PHONE;
    }

    public String getINFO_ADDRESS() {
        return INFO_ADDRESS.trim();
    }

    public void setINFO_ADDRESS(String INFO_ADDRESS) {
        this.INFO_ADDRESS = INFO_ADDRESS;
    }

    public String getINFO_COVER() {
        return INFO_COVER.trim();
    }

    public void setINFO_COVER(String INFO_COVER) {
        this.INFO_COVER = INFO_COVER;
    }

    public String getINFO_MAPPING_INDEX() {
        return INFO_MAPPING_INDEX.trim();
    }

    public void setINFO_MAPPING_INDEX(String INFO_MAPPING_INDEX) {
        this.INFO_MAPPING_INDEX = INFO_MAPPING_INDEX;
    }

    public String getINFO_DES() {
        return INFO_DES.trim();
    }

    public void setINFO_DES(String INFO_DES) {
        this.INFO_DES = INFO_DES;
    }

    public String getINFO_KEYWORD() {
        return INFO_KEYWORD.trim();
    }

    public void setINFO_KEYWORD(String INFO_KEYWORD) {
        this.INFO_KEYWORD = INFO_KEYWORD;
    }

    public String getINFO_REMARK() {
        return INFO_REMARK.trim();
    }

    public void setINFO_REMARK(String INFO_REMARK) {
        this.INFO_REMARK = INFO_REMARK;
    }

    public String getCOUPON_NAME() {
        return COUPON_NAME.trim();
    }

    public void setCOUPON_NAME(String COUPON_NAME) {
        this.COUPON_NAME = COUPON_NAME;
    }

    public String getCOUPON_MAX_COUNT() {
        return COUPON_MAX_COUNT.trim();
    }

    public void setCOUPON_MAX_COUNT(String COUPON_MAX_COUNT) {
        this.COUPON_MAX_COUNT = COUPON_MAX_COUNT;
    }

    public String getCOUPON_RESTRICTION() {
        return COUPON_RESTRICTION.trim();
    }

    public void setCOUPON_RESTRICTION(String COUPON_RESTRICTION) {
        this.COUPON_RESTRICTION = COUPON_RESTRICTION;
    }

    public String getCOUPON_ORI_PRICE() {
        return COUPON_ORI_PRICE.trim();
    }

    public void setCOUPON_ORI_PRICE(String COUPON_ORI_PRICE) {
        this.COUPON_ORI_PRICE = COUPON_ORI_PRICE;
    }

    public String getCOUPON_SALE_PRICE() {
        return COUPON_SALE_PRICE.trim();
    }

    public void setCOUPON_SALE_PRICE(String COUPON_SALE_PRICE) {
        this.COUPON_SALE_PRICE = COUPON_SALE_PRICE;
    }

    public String getCOUPON_USABLE_TIME() {
        return COUPON_USABLE_TIME.trim();
    }

    public void setCOUPON_USABLE_TIME(String COUPON_USABLE_TIME) {
        this.COUPON_USABLE_TIME = COUPON_USABLE_TIME;
    }

    public String getCOUPON_USABLE_DAY() {
        return COUPON_USABLE_DAY.trim();
    }

    public void setCOUPON_USABLE_DAY(String COUPON_USABLE_DAY) {
        this.COUPON_USABLE_DAY = COUPON_USABLE_DAY;
    }

    /**
     * This getter and every String getter after it return the stored text untrimmed. Spaces around
     * a value in the JSON therefore reach the caller, unlike the getters above.
     */
    public String getSOCIAL_GOOD_NUM() {
        return SOCIAL_GOOD_NUM;
    }

    public void setSOCIAL_GOOD_NUM(String SOCIAL_GOOD_NUM) {
        this.SOCIAL_GOOD_NUM = SOCIAL_GOOD_NUM;
    }

    public String getSOCIAL_SCORE() {
        return SOCIAL_SCORE;
    }

    public void setSOCIAL_SCORE(String SOCIAL_SCORE) {
        this.SOCIAL_SCORE = SOCIAL_SCORE;
    }

    public String getSOCIAL_MSG_NUM() {
        return SOCIAL_MSG_NUM;
    }

    public void setSOCIAL_MSG_NUM(String SOCIAL_MSG_NUM) {
        this.SOCIAL_MSG_NUM = SOCIAL_MSG_NUM;
    }

    public String getSOCIAL_FOODNOTE_INFO() {
        return SOCIAL_FOODNOTE_INFO;
    }

    public void setSOCIAL_FOODNOTE_INFO(String SOCIAL_FOODNOTE_INFO) {
        this.SOCIAL_FOODNOTE_INFO = SOCIAL_FOODNOTE_INFO;
    }

    public String getCOUPON_TODAY_REMAIN() {
        return COUPON_TODAY_REMAIN;
    }

    public void setCOUPON_TODAY_REMAIN(String COUPON_TODAY_REMAIN) {
        this.COUPON_TODAY_REMAIN = COUPON_TODAY_REMAIN;
    }

    /**
     * Each line is a label, a colon and the raw value, untrimmed; the value is the raw field, even
     * where its getter trims. SOCIAL_GOOD_NUM, INFO_STORE_ID and COUPON_FUTURE_REMAIN are not
     * printed, so the output does not cover every field. Doubles use Java's default form, so the
     * sample distance prints as 100.0.
     */
    @Override
    public String toString() {
        String str = "INFO_COUPON_ID:" + INFO_COUPON_ID + "\n"
                + "INFO_NAME:" + INFO_NAME + "\n"
                + "INFO_PHONE:" + INFO_PHONE + "\n"
                + "INFO_ADDRESS:" + INFO_ADDRESS + "\n"
                + "INFO_LONGITUDE:" + INFO_LONGITUDE + "\n"
                + "INFO_LATITUDE:" + INFO_LATITUDE + "\n"
                + "IFNO_DISTANCE:" + INFO_DISTANCE + "\n"
                + "INFO_COVER:" + INFO_COVER + "\n"
                + "INFO_MAPPING_INDEX:" + INFO_MAPPING_INDEX + "\n"
                + "INFO_DES:" + INFO_DES + "\n"
                + "INFO_KEYWORD:" + INFO_KEYWORD + "\n"
                + "INFO_REMARK:" + INFO_REMARK + "\n"
                + "COUPON_NAME:" + COUPON_NAME + "\n"
                + "COUPON_MAX_COUNT:" + COUPON_MAX_COUNT + "\n"
                + "COUPON_RESTRICTION:" + COUPON_RESTRICTION + "\n"
                + "COUPON_ORI_PRICE:" + COUPON_ORI_PRICE + "\n"
                + "COUPON_SALE_PRICE:" + COUPON_SALE_PRICE + "\n"
                + "COUPON_USABLE_TIME:" + COUPON_USABLE_TIME + "\n"
                + "COUPON_USABLE_DAY:" + COUPON_USABLE_DAY + "\n"
                + "SOCIAL_SCORE:" + SOCIAL_SCORE + "\n"
                + "SOCIAL_MSG_NUM:" + SOCIAL_MSG_NUM + "\n"
                + "SOCIAL_FOODNOTE_INFO:" + SOCIAL_FOODNOTE_INFO + "\n"
                + "COUPON_TODAY_REMAIN:" + COUPON_TODAY_REMAIN + "\n";
        return str;
    }

    /**
     * Returns the stored double as is. It is the JSON value when INFO_LATITUDE was present,
     * otherwise the sample 25.1230413.
     */
    public double getINFO_LATITUDE() {
        return INFO_LATITUDE;
    }

    public void setINFO_LATITUDE(double INFO_LATITUDE) {
        this.INFO_LATITUDE = INFO_LATITUDE;
    }

    public double getINFO_LONGITUDE() {
        return INFO_LONGITUDE;
    }

    public void setINFO_LONGITUDE(double INFO_LONGITUDE) {
        this.INFO_LONGITUDE = INFO_LONGITUDE;
    }

    /**
     * Returns the helper's result from parsing, or the sample 100 when the JSON had no
     * INFO_DISTANCE key. The setter stores its argument directly, with no conversion through
     * GeoHelper.
     */
    public double getINFO_DISTANCE() {
        return INFO_DISTANCE;
    }

    /**
     * A value set here bypasses GeoHelper, so it must already be in the form the readers of
     * getINFO_DISTANCE expect.
     */
    public void setINFO_DISTANCE(double INFO_DISTANCE) {
        this.INFO_DISTANCE = INFO_DISTANCE;
    }

    /**
     * INFO_STORE_ID and INFO_COUPON_ID are separate fields that both default to "1". An object
     * parsed without either key therefore reports the same value for both.
     */
    public String getINFO_STORE_ID() {
        return INFO_STORE_ID;
    }

    public void setINFO_STORE_ID(String INFO_STORE_ID) {
        this.INFO_STORE_ID = INFO_STORE_ID;
    }
}
