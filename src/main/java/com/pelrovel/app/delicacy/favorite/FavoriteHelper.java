/*
 * Keeps the user's favorite places and favorite food notes on the device and exchanges them with
 * the cloud. Place favorites live in a static JSON cache that maps an item index to an integer
 * type, plus a "need_update" flag. The cache is loaded lazily from the "settings" preferences and
 * written back after each change, and setFavoriteToFoodList also mirrors a change into the food
 * database. Food notes are a JSON array of raw note strings in the "foodnote" preferences, with a
 * reversed list copy held statically. checkFavriteUpdate and checkBlogFavriteUpdate compare a
 * stored per-kind timestamp with the cloud's, then either adopt the cloud data or post the local
 * copy, and any stored string containing a fixed three-entry fragment is treated as empty.
 */
package com.pelrovel.app.delicacy.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.UserAccountHelper;
import com.pelrovel.app.delicacy.common.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.foodnote.FoodNoteItem;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.update.UpdateHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteHelper {
    /**
     * Shared in-memory copy of the place favorites: item indexes mapped to integer types, plus
     * "need_update". Methods here reach it through getFavoriteCacheObject, and
     * setUserFavoriteToLocal sets it to null to force a reload.
     */
    private static JSONObject favoriteCacheObj=null;

    /**
     * Reversed list of the raw favorite note strings. It is rebuilt on every
     * getFavoriteFoodNoteArrayList call and after addFavoriteFoodNoteToLocal, and
     * setUserBlogFavoriteToLocal sets it to null.
     */
    private static ArrayList<String> favoriteNoteCacheArr=null;
    /**
     * Also used as prefixes of the preference keys that hold each kind's last-update time, e.g.
     * "fav" gives "fav_timestamp".
     */
    public final static String FAVORITE="fav";
    public final static String FAVORITE_BLOG="blog_fav";

    public static final int FAVORITE_TYPE_NOT_FAVORITE=0;
    public static final int FAVORITE_TYPE_WANT_TO_GO=1;
    public static final int FAVORITE_TYPE_ONCE_BEEN_IN_THERE=2;
    public static final int FAVORITE_TYPE_FAVORITE=3;


    public static JSONObject getFavoriteCacheObject(Context ctx){
        // A cache with one key or fewer, such as an empty object or one holding only
        // "need_update", is reread from preferences on every call, so nothing stays cached until a
        // real entry exists.
        if(favoriteCacheObj==null || favoriteCacheObj.length()<=1){
            favoriteCacheObj=getFavoriteCacheObjectFromLocal(ctx);
        }
        return favoriteCacheObj;
    }
    public static void setFavorite(Context ctx,String index,int pFavorite){
        JSONObject favObj=getFavoriteCacheObject(ctx);
        try {
            // Stores the type under the index and raises need_update.
            // writeCacheFavoriteObjToLocalStr then writes the flag again and persists the whole
            // object as a string, so initFavorite will later post it.
            favObj.put(index,pFavorite);
            favObj.put("need_update",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeCacheFavoriteObjToLocalStr(ctx,1);

    }
    public static int getFaoviteTypeById(Context ctx,String index){
        // Falls back to EnvProperty.FAVORITE_NOT_SPECIFIED when the index is absent or its value
        // can't be read as an int.
        int result= EnvProperty.FAVORITE_NOT_SPECIFIED;
        try {
            JSONObject favObj = getFavoriteCacheObject(ctx);
            if(favObj!=null && favObj.has(index)) {
                result = favObj.getInt(index);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }



    public static void initFavorite(Context ctx){
        // Posts only when the cache holds need_update equal to 1, using the account from
        // UserAccountHelper.
        if(needToUpadateFavToCloud(ctx)) {
            doPostFavoriteToCloud(ctx, UserAccountHelper.getUserGoogleAccount(ctx));
        }
    }
    public static void doGetFavoriteFromCloud(Context ctx,String account){
    }
    public static void doPostFavoriteToCloud(Context ctx,String account){
        // Nothing is posted while UserHelper.isLogin() returns true or when the account is null or
        // empty.
        if(UserHelper.isLogin() || account==null || account.length()==0){
            return;
        }
        // Resets need_update to 0 and persists it before the request is built, so a later
        // initFavorite won't post again unless a new setFavorite raises the flag.
        writeCacheFavoriteObjToLocalStr(ctx,0);
        // A cache with a single key holds nothing but the flag, and one containing the fixed
        // fragment is treated as empty elsewhere, so neither is sent.
        if(getFavoriteCacheObject(ctx).length()==1||getFavoriteCacheObject(ctx).toString().contains("\"10997\":0,\"10998\":0,\"10999\":0")){
            return;
        }
        String postData="";
        try{
            // The request body is {"ACCOUNT": account, "FAVORITE_DATA": the whole cache,
            // need_update included}.
            JSONObject obj=new JSONObject();
            obj.put("ACCOUNT",account);
            obj.put("FAVORITE_DATA",getFavoriteCacheObject(ctx));
            postData=obj.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }

        HttpHelper.postData(ctx, postData, "https://api.dining-app.example/food/api/send_user_favorite_data.php", false);
    }
    private static boolean needToUpadateFavToCloud(Context ctx){
        JSONObject obj=getFavoriteCacheObject(ctx);
        // An absent cache, or one holding only the flag, never needs an upload.
        if(obj==null || obj.length()==1) {
            return false;
        }
        int result=0;
        try{
            // A missing or non-integer need_update throws here and leaves result at 0, so the
            // cache counts as clean.
            result=obj.getInt("need_update");
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(result==1){
            return true;
        }else{
            return false;
        }
    }
    private static JSONObject getFavoriteCacheObjectFromLocal(Context ctx){
        String favStr=readFavoriteStrFromLocal(ctx);
        // An empty stored string, including one blanked by readFavoriteStrFromLocal, and
        // unparsable text both give a new empty object.
        if(favStr.length()!=0){
            try {
                return new JSONObject(favStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
    public static void writeCacheFavoriteObjToLocalStr(Context ctx, int pNeedUpdate){
        // The flag is written into the live cache object itself, so the in-memory copy and the
        // stored string agree afterward.
        JSONObject cacheFavObj=getFavoriteCacheObject(ctx);
        if(cacheFavObj!=null){
            try {
                cacheFavObj.put("need_update",pNeedUpdate);
                setFavoriteStrToLocal(ctx,cacheFavObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static JSONArray getFavoriteFoodNoteArr(Context ctx){
        SharedPreferences setting = ctx.getSharedPreferences("foodnote", 0);
        SharedPreferences settingTmp=ctx.getSharedPreferences("PREF_FAV_FOODNOTE",0);

        // Prefers the "foodnote" file and reads "PREF_FAV_FOODNOTE" only when that file alone has
        // the key. Every write in this class goes to "foodnote", so once a note is added the
        // second file is no longer read.
        if (setting.contains("pref_tag_fav_foodnote")==false && settingTmp.contains("pref_tag_fav_foodnote") ){
            setting=settingTmp;
        }
        if(setting.contains("pref_tag_fav_foodnote")) {
                String favStr = setting.getString("pref_tag_fav_foodnote", "");
                try {
                    // Unparsable text falls through to an empty array.
                    return new JSONArray(favStr);
                }catch (JSONException e){
                    e.printStackTrace();
                }
        }
        return new JSONArray();
    }

    private static ArrayList<String> getArrayListFromJSONArray(JSONArray arr){
        ArrayList<String> list;
        try {
            list = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                // Inserting at index 0 reverses the order: ["a","b","c"] becomes ["c","b","a"], so
                // the most recently appended note comes first. On any read error the partly built
                // list is replaced by an empty one.
                list.add(0, arr.getString(i));
            }
        }catch (JSONException e){
            e.printStackTrace();
            list = new ArrayList<String>();
        }
        return list;
    }
    public static ArrayList<String> getFavoriteFoodNoteArrayList(Context ctx){
            // Always rereads preferences rather than returning the static list.
            favoriteNoteCacheArr=null;
            JSONArray favArr=getFavoriteFoodNoteArr(ctx);

            favoriteNoteCacheArr= getArrayListFromJSONArray(favArr);
        return favoriteNoteCacheArr;
    }
    private static JSONArray removeObjFromJSONArray(JSONArray oriArr,int index){
        JSONArray array;
        try {
            array = new JSONArray();

            for (int i = 0; i < oriArr.length(); i++) {
                // Copies every element except the one at index, so an out-of-range index copies
                // them all. On error the original array is returned unchanged.
                if (i != index) {
                    array.put(oriArr.get(i));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            array=oriArr;
        }
        return array;
    }
    /**
     * Entries are matched by their "uid" field. Adding appends the raw note string unless a note
     * with its id is kept.
     */
    public static void addFavoriteFoodNoteToLocal(Context ctx,String noteStr,boolean isFavorite){
        JSONArray oriArr=getFavoriteFoodNoteArr(ctx);

        FoodNoteItem favItem=new FoodNoteItem(noteStr);
        if(isFavorite==false){
            if(oriArr==null)return;
            // With nothing stored there is nothing to remove, so it returns without writing.
            if(oriArr.length()==0)return;
            try {
                for(int i=0;i<oriArr.length();i++){
                    FoodNoteItem tmpFavItem = new FoodNoteItem(oriArr.getString(i));
                    // Compares the "uid" value of each stored note with the given note's and drops
                    // every match, not just the first.
                    if(tmpFavItem.get("uid").equals(favItem.get("uid"))){
                        oriArr=removeObjFromJSONArray(oriArr,i);
                        // removeObjFromJSONArray shifts later entries down, so stepping back
                        // rechecks the slot that now holds the next entry; matches at 1 and 2 are
                        // both removed.
                        i--;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            if(oriArr==null){
                oriArr=new JSONArray();
            }
            // Adding checks the note's "id" through isInArr over the stored strings, so a note
            // whose id is already stored is not appended again.
            if(!isInArr(favItem.get("id"),getArrayListFromJSONArray(oriArr))){
                oriArr.put(noteStr);
            }
        }
        // Always writes back to the "foodnote" file, even when the array was read from the other
        // file.
        SharedPreferences setting = ctx.getSharedPreferences("foodnote", 0);
        SharedPreferences.Editor settingsEditor = setting.edit();
        settingsEditor.putString("pref_tag_fav_foodnote", oriArr.toString());
        settingsEditor.commit();

        //add to cache array
        favoriteNoteCacheArr=getArrayListFromJSONArray(oriArr);


    }
    /**
     * Matches the whole id pair, bounded by the commas that join an entry's pairs. For example, id
     * "12" is not found in an entry that holds "id**^^123".
     */
    public static boolean isInArr(String id,ArrayList<String> arr){

        for(String item:arr){
            // Wrapping the item in commas lets its first and last pairs match as well:
            // "id**^^12,x" becomes ",id**^^12,x,", which contains ",id**^^12,".
            if ((","+item+",").contains(",id**^^"+id+",")){
                return true;
            }
        }
        return false;
    }
    public static void setFavoriteToFoodList(Context ctx, String index, int pFavorite){
        // Updates the cache and the settings preferences first, then the food database through
        // setStartPointToDB, then flags the advanced search to refetch favorites.
        setFavorite(ctx,index,pFavorite);
        FoodsDataOperator.getInstance(ctx).setStartPointToDB(index,pFavorite);
        V2_AdvancedSearchHelper.getSearchPojoInstance().setNeedRefetchFavorate(true);
    }
    public static ArrayList<String> getSeachedResultList(Context ctx,String keyword,String foodType,String section){
        ArrayList<String> resultArr=new ArrayList<String>();
        ArrayList<String> favArr=getFavoriteFoodNoteArrayList(ctx);
        // Keeps notes whose raw text contains both keyword and section as plain substrings, so an
        // empty keyword or section matches every note. Results keep the reversed order of the note
        // list.
        for(String noteStr:favArr){
            if(noteStr.contains(keyword) &&  noteStr.contains(section)){
                resultArr.add(noteStr);
            }
        }

        return resultArr;
    }

    public static void getUserFavoriteFromCloud(Context ctx,String token){
        Log.e("QQQQ","getting favorite from cloud...");
        if(token==null || token.length()==0){
            return;
        }
        // The request body is {"token": token}, which HttpHelper.doGetUserFavoriteFromCloud sends.
        JSONObject obj=new JSONObject();
        try {
            obj.put("token",token);
        }catch (JSONException e){
            e.printStackTrace();
        }
        String postData=obj.toString();
        HttpHelper.doGetUserFavoriteFromCloud(ctx,postData);
    }
    public static void setUserFavoriteToCloud(Context ctx,JSONObject favObj,String token){
        Log.d("dd","setUserFavoriteToCloud");

        if(token==null || token.length()==0){
            return;
        }
        // The fragment check runs on the local cache, not on favObj.
        if(getFavoriteCacheObject(ctx).toString().contains("\"10997\":0,\"10998\":0,\"10999\":0")){
            return;
        }
        String postData="";
        try{
            // The body is {"token": token, "favorite": {"data": favObj, "timestamp": stored "fav"
            // time}}, so the sent time is the recorded one, not the current clock.
            JSONObject fObj=new JSONObject();
            fObj.put("data",favObj);
            fObj.put("timestamp",getFavoriteUpdateTime(ctx,FAVORITE) );
            JSONObject obj=new JSONObject();
            obj.put("token",token);
            obj.put("favorite",fObj);
            postData=obj.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.d("dd","postData: "+favObj);
        HttpHelper.postData(ctx,postData,"https://api.dining-app.example/api/user/set_favorite",false);
        Log.e("QQQQ","post favorite to cloud...");
    }
    public static void setUserBlogFavoriteToCloud(Context ctx,JSONArray bfObj,String token){
        Log.e("QQQQ","posting favorite to cloud...");
        if(token==null || token.length()==0){
            return;
        }
        String postData="";
        try{
            // Same shape as setUserFavoriteToCloud, but under "blog_favorite" with the "blog_fav"
            // time, and with no fragment check.
            JSONObject fObj=new JSONObject();
            fObj.put("data",bfObj);
            fObj.put("timestamp",getFavoriteUpdateTime(ctx,FAVORITE_BLOG));
            JSONObject obj=new JSONObject();
            obj.put("token",token);
            obj.put("blog_favorite",fObj);
            postData=obj.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        HttpHelper.postData(ctx,postData,"https://api.dining-app.example/api/user/set_blog_favorite",false);
        Log.e("QQQQ","post favorite to cloud...");
    }

    public static void setUserFavoriteToLocal(Context ctx,JSONObject favObj){
        String favStr="";
        try {
            favStr=favObj.getString("data");
        }catch (Exception e){

        }
        // A missing "data" leaves favStr empty, so the method returns without touching the cache,
        // the store or the database.
        if(favStr.equals(""))return;
        // Nulling the cache before the write makes getFavoriteCacheObject below parse the
        // just-stored string, so the database receives the cloud copy rather than the old cache.
        favoriteCacheObj=null;
        setFavoriteStrToLocal(ctx,favStr);
        UpdateHelper.updateFavoriteToDB(ctx, getFavoriteCacheObject(ctx));
        V2_AdvancedSearchHelper.getSearchPojoInstance().setNeedRefetchFavorate(true);
    }
    public static void setUserBlogFavoriteToLocal(Context ctx,JSONArray favArr){
        String favStr="";
        try {
            favStr=favArr.toString();
        }catch ( Exception e){

        }
        if(favStr.equals(""))return;
        // The next getFavoriteFoodNoteArrayList rebuilds the list from the newly stored text.
        favoriteNoteCacheArr=null;
        setFavoriteFoodNoteStrToLocal(ctx,favStr);
    }
    public static Long getFavoriteUpdateTime(Context ctx,String which){
        SharedPreferences setting = ctx.getSharedPreferences("foodnote", 0);
        // An absent key gives 0, which both check methods treat as "never synced".
        if(!setting.contains(which+"_timestamp")){
            return Long.valueOf(0);
        }
        return Long.valueOf(setting.getLong(which+"_timestamp",0));
    }
    public static void setFavoriteUpdateTime(Context ctx,String which){
        // Any other kind is ignored, so only "fav_timestamp" and "blog_fav_timestamp" are ever
        // written.
        if(which.equals(FAVORITE)==false && which.equals(FAVORITE_BLOG)==false){return;}
        SharedPreferences setting = ctx.getSharedPreferences("foodnote", 0);
        SharedPreferences.Editor editor=setting.edit();
        editor.putLong(which+"_timestamp",System.currentTimeMillis());
        editor.commit();
    }
    public static void setFavoriteUpdateTime(Context ctx,String which, long timestamp){
        if(which.equals(FAVORITE)==false && which.equals(FAVORITE_BLOG)==false){return;}
        SharedPreferences setting = ctx.getSharedPreferences("foodnote", 0);
        SharedPreferences.Editor editor=setting.edit();
        // Stores the cloud's time as given, so the next check sees equal times and does nothing.
        editor.putLong(which+"_timestamp",timestamp);
        editor.commit();
    }
    public static void clearFavoriteUpdateTime(Context ctx){
        SharedPreferences setting = ctx.getSharedPreferences("foodnote", 0);
        SharedPreferences.Editor editor=setting.edit();
        // Writing 0 reads the same as an absent key, so the next checks adopt the cloud copies.
        editor.putLong(FAVORITE+"_timestamp", (long)0);
        editor.putLong(FAVORITE_BLOG+"_timestamp", (long)0);
        editor.commit();
    }
    public static void checkFavriteUpdate(Context ctx,JSONObject favObj,String token){
        Log.d("dd","checkFavriteUpdate");
        try {
            // A missing "timestamp" throws, and the whole check is skipped.
            Long cloudTime=favObj.getLong("timestamp");
            Long localTime=getFavoriteUpdateTime(ctx,FAVORITE);
            Log.d("dd","localTime: "+localTime);
            Log.d("dd", "cloudTime: " + cloudTime);
            // A local time of 0 means no recorded change, so the cloud copy wins and its time is
            // stored. Otherwise the newer side wins: local 500 against cloud 300 posts the cache,
            // local 300 against cloud 500 stores the cloud data and the time 500, and equal times
            // leave both alone.
            if(localTime==0){
                setUserFavoriteToLocal(ctx,favObj);
                setFavoriteUpdateTime(ctx,FAVORITE,cloudTime);
            }else{
                if(localTime==cloudTime){
                    Log.d("dd","localTime == cloudTime");
                }else if(localTime>cloudTime){
                    Log.d("dd", "localTime > cloudTime");

                    // Posts the current cache but leaves the stored local time unchanged.
                    setUserFavoriteToCloud(ctx,getFavoriteCacheObject(ctx),token);
                }else if(localTime<cloudTime){
                    Log.d("dd","localTime < cloudTime");

                    setUserFavoriteToLocal(ctx,favObj);
                    setFavoriteUpdateTime(ctx,FAVORITE,cloudTime);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void checkBlogFavriteUpdate(Context ctx,JSONObject favObj,String token){
        Log.d("dd", "checkBlogFavriteUpdate");
        try {
            Long cloudTime=favObj.getLong("timestamp");
            Long localTime=getFavoriteUpdateTime(ctx,FAVORITE_BLOG);
            Log.d("dd","blog localTime: "+localTime);
            Log.d("dd","blog cloudTime: "+cloudTime);
            if(localTime==0){
                // The cloud's "data" must be an array; a missing or non-array value throws before
                // the local time is set.
                setUserBlogFavoriteToLocal(ctx,favObj.getJSONArray("data"));
                setFavoriteUpdateTime(ctx, FAVORITE_BLOG, cloudTime);
            }else{
                if(localTime==cloudTime){
                    Log.d("dd","blog localTime == blog cloudTime");
                }else if(localTime>cloudTime){
                    Log.d("dd", "blog localTime > blog cloudTime");

                    // Posts the stored note array in stored order, not the reversed cache list.
                    setUserBlogFavoriteToCloud(ctx,getFavoriteFoodNoteArr(ctx),token);
                }else if(localTime<cloudTime){
                    Log.d("dd","blog localTime < blog cloudTime");

                    setUserBlogFavoriteToLocal(ctx,favObj.getJSONArray("data"));
                    setFavoriteUpdateTime(ctx,FAVORITE_BLOG,cloudTime);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void setFavoriteStrToLocal(Context ctx, String favStr){
        // Blanking the string here makes readFavoriteStrFromLocal, and so
        // getFavoriteCacheObjectFromLocal, see an empty store.
        if(favStr.contains("\"10997\":0,\"10998\":0,\"10999\":0")){
            favStr="";
        }
        SharedPreferences setting = ctx.getSharedPreferences("settings", 0);
        SharedPreferences.Editor settingsEditor = setting.edit();
        settingsEditor.putString("pref_tag_fav_str",favStr);
        settingsEditor.commit();
    }
    public static String readFavoriteStrFromLocal(Context ctx){
        SharedPreferences setting = ctx.getSharedPreferences("settings", 0);
        String favStr="";
        if (setting.contains("pref_tag_fav_str")){
            favStr=setting.getString("pref_tag_fav_str", "");
            // Returns "" both when the key is absent and when the stored text contains the fixed
            // fragment.
            if (favStr.contains("\"10997\":0,\"10998\":0,\"10999\":0")){
                favStr="";
            }
        }
        return favStr;
    }
    public static void setFavoriteFoodNoteStrToLocal(Context ctx, String favStr){
        SharedPreferences setting = ctx.getSharedPreferences("foodnote", 0);
        SharedPreferences.Editor settingsEditor = setting.edit();
        // Stores the text without checking it; getFavoriteFoodNoteArr returns an empty array if it
        // doesn't parse.
        settingsEditor.putString("pref_tag_fav_foodnote",favStr);
        settingsEditor.commit();
    }
    public static float getFavImgAlpha(String starStr){
        float alpha=1;
        // "1" gives 0.6 and "2" gives 0.2; any other string, "0" and "3" included, stays fully
        // opaque.
        if(starStr.equals("1")){
            alpha=0.6f;
        }else if(starStr.equals("2")){
            alpha=0.2f;
        }
        return alpha;
    }

}
