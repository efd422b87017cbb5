/*
 * Shows the user's favourite food items in a list. The list is read from FavoriteManager, ordered
 * by distance from the current location, and can be filtered by favourite type or by a search
 * condition. Each item is bound into a recycled row through FoodItemHolder. Each row has three
 * click targets: the favourite icon opens a dialog that sets the favourite type again, the comment
 * area opens a thumbs rating dialog, and the message area uses a reused MsgOnClick to load
 * messages and pass them to UserMsgActivity through its static fields. Both dialogs end with
 * notifyDataSetChanged, so rows redraw from the same arr field, which only refreshArr replaces.
 */
package com.pelrovel.app.delicacy.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.pelrovel.app.delicacy.common.CommonUtils;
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
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.message.UserMsgActivity;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.search.V2_SearchConditionPojo;
import com.pelrovel.app.delicacy.sort.SortHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rows are identified by position only, because getItemId returns 0 for every row.
 */
public class FavoriteFoodsListArrayAdapter extends BaseAdapter {
	/**
	 * Kept as an Activity because both dialogs are built on it and UserMsgActivity is started from
	 * it.
	 */
	private Activity context;

	/**
	 * Backing list for getCount, getItem and getView. It is replaced as a whole by refreshArr and
	 * never edited in place in this class.
	 */
	private ArrayList<ItemPOJO> arr;
	/**
	 * When true, rows hide the cover image and skip the Glide load. It is set only in the
	 * constructor, so a changed setting takes effect only with a new adapter.
	 */
	private boolean hidePhoto = false;
	/**
	 * True below SDK 11, where the View.setAlpha calls in getView are skipped because that method
	 * only exists from API 11.
	 */
	private boolean isUnderAPI11 = false;

	/**
	 * Loads the first list for favType, where 0 means every favourite. hidePhoto is decided in
	 * order: the stored setting first, then a Wi-Fi connection forces photos on, then
	 * EnvProperty.IS_FROM_PUSH forces them off. For example, setting on, Wi-Fi and from push gives
	 * true; setting on and Wi-Fi only gives false.
	 */
	public FavoriteFoodsListArrayAdapter(Activity mContext, int favType) {
		context = mContext;
		arr = getFavoriteArrByType(context, favType);
		hidePhoto = SettingHelper.readHidePhotoFlag(mContext);
		if (DeviceUtils.isConnectedWifi(mContext)) {
			hidePhoto = false;
		}
		if(EnvProperty.IS_FROM_PUSH){
			hidePhoto = true;
		}
		if (DeviceUtils.getSDKVersion() < 11) {
			isUnderAPI11 = true;
		}
	}

	/**
	 * Returns the live list, not a copy. Changes a caller makes to it appear in the rows after the
	 * next notifyDataSetChanged.
	 */
	public ArrayList<ItemPOJO> getCurrentArr() {
		return arr;
	}

	/**
	 * Replaces the list and redraws it. A null pojo filters by favType through
	 * getFavoriteArrByType; a non-null pojo applies the search condition and ignores favType.
	 * Returns the new row count, which is 0 when nothing matches.
	 */
	public int refreshArr(Context mContext, int favType,
			V2_SearchConditionPojo pojo) {
									// pojo==null => filter by favType (0 => all)
		if (pojo == null) {
			arr = getFavoriteArrByType(mContext, favType);
		} else {
			arr = getFavoriteArrBySearchCondition(pojo);
		}
		notifyDataSetChanged();
		return arr.size();
	}

	/**
	 * Builds a new list from every favourite, ordered by distance from the current position, then
	 * narrowed by V2_AdvancedSearchHelper with the given condition. Any order after filtering
	 * depends on that helper.
	 */
	public ArrayList<ItemPOJO> getFavoriteArrBySearchCondition(
			V2_SearchConditionPojo searchPojo) {
		TreeMap<String, ItemPOJO> map = FavoriteManager.getFavoriteMap(context);
		ArrayList<ItemPOJO> tmpArr = new ArrayList<ItemPOJO>(map.values());
		GeoHelperInterface geoHelper = CommonUtils.getGeoHelper(context);
		SortHelper.orderByDistance(context, tmpArr, geoHelper.getCurrentLatLng());

		ArrayList<ItemPOJO> arr = V2_AdvancedSearchHelper
				.getFilterArrBySearchCondition(searchPojo, tmpArr);

		return arr;

	}

