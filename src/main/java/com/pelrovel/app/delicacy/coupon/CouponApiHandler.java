package com.pelrovel.app.delicacy.coupon;

/**
 * URLs of the coupon service that carry the user's token in the path.
 */
public class CouponApiHandler {

    /**
     * The reply is a JSON array of the user's orders.
     */
    public static String getUrlCouponOrderListByToken(String token) {
        return "https://coupon.shop.example/queryOrderListByToken/" + token;
    }

    /**
     * The reply is a JSON object holding "user_coupon_points".
     */
    public static String getUrlUserCouponPointByToken(String token) {
        return "https://coupon.shop.example/queryUserCouponPointByToken/" + token;
    }
}
