/*
 * Shows a single store as one card built from the food list item layout, with its photo, name,
 * address, price, rating, source tag, open status, distance and favorite icon. The store is set
 * through the constructor or setItem, or is restored from the fragment arguments when the field is
 * empty. onCreateView inflates the card once, keeps it in convertView with a FoodItemHolder as its
 * tag, and rebinds every field from the current item on each call. Tapping the card opens the
 * store detail page. Tapping the favorite area opens a dialog that saves the chosen favorite type,
 * refreshes the two heart icons, and either uploads the favorites or asks the user to log in.
 */
package com.pelrovel.app.delicacy.mapview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteSyncHelper;
import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;

public class StoreItemFragment extends Fragment {
    /**
     * Kept across onCreateView calls, so a later call reuses the same view and holder instead of
     * inflating again.
     */
    private View convertView = null;
    /**
     * Set by the two-argument constructor; when it is null, onCreateView falls back to the host
     * activity.
     */
    private Context context;
    private ItemPOJO itemPOJO;
    /**
     * View.setAlpha exists only from API 11 on, so this flag keeps the rating bar's alpha call off
     * older devices.
     */
    private boolean isUnderAPI11;
    /**
     * Caches the card's child views once after inflation, so rebinding does not repeat
     * findViewById lookups.
     */
    public static class FoodItemHolder {
        // 縮圖
        ImageView itemImg = null;
        // 項目名稱
        TextView itemNameText = null;
        // HP裡面的資訊
        TextView itemBoardInfoText = null;
        // 距離
        TextView itemDistance = null;
        // 回應個數
        TextView userMsgText = null;
        // 項目單價
        TextView itemPriceText = null;
        // 單價容器
        View itemPriceTextContainer = null;
        // 回應圖示容器
        View userMessageContainer = null;
        // 評論個數+1容器
        View itemCommentContainer = null;
        // 評論個數+1
        TextView foodItemCommentText = null;
        // 最愛圖示容器
        View favoriteImgContainer = null;
        // 最愛圖示
        View favoriteImg = null;
        // 最愛圖示-灰色
        View favoriteImgBlack = null;
        // 來源區塊圖示
        View sourceTagVip = null;
        View sourceTagNew = null;
        View sourceTagEat = null;
        View sourceTagChoice = null;
        View sourceTagVery = null;
        // 出現在目前時間有營業
        View opennowImg = null;
        // 打烊
        View closednowImg = null;
        // 食在Go購
        View isGomajiImg = null;
        // 店家評價
        RatingBar ratingBar = null;
        // 餐廳得分說明
        TextView goodStorePointTextView = null;
        // 地址
        TextView addressTextView = null;
    }

    /**
     * Used when the fragment is created without an item; the item then comes from the arguments or
     * from setItem.
     */
    public StoreItemFragment(){
        isUnderAPI11 = DeviceUtils.getSDKVersion() < 11;
    }

    public StoreItemFragment(Context ctx,  ItemPOJO item){
        context = ctx;
        itemPOJO = item;
        // Kept in the arguments too, so a fragment the system rebuilds after the activity is
        // recreated still shows its store.
        Bundle args = new Bundle();
        args.putSerializable("ITEM_POJO", item);
        setArguments(args);
        isUnderAPI11 = DeviceUtils.getSDKVersion() < 11;
    }

    /**
     * Only replaces the field; the card shows the new store the next time onCreateView runs, and
     * the click listeners read the field when tapped.
     */
    public void setItem(ItemPOJO item){
        itemPOJO = item;
    }

