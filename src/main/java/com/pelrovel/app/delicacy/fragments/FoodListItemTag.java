/*
 * Plain holder with package-visible fields for the image and text views of one shop row in the
 * food list; nothing here sets them.
 */
package com.pelrovel.app.delicacy.fragments;

import android.widget.ImageView;
import android.widget.TextView;

public class FoodListItemTag {
    ImageView ivShopPhoto;
    TextView tvShopName;
    TextView tvShopCategory;
    TextView tvDistance;
    ImageView ivBizOpenOrNot;
    ImageView ivRating;
    TextView tvRatingNumber;
    TextView tvAveragePrice;
}