	/**
	 * Uses the same source and distance ordering as the search variant. favType 0 returns every
	 * favourite; any other value keeps only items whose star string parses to that number. For
	 * example, favType 2 keeps items whose star is "2".
	 */
	public ArrayList<ItemPOJO> getFavoriteArrByType(Context context, int favType) {
		TreeMap<String, ItemPOJO> map = FavoriteManager.getFavoriteMap(context);
		ArrayList<ItemPOJO> tmpArr = new ArrayList<ItemPOJO>(map.values());
		GeoHelperInterface geoHelper = CommonUtils.getGeoHelper(context);
		// Sorting comes before the type filter, so the filtered list keeps the distance order.
		SortHelper.orderByDistance(context, tmpArr, geoHelper.getCurrentLatLng());
		if (favType != 0) {
			ArrayList<ItemPOJO> arr = new ArrayList<ItemPOJO>();
			for (ItemPOJO pojo : tmpArr) {
				if (Integer.parseInt(pojo.getStar()) == favType) {
					arr.add(pojo);
				}
			}
			tmpArr = arr;
		}

		return tmpArr;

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
	 * Lets the user choose a favourite type for the row at currentPosition, then saves it.
	 * listRefresh only redraws and does not reload arr, so a row set to type 0 stays in the list
	 * and getView shows it with the black icon.
	 */
	private void showSetStarPointDialog(final Activity context,	final int currentPosition) {

		String[] foodComment = context.getResources().getStringArray(R.array.set_favorite_type_list);
		AlertDialog d = new AlertDialog.Builder(context)
				.setTitle("選擇最愛類型")
				.setItems(foodComment, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Dialog entries 0, 1 and 2 map to types 1, 2 and 3, and entry 3 maps to
						// 0. Any other index also leaves 0. The order of set_favorite_type_list
						// must match this mapping; for example, tapping the second entry (which ==
						// 1) stores type 2.
						int favType = 0;
						if(which == 0){
							favType = 1;
						}else if(which == 1){
							favType = 2;
						}else if(which == 2){
							favType = 3;
						}else if(which == 3){
							favType = 0;
						}
						
						// Type 0 is tracked as item_removeFavorite and types 1 to 3 as
						// item_setAsFavorite, with the type as the event label.
						if(favType==0){
							TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,context)
							.send(new HitBuilders.EventBuilder()
							.setCategory("main_list_page")
							.setAction("item_removeFavorite")
							.setLabel("" + favType)
							.setValue(0)
							.build());
						}else{
							TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,context)
							.send(new HitBuilders.EventBuilder()
							.setCategory("main_list_page")
							.setAction("item_setAsFavorite")
							.setLabel("" + favType)
							.setValue(0)
							.build());
						}
						// getItem resolves currentPosition against arr as it is when the user
						// taps, not when the row was bound.
						FavoriteManager.setAsFavorite(context, (ItemPOJO) getItem(currentPosition), favType);
						listRefresh();
						// When logged in, the update time is recorded first and then the whole
						// local favourite set is uploaded with the user's token, not just the
						// changed item. Otherwise the user gets a login prompt and the change
						// stays local.
						if (UserHelper.isLogin(context)) {
							FavoriteSyncHelper.setFavoriteUpdateTime(context, "fav");// 記錄最愛update的時間
							FavoriteSyncHelper.setUserFavoriteToCloud(context,
									FavoriteManager.getFavJsonArrFromLocal(context),
									UserHelper.getSingleInstance().getUserPojo().getUserToken());
						} else {
							UserHelper.showPromoteLoginDialog(context);
						}
						Toast.makeText(context, "已完成", Toast.LENGTH_SHORT).show();

					}

				}).create();

		d.show();

	}

	/**
	 * 設定UserMsgActivity要用的資料並啟動UserMsgActivity
	 */
	protected void showUserMessageDialog(String index, String item_name,
			List<Map<String, String>> msgList, TextView userMsgText,
			TextView thumbStoreScore, TextView providePriceTextView) {
		// UserMsgActivity receives its data only through these static fields, so they must be set
		// before startActivity; the Intent carries no extras. The three TextView arguments may be
		// null, as MsgOnClick passes them.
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
	 * A count of 0 or less shows the write-a-review prompt; any other count shows the number with
	 * a suffix, for example 5 becomes "5則". A null view is ignored.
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
	 * Binds one row. On first use it inflates foods_list_item, fills a FoodItemHolder and attaches
	 * one MsgOnClick, storing both as tags; on reuse it reads them back. It then sets every view
	 * again from the item at position, because the recycled row may still show another item. The
	 * favourite and comment listeners are created anew on each call because they capture values
	 * for this row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/* for fav */
		FoodItemHolder holder;
		View.OnClickListener favListener = null;
		View.OnClickListener commentListener = null;
		MsgOnClick userMessageListener;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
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
			holder.favoriteImgContainer = convertView.findViewById(R.id.foods_list_item_favorite_container);
			holder.favoriteImg = convertView.findViewById(R.id.foods_list_item_favorite);
			holder.favoriteImgBlack = convertView.findViewById(R.id.foods_list_item_favorite_black);
			holder.isGomajiImg = convertView.findViewById(R.id.foods_list_item_gomaji);

			// Each inflated row gets one MsgOnClick, kept as a keyed tag so a reused row resets
			// its fields instead of creating a new listener.
			userMessageListener = new MsgOnClick();
			holder.userMessageContainer.setOnClickListener(userMessageListener);

			// Photo visibility is set only when the row is inflated. This holds for reused rows
			// because hidePhoto does not change after construction.
			if (hidePhoto) {
				holder.itemImg.setVisibility(View.GONE);
			} else {
				holder.itemImg.setVisibility(View.VISIBLE);
			}

			// The holder goes in the plain tag. Listeners go in keyed tags whose keys are the
			// container ids, because setTag(int, Object) requires resource ids as keys.
			convertView.setTag(holder);

			convertView.setTag(holder.userMessageContainer.getId(),
					userMessageListener); // 多set一個tag到convertView
			convertView.setTag(holder.favoriteImgContainer.getId(), favListener);
			convertView.setTag(holder.itemCommentContainer.getId(), commentListener);

		} else {
			// get holder back...much faster than inflate
			holder = (FoodItemHolder) convertView.getTag();
			// Reads back the stored listeners. The favourite and comment listeners are replaced
			// further down in any case.
			userMessageListener = (MsgOnClick) convertView.getTag(holder.userMessageContainer.getId());
			favListener = (View.OnClickListener) convertView.getTag(holder.favoriteImgContainer.getId());
			commentListener = (View.OnClickListener) convertView.getTag(holder.itemCommentContainer.getId());
		}

		ItemPOJO pojo = (ItemPOJO) getItem(position);
		final String item_name = pojo.getName();
		final String item_source = pojo.getSource();
		final String item_distance = pojo.getDistance() + "";
		final String index = pojo.getIndex();
		final String itemAddress = pojo.getAddress();
		String item_openTime = pojo.getOpenTime();
		final String foodType = pojo.getFoodType();
		// The favourite type chooses the icon. Type 0 shows the black version; any other type
		// shows the filled icon with an alpha from FavoriteManager, which is skipped below API 11.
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
		// Copies the position into a final local so the anonymous listener can capture it.
		final int finalPosition = position;
		favListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSetStarPointDialog(context, finalPosition);
			}
		};

		holder.favoriteImgContainer.setOnClickListener(favListener);

		commentListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSetThumbsPointDialog(index, item_name, foodType);
			}
		};

		holder.itemCommentContainer.setOnClickListener(commentListener);

		holder.itemNameText.setText(item_name);

		// 設定userMessageListener
		userMessageListener.setIndex(index);
		// Both fields must be reset on every bind because the listener object survives row reuse;
		// stale values would open another item's messages.
		userMessageListener.setItem_name(item_name);

		// Any exception while building the cover URL or the Glide request only prints its stack
		// trace, and the rest of the row still binds.
		if (!hidePhoto) {
			try {
				Glide.with(context)
						.load(PhotoHandler.getLoadCoverURL(index, foodType, context))
						.centerCrop()
						.placeholder(R.drawable.no_photo)	//先呈現此圖做為替代，避免圖片呈現亂碼
						.crossFade()						//glide的特性是隨需載入，這樣圖片呈現順暢會有淡入效果
						.into(holder.itemImg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The numeric distance is turned into a string by concatenation, and GeoHelper formats it
		// for display.
		holder.itemDistance.setText(GeoHelper
				.getDistanceDisplayStr(item_distance));
		holder.addressTextView.setText(itemAddress);
		holder.goodStorePointTextView.setText(UserCommentHandler
				.getDisplayStoreScoreByIndex(index));
		int goodNum = UserCommentHandler.getThumbsGoodNum(index);
		// A zero thumbs-up count shows the give-a-like prompt instead of "0".
		holder.foodItemCommentText.setText(goodNum == 0 ? "給讚" : "" + goodNum);

		int rating = UserCommentHandler.getRatingByIndex(index);
		// The stored rating is halved for the bar, so 7 shows as 3.5 stars. The float cast keeps
		// the half, which integer division would drop.
		holder.ratingBar.setRating((float) rating / 2);
		if (!isUnderAPI11) {
			holder.ratingBar.setAlpha(UserCommentHandler.getRatingBarAlpha(rating));
		}

		// Board info takes precedence. If a board record exists, its text is shown unless it
		// contains the no-notice phrase, and the benefit icon is hidden in both cases. Only when
		// there is no record is the benefit string checked: a non-empty one shows the text and
		// icon and sends a store_shown event each time the row is bound, including during
		// scrolling.
		ItemBoardInfoPOJO boardPojo = BoardInfoHelper.getBoardInfoPOJOById(index);
		if (boardPojo != null) {
			if (!boardPojo.getBoardInfo().contains("暫時沒有公佈訊息")) {
				holder.itemBoardInfoText.setVisibility(View.VISIBLE);
				holder.itemBoardInfoText.setText(boardPojo.getBoardInfo());
				holder.itemBoardInfoText.setSelected(true);
				holder.isGomajiImg.setVisibility(View.GONE);
			} else {
				holder.itemBoardInfoText.setVisibility(View.GONE);
				holder.isGomajiImg.setVisibility(View.GONE);
			}
		} else {
			//檢查是否是GoMaji廠商
			String benefitStr = GomajiHelper.getGomajiStoreInfoById(index);
			if(benefitStr.length() != 0){
				holder.itemBoardInfoText.setVisibility(View.VISIBLE);
				holder.itemBoardInfoText.setText(benefitStr);
				holder.itemBoardInfoText.setSelected(true);
				holder.isGomajiImg.setVisibility(View.VISIBLE);
				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,context)
						.send(new HitBuilders.EventBuilder()
						.setCategory("store_shown")
						.setAction("gomaji")
						.setLabel(item_name)
						.setValue(0)
						.build());
			}else{
				holder.itemBoardInfoText.setVisibility(View.GONE);
				holder.isGomajiImg.setVisibility(View.GONE);
			}
			
		}

		int msgNum = UserCommentHandler.getSingleMsgNum(index);
		setMsgNumToView(msgNum, holder.userMsgText);
		
		
		// An empty price hides the whole container rather than leaving an empty label.
		String price = UserCommentHandler.getItemPriceStr(index);
		holder.itemPriceText.setText(price);
		if (price.length() == 0) {
			holder.itemPriceTextContainer.setVisibility(View.GONE);
		} else {
			holder.itemPriceTextContainer.setVisibility(View.VISIBLE);
		}

		// The source tags are exclusive and tested in this order, so a source containing both 精選
		// and 月費 shows only the 精選 tag. Every branch sets all five tags because a recycled row may
		// have another tag visible.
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
			// Rows with this tag send a store_shown "vip" event every time they are bound.
			holder.sourceTagVip.setVisibility(View.VISIBLE);
			holder.sourceTagNew.setVisibility(View.GONE);
			holder.sourceTagEat.setVisibility(View.GONE);
			holder.sourceTagChoice.setVisibility(View.GONE);
			holder.sourceTagVery.setVisibility(View.GONE);
			TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,context)
					.send(new HitBuilders.EventBuilder()
					.setCategory("store_shown")
					.setAction("vip")
					.setLabel(item_name)
					.setValue(0)
					.build());
		} else {
			// In the fallback case, the new tag is decided by FoodsDataOperator from the numeric
			// index, and a non-numeric index counts as not new. For items that are not new the tag
			// is INVISIBLE rather than GONE, so it keeps its space in the layout.
			try {
				if(FoodsDataOperator.getInstance().isNewComingItem(Integer.parseInt(index))){
					holder.sourceTagNew.setVisibility(View.VISIBLE);
					holder.sourceTagVip.setVisibility(View.GONE);
					holder.sourceTagEat.setVisibility(View.GONE);
					holder.sourceTagChoice.setVisibility(View.GONE);
					holder.sourceTagVery.setVisibility(View.GONE);
				}else{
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

		// Open and closed each show their own icon. Any other status hides both icons with
		// INVISIBLE, so the layout keeps their space.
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
	 * Shows an item's thumbs counts, its display score and its conclusion text. Offline, the
	 * dialog is read-only with one confirm button. Online, three buttons send good (1), normal
	 * (-1) or not good (-2). Each button builds the comment JSON, tracks the event, posts it,
	 * updates the statistics cache, redraws the list, stores the vote locally and logs it to
	 * EasyCollecter. The roles are mapped as neutral = good, negative = normal and positive = not
	 * good.
	 */
	private void showSetThumbsPointDialog(final String index,
			final String item_name, final String foodType) {
		int thumbNum = UserCommentHandler.getThumbsGoodNum(index);
		int normalNum = UserCommentHandler.getThumbsNormalNum(index);
		int notGoodNum = UserCommentHandler.getThumbsNotGoodNum(index);
		String dispScore = UserCommentHandler.getDisplayStoreScoreByIndex(index);
		String suggestion = UserCommentHandler.getConclusionStrByIndex(index);
		// Connectivity is checked when the dialog opens, not when a button is pressed.
		if (!ErrorHelper.checkInternetConnection(context)) {
			String msg = thumbNum + " 人說讚\n"
					+ normalNum + " 人說普通\n"
					+ notGoodNum + " 人說要再加油\n\n"
					+ "評分為：" + dispScore + "（"+ suggestion + "）";
			AlertDialog thumbDialogWithoutNetwork = new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.set_goodpoint_dialog_title) + " " + item_name)
					.setMessage(msg)
					.setPositiveButton("確定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// do nothing
								}
							}).create();
			thumbDialogWithoutNetwork.show();
		} else {
			String msg = thumbNum + " 人說讚\n"
					+ normalNum + " 人說普通\n"
					+ notGoodNum + " 人說要再加油\n\n"
					+ "評分為：" + dispScore + "（"+ suggestion + "）\n\n"
					+ "您對整體的評價：";
			AlertDialog thumbDialog = new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.set_goodpoint_dialog_title) + " " + item_name)
					.setMessage(msg)
					.setNeutralButton(context.getString(R.string.set_goodpoint_dialog_good),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String sendDataStr = UserCommentHandler
											.getCommentJson(context, index, 1, "0");
									TrackerManager.getTracker(
											MyApplication.TrackerName.APP_TRACKER, context)
											.send(new HitBuilders.EventBuilder()
													.setCategory("main_list_page")
													.setAction("give_rating")
													.setLabel("good")
													.setValue(0).build());

									HttpHelper.postData(context, sendDataStr,
											"http://service.example/api/user_response.php", true);
									// The statistics cache is updated before listRefresh redraws
									// the rows. The local vote is stored afterwards and decides
									// which buttons the next dialog enables.
									UserCommentHandler.updateThumbStatisticCache(context,index, 1);
									listRefresh();
									UserCommentHandler.setThumbStatusToLocal(context, index, 1);
									EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(1));
									
								}

							})
					.setNegativeButton(context.getString(R.string.set_goodpoint_dialog_normal),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											String sendDataStr = UserCommentHandler
													.getCommentJson(context,
															index, -1, "0");
											TrackerManager
													.getTracker(
															MyApplication.TrackerName.APP_TRACKER,
															context)
													.send(new HitBuilders.EventBuilder()
															.setCategory("main_list_page")
															.setAction("give_rating")
															.setLabel("normal")
															.setValue(0).build());

											// Same steps as the good button, with vote value -1.
											HttpHelper.postData(context,
													sendDataStr,
													"http://service.example/api/user_response.php", true);
											UserCommentHandler.updateThumbStatisticCache(context,index, -1);
											listRefresh();
											UserCommentHandler.setThumbStatusToLocal(context, index, -1);
											EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(-1));
										}

									})
							.setPositiveButton(context.getString(R.string.set_goodpoint_dialog_not_good),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											String sendDataStr = UserCommentHandler
													.getCommentJson(context,
															index, -2, "0");
											TrackerManager
													.getTracker(
															MyApplication.TrackerName.APP_TRACKER,
															context)
													.send(new HitBuilders.EventBuilder()
															.setCategory("main_list_page")
															.setAction("give_rating")
															.setLabel("not_good")
															.setValue(0).build());

											// Same steps as the good button, with vote value -2.
											HttpHelper.postData(context,
													sendDataStr, "http://service.example/api/user_response.php", true);
											UserCommentHandler.updateThumbStatisticCache(context,index, -2);
											listRefresh();
											UserCommentHandler.setThumbStatusToLocal(context, index, -2);
											EasyCollecter.getInstance().addEventThumbByIndexAndName(index, item_name, foodType, String.valueOf(-2));
										}
									}).create();
			// Disables the button that matches the user's stored vote so the same vote cannot be
			// sent twice. A status of -3 enables all three buttons, 1 disables good, -1 disables
			// normal, and any other value, such as -2, disables not good. This runs in
			// OnShowListener because AlertDialog creates its buttons only when the dialog is
			// shown.
			thumbDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if (UserCommentHandler.getThumbStatusFromLocal(context, index) == -3) {
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_NEGATIVE)
								.setEnabled(true);
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_NEUTRAL)
								.setEnabled(true);
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);

					} else if (UserCommentHandler.getThumbStatusFromLocal(
							context, index) == 1) {
						((AlertDialog) dialog).getButton(
								AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_NEUTRAL)
								.setEnabled(false);
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);
					} else if (UserCommentHandler.getThumbStatusFromLocal(
							context, index) == -1) {
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_NEGATIVE)
								.setEnabled(false);
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_NEUTRAL)
								.setEnabled(true);
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);
					} else {
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_NEGATIVE)
								.setEnabled(true);
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_NEUTRAL)
								.setEnabled(true);
						((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(false);
					}
				}
			});
			thumbDialog.show();
		}
	}
	
	/**
	 * Only redraws the rows and does not reload arr, so counts and icons update but which items
	 * are listed does not change.
	 */
	private void listRefresh() {
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's view lookups so getView avoids findViewById on reuse. Its fields are
	 * package-visible and filled only in the inflate branch of getView.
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
	 * A listener kept per row whose index and item name are reset on every bind. On click, if
	 * ErrorHelper.checkNetwork passes, it tracks the event, shows a loading dialog and asks
	 * UserCommentHandler for the item's messages. The reply handler closes the loading dialog,
	 * parses the JSON and opens UserMsgActivity with null views.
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
			if(ErrorHelper.checkNetwork(context)){
				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
				.send(new HitBuilders.EventBuilder()
				.setCategory("main_list_page")
				.setAction("item_viewMsg")
				.setLabel("item_viewMsg")
				.setValue(0)
				.build());
				
				LoadingHelper.showLoadingDialog(context);
				// new Handler() binds to the looper of the thread running onClick, which is the UI
				// thread, so handleMessage runs there and can dismiss and start UI.
				UserCommentHandler.getItemMsgFromServer(index, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						LoadingHelper.dismissLoadingDialog();
						// The server reply arrives as a String in msg.obj and is parsed into a
						// list of key-value maps.
						String msgJson = (String) msg.obj;
						List<Map<String, String>> msgArr = UserCommentHandler
								.parseMsgToList(msgJson);
						
						showUserMessageDialog(index, item_name, msgArr, null, null,
								null);
						}
					});
			}
		}

	}


}
