/*
 * Binds a list of food-store items to recycled rows and connects each row's tap targets to dialogs
 * and screens. getView reuses a holder of looked-up child views stored as the row's tag. For the
 * item at each position it fills name, distance, menu, score, rating, price, notice or benefit
 * text, source tag and open/closed badges from helper caches keyed by the item index. The favorite
 * and vote dialogs write through the favorite and comment helpers and then call listRefresh, so
 * rows are rebound from the updated caches. Photo display is fixed at construction, and the
 * photo-grid path waits for a Handler callback before starting the next screen.
 */
package com.pelrovel.app.delicacy.foodsecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.billing.BoardInfoHelper;
import com.pelrovel.app.delicacy.billing.ItemBoardInfoPOJO;
import com.pelrovel.app.delicacy.business.GomajiHelper;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EasyCollecter;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteSyncHelper;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.message.UserMsgActivity;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.photo.CameraActivity;
import com.pelrovel.app.delicacy.photo.GalleryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps one list of ItemPOJO and the activity that owns it; every dialog, toast and started
 * activity in this adapter goes through that activity.
 */
public class BlackFoodsListBaseAdapter extends BaseAdapter {
    /**
     * An Activity rather than a plain Context, because AlertDialog.Builder needs an activity
     * context to show its dialogs.
     */
    private Activity context;
    /**
     * Backing list, held by reference: the constructor and changeSourceArr store the caller's list
     * itself, so outside changes to it show up after notifyDataSetChanged.
     */
    private ArrayList<ItemPOJO> arr;
    /**
     * Decided once in the constructor; getView reads it both when creating a row view and when
     * deciding whether to load a cover image.
     */
    private boolean hidePhoto = false;
    /**
     * True on SDK versions below 11, where View.setAlpha is not available; getView skips its alpha
     * calls in that case.
     */
    private boolean isUnderAPI11 = false;

    /**
     * A null list is replaced by an empty list, so getCount returns 0 instead of failing.
     */
    public BlackFoodsListBaseAdapter(Activity mContext, ArrayList<ItemPOJO> sourceArr) {
        super();
        context = mContext;
        if (sourceArr == null) {
            arr = new ArrayList<ItemPOJO>();
        } else {
            arr = sourceArr;
        }

        // Photo flag precedence, with later steps winning: the saved setting, then Wi-Fi clears
        // it, then the push flag forces it on. Example: setting on while on Wi-Fi gives false; the
        // same with IS_FROM_PUSH set gives true.
        hidePhoto = SettingHelper.readHidePhotoFlag(mContext);

        if (DeviceUtils.isConnectedWifi(mContext)) {
            hidePhoto = false;
        }

        if (EnvProperty.IS_FROM_PUSH) {
            hidePhoto = true;
        }

        if (DeviceUtils.getSDKVersion() < 11) {
            isUnderAPI11 = true;
        }

    }

