/*
 * Binds rows of a store cursor to list item views and can turn a row into an ItemPOJO on demand.
 * Columns are read by name through the tolerant getFrom helpers, which fall back to an empty
 * string, "0" or 0 when a read fails. bindView then asks UserCommentHandler, FavoriteHelper,
 * BoardInfoHelper and GomajiHelper for per-index extras: scores, favourite type, board text,
 * offers and price. Click listeners on each row open a favourite-type dialog, open a rating dialog
 * that posts to a server and updates local caches, or fetch messages and pass them to
 * UserMsgActivity through its static fields. After a favourite or rating changes,
 * notifyDataSetChanged makes the list rebind so the new state shows.
 */
package com.pelrovel.app.delicacy.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteHelper;
import com.pelrovel.app.delicacy.map.GeoHelper;
import com.pelrovel.app.delicacy.network.HttpHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Holds an Activity rather than a plain Context because showUserMessageDialog starts an activity
 * from it.
 */
public class FoodsListCursorAdapter extends CursorAdapter  {

	private static Map<String,Integer> starCache = null;

	private Activity context = null;
	/**
	 * A value of 1 shows the distance text in each row; any other value blanks it in bindView.
	 */
	private int listType = 1;
	/**
	 * Obtained once from the Activity in the constructor and reused by every newView call.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Decided once in the constructor, so a later settings or network change only takes effect
	 * when a new adapter is created.
	 */
	private boolean hidePhoto = false;
	/**
	 * True below SDK 11, where View.setAlpha is not available; bindView then skips every alpha
	 * change.
	 */
	private boolean isUnderAPI11 = false;
	/**
	 * Set at the top of each bindView call, so it holds the position of the most recently bound
	 * row, which is not necessarily the top visible row.
	 */
	private int currentPostion = 0;

	public FoodsListCursorAdapter(Activity ctx , Cursor c, int listType) {
		super(ctx, c);

		context = ctx;
		this.listType = listType;
		inflater  = (LayoutInflater) context. getSystemService(Context. LAYOUT_INFLATER_SERVICE );

		// Order matters: the saved setting is read first, Wi-Fi then forces photos on, and
		// IS_FROM_PUSH overrides both by forcing them off. With the setting on, Wi-Fi connected
		// and not from push, hidePhoto ends false.
		hidePhoto = SettingHelper.readHidePhotoFlag(ctx);

		if(DeviceUtils.isConnectedWifi(ctx)){
			hidePhoto = false;
		}

		if(EnvProperty.IS_FROM_PUSH){
			hidePhoto = true;
		}
  
		// The image loader is set up here so that ImageLoader.getInstance() is ready before the
		// first bindView call displays a cover.
		PhotoHandler.initImageLoader(context, null, 2);

		//getSDKVersion is under API level 11
		if(DeviceUtils.getSDKVersion() < 11){
			isUnderAPI11 = true;
		}
		
	}

	public int getCurrentPosition(){
		return currentPostion;
	}
	
	@Override
	public int getCount() {
		// Delegates to CursorAdapter, which reports 0 when no valid cursor is set.
		int cc = super.getCount();
		return cc;
	}

	/**
	 * Returns the named column as text, or an empty string if reading it throws (for example, when
	 * the column is absent) or if the value is SQL NULL, so callers can use String methods without
	 * null checks.
	 */
	private String getFromString(Cursor cursor, String name){
		String returnStr = "" ;

		try {
			returnStr = cursor.getString(cursor.getColumnIndex(name) );
		} catch ( Exception e ) {
			e.printStackTrace();
			returnStr = "";
		}

		if(returnStr == null){
			returnStr = "";
		}

		return returnStr;
	}

	/**
	 * Reads an int column and returns its decimal text; any exception yields "0".
	 */
	private String getFromInteger(Cursor cursor, String name){
		int returnStr = 0;

		try {
			returnStr = cursor.getInt(cursor.getColumnIndex(name) );
		} catch ( Exception e ) {
			e.printStackTrace();
			return "0";
		}

		return "" + returnStr;
	}

