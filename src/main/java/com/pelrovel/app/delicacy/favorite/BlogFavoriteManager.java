/*
 * Keeps the user's favourite food notes as a JSON array of serialized note strings under one
 * SharedPreferences key, with read, add or remove, search and overwrite operations. Reads prefer
 * the "foodnote" preferences file and fall back to "PREF_FAV_FOODNOTE" only when the first lacks
 * the key, while every write goes to "foodnote". Add or remove loads the whole array, edits it,
 * writes it all back and then rebuilds the static list. The list is built newest-first from the
 * stored order, and an overwrite sets it to null.
 */
package com.pelrovel.app.delicacy.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrovel.app.delicacy.foodnote.FoodNoteItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BlogFavoriteManager {

    /**
     * Newest-first copy of the stored notes, rebuilt on each list read and each add or remove, and
     * set to null by setFavoriteFoodNoteStrToLocal.
     */
    private static ArrayList<String> favoriteNoteCacheArr = null;

    public static JSONArray getFavoriteFoodNoteArr(Context context) {
        SharedPreferences setting = context.getSharedPreferences("foodnote", 0);
        SharedPreferences settingTmp = context.getSharedPreferences("PREF_FAV_FOODNOTE", 0);

        // The second file is used only when "foodnote" has no entry, so once anything is written
        // to "foodnote" the other file is no longer read.
        if (!setting.contains("pref_tag_fav_foodnote") && settingTmp.contains("pref_tag_fav_foodnote") ) {
            setting = settingTmp;
        }

        if (setting.contains("pref_tag_fav_foodnote")) {
            String favStr = setting.getString("pref_tag_fav_foodnote", "");
            try {
                return new JSONArray(favStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A missing key and a stored value that does not parse as a JSON array both give an empty
        // array, so this method never returns null.
        return new JSONArray();
    }

    private static ArrayList<String> getArrayListFromJSONArray(JSONArray arr) {
        ArrayList<String> resultArrayList;
        try {
            resultArrayList = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                // Inserting each element at index 0 reverses the order, so a stored [a, b, c]
                // becomes [c, b, a], newest first.
                resultArrayList.add(0,arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any element that cannot be read as a string throws away the partial list and gives
            // an empty one.
            resultArrayList = new ArrayList<String>();
        }

        return resultArrayList;
    }

    public static ArrayList<String> getFavoriteFoodNoteArrayList(Context context) {
        favoriteNoteCacheArr = null;
        JSONArray favArr = getFavoriteFoodNoteArr(context);
        favoriteNoteCacheArr = getArrayListFromJSONArray(favArr);
        return favoriteNoteCacheArr;
    }

    /**
     * Builds a new array from every element except the one at removeIdx; on a read error the
     * original array is returned unchanged.
     */
    private static JSONArray removeObjFromJSONArray(JSONArray oriArr, int removeIdx) {
        JSONArray newArr;
        try {
            newArr = new JSONArray();
            for (int i = 0; i < oriArr.length(); i++) {
                if (i != removeIdx) {
                    newArr.put(oriArr.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return oriArr;
        }

        return newArr;
    }

    /**
     * When addOrRemove is true, noteStr is appended unless a note with its id is kept. When it is
     * false, entries whose "uid" equals noteStr's are dropped. In both cases the whole array is
     * written back synchronously with commit().
     */
    public static void addFavoriteFoodNoteToLocal(Context context, String noteStr, boolean addOrRemove) {
        JSONArray oriArr = getFavoriteFoodNoteArr(context);
        FoodNoteItem favItem = new FoodNoteItem(noteStr);

        if (addOrRemove) {
            if(oriArr == null) {
                oriArr = new JSONArray();
            }
            // Duplicates are found by the note's "id" field, through the text match in isInArr.
            if (!isInArr(favItem.get("id"), getArrayListFromJSONArray(oriArr))) {
                oriArr.put(noteStr);
            }
        }
        else {
            if(oriArr == null) {
                return;
            }
            try {
                if (oriArr.length() == 0) {
                    return;
                } else {
                    for (int i = 0; i < oriArr.length(); i++) {
                        if (new FoodNoteItem(oriArr.getString(i)).get("uid").equals(favItem.get("uid"))) {
                            oriArr = removeObjFromJSONArray(oriArr, i);
                            // Removing shifts the later elements down by one, so the same index is
                            // checked again; without this step, two matching notes next to each
                            // other would leave the second in place.
                            i--;
                        }
                    }

                }
            } catch (JSONException e) {
                // If reading an element fails, the array as edited so far is still written back
                // below.
                e.printStackTrace();
            }
        }
        SharedPreferences setting = context.getSharedPreferences("foodnote", 0);
        SharedPreferences.Editor settingsEditor = setting.edit();
        settingsEditor.putString("pref_tag_fav_foodnote", oriArr.toString());
        settingsEditor.commit();

        // Rebuilt from the array just written, so the cache matches what is now stored.
        favoriteNoteCacheArr = getArrayListFromJSONArray(oriArr);
    }

    /**
     * Checks each serialized note in turn and returns true at the first one that holds the id
     * pair; an empty list gives false.
     */
    public static boolean isInArr(String uid, ArrayList<String> arr) {
        for (String note : arr) {
            // The serialized note joins its "key**^^value" pairs with commas, so bounding the
            // pair with them matches the whole id: uid "1" does not match a note with id 12.
            if (("," + note + ",").contains(",id**^^" + uid + ",")) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> getSeachedResultList(Context context, String keyword, String city, String district) {
        ArrayList<String> resultArr = new ArrayList<>();
        ArrayList<String> favArr = BlogFavoriteManager.getFavoriteFoodNoteArrayList(context);

        for (String noteStr : favArr) {
            // Both tests are plain substring matches on the whole serialized note, so a hit can
            // come from any field, and an empty keyword or district matches every note.
            if (noteStr.contains(keyword) && noteStr.contains(district)) {
                resultArr.add(noteStr);
            }
        }
        return resultArr;
    }

    public static void setFavoriteFoodNoteStrToLocal(Context context, String favStr) {
        // The string is stored as given; if it is not a JSON array, later reads return an empty
        // array.
        favoriteNoteCacheArr = null;
        SharedPreferences setting = context.getSharedPreferences("foodnote", 0);
        SharedPreferences.Editor settingsEditor = setting.edit();
        settingsEditor.putString("pref_tag_fav_foodnote", favStr);
        settingsEditor.commit();
    }
}
