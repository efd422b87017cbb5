/*
 * Shows the purchase confirmation layout with the text form of coupon item "1" from CouponDao in
 * its text view, and opens the credit card payment page when requested.
 */
package com.pelrovel.app.delicacy.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.payment.CreditCardPaymentActivity;

public class CouponItemPurchaseResultActivity extends GAnalyticBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coupon_item_purchase_confirm_layout);

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(CouponDao.getCouponItemById("1").toString());

    }

    /**
     * Starts CreditCardPaymentActivity with no extras and keeps this page underneath it.
     */
    public void DoPurchaseConfirm(View view) {
        Intent intent = new Intent(this, CreditCardPaymentActivity.class);

        startActivity(intent);
    }

}