    /**
     * Replaces the list by reference and rebinds all visible rows through listRefresh.
     */
    public void changeSourceArr(ArrayList<ItemPOJO> sourceArr) {
        this.arr = sourceArr;
        listRefresh();
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it affect this adapter.
     */
    public ArrayList<ItemPOJO> getCurrentArr() {
        return arr;
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public Object getItem(int position) {
        return arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Starts CameraActivity with the store index as the "index" extra, but only when
     * ErrorHelper.checkNetwork allows it; otherwise nothing happens.
     */
    public void doPhotoUpload(String index) {
        if (ErrorHelper.checkNetwork(context)) {
            Intent intent = new Intent(context, CameraActivity.class);
            intent.putExtra("index", index);
            context.startActivity(intent);
        }
    }

    /**
     * Lets the user pick a favorite type for the row at currentPosition. List entries map as 0 to
     * type 1, 1 to 2, 2 to 3 and 3 to 0; any other entry also leaves type 0, which is the "not a
     * favorite" value.
     */
    private void showSetStarPointDialog(final Activity context, final int currentPosition) {
        final String[] foodComment = context.getResources().getStringArray(R.array.set_favorite_type_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("選擇最愛類型").
                setItems(foodComment, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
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
                        // Type 0 is reported as a removal event, and every other type as a
                        // set-as-favorite event, each with the type as the label.
                        if (favType == 0) {
                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("item_removeFavorite")
                                            .setLabel("" + favType)
                                            .setValue(0)
                                            .build());
                        } else {
                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("item_setAsFavorite")
                                            .setLabel("" + favType)
                                            .setValue(0)
                                            .build());
                        }
                        // The position was captured when getView bound the listener, and the item
                        // is looked up again here, so this acts on whatever item is at that
                        // position in the current list.
                        FavoriteManager.setAsFavorite(context, (ItemPOJO) getItem(currentPosition), favType);

                        // Rebinds rows so the star icon and its alpha reflect the new type.
                        listRefresh();

                        // When logged in, the update time is stamped and the whole local favorites
                        // JSON is uploaded with the user's token; otherwise a login prompt is
                        // shown. The toast below appears in both cases.
                        if (UserHelper.isLogin(context)) {
                            FavoriteSyncHelper.setFavoriteUpdateTime(context, "fav");
                            FavoriteSyncHelper.setUserFavoriteToCloud(context, FavoriteManager.getFavJsonArrFromLocal(context), UserHelper.getSingleInstance().getUserPojo().getUserToken());
                        } else {
                            UserHelper.showPromoteLoginDialog(context);
                        }

                        Toast.makeText(context, "已完成", Toast.LENGTH_SHORT).show();
                    }
                });
        builder.create().show();
    }

