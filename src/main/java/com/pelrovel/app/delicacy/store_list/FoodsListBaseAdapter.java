/*
 * Binds a list of ItemPOJO to list rows, can interleave native ad rows, and wires per-row actions
 * for messages, favorites and thumbs. getCount, getItem and getView map adapter positions to list
 * indexes through NativeAdHelper with the same pair of constants, so a change to that pair in one
 * call must be made in all three. Row views are recycled through a FoodItemHolder stored as the
 * view tag. Each bind sets the visibility of the views it handles again so that a previous item's
 * state does not carry over. Per-item data such as scores, ratings, message counts, prices, board
 * text and coupons comes from static helpers keyed by the item's index string.
 */
package com.pelrovel.app.delicacy.store_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.ad.NativeAdHelper;
import com.pelrovel.app.delicacy.billing.BoardInfoHelper;
import com.pelrovel.app.delicacy.billing.ItemBoardInfoPOJO;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.coupon.CouponInfoHelper;
import com.pelrovel.app.delicacy.coupon.CouponItemPojo;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteSyncHelper;
import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.message.UserMsgActivity;

import java.util.ArrayList;

public class FoodsListBaseAdapter extends BaseAdapter {

	/**
	 * An Activity rather than a plain Context, because the listeners start activities and show
	 * dialogs from it.
	 */
	private Activity context;
    /**
     * Held by reference, not copied: sorting this same list in place, for example with SortHelper,
     * changes the row order at the next notifyDataSetChanged.
     */
    private ArrayList<ItemPOJO> arr;
    private boolean isSimpleView = false;
    private boolean hidePhoto = false;
    private boolean isUnderAPI11 = false;
    private boolean isNativeAdEnable = false;
    
    public FoodsListBaseAdapter (Activity mContext, ArrayList<ItemPOJO> sourceArr) {
        context = mContext;
        if (sourceArr == null) {
        	arr = new ArrayList<ItemPOJO>();
        }
        else {
            arr = sourceArr;
        }

        // Order matters here: the saved setting is first overridden to show photos on Wi-Fi, then
        // EnvProperty.IS_FROM_PUSH hides them anyway, so push mode wins over Wi-Fi.
        hidePhoto = SettingHelper.readHidePhotoFlag(mContext);
        if (DeviceUtils.isConnectedWifi(mContext)) {
            hidePhoto = false;
        }
        if (EnvProperty.IS_FROM_PUSH) {
            hidePhoto = true;
        }
        // Recorded once so that getView can skip View.setAlpha, which the platform provides only
        // from API 11.
        if (DeviceUtils.getSDKVersion() < 11) {
            isUnderAPI11 = true;
        }
        // Read once at construction. setIsNativeAdEnable can replace it later, but it does not
        // notify the list, so the row count changes only after the next notifyDataSetChanged.
        isNativeAdEnable = NativeAdHelper.shouldShowSmallNativeAd() ;
    }
    
    /**
     * The layout is chosen only when a row is inflated, so recycled rows keep the layout they were
     * created with after this flag changes.
     */
    public void setIsSimpleView(boolean isSimple) {
    	isSimpleView = isSimple;
    }
    
    public void setIsNativeAdEnable(boolean isNativeEnable) {
    	isNativeAdEnable = isNativeEnable;
    }
    
    public void changeSourceArr(ArrayList<ItemPOJO> sourceArr) {
    	arr = sourceArr;
    	notifyDataSetChanged();
    }
    
    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<ItemPOJO> getCurrentArr() {
    	return arr;
    }
    
    @Override
    public int getCount() {
    	// Ad rows are counted only when the list holds more than 5 items. NativeAdHelper then
    	// works out the total row count from the item count and the same two constants used in
    	// getItem and getView.
    	if(isNativeAdEnable && (arr.size()>5) ) {
    		return NativeAdHelper.getListCountWithAD(arr.size(), 
    												5, 
    												13);
    	}
    	else {
    		return arr.size();
    	}
    }
    
    @Override
    public Object getItem(int position) {
    	// Turns an adapter position into a list index, stepping past ad rows when ads are on. A
    	// position past the end of the list gives null, which getView shows as a hidden row. Any
    	// exception during the mapping falls back to the last list item.
    	int newPosition = position;
    	try {
    		if(isNativeAdEnable) {
        		newPosition = NativeAdHelper.getNativeConsideredListPosition(position, 
                        5, 
                        13);
        	}
    		if (newPosition >= arr.size()) {
    			return null;
    		}
    		else {
    			return arr.get(newPosition);
    		}
		} catch (Exception e) {
			e.printStackTrace();
	        return arr.get(arr.size()-1);
		}
    	
    }
    