	/**
	 * Numeric variant for callers that need the value itself; a failed read leaves 0.0.
	 */
	private double getFromDoubleNum(Cursor cursor, String name){
		double returnNum = 0;

		try {
			returnNum = cursor.getDouble(cursor.getColumnIndex(name) );
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return returnNum;
	}

	/**
	 * Uses Java double-to-string concatenation, so a value of 12 becomes "12.0", while a failed
	 * read returns "0" with no decimal part.
	 */
	private String getFromDouble(Cursor cursor, String name){
		double returnStr = 0;

		try {
			returnStr = cursor.getDouble(cursor.getColumnIndex(name) );
		} catch ( Exception e ) {
			e.printStackTrace();
			return "0";
		}

		return "" + returnStr;
	}
	
	@Override
	public ItemPOJO getItem(int position) {

		Cursor cursor = getCursor();
		// Moves the adapter's shared cursor, so after this call the cursor points at this position
		// rather than wherever it was before.
		cursor.moveToPosition(position);

		String item_name = getFromString(cursor, "ITEM_NAME");
		// Underscores become spaces and backslashes are removed, so A_B\C becomes "A BC".
		if(item_name != null && item_name.contains("_")){
			item_name = item_name.replace("_", " ");
		}
		if(item_name != null && item_name.contains("\\")){
			item_name = item_name.replace("\\","");
		}
		
		String itemAddress = StrUtils.getDeMagicStr(getFromString(cursor, "ITEM_ADDRESS"));
		
		// The stored value is decoded twice: the first Base64 decode yields text that is itself
		// Base64 and is decoded again. If either step throws IOException, the placeholder stays.
		// Both String constructors use the platform default charset.
		String itemOpenTime = "無";
        try {
        	itemOpenTime = 
    				new String(Base64.decode(new String(Base64.decode(getFromString(cursor, "ITEM_OPEN_TIME")) )
    						.getBytes()));
		} catch (IOException e) {
			e.printStackTrace();
		}

		ItemPOJO item = new ItemPOJO();
		
		// The _id column is stored as a string index, the same form that bindView uses as the key
		// for its helper lookups.
		item.setIndex(getFromInteger(cursor, "_id"));
		item.setCounty(getFromString(cursor, "ITEM_COUNTY"));
		item.setSection(getFromString(cursor, "ITEM_SECTION"));
		item.setName(item_name);
		item.setPhone(getFromString(cursor, "ITEM_PHONE"));
		item.setAddress(itemAddress);
		// Line breaks are removed from the menu so it reads as a single line.
		item.setMenu(getFromString(cursor, "ITEM_MENU").replace("\n", ""));
		item.setOpenTime(itemOpenTime);
		item.setStar(getFromInteger(cursor, "ITEM_STAR_POINT"));
		item.setRemark(getFromString(cursor, "ITEM_REMARK"));
		item.setSource(getFromString(cursor, "ITEM_COMMENT"));
		// Longitude is produced by StringEncrypter.decryptLong from both raw coordinates, while
		// latitude is stored as the plain double string from getFromDouble.
		item.setLongtude("" + StringEncrypter.decryptLong(getFromDoubleNum(cursor, "ITEM_LONGITUDE"),
				getFromDoubleNum(cursor, "ITEM_LATITUDE")));
		item.setLatitude(getFromDouble(cursor, "ITEM_LATITUDE"));
		item.setFoodType(getFromString(cursor, "ITEM_FOODTYPE"));
		item.setDistance(getFromDoubleNum(cursor, "ITEM_DISTANCE"));

		return item;
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflating with a null parent means the list does not supply layout parameters to the
		// root view; all data is filled in later by bindView.
		View itemView = inflater.inflate(R.layout.foods_list_item, null);

		return itemView;
	}

	/**
	 * Caches every child view that bindView touches and is stored as the item view's tag.
	 */
	public static class FoodItemHolder{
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
		
		View sourceTagEat = null; //無
		View sourceTagVery = null; //非凡
		View sourceTagChoice = null;//精選
		
		View opennowImg = null;
		View closednowImg = null;

		View isGomajiImg = null;
		RatingBar ratingBar = null;
	}


	@Override
	public void bindView(View itemView, Context context, Cursor cursor) {
		// Each call takes the else branch below, looks up every child view again and attaches a
		// fresh MsgOnClick, then fills every field from the cursor and the helpers. Each
		// visibility is set explicitly on every path, so a recycled view never keeps a previous
		// row's state.
		FoodItemHolder holder = null;
		View.OnClickListener favListener = null;
		View.OnClickListener commentListener = null;
		MsgOnClick userMessageListener = null;

		// Recorded before any binding work, so getCurrentPosition already reports this row while
		// the rest of the method runs.
		currentPostion = cursor.getPosition();
		
		boolean isReuse = false;
		if( isReuse ){

			holder = (FoodItemHolder) itemView.getTag();
			userMessageListener = (MsgOnClick) itemView.getTag(holder.userMessageContainer.getId());
			favListener = (View.OnClickListener) itemView.getTag(holder.favoriteImgContainer.getId());
			commentListener = (View.OnClickListener) itemView.getTag(holder.itemCommentContainer.getId());

		} else {
			holder =  new FoodItemHolder();
			holder.itemImg = (ImageView) itemView.findViewById(R.id.food_list_item_image);
			holder.itemNameText = (TextView) itemView.findViewById(R.id.foods_list_item_name);
			holder.itemBoardInfoText =  (TextView) itemView.findViewById(R.id.foods_list_item_board_info);
			
			holder.itemDistance = (TextView) itemView.findViewById(R.id.foods_list_item_distance);
			holder.userMsgText = (TextView) itemView.findViewById(R.id.food_message_text);
			holder.userMessageContainer = itemView.findViewById(R.id.food_message_img_container);
			holder.itemPriceText = (TextView) itemView.findViewById(R.id.food_list_item_price_text);
			holder.itemPriceTextContainer = itemView.findViewById(R.id.food_list_item_price_container);

			holder.opennowImg = itemView.findViewById(R.id.foods_list_item_opennow_img);
			holder.closednowImg = itemView.findViewById(R.id.foods_list_item_closednow_img);
			
			holder.ratingBar =  (RatingBar) itemView.findViewById(R.id.food_list_item_info_ratingbar);
			holder.goodStorePointTextView = (TextView) itemView.findViewById(R.id.food_list_item_store_score);
			holder.addressTextView = (TextView) itemView.findViewById(R.id.foods_list_item_address);
			holder.foodItemCommentText = (TextView) itemView.findViewById(R.id.food_list_item_comment_text);
			holder.itemCommentContainer = itemView.findViewById(R.id.food_comment_container);

			holder.sourceTagVip = itemView.findViewById(R.id.food_list_item_source_tag_vip);
			holder.sourceTagNew = itemView.findViewById(R.id.food_list_item_source_tag_new);

			holder.sourceTagEat= itemView.findViewById(R.id.food_list_item_source_tag_eat);
			holder.sourceTagChoice = itemView.findViewById(R.id.food_list_item_source_tag_choice);
			holder.sourceTagVery = itemView.findViewById(R.id.food_list_item_source_tag_very);
			

			holder.favoriteImgContainer = itemView.findViewById(R.id.foods_list_item_favorite_container);
			holder.favoriteImg =  itemView.findViewById(R.id.foods_list_item_favorite);
			holder.favoriteImgBlack =  itemView.findViewById(R.id.foods_list_item_favorite_black);
			
			holder.isGomajiImg = itemView.findViewById(R.id.foods_list_item_gomaji);
			
			// The only place a MsgOnClick is created for a view; later in this method it receives
			// this row's index and name.
			userMessageListener = new MsgOnClick();
			holder.userMessageContainer.setOnClickListener(userMessageListener);

			// Photo visibility follows the flag fixed in the constructor.
			if(hidePhoto) {
				holder.itemImg.setVisibility(View.GONE);
			} else {
				holder.itemImg.setVisibility(View.VISIBLE);
			}

			itemView.setTag(holder);
			// Keyed tags are stored under the child view ids; View.setTag(int, Object) needs a
			// resource id as its key, which these layout ids provide.
			itemView.setTag(holder.userMessageContainer.getId(), userMessageListener);
			itemView.setTag(holder.favoriteImgContainer.getId(), favListener);
			itemView.setTag(holder.itemCommentContainer.getId(), commentListener);
		}

		//name
		String item_name = getFromString(cursor, "ITEM_NAME");
		// Row names also lose forward slashes, unlike getItem, so A_B/C\D is shown as "A BCD".
		if(item_name != null)
			item_name = item_name.replace("_", " ").replace("/", "").replace("\\","");
		
		final String item_name_final = item_name;
		final String item_source = getFromString(cursor, "ITEM_COMMENT");
		//distance
		String item_distance = getFromDouble(cursor, "ITEM_DISTANCE");

		// This string is the key for every per-store lookup below and is captured by the dialog
		// listeners.
		final String index = getFromString(cursor, "_id");
		String itemAddress = StrUtils.getDeMagicStr(getFromString(cursor, "ITEM_ADDRESS"));
		
		String item_openTime = "無";
        try {
			item_openTime = 
					new String(Base64.decode(new String(Base64.decode(getFromString(cursor, "ITEM_OPEN_TIME")) )
							.getBytes()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		final String foodType = getFromString(cursor, "ITEM_FOODTYPE");
		
		//final fav
		String starPoint = "" + FavoriteHelper.getFaoviteTypeById(context, index);
		// The favourite type is turned into text first. An empty, "0" or "-1" value shows only the
		// black icon; any other value shows the coloured icon with an alpha from
		// FavoriteHelper.getFavImgAlpha.
		if(starPoint.length() == 0 || starPoint.equals("0") || starPoint.equals("-1")){
			holder.favoriteImg.setVisibility(View.GONE);
			holder.favoriteImgBlack.setVisibility(View.VISIBLE);
		} else {
			holder.favoriteImg.setVisibility(View.VISIBLE);
			if(!isUnderAPI11){
				holder.favoriteImg.setAlpha(FavoriteHelper.getFavImgAlpha(starPoint));
			}
			holder.favoriteImgBlack.setVisibility(View.GONE);
		}
		
		// New listeners are made on every bind and capture this row's index, name and food type,
		// replacing those of whichever row the view showed before. The context used here is
		// bindView's parameter.
		favListener = new View.OnClickListener() {
			public void onClick(View v) {
				showSetStarPointDialog(context, index);
			}
		};
		holder.favoriteImgContainer.setOnClickListener(favListener);
		
		commentListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSetThumbsPointDialog(index, item_name_final , foodType );
			}
		};
		holder.itemCommentContainer.setOnClickListener(commentListener);
		
		holder.itemNameText.setText( item_name );
		// The MsgOnClick attached above is updated in place rather than replaced, so a click
		// reports the row currently bound.
		userMessageListener.setIndex(index);
		userMessageListener.setItem_name(item_name);

		//img cover
		if(!hidePhoto){
			// If the loader throws, it is initialised again and asked to display an empty URI for
			// this view instead of the cover.
			try {
				ImageLoader.getInstance().displayImage(PhotoHandler.getLoadCoverURL(index, context), holder.itemImg);
			} catch (Exception e) {
				PhotoHandler.initImageLoader(context, null, 2);
				ImageLoader.getInstance().displayImage("", holder.itemImg);
				e.printStackTrace();
			}
		}

		if(listType == 1){
			holder.itemDistance.setText(GeoHelper.getDistanceDisplayStr(item_distance));
		} else {
			holder.itemDistance.setText("");
		}

		holder.addressTextView.setText(itemAddress);
		holder.goodStorePointTextView.setText(UserCommentHandler.getDisplayStoreScoreByIndex(index));
		int goodNum = UserCommentHandler.getThumbsGoodNum(index);
		// A count of 0 shows the prompt text instead of a number.
		holder.foodItemCommentText.setText((goodNum == 0)? "給讚":"" + goodNum);

		int rating = UserCommentHandler.getRatingByIndex(index);
		// The stored rating is halved for the bar, so 7 gives 3.5 stars; the same raw value
		// selects the bar's alpha.
		holder.ratingBar.setRating(rating / 2f);
		
		if(!isUnderAPI11){
			holder.ratingBar.setAlpha(UserCommentHandler.getRatingBarAlpha(rating));
		}
		
		//如工商(資料庫)，如有公司訊息
		ItemBoardInfoPOJO boardPojo = BoardInfoHelper.getBoardInfoPOJOById(index);

		// Board info from BoardInfoHelper takes precedence, and GomajiHelper is consulted only
		// when there is none. A board text containing the no-announcement phrase hides the line
		// and the offer icon.
		if(boardPojo != null ){
			if(!boardPojo.getBoardInfo().contains("暫時沒有公佈訊息")){
				holder.itemBoardInfoText.setVisibility(View.VISIBLE);
				holder.itemBoardInfoText.setText(boardPojo.getBoardInfo());
				holder.itemBoardInfoText.setSelected(true);
				holder.isGomajiImg.setVisibility(View.GONE);
			} else {
				holder.itemBoardInfoText.setVisibility(View.GONE);
				holder.isGomajiImg.setVisibility(View.GONE);
			}
			
		} else {
			
			// An empty string means there is no offer; length() is called directly on the returned
			// value.
			String benefitStr = GomajiHelper.getGomajiStoreInfoById(index);
			if(benefitStr.length() != 0){
				holder.itemBoardInfoText.setVisibility(View.VISIBLE);
				holder.itemBoardInfoText.setText(benefitStr);
				holder.itemBoardInfoText.setSelected(true);
				holder.isGomajiImg.setVisibility(View.VISIBLE);
				
				// An analytics event is sent each time such a row is bound, so scrolling back to a
				// row reports it again.
				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
				.send(new HitBuilders.EventBuilder()
						.setCategory("store_shown")
						.setAction("gomaji")
						.setLabel(item_name)
						.setValue(0)
						.build());
				
			} else {
				holder.itemBoardInfoText.setVisibility(View.GONE);
				holder.isGomajiImg.setVisibility(View.GONE);
			}
			
		}

		//user board msg number
		int msgNum = UserCommentHandler.getSingleMsgNum(index);
		// A null view or a count of zero or less is handled inside setMsgNumToView.
		setMsgNumToView(msgNum, holder.userMsgText);
		
		String price = UserCommentHandler.getItemPriceStr(index);
		holder.itemPriceText.setText(price);
		
		// The price text is set in every case; only its container is hidden when the text is
		// empty.
		if(price.length() == 0){
			holder.itemPriceTextContainer.setVisibility(View.GONE);
		} else {
			holder.itemPriceTextContainer.setVisibility(View.VISIBLE);
		}
		
		// The first substring match in this order picks the tag, so a comment containing both 精選
		// and 非凡 shows only the 精選 tag.
		if(item_source.contains("精選") ){
			holder.sourceTagVip.setVisibility(View.GONE);
			holder.sourceTagNew.setVisibility(View.GONE);
			
			holder.sourceTagEat.setVisibility(View.GONE);
			holder.sourceTagChoice.setVisibility(View.VISIBLE);
			holder.sourceTagVery.setVisibility(View.GONE);
			
		} else if(item_source.contains("無") ){
			holder.sourceTagVip.setVisibility(View.GONE);
			holder.sourceTagNew.setVisibility(View.GONE);
			
			holder.sourceTagEat.setVisibility(View.VISIBLE);
			holder.sourceTagChoice.setVisibility(View.GONE);
			holder.sourceTagVery.setVisibility(View.GONE);
			
		} else if(item_source.contains("非凡") ){
			holder.sourceTagVip.setVisibility(View.GONE);
			holder.sourceTagNew.setVisibility(View.GONE);
			
			holder.sourceTagEat.setVisibility(View.GONE);
			holder.sourceTagChoice.setVisibility(View.GONE);
			holder.sourceTagVery.setVisibility(View.VISIBLE);
			
		} else if(item_source.contains("月費") ){
			holder.sourceTagVip.setVisibility(View.VISIBLE);
			holder.sourceTagNew.setVisibility(View.GONE);
			
			holder.sourceTagEat.setVisibility(View.GONE);
			holder.sourceTagChoice.setVisibility(View.GONE);
			holder.sourceTagVery.setVisibility(View.GONE);
			
			
			// As with the offer event above, this is sent on every bind of such a row.
			TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
			.send(new HitBuilders.EventBuilder()
					.setCategory("store_shown")
					.setAction("vip")
					.setLabel(item_name)
					.setValue(0)
					.build());
		} else {
			try{

				// For any other comment, the new tag depends on FoodsDataOperator.isNewComingItem.
				// A non-numeric index takes the NumberFormatException branch, which hides it.
				boolean condition = getFoodsDataOperator().isNewComingItem(Integer.parseInt(index));
				if(condition){
					holder.sourceTagNew.setVisibility(View.VISIBLE);
					holder.sourceTagVip.setVisibility(View.GONE);
					
					holder.sourceTagEat.setVisibility(View.GONE);
					holder.sourceTagChoice.setVisibility(View.GONE);
					holder.sourceTagVery.setVisibility(View.GONE);
					
				} else {
					// INVISIBLE rather than GONE keeps the new tag's space in the layout, unlike
					// the other tags.
					holder.sourceTagNew.setVisibility(View.INVISIBLE);
					holder.sourceTagVip.setVisibility(View.GONE);
					
					holder.sourceTagEat.setVisibility(View.GONE);
					holder.sourceTagChoice.setVisibility(View.GONE);
					holder.sourceTagVery.setVisibility(View.GONE);
				}

			} catch (NumberFormatException e){
				holder.sourceTagNew.setVisibility(View.INVISIBLE);
				holder.sourceTagVip.setVisibility(View.GONE);
				
				holder.sourceTagEat.setVisibility(View.GONE);
				holder.sourceTagChoice.setVisibility(View.GONE);
				holder.sourceTagVery.setVisibility(View.GONE);
			}
		}


		// getOpenStatus is evaluated again for the second test. Any status other than open or
		// closed hides both icons.
		if(OpenTimeHelper.getOpenStatus(context, item_openTime) == EnvProperty.OPEN_TIME_STATUS_OPEN){
			holder.opennowImg.setVisibility(View.VISIBLE);
			holder.closednowImg.setVisibility(View.INVISIBLE);
		} else if(OpenTimeHelper.getOpenStatus(context, item_openTime) == EnvProperty.OPEN_TIME_STATUS_CLOSED){
			holder.opennowImg.setVisibility(View.INVISIBLE);
			holder.closednowImg.setVisibility(View.VISIBLE);
		} else {
			holder.opennowImg.setVisibility(View.INVISIBLE);
			holder.closednowImg.setVisibility(View.INVISIBLE);
		}
	}

	//user board message start
	class MsgOnClick implements View.OnClickListener{
		/**
		 * One instance per bound view; these fields are overwritten on each bind and read when the
		 * click arrives.
		 */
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
		
		public void onClick(View v) {

			// Without a network the click does nothing, not even showing the loading dialog.
			if(!ErrorHelper.checkNetwork(context)){
				return ;
			}
			
			TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
			.send(new HitBuilders.EventBuilder()
			         .setCategory("main_list_page")
			         .setAction("item_viewMsg")
			         .setLabel("item_viewMsg")
			         .setValue(0)
			         .build());

			// The dialog is dismissed only inside the handler, so it stays up until the reply
			// arrives. The Handler binds to the looper of the thread that creates it, the UI
			// thread for a click, so the reply is handled there.
			LoadingHelper.showLoadingDialog(context);
			UserCommentHandler.getItemMsgFromServer(index, new Handler(){

				public void handleMessage (Message msg) {
					LoadingHelper.dismissLoadingDialog();
					String msgJson = (String) (msg.obj);

					// msg.obj is cast to String and parsed into one map per message.
					List<Map<String, String>> msgArr = UserCommentHandler.parseMsgToList(msgJson);

					// Null text views are passed, so UserMsgActivity gets no row views from this
					// path.
					showUserMessageDialog(index, item_name, msgArr, null, null ,null);
				} 
			});
		}
	}
	//user board message end

	private void showSetStarPointDialog(final Context context, final String index){

		// The chosen entry maps to a favourite type: entries 0, 1 and 2 become types 1, 2 and 3,
		// and entry 3 becomes 0, which removes the favourite. Any further entry in the array would
		// also give 0.
		String [] foodComment = context.getResources().getStringArray(R.array.set_favorite_type_list);
		new AlertDialog.Builder(context).setTitle("選擇最愛類型"). 
		setItems(foodComment, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				int favType = 0;
				if(which == 0){
					favType = 1;
				} else if (which == 1){
					favType = 2;
				} else if(which == 2){
					favType = 3;
				} else if(which == 3){
					favType = 0;
				}

				if(favType == 0){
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
				
				// Saving before notifyDataSetChanged lets the rebinding rows read the new type
				// through getFaoviteTypeById.
				FavoriteHelper.setFavoriteToFoodList(context, index, favType);

				notifyDataSetChanged();
				
				// When logged in, the update time is stamped and the whole favourite cache is sent
				// with UserHelper.userToken.
				if( UserHelper.isLogin() ){
					FavoriteHelper.setFavoriteUpdateTime(context, "fav");
					FavoriteHelper.setUserFavoriteToCloud(context, 
							FavoriteHelper.getFavoriteCacheObject(context), UserHelper.userToken);
				}
				
				Toast.makeText(context, "已完成", Toast.LENGTH_SHORT).show();
			}
		}).create().show();
	}

	//user message start
	protected void showUserMessageDialog(String index, String item_name, List<Map<String, String>> msgList
			, TextView userMsgText ,TextView thumbStoreScore ,TextView providePriceTextView) {

		// Data is handed over through UserMsgActivity's static fields instead of Intent extras, so
		// they must be assigned before startActivity, and they keep their values until the next
		// call overwrites them.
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
	 * A null view is ignored. A count of zero or less shows the prompt text, otherwise the count
	 * with a suffix, so 5 shows "5則".
	 */
	private void setMsgNumToView(int totalMsgNum, TextView userMsgText){
		if(userMsgText != null){
			if(totalMsgNum <= 0){
				userMsgText.setText("寫食評");
			} else {
				userMsgText.setText(totalMsgNum + "則");
			}
		}
	}
	//user message end

	public Cursor serachListCursor(String foodTypeStr, String keywords,
			int distance, int starPoint, String comment, String county, String section,
			double longitude, double latitude, double range, int list_sort_type){

		// Returns the query cursor without attaching it to this adapter; a caller must call
		// changeCursor or swapCursor to show the results.
		Cursor oriCursor = getFoodsDataOperator().queryByKeywords(foodTypeStr ,keywords, starPoint, comment, county, section, 
				longitude, latitude ,range ,list_sort_type);

		return oriCursor;
	}

	private FoodsDataOperator getFoodsDataOperator(){
		// getInstance is called on each use rather than cached in a field.
		FoodsDataOperator dataOperator = FoodsDataOperator.getInstance(context);

		return dataOperator;
	}


//thumbs up start
	private void showSetThumbsPointDialog(final String index, final String item_name, final String foodType){
		// Counts, score and conclusion are read before the network check, so both dialog variants
		// show the same summary.
		final int thumbNum = UserCommentHandler.getThumbsGoodNum(index);
		final int normalNum = UserCommentHandler.getThumbsNormalNum(index);
		final int notGoodNum = UserCommentHandler.getThumbsNotGoodNum(index);
		final String dispScore = UserCommentHandler.getDisplayStoreScoreByIndex(index);
		final String suggestion = UserCommentHandler.getConclusionStrByIndex(index);

		// Offline, only a read-only summary with one button is shown, and no rating can be sent.
		if(!ErrorHelper.checkInternetConnection(context)){
			String msg = thumbNum + " 人說讚\n" + normalNum + " 人說普通\n" + notGoodNum + " 人說要再加油\n\n" +
					"評分為：" + dispScore + "（" + suggestion + "）";

			AlertDialog thumbDialogWithoutNetwork = new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.set_goodpoint_dialog_title) + " " + item_name)
			.setMessage(msg)
			.setPositiveButton("確定" , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();

			thumbDialogWithoutNetwork.show();
		} else {

			String msg = thumbNum + " 人說讚\n" + normalNum + " 人說普通\n" + notGoodNum + " 人說要再加油\n\n" +
					"評分為：" + dispScore + "（" + suggestion + "）\n\n" + "請選擇您對此店家的評價：";
			
			// The button slots map to rating values: negative is good (1), neutral is normal (-1)
			// and positive is not good (-2). Each handler posts comment JSON, updates the
			// statistics cache, rebinds the list, stores the choice locally and records an event.
			AlertDialog thumbDialog = new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.set_goodpoint_dialog_title) + " " + item_name)
			.setMessage(msg)
			.setNegativeButton(context.getString(R.string.set_goodpoint_dialog_good), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String sendDataStr = UserCommentHandler.getCommentJson(context, index, 1, "0");

					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
					.send(new HitBuilders.EventBuilder()
					         .setCategory("main_list_page")
					         .setAction("give_rating")
					         .setLabel("good")
					         .setValue(0)
					         .build());
					
					HttpHelper.postData(context, sendDataStr, "http://localfood.example/food/user_response.php", true);

					// The cache is updated before notifyDataSetChanged so the rebinding rows show
					// the new counts and score.
					UserCommentHandler.updateThumbStatisticCache(context, index, 1);
					notifyDataSetChanged();
					UserCommentHandler.setThumbStatusToLocal(context, index, 1);
					EasyCollecter.getInstance(context).addEventThumbByIndexAndName(index, item_name, foodType ,
							String.valueOf(1));
				}
			}).setNeutralButton(context.getString(R.string.set_goodpoint_dialog_normal), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String sendDataStr = UserCommentHandler.getCommentJson(context, index, -1, "0");

					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
					.send(new HitBuilders.EventBuilder()
					         .setCategory("main_list_page")
					         .setAction("give_rating")
					         .setLabel("normal")
					         .setValue(0)
					         .build());
					
					HttpHelper.postData(context, sendDataStr, "http://localfood.example/food/user_response.php", true);

					UserCommentHandler.updateThumbStatisticCache(context, index, -1);
					notifyDataSetChanged();
					UserCommentHandler.setThumbStatusToLocal(context, index, -1);
					EasyCollecter.getInstance(context).addEventThumbByIndexAndName(index, item_name, foodType ,
							String.valueOf(-1));
				}
			}).setPositiveButton(context.getString(R.string.set_goodpoint_dialog_not_good), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String sendDataStr = UserCommentHandler.getCommentJson(context, index, -2, "0");

					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context)
					.send(new HitBuilders.EventBuilder()
					         .setCategory("main_list_page")
					         .setAction("give_rating")
					         .setLabel("not_good")
					         .setValue(0)
					         .build());
					
					HttpHelper.postData(context, sendDataStr, "http://localfood.example/food/user_response.php", true);

					UserCommentHandler.updateThumbStatisticCache(context, index, -2);
					notifyDataSetChanged();
					UserCommentHandler.setThumbStatusToLocal(context, index, -2);
					EasyCollecter.getInstance(context).addEventThumbByIndexAndName(index, item_name, foodType ,
							String.valueOf(-2));
				}
			}).create();

			// disable the button matching the rating already given
			thumbDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {

					// getButton returns null until the dialog is shown, hence the OnShowListener.
					// A local status of -3 enables all three buttons; 1 disables good and -1
					// disables normal. Any other value, -2 included, disables not good.
					if(UserCommentHandler.getThumbStatusFromLocal(context, index) == -3){
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else if (UserCommentHandler.getThumbStatusFromLocal(context, index) == 1) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else if (UserCommentHandler.getThumbStatusFromLocal(context, index) == -1) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
				}
			});

			// In both branches the dialog is shown on the adapter's Activity, which is the context
			// field.
			thumbDialog.show();
		}
	}
	//thumbs up end
	
}
