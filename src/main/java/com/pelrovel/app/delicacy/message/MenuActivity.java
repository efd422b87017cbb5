/*
 * Shows a message board of user-recommended dishes for one item, whose name, key and entry list
 * come from the static fields set before the screen opens. onCreate binds menuList to a ListView
 * through the inner adapter, fills the header with the item name and a rating summary from
 * UserCommentHandler, and loads a banner ad. A long press emails a report on an entry, the write
 * button opens a dialog that filters and uploads a new dish, and tapping a row's thumb area
 * toggles the user's like. The report, submit and like actions each go ahead only after a network
 * check passes.
 */
package com.pelrovel.app.delicacy.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.main.MyApplication;

import java.util.List;
import java.util.Map;

/**
 * 推薦各式必點菜色的留言板
 * 
 */
public class MenuActivity extends GAnalyticBaseActivity {
	// 留言資料
	public static String index = null;
	/**
	 * Read by onCreate and the adapter, and updated by thumb clicks; it must be non-null before
	 * the activity starts, or the setup in onCreate throws and the screen closes through the catch
	 * block.
	 */
	public static List<Map<String,String>> menuList = null;
	public static String item_name = null;
	
	// 常用元件
	private ListView menuListView = null;
	private LayoutInflater inflater = null;
	private Button doProvideBtn = null;
	private AdView adView = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_page);
        
        // 設定標題
        getSupportActionBar().setTitle(" 網友推薦菜");
        
        //init
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        doProvideBtn = (Button) findViewById(R.id.msg_page_btn_leave_msg);
        doProvideBtn.setText("我來推薦");
        
        // 設定listView  
        try {
        	menuListView = (ListView) findViewById(R.id.msg_page_listview);
            menuListView.setCacheColorHint(0); // 設定cache color為透明
            BaseAdapter adapter = new MenuAdaper();
            menuListView.setAdapter(adapter);
            
            // 檢舉推薦菜
            menuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter maps rows one-to-one onto menuList, so position indexes the list
					// directly; item_name is passed on as the store name for the report.
					Map<String, String> menuMap = menuList.get(position);
					String menuId = menuMap.get(UserCommentHandler.MENU_ID);
					String menuName = menuMap.get(UserCommentHandler.MENU_NAME);
					String menuCreateTime = menuMap.get(UserCommentHandler.MENU_CREATE_TIME);
					showMenuReportPage(menuId, item_name, menuName, menuCreateTime);
					return false;
				}
			});
            
            
            // 設定TextView的 品名，評論
            TextView nameText = (TextView) findViewById(R.id.msg_title_item_name);
            TextView licenseText1 = (TextView) findViewById(R.id.msg_title_license_1);
            View licenseText2 = findViewById(R.id.msg_title_license_2);
            licenseText2.setVisibility(View.GONE);
            nameText.setText(item_name);
            
            // An empty list gets an invitation to recommend, otherwise a hint that long-pressing
            // an entry reports it.
            if ( menuList.size() == 0 ){
            	licenseText1.setText("* 目前沒有必點菜，歡迎推薦！");
            }
            else {
            	licenseText1.setText("* 「長按」該項目可檢舉不當推薦");
            }

            // 設定給評價
            int thumbNum = UserCommentHandler.getThumbsGoodNum(index);
            int normalNum = UserCommentHandler.getThumbsNormalNum(index);
            int notGoodNum = UserCommentHandler.getThumbsNotGoodNum(index);

            // For 3, 1 and 0 votes the header reads " 3讚 1普 0再加油   總評：" plus the conclusion, which
            // gets the score and the total of 4.
            int score = UserCommentHandler.getGoodStoreScore(thumbNum, normalNum, notGoodNum);
            String thumbStr = " " + thumbNum +"讚 " + normalNum + "普 " +  notGoodNum + "再加油";
            String conclusion = UserCommentHandler.getConclusionStr(score, thumbNum + normalNum + notGoodNum);
            thumbStr = thumbStr + "   總評："+ conclusion;
            TextView commentText = (TextView) findViewById(R.id.msg_title_item_comment);
            commentText.setText(thumbStr);
            
            adInit();
        }
        catch(Exception e){
        	// Any exception during setup, such as a null menuList or a missing view, shows the
        	// error dialog and closes the screen.
        	e.printStackTrace();
        	ErrorHelper.showErrorAppearDialog(this);
        	finish();
        }
    }

	private void adInit() {
		adView = (AdView)this.findViewById(R.id.ad_view);
        // The ad is requested only when the layout has an ad view and AdManager allows ads; the
        // listener shows the view after a successful load and hides it on failure.
        if (adView != null && AdManager.shouldShowAd(this)){
        	adView.setAdListener(new AdListener() {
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
        	adView.loadAd(new AdRequest.Builder().build());
        }
	}
	
	/**
	 * 顯示回報推薦菜Email
	 * 
	 * @param menuId
	 * @param storeName
	 * @param menu
	 * @param sendTime
	 */
    private void showMenuReportPage(String menuId, String storeName, String menu, String sendTime) {
    	// When the network check returns false no mail is composed.
    	if (ErrorHelper.checkNetworkWithToast(this)) {
        	//檢舉推薦菜
    		String[]mailto = {"report@mail.example"};
    		String subject = "食在方便 不當必點菜檢舉";
			// The body carries the store name, entry id, dish name and creation time of the
			// long-pressed row, then instructions to the user.
			String content  = 
 					 		  "店家名稱: " + storeName + "\n必點菜序號: " + menuId +"\n必點菜名:\n\n " + menu + "\n\n推薦時間: " + sendTime + "\n\n檢舉內容經過審核後，若有違反管理規則將會刪除" + "\n您可以在此說明檢舉原因，或點右上角直接送出\n\n" ;
			
			String debugInfo = "Debug-infos:";
			debugInfo += "\n OS API Level: " + Build.VERSION.SDK;
			debugInfo += "\n Model: " + Build.MODEL;
			
			// debug資訊不附在信件內容中
			CommonUtils.sendMail(this, subject, "\n" + content);    	
        }
	}
    
    
    @Override
    protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
		// The ad view is destroyed before the activity's own teardown, and the field is cleared so
		// the null check skips it afterwards.
		if ( adView != null ){
			adView.destroy();
			adView = null;
		}
    	super.onDestroy();
    }
    
	/**
	 * 按下返回鍵
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		finish();
	}
	
	/**
	 * 按下留言鈕
	 * 
	 * @param v
	 */
	public void DoWriteMsg(View v) {
		// Uses the static item name and index, not values from the clicked view.
		showProvideMenuDialog(item_name, index);
	}
	
	/**
	 * 檢查送出的推薦菜是否合法(過濾不雅字)
	 */
    private boolean checkSuggestionMenuFormat(String menu){
    	// Returns true only for non-empty text containing none of the bad words; an empty string
    	// returns false, as does any text with a listed word.
    	boolean needCheckContinue = false;
    	String []arrayBadWords = getResources().getStringArray(R.array.bad_words_array); 
        // 非空白才檢查
        if( menu.length() != 0  &&  !needCheckContinue){
        	// 含有不雅字即不合法
    		for( String str:arrayBadWords){
				// This is a substring match, so a bad word inside a longer word also rejects the
				// whole entry.
				if (  menu.contains(str) ){
					return needCheckContinue;
				}
			}
    		needCheckContinue = true;
        }
        return needCheckContinue;
    }
    
	/**
	 * 送出必點菜的推薦狀態
	 * @param menuId
	 * @param thumbType
	 */
	 private void sendSuggestionMenu(String menuId, int thumbType){
		 // The vote is uploaded and then stored locally; getView and the thumb listener read the
		 // local status, so the row reflects the new state.
		 UserCommentHandler.uploadSuggestionMenuThumbJson(getApplicationContext(), menuId, thumbType);
		 UserCommentHandler.setMenuThumbStatusToLocal(getApplicationContext(), menuId, thumbType);
	 }

	 /**
	  * 顯示推薦必點菜的的dialog
	  * 
	  * @param item_name
	  * @param index
	  */
	 private void showProvideMenuDialog(final String item_name, final String index) {
		 if ( ErrorHelper.checkNetworkWithToast(this) ){
			 // 載入自訂的dialog view
			 LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	 
			 // Inflated without a parent because the dialog supplies the container.
			 View view = li.inflate(R.layout.leave_suggestion_menu_dialog, null);
			 // 取出輸入的留言
			 final EditText menuEditText = (EditText) view.findViewById(R.id.suggestion_menu_editext);
				
			 // 建立有view的 dialog
			 AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			 builder.setTitle(item_name)
				    .setMessage("輸入必點菜名，一次輸入一道菜即可") 
				    .setView(view)
				    .setPositiveButton("送出", new DialogInterface.OnClickListener() {
				    	@Override
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    		// The text is trimmed both here and for the upload, so the checked
				    		// string and the sent string are the same.
				    		if( checkSuggestionMenuFormat(menuEditText.getText().toString().trim())){
				    			TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, MenuActivity.this).send(
					    		        new HitBuilders.EventBuilder()
					    		            .setCategory("user_commit")
					    		            .setAction("user_commit")
					    		            .setLabel("menu_upload")
					    		            .setValue(0L)
					    		            .build()
					    		);
				    			UserCommentHandler.doProvideSuggestionMenu(MenuActivity.this, index, menuEditText.getText().toString().trim());
					    		// The board closes after a successful upload; this list is not
					    		// refreshed here.
					    		finish();
				    		}
				    		// 不合法就再顯示一次dialog
				    		else{
				    			// A fresh dialog with a newly inflated view is shown, so the
				    			// rejected text is not kept.
				    			showProvideMenuDialog(item_name, index);
				    		}
				    	}
				    })
				    .setNegativeButton(getString(R.string.common_cancel),  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					})
				    .create()
				    .show();
		 }
	 }
	 
    /**
	 * 留言板的 listview的adaper<br>
	 * 因為有3個textview要顯示資料，所以要自訂listview的adaper
	 * 
	 */
	private class MenuAdaper extends BaseAdapter
	{
		/**
		 * All adapter methods read the static menuList at call time, so changes to it show up on
		 * the next redraw.
		 */
		@Override
		public int getCount() {
			return menuList.size();
		}

		@Override
		public Object getItem(int position) {
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 取出 item 的資料
			View view;
			// Recycled rows keep their previous state, which is why every text and visibility
			// below is set on each bind.
			if ( convertView != null ){
				view = convertView;
			}
			else {
				view = inflater.inflate(R.layout.msg_dialog_list_item, null);
			}
			// 取出item view's components
			View nicknameView = view.findViewById(R.id.nickname_view);
			final TextView menuName = (TextView) view.findViewById(R.id.msg_dialog_item_msg_text);
			final TextView menuThumb = (TextView) view.findViewById(R.id.msg_item_thumb_text);
			TextView sendTime = (TextView) view.findViewById(R.id.msg_dialog_item_send_time_text);
			ImageView medalIcon = (ImageView) view.findViewById(R.id.msg_dialog_item_medal_img);
			View menuThumbContainer = view.findViewById(R.id.msg_item_thumb_container);
			final ImageView likeIcon = (ImageView) view.findViewById(R.id.msg_item_thumb_img_like);
			final ImageView unlikeIcon = (ImageView) view.findViewById(R.id.msg_item_thumb_img_unlike);
			
			// 設定留言的資料
			final Map<String,String> menuMap = menuList.get(position); 
			final String menuId = menuMap.get(UserCommentHandler.MENU_ID);
			menuName.setText(menuMap.get(UserCommentHandler.MENU_NAME));
			nicknameView.setVisibility(View.GONE);
			
			int menuThumbNum = 1;
			String menuThumbStr = "";
			try {
				menuThumbStr = menuMap.get(UserCommentHandler.MENU_THUMB);
				// A missing or non-numeric count leaves the default of 1, shown as "1人說讚";
				// parseInt on null also throws NumberFormatException and is caught.
				menuThumbNum = Integer.parseInt(menuThumbStr);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
			final int menuThumbNumFinal = menuThumbNum;

			menuThumb.setText(menuThumbNum + "人說讚");
			sendTime.setText(menuMap.get(UserCommentHandler.MENU_CREATE_TIME));

			// The medal appears at 10 likes or more, so 10 shows it and 9 hides it; it is decided
			// only at bind time.
			if ( menuThumbNum >= 10 ){
				medalIcon.setVisibility(View.VISIBLE);
			}
			else {
				medalIcon.setVisibility(View.GONE);
			}

			// 顯示目前使用者讚好的狀態
			if ( UserCommentHandler.getMenuThumbStatusFromLocal(MenuActivity.this, menuId) == -1 ){
				// A local status of -1 means the user has not liked this entry, so the outline
				// icon shows; any other value shows the liked icon.
				likeIcon.setVisibility(View.GONE);
				unlikeIcon.setVisibility(View.VISIBLE);
			}
			else {
				likeIcon.setVisibility(View.VISIBLE);
				unlikeIcon.setVisibility(View.GONE);
			}
			
			// 讚賞
			View.OnClickListener menuThumbListener = new View.OnClickListener() {
				// Each row binding gets its own copy of the count, seeded from the list data.
				// Each click also writes the count back to menuList, so a rebound row shows it.
				int thumbNumCache = menuThumbNumFinal;
				
				@Override
				public void onClick(View v) {
					// 網路問題
			    	if ( !ErrorHelper.checkNetworkWithToast(MenuActivity.this) )
						return ;
					
					// 送出正評論
					if( UserCommentHandler.getMenuThumbStatusFromLocal(MenuActivity.this, menuId) == -1 ){
						// Starting from status -1 and a count of 9, a click sends 1 and shows
						// "10人說讚" with the liked icon; a second click sends -1 and shows 9 again.
						// The medal is not redrawn until the row is bound again.
						sendSuggestionMenu(menuId, 1);
						menuThumb.setText(++thumbNumCache + "人說讚");
						likeIcon.setVisibility(View.VISIBLE);
						unlikeIcon.setVisibility(View.GONE);
					}
					// 送出負評論
					else {
						sendSuggestionMenu(menuId, -1);
						menuThumb.setText(--thumbNumCache + "人說讚");
						likeIcon.setVisibility(View.GONE);
						unlikeIcon.setVisibility(View.VISIBLE);
					}
					menuMap.put(UserCommentHandler.MENU_THUMB, String.valueOf(thumbNumCache));
				}
			};
			// 設定 讚賞的小圖示
			menuThumbContainer.setOnClickListener(menuThumbListener);
			
			// The returned row is the recycled view when one was passed in, so its listener is
			// replaced on every bind.
			return view;
		} 
	}
}//end of class
