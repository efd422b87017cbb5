package com.pelrovel.app.delicacy.common;

import android.app.Activity;
import android.content.Intent;

import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;

public class FoodListUtils {

    /**
     * The store with this id from the local database, or null when it is not there. For a missing
     * id the database lookup gives a blank item (or, on a failed query, some other row), so the
     * row is kept only when its id is the one asked for.
     */
    public static ItemPOJO getSpecificShopItem(String index) {
        ItemPOJO item = FoodsDataOperator.getInstance().getSingleItemFromDb(index);
        if (!item.getIndex().equals(index)) {
            return null;
        }
        return item;
    }

    /** The detail page reads its item from a static field. */
    public static void toFoodDetailActivity(Activity activity, ItemPOJO item) {
        FoodDetailActivity.foodItem = item;
        activity.startActivity(new Intent(activity, FoodDetailActivity.class));
    }
}
