/*
 * Binds a list of ItemPOJO to rows inflated from foods_list_item, caching each row's child views
 * in a FoodItemHolder stored in the row's tag. For every row, getView takes the item's index and
 * uses it to look up thumbs, store score, rating, price and message count from UserCommentHandler,
 * favorite state from FavoriteHelper, the cover photo through PhotoHandler and ImageLoader, and
 * open status from OpenTimeHelper. Each row view owns one MsgOnClick, which is re-pointed at the
 * current item on every bind. A click fetches that item's messages from the server, then passes
 * them to UserMsgActivity through its static fields before starting it.
 */
package com.pelrovel.app.delicacy.map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteHelper;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.main.UserMsgActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapItemsAdapter extends BaseAdapter {

    /**
     * The constructor keeps the caller's list itself, so getCount and getItem reflect whatever
     * that list holds at the moment they are called.
     */
    private ArrayList<ItemPOJO> myArray;
    private Context context;
    /**
     * Worked out once in the constructor; it gates the RatingBar setAlpha call, since
     * View.setAlpha exists only from API 11.
     */
    private boolean isUnderAPI11;

    public MapItemsAdapter(Context ctx, ArrayList<ItemPOJO> arr) {
        myArray = arr;
        context = ctx;
        isUnderAPI11 = DeviceUtils.getSDKVersion() < 11;
    }

    @Override
    public int getCount() {
        return myArray.size();
    }

    @Override
    public Object getItem(int position) {
        return myArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoodItemHolder holder;
        // A new row inflates the layout, looks up all child views once and stores them with
        // setTag; recycled rows take the holder back from getTag, so the else branch depends on
        // setTag having run here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.foods_list_item, null);
            holder = new FoodItemHolder();
            holder.itemImg = (ImageView) convertView.findViewById(R.id.food_list_item_image);
            holder.itemNameText = (TextView) convertView.findViewById(R.id.foods_list_item_name);
            holder.itemBoardInfoText = (TextView) convertView.findViewById(R.id.foods_list_item_board_info);
            holder.itemDistance = (TextView) convertView.findViewById(R.id.foods_list_item_distance);
            holder.userMsgText = (TextView) convertView.findViewById(R.id.food_message_text);
            holder.userMessageContainer = convertView.findViewById(R.id.food_message_img_container);
            holder.itemPriceText = (TextView) convertView.findViewById(R.id.food_list_item_price_text);
            holder.itemPriceTextContainer = convertView.findViewById(R.id.food_list_item_price_container);
            holder.opennowImg = convertView.findViewById(R.id.foods_list_item_opennow_img);
            holder.closednowImg = convertView.findViewById((R.id.foods_list_item_closednow_img));
            holder.ratingBar = (RatingBar) convertView.findViewById((R.id.food_list_item_info_ratingbar));
            holder.goodStorePointTextView = (TextView) convertView.findViewById((R.id.food_list_item_store_score));
            holder.addressTextView = (TextView) convertView.findViewById((R.id.foods_list_item_address));
            holder.foodItemCommentText = (TextView) convertView.findViewById((R.id.food_list_item_comment_text));
            holder.itemCommentContainer = convertView.findViewById((R.id.food_comment_container));
            holder.sourceTagVip = convertView.findViewById((R.id.food_list_item_source_tag_vip));
            holder.sourceTagNew = convertView.findViewById((R.id.food_list_item_source_tag_new));
            holder.sourceTagEat = convertView.findViewById((R.id.food_list_item_source_tag_eat));
            holder.sourceTagChoice = convertView.findViewById((R.id.food_list_item_source_tag_choice));
            holder.sourceTagVery = convertView.findViewById((R.id.food_list_item_source_tag_very));
            holder.favoriteImgContainer = convertView.findViewById((R.id.foods_list_item_favorite_container));
            holder.favoriteImg = convertView.findViewById((R.id.foods_list_item_favorite));
            holder.favoriteImgBlack = convertView.findViewById((R.id.foods_list_item_favorite_black));
            holder.isGomajiImg = convertView.findViewById((R.id.foods_list_item_gomaji));
            // The listener is created and attached once per row view. Because a recycled view
            // later shows other items, the bind below must overwrite its index and name each time,
            // or a click would open the messages of the item the view showed before.
            holder.userMessageListener = new MsgOnClick();
            holder.userMessageContainer.setOnClickListener(holder.userMessageListener);
            convertView.setTag(holder);
        } else {
            holder = (FoodItemHolder) convertView.getTag();

        }

        // 設定資料
        ItemPOJO pojo = myArray.get(position);
        holder.userMessageListener.setIndex(pojo.getIndex());
        holder.userMessageListener.setItem_name(pojo.getName());
        // 店家名稱
        holder.itemNameText.setText(pojo.getName());
        // 地址
        holder.addressTextView.setText(pojo.getAddress());
        // 讚數
        holder.foodItemCommentText.setText(UserCommentHandler.getThumbsGoodNum(pojo.getIndex()) == 0 ? "" : "" + UserCommentHandler.getThumbsGoodNum(pojo.getIndex()));
        holder.goodStorePointTextView.setText(UserCommentHandler.getDisplayStoreScoreByIndex(pojo.getIndex()));

        int rating = UserCommentHandler.getRatingByIndex(pojo.getIndex());

        // 星星
        holder.ratingBar.setRating(rating / 2.0f);
        if (!isUnderAPI11) {
            holder.ratingBar.setAlpha(UserCommentHandler.getRatingBarAlpha(rating));
        }
        // 最愛
        String favoriteType = "" + FavoriteHelper.getFaoviteTypeById(context, pojo.getIndex());
        if (favoriteType.length() == 0 || favoriteType.equals("0") || favoriteType.equals("-1")) {
            holder.favoriteImg.setVisibility(View.GONE);
            holder.favoriteImgBlack.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteImg.setVisibility(View.VISIBLE);
            holder.favoriteImgBlack.setVisibility(View.GONE);
        }
        // 照片
        try {
            ImageLoader.getInstance().displayImage(PhotoHandler.getLoadCoverURL(pojo.getIndex(), context), holder.itemImg);
        } catch (Exception e) {
            PhotoHandler.initImageLoader(context, null, 2);
            ImageLoader.getInstance().displayImage("", holder.itemImg);
            e.printStackTrace();
        }

        // 平均消費

        String price = UserCommentHandler.getItemPriceStr(pojo.getIndex());
        holder.itemPriceText.setText(price);
        if (price.length() == 0) {
            holder.itemPriceTextContainer.setVisibility(View.GONE);
        } else {
            holder.itemPriceTextContainer.setVisibility(View.VISIBLE);
        }

        // 留言
        String msgNum = "" + UserCommentHandler.getSingleMsgNum(pojo.getIndex());
        holder.userMsgText.setText(msgNum);
        if (msgNum.length() == 0) {
            holder.userMsgText.setVisibility(View.GONE);
        } else {
            holder.userMsgText.setVisibility(View.VISIBLE);
        }

        // source tag
        String item_source = pojo.getSource();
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
        } else if (item_source.contains("月費")) {
            holder.sourceTagVip.setVisibility(View.VISIBLE);
            holder.sourceTagNew.setVisibility(View.GONE);
            holder.sourceTagEat.setVisibility(View.GONE);
            holder.sourceTagChoice.setVisibility(View.GONE);
            holder.sourceTagVery.setVisibility(View.GONE);
        } else {
            holder.sourceTagVip.setVisibility(View.GONE);
            holder.sourceTagNew.setVisibility(View.GONE);
            holder.sourceTagEat.setVisibility(View.GONE);
            holder.sourceTagChoice.setVisibility(View.GONE);
            holder.sourceTagVery.setVisibility(View.GONE);
        }

        // 營業中
        if (OpenTimeHelper.getOpenStatus(context, pojo.getOpenTime()) == EnvProperty.OPEN_TIME_STATUS_OPEN) {
            holder.opennowImg.setVisibility(View.VISIBLE);
            holder.closednowImg.setVisibility(View.INVISIBLE);
        } else if (OpenTimeHelper.getOpenStatus(context, pojo.getOpenTime()) == EnvProperty.OPEN_TIME_STATUS_CLOSED) {
            holder.opennowImg.setVisibility(View.INVISIBLE);
            holder.closednowImg.setVisibility(View.VISIBLE);
        } else {
            holder.opennowImg.setVisibility(View.INVISIBLE);
            holder.closednowImg.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Data reaches UserMsgActivity through its static fields instead of the Intent, so they must
     * be set before startActivity, and each call overwrites the previous values. MsgOnClick passes
     * null for all three TextView arguments.
     */
    protected void showUserMessageDialog(String index, String item_name, List<Map<String, String>> msgList, TextView userMsgText, TextView thumbStoreScore, TextView providePriceTextView) {

        UserMsgActivity.index = index;
        UserMsgActivity.item_name = item_name;
        UserMsgActivity.msgList = msgList;
        UserMsgActivity.providePriceTextView = providePriceTextView;
        UserMsgActivity.thumbStoreScore = thumbStoreScore;
        UserMsgActivity.userMsgText = userMsgText;
        Intent intent = new Intent(context, UserMsgActivity.class);
        context.startActivity(intent);
    }

    /**
     * 留言
     */
    class MsgOnClick implements View.OnClickListener {

        String index;
        String item_name;

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        @Override
        public void onClick(View v) {
            if (ErrorHelper.checkNetwork(context)) {
                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context).send(new HitBuilders.EventBuilder().setCategory("main_list_page").setAction("item_viewMsg").setLabel("item_viewMsg")
                        .setValue(0).build());
                LoadingHelper.showLoadingDialog(context);
                UserCommentHandler.getItemMsgFromServer(index, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The dialog is dismissed before parsing. The reply's obj is cast to
                        // String and parsed into a list of maps, which is then handed to
                        // showUserMessageDialog with the index and name captured by this listener.
                        LoadingHelper.dismissLoadingDialog();
                        String msgJson = (String) msg.obj;
                        List<Map<String, String>> msgArr = UserCommentHandler.parseMsgToList(msgJson);
                        showUserMessageDialog(index, item_name, msgArr, null, null, null);
                    }
                });
            }
        }
    }

    /**
     * One instance per inflated row, reached through the row's tag; its fields are filled once in
     * getView and reused on every later bind of that view.
     */
    public static class FoodItemHolder {
        ImageView itemImg = null;
        TextView itemNameText = null;
        TextView itemBoardInfoText = null;
        TextView itemDistance = null;
        TextView userMsgText = null;
        TextView itemPriceText = null;
        View itemPriceTextContainer = null;

        View userMessageContainer = null;
        View itemCommentContainer = null;

        TextView addressTextView = null;
        TextView goodStorePointTextView = null;
        TextView foodItemCommentText = null;
        View favoriteImgContainer = null;
        View favoriteImg = null;
        View favoriteImgBlack = null;
        //tag
        View sourceTagVip = null;
        View sourceTagNew = null;
        View sourceTagEat = null;
        View sourceTagChoice = null;
        View sourceTagVery = null;
        View opennowImg = null;
        View closednowImg = null;
        View isGomajiImg = null;
        RatingBar ratingBar = null;
        /**
         * Kept in the holder so each bind can update the listener's index and name instead of
         * attaching a new listener.
         */
        MsgOnClick userMessageListener = null;

    }
}
