/*
 * Reads favorite items stored as a JSON array in the "new_favorite" preferences under
 * "PREF_TAG_FAVORITE_JSONARR", turns each object into an ItemPOJO and keeps them in a static map
 * keyed by "_id". getFavMap loads the map lazily on first use, and favInit reloads it.
 * setFavJsonArrToLocal writes the stored text without touching the map, so lookups see new data
 * only after favInit. getFavTypeByIndex turns an item's star value into an int.
 */
package com.pelrovel.app.delicacy.favorite;

import android.content.Context;

import com.pelrovel.app.delicacy.common.LocalCacheHandler;
import com.pelrovel.app.delicacy.dao.ItemPOJO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFavoriteHelper{
    /**
     * Static, so favInit called on any instance replaces the map for every caller.
     */
    private static HashMap<String, ItemPOJO> favMap=null;

    private static HashMap<String, ItemPOJO> getFavMap(Context ctx){
        if(favMap==null){
            favMap=getLatestFavMap(ctx);
        }
        return favMap;
    }

    public void favInit(Context ctx){
        favMap=getLatestFavMap(ctx);
    }
    public void syncFavFromCloud(){

    }
    public void postFavToCloud(){

    }
    public static HashMap<String, ItemPOJO> getLatestFavMap(Context ctx){
        String jsonArrStr=getFavJsonArrFromLocal(ctx);
        HashMap<String, ItemPOJO> favMap=new HashMap<String,ItemPOJO>();
        try{
            // A parse error ends the loop but keeps the entries already added. A later object with
            // a repeated "_id" replaces the earlier one.
            JSONArray arr=new JSONArray(jsonArrStr);
            for(int i=0;i<arr.length();i++){
                JSONObject obj=arr.getJSONObject(i);
                ItemPOJO pojo=convertObjToItemPOJO(obj);
                favMap.put(obj.getString("_id"), pojo);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return favMap;
    }
    public static ItemPOJO convertObjToItemPOJO(JSONObject obj){
        ItemPOJO pojo=new ItemPOJO();
        try{
            // Fields are read in this order and the first missing key stops the rest, so an object
            // lacking "ITEM_MENU" gives a POJO whose later fields are never set. "ITEM_COMMENT" is
            // stored through setSource.
            pojo.setAddress(obj.getString("ITEM_ADDRESS"));
            pojo.setCounty(obj.getString("ITEM_COUNTY"));
            pojo.setFoodType(obj.getString("ITEM_FOODTYPE"));
            pojo.setIndex(obj.getString("_id"));
            pojo.setLatitude(obj.getString("ITEM_LATITUDE"));
            pojo.setLongtude(obj.getString("ITEM_LONGITUDE"));
            pojo.setMenu(obj.getString("ITEM_MENU"));
            pojo.setName(obj.getString("ITEM_NAME"));
            pojo.setOpenTime(obj.getString("ITEM_OPEN_TIME"));
            pojo.setPhone(obj.getString("ITEM_PHONE"));
            pojo.setRemark(obj.getString("ITEM_REMARK"));
            pojo.setSection(obj.getString("ITEM_SECTION"));
            pojo.setSource(obj.getString("ITEM_COMMENT"));
            pojo.setStar(obj.getString("ITEM_STAR_POINT"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return pojo;
    }
    public static int getFavTypeByIndex(Context ctx,String index){
        HashMap<String,ItemPOJO> favMap=getFavMap(ctx);
        String type="0";
        // An absent index gives "0". A star that isn't an integer string, or is null, makes
        // parseInt throw and also gives 0; a star of "3" returns 3.
        if(favMap.containsKey(index)){
            type=favMap.get(index).getStar();
        }
        int intType=0;
        try{
            intType=Integer.parseInt(type);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return intType;
    }
    public static JSONObject getJsonFromPOJO(ItemPOJO item){
        return item.getJsonObj();
    }

    public JSONArray getFavJsonArr(){
        return null;
    }

    public static void setFavItemToLocal(ItemPOJO item){

    }
    public static void setFavJsonArrToLocal(Context ctx, String favArr){

        LocalCacheHandler.setStrToLocalPref(ctx,"new_favorite","PREF_TAG_FAVORITE_JSONARR",favArr);

    }
    public static String getFavJsonArrFromLocal(Context ctx){
        String jsonArrStr=LocalCacheHandler.getStrFromLocalPref(ctx,"new_favorite","PREF_TAG_FAVORITE_JSONARR");
        return jsonArrStr;
    }
    public static ArrayList<ItemPOJO> parseFavStrToPOJO(){
        return null;
    }

}
