/*
 * Collects user-behavior events as JSON text, holds them in per-kind static string buffers and
 * posts them with a user and device snapshot as one JSON document. Each add method escapes its
 * fields with jsonText, fills a template that ends in ", " and appends the result to its buffer.
 * sendData calls sealApiFormat, which strips each buffer's trailing separator, notes whether any
 * buffer held data and fills the outer template; nothing is posted when every buffer is empty.
 * init restores the buffers from default SharedPreferences, saveData writes them back under the
 * same keys, and cleanData empties both memory and preferences. All state is static, so every
 * caller shares the same buffers, and sendData does not clear them.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.facebook.Profile;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.network.HttpHelper;

import org.json.JSONObject;

public class EasyCollecter {
    /**
     * Created on the first getInstance call; later calls return this same object.
     */
    private static EasyCollecter mEasyCollecter;

    /**
     * Holds the toString of getUserInfo's JSONObject and is inserted unquoted into the USER_INFO
     * slot, so it has to be JSON object text for the posted document to parse.
     */
    private static String mUserInfoCache = "";
    /**
     * Each event buffer is a run of formatted objects, each ending in ", ", such as "{...}, {...},
     * ". It never holds the array brackets, because JSON_FORMAT_API supplies them.
     */
    private static String mThumbEventCache = "";
    private static String mFavoriteFoodEventCache = "";
    private static String mBrowseFoodEventCache = "";
    private static String mSearchEventCache = "";
    private static String mFavoriteFoodNoteEventCache = "";
    private static String mBrowseFoodNoteEventCache = "";
    private static String mAdvancedEventCache = "";

    /**
     * Set to true at the start of every sealApiFormat call and cleared by
     * checkCacheEmptyAndProcessJson when a buffer has content; sendData reads it after sealing to
     * decide whether to post.
     */
    private static boolean mIsEmpty = true;

    /*
     * JSON FORMAT
     */
    private final static String JSON_ARRAY_FORMAT_THUMB =
            "{\"FOOD_ID\":\"%s\", \"FOOD_NAME\":\"%s\", \"TYPE\":\"%s\", \"ADV_TYPE\":\"%s\", \"PRICE\":\"%s\", \"THUMB_TYPE_CODE\":\"%s\"}, ";
    private final static String JSON_ARRAY_FORMAT_FAVORITE_FOOD =
            "{\"FOOD_ID\":\"%s\", \"FOOD_NAME\":\"%s\", \"TYPE\":\"%s\", \"ADV_TYPE\":\"%s\", \"PRICE\":\"%s\", \"THUMB_TYPE_CODE\":\"%s\"}, ";
    private final static String JSON_ARRAY_FORMAT_BROWSE_FOOD =
            "{\"FOOD_ID\":\"%s\", \"FOOD_NAME\":\"%s\", \"TYPE\":\"%s\", \"ADV_TYPE\":\"%s\", \"PRICE\":\"%s\", \"THUMB_TYPE_CODE\":\"%s\"}, ";
    /**
     * Five fields. Search events carry no price or thumb code, unlike the food templates.
     */
    private final static String JSON_ARRAY_FORMAT_SEARCH =
            "{\"SEARCH_STR\":\"%s\", \"AREA\":\"%s\", \"TYPE\":\"%s\", \"ADV_TYPE\":\"%s\", \"SOURCE\":\"%s\"}, ";
    /**
     * Four fields, filled in the same order by both note event methods.
     */
    private final static String JSON_ARRAY_FORMAT_FAVORITE_FOODNOTE =
            "{\"NOTE_ID\":\"%s\", \"NOTE_TITLE\":\"%s\", \"FOOD_ID\":\"%s\", \"NOTE_AUTHOR\":\"%s\"}, ";
    private final static String JSON_ARRAY_FORMAT_BROWSE_FOODNOTE =
            "{\"NOTE_ID\":\"%s\", \"NOTE_TITLE\":\"%s\", \"FOOD_ID\":\"%s\", \"NOTE_AUTHOR\":\"%s\"}, ";

    /**
     * Same fields as the food templates plus a seventh, ADVANCED.
     */
    private final static String JSON_ARRAY_FORMAT_ADVANCED =
            "{\"FOOD_ID\":\"%s\", \"FOOD_NAME\":\"%s\", \"TYPE\":\"%s\", \"ADV_TYPE\":\"%s\", \"PRICE\":\"%s\", \"THUMB_TYPE_CODE\":\"%s\", \"ADVANCED\":\"%s\"}, ";

    /**
     * Nine %s slots, in order: user info, the seven event arrays and the time. The USER_INFO and
     * TIME slots get no quotes from the template, so sealApiFormat wraps the time in quotes
     * itself.
     */
    private final static String JSON_FORMAT_API =
            "{\"USER_INFO\":%s, \"USER_BEHAVIOR\":{\"THUMB\":[%s], \"FAVORITE_FOOD\":[%s], \"BROWSE_FOOD\":[%s], \"SEARCH\":[%s], \"FAVORITE_NOTE\":[%s], \"BROWSE_NOTE\":[%s], \"ADVANCED_EVENT\":[%s],\"TIME\":[%s]}}";

    /**
     * get Easy Collecter instance
     *
     * @return
     */
    public static EasyCollecter getInstance() {
        if (mEasyCollecter == null) {
            mEasyCollecter = new EasyCollecter();
        }

        return mEasyCollecter;
    }


    public void init(Context context) {
        // Reads through the static instance, so getInstance must have run first. It overwrites
        // whatever the buffers hold in memory with the stored values.
        mEasyCollecter.getLocalData(context);
    }

    /**
     * escape a value for use inside a JSON string literal
     *
     * @param value
     * @return
     */
    private static String jsonText(Object value) {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in quotes. The substring drops that outer pair, because the templates add their own.
        // Example: a"b becomes "a\"b", which is returned as a\"b. String.valueOf turns null into
        // the text null.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * cache user information
     *
     * @param context
     */
    public void cacheUserInfo(Context context, String area) {
        // Stores a snapshot, so later seals embed the device and location state from this moment,
        // not from send time.
        mUserInfoCache = getUserInfo(context).toString();
    }


    /**
     * get user info
     *
     * @param context
     */
    public static JSONObject getUserInfo(Context context) {
        // Every put happens after all values are gathered, so an exception before them returns an
        // empty object, {}.
        JSONObject userObj = new JSONObject();
        try {

            // gpAccount, gender, hometown and birth are never assigned anything else, so they are
            // always sent as empty strings.
            String gpAccount = "";
            // User Device Info
            String deviceId = DeviceUtils.getDeviceGUID(context);
            String device = android.os.Build.MODEL;
            String os = android.os.Build.VERSION.RELEASE;
            String carrier = "";

            // The carrier is read only when phone permission is granted; otherwise it stays empty.
            if (PermissionHelper.checkPhonePermission(context)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                carrier = manager.getNetworkOperatorName();
            }
            // User GPS Info
            GeoHelperInterface geoHelper = GeoTools.getGeoHelperSingleInstance(context);
            // Latitude and longitude come from the geo helper singleton and are stored as JSON
            // numbers, not strings.
            double lat = geoHelper.getCurrentLatitude();
            double lng = geoHelper.getCurrentLongitude();

            // get User profile if have login
            String name = "";
            String gender = "";
            String hometown = "";
            String birth = "";

            // The inner try confines a failure while reading the profile to the name field, so the
            // rest of the object is still built.
            try {
                // Only when checkLoginState returns 2 is the name read from the current Facebook
                // Profile.
                if (UserHelper.checkLoginState(context) == 2) {
                    Profile profile = Profile.getCurrentProfile();
                    name = profile.getName();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            userObj.put("gpAccount", gpAccount);
            userObj.put("deviceId", deviceId);
            userObj.put("device", device);
            userObj.put("os", os);
            userObj.put("carrier", carrier);
            userObj.put("lat", lat);
            userObj.put("lng", lng);
            userObj.put("name", name);
            userObj.put("gender", gender);
            userObj.put("hometown", hometown);
            userObj.put("birth", birth);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userObj;
    }

    /**
     * Add User Thumbs event
     *
     * @param foodItem
     * @param thumbTypeCode
     */
    public void addEventThumb(ItemPOJO foodItem, String thumbTypeCode) {
        try {

            String event = null;

            String foodType = "";
            String foodAdvType = "";

            // Splits "type;advType". "A;B" gives type A and advType B. "A" gives type A and an
            // empty advType. "A;B;C" has three parts, so only A is kept and advType stays empty.
            // An empty string splits to one empty part, giving an empty type.
            String[] typeSplit = foodItem.getFoodType().split(";");
            if (typeSplit.length == 2) {
                foodType = typeSplit[0];
                foodAdvType = typeSplit[1];
            } else {
                foodType = typeSplit[0];
            }

            // The price is looked up through UserCommentHandler by the item's index.
            event = String.format(JSON_ARRAY_FORMAT_THUMB,
                    jsonText(foodItem.getIndex()),
                    jsonText(foodItem.getName()),
                    jsonText(foodType),
                    jsonText(foodAdvType),
                    jsonText(UserCommentHandler.getItemPriceStr(foodItem.getIndex())),
                    jsonText(thumbTypeCode));

            // Appending is the last step, so an exception anywhere earlier, such as a null food
            // type, drops the whole event and leaves the buffer unchanged.
            mThumbEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * foodType is used as given, with no ";" split, and advType is always empty.
     */
    public void addEventThumbByIndexAndName(String foodId, String name, String foodType, String thumbTypeCode) {
        try {

            String event = null;

            String foodAdvType = "";

            // Writes into the thumb buffer with the same template as the other thumb methods, so
            // all thumb entries share one shape.
            event = String.format(JSON_ARRAY_FORMAT_THUMB,
                    jsonText(foodId),
                    jsonText(name),
                    jsonText(foodType),
                    jsonText(foodAdvType),
                    jsonText(UserCommentHandler.getItemPriceStr(foodId)),
                    jsonText(thumbTypeCode));

            mThumbEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Add Thumb event
     *
     * @param foodId
     * @param foodName
     * @param foodType
     * @param thumbTypeCode
     */
    public void addEventThumb(String foodId, String foodName, String foodType, String thumbTypeCode) {
        try {

            String event = null;

            String type = "";
            String advType = "";
            // Same split rule as the item-based overload.
            String[] typeSplit = foodType.split(";");

            if (typeSplit.length == 2) {
                type = typeSplit[0];
                advType = typeSplit[1];
            } else {
                type = typeSplit[0];
            }

            event = String.format(JSON_ARRAY_FORMAT_THUMB,
                    jsonText(foodId),
                    jsonText(foodName),
                    jsonText(type),
                    jsonText(advType),
                    jsonText(UserCommentHandler.getItemPriceStr(foodId)),
                    jsonText(thumbTypeCode));

            mThumbEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add Favorite Food event
     *
     * @param foodItem
     * @param thumbTypeCode
     */
    public void addEventFavoriteFood(ItemPOJO foodItem, String thumbTypeCode) {
        try {

            String event = null;

            String foodType = "";
            String foodAdvType = "";

            // Same type split as addEventThumb. Only the template and target buffer differ.
            String[] typeSplit = foodItem.getFoodType().split(";");
            if (typeSplit.length == 2) {
                foodType = typeSplit[0];
                foodAdvType = typeSplit[1];
            } else {
                foodType = typeSplit[0];
            }

            event = String.format(JSON_ARRAY_FORMAT_FAVORITE_FOOD,
                    jsonText(foodItem.getIndex()),
                    jsonText(foodItem.getName()),
                    jsonText(foodType),
                    jsonText(foodAdvType),
                    jsonText(UserCommentHandler.getItemPriceStr(foodItem.getIndex())),
                    jsonText(thumbTypeCode));

            // Goes to the FAVORITE_FOOD array when sealed.
            mFavoriteFoodEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add Browse Food event
     *
     * @param foodItem
     * @param thumbTypeCode
     */
    public void addEventBrowseFood(ItemPOJO foodItem, String thumbTypeCode) {
        try {

            String event = null;

            String foodType = "";
            String foodAdvType = "";

            // Same type split as the other food events.
            String[] typeSplit = foodItem.getFoodType().split(";");
            if (typeSplit.length == 2) {
                foodType = typeSplit[0];
                foodAdvType = typeSplit[1];
            } else {
                foodType = typeSplit[0];
            }

            event = String.format(JSON_ARRAY_FORMAT_BROWSE_FOOD,
                    jsonText(foodItem.getIndex()),
                    jsonText(foodItem.getName()),
                    jsonText(foodType),
                    jsonText(foodAdvType),
                    jsonText(UserCommentHandler.getItemPriceStr(foodItem.getIndex())),
                    jsonText(thumbTypeCode));

            // Goes to the BROWSE_FOOD array when sealed.
            mBrowseFoodEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Search event
     *
     * @param searchStr
     * @param area
     * @param foodType
     * @param source
     */
    public void addEventSearch(String searchStr, String area, String foodType, String source) {
        try {

            String event = "";

            String type = "";
            String advType = "";
            // Same ";" split applied to the search's food type. A null foodType throws here, so
            // the search is not recorded.
            String[] typeSplit = foodType.split(";");

            if (typeSplit.length == 2) {
                type = typeSplit[0];
                advType = typeSplit[1];
            } else {
                type = typeSplit[0];
            }

            // area and source are escaped and stored as given.
            event = String.format(JSON_ARRAY_FORMAT_SEARCH,
                    jsonText(searchStr),
                    jsonText(area),
                    jsonText(type),
                    jsonText(advType),
                    jsonText(source));

            mSearchEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Food Note Event
     *
     * @param noteId
     * @param noteTitle
     * @param foodId
     * @param noteAuthor
     */
    public void addEventBrowseFoodNote(String noteId, String noteTitle, String foodId, String noteAuthor) {
        try {

            String event = null;

            // Each field is escaped with jsonText, so quotes in note titles cannot break the
            // surrounding JSON.
            event = String.format(JSON_ARRAY_FORMAT_BROWSE_FOODNOTE,
                    jsonText(noteId),
                    jsonText(noteTitle),
                    jsonText(foodId),
                    jsonText(noteAuthor));

            // Goes to the BROWSE_NOTE array when sealed.
            mBrowseFoodNoteEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Food Note Event
     *
     * @param noteId
     * @param noteTitle
     * @param foodId
     * @param noteAuthor
     */
    public void addEventFavoriteFoodNote(String noteId, String noteTitle, String foodId, String noteAuthor) {
        try {

            String event = null;

            event = String.format(JSON_ARRAY_FORMAT_FAVORITE_FOODNOTE,
                    jsonText(noteId),
                    jsonText(noteTitle),
                    jsonText(foodId),
                    jsonText(noteAuthor));

            // Goes to the FAVORITE_NOTE array when sealed.
            mFavoriteFoodNoteEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add Advanced event
     *
     * @param foodItem
     * @param advanced
     */
    public void addEventAdvanced(ItemPOJO foodItem, String advanced) {
        try {

            String event = null;
            String foodType = "";
            String foodAdvType = "";

            // Advanced events always send an empty THUMB_TYPE_CODE.
            String thumbTypeCode = "";

            String[] typeSplit = foodItem.getFoodType().split(";");
            if (typeSplit.length == 2) {
                foodType = typeSplit[0];
                foodAdvType = typeSplit[1];
            } else {
                foodType = typeSplit[0];
            }

            event = String.format(JSON_ARRAY_FORMAT_ADVANCED,
                    jsonText(foodItem.getIndex()),
                    jsonText(foodItem.getName()),
                    jsonText(foodType),
                    jsonText(foodAdvType),
                    jsonText(UserCommentHandler.getItemPriceStr(foodItem.getIndex())),
                    jsonText(thumbTypeCode),
                    jsonText(advanced));

            // Goes to the ADVANCED_EVENT array when sealed.
            mAdvancedEventCache += event;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send Data, do the data collect
     *
     * @param context
     */
    public void sendData(final Context context) {
        try {
            // sealApiFormat returns null when every buffer is empty. The mIsEmpty check below
            // prevents posting in that case.
            String postDataToApi = this.sealApiFormat();
            // Send the data to logs api
            if (!mIsEmpty) {
                // The buffers are left untouched after posting, so clearing them is up to
                // cleanData.
                HttpHelper.doPostDataWithJson(context, postDataToApi, "http://collector.example:3000/api/logs", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Seal API Format JSONObject
     */
    private String sealApiFormat() {
        /*
         * Check Empty and process JSON array format
         */
        mIsEmpty = true;
        // The flag is reset before the checks. All seven calls run even after one finds data,
        // because each one also produces that buffer's trimmed text.
        String thumbEvents = checkCacheEmptyAndProcessJson(mThumbEventCache);
        String favoriteFoodEvents = checkCacheEmptyAndProcessJson(mFavoriteFoodEventCache);
        String browseFoodEvents = checkCacheEmptyAndProcessJson(mBrowseFoodEventCache);
        String searchEvents = checkCacheEmptyAndProcessJson(mSearchEventCache);
        String favoriteFoodNoteEvents = checkCacheEmptyAndProcessJson(mFavoriteFoodNoteEventCache);
        String browseFoodNoteEvents = checkCacheEmptyAndProcessJson(mBrowseFoodNoteEventCache);
        String advancedEvents = checkCacheEmptyAndProcessJson(mAdvancedEventCache);

        String apiEvent = "";

        // If all cache are empty, then return null
        if (mIsEmpty) {
            return null;
        }

        // Uses the trimmed local copies. The static buffers keep their trailing ", ", so further
        // events can still be appended after a send.
        apiEvent = String.format(JSON_FORMAT_API,
                mUserInfoCache,
                thumbEvents,
                favoriteFoodEvents,
                browseFoodEvents,
                searchEvents,
                favoriteFoodNoteEvents,
                browseFoodNoteEvents,
                advancedEvents,
                "\"" + DeviceUtils.getCurrentTimeStr() + "\"");

        return apiEvent;
    }

    /**
     * Check Cache empty and process JSON array format
     * (removes the trailing ", " separator)
     *
     * @param json
     * @return
     */
    private String checkCacheEmptyAndProcessJson(String json) {

        // trim makes a whitespace-only buffer count as empty, and such a buffer is returned
        // unchanged. Otherwise the last two characters, ", ", are cut: "{a}, {b}, " becomes "{a},
        // {b}".
        if (!json.trim().isEmpty()) {
            json = json.substring(0, json.length() - 2);
            mIsEmpty = false;
        }

        return json;
    }

    /**
     * save data to preference
     *
     * @param context
     */
    public void saveData(Context context) {
        try {
            // Writes the user info and all seven buffers under the keys that getLocalData reads.
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

            SharedPreferences.Editor editor = preference.edit();

            editor.putString("USER_INFO", mUserInfoCache);
            editor.putString("THUMB", mThumbEventCache);
            editor.putString("FAVORITE_FOOD", mFavoriteFoodEventCache);
            editor.putString("BROWSE_FOOD", mBrowseFoodEventCache);
            editor.putString("SEARCH", mSearchEventCache);
            editor.putString("FAVORITE_NOTE", mFavoriteFoodNoteEventCache);
            editor.putString("BROWSE_NOTE", mBrowseFoodNoteEventCache);
            editor.putString("ADVANCED", mAdvancedEventCache);

            // commit writes synchronously before returning.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clear cached data and preference
     *
     * @param context
     */
    public void cleanData(Context context) {
        try {

            // Memory is cleared first, so the puts below store empty strings. This matches the ""
            // default getLocalData uses for missing keys.
            mUserInfoCache = "";
            mThumbEventCache = "";
            mFavoriteFoodEventCache = "";
            mBrowseFoodEventCache = "";
            mSearchEventCache = "";
            mFavoriteFoodNoteEventCache = "";
            mBrowseFoodNoteEventCache = "";
            mAdvancedEventCache = "";

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

            SharedPreferences.Editor editor = preference.edit();
            editor.putString("USER_INFO", mUserInfoCache);
            editor.putString("THUMB", mThumbEventCache);
            editor.putString("FAVORITE_FOOD", mFavoriteFoodEventCache);
            editor.putString("BROWSE_FOOD", mBrowseFoodEventCache);
            editor.putString("SEARCH", mSearchEventCache);
            editor.putString("FAVORITE_NOTE", mFavoriteFoodNoteEventCache);
            editor.putString("BROWSE_NOTE", mBrowseFoodNoteEventCache);
            editor.putString("ADVANCED", mAdvancedEventCache);
            // Writes the cleared values synchronously, so a later init restores empty buffers.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get local data from preference
     *
     * @param context
     */
    private void getLocalData(Context context) {
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            // Each missing key falls back to "", which sealApiFormat treats as an empty buffer.
            mUserInfoCache = preference.getString("USER_INFO", "");
            mThumbEventCache = preference.getString("THUMB", "");
            mFavoriteFoodEventCache = preference.getString("FAVORITE_FOOD", "");
            mBrowseFoodEventCache = preference.getString("BROWSE_FOOD", "");
            mSearchEventCache = preference.getString("SEARCH", "");
            mFavoriteFoodNoteEventCache = preference.getString("FAVORITE_NOTE", "");
            mBrowseFoodNoteEventCache = preference.getString("BROWSE_NOTE", "");
            mAdvancedEventCache = preference.getString("ADVANCED", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
