/*
 * Keeps a process-wide map of coupon items fetched from the server, keyed by each item's mapping
 * index, and builds price and discount labels from those items. The server fetch fills the map
 * later through setCouponInfoToCache; readers go through getCouponInfoMap, which gives an empty
 * map until the first fill, so lookups made before the response arrives find nothing. Order JSON
 * is turned into OrderPojo lists, filtered by matching a list type against order status codes.
 * Other helpers open mail composers, open the order page only after a login check, and store a
 * has-coupon flag and a contact email in the PREF_COUPON preferences file.
 */
package com.pelrovel.app.delicacy.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DateTimeUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.foodnote.FoodNoteItem;
import com.pelrovel.app.delicacy.http.HttpRestClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponInfoHelper {
    /**
     * Null until the first setCouponInfoToCache call, and isCouponInfoCacheExist reports exactly
     * that, even when that fill parsed no items.
     */
    private static HashMap<String, CouponItemPojo> couponItemMap = null;
    public static final int COUPON_PAYMENT_CANCEL_CALLBACK = 3333;

    /**
     * Filters for getOrderPojoArrFromJsonArr. Each type other than ALL keeps orders with one
     * ORDER_STATUS value: USABLE keeps 1, ALREADY_USED keeps 3, NOT_PAID keeps 0 and
     * TRANSFER_TO_POINT keeps 4.
     */
    public static final int COUPON_ORDER_LIST_TYPE_ALL = 0;
    public static final int COUPON_ORDER_LIST_TYPE_USABLE = 1;
    public static final int COUPON_ORDER_LIST_TYPE_ALREADY_USED = 2;
    public static final int COUPON_ORDER_LIST_TYPE_NOT_PAID = 3;
    public static final int COUPON_ORDER_LIST_TYPE_TRANSFER_TO_POINT = 4;

    public static void getCouponInfoFromServerAndInitCouponInfoMap() {
        String url = "https://api.example/queryAllCoupon";
        // The response is handled in a callback, so the map is filled later; a failed or non-array
        // response leaves the cache as it was.
        HttpRestClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    setCouponInfoToCache(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public static void setCouponInfoToCache(JSONArray couponItems) {
        // Items are added to the existing map instead of replacing it, so a later fetch overwrites
        // entries with the same index but keeps entries missing from the new array.
        if (couponItemMap == null) {
            couponItemMap = new HashMap<String, CouponItemPojo>();
        }
        // One bad element ends the loop at that point, and elements already put stay in the map.
        try {
            for (int i = 0; i < couponItems.length(); i++) {
                CouponItemPojo pojo = new CouponItemPojo(couponItems.getJSONObject(i));
                // If one array holds duplicate indexes, the last element with that index wins.
                couponItemMap.put(pojo.getINFO_MAPPING_INDEX(), pojo);
            }
        } catch (Exception e) {
            // In case something went wrong during json parsing.
            e.printStackTrace();
        }
    }

    public static HashMap<String, CouponItemPojo> getCouponInfoMap() {
        // The empty map returned here is new each call and never stored, so anything written to it
        // is lost.
        if (couponItemMap == null)
            return new HashMap<String, CouponItemPojo>();
        return couponItemMap;
    }

    public static boolean isCouponInfoCacheExist() {
        if (couponItemMap == null)
            return false;
        return true;
    }

    public static CouponItemPojo getCouponInfoPOJOByStoreId(String index) {
        // Returns null both when the cache is empty or missing and when the index has no entry.
        return getCouponInfoMap().size() == 0 ? null : getCouponInfoMap().get(index);
    }

    public static String getDiscountText(CouponItemPojo pojo) {
        String s = "";
        try {
            double oriPrice = Double.parseDouble(pojo.getCOUPON_ORI_PRICE());
            double salePrice = Double.parseDouble(pojo.getCOUPON_SALE_PRICE());
            // The ratio is scaled to tenths and truncated: sale 65 over original 100 gives 6.5,
            // shown as 6折. An original price of 0 gives infinity, which casts to
            // Integer.MAX_VALUE.
            int discount = (int) (salePrice / oriPrice * 10);
            s = discount + "折";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Unparseable prices fall back to a fixed 5折 label instead of failing.
            s = "5折";
        }
        return s;
    }

    public static String getCouponSimpleNameText(CouponItemPojo pojo) {
        return "買" + pojo.getCOUPON_SALE_PRICE() + "抵" + pojo.getCOUPON_ORI_PRICE();
    }

    public static String getDiscountAmountText(CouponItemPojo pojo) {
        String s = "";
        try {
            double oriPrice = Double.parseDouble(pojo.getCOUPON_ORI_PRICE());
            double salePrice = Double.parseDouble(pojo.getCOUPON_SALE_PRICE());
            // The difference is truncated toward zero: original 100 minus sale 65.5 gives 34.5,
            // shown as 省34元. On a parse failure the method returns an empty string.
            int discountAmount = (int) (oriPrice - salePrice);
            s = "省" + discountAmount + "元";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return s;
    }

    public static boolean checkIsOnUsableDate(String orderUsableDate) {
        // Only an exact string match with today's date, in the coupon date format, counts.
        // Whitespace around the argument is ignored, and a null argument throws.
        if (orderUsableDate.trim().equals(DateTimeUtils.getCurrentDateForCoupon()))
            return true;

        return false;
    }

    public static boolean checkIsInUsableTime(String orderUsableTime) {
        boolean b = false;
        return b;
    }

    public static void writeCouponIssueEmail(Activity mContext, OrderPojo pojo, String des) {
        // Nothing is built or sent when the network check fails. The content below reads the
        // order's coupon pojo, so that pojo must be present.
        if (ErrorHelper.checkNetworkWithToast(mContext)) {
            final String subject =
                    "食在方便 食在Go購兌換失敗回報 " + CommonUtils.getCurrentVersionName(mContext);

            // Self defined input part.
            String content =
                    "店家名稱: " + pojo.getCouponPojo().getINFO_NAME()
                            + "\n訂單編號: " + pojo.getORDER_ID()
                            + "\n優惠編號: " + pojo.getORDER_COUPON_ID()
                            + "\n可用時間: " + pojo.getORDER_USABLE_DATE()
                            + "\n兌換時間: " + DateTimeUtils.getCurrentDate()
                            + "\n失敗原因: " + des
                            + "\n\n您可以在此略作說明，或點右上角直接送出，我們收到後會查明並回覆，謝謝！\n\n";

            // Debug infos, built but not attached to the mail.
            String debugInfo = "Debug-infos:";
            debugInfo += "\nOS API Level: " + Build.VERSION.SDK;
            debugInfo += "\nModel: " + Build.MODEL + "\n";

            // Adds a blank line before the filled-in fields.
            content = "\n" + content;

            CommonUtils.sendMail(mContext, subject, content);
        }
    }

    public static ArrayList<FoodNoteItem> getFoodnoteArrFormCouponPojo(CouponItemPojo pojo) {
        ArrayList<FoodNoteItem> arr = new ArrayList<FoodNoteItem>();

        try {
            String foodNoteArrStr = pojo.getSOCIAL_FOODNOTE_INFO();
            Log.e("QQQQ", "xxxxxx"+foodNoteArrStr);
            // A malformed info string throws JSONException and yields an empty list. A bad element
            // in the middle keeps the items parsed before it.
            JSONArray foodNoteArr = new JSONArray(foodNoteArrStr);
            for (int i = 0; i < foodNoteArr.length(); i++) {
                JSONObject foodNoteItem = foodNoteArr.getJSONObject(i);
                FoodNoteItem item = new FoodNoteItem(foodNoteItem);
                arr.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arr;
    }

    public static void toCouponOrderPage(Activity activity) {
        // The order list opens only when the login check returns true; otherwise nothing is
        // started here.
        if(UserHelper.getSingleInstance().isInLoginStateAndShowDialog(activity)) {
            Intent intent = new Intent(activity, CouponOrderListFragmentActivity.class);
            activity.startActivity(intent);
        }
    }

    public static ArrayList<OrderPojo> getOrderPojoArrFromJsonArr(int orderType, JSONArray orderArr) {
        ArrayList<OrderPojo> orderList = new ArrayList<OrderPojo>();
        for (int i = 0; i < orderArr.length(); i++) {
            try {
                // Each kept order is inserted at the front, so the list comes out in reverse array
                // order. For example, statuses [1, 3, 1] with USABLE give the two status-1 orders
                // with the last one first.
                OrderPojo orderPojo = new OrderPojo(orderArr.getJSONObject(i));
                if(orderType == COUPON_ORDER_LIST_TYPE_USABLE) {
                    // Has valid coupon to use.
                    if (orderPojo.getORDER_STATUS() == 1)
                        orderList.add(0, orderPojo);
                } else if(orderType == COUPON_ORDER_LIST_TYPE_ALREADY_USED) {
                    // Already used coupon.
                    if (orderPojo.getORDER_STATUS() == 3)
                        orderList.add(0, orderPojo);
                } else if(orderType == COUPON_ORDER_LIST_TYPE_TRANSFER_TO_POINT) {
                    // Already transfer to Go point.
                    if (orderPojo.getORDER_STATUS() == 4)
                        orderList.add(0, orderPojo);
                } else if(orderType == COUPON_ORDER_LIST_TYPE_NOT_PAID) {
                    // Payment not finished.
                    if (orderPojo.getORDER_STATUS() == 0)
                        orderList.add(0, orderPojo);
                } else {
                    // COUPON_ORDER_LIST_TYPE_ALL and any unknown type end up here. Status -1 is
                    // dropped only while this flag is set.
                    if(EnvProperty.showCouponOrderHideFailedOrder) {
                        // Hide failed orders.
                        if (orderPojo.getORDER_STATUS() != -1)
                            orderList.add(0, orderPojo);
                    } else {
                        orderList.add(0, orderPojo);
                    }
                }

            } catch (JSONException e) {
                // An unparseable element is skipped and the loop goes on to the next one, unlike
                // the coupon cache fill, which stops at the first bad element.
                e.printStackTrace();
            }
        }

        return orderList;
    }

    public static void sendCouponProblems(Context mContext) {
        // Opens the mail composer with a blank question template and no order data; unlike
        // writeCouponIssueEmail, it does not check the network first.
        final String subject =
                "食在Go購-問題詢問 " + CommonUtils.getCurrentVersionName(mContext);

        // Self defined input part.
        String content =
                "請寫下您的問題與聯絡方式，點擊右上角送出信件，我們將儘速與您聯絡。若急需處理，請聯絡客服專線：0900-000-000（服務時間 週一至週五10:00-18:00），謝謝！\n\n"
                        + "===========================\n"
                        + "描述您的問題\n\n";

        CommonUtils.sendMail(mContext, subject, content);
    }

    public static void setHasCouponToUse(Context context, boolean hasCoupon) {
        // Uses the same PREF_COUPON file as the contact email. commit writes synchronously before
        // it returns.
        SharedPreferences pref = context.getSharedPreferences("PREF_COUPON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("HasCouponToUse", hasCoupon);
        editor.commit();
    }

    public static boolean hasCouponToUse(Context context) {
        SharedPreferences pref = context.getSharedPreferences("PREF_COUPON", Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        if(pref.contains("HasCouponToUse")) {
            return pref.getBoolean("HasCouponToUse", false);
        }
        return false;
    }

    public static void cacheContactEmailToLocal(Context context, String email) {
        SharedPreferences pref = context.getSharedPreferences("PREF_COUPON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ContactEmail", email);
        editor.commit();
    }

    public static String readContactEmailFromLocal(Context context) {
        String s = "";
        SharedPreferences pref = context.getSharedPreferences("PREF_COUPON", Context.MODE_PRIVATE);
        // A stored email wins, even an empty one. Only when none was ever cached does the login
        // email serve as the default, and it is not written back. A null or empty login email
        // gives "".
        if(pref.contains("ContactEmail")) {
            s = pref.getString("ContactEmail", "");
        } else {
            String loginEmail = UserHelper.getSingleInstance().getLoginEmailAddress();
            if(loginEmail == null || loginEmail.length() == 0)
                s = "";
            else
                s = loginEmail;
        }
        return s;
    }
}
