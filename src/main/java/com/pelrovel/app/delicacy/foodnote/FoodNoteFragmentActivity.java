/*
 * Hosts the food-note tabs: a ViewPager, driven by a FragmentStatePagerAdapter and linked to a
 * TabLayout, creates one page per tab title from resources. Most positions become a
 * FoodNoteFragment whose type is the position itself, while the favorites position gets
 * FavoriteManager's fragment. The start tab comes from an intent extra, and the advanced-search
 * action reports whether the favorites tab was showing when it was opened.
 */
package com.pelrovel.app.delicacy.foodnote;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.AppInitHelper;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.customize.GAnalyticsFragmentActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchActivity;

public class FoodNoteFragmentActivity extends GAnalyticsFragmentActivity {

	/**
	 * Static, so it is shared by every instance; it is set in onCreate before the adapter is
	 * attached, because getCount and getPageTitle read it.
	 */
	private static String[] tabs;
		/**
		 * Holds the tab that was current when advanced search was last opened.
		 */
		private int foodNoteType =0;

	private ViewPager viewPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_note_page);
		getSupportActionBar().setTitle(" 最新食記" );
		if (DeviceUtils.getSDKVersion() >= 24) {
			getSupportActionBar().setElevation(0f);
		}

		// 檢查是否需要restart the app
		if(EnvProperty.NEED_INIT_CONSTANT){
			AppInitHelper.appRestart(getBaseContext());
        }
		
		tabs = getResources().getStringArray(R.array.food_note_tabs);
		
		viewPager = (ViewPager)this.findViewById(R.id.pager);
		FragmentStatePagerAdapter adapter = new MyFoodNoteFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		TabLayout tabLayout = (TabLayout)this.findViewById(R.id.tablayout);
		tabLayout.setupWithViewPager(viewPager);

		// Starts on the tab named by the extra, or on tab 0 when the extra is absent.
		if(this.getIntent()!=null){
			int defaultPosition = this.getIntent().getIntExtra("FOODNOTE_DEFAULT_POSITION", 0);
			viewPager.setCurrentItem(defaultPosition);
		}
	}
	
	
	private void setFoodNoteType(int type) {
		this.foodNoteType = type;
	}
	
	public class MyFoodNoteFragmentAdapter extends FragmentStatePagerAdapter {

		public MyFoodNoteFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// Each other position is passed as the FoodNoteFragment type, so tab order has to
			// match the TYPE_*_POSITION constants; the coordinates are read when the page is
			// created.
			if(position == FoodNoteFragment.TYPE_FAVORITE_POSITION){
				return FavoriteManager.getFavoriteNoteFragment(getBaseContext());
			}else{
				return new FoodNoteFragment(
						position,
						GeoTools.getGeoHelperSingleInstance(getBaseContext()).getCurrentLongitude(), 
						GeoTools.getGeoHelperSingleInstance(getBaseContext()).getCurrentLatitude()  
						);
			
			}
		}

		@Override
		public int getCount() {
			return tabs.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}
	}
	
	/**
	 * Produces tags such as "android:switcher:5:2" for view id 5 and index 2.
	 */
	private String getFragmentTag(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Log.e("QQQQ", "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Records an analytics event, then scrolls the pager to the favorites tab with animation.
	 */
	private void toFavoritePage(){

		TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext()).send(
				new HitBuilders.EventBuilder().setCategory("food_note_page").setAction("to_fav_note_page")
						.setLabel("to_fav_note_page").setValue(0).build());
		
		this.viewPager.setCurrentItem(FoodNoteFragment.TYPE_FAVORITE_POSITION, true);

	}
	
	/**
	 * Records an analytics event and opens advanced search for food notes, marking it as a
	 * favorites search only when the favorites tab is the current page.
	 */
	public void DoOpenAdvancedSearchPage(View view){

		TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext()).send(
				new HitBuilders.EventBuilder().setCategory("food_note_page").setAction("float_action_button")
					.setLabel("advance_search").setValue(0).build());

		Intent i = new Intent(this, V2_AdvancedSearchActivity.class);
		
		i.putExtra("searchFoodNote", true);
		setFoodNoteType(viewPager.getCurrentItem());
		if(foodNoteType == FoodNoteFragment.TYPE_FAVORITE_POSITION){
			i.putExtra("searchFoodNoteFavorite", true);
		}else{
			i.putExtra("searchFoodNoteFavorite", false);
		}
		
		startActivity(i);
	}
	
	
	
}