    public ItemPOJO getItem(){
        return itemPOJO;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the store saved by the two-argument constructor after the field was lost, for
        // example on a rebuilt fragment.
        if (itemPOJO == null && getArguments() != null) {
            itemPOJO = (ItemPOJO) getArguments().getSerializable("ITEM_POJO");
        }
        if (itemPOJO == null) {
            // With no store at all the fragment has no view, and nothing below runs.
            return null;
        }
        if (context == null) {
            context = getActivity();
        }
        final FoodItemHolder holder;
        if (convertView == null) {
            // 當View為空時，建立Holder、設置id及tag
            convertView = inflater.inflate(R.layout.foods_list_item, null);
            holder = new FoodItemHolder();
            holder.itemImg = (ImageView) convertView
                    .findViewById(R.id.food_list_item_image);
            holder.itemNameText = (TextView) convertView
                    .findViewById(R.id.foods_list_item_name);
            holder.itemBoardInfoText = (TextView) convertView
                    .findViewById(R.id.foods_list_item_board_info);
            holder.itemDistance = (TextView) convertView
                    .findViewById(R.id.foods_list_item_distance);
            holder.userMsgText = (TextView) convertView
                    .findViewById(R.id.food_message_text);
            holder.userMessageContainer = convertView
                    .findViewById(R.id.food_message_img_container);
            holder.itemPriceText = (TextView) convertView
                    .findViewById(R.id.food_list_item_price_text);
            holder.itemPriceTextContainer = convertView
                    .findViewById(R.id.food_list_item_price_container);
            holder.opennowImg = convertView
                    .findViewById(R.id.foods_list_item_opennow_img);
            holder.closednowImg = convertView
                    .findViewById(R.id.foods_list_item_closednow_img);
            holder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.food_list_item_info_ratingbar);
            holder.goodStorePointTextView = (TextView) convertView
                    .findViewById(R.id.food_list_item_store_score);
            holder.addressTextView = (TextView) convertView
                    .findViewById(R.id.foods_list_item_address);
            holder.foodItemCommentText = (TextView) convertView
                    .findViewById(R.id.food_list_item_comment_text);
            holder.itemCommentContainer = convertView
                    .findViewById(R.id.food_comment_container);
            holder.sourceTagVip = convertView
                    .findViewById(R.id.food_list_item_source_tag_vip);
            holder.sourceTagNew = convertView
                    .findViewById(R.id.food_list_item_source_tag_new);
            holder.sourceTagEat = convertView
                    .findViewById(R.id.food_list_item_source_tag_eat);
            holder.sourceTagChoice = convertView
                    .findViewById(R.id.food_list_item_source_tag_choice);
            holder.sourceTagVery = convertView
                    .findViewById(R.id.food_list_item_source_tag_very);
            holder.favoriteImgContainer = convertView
                    .findViewById(R.id.foods_list_item_favorite_container);
            holder.favoriteImg = convertView
                    .findViewById(R.id.foods_list_item_favorite);
            holder.favoriteImgBlack = convertView
                    .findViewById(R.id.foods_list_item_favorite_black);
            holder.isGomajiImg = convertView
                    .findViewById(R.id.foods_list_item_coupon);

            // set tag
            convertView.setTag(holder);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FoodDetailActivity.class);
                    // The store is handed over through a static field rather than the intent, so
                    // it must be assigned before startActivity.
                    FoodDetailActivity.foodItem = itemPOJO;
                    startActivity(intent);
                }
            });

            final FoodItemHolder capturedHolder = holder;
            holder.favoriteImgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the cached holder so the dialog can flip the two favorite icons once
                    // the user chooses.
                    showSetStarPointDialog(getActivity(), itemPOJO.getIndex(), capturedHolder);
                }
            });
        } else {
            // get tag
            holder = (FoodItemHolder) convertView.getTag();
        }

        ItemPOJO pojo = itemPOJO;
        holder.itemNameText.setText(pojo.getName());

        holder.addressTextView.setText(pojo.getAddress());

        // An empty text when the count is zero, otherwise the count itself; for example, 5 shows
        // "5".
        holder.foodItemCommentText.setText(UserCommentHandler.getThumbsGoodNum(pojo.getIndex() ) == 0 ? "" : UserCommentHandler.getThumbsGoodNum(pojo.getIndex() ) + "");

        holder.goodStorePointTextView.setText(UserCommentHandler.getDisplayStoreScoreByIndex(pojo.getIndex() ));
        int rating = UserCommentHandler.getRatingByIndex(pojo.getIndex() );
        // The stored rating is halved to get stars, so a rating of 7 shows 3.5 stars.
        holder.ratingBar.setRating((float) (rating / 2d));

        if (!isUnderAPI11) {
            holder.ratingBar.setAlpha(UserCommentHandler.getRatingBarAlpha(rating));
        }


        // Type 0 means the store is not a favorite and shows the gray icon; any other type shows
        // the colored one.
        int starPoint = FavoriteManager.getFavoriteType(context, pojo.getIndex() );
        if(starPoint==0) {
            holder.favoriteImg.setVisibility(View.GONE);
            holder.favoriteImgBlack.setVisibility(View.VISIBLE);
        }else {
            holder.favoriteImg.setVisibility(View.VISIBLE);
            holder.favoriteImgBlack.setVisibility(View.GONE);
        }

        try {
            Glide.with(context)
                    .load(PhotoHandler.getLoadCoverURL(pojo.getIndex() , pojo.getFoodType()))
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .crossFade()
                    .into(holder.itemImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String price = UserCommentHandler.getItemPriceStr( pojo.getIndex() );
        holder.itemPriceText.setText(price);
        // An empty price string hides the whole price container rather than leaving an empty
        // label.
        if (price.length() == 0) {
            holder.itemPriceTextContainer.setVisibility(View.GONE);
        } else {
            holder.itemPriceTextContainer.setVisibility(View.VISIBLE);
        }
        String msgNum = "" + UserCommentHandler.getSingleMsgNum( pojo.getIndex() );
        holder.userMsgText.setText(msgNum);
        if (msgNum.length() == 0) {
            holder.userMsgText.setVisibility(View.GONE);
        } else {
            holder.userMsgText.setVisibility(View.VISIBLE);
        }
        String item_source = pojo.getSource();
        // The checks run in order and the first match wins, so a source containing both "精選" and
        // "月費" gets only the choice tag. "精選" maps to the choice tag, "無" to the eat tag, "非凡" to
        // the very tag and "月費" to the VIP tag.
        if (item_source.contains("精選")) {
            holder.sourceTagVip.setVisibility(View.GONE);
            holder.sourceTagNew.setVisibility(View.GONE);
            holder.sourceTagEat.setVisibility(View.GONE);
            holder.sourceTagChoice.setVisibility(View.VISIBLE);
            holder.sourceTagVery.setVisibility(View.GONE);
        } else if (item_source.contains("無")) {
            holder.sourceTagVip.setVisibility(View.GONE);
            holder.sourceTagNew.setVisibility(View.GONE);
            holder.sourceTagEat.setVisibility(View.VISIBLE);
            holder.sourceTagChoice.setVisibility(View.GONE);
            holder.sourceTagVery.setVisibility(View.GONE);
        } else if (item_source.contains("非凡")) {
            holder.sourceTagVip.setVisibility(View.GONE);
            holder.sourceTagNew.setVisibility(View.GONE);
            holder.sourceTagEat.setVisibility(View.GONE);
            holder.sourceTagChoice.setVisibility(View.GONE);
            holder.sourceTagVery.setVisibility(View.VISIBLE);
        } else if(item_source.contains("月費")) {
            holder.sourceTagVip.setVisibility(View.VISIBLE);
            holder.sourceTagNew.setVisibility(View.GONE);
            holder.sourceTagEat.setVisibility(View.GONE);
            holder.sourceTagChoice.setVisibility(View.GONE);
            holder.sourceTagVery.setVisibility(View.GONE);
        }else{
            // With no match, the new tag is INVISIBLE and not GONE, so it still takes up its space
            // while all the others collapse.
            holder.sourceTagNew.setVisibility(View.INVISIBLE);
            holder.sourceTagVip.setVisibility(View.GONE);
            holder.sourceTagEat.setVisibility(View.GONE);
            holder.sourceTagChoice.setVisibility(View.GONE);
            holder.sourceTagVery.setVisibility(View.GONE);
        }

        // Set Open Status
        if(OpenTimeHelper.getOpenStatus(context, pojo.getOpenTime()) == EnvProperty.OPEN_TIME_STATUS_OPEN){
            holder.opennowImg.setVisibility(View.VISIBLE);
            holder.closednowImg.setVisibility(View.INVISIBLE);
        }else if(OpenTimeHelper.getOpenStatus(context, pojo.getOpenTime()) == EnvProperty.OPEN_TIME_STATUS_CLOSED){
            holder.opennowImg.setVisibility(View.INVISIBLE);
            holder.closednowImg.setVisibility(View.VISIBLE);
        }else{
            holder.opennowImg.setVisibility(View.INVISIBLE);
            holder.closednowImg.setVisibility(View.INVISIBLE);
        }

        // Set Distance
        if(pojo.getDistance() != 0){
            holder.itemDistance.setText(GeoHelper.getDistanceDisplayStr("" + pojo.getDistance()));
        }else{
            holder.itemDistance.setText("");
        }

        return convertView;
    }

    /**
     * Applies the same rule as the bind code, reading the saved favorite type again after the
     * dialog has changed it.
     */
    private void refreshFavImg(View emptyFavImg, View favImg) {
        int starPoint = FavoriteManager.getFavoriteType(context, itemPOJO.getIndex() );
        if(starPoint==0) {
            favImg.setVisibility(View.GONE);
            emptyFavImg.setVisibility(View.VISIBLE);
        }else {
            favImg.setVisibility(View.VISIBLE);
            emptyFavImg.setVisibility(View.GONE);
        }
    }

    // Show user to set favorite type
    private void showSetStarPointDialog(final Activity context, String index, final FoodItemHolder holder){
        String foodComment[] = context.getResources().getStringArray(R.array.set_favorite_type_list);
        AlertDialog ad = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle("選擇最愛類型")
                .setItems(foodComment,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int i){
                        int favType=0;

                        // Maps the list position to a stored type: positions 0, 1 and 2 become
                        // types 1, 2 and 3, and position 3 becomes 0, which removes the favorite.
                        // Any other position also stays 0.
                        if(i==0){
                            favType = 1;
                        }else if(i==1){
                            favType = 2;
                        }else if(i==2){
                            favType = 3;
                        }else if(i==3){
                            favType = 0;
                        }
                        // Type 0 is logged as a removal and any other type as setting a favorite,
                        // with the type as the label.
                        if(favType == 0){
                            // Tracker
                            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("mapview_page")
                                    .setAction("item_removeFavorite")
                                    .setLabel(favType + "")
                                    .setValue(0)
                                    .build());
                        }else{
                            // Tracker
                            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("mapview_page")
                                    .setAction("item_setAsFavorite")
                                    .setLabel(favType + "")
                                    .setValue(0)
                                    .build());
                        }

                        // The new type is saved locally first, so refreshFavImg and the uploaded
                        // JSON array both reflect it.
                        FavoriteManager.setAsFavorite(context, itemPOJO, favType);
                        refreshFavImg(holder.favoriteImgBlack, holder.favoriteImg);

                        // A logged-in user gets the favorite update time stamped and the whole
                        // local favorite list uploaded with their token; otherwise the change
                        // stays local and a login prompt is shown.
                        if(UserHelper.isLogin(context)){
                            FavoriteSyncHelper.setFavoriteUpdateTime(context, "fav");
                            FavoriteSyncHelper.setUserFavoriteToCloud(context
                                    , FavoriteManager.getFavJsonArrFromLocal(context)
                                    , UserHelper.getSingleInstance().getUserPojo().getUserToken());
                        }else{
                            UserHelper.showPromoteLoginDialog(context);
                        }

                        // Shown after every choice, whether or not the favorites were uploaded.
                        Toast.makeText(context, "已完成", Toast.LENGTH_SHORT).show();
                    }
                })
                .create();

        ad.show();
    }
}
