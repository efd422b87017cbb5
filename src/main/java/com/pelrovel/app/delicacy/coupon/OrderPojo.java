/*
 * Holds one coupon order read from a JSON object, together with the coupon details parsed from
 * that same object. The constructor first builds a CouponItemPojo from the whole object, then
 * copies each order key it finds into the matching field. Any key that is absent keeps its
 * default. Getters and setters expose every field without checks. The class implements
 * Serializable, so serializing an order also writes its couponPojo field.
 */
package com.pelrovel.app.delicacy.coupon;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPojo implements Serializable{

    /**
     * Each string field starts as its own key name and keeps it when the JSON lacks that key, so a
     * missing ORDER_ID reads back as the text "ORDER_ID".
     */
    private String ORDER_ID = "ORDER_ID";
    private String ORDER_USER_ID = "ORDER_USER_ID";
    private String ORDER_COUPON_ID = "ORDER_COUPON_ID";
    private String ORDER_SALE_PRICE = "ORDER_SALE_PRICE";
    private String ORDER_BUY_TIME = "ORDER_BUY_TIME";
    private String ORDER_USABLE_DATE = "ORDER_USABLE_DATE";
    /**
     * Defaults to 0 when the key is absent, and OrderListAdapter shows 0 as unpaid, in red text
     * with no mask.
     */
    private int ORDER_STATUS = 0;
    private String ORDER_CONSUME_TIME = "ORDER_CONSUME_TIME";
    private String ORDER_TRANSFER_TIME = "ORDER_TRANSFER_TIME";
    private String ORDER_PAY_POINTS = "ORDER_PAY_POINTS";
    private String ORDER_PAY_CASH = "ORDER_PAY_CASH";

    /**
     * Parsed from the same JSON object as the order fields, not from a nested object.
     */
    private CouponItemPojo couponPojo;

    public OrderPojo(JSONObject orderObj) throws JSONException {

        // A JSONException (here or in CouponItemPojo) is rethrown, so the caller skips the order.
        try {
            // Built before any order key is read, so if it throws, none of the order fields are
            // set.
            couponPojo = new CouponItemPojo(orderObj);

            // Every read is guarded by has(), so an absent key is skipped instead of raising
            // JSONException.
            if (orderObj.has("ORDER_ID")) {
                ORDER_ID = orderObj.getString("ORDER_ID");
            }
            if (orderObj.has("ORDER_USER_ID")) {
                ORDER_USER_ID = orderObj.getString("ORDER_USER_ID");
            }
            if (orderObj.has("ORDER_COUPON_ID")) {
                ORDER_COUPON_ID = orderObj.getString("ORDER_COUPON_ID");
            }
            if (orderObj.has("ORDER_SALE_PRICE")) {
                ORDER_SALE_PRICE = orderObj.getString("ORDER_SALE_PRICE");
            }
            if (orderObj.has("ORDER_BUY_TIME")) {
                ORDER_BUY_TIME = orderObj.getString("ORDER_BUY_TIME");
            }
            if (orderObj.has("ORDER_USABLE_DATE")) {
                ORDER_USABLE_DATE = orderObj.getString("ORDER_USABLE_DATE");
            }
            if (orderObj.has("ORDER_STATUS")) {
                // getInt accepts a number or a numeric string such as "3", but throws
                // JSONException for a value that is not a number.
                ORDER_STATUS = orderObj.getInt("ORDER_STATUS");
            }
            if (orderObj.has("ORDER_CONSUME_TIME")) {
                ORDER_CONSUME_TIME = orderObj.getString("ORDER_CONSUME_TIME");
            }
            if (orderObj.has("ORDER_TRANSFER_TIME")) {
                ORDER_TRANSFER_TIME = orderObj.getString("ORDER_TRANSFER_TIME");
            }
            if (orderObj.has("ORDER_PAY_POINTS")) {
                ORDER_PAY_POINTS = orderObj.getString("ORDER_PAY_POINTS");
            }
            if (orderObj.has("ORDER_PAY_CASH")) {
                ORDER_PAY_CASH = orderObj.getString("ORDER_PAY_CASH");
            }

        } catch (JSONException e) {
            // Logs the stack trace here and also passes the exception up.
            e.printStackTrace();
            throw e;
        }
    }




    public String getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(String ORDER_ID) {
        this.ORDER_ID = ORDER_ID;
    }

    public String getORDER_USER_ID() {
        return ORDER_USER_ID;
    }

    public void setORDER_USER_ID(String ORDER_USER_ID) {
        this.ORDER_USER_ID = ORDER_USER_ID;
    }

    public String getORDER_COUPON_ID() {
        return ORDER_COUPON_ID;
    }

    public void setORDER_COUPON_ID(String ORDER_COUPON_ID) {
        this.ORDER_COUPON_ID = ORDER_COUPON_ID;
    }

    public String getORDER_SALE_PRICE() {
        return ORDER_SALE_PRICE;
    }

    public void setORDER_SALE_PRICE(String ORDER_SALE_PRICE) {
        this.ORDER_SALE_PRICE = ORDER_SALE_PRICE;
    }

    public String getORDER_BUY_TIME() {
        return ORDER_BUY_TIME;
    }

    public void setORDER_BUY_TIME(String ORDER_BUY_TIME) {
        this.ORDER_BUY_TIME = ORDER_BUY_TIME;
    }

    public String getORDER_USABLE_DATE() {
        return ORDER_USABLE_DATE;
    }

    public void setORDER_USABLE_DATE(String ORDER_USABLE_DATE) {
        this.ORDER_USABLE_DATE = ORDER_USABLE_DATE;
    }

    public int getORDER_STATUS() {
        return ORDER_STATUS;
    }

    /**
     * Stores any int without a range check, though OrderListAdapter only has display text for -1
     * to 4.
     */
    public void setORDER_STATUS(int ORDER_STATUS) {
        this.ORDER_STATUS = ORDER_STATUS;
    }

    public String getORDER_CONSUME_TIME() {
        return ORDER_CONSUME_TIME;
    }

    public void setORDER_CONSUME_TIME(String ORDER_CONSUME_TIME) {
        this.ORDER_CONSUME_TIME = ORDER_CONSUME_TIME;
    }

    public String getORDER_TRANSFER_TIME() {
        return ORDER_TRANSFER_TIME;
    }

    public void setORDER_TRANSFER_TIME(String ORDER_TRANSFER_TIME) {
        this.ORDER_TRANSFER_TIME = ORDER_TRANSFER_TIME;
    }

    public String getORDER_PAY_POINTS() {
        return ORDER_PAY_POINTS;
    }

    public void setORDER_PAY_POINTS(String ORDER_PAY_POINTS) {
        this.ORDER_PAY_POINTS = ORDER_PAY_POINTS;
    }

    public String getORDER_PAY_CASH() {
        return ORDER_PAY_CASH;
    }

    public void setORDER_PAY_CASH(String ORDER_PAY_CASH) {
        this.ORDER_PAY_CASH = ORDER_PAY_CASH;
    }

    /**
     * Returns the coupon parsed in the constructor unless setCouponPojo has replaced it.
     */
    public CouponItemPojo getCouponPojo() {
        return couponPojo;
    }

    public void setCouponPojo(CouponItemPojo couponPojo) {
        this.couponPojo = couponPojo;
    }
}