    /**
     * Passes the store data and three row TextViews through static fields of UserMsgActivity
     * rather than intent extras; all six are assigned before startActivity is called.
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
     * A null view is ignored. A count of zero or below shows a fixed prompt text; a positive count
     * shows the number with a counter suffix, so 5 shows "5" followed by that suffix.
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
     * Rows are recycled, so each branch below sets every visibility and text it touches; skipping
     * one would leave a value from the previously shown item on screen.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FoodItemHolder holder;

        MsgOnClick userMessageListener = null;
        View.OnClickListener favListener = null;
        View.OnClickListener commentListener = null;

        // A recycled view carries the holder as its default tag and the three listeners as keyed
        // tags, keyed by the ids of their container views.
        if (convertView != null && convertView.getTag() != null) {
            // Get holder from convertView
            holder = (FoodItemHolder) convertView.getTag();
            // The message listener is recovered so that its fields can be overwritten for the new
            // item instead of allocating a new one.
            userMessageListener = (MsgOnClick) convertView.getTag(holder.userMessageContainer.getId());
            favListener = (View.OnClickListener) convertView.getTag(holder.favoriteImgContainer.getId());
            commentListener = (View.OnClickListener) convertView.getTag(holder.itemCommentContainer.getId());
        } else {
            // Create holder and new instance
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.black_foods_list_item, null);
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
            holder.closednowImg = convertView.findViewById(R.id.foods_list_item_closednow_img);

            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.food_list_item_info_ratingbar);
            holder.goodStorePointTextView = (TextView) convertView.findViewById(R.id.food_list_item_store_score);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.foods_list_item_address);

            holder.foodItemCommentText = (TextView) convertView.findViewById(R.id.food_list_item_comment_text);
            holder.itemCommentContainer = convertView.findViewById(R.id.food_comment_container);

            holder.sourceTagVip = convertView.findViewById(R.id.food_list_item_source_tag_vip);
            holder.sourceTagNew = convertView.findViewById(R.id.food_list_item_source_tag_new);
            holder.sourceTagEat = convertView.findViewById(R.id.food_list_item_source_tag_eat);
            holder.sourceTagChoice = convertView.findViewById(R.id.food_list_item_source_tag_choice);
            holder.sourceTagVery = convertView.findViewById(R.id.food_list_item_source_tag_very);
            holder.favoriteImgContainer = convertView.findViewById(R.id.foods_list_item_favorite_container);
            holder.favoriteImg = (View) convertView.findViewById(R.id.foods_list_item_favorite);
            holder.favoriteImgBlack = (View) convertView.findViewById(R.id.foods_list_item_favorite_black);

            holder.isGomajiImg = convertView.findViewById(R.id.foods_list_item_gomaji);

            // Listener that opens the store's photo grid
            userMessageListener = new MsgOnClick();
            // One MsgOnClick is made per row view, only when the view is created; later binds
            // retarget it through its setters.
            holder.userMessageContainer.setOnClickListener(userMessageListener);

            // Image visibility is set only at creation, which is enough because hidePhoto does not
            // change after the constructor.
            if (hidePhoto) {
                // hide image
                holder.itemImg.setVisibility(View.GONE);
            } else {
                holder.itemImg.setVisibility(View.VISIBLE);
            }

            // View.setTag(int, Object) requires resource ids as keys; the R.id values of the
            // containers serve as those keys.
            convertView.setTag(holder);
            convertView.setTag(holder.userMessageContainer.getId(), userMessageListener);
            convertView.setTag(holder.favoriteImgContainer.getId(), favListener);
            convertView.setTag(holder.itemCommentContainer.getId(), commentListener);
        }

        // Get current item
        final ItemPOJO pojo = (ItemPOJO) getItem(position);
        final String item_name = pojo.getName();
        final String item_source = pojo.getSource();
        final String item_distance = "" + pojo.getDistance();
        final String index = pojo.getIndex();
        final String address = pojo.getAddress();
        final String itemMenu = pojo.getMenu();
        final String item_openTime = pojo.getOpenTime();
        final String foodType = pojo.getFoodType();

        // Favorite star point check
        int starPoint = FavoriteManager.getFavoriteType(context, index);
        // Type 0 means not a favorite, so the outline icon is shown. Any other type shows the
        // filled icon, with an alpha that FavoriteManager derives from the type, on SDK 11 and
        // above.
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

        // New listeners are made on each bind so that they capture this call's position and item
        // fields; reusing the old ones would act on the item this row showed before.
        View.OnClickListener favListener1 = new View.OnClickListener() {
            public void onClick(View v) {
                showSetStarPointDialog(context, position);
            }
        };

        holder.favoriteImgContainer.setOnClickListener(favListener1);

        View.OnClickListener commentListener1 = new View.OnClickListener() {
            public void onClick(View v) {
                showSetThumbsPointDialog(index, item_name, foodType);
            }
        };

        holder.itemCommentContainer.setOnClickListener(commentListener1);

        holder.itemNameText.setText(item_name);

        // set parameters into onclick message listener object
        userMessageListener.setPojo(pojo);
        // Together with setPojo above, this points the reused listener at the item now in this
        // row; onClick itself uses only the pojo.
        userMessageListener.setIndex(index);
        userMessageListener.setItem_name(item_name);


        // The cover URL is built from the index and food type. Glide shows the no_photo drawable
        // until the image loads, and any exception while setting up the load is printed and
        // ignored, so the rest of the row still binds.
        if (!hidePhoto) {
            try {
                Glide.with(context).load(PhotoHandler.getLoadCoverURL(index, foodType, context)).centerCrop()
                        .placeholder(R.drawable.no_photo).crossFade().
                        into(holder.itemImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The distance is converted to text first and then formatted by GeoHelper. addressTextView
        // shows the item's menu, not its address.
        holder.itemDistance.setText(GeoHelper.getDistanceDisplayStr(item_distance));
        holder.addressTextView.setText(itemMenu);

        holder.goodStorePointTextView.setText(UserCommentHandler.getDisplayStoreScoreByIndex(index));
        int notGoodNum = UserCommentHandler.getThumbsNotGoodNum(index);
        // A count of zero shows a fixed prompt text instead of the number; a count of 3 shows "3".
        holder.foodItemCommentText.setText(notGoodNum == 0 ? "給評價" : notGoodNum + "");

        int rating = UserCommentHandler.getRatingByIndex(index);
        // The cached rating is divided by 2 as a float for the bar, so 7 becomes 3.5 stars. The
        // bar's alpha comes from the raw rating.
        holder.ratingBar.setRating((float) rating / 2);
        if (!isUnderAPI11) {
            holder.ratingBar.setAlpha(UserCommentHandler.getRatingBarAlpha(rating));
        }

        // Notice text takes priority. When a notice record exists, the benefit text is never
        // looked up and its icon stays hidden.
        ItemBoardInfoPOJO boardPojo = BoardInfoHelper.getBoardInfoPOJOById(index);
        if (boardPojo != null) {
            // On board info
            if (!boardPojo.getBoardInfo().contains("暫時沒有公佈訊息")) {
                holder.itemBoardInfoText.setVisibility(View.VISIBLE);
                holder.itemBoardInfoText.setText(boardPojo.getBoardInfo());

                // The selected state is set so that a marquee ellipsize, if the layout uses one,
                // can run.
                holder.itemBoardInfoText.setSelected(true);
                holder.isGomajiImg.setVisibility(View.GONE);
            } else {
                holder.itemBoardInfoText.setVisibility(View.GONE);
                holder.isGomajiImg.setVisibility(View.GONE);
            }
        } else {
            // Get gomaji benefit text
            String benefitStr = GomajiHelper.getGomajiStoreInfoById(index);
            // An empty benefit string means there is no benefit. A non-empty one is shown with its
            // icon and sent as a store_shown event labeled with the item name, on every bind of
            // such a row.
            if (benefitStr.length() != 0) {
                // On gomaji info
                holder.itemBoardInfoText.setVisibility(View.VISIBLE);
                holder.itemBoardInfoText.setText(benefitStr);
                holder.itemBoardInfoText.setSelected(true);
                holder.isGomajiImg.setVisibility(View.VISIBLE);

                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("store_shown")
                                .setAction("gomaji")
                                .setLabel(item_name)
                                .setValue(0)
                                .build());
            } else {
                // No any board info
                holder.itemBoardInfoText.setVisibility(View.GONE);
                holder.isGomajiImg.setVisibility(View.GONE);
            }
        }

        int singleMsgNum = UserCommentHandler.getSingleMsgNum(index);
        String price = UserCommentHandler.getItemPriceStr(index);

        holder.itemPriceText.setText(price);

        // An empty price string hides the whole price container. The text is set first either way,
        // so a recycled row never carries stale text.
        if (price.length() == 0) {
            holder.itemPriceTextContainer.setVisibility(View.GONE);
        } else {
            holder.itemPriceTextContainer.setVisibility(View.VISIBLE);
        }

        // set up source tag
        if (item_source.contains("精選")) {
            // Source branches are checked in order and the first substring found wins, so a source
            // containing two of the labels gets the tag of the earlier branch. Each branch shows
            // one tag and hides the other four.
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

            // Like the benefit event, this is sent each time such a row is bound, including
            // rebinds after scrolling or listRefresh.
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("store_shown")
                            .setAction("vip")
                            .setLabel(item_name)
                            .setValue(0)
                            .build());


        } else {
            // Other sources get the new tag only when the numeric index counts as newly arrived. A
            // non-numeric index throws NumberFormatException and is shown the same way as an item
            // that is not new.
            try {
                if (FoodsDataOperator.getInstance().isNewComingItem(Integer.parseInt(index))) {
                    holder.sourceTagNew.setVisibility(View.VISIBLE);
                    holder.sourceTagVip.setVisibility(View.GONE);
                    holder.sourceTagEat.setVisibility(View.GONE);
                    holder.sourceTagChoice.setVisibility(View.GONE);
                    holder.sourceTagVery.setVisibility(View.GONE);
                } else {
                    // INVISIBLE rather than GONE keeps the new tag's space in the layout, unlike
                    // the four other tags.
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

        // Open shows only the open badge and closed shows only the closed badge. Any other status
        // hides both with INVISIBLE, keeping their space. getOpenStatus runs a second time when
        // the first result is not open.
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

        return convertView;
    }

    /**
     * Shows a loading dialog, fetches the photo list, then opens the grid. The parsed list is
     * passed through a static field of GalleryActivity; only index, name and address go as
     * extras. The no-argument Handler binds to the calling thread's Looper, so this must run on a
     * Looper thread such as the UI thread.
     */
    private void toPhotoGridActivity(ItemPOJO foodItem) {
        // When the network check fails, no dialog is shown and nothing is fetched.
        if (ErrorHelper.checkNetwork(context)) {
            final Intent intent = new Intent(context, GalleryActivity.class);
            // Show loading dialog and wait for RPC Call
            LoadingHelper.showLoadingDialog(context);


            // RPC for get photo list
            PhotoHandler.getItemPhotosFromServer(foodItem.getIndex(), new Handler() {
                // Photo Request handler
                @Override
                public void handleMessage(Message msg) {
                    // The loading dialog is dismissed before any parsing or navigation happens.
                    LoadingHelper.dismissLoadingDialog();
                    // The response is expected as a String in msg.obj; any other object type would
                    // fail this cast.
                    String responseStr = (String) msg.obj;

                    List<Map<String, String>> photosInfoArr = PhotoHandler.parsePhotosResponseToList(responseStr);
                    GalleryActivity.photosInfoArr = photosInfoArr;

                    // Build photo grid & dispatch act
                    intent.putExtra("index", foodItem.getIndex());
                    // foodItem is used inside the anonymous Handler without being declared final;
                    // that compiles because the parameter is never reassigned, which makes it
                    // effectively final.
                    intent.putExtra("name", foodItem.getName());
                    intent.putExtra("address", foodItem.getAddress());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows the vote counts for a store. Offline, it only reports the counts plus the score with
     * its conclusion, then returns. Online, three buttons cast a vote: negative sends 1 (good),
     * neutral sends -1 (normal) and positive sends -2 (not good).
     */
    private void showSetThumbsPointDialog(final String index, final String item_name, final String foodType) {
        int thumbNum = UserCommentHandler.getThumbsGoodNum(index);
        int normalNum = UserCommentHandler.getThumbsNormalNum(index);
        int notGoodNum = UserCommentHandler.getThumbsNotGoodNum(index);
        String dispScore = UserCommentHandler.getDisplayStoreScoreByIndex(index);
        String suggestion = UserCommentHandler.getConclusionStrByIndex(index);
        // If not connected internet
        if (!ErrorHelper.checkInternetConnection(context)) {
            String msg = thumbNum + " 人說讚\n" + normalNum + " 人說普通\n" + notGoodNum + " 人說要再加油\n\n" + "評分為：" + dispScore + "（" + suggestion + "）";
            AlertDialog thumbDialogWithoutNetwork = new AlertDialog.Builder(context)
                    .setTitle(
                            context.getString(R.string.set_goodpoint_dialog_title) + " " + item_name)
                    .setMessage(msg).
                            setPositiveButton("確定",
                                    new DialogInterface.OnClickListener() {

                                        // The handler is empty; AlertDialog dismisses itself on a
                                        // button click, so this button only closes the dialog.
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).create();

            thumbDialogWithoutNetwork.show();

            return;
        }

        // The online message lists the same three counts without the score line and ends with a
        // prompt to choose.
        String msg = thumbNum + " 人說讚\n" + normalNum + " 人說普通\n" + notGoodNum + " 人說要再加油\n\n" + "\n請選擇您的評價：";
        AlertDialog thumbDialog = new AlertDialog.Builder(context)
                .setTitle(
                        context.getString(R.string.set_goodpoint_dialog_title) + " " + item_name)
                .setMessage(msg)
                .setNegativeButton(
                        context.getString(R.string.set_goodpoint_dialog_good),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Every vote follows the same order: build the comment JSON with
                                // the vote value, log the event, post it, update the cached
                                // counts, rebind the list, store the vote locally, then record it.
                                // The cache update comes before listRefresh so the rebound row
                                // shows the new counts.
                                String sendDataStr = UserCommentHandler.getCommentJson(context, index, 1, "0");
                                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("main_list_page")
                                                .setAction("give_rating")
                                                .setLabel("good")
                                                .setValue(0)
                                                .build());

                                HttpHelper.postData(context, sendDataStr, "http://backend.example/food/user_response.php", true);
                                UserCommentHandler.updateThumbStatisticCache(context, index, 1);

                                listRefresh();
                                // To cache local for update status
                                UserCommentHandler.setThumbStatusToLocal(context, index, 1);
                                EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(1));
                            }
                        }).setNeutralButton(
                        context.getString(R.string.set_goodpoint_dialog_normal),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Get blank comment JSON String
                                String sendDataStr = UserCommentHandler.getCommentJson(context, index, -1, "0");
                                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("main_list_page")
                                                .setAction("give_rating")
                                                .setLabel("normal")
                                                .setValue(0)
                                                .build());

                                HttpHelper.postData(context, sendDataStr, "http://backend.example/food/user_response.php", true);
                                UserCommentHandler.updateThumbStatisticCache(context, index, -1);

                                listRefresh();
                                // To cache local for update status
                                UserCommentHandler.setThumbStatusToLocal(context, index, -1);
                                EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(-1));
                            }
                        }).setPositiveButton(
                        context.getString(R.string.set_goodpoint_dialog_not_good),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String sendDataStr = UserCommentHandler.getCommentJson(context, index, -2, "0");
                                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("main_list_page")
                                                .setAction("give_rating")
                                                .setLabel("not_good")
                                                .setValue(0)
                                                .build());

                                HttpHelper.postData(context, sendDataStr, "http://backend.example/food/user_response.php", true);
                                UserCommentHandler.updateThumbStatisticCache(context, index, -2);

                                listRefresh();
                                // To cache local for update status
                                UserCommentHandler.setThumbStatusToLocal(context, index, -2);
                                EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(-2));
                            }
                        }).create();

        // Set on showing listener to deal with the button behavior
        thumbDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Dialog buttons exist only after the dialog is shown, so they are enabled here. A
                // stored -3 enables all three. A stored 1 disables good and -1 disables normal.
                // Any other value, including -2, disables not good.
                if (UserCommentHandler.getThumbStatusFromLocal(context, index) == -3) {
                    // Not in vote history yet
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else if (UserCommentHandler.getThumbStatusFromLocal(context, index) == 1) {
                    // Already choose good -> disable GOOD status
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEGATIVE).setEnabled(
                            false);
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else if (UserCommentHandler.getThumbStatusFromLocal(context, index) == -1) {
                    // Already choose normal -> disable NORMAL status
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEGATIVE).setEnabled(
                            true);
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEUTRAL).setEnabled(
                            false);
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    // Already choose not good -> disable NOT GOOD status
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEGATIVE).setEnabled(
                            true);
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
                    ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_POSITIVE).setEnabled(
                            false);
                }
            }
        });
        // Show dialog
        thumbDialog.show();
    }

    /**
     * A thin wrapper around notifyDataSetChanged. Every dialog action calls it after changing the
     * favorite or comment caches, so visible rows are rebound.
     */
    private void listRefresh() {
        this.notifyDataSetChanged();
    }


    /**
     * One instance per row view, retargeted by its setters on each bind. Only pojo is read in
     * onClick; index and item_name are stored alongside it.
     */
    class MsgOnClick implements View.OnClickListener {

        String index;
        String item_name;
        ItemPOJO pojo;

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

        public ItemPOJO getPojo() {
            return pojo;
        }

        public void setPojo(ItemPOJO pojo) {
            this.pojo = pojo;
        }

        @Override
        public void onClick(View v) {

            // Opens the photo grid for the pojo last set by getView, but only when the network
            // check passes.
            if (ErrorHelper.checkNetwork(context)) {
                toPhotoGridActivity(pojo);
            }
        }
    }

    /**
     * Holds views looked up once per inflated row and stored as the row's tag, so rebinding avoids
     * findViewById. The fields are package-private and are filled only in getView.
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
        /**
         * Tap target for the favorite dialog. getView toggles favoriteImg and favoriteImgBlack so
         * that exactly one of them is visible.
         */
        View favoriteImgContainer = null;
        View favoriteImg = null;
        View favoriteImgBlack = null;

        /**
         * The five source tags; getView leaves at most one of them visible per row.
         */
        View sourceTagVip = null;
        View sourceTagNew = null;
        View sourceTagEat = null;
        View sourceTagChoice = null;
        View sourceTagVery = null;
        /**
         * Open and closed badges. At most one is visible, and both are INVISIBLE when the status
         * is neither open nor closed.
         */
        View opennowImg = null;
        View closednowImg = null;
        View isGomajiImg = null;
        RatingBar ratingBar = null;

    }
}
