package com.pelrovel.app.delicacy.billing;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.network.HttpHelper;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store boards (公佈欄): a cache of every store's board and menu text, and the check whether an
 * account is the licensed owner of a store's board.
 */
public class BoardInfoHelper {
    private static HashMap<String, ItemBoardInfoPOJO> boardInfoMap = null;

    /**
     * The request is asynchronous, so the cache is filled later on success. A failure leaves the
     * cache unchanged. The reply is a JSON array of {"_id", "BOARD_INFO", "MENU_INFO"}.
     */
    public static void getBoardInfoFromServerAndInitBoardInfoMap(Context context) {
        HttpRestClient.get(HttpHelper.getAllBoardInfoStrUrl, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    setBoardInfoToCache(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Missing texts are kept as "", since callers trim and search them. A parse error stops the
     * loop, and items read before it stay cached.
     */
    public static void setBoardInfoToCache(JSONArray boardItems) {
        if (boardInfoMap == null) {
            boardInfoMap = new HashMap<String, ItemBoardInfoPOJO>();
        }
        try {
            for (int i = 0; i < boardItems.length(); i++) {
                JSONObject obj = boardItems.getJSONObject(i);
                setBoardInfoById(obj.getString("_id"), obj.optString("BOARD_INFO"), obj.optString("MENU_INFO"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setBoardInfoById(String index, String boardInfo, String menuInfo) {
        if (boardInfoMap == null) {
            boardInfoMap = new HashMap<String, ItemBoardInfoPOJO>();
        }
        ItemBoardInfoPOJO pojo = new ItemBoardInfoPOJO();
        pojo.setBoardInfo(boardInfo);
        pojo.setMenuInfo(menuInfo);
        boardInfoMap.put(index, pojo);
    }

    public static boolean isBoardInfoCacheExist() {
        return boardInfoMap != null;
    }

    /**
     * Null when nothing is cached or the store has no board.
     */
    public static ItemBoardInfoPOJO getBoardInfoPOJOById(String index) {
        return boardInfoMap == null ? null : boardInfoMap.get(index);
    }

    /**
     * Asks the licence server whether the account owns the store's board. Only its answer grants:
     * "0" editable, "-1" editable after a confirmation. Anything else, an empty reply or no
     * connection gives 1, not bound. Blocks until the server answers.
     */
    public static int isAccountMappingIndex(Context context, String index, String account) {
        String postData = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("_id", index);
            obj.put("ACCOUNT", account);
            postData = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = HttpHelper.doPostWithResponse(context, postData, HttpHelper.checkBoardInfoEditableUrl).trim();
        if (result.equals("0")) {
            return 0;
        } else if (result.equals("-1")) {
            return -1;
        }
        return 1;
    }
}