    @Override
    public long getItemId(int position) {
        // Row ids are not used, and every row reports 0.
        return 0;
    }
    
    /**
     * Lets the user pick a favorite type for the row at an adapter position, stores it locally and
     * redraws the list. When the user is logged in, it also uploads the whole local favorite list.
     */
    private void showSetStarPointDialog(final Activity context, final int currentPosition) {
		
		String[] foodComment=context.getResources().getStringArray(R.array.set_favorite_type_list);
		new AlertDialog.Builder(context,R.style.AlertDialogTheme)
		.setTitle("選擇最愛類型")
		.setItems(foodComment, new DialogInterface.OnClickListener() {
			

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dialog choices map to favorite types: choices 0, 1 and 2 become types 1, 2 and
				// 3, and choice 3 becomes 0. Any other index also leaves 0.
				int favType = 0;
				if (which == 0) {
					favType = 1;
				}
				else if (which == 1) {
					favType = 2;
				}
				else if (which == 2) {
					favType = 3;
				}
				else if (which == 3) {
					favType = 0;
				}
				// Type 0 is logged as a removal and any other type as set-as-favorite, with the
				// type as the event label.
				if (favType == 0) {
					TrackerManager.getTracker
										(MyApplication.TrackerName.APP_TRACKER, context)
										.send(
													new HitBuilders.EventBuilder()
													        .setCategory("main_list_page")
													        .setAction("item_removeFavorite")
													        .setLabel("" + favType)
													        .setValue(0)
													        .build()
										);
				}
				else {
					TrackerManager.getTracker
										(MyApplication.TrackerName.APP_TRACKER, context)
										.send(
													new HitBuilders.EventBuilder()
													        .setCategory("main_list_page")
													        .setAction("item_setAsFavorite")
													        .setLabel("" + favType)
													        .setValue(0)
													        .build()
										);
					
				}
				// currentPosition is an adapter position, so getItem maps it past any ad rows
				// before the favorite is stored.
				FavoriteManager.setAsFavorite(context, (ItemPOJO) getItem(currentPosition), favType);
				listRefresh();
				
				
				if(UserHelper.isLogin(context)) {
					// The whole local favorite array is sent, not only the changed item, together
					// with the logged-in user's token.
					FavoriteSyncHelper.setFavoriteUpdateTime(context, "fav");
					FavoriteSyncHelper.setUserFavoriteToCloud(context, 
																FavoriteManager.getFavJsonArrFromLocal(context), 
																UserHelper.getSingleInstance().getUserPojo().getUserToken());
				}
				else {
					// For a logged-out user the local change stays and a login prompt is shown
					// instead of the upload.
					UserHelper.showPromoteLoginDialog(context);
				}
				Toast.makeText(context, "已完成", Toast.LENGTH_SHORT).show();
			}
			
			
		}).create().show();
		
	}
    
    /**
     * A count of zero or less shows a prompt text instead of a number; a null view is ignored.
     */
    private void setMsgNumToView(int totalMsgNum, TextView userMsgText) {
		if (userMsgText != null) {
			if (totalMsgNum <= 0) 
				userMsgText.setText("寫評論");
			else {
				userMsgText.setText(""+totalMsgNum+"則");
			}
		}
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Ad positions are checked before getItem, so ad rows never reach the item-binding code
        // and the ad view is returned as is.
        if(isNativeAdEnable) {
            if( NativeAdHelper.isAdPosition(position, 
                                            5, 
                                            13) ) {
            	View view = NativeAdHelper.getSingleInstance().getSmallAdView(context, position);
            	return view;
            }
        }
        
        // Captured by the favorite listener so the dialog acts on the position this row was bound
        // to.
        final int finalPosition = position; // final position for onclick
        final ItemPOJO pojo = (ItemPOJO) getItem(position);
        
        final FoodItemHolder holder;
        
        // Reuse holder
        View.OnClickListener userMessageListener = null;
        View.OnClickListener favListener = null;
        View.OnClickListener commentListener = null;
        
        // A view without a holder tag cannot be rebound as an item row, so it is replaced by a
        // fresh inflation of the simple or full layout.
        if (convertView == null || convertView.getTag() == null) {
        	LayoutInflater inflater = LayoutInflater.from(context);
        	if(isSimpleView)
        		convertView = inflater.inflate(R.layout.simple_foods_list_item, null);
        	else
        		convertView = inflater.inflate(R.layout.foods_list_item, null);
        
	        holder = new FoodItemHolder();
	        
	        holder.itemView = convertView.findViewById(R.id.food_list_item_container);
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
	        holder.favoriteImg = convertView.findViewById(R.id.foods_list_item_favorite);
	        holder.favoriteImgBlack = convertView.findViewById(R.id.foods_list_item_favorite_black);
	        
	        holder.couponText = (TextView)convertView.findViewById(R.id.foods_list_item_coupon);
	        
	        // Photo visibility is set only at inflation. hidePhoto does not change after
	        // construction, so recycled rows still match it.
	        if(hidePhoto ) {
	        	holder.itemImg.setVisibility(View.GONE);
	        }
	        else {
	        	holder.itemImg.setVisibility(View.VISIBLE);
	        }
	        
	        
	        convertView.setTag(holder);
	        // Extra tags keyed by container ids store the listeners. View.setTag(int, Object)
	        // accepts only app resource ids, which these R.id values are. On first inflation the
	        // stored values are still null.
	        convertView.setTag(holder.userMessageContainer.getId(), userMessageListener);
	        convertView.setTag(holder.favoriteImgContainer.getId(), favListener);
	        convertView.setTag(holder.itemCommentContainer.getId(), commentListener);
        }
        else {
        	holder = (FoodItemHolder) convertView.getTag();
        
	        userMessageListener = (View.OnClickListener) convertView.getTag(holder.userMessageContainer.getId());
	        favListener = (View.OnClickListener) convertView.getTag(holder.favoriteImgContainer.getId());
	        commentListener = (View.OnClickListener) convertView.getTag(holder.itemCommentContainer.getId());
	        
        }
        
        // A null item, from a position past the list end, hides the row's container rather than
        // removing the row.
        if(pojo == null) {
        	holder.itemView.setVisibility(View.GONE);
        }
        else {
        	holder.itemView.setVisibility(View.VISIBLE);
        	String item_name = pojo.getName();
    		String item_source = pojo.getSource();
    		String item_distance = ""+pojo.getDistance();
    		String index = pojo.getIndex();
    		String itemAddress = pojo.getAddress();
    		String item_openTime = pojo.getOpenTime();
    		String foodType = pojo.getFoodType();

    		
    		// Favorite type 0 shows the black icon. Any other type shows the other icon, faded by
    		// an alpha chosen per type where API 11 or later allows it.
    		int starPoint = FavoriteManager.getFavoriteType(context, index);
    		if (starPoint == 0) {
    			holder.favoriteImg.setVisibility(View.GONE);
    			holder.favoriteImgBlack.setVisibility(View.VISIBLE);
    		}
    		else {
    			holder.favoriteImg.setVisibility(View.VISIBLE);
    			if(!isUnderAPI11) {
	    			holder.favoriteImg.setAlpha(FavoriteManager.getFavImgAlpha(starPoint));	
    			}
    			holder.favoriteImgBlack.setVisibility(View.GONE);
    		}
    		
    		// New listeners are built on every bind so they capture this row's current item, not
    		// the item a recycled view last showed.
    		userMessageListener = new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// Without a network the click only shows a toast and does nothing more.
                	if(ErrorHelper.checkNetworkWithToast(context)  == false)
    					return ;
    				
    				TrackerManager.getTracker
    									(MyApplication.TrackerName.APP_TRACKER, context)
    									.send(
    												new HitBuilders.EventBuilder()
    												        .setCategory("main_list_page")
    												        .setAction("item_viewMsg")
    												        .setLabel("item_viewMsg")
    												        .setValue(0)
    												        .build()
    									);
    				
    				Intent intent = new Intent(context, UserMsgActivity.class);
    				
    				// The whole item is passed to UserMsgActivity as the ITEM_POJO extra.
    				intent.putExtra("ITEM_POJO", pojo);
    				context.startActivity(intent);
                }
            };
            holder.userMessageContainer.setOnClickListener(userMessageListener);
            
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
                    UserCommentHandler.showSetThumbDialog(context, pojo, null, null, FoodsListBaseAdapter.this, false, true);
                }
            };
            holder.itemCommentContainer.setOnClickListener(commentListener);
            
            holder.itemNameText.setText(item_name);
            
            // Load View---------------------------------------------
    	   if(!hidePhoto ) {
    		   try {
    			   String url = PhotoHandler.getLoadCoverURL(index, foodType);
    			   PhotoHandler.LoadPhotoIntoView(context, holder.itemImg, url);
    		   } catch(Exception e) {
    			   e.printStackTrace();
    		   }
    		   
    	   }
           
           // The raw distance number is made into a string first; GeoHelper formats it for
           // display.
           holder.itemDistance.setText(GeoHelper.getDistanceDisplayStr(item_distance));
           
           holder.addressTextView.setText(itemAddress);
           
           // The simple layout reuses the score view to show the item's menu text.
           if(isSimpleView) {
        	   holder.goodStorePointTextView.setText(pojo.getMenu());
           }
           else {
               holder.goodStorePointTextView.setText(UserCommentHandler.getDisplayStoreScoreByIndex(index));
           }
    	   int goodNum = UserCommentHandler.getThumbsGoodNum(index);
           // Zero likes shows a prompt text; otherwise the count is shown followed by a suffix.
           holder.foodItemCommentText.setText( goodNum == 0? "給讚" : ""+goodNum+"人");
           
           
           int rating = UserCommentHandler.getRatingByIndex(index);
           // The rating is halved for the bar, so a rating of 7 shows as 3.5 stars.
           holder.ratingBar.setRating((rating/2f));
           if(!isUnderAPI11) {
	           float alphaFloat = UserCommentHandler.getRatingBarAlpha(rating);
	           holder.ratingBar.setAlpha(alphaFloat);
           }
           
           // Board text shows only when it exists, is not blank and does not contain a fixed
           // placeholder message. setSelected(true) gives the view the selected state that a
           // marquee-ellipsized TextView needs before it scrolls.
           ItemBoardInfoPOJO boardPojo = BoardInfoHelper.getBoardInfoPOJOById(index);
           if (boardPojo != null && (boardPojo.getBoardInfo().trim().isEmpty() == false)) {
        	   if (boardPojo.getBoardInfo().contains("暫時沒有公佈訊息") == false ) {
             	  holder.itemBoardInfoText.setVisibility(View.VISIBLE);
             	  holder.itemBoardInfoText.setText(boardPojo.getBoardInfo());
             	  holder.itemBoardInfoText.setSelected(true);
        	   }
        	   else {
             	  holder.itemBoardInfoText.setVisibility(View.GONE);
        	   }
           	   
             }
             else {
             	holder.itemBoardInfoText.setVisibility(View.GONE);
             }
           
           // When coupons are disabled, getView does not set this view's visibility.
           if(EnvProperty.isCouponEnable) {
           	CouponItemPojo couponPojo = CouponInfoHelper.getCouponInfoPOJOByStoreId(index);
           	if(couponPojo != null) {
           		holder.couponText.setVisibility(View.VISIBLE);
           		holder.couponText.setText(CouponInfoHelper.getDiscountText(couponPojo));
           	}
           	else {
           		holder.couponText.setVisibility(View.GONE);
           	}
           }
           int msgNum = UserCommentHandler.getSingleMsgNum(index);
           setMsgNumToView(msgNum, holder.userMsgText);

           String price = UserCommentHandler.getItemPriceStr(index);
           holder.itemPriceText.setText(price);
           // An empty price string hides the whole price container, not just the text.
           if(price.length()==0) {
        	   holder.itemPriceTextContainer.setVisibility(View.GONE);
           }
           else {
        	   holder.itemPriceTextContainer.setVisibility(View.VISIBLE);
           }
           
           // Source labels are matched by substring in this order, and the first match wins. Every
           // branch sets all five tags, so a recycled row does not keep another item's tag. For
           // example, a source containing both 精選 and 無 shows only the choice tag.
           if(item_source.contains("精選")) {
             	holder.sourceTagVip.setVisibility(View.GONE);
             	holder.sourceTagNew.setVisibility(View.GONE);
             	holder.sourceTagEat.setVisibility(View.GONE);
             	holder.sourceTagChoice.setVisibility(View.VISIBLE);
             	holder.sourceTagVery.setVisibility(View.GONE);
           }
           else if(item_source.contains("無")) {
        	   	holder.sourceTagVip.setVisibility(View.GONE);
        		holder.sourceTagNew.setVisibility(View.GONE);
        		holder.sourceTagEat.setVisibility(View.VISIBLE);
        		holder.sourceTagChoice.setVisibility(View.GONE);
        		holder.sourceTagVery.setVisibility(View.GONE);
           }
           else if(item_source.contains("非凡")) {
        	   holder.sourceTagVip.setVisibility(View.GONE);
       		   holder.sourceTagNew.setVisibility(View.GONE);
       		   holder.sourceTagEat.setVisibility(View.GONE);
       		   holder.sourceTagChoice.setVisibility(View.GONE);
       		   holder.sourceTagVery.setVisibility(View.VISIBLE);
           }
           else if(item_source.contains("月費")) {
       		   holder.sourceTagVip.setVisibility(View.VISIBLE);
      		   holder.sourceTagNew.setVisibility(View.GONE);
      		   holder.sourceTagEat.setVisibility(View.GONE);
      		   holder.sourceTagChoice.setVisibility(View.GONE);
      		   holder.sourceTagVery.setVisibility(View.GONE);
      		   
      		   // This event is sent each time such a row is bound, including when it scrolls back
      		   // into view.
      		   TrackerManager.getTracker
								(MyApplication.TrackerName.APP_TRACKER, context)
								.send(
											new HitBuilders.EventBuilder()
											        .setCategory("store_shown")
											        .setAction("vip")
											        .setLabel(item_name)
											        .setValue(0)
											        .build()
								);
           }
           else {
               // Other sources show the new tag only when FoodsDataOperator reports the parsed
               // index as new. Otherwise the new tag is INVISIBLE, so it keeps its space, and the
               // other four tags are GONE.
               try {
				if(FoodsDataOperator.getInstance().isNewComingItem(Integer.parseInt(index)) == true) {
                       holder.sourceTagNew.setVisibility(View.VISIBLE);
                       holder.sourceTagVip.setVisibility(View.GONE);
                       holder.sourceTagEat.setVisibility(View.GONE);
                       holder.sourceTagChoice.setVisibility(View.GONE);
                       holder.sourceTagVery.setVisibility(View.GONE);
                   }
                   else {
                       holder.sourceTagNew.setVisibility(View.INVISIBLE);
                       holder.sourceTagVip.setVisibility(View.GONE);
                       holder.sourceTagEat.setVisibility(View.GONE);
                       holder.sourceTagChoice.setVisibility(View.GONE);
                       holder.sourceTagVery.setVisibility(View.GONE);
                   }
				
			} catch (NumberFormatException e) {
				// An index that is not a number is treated the same as an item that is not new.
				holder.sourceTagNew.setVisibility(View.INVISIBLE);
               holder.sourceTagVip.setVisibility(View.GONE);
               holder.sourceTagEat.setVisibility(View.GONE);
               holder.sourceTagChoice.setVisibility(View.GONE);
               holder.sourceTagVery.setVisibility(View.GONE);
			}
            
           }
           // getOpenStatus can be called twice. Any status other than open or closed hides both
           // icons.
           if(OpenTimeHelper.getOpenStatus(context, item_openTime) == EnvProperty.OPEN_TIME_STATUS_OPEN) {
           	holder.opennowImg.setVisibility(View.VISIBLE);
               holder.closednowImg.setVisibility(View.INVISIBLE);
           }
           else if(OpenTimeHelper.getOpenStatus(context, item_openTime) == EnvProperty.OPEN_TIME_STATUS_CLOSED) {
           	holder.opennowImg.setVisibility(View.INVISIBLE);
               holder.closednowImg.setVisibility(View.VISIBLE);
           }
           else {
           	holder.opennowImg.setVisibility(View.INVISIBLE);
               holder.closednowImg.setVisibility(View.INVISIBLE);
           }
           
        }
        
        
        
        return convertView;
    }
    
    /**
     * Used by the favorite dialog to redraw rows after a change.
     */
    private void listRefresh() {
        notifyDataSetChanged();
    }
    
    /**
     * Caches a row's child views once per inflation so that rebinding avoids repeated findViewById
     * calls. It is stored as the row view's tag.
     */
    public static class FoodItemHolder {
    	
        /**
         * The row container that getView hides for null items.
         */
        public View itemView = null;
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

        TextView couponText = null;
        
        RatingBar ratingBar = null;
    }
    
}
