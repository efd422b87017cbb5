/*
 * Backs a store list with a database cursor: bindView fills each recycled row with the name,
 * address, distance, photo, favorite mark, ratings, board or benefit text, source tag and open or
 * closed state of the cursor's current row, and getItem rebuilds a full ItemPOJO from a given row
 * for actions that need the whole record. Click listeners are replaced on every bind and capture
 * that row's index and position. The favorite area opens a type picker that writes through
 * FavoriteManager. The comment area opens a thumbs dialog that posts a rating when online. The
 * message area fetches messages and opens UserMsgActivity through its static fields. After a
 * favorite or rating change, notifyDataSetChanged makes the list rebind so the new state shows.
 */
package com.pelrovel.app.delicacy.store_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.billing.BoardInfoHelper;
import com.pelrovel.app.delicacy.billing.ItemBoardInfoPOJO;
import com.pelrovel.app.delicacy.business.GomajiHelper;
import com.pelrovel.app.delicacy.common.Base64;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EasyCollecter;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.common.StrUtils;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.dao.StringEncrypter;
import com.pelrovel.app.delicacy.dao.ValueGetter;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.message.UserMsgActivity;
import com.pelrovel.app.delicacy.network.HttpHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class FoodsListCursorAdapter extends CursorAdapter {
    private static Map<String, Integer> starCache = null;
    /**
     * The hosting Activity, needed for dialogs and startActivity. newView and bindView take their
     * own Context parameter named context, which shadows this field inside those methods.
     */
    private Activity context = null;
    /**
     * A value of 1 makes bindView show each row's distance text; any other value blanks it.
     */
    private int listType = 1;
    private LayoutInflater inflater = null;
    /**
     * Decided once, in the constructor, and applied to every bound row. It hides row photos and
     * skips the Glide load.
     */
    private boolean hidePhoto = false;
    /**
     * When true, the setAlpha calls on the favorite icon and rating bar are skipped, because
     * View.setAlpha(float) only exists from API 11.
     */
    private boolean isUnderAPI11 = false;
    private int currentPostion = 0;

    /**
     * The photo flag is settled in a fixed order: the stored setting first, then Wi-Fi clears it,
     * then the push flag forces it on. A push launch on Wi-Fi therefore still hides photos.
     */
    public FoodsListCursorAdapter(Activity ctx, Cursor c, int type) {
        super(ctx, c);

        context = ctx;
        listType = type;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        hidePhoto = SettingHelper.readHidePhotoFlag(ctx);
        if (DeviceUtils.isConnectedWifi(ctx)) {
            hidePhoto = false;
        }
        if (EnvProperty.IS_FROM_PUSH) {
            hidePhoto = true;
        }
        if (DeviceUtils.getSDKVersion() < 11) {
            isUnderAPI11 = true;
        }
    }

    public int getCount (){
        return super.getCount();
    }

    /**
     * Moves the adapter's shared cursor to position and leaves it there, then reads every column
     * into a new ItemPOJO. The favorite dialog uses it to rebuild a row from the position captured
     * at bind time.
     */
    public ItemPOJO getItem(int position) {
        ItemPOJO item = new ItemPOJO();

        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        String item_name = ValueGetter.getFromString(cursor, "ITEM_NAME");
        // Underscores become spaces and backslashes are dropped, so a stored "Beef_Noodle\" comes
        // out as "Beef Noodle". Unlike bindView, slashes are kept here.
        if (item_name != null && item_name.contains("_")) {
            item_name = item_name.replace("_", " ");
        }
        if (item_name != null && item_name.contains("\\")) {
            item_name = item_name.replace("\\", "");
        }
        String itemAddress = StrUtils.getDeMagicStr(ValueGetter.getFromString(cursor, "ITEM_ADDRESS"));
        String itemOpenTime;
        // On IOException the placeholder string is stored instead, so callers get a non-throwing
        // open-time value.
        try {
            // open time is stored Base64-encoded twice
            itemOpenTime = new String(Base64.decode(new String(
                    Base64.decode(ValueGetter.getFromString(cursor,
                            "ITEM_OPEN_TIME"))).getBytes()));
        } catch (IOException e) {
            itemOpenTime = "無";
            e.printStackTrace();
        }
        // The id is read through getFromInteger here but through getFromString in bindView; both
        // results are used as the store's index string.
        String index = ValueGetter.getFromInteger(cursor, BaseColumns._ID);
        item.setIndex(index);
        item.setCounty(ValueGetter.getFromString(cursor, "ITEM_COUNTY"));
        item.setSection(ValueGetter.getFromString(cursor, "ITEM_SECTION"));
        item.setName(item_name);
        item.setPhone(ValueGetter.getFromString(cursor, "ITEM_PHONE"));
        item.setAddress(itemAddress);
        // Newlines are stripped so the menu reads as one line.
        item.setMenu(ValueGetter.getFromString(cursor, "ITEM_MENU").replace("\n", ""));
        item.setOpenTime(itemOpenTime);
        // The star field holds the favorite type from FavoriteManager as text, for example "0"
        // when the store is not a favorite.
        item.setStar(FavoriteManager.getFavoriteType(context, index) + "");
        item.setRemark(ValueGetter.getFromString(cursor, "ITEM_REMARK"));
        item.setSource(ValueGetter.getFromString(cursor, "ITEM_COMMENT"));
        // Longitude is not read directly: StringEncrypter.decryptLong derives it from both the
        // stored longitude and latitude numbers. Latitude is copied as stored.
        item.setLongtude(StringEncrypter.decryptLong(ValueGetter.getFromDoubleNum(cursor, "ITEM_LONGITUDE"), ValueGetter.getFromDoubleNum(cursor, "ITEM_LATITUDE")) + "");
        item.setLatitude(ValueGetter.getFromDouble(cursor, "ITEM_LATITUDE"));
        item.setFoodType(ValueGetter.getFromString(cursor, "ITEM_FOODTYPE"));
        item.setDistance(ValueGetter.getFromDoubleNum(cursor, "ITEM_DISTANCE"));

        return item;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so CursorAdapter can reuse the returned view, which bindView
        // then fills.
        View itemView = inflater.inflate(R.layout.foods_list_item, null);
        return itemView;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        OnClickListener favListener = null;
        OnClickListener commentListener = null;

        FoodItemHolder holder = null;
        MsgOnClick userMessageListener;

        // the holder is rebuilt on every bind
        if (true) {
            holder = new FoodItemHolder();
            holder.itemImg = (ImageView) itemView.findViewById(R.id.food_list_item_image);
            holder.itemNameText = (TextView) itemView.findViewById(R.id.foods_list_item_name);
            holder.itemBoardInfoText = (TextView) itemView.findViewById(R.id.foods_list_item_board_info);
            holder.itemDistance = (TextView) itemView.findViewById(R.id.foods_list_item_distance);
            holder.userMsgText = (TextView) itemView.findViewById(R.id.food_message_text);
            holder.userMessageContainer = itemView.findViewById(R.id.food_message_img_container);
            holder.itemPriceText = (TextView) itemView.findViewById(R.id.food_list_item_price_text);
            holder.itemPriceTextContainer = itemView.findViewById(R.id.food_list_item_price_container);
            holder.opennowImg = itemView.findViewById(R.id.foods_list_item_opennow_img);
            holder.closednowImg = itemView.findViewById(R.id.foods_list_item_closednow_img);
            holder.ratingBar = (RatingBar) itemView.findViewById(R.id.food_list_item_info_ratingbar);
            holder.goodStorePointTextView = (TextView)itemView.findViewById(R.id.food_list_item_store_score);
            holder.addressTextView = (TextView)itemView.findViewById(R.id.foods_list_item_address);
            holder.foodItemCommentText = (TextView)itemView.findViewById(R.id.food_list_item_comment_text);
            holder.itemCommentContainer = itemView.findViewById(R.id.food_comment_container);
            holder.sourceTagVip = itemView.findViewById(R.id.food_list_item_source_tag_vip);
            holder.sourceTagNew = itemView.findViewById(R.id.food_list_item_source_tag_new);
            holder.sourceTagEat = itemView.findViewById(R.id.food_list_item_source_tag_eat);
            holder.sourceTagChoice = itemView.findViewById(R.id.food_list_item_source_tag_choice);
            holder.sourceTagVery = itemView.findViewById(R.id.food_list_item_source_tag_very);
            holder.favoriteImgContainer = itemView.findViewById(R.id.foods_list_item_favorite_container);
            holder.favoriteImg = itemView.findViewById(R.id.foods_list_item_favorite);
            holder.favoriteImgBlack = itemView.findViewById(R.id.foods_list_item_favorite_black);
            holder.isGomajiImg = itemView.findViewById(R.id.foods_list_item_gomaji);

            // A fresh MsgOnClick is made per bind. It gets this row's index and name further down,
            // before the row can be tapped.
            userMessageListener = new MsgOnClick();
            holder.userMessageContainer.setOnClickListener(userMessageListener);

            // Visibility is set on every bind, so a recycled row follows the adapter's photo flag.
            if (hidePhoto) {
                holder.itemImg.setVisibility(View.GONE);
            } else {
                holder.itemImg.setVisibility(View.VISIBLE);
            }
            // The holder and the listeners are also stored as view tags keyed by the container
            // view ids. The favorite and comment entries are still null at this point.
            itemView.setTag(holder);

            itemView.setTag(holder.userMessageContainer.getId(), userMessageListener);
            itemView.setTag(holder.favoriteImgContainer.getId(), favListener);
            itemView.setTag(holder.itemCommentContainer.getId(), commentListener);
        } else {
            holder = (FoodItemHolder) itemView.getTag();
            userMessageListener = (MsgOnClick) itemView.getTag(holder.userMessageContainer.getId());
            favListener = (OnClickListener) itemView.getTag(holder.favoriteImgContainer.getId());
            commentListener = (OnClickListener) itemView.getTag(holder.itemCommentContainer.getId());
        }

        String item_name = ValueGetter.getFromString(cursor, "ITEM_NAME");
        if (item_name != null) {
            // Bind-time cleaning also removes slashes, so "A_B/C" displays as "A BC".
            item_name = item_name.replace("_", " ").replace("/", "").replace("\\", "");
        }
        final String item_name_final = item_name;
        final String item_source = ValueGetter.getFromString(cursor, "ITEM_COMMENT");
        String item_distance = ValueGetter.getFromDouble(cursor, "ITEM_DISTANCE");
        final String index = ValueGetter.getFromString(cursor, BaseColumns._ID);
        // The row position is captured now, so a later favorite tap rebuilds this exact row
        // through getItem even after the list has scrolled.
        final int currentPosition = cursor.getPosition();

        String itemAddress = StrUtils.getDeMagicStr(ValueGetter.getFromString(cursor, "ITEM_ADDRESS"));
        String item_openTime;
        try {
            item_openTime = new String(Base64.decode(new String(
                    Base64.decode(ValueGetter.getFromString(cursor,
                            "ITEM_OPEN_TIME"))).getBytes()));
        } catch (IOException e) {
            item_openTime = "無";
            e.printStackTrace();
        }
        final String foodType = ValueGetter.getFromString(cursor, "ITEM_FOODTYPE");
        // Favorite type 0 shows the black outline icon. Any other type shows the colored icon,
        // with its transparency chosen by FavoriteManager.getFavImgAlpha for that type.
        int starPoint = FavoriteManager.getFavoriteType(context, index);
        if (starPoint == 0) {
            holder.favoriteImg.setVisibility(View.GONE);
            holder.favoriteImgBlack.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteImg.setVisibility(View.VISIBLE);
            if (!isUnderAPI11) {
                holder.favoriteImg.setAlpha(FavoriteManager.getFavImgAlpha(starPoint));
            }
            holder.favoriteImgBlack.setVisibility(View.GONE);
        }
        OnClickListener favListener1 = new OnClickListener() {
            public void onClick(View v) {
                // Uses the outer Activity field explicitly, because the bindView parameter shadows
                // it and is only a Context, while the dialog needs an Activity.
                showSetStarPointDialog(FoodsListCursorAdapter.this.context, currentPosition);
            }
        };
        // Listeners are replaced on every bind, so a recycled row never keeps a handler that
        // captured a previous row's index or position.
        holder.favoriteImgContainer.setOnClickListener(favListener1);
        OnClickListener commentListener1 = new OnClickListener() {
            public void onClick(View v) {
                showSetThumbsPointDialog(index, item_name_final, foodType);
            }
        };
        holder.itemCommentContainer.setOnClickListener(commentListener1);
        holder.itemNameText.setText(item_name);
        userMessageListener.setIndex(index);
        userMessageListener.setItem_name(item_name);

        if (!hidePhoto) {
            try {
                // The cover URL comes from PhotoHandler. The no_photo drawable shows while
                // loading, and any exception is swallowed so a failed load does not abort the rest
                // of the binding.
                Glide.with(context).load(PhotoHandler.getLoadCoverURL(index, foodType, context)).centerCrop().placeholder(R.drawable.no_photo).crossFade().into(holder.itemImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (listType == 1) {
            holder.itemDistance.setText(GeoHelper.getDistanceDisplayStr(item_distance));
        } else {
            holder.itemDistance.setText("");
        }
        holder.addressTextView.setText(itemAddress);
        holder.goodStorePointTextView.setText(UserCommentHandler.getDisplayStoreScoreByIndex(index));
        int goodNum = UserCommentHandler.getThumbsGoodNum(index);
        // A count of zero shows a call-to-action text instead of "0".
        holder.foodItemCommentText.setText((goodNum == 0) ? "給讚" : goodNum + "");

        int rating = UserCommentHandler.getRatingByIndex(index);
        // The stored rating is halved for the bar, so a rating of 7 shows as 3.5.
        holder.ratingBar.setRating((float) rating / 2);
        if (!isUnderAPI11) {
            holder.ratingBar.setAlpha(UserCommentHandler.getRatingBarAlpha(rating));
        }

        ItemBoardInfoPOJO boardPojo = BoardInfoHelper.getBoardInfoPOJOById(index);

        if (boardPojo != null) {
            // A board entry takes precedence over the benefit lookup. Its text is shown unless it
            // contains the no-announcement phrase, in which case the line and the badge are
            // hidden.
            if (!boardPojo.getBoardInfo().contains("暫時沒有公佈訊息")) {
                holder.itemBoardInfoText.setVisibility(View.VISIBLE);
                holder.itemBoardInfoText.setText(boardPojo.getBoardInfo());
                // Selecting the TextView lets it scroll its text as a marquee, if the layout
                // enables marquee.
                holder.itemBoardInfoText.setSelected(true);
                holder.isGomajiImg.setVisibility(View.GONE);
            } else {
                holder.itemBoardInfoText.setVisibility(View.GONE);
                holder.isGomajiImg.setVisibility(View.GONE);
            }
        } else {
            // Consulted only when no board entry exists. An empty result hides the line; a
            // non-empty one shows it with the badge.
            String benefitStr = GomajiHelper.getGomajiStoreInfoById(index);

            if (benefitStr.length() != 0) {
                holder.itemBoardInfoText.setVisibility(View.VISIBLE);
                holder.itemBoardInfoText.setText(benefitStr);
                holder.itemBoardInfoText.setSelected(true);
                holder.isGomajiImg.setVisibility(View.VISIBLE);

                // Logged on every bind, so one store scrolled past repeatedly sends repeated
                // events.
                Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
                tracker.send(new EventBuilder()
                        .setCategory("store_shown")
                        .setAction("gomaji")
                        .setLabel(item_name)
                        .setValue(0).build());
            } else {
                holder.itemBoardInfoText.setVisibility(View.GONE);
                holder.isGomajiImg.setVisibility(View.GONE);

            }
        }

        int msgNum = UserCommentHandler.getSingleMsgNum(index);
        // The count turns into a "write a review" prompt or a count label via setMsgNumToView.
        setMsgNumToView(msgNum, holder.userMsgText);

        String price = UserCommentHandler.getItemPriceStr(index);
        holder.itemPriceText.setText(price);
        // An empty price string hides the whole price container rather than leaving an empty
        // label.
        if (price.length() == 0) {
            holder.itemPriceTextContainer.setVisibility(View.GONE);
        } else {
            holder.itemPriceTextContainer.setVisibility(View.VISIBLE);
        }

        // The keywords are checked in this order, and the first match decides, so a source
        // containing both the first and fourth keywords gets the choice tag. In each of the first
        // four branches exactly one tag is visible.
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

            // As with the benefit event, this fires on every bind of a matching row.
            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
            tracker.send(new EventBuilder()
                    .setCategory("store_shown")
                    .setAction("vip")
                    .setLabel(item_name)
                    .setValue(0).build());

        } else {
            try {
                // The new-item check needs a numeric id. A non-numeric index lands in the catch,
                // which renders the same as "not new".
                if (getFoodsDataOperator().isNewComingItem(Integer.parseInt(index))) {
                    holder.sourceTagNew.setVisibility(View.VISIBLE);
                    holder.sourceTagVip.setVisibility(View.GONE);
                    holder.sourceTagEat.setVisibility(View.GONE);
                    holder.sourceTagChoice.setVisibility(View.GONE);
                    holder.sourceTagVery.setVisibility(View.GONE);
                } else {
                    // INVISIBLE rather than GONE keeps the tag's space, so rows without a tag keep
                    // the same layout width as new ones.
                    holder.sourceTagNew.setVisibility(View.INVISIBLE);
                    holder.sourceTagVip.setVisibility(View.GONE);
                    holder.sourceTagEat.setVisibility(View.GONE);
                    holder.sourceTagChoice.setVisibility(View.GONE);
                    holder.sourceTagVery.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                holder.sourceTagNew.setVisibility(View.INVISIBLE);
                holder.sourceTagVip.setVisibility(View.GONE);
                holder.sourceTagEat.setVisibility(View.GONE);
                holder.sourceTagChoice.setVisibility(View.GONE);
                holder.sourceTagVery.setVisibility(View.GONE);
            }
        }

        // getOpenStatus may be evaluated twice. Any status other than open or closed, such as for
        // the placeholder open time, hides both icons while keeping their space.
        if (OpenTimeHelper.getOpenStatus(context, item_openTime) == EnvProperty.OPEN_TIME_STATUS_OPEN) {
            holder.opennowImg.setVisibility(View.VISIBLE);
            holder.closednowImg.setVisibility(View.INVISIBLE);
        } else if (OpenTimeHelper.getOpenStatus(context, item_openTime) == EnvProperty.OPEN_TIME_STATUS_CLOSED) {
            holder.opennowImg.setVisibility(View.INVISIBLE);
            holder.closednowImg.setVisibility(View.VISIBLE);
        } else {
            holder.opennowImg.setVisibility(View.INVISIBLE);
            holder.closednowImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the index and name of the row it was last bound to. On click it needs a network, logs
     * an analytics event, shows a loading dialog, and asks the server for that store's messages.
     */
    class MsgOnClick implements OnClickListener {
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
            if (ErrorHelper.checkNetwork(context) == false) {
                return;  // no network so don't query server
            }
            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
            tracker.send(new EventBuilder()
                    .setCategory("main_list_page")
                    .setAction("item_viewMsg")
                    .setLabel("item_viewMsg")
                    .setValue(0).build());

            LoadingHelper.showLoadingDialog(context);
            // The Handler is created during the click, on the UI thread, so handleMessage also
            // runs there and can dismiss the dialog and start the activity. The reply's obj must
            // be the JSON string that parseMsgToList reads.
            UserCommentHandler.getItemMsgFromServer(index, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    LoadingHelper.dismissLoadingDialog();
                    String msgJson = (String) msg.obj;
                    List<Map<String, String>> msgArr = UserCommentHandler.parseMsgToList(msgJson);
                    // The null TextViews tell UserMsgActivity there are no row views to update
                    // from this path.
                    showUserMessageDialog(index, item_name, msgArr, null, null, null);
                }
            });
        }
    }

    /**
     * Plain references to one row's child views, filled in bindView and set as the row's tag.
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
        View sourceTagVip = null;
        View sourceTagNew = null;
        View sourceTagEat = null;
        View sourceTagChoice = null;
        View sourceTagVery = null;
        View opennowImg = null;
        View closednowImg = null;
        View isGomajiImg = null;
        RatingBar ratingBar = null;
    }

    /**
     * The picker lists the strings of set_favorite_type_list. Choices 0 to 2 map to favorite types
     * 1 to 3, choice 3 maps to 0, meaning removal, so tapping the third entry stores type 3. The
     * rebuilt row is saved through FavoriteManager, then notifyDataSetChanged rebinds the list so
     * the icon and its transparency update.
     */
    private void showSetStarPointDialog(final Activity context, final int currentPosition) {
        final String[] foodComment = context.getResources().getStringArray(R.array.set_favorite_type_list);

        AlertDialog starDialog = new AlertDialog.Builder(context)
                .setTitle("選擇最愛類型")
                .setItems(foodComment, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts at 0, so any choice index beyond the four mapped ones is treated
                        // as a removal.
                        int favType = 0;
                        if (which == 0) {
                            favType = 1;
                        } else if (which == 1) {
                            favType = 2;
                        } else if (which == 2) {
                            favType = 3;
                        } else if (which == 3) {
                            favType = 0;
                        }

                        if (favType == 0) {
                            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
                            tracker.send(new EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("item_removeFavorite")
                                    .setLabel(favType + "")
                                    .setValue(0).build());
                        } else {
                            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
                            tracker.send(new EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("item_setAsFavorite")
                                    .setLabel(favType + "")
                                    .setValue(0).build());
                        }

                        // getItem repositions the shared cursor to the captured position to
                        // rebuild the full record before it is saved.
                        FavoriteManager.setAsFavorite(context, getItem(currentPosition), favType);
                        notifyDataSetChanged();

                        // The login prompt and the confirmation toast follow the save, so the
                        // favorite is stored whether or not the user logs in.
                        UserHelper.showPromoteLoginDialog(context);
                        Toast.makeText(context, "已完成", Toast.LENGTH_SHORT).show();
                    }
                })
                .create();

        starDialog.show();
    }

    /**
     * Passes data to UserMsgActivity through its static fields, which must be assigned before
     * startActivity because the intent carries no extras. Null TextViews are stored as given.
     */
    protected void showUserMessageDialog(String index,
                                         String item_name,
                                         List<Map<String, String>> msgList,
                                         TextView userMsgText,
                                         TextView thumbStoreScore,
                                         TextView providePriceTextView) {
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
     * Zero or a negative count shows the review prompt. A positive count shows the number with a
     * unit suffix, so 5 becomes "5則". A null view is ignored.
     */
    private void setMsgNumToView(int totalMsgNum, TextView userMsgText) {
        if (userMsgText != null) {
            if (totalMsgNum <= 0) {
                userMsgText.setText("寫評論");
            } else {
                userMsgText.setText(totalMsgNum + "則");
            }
        }
    }

    /**
     * Delegates the query to the FoodsDataOperator singleton and returns the new cursor without
     * installing it, so the caller decides whether to change or swap this adapter's cursor.
     */
    public Cursor serachListCursor(String foodTypeStr,
                                   String keywords,
                                   int distance,
                                   int starPoint,
                                   String comment,
                                   String county,
                                   String section,
                                   double longitude,
                                   double latitude,
                                   double range,
                                   int list_sort_type) {
        Cursor oriCursor = getFoodsDataOperator().queryByKeywords(foodTypeStr, keywords, starPoint, comment, county, section, longitude, latitude, range, list_sort_type);
        return oriCursor;
    }

    private FoodsDataOperator getFoodsDataOperator() {
        return FoodsDataOperator.getInstance();
    }

    /**
     * Reads the store's thumbs counts, display score and conclusion from UserCommentHandler.
     * Offline, it shows them in an information dialog whose button does nothing. Online, it adds
     * three buttons: negative for good (1), neutral for normal (-1) and positive for not good
     * (-2).
     */
    private void showSetThumbsPointDialog(final String index, final String item_name, final String foodType) {
        int thumbNum = UserCommentHandler.getThumbsGoodNum(index);
        int normalNum = UserCommentHandler.getThumbsNormalNum(index);
        int notGoodNum = UserCommentHandler.getThumbsNotGoodNum(index);
        final String dispScore = UserCommentHandler.getDisplayStoreScoreByIndex(index);
        String suggestion = UserCommentHandler.getConclusionStrByIndex(index);

        // Uses checkInternetConnection to choose the dialog, while MsgOnClick uses checkNetwork
        // before querying.
        boolean isOnline = ErrorHelper.checkInternetConnection(context);

        if (!isOnline) { // simple dialog
            // For 3 good, 1 normal and 0 not good votes, the message lists those three counts on
            // separate lines, then the score with the conclusion in parentheses.
            String msg = thumbNum + " 人說讚\n" +
                    normalNum + " 人說普通\n" +
                    notGoodNum + " 人說要再加油\n" +
                    "\n評分為：" + dispScore + "（" + suggestion + "）";
            AlertDialog thumbDialogWithoutNetwork = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.set_goodpoint_dialog_title) + " " + item_name)
                    .setMessage(msg)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // no real action
                        }
                    }).create();
            thumbDialogWithoutNetwork.show();
        } else { // need network dialog
            // Same summary as the offline dialog, followed by a prompt to pick a rating.
            String msg = thumbNum + " 人說讚\n" +
                    normalNum + " 人說普通\n" +
                    notGoodNum + " 人說要再加油\n" +
                    "\n評分為：" + dispScore + "（" + suggestion + "）" + "\n" + "\n" +
                    "請選擇您對此店家的評價：";
            AlertDialog thumbDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.set_goodpoint_dialog_title) + " " + item_name)
                    .setMessage(msg)
                    .setNegativeButton(context.getString(R.string.set_goodpoint_dialog_good), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            // The comment JSON carries the rating code 1 for good.
                            String sendDataStr = UserCommentHandler.getCommentJson(context, index, 1, "0");

                            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
                            tracker.send(new EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("give_rating")
                                    .setLabel("good")
                                    .setValue(0).build());
                            HttpHelper.postData(context, sendDataStr, "http://localfood.example/food/user_response.php", true);
                            // The cache is updated before notifyDataSetChanged so the rebound row
                            // reads the new count. The local status is saved so the next dialog
                            // disables this button.
                            UserCommentHandler.updateThumbStatisticCache(context, index, 1);
                            notifyDataSetChanged();
                            UserCommentHandler.setThumbStatusToLocal(context, index, 1);
                            EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(1));
                        }
                    })
                    .setNeutralButton(context.getString(R.string.set_goodpoint_dialog_normal), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            // The comment JSON carries the rating code -1 for normal.
                            String sendDataStr = UserCommentHandler.getCommentJson(context, index, -1, "0");

                            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
                            tracker.send(new EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("give_rating")
                                    .setLabel("normal")
                                    .setValue(0).build());

                            HttpHelper.postData(context, sendDataStr, "http://localfood.example/food/user_response.php", true);
                            // Same order as the good button: cache first, then rebind, then local
                            // status, then the EasyCollecter event.
                            UserCommentHandler.updateThumbStatisticCache(context, index, -1);
                            notifyDataSetChanged();
                            UserCommentHandler.setThumbStatusToLocal(context, index, -1);
                            EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(-1));
                        }
                    })
                    .setPositiveButton(context.getString(R.string.set_goodpoint_dialog_not_good), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            // The comment JSON carries the rating code -2 for not good.
                            String sendDataStr = UserCommentHandler.getCommentJson(context, index, -2, "0");

                            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
                            tracker.send(new EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("give_rating")
                                    .setLabel("not_good")
                                    .setValue(0).build());

                            HttpHelper.postData(context, sendDataStr, "http://localfood.example/food/user_response.php", true);
                            // Same order as the other buttons: cache first, then rebind, then
                            // local status, then the EasyCollecter event.
                            UserCommentHandler.updateThumbStatisticCache(context, index, -2);
                            notifyDataSetChanged();
                            UserCommentHandler.setThumbStatusToLocal(context, index, -2);
                            EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(-2));
                        }
                    }).create();

            // disable the button matching the rating already given
            thumbDialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Buttons exist only after the dialog is shown, so they are toggled here. A
                    // stored status of -3 means no rating and leaves all three enabled. 1 disables
                    // good and -1 disables normal. Any other stored value, including -2, disables
                    // not good.
                    if (UserCommentHandler.getThumbStatusFromLocal(context, index) == -3) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    } else if (UserCommentHandler.getThumbStatusFromLocal(context, index) == 1) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    } else if (UserCommentHandler.getThumbStatusFromLocal(context, index) == -1) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            });

            // Shown only on the online path. The offline dialog is shown in its own branch.
            thumbDialog.show();
        }
    }
}
