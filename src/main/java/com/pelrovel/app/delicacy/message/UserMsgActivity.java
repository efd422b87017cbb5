/*
 * Shows the user comments for one store as a list, with a thumbs summary header, and lets the user
 * like or unlike each comment or report it by mail. The store comes from an ITEM_POJO extra or
 * from the static index and item_name fields. If the shared static msgList is already filled, the
 * list is built at once; otherwise it is fetched from the server as a JSON array, parsed by
 * UserCommentHandler and then shown. Each like or unlike is applied locally right away, and the
 * net change per message is kept in cacheThumbMap. All pending changes are uploaded as one batch
 * from onDestroy, which also clears the static fields.
 */
package com.pelrovel.app.delicacy.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.ad.InterAdHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.http.HttpRestClient;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgActivity extends GAnalyticBaseActivity	{
	
	private ListView msgListView = null;
	private LayoutInflater inflater = null;
	private ItemPOJO itemPojo = null;

	/**
	 * Shared between instances: a non-null value at onCreate skips the fetch. It is filled by the
	 * server callback and set back to null in onDestroy. Each map holds one comment, keyed by
	 * UserCommentHandler constants.
	 */
	public static List<Map<String, String>> msgList = null;

	/**
	 * Set by the list adapters that open this screen without an ITEM_POJO extra: the store's index
	 * and name, and the list row's views that the write screen updates. Cleared in onDestroy.
	 */
	public static String index = null;
	public static String item_name = null;
	public static TextView providePriceTextView, thumbStoreScore, userMsgText;

	private TextView commentText = null;
	private AdView adView = null;
	/**
	 * Maps a message id to its pending thumb change (+1 or -1) that the server has not yet been
	 * told about. A second toggle of the same message removes the entry, because the two changes
	 * cancel out. Use getThumbCacheMap, which creates the map on first use.
	 */
	private HashMap<String,Integer> cacheThumbMap = null;
	
	private GestureDetectorCompat gDetect;
	/**
	 * Set in onDestroy so that HTTP callbacks arriving after the screen is gone skip building the
	 * UI or showing a dialog.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without an ITEM_POJO extra or a static index, no content view is set and nothing is
		// loaded.
		if( intent != null ) {
            itemPojo = (ItemPOJO)intent.getSerializableExtra("ITEM_POJO");
            // Builds a minimal item holding only the index and name, which is enough for the fetch
            // URL, the header and the thumb lookups.
            if ( itemPojo == null && index != null ) {
            	itemPojo = new ItemPOJO();
            	itemPojo.setIndex(index);
            	itemPojo.setName(item_name);
            }
            if ( itemPojo != null ) {              
            	// A list that is already loaded is reused without a network call.
            	if ( msgList != null ) {
            		uiInit();	
            	} else {
            		getMsgFromServer();
            	}
            }
		}
	}
	/**
	 * Shows the loading dialog, then requests the comments for itemPojo's index. Every callback
	 * dismisses the dialog. The three onFailure overrides cover failures whose body is a JSON
	 * array, a JSON object or a plain string, and each one goes through onMsgLoadFailed.
	 */
	private void getMsgFromServer() {
		LoadingHelper.showLoadingDialog(this);
        String url = "http://service.example/food/get_user_messages_by_id.php?_id="+itemPojo.getIndex();
		HttpRestClient.get(url, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LoadingHelper.dismissLoadingDialog();
				// The dialog is dismissed before this check so that it never stays on screen after
				// the activity is destroyed.
				if( destroyed ) {
					return;
				}
				msgList = UserCommentHandler.parseMsgToList( response.toString() );
				uiInit();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				onMsgLoadFailed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				onMsgLoadFailed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				onMsgLoadFailed();
			}
		});
	}
	/**
	 * Shows the error dialog and closes the screen, unless the activity is already destroyed.
	 */
	private void onMsgLoadFailed() {
		LoadingHelper.dismissLoadingDialog();
		if( !destroyed ) {
			ErrorHelper.showErrorAppearDialog(this);
			finish();
		}
	}
	/**
	 * Requires that msgList is non-null and itemPojo is set. Any exception while building the UI
	 * shows the error dialog and finishes the activity.
	 */
	private void uiInit() {
		setContentView(R.layout.msg_page);

		getSupportActionBar().setTitle(" 網友評論");
		
		inflater = (LayoutInflater) UserMsgActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		adInit();
		
		try {
			// With no comments, the write screen opens instead of an empty list. It is passed the
			// static row views, which are null when this screen was opened through ITEM_POJO.
			if( msgList.size() == 0 ) {
				// start doWriteMessage activity
				UserCommentHandler.doWriteMsg(this,itemPojo, 
						1, userMsgText, thumbStoreScore, providePriceTextView);
				finish();
			} else {
				msgListView = (ListView) findViewById(R.id.msg_page_listview);
				msgListView.setCacheColorHint( Color.TRANSPARENT );
				BaseAdapter adapter = new MsgAdaper();
				msgListView.setAdapter(adapter);
				msgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter serves msgList directly, so the list position is also the
						// index into msgList.
						Map<String, String> msgMap = msgList.get(position);
						if( msgMap == null ) {
							Log.e("QQQQ", "xxxxxxxx msgMap is null..");
						}
						showLongClickDialog(msgMap);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				TextView nameText = (TextView) findViewById(R.id.msg_title_item_name);
				nameText.setText(itemPojo.getName());
				
				// The counts come from UserCommentHandler for this store. For example, 3 good, 1
				// normal and 0 bad give " 3讚 1普 0再加油   總評：" followed by the conclusion built from
				// the score and the total of 4.
				int goodThumbs = UserCommentHandler.getThumbsGoodNum(itemPojo.getIndex());
				int normalThumbs = UserCommentHandler.getThumbsNormalNum(itemPojo.getIndex());
				int badThumbs = UserCommentHandler.getThumbsNotGoodNum(itemPojo.getIndex());
				int goodScore = UserCommentHandler.getGoodStoreScore( goodThumbs, normalThumbs, badThumbs);
				String str = " " + goodThumbs +"讚 " + normalThumbs + "普 " + badThumbs + "再加油";
				String conclusionStr = UserCommentHandler.getConclusionStr(goodScore, goodThumbs+normalThumbs+badThumbs);
				str += "   總評：" + conclusionStr;
				
				commentText = (TextView) findViewById(R.id.msg_title_item_comment);
				// When no thumbs exist at all, the summary and its arrow are hidden instead of
				// showing zeros.
				if( (goodThumbs+normalThumbs+badThumbs) == 0 ) {
					commentText.setVisibility(View.GONE);
					findViewById(R.id.msg_title_item_name_arrow).setVisibility(View.GONE);
				}
				else 
					commentText.setText(str);
				
				// The detector is only created on the list path. dispatchTouchEvent checks for
				// null because the empty-list path never sets it.
				gDetect = new GestureDetectorCompat(this, new GestureListener());
			}
		} catch ( Exception e) {
			e.printStackTrace();
			ErrorHelper.showErrorAppearDialog(this);
			finish();
		}
	}
	
	/**
	 * Every touch is fed to the gesture detector before normal dispatch, so a fling is seen even
	 * when the ListView handles the touch. The result is still taken from the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		if( gDetect != null ) {
			gDetect.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	    @Override
	    public boolean onDown(MotionEvent event) { 
	        // Returning true from onDown is what lets the detector go on to report the fling.
	        return true;
	    }

	    @Override
	    public boolean onFling(MotionEvent event1, MotionEvent event2, 
	            float velocityX, float velocityY) {
	    	// A downward fling shows the container, and an upward or purely horizontal one hides
	    	// it. For example, a fling from y=400 to y=520 gives +120, so the container becomes
	    	// visible.
	    	if( (event2.getY() - event1.getY()) > 0) {
	    		findViewById(R.id.msg_title_license_container).setVisibility(View.VISIBLE);
	    	} else {
	    		findViewById(R.id.msg_title_license_container).setVisibility(View.GONE);
	    	}
	        return true;
	    }
	}
	
	/**
	 * A long press on a comment opens a prefilled report mail for that comment.
	 */
	private void showLongClickDialog(final Map<String, String> msgMap) { 
		showMsgReportPage(itemPojo.getIndex(), itemPojo.getName(),
				msgMap.get(UserCommentHandler.ITEM_USER_MESSAGE),
				msgMap.get(UserCommentHandler.SEND_TIME),
				msgMap.get(UserCommentHandler.MSG_ID));
	  }
 	
    /**
     * The ad view stays as the layout set it until an ad loads; it is shown on load and hidden on
     * failure. Nothing is requested when AdManager says no ad should show.
     */
    private void adInit() {
    	if( msgList != null ) {
	    	adView = (AdView) findViewById(R.id.ad_view);
			if( adView != null ){
				if( AdManager.shouldShowAd(this) ) {
					adView.setAdListener(new AdListener(){
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							adView.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							adView.setVisibility(View.GONE);
						}
					});
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			}
    	}
    }
    
    private HashMap<String,Integer> getThumbCacheMap() {
    	if( cacheThumbMap == null ) {
    		cacheThumbMap = new HashMap<String, Integer>();
    	}
    	return cacheThumbMap;
    }


    /**
     * Row views are cached in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class MsgHolder {
    	TextView msg = null;
    	TextView nickName = null;
    	TextView sendTime = null;
    	ImageView medalIcon = null;
    	TextView msgThumbText = null;
    	
    	ImageView likeIcon = null;
    	ImageView unlikeIcon = null; 
    	View msgThumbContainer = null;
    }
    
    private class MsgAdaper extends BaseAdapter {
		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MsgHolder holder;
			
			// A recycled row is only reused when it carries a holder tag; otherwise a new row is
			// inflated.
			if (convertView != null && convertView.getTag() != null) {
				holder = (MsgHolder) convertView.getTag();
			} else {
				holder = new MsgHolder();
				convertView = inflater.inflate(R.layout.msg_dialog_list_item, null);	
				holder.msg = (TextView) convertView.findViewById(R.id.msg_dialog_item_msg_text);
				holder.nickName = (TextView) convertView.findViewById(R.id.msg_dialog_item_nickname_text);
				holder.sendTime = (TextView) convertView.findViewById(R.id.msg_dialog_item_send_time_text);
				holder.medalIcon = (ImageView) convertView.findViewById(R.id.msg_dialog_item_medal_img);
				
				holder.msgThumbText = (TextView) convertView.findViewById(R.id.msg_item_thumb_text);
				holder.msgThumbContainer = convertView.findViewById(R.id.msg_item_thumb_container);
				holder.likeIcon = (ImageView) convertView.findViewById(R.id.msg_item_thumb_img_like);
				holder.unlikeIcon = (ImageView) convertView.findViewById(R.id.msg_item_thumb_img_unlike); 
				
				convertView.setTag(holder);
			}
			
			final Map<String, String> obj = (Map<String, String>) msgList.get(position);
			final String msgId = obj.get(UserCommentHandler.MSG_ID);
			
			holder.msg.setText( obj.get(UserCommentHandler.ITEM_USER_MESSAGE) );
			holder.nickName.setText( obj.get(UserCommentHandler.ITEM_USER_NICKNAME) );
			holder.sendTime.setText( obj.get(UserCommentHandler.SEND_TIME) );
			// The shown count is the server count plus this session's pending change. For example,
			// MSG_THUMB "5" with a pending -1 shows 4. A total of 0 shows empty text.
			int msgThumbNum = 1;
			try {
				msgThumbNum = Integer.parseInt( obj.get(UserCommentHandler.MSG_THUMB) );
			} catch ( NumberFormatException e) {
				e.printStackTrace();
			}
			Integer pendingThumb = getThumbCacheMap().get(msgId);
			if( pendingThumb != null ) {
				msgThumbNum += pendingThumb;
			}
			final int msgThumbNumFinal = msgThumbNum;
			if( msgThumbNum == 0 ) {
				holder.msgThumbText.setText("");
			} else {
				holder.msgThumbText.setText( msgThumbNum +"人說讚");
			}
			// The medal appears when any one of these holds: 10 or more thumbs, a message of at
			// least 50 characters, or a matching nickname.
			if( (msgThumbNum>=10) ||
					obj.get(UserCommentHandler.ITEM_USER_MESSAGE).length() >= 50 ||
					obj.get(UserCommentHandler.ITEM_USER_NICKNAME).equals("食在方便美食考察團")||
					obj.get(UserCommentHandler.ITEM_USER_NICKNAME).contains("食在方便精選")
					) {
				holder.medalIcon.setVisibility(View.VISIBLE);
			} else
				holder.medalIcon.setVisibility(View.GONE);
			
			// A local status of -1 shows the unlike icon; any other value shows the like icon.
			int status = UserCommentHandler.getMsgThumbStatusFromLocal(UserMsgActivity.this, msgId);
			if ( status == -1 ) {
				holder.likeIcon.setVisibility(View.GONE);
				holder.unlikeIcon.setVisibility(View.VISIBLE);
			} else {
				holder.likeIcon.setVisibility(View.VISIBLE);
				holder.unlikeIcon.setVisibility(View.GONE);
			}
			
			final MsgHolder thumbHolder = holder;
			// Each bind builds a new listener whose count starts from the parsed MSG_THUMB value
			// plus any pending toggle of this message.
			// Clicks only flip the local status and update this row; the server is told later, in
			// flushMsgThumb.
			final View.OnClickListener msgThumbListener = new View.OnClickListener() {
				// Starts from the count shown when the row was bound, and each click moves it by
				// one.
				int thumbNumCache = msgThumbNumFinal;
				@Override
				public void onClick(View v) {
					// A toggle happens only when the network check passes.
					if( ErrorHelper.checkNetworkWithToast(UserMsgActivity.this) ) {
						int status = UserCommentHandler.getMsgThumbStatusFromLocal(UserMsgActivity.this, msgId);
						// When the current status is -1, the click is a like. If a -1 was already
						// pending, the two cancel and the entry is dropped; otherwise +1 is
						// recorded. For example, with 5 from the server, an unlike shows 4 and
						// records -1, and a like right after shows 5 and leaves nothing to send.
						if ( status == -1 ) {
							if( getThumbCacheMap().containsKey(msgId) ) {
								getThumbCacheMap().remove(msgId);
							} else {
								// post to server, but after onDestroy
								getThumbCacheMap().put(msgId, 1);
							}					
							thumbNumCache += 1;
							UserCommentHandler.setMsgThumbStatusToLocal(
								UserMsgActivity.this.getApplicationContext(), msgId, 1);
							thumbHolder.msgThumbText.setText( thumbNumCache +"人說讚");
							thumbHolder.likeIcon.setVisibility(View.VISIBLE);
							thumbHolder.unlikeIcon.setVisibility(View.GONE);
						} else {				
							if( getThumbCacheMap().containsKey(msgId) ) {
								getThumbCacheMap().remove(msgId);
							} else {
								// post to server, but after onDestroy
								getThumbCacheMap().put(msgId, -1);
							}
							thumbNumCache -= 1;
							UserCommentHandler.setMsgThumbStatusToLocal(
								UserMsgActivity.this.getApplicationContext(), msgId, -1);
							thumbHolder.msgThumbText.setText(thumbNumCache +"人說讚");
							thumbHolder.likeIcon.setVisibility(View.GONE);
							thumbHolder.unlikeIcon.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			holder.msgThumbContainer.setOnClickListener(msgThumbListener);
			
			return convertView;
		}
    }
    /**
     * Builds a report mail with the store, the message id, its text and time and the device GUID.
     * The subject carries the app version name. Only the body string is mailed.
     */
    private void showMsgReportAdvertisePage(String storeId, String storeName, String msg, String sendTime, String msgId) {
		if( ErrorHelper.checkNetworkWithToast(this) ) {
    		String subject = "食在方便 灌水留言檢舉 " + CommonUtils.getCurrentVersionName(this);
			String str = "店家名稱: " + storeName + "\n" +
    				 "店家序號: " + storeId + "\n" +
    				 "留言序號: " + msgId + "\n" +
    				 "留言內容:\n\n" + " " + msg +"\n\n"+
    				 "留言時間: " + sendTime + "\n\n" +
    				 "檢查碼: " + DeviceUtils.getDeviceGUID(this) + "\n\n" +
    				 "若查明屬實，此評論將被加註為廣告性質\n您可以在此略作說明，或點右上角直接送出\n";
    		String systemInfo = "Debug-infos:";
    		systemInfo += "\n OS API Level: " + Build.VERSION.SDK;
    		systemInfo += "\n Model: " + Build.MODEL;

    		CommonUtils.sendMail(this, subject, "\n"+str);
    	}

    }
    
    /**
     * Builds the same report with a different subject and closing text. This is the one opened by
     * a long press.
     */
    private void showMsgReportPage(String storeId, String storeName, String msg, String sendTime, String msgId) {
		if( ErrorHelper.checkNetworkWithToast(this) ) {
    		String subject = "食在方便 不當留言檢舉 " + CommonUtils.getCurrentVersionName(this);
			String str = "店家名稱: " + storeName + "\n" +
    				 "店家序號: " + storeId + "\n" +
    				 "留言序號: " + msgId + "\n" +
    				 "留言內容:\n\n" + " " + msg +"\n\n"+
    				 "留言時間: " + sendTime + "\n\n" +
    				 "檢查碼: " + DeviceUtils.getDeviceGUID(this) + "\n\n" +
    				 "若此評論違反管理規則，將會被刪除\n您可以在此略作說明，或點右上角直接送出\n";
    		String systemInfo = "Debug-infos:";
    		systemInfo += "\n OS API Level: " + Build.VERSION.SDK;
    		systemInfo += "\n Model: " + Build.MODEL;

    		CommonUtils.sendMail(this, subject, "\n"+str);
    	}

    }
    
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * The order matters: pending thumbs are flushed before anything is cleared. destroyed is set
	 * so that late fetch callbacks do nothing. The static fields are cleared so the next opening
	 * needs fresh input and fetches the list again.
	 */
	@Override
	protected void onDestroy() {
		// show ad directly
    	InterAdHelper.getInstance(this).showAd();
    	flushMsgThumb();
		if( adView != null ){
			adView.destroy();
			adView = null;
		}
		destroyed = true;
		msgList = null;
		index = null;
		item_name = null;
		providePriceTextView = thumbStoreScore = userMsgText = null;
		super.onDestroy();
	}
	
	public void doBack(View v) {
		finish();
	}
	/**
	 * Opens the write screen and closes this one. Because onDestroy clears msgList, coming back
	 * fetches the comments again.
	 */
	public void DoWriteMsg(View v) {
		// start doWriteMessage activity
		UserCommentHandler.doWriteMsg(this,itemPojo, 
				1, userMsgText, thumbStoreScore, providePriceTextView);
		finish();
	}
	
	/**
	 * Turns each pending entry into an object {"message_id": id, "THUMB_TYPE": ±1}. For example,
	 * {"a": 1, "b": -1} becomes two objects in a single array sent by uploadMsgThumbJson. Nothing
	 * is sent when the map is empty. A JSONException drops the whole batch.
	 */
	private void flushMsgThumb() {
		Log.e("QQQQ", "flishing msg thumb...");
		HashMap<String,Integer> map = getThumbCacheMap();
		if( map.size() != 0 ) {
			JSONArray arr = new JSONArray();
			try {
				Set<String> idSet = map.keySet();
				Iterator<String> iter = idSet.iterator();
				while( iter.hasNext()) {
					String id = iter.next();
					JSONObject obj = new JSONObject();
					obj.put("message_id", id);
					obj.put("THUMB_TYPE",map.get(id));
					arr.put(obj);
				}
			} catch ( JSONException e1) {
				e1.printStackTrace();
				return;
			}
			UserCommentHandler.uploadMsgThumbJson(getApplicationContext(), arr);
		}
	}
}
