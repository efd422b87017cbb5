/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.pelrovel.app.delicacy.coupon;

public class CouponPurchaseHistoryListActivity {

}
