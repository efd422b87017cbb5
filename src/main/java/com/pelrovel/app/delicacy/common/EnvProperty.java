package com.pelrovel.app.delicacy.common;

/**
 * App-wide constants and the flags that AppInitHelper loads once per process.
 */
public class EnvProperty {

    // Set until AppInitHelper.appConstantInit has run in this process.
    public static boolean NEED_INIT_CONSTANT = true;

    // Purchase flags, read from prefs by AppInitHelper.
    public static boolean IS_BOARD_SERVICE_PURCHASED = false;
    public static boolean IS_NOAD_SERVICE_PURCHASED = false;
    public static boolean IS_NOAD_SERVICE_PRO_PURCHASED = false;

    public static boolean IS_PLAY_SERVICE_AVAILABLE = false;
    public static boolean IS_FROM_PUSH = false;
    public static boolean isAdminMode = false;

    public static final boolean isCouponEnable = true;
    public static final boolean showCouponOrderHideFailedOrder = true;

    public static final String APP_SHARE_LINK = "https://play.google.com/store/apps/details?id=com.pelrovel.app.delicacy";

    public static final int OPEN_TIME_STATUS_NOT_SURE = 0;
    public static final int OPEN_TIME_STATUS_OPEN = 1;
    public static final int OPEN_TIME_STATUS_CLOSED = 2;

    // The same values as search.V2_AdvancedSearchHelper's sort types.
    public static final int SORT_TYPE_SORT_BY_GOOD_STORE = 0;
    public static final int SORT_TYPE_SORT_BY_THUMB = 1;
    public static final int SORT_TYPE_NOT_SORT = 2;

    public static final int FAVORITE_NOT_SPECIFIED = -1;
    public static final int FAVORITE_PRESURE_TOP_LEVEL = 4;
    public static final int FAVORITE_ALL_FAVORITE = 5;

    // Degrees, as search.V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM.
    public static final double SEARCH_NEARBY_EXTREMELY_SHORT = 0.0085;

    // Metres.
    public static final int COUPON_MAX_RANGE = 5000;
}
