/*
 * Shows a fixed list of four suggested apps and opens an app's store page when its row is tapped.
 * onCreate sets the layout and gets the inflater, then fills the two parallel name and description
 * arrays, then attaches the adapter that reads them by position. A tap checks the network through
 * ErrorHelper before sending a view intent. If no activity can handle the store link, the tap does
 * nothing.
 */
package com.pelrovel.app.delicacy.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;

public class AppSuggestionActivity extends GAnalyticBaseActivity{
	private String[] appName;
	private String[] appDesc;
	private LayoutInflater inflater = null; // xml layout inflater
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_suggestion_page);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before uiInit, because the adapter's getCount reads appName.length and the
		// arrays are null until here.
		dataInit();
		uiInit();
	}
	
	private void dataInit(){
		// Index i in appName and appDesc describes the same app, and that same index picks its
		// store link in onClick.
		appName = new String[4];
		appName[0] = "雙鐵時刻表";
		appName[1] = "食在好茶";
		appName[2] = "台灣夜市大全";
		appName[3] = "KNY高速公路";
		appDesc = new String[4];
		appDesc[0] = "通勤，旅遊必備，好用的鐵道時刻查詢（可訂票）";
		appDesc[1] = "食在好茶幫您輕鬆找喝的（冰品 飲料 咖啡）";
		appDesc[2] = "最詳盡台灣夜市APP";
		appDesc[3] = "高速公路路況影像查詢，開車族必備";
	}
	
	private void uiInit(){
		ListView mListView = (ListView)findViewById(R.id.app_suggestion_listview);
		mListView.setAdapter(new AppInfoAdaper());
	}
	
	private class AppInfoAdaper extends BaseAdapter{

		@Override
		public int getCount() {
			return appName.length;
		}

		@Override
		public Object getItem(int position) {
			return appName[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, without reusing convertView.
			View itemView = inflater.inflate(R.layout.app_suggestion_item, null);
			TextView title = (TextView)itemView.findViewById(R.id.app_suggestion_title);
			TextView text = (TextView)itemView.findViewById(R.id.app_suggestion_desc);
			ImageView view = (ImageView)itemView.findViewById(R.id.app_suggestion_image);
			title.setText(appName[position]);
			text.setText(appDesc[position]);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ErrorHelper.checkNetwork(AppSuggestionActivity.this)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The row position, 0 to 3, selects the store page matching the name and
						// description shown at that index.
						switch(position){
						case 0:
							intent.setData(Uri.parse("market://details?id=idv.nightgospel.TWRailScheduleLookUp"));
							break;
						case 1:
							intent.setData(Uri.parse("market://details?id=com.pelrovel.app.finddrink"));
							break;
						case 2:
							intent.setData(Uri.parse("market://details?id=org.wcastudio.ren.nightmarketplus"));
							break;
						case 3:
							intent.setData(Uri.parse("market://details?id=com.kny.taiwanfreewaycamviewer"));
							break;
						}
						try{
							startActivity(intent);
						}catch(ActivityNotFoundException e){
							// No installed app can open the store link.
						}
					}
				}
			});
			return itemView;
		}
		
	}
	
	/**
	 * Public and taking a View, so a layout's onClick attribute can call it; it closes this
	 * activity.
	 */
	public void DoGoBack(View view){
		finish();
	}
}
