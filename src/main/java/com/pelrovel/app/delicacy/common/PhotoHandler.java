/*
 * Builds cover-photo URLs, loads images into views, and turns the photo list for a store to and
 * from JSON. Cover photos are fetched by URL through Glide. A store's photo list is requested
 * through HttpHelper, and the JSON text that arrives in the handler's message is turned by
 * parsePhotosResponseToList into one map per photo. getPostPhotoJSON builds an upload body with
 * the same UserCommentHandler key names, plus the device id and the current time.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.network.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoHandler {

    /**
     * The store's cover photo. The server answers with the store's first photo, or with a picture
     * for its food type when the store has none.
     */
    public static String getLoadCoverURL(String index, String foodType) {
        // foodType is URL-encoded because it may contain spaces or non-ASCII text. The index is
        // appended as it is.
        return "http://dining.example/food/get_cover_photo.php?_id=" + index + "&food_type=" + Uri.encode(foodType);
    }

    /**
     * Gives the same URL as the two-argument form; the context does not change the result.
     */
    public static String getLoadCoverURL(String index, String foodType, Context context) {
        return getLoadCoverURL(index, foodType);
    }

    public static void LoadPhotoIntoView(Context context, ImageView imageView, String url) {
        // no_photo shows while the image loads. centerCrop fills the view and trims the overflow,
        // and crossFade fades the loaded image in.
        Glide.with(context).load(url).centerCrop().placeholder(R.drawable.no_photo).crossFade().into(imageView);
    }

    /** msg.obj of the message the handler gets is the server's JSON array text (null on failure). */
    public static void getItemPhotosFromServer(String index, Handler handler) {
        HttpHelper.doGetSinglePhoto(index, handler, null);
    }

    /** One map per photo, in the server's order; empty when there is nothing to parse. */
    public static List<Map<String, String>> parsePhotosResponseToList(String response) {
        List<Map<String, String>> photoList = new ArrayList<Map<String, String>>();
        // A null or empty reply gives an empty list without calling the JSON parser.
        if (response == null || response.equals("")) {
            return photoList;
        }
        try {
            // A reply that is not a JSON array throws at once, so the empty list is returned.
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                // getJSONObject throws on a non-object element. Maps already added stay in the
                // list: "[{...},5]" yields one map.
                JSONObject jsObj = jsArr.getJSONObject(i);
                Map<String, String> photoMap = new HashMap<String, String>();
                // optString gives "" for a missing key, so every map holds all seven keys even
                // when the server leaves some out.
                photoMap.put(UserCommentHandler.ITEM_SMALL_IMG, jsObj.optString(UserCommentHandler.ITEM_SMALL_IMG));
                photoMap.put(UserCommentHandler.ITEM_BIG_IMG, jsObj.optString(UserCommentHandler.ITEM_BIG_IMG));
                photoMap.put(UserCommentHandler.ITEM_IMG_DES, jsObj.optString(UserCommentHandler.ITEM_IMG_DES));
                photoMap.put(UserCommentHandler.ITEM_PRICE, jsObj.optString(UserCommentHandler.ITEM_PRICE));
                photoMap.put(UserCommentHandler.ITEM_USER_NICKNAME, jsObj.optString(UserCommentHandler.ITEM_USER_NICKNAME));
                photoMap.put(UserCommentHandler.SEND_TIME, jsObj.optString(UserCommentHandler.SEND_TIME));
                photoMap.put(UserCommentHandler.ITEM_INDEX, jsObj.optString(UserCommentHandler.ITEM_INDEX));
                photoList.add(photoMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photoList;
    }

    /** The body posted to upload_image.php; "" if it cannot be built. */
    public static String getPostPhotoJSON(Context context, String index, String smallImgBase64, String bigImgBase64,
                                          String nickname, String description, String price) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(UserCommentHandler.ITEM_INDEX, index);
            // The device id and the send time are taken on this device when the body is built, not
            // passed in by the caller.
            obj.put(UserCommentHandler.DEVICE_ID, DeviceUtils.getDeviceGUID(context));
            obj.put(UserCommentHandler.ITEM_SMALL_IMG, smallImgBase64);
            obj.put(UserCommentHandler.ITEM_BIG_IMG, bigImgBase64);
            obj.put(UserCommentHandler.ITEM_USER_NICKNAME, nickname);
            obj.put(UserCommentHandler.ITEM_IMG_DES, description);
            obj.put(UserCommentHandler.ITEM_PRICE, price);
            obj.put(UserCommentHandler.SEND_TIME, DeviceUtils.getCurrentTimeStr());
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get "" instead of a partly filled object.
            return "";
        }
        return obj.toString();
    }
}
