/*
 * Builds the rows of a food-note list from FoodNoteItem string fields and, when native ads are
 * enabled, places ad views at slots that NativeAdHelper computes from the fixed pair 4 and 6.
 * getView writes each row's list index into the id of its clickable views, and the shared
 * listeners read that id back to find the item, so a listener only works on views that getView has
 * bound. Taps open the note, open a map search, toggle a local favorite (pushed to the cloud when
 * logged in), or open the restaurant detail screen, and each action also sends an analytics event.
 * Rows use a full or a simple layout, chosen by isSimpleView.
 */
package com.pelrovel.app.delicacy.foodnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.ad.NativeAdHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DbHelper;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.FoodListUtils;
import com.pelrovel.app.delicacy.common.MapUtils;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.BlogFavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteSyncHelper;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FoodNoteAdapter extends BaseAdapter {
	
	/**
	 * Must be an Activity because the listeners start activities and build AlertDialogs from it,
	 * and it also serves inflation, toasts and the clipboard.
	 */
	private Activity mContext;
	/**
	 * Index space used by the click listeners: view ids hold positions in this list, not adapter
	 * positions that include ad slots.
	 */
	private List<FoodNoteItem> list;
	private boolean isFoodNoteSearch;
	private boolean isNear;
	/**
	 * Shared scratch value that each getView call overwrites before reading it, so it only ever
	 * holds the row bound last.
	 */
	private double distance;
	private LayoutInflater inflater;
	/**
	 * Cached screen width; 0 means it has not been read yet, so getNoteWidth reads it again.
	 */
	private int noteWidth = 0;
	/**
	 * Read once in the public constructors and has no setter; getCount, getItem and getView all
	 * branch on it to map positions.
	 */
	private boolean isNativeAdEnable = false;
	/**
	 * Changed only through setIsSimpleView, which does not refresh rows that are already bound.
	 */
	private boolean isSimpleView = false;
	
	/**
	 * Handles taps on a row's image and title. When the author contains a fixed marker string, the
	 * link goes to CommonUtils; otherwise BrowserActivity opens with the link, address, both ids,
	 * title and the whole serialized item.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FoodNoteItem item = list.get(v.getId());
			// The author check is a plain substring match.
			if (item.get("author").contains("GOMAJI")) {
				Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("food_note_page")
					        .setAction("view_gomaji_note")
					        .setLabel(item.get("author"))
					        .setValue(0)
					        .build());
				CommonUtils.openGomajiAppFromURL(mContext, item.get("link"));
			} else {
				Intent i = new Intent(mContext, BrowserActivity.class);
				i.putExtra("url", item.get("link"));
				i.putExtra("address", item.get("address"));
				i.putExtra("id", item.get("restaurant_id"));
				i.putExtra("note_id", item.get("id"));
		        i.putExtra("FROM_TYPE", 102);
		        // Passing the serialized item lets every field of the note reach the receiving
		        // screen, not only the fields copied out above.
		        i.putExtra("item_str", item.toString());   
		        i.putExtra("note_title", item.get("title"));
		        Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("food_note_page")
					        .setAction("view_single_note")
					        .setLabel(item.get("author"))
					        .setValue(0)
					        .build());
				
				if(item.get("restaurant_id") != null){
					item.get("restaurant_id");
				}
				mContext.startActivity(i);
			}
		}
	};
	
	/**
	 * Returning true consumes the long press, so the short-click listener on the same view does
	 * not also fire.
	 */
	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			FoodNoteItem item = list.get(v.getId());
			showLongClickDialog(item);
			return true;
		}
	};
	
	/**
	 * Map button: searches the note's address; the analytics label comes from the item's
	 * "show_on_map" field.
	 */
	private View.OnClickListener showOnMapListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			FoodNoteItem item = list.get(v.getId());
			MapUtils.searchAddressOnGoogleMap(mContext, item.get("address"));
			Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
			mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("food_note_page")
		        .setAction("show_on_map")
		        .setLabel(item.get("show_on_map"))
		        .setValue(0)
		        .build());
		}
	};
	
	/**
	 * Favorite toggle. Membership is checked against the stored favorite-note list. The local list
	 * changes first. The linked restaurant is starred or unstarred only when hasDetailInfo finds
	 * it offline. The whole favorite array is then sent with the user token if logged in. Removing
	 * while logged out shows a login prompt; adding while logged out does not.
	 */
	private View.OnClickListener setFavoriteListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			FoodNoteItem item = list.get(v.getId());
			if(BlogFavoriteManager.isInArr(item.get("id"), BlogFavoriteManager.getFavoriteFoodNoteArrayList(mContext))){
				//remove from favorites
				BlogFavoriteManager.addFavoriteFoodNoteToLocal(mContext, item.toString(), false);
				
				if(hasDetailInfo(item)){
					FavoriteManager.setAsFavorite(mContext, FoodListUtils.getSpecificShopItem(item.get("restaurant_id")), 0);
				}
								
				//for cloud sync
				if(UserHelper.isLogin(mContext)){
					FavoriteSyncHelper.setFavoriteUpdateTime(mContext, "blog_fav");
					FavoriteSyncHelper.setUserBlogFavoriteToCloud(mContext, BlogFavoriteManager.getFavoriteFoodNoteArr(mContext), UserHelper.getSingleInstance().getUserPojo().getUserToken());
				}else{
					UserHelper.showPromoteLoginDialog(mContext);
				}
				
				Toast.makeText(mContext, "已取消收藏", Toast.LENGTH_SHORT).show();
				
			}else{
				//add to favorites
				BlogFavoriteManager.addFavoriteFoodNoteToLocal(mContext, item.toString(), true);
				
				if(hasDetailInfo(item)){
					FavoriteManager.setAsFavorite(mContext, FoodListUtils.getSpecificShopItem(item.get("restaurant_id")), 1);
				}
					
				if(item.get("restaurant_id") != null){
					item.get("restaurant_id");
				}
				//for cloud sync
				if(UserHelper.isLogin(mContext)){
					FavoriteSyncHelper.setFavoriteUpdateTime(mContext, "blog_fav");
					FavoriteSyncHelper.setUserBlogFavoriteToCloud(mContext, BlogFavoriteManager.getFavoriteFoodNoteArr(mContext), UserHelper.getSingleInstance().getUserPojo().getUserToken());
				}
				
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();				
			}
			// Rebinding makes getView read the favorite list again, so the filled or empty star
			// swaps for this row.
			notifyDataSetChanged();
			
			//add for analytics
			Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
			mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("food_note_page")
				        .setAction("set_favorite")
				        .setLabel(item.get("id"))
				        .setValue(0)
				        .build());
		}
	};  
	
	/**
	 * Opens the data-error and suggestion screen only if the network check passes, after setting
	 * that screen's static foodItem to null.
	 */
	private View.OnClickListener showDetailInfoAddStoreListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			FoodNoteItem item = list.get(v.getId());
			Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
			mTracker.send(new HitBuilders.EventBuilder()
			        .setCategory("food_note_page")
			        .setAction("show_detail_info_add_store")
			        .setLabel("show_detail_info_add_store")
			        .setValue(0)
			        .build());
			if(ErrorHelper.checkNetworkWithToast(mContext)){
				Intent intent = new Intent();
				intent.setClass(mContext, FoodDataErrorReplyAndSuggestionActivity.class); 
			    ItemPOJO fooditem = new ItemPOJO();
				fooditem.setAddress(item.get("address"));
			    FoodDataErrorReplyAndSuggestionActivity.foodItem = null;
			    mContext.startActivity(intent);
			}
		}
	};
	
	/**
	 * Does nothing unless hasDetailInfo is true. It looks the restaurant up again and shows its
	 * detail screen, or offers a database update when the record has no usable name.
	 */
	private View.OnClickListener showDetailInfoListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			FoodNoteItem item = list.get(v.getId());
			if(hasDetailInfo(item)){
				Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				mTracker.send(new HitBuilders.EventBuilder()
				        .setCategory("food_note_page")
				        .setAction("show_detail_info")
				        .setLabel("show_detail_info")
				        .setValue(0)
				        .build());
				FoodNoteItem itemtemp = item;
				ItemPOJO foodItem = FoodListUtils.getSpecificShopItem(itemtemp.get("restaurant_id"));
				// hasDetailInfo only requires a non-null record, so a record found with an empty
				// name still reaches the update dialog here instead of the detail screen.
				if(foodItem != null && foodItem.getName() != null && foodItem.getName().length() != 0){
					// The item travels through a static field, not the intent, and is assigned
					// before the activity starts.
					FoodDetailActivity.foodItem = foodItem;
					Intent i = new Intent(mContext, FoodDetailActivity.class);
					mContext.startActivity(i);
				} else {
					new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
					.setTitle("更新資料庫")
					.setMessage("請更新離線資料庫，即可取得此店家資訊")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				    	 @Override
						public void onClick(DialogInterface dialog, int which) {
				    		 Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
							 t.send(new HitBuilders.EventBuilder()
									.setCategory("setting_page")
									.setAction("update_database_success")
									.setLabel("update_database_success_from_note")
									.setValue(0)
									.build());
				    		// Only the database update is started here; the list itself is not
				    		// reloaded.
				    		DbHelper.doUpdateDb(mContext);
				    	 }  })
				    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
				    	 } })
					.create()
					.show();
				} 
			}			
		}
	};

	/**
	 * Private; it is reached only through the public four-argument constructor, so the ad flag is
	 * always initialised.
	 */
	private FoodNoteAdapter(Activity c, List<FoodNoteItem> l){
		mContext = c;
		list = l;
	}
	
	/**
	 * Converts each JSON object into a FoodNoteItem. A JSONException ends the loop but keeps the
	 * items parsed so far: with five entries and a bad one at index 3, the list holds indices 0 to
	 * 2.
	 */
	private FoodNoteAdapter(Activity c, JSONArray noteArr){
		mContext = c;
		List<FoodNoteItem> noteItemArr = new ArrayList<>();
		try {
			for (int i = 0; i < noteArr.length(); i++) {
				FoodNoteItem item = new FoodNoteItem(noteArr.getJSONObject(i));
				noteItemArr.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		list = noteItemArr;
	}
	
	/**
	 * Replaces a null list with an empty one, so the result is never null. It returns the live
	 * list, so callers who change it must call notifyDataSetChanged themselves.
	 */
	public List<FoodNoteItem> getList() {
		if(list == null){
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Unlike updateData, this does not notify the list view.
	 */
	public void setList(List<FoodNoteItem> list) {
		this.list = list;
	}
	
	/**
	 * The dialog's item index selects the action: 0 map search, 1 copy address, 2 report by mail.
	 * Each analytics label reads an item field named after its action.
	 */
	private void showLongClickDialog(final FoodNoteItem item){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
		builder.setTitle("食記ID" + item.get("id"))
		       .setItems(new String[]{"看地圖", "複製地址", "回報錯誤"}, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		               // The 'which' argument contains the index position of the selected item
		        	   if(which == 0){
		        		   MapUtils.searchAddressOnGoogleMap(mContext, item.get("address"));
		        		   Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
		 					mTracker.send(new HitBuilders.EventBuilder()
		 								.setCategory("food_note_page")
		 						        .setAction("item_long_click")
		 						        .setLabel(item.get("searchGoogleMap"))
		 						        .setValue(0)
		 						        .build());
		        	   }else if(which == 1){
		        		   copyInfo(item.get("address"), true);
		        		   Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
		 					mTracker.send(new HitBuilders.EventBuilder()
		 								.setCategory("food_note_page")
		 						        .setAction("item_long_click")
		 						        .setLabel(item.get("copyInfo"))
		 						        .setValue(0)
		 						        .build());
		        	   }else if(which == 2){
		        		   foodNoteErrorReply(item);
		        		   Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
		 					mTracker.send(new HitBuilders.EventBuilder()
		 								.setCategory("food_note_page")
		 						        .setAction("item_long_click")
		 						        .setLabel(item.get("foodNoteErrorReply"))
		 						        .setValue(0)
		 						        .build());
		        	   }
		           }
		    });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Runs only after the network check passes. The mail body starts with a header, then the
	 * note's "ID:" and "Title:" lines, a blank line, and the instruction text ending in a
	 * separator line. For id 42 and title Noodles, those two lines read "ID: 42" and "Title:
	 * Noodles".
	 */
	private void foodNoteErrorReply(FoodNoteItem item){
		if(ErrorHelper.checkNetworkWithToast(mContext)){
			String subject = "食在方便-食記資訊回報" ;
			String content = "請在此註明錯誤之處，並點擊右上角送出，謝謝！\n\n"
							+ "===========\n";
			String s = "食記資訊:";
			
			s += "\nID: " + item.get("id");
			s += "\nTitle: " + item.get("title") + "\n";
			
			CommonUtils.sendMail(mContext, subject, s + "\n" + content);
		}
	}
	
	/**
	 * isAddress changes only the toast text; the text is copied with ClipboardManager.setText.
	 */
	private void copyInfo(String str, boolean isAddress){
		ClipboardManager myClipBoard = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
		myClipBoard.setText(str);

		Toast.makeText(mContext, isAddress? "店家地址已複製" : "店家名稱已複製", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Delegates to the private constructor, then stores the search and near flags and reads the ad
	 * setting once.
	 */
	public FoodNoteAdapter(Activity c, List<FoodNoteItem> l, boolean foodNoteSearch, boolean isNear){
		this(c, l);
		isFoodNoteSearch = foodNoteSearch;
		this.isNear = isNear;
		isNativeAdEnable = NativeAdHelper.shouldShowLargeNativeAd();
	}
	
	/**
	 * Same setup as the list constructor, except that the notes are parsed from JSON first.
	 */
	public FoodNoteAdapter(Activity c, JSONArray l, boolean foodNoteSearch, boolean isNear){
		this(c, l);
		isFoodNoteSearch = foodNoteSearch;
		this.isNear = isNear;
		isNativeAdEnable = NativeAdHelper.shouldShowLargeNativeAd();
	}
	
	/**
	 * Set this before rows are first bound, because it does not refresh existing rows.
	 */
	public void setIsSimpleView(boolean isSimple){
		isSimpleView = isSimple;
	}
	
	public boolean getIsNativeAdEnable(){
		return isNativeAdEnable;
	}
	
	/**
	 * View holder stored in each row's tag. In the simple layout the view-count, button, info-text
	 * and star fields stay null, so getView touches them only when isSimpleView is false.
	 */
	private static class FoodNoteTag {
		TextView title;
		TextView date;
		TextView author;
		TextView viewNumber;
		TextView distance;
		TextView downLeftText;
		TextView detailInfoText;
		ImageView image;	
		View btnDistance;
		View btnFavorite;
		View favImg;
		View emptyFavImg;
		View btnDetailInfo;
	}
	
	/**
	 * Looked up lazily from the Activity the first time a row is inflated, then reused.
	 */
	private LayoutInflater getInflater(){
		if(inflater == null){
			inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}
	
	/**
	 * Keeps the given list reference without copying it, and redraws.
	 */
	public void updateData(List<FoodNoteItem> dataSet){
		this.list = dataSet;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Ads are counted only when there are more than 4 notes. The same 4 and 6 are passed in
		// getItem and getView, and all three must match or positions misalign.
		if(isNativeAdEnable && list.size() > 4){
			return NativeAdHelper.getListCountWithAD(list.size(), 4, 6);
		}
		return list.size();
	}

	@Override
	public FoodNoteItem getItem(int position) {
		int i = position;
		if(isNativeAdEnable){
			// Converts an adapter position to a list index by skipping the ad slots before it.
			i = NativeAdHelper.getNativeConsideredListPosition(position, 4, 6);
		}
		return list.get(i);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("ConstantConditions")
	public View getView(int position, View convertView, ViewGroup parent) {
		final FoodNoteItem item = getItem(position);
		
		// Ad rows return the helper's view directly and never touch convertView or the holder.
		if(isNativeAdEnable && NativeAdHelper.isAdPosition(position, 4, 6)){
			View foodnoteAdView = NativeAdHelper.getSingleInstance().getFoodnoteAdView(mContext);
			return foodnoteAdView;
		} else {
		
			FoodNoteTag tag;
			
			// A view with no tag is treated as new: it is inflated and a holder is attached.
			if(convertView == null || convertView.getTag() == null){
				tag = new FoodNoteTag();
				if(isSimpleView){
					convertView =  getInflater().inflate(R.layout.simple_food_note_item, null);
				} else {
					convertView =  getInflater().inflate(R.layout.food_note_item, null);
					tag.viewNumber = (TextView)convertView.findViewById(R.id.view_number);
					tag.btnDistance = convertView.findViewById(R.id.food_note_distance_container);
					tag.btnFavorite = convertView.findViewById(R.id.food_note_item_favorite_container);
					tag.btnDetailInfo = convertView.findViewById(R.id.food_note_item_info_container);
					tag.detailInfoText = (TextView)convertView.findViewById(R.id.info_text);
					tag.favImg = convertView.findViewById(R.id.food_note_item_star_img);
					tag.emptyFavImg = convertView.findViewById(R.id.food_note_item_star_img_black);					
				}
				tag.image = (ImageView)convertView.findViewById(R.id.image);
				tag.title = (TextView)convertView.findViewById(R.id.food_note_title);
				tag.date = (TextView)convertView.findViewById(R.id.food_note_date);
				tag.author = (TextView)convertView.findViewById(R.id.food_note_author);
				tag.distance = (TextView)convertView.findViewById(R.id.distance_text);
				convertView.setTag(tag);   
				
			}else{
				tag = (FoodNoteTag)convertView.getTag();
			}
			
			// Simple rows load the photo at 210x140. Full rows use getNoteWidth with a height of
			// two thirds, so a 720-pixel-wide screen gives 720x480. Any failure, including
			// OutOfMemoryError, is only logged, and the row is bound without a photo.
			try {
				if(isSimpleView){
					Glide.with(mContext)
							.load(item.getPhotoUrl(210, 140))
							.centerCrop()
							.placeholder(R.drawable.list_notes_photo_default)
							.crossFade()
							.into(tag.image);
				}else{
					Glide.with(mContext)
							.load(item.getPhotoUrl(getNoteWidth(), getNoteWidth() * 2 / 3))
							.centerCrop()
							.placeholder(R.drawable.list_notes_photo_default)
							.crossFade()
							.into(tag.image);
				}				
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reads "distance" first and falls back to "ITEM_DISTANCE". A missing or unparsable
			// value becomes 0, which shows the map label instead of a distance.
			String d = item.get("distance");
			if(d == null){
				d = item.get("ITEM_DISTANCE");
			}
			try {
				if(d != null){
					distance = Double.parseDouble(d);
				}else{
					distance = 0;
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
				distance = 0;
			}	
			
			tag.title.setText(item.get("title"));
			
			if (distance > 0){
				// A positive value is multiplied by 111.0 before CommonUtils.convertDistance
				// formats it.
				tag.distance.setText(CommonUtils.convertDistance(mContext, (double)(distance * 111.0)));
			} else {
				tag.distance.setText("看地圖");
			}
			
			String author = item.get("author");
			String publictime = item.get("publictime");		
			
			// The date is the first ten characters of publictime. If that field is null or
			// shorter, the exception is caught after the author is set, and the date view keeps
			// the text from its last use.
			try {
				
				tag.author.setText(author + "  ");
				String time = (new String(publictime.substring(0,10)));
				tag.date.setText(time);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}		  
			
			// The same list index that getItem resolved is stored in each clickable view's id
			// below.
			int finalPosition = position;
			if(isNativeAdEnable){
				finalPosition = NativeAdHelper.getNativeConsideredListPosition(position, 4, 6);
			}
			
			//list position as view id, read back by the click listeners
			tag.image.setId(finalPosition);
			tag.image.setOnClickListener(mListener);
			tag.image.setOnLongClickListener(mLongClickListener);
			tag.title.setId(finalPosition);
			tag.title.setOnClickListener(mListener);
			tag.title.setOnLongClickListener(mLongClickListener);
			
			if (!isSimpleView) {
					// A hit count of "0" leaves the view empty; otherwise the count is shown
					// followed by the viewed suffix, so "35" is shown as 35 with that suffix.
					tag.viewNumber.setText(item.get("total_hit").equals("0")? "" : item.get("total_hit") + "人看過");
							
					// Favorite state is read from storage on every bind, which is how the
					// notifyDataSetChanged in the favorite toggle updates the star.
					if(BlogFavoriteManager.isInArr(item.get("id"), BlogFavoriteManager.getFavoriteFoodNoteArrayList(mContext))){
						tag.favImg.setVisibility(View.VISIBLE);
						tag.emptyFavImg.setVisibility(View.GONE);
					}else{
						tag.favImg.setVisibility(View.GONE);
						tag.emptyFavImg.setVisibility(View.VISIBLE);
					}
					
					tag.btnDistance.setId(finalPosition);
					tag.btnDistance.setOnClickListener(showOnMapListener);
					
					tag.btnFavorite.setId(finalPosition);
					tag.btnFavorite.setOnClickListener(setFavoriteListener);
					
					// The info container is always visible; only its text and icon depend on
					// hasDetailInfo, and the update-name icon is always hidden.
					tag.btnDetailInfo.setVisibility(View.VISIBLE);
							 
					if(!hasDetailInfo(item)){
						tag.detailInfoText.setText("");
						tag.btnDetailInfo.findViewById(R.id.food_note_info_img).setVisibility(View.GONE);
						tag.btnDetailInfo.findViewById(R.id.food_note_info_update_name_img).setVisibility(View.GONE);
					} else {
						tag.detailInfoText.setText("餐廳資訊");
						tag.btnDetailInfo.findViewById(R.id.food_note_info_img).setVisibility(View.VISIBLE);
						tag.btnDetailInfo.findViewById(R.id.food_note_info_update_name_img).setVisibility(View.GONE);
					}
					tag.btnDetailInfo.setId(finalPosition);
					tag.btnDetailInfo.setOnClickListener(showDetailInfoListener);
			}
		
			return convertView;
		
		}
	}

	/**
	 * Reads the screen width once and never returns less than 480: a width of 360 gives 480, and
	 * 1080 gives 1080. A reading of 0 is not cached, so it is read again next time.
	 */
	private int getNoteWidth() {
		if(noteWidth == 0){
			noteWidth = DeviceUtils.getScreenWidth(mContext);
		}
		int finalWidth = 480;
		
		if(noteWidth > 480){
			finalWidth = noteWidth;
		}
		return finalWidth;
	}
	
	/**
	 * True only when restaurant_id is non-empty and the offline lookup returns a record; a null
	 * item gives false.
	 */
	private boolean hasDetailInfo(FoodNoteItem item){
		boolean hasDetail = false;

		if(item != null){
			String restaurant_id = item.get("restaurant_id");
			if(restaurant_id != null && restaurant_id.length() != 0){
				ItemPOJO foodItem = FoodListUtils.getSpecificShopItem(restaurant_id);
				if(foodItem != null){
					hasDetail = true;
				}
			}
		}
		return hasDetail;
	}
			
}
