/*
 * A four-tab bottom bar that loads a normal and a highlighted icon for each tab once at
 * construction, binds its child views after inflation, and repaints icons and label colours so
 * exactly one tab looks selected. Taps go through a shared click handler that maps the tapped view
 * to a tab index. The handler tells a TabChangedListener only when that index differs from the
 * last tapped one. Construction must come before inflation finishes, because setFocused reads the
 * drawable lists that init fills.
 */
package com.pelrovel.app.delicacy.customize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrovel.app.delicacy.R;

import java.util.ArrayList;
import java.util.List;

public class BottomPanel extends LinearLayout {

	/**
	 * Tab indices 0 to 3; setFocused, the click handler and both drawable arrays all use this same
	 * order.
	 */
	public static final int ITEM_MAIN = 0;
	public static final int ITEM_FAVORITE = 1;
	public static final int ITEM_ACCOUNT = 2;
	public static final int ITEM_SETTINGS = 3;

	private static final int FOCUSED_COLOR = Color.parseColor("#ff8000");
	private static final int NORMAL_COLOR = Color.parseColor("#8e8e8e");

	private List<Drawable> normalList;
	private List<Drawable> focusedList;

	private ImageView btnMain, btnFavorite, btnAdd, btnAccount, btnSettings;
	private TextView tvMain, tvFavorite, tvAccount, tvSettings;
	private View mainView, favoriteView, accountView, settingsView;
	private int currentIndex = 0, prevIndex = 0;
	private boolean isFirst = true;

	/**
	 * Parallel to focusedIds: position i in each array is the same tab, in ITEM_* order.
	 */
	private static final int[] normalIds = new int[] { R.drawable.tb_home,
			R.drawable.tb_fav, R.drawable.tb_account, R.drawable.tb_more };
	private static final int[] focusedIds = new int[] {
			R.drawable.tb_home_selected, R.drawable.tb_fav_selected,
			R.drawable.tb_account_selected, R.drawable.tb_more_selected };

	private TabChangedListener mListener;

	/**
	 * Maps the tapped view to a tab index; any id other than the main, favorite and account views
	 * counts as settings. With no listener set, a tap changes neither the index nor the highlight.
	 * Example: prevIndex 0, favorite tapped, so currentIndex becomes 1, onTabSelected(1) fires,
	 * prevIndex becomes 1 and favorite is highlighted. Tapping favorite again repaints but fires
	 * nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mListener != null) {

				switch (v.getId()) {
				case R.id.main_view:
					currentIndex = ITEM_MAIN;
					break;
				case R.id.favorite_view:
					currentIndex = ITEM_FAVORITE;
					break;
				case R.id.account_view:
					currentIndex = ITEM_ACCOUNT;
					break;
				default:
					currentIndex = ITEM_SETTINGS;
					break;
				}
				Log.e("kerker","chagne tab, prevIndex:"+prevIndex+", currentIndex:"+currentIndex);
				// A repeated tap on the already selected tab does not fire the callback again.
				if(prevIndex != currentIndex){					
					mListener.onTabSelected(currentIndex);
				}
				prevIndex = currentIndex;
				setFocused(currentIndex);
			}
		}
	};

	public BottomPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BottomPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomPanel(Context context) {
		super(context);
		init();
	}

	/**
	 * Fills both lists once so that setFocused only picks prepared drawables; the bound of 4
	 * matches the length of both id arrays.
	 */
	private void init() {
		normalList = new ArrayList<Drawable>();
		focusedList = new ArrayList<Drawable>();
		for (int i = 0; i < 4; i++) {
			normalList.add(getContext().getResources()
					.getDrawable(normalIds[i]));
			focusedList.add(getContext().getResources().getDrawable(
					focusedIds[i]));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mainView = findViewById(R.id.main_view);
		favoriteView = findViewById(R.id.favorite_view);
		settingsView = findViewById(R.id.settings_view);
		accountView = findViewById(R.id.account_view);

		btnMain = (ImageView) findViewById(R.id.btn_main);
		btnFavorite = (ImageView) findViewById(R.id.btn_favorite);
		btnSettings = (ImageView) findViewById(R.id.btn_settings);
		btnAccount = (ImageView) findViewById(R.id.btn_account);

		tvMain = (TextView) findViewById(R.id.tv_main);
		tvFavorite = (TextView) findViewById(R.id.tv_favorite);
		tvSettings = (TextView) findViewById(R.id.tv_settings);
		tvAccount = (TextView) findViewById(R.id.tv_account);

		// Starts with the main tab highlighted; prevIndex is already 0, so a first tap on main
		// fires no callback.
		setFocused(0);

		// Only mainView is null-checked; the other three views are assumed present whenever it is.
		if (mainView != null) {
			mainView.setOnClickListener(clickListener);
			favoriteView.setOnClickListener(clickListener);
			accountView.setOnClickListener(clickListener);
			settingsView.setOnClickListener(clickListener);
		}
	}

	/**
	 * Repaints all four icons and labels; an index outside 0 to 3 leaves every tab in the normal
	 * state. It does not touch prevIndex, so the next tap is still compared against the last
	 * tapped tab, not against the index passed here.
	 */
	public void setFocused(int index) {
		btnMain.setImageDrawable(index == 0 ? focusedList.get(0) : normalList
				.get(0));
		btnFavorite.setImageDrawable(index == 1 ? focusedList.get(1)
				: normalList.get(1));
		btnAccount.setImageDrawable(index == 2 ? focusedList.get(2)
				: normalList.get(2));
		btnSettings.setImageDrawable(index == 3 ? focusedList.get(3)
				: normalList.get(3));

		tvMain.setTextColor(index == 0 ? FOCUSED_COLOR : NORMAL_COLOR);
		tvFavorite.setTextColor(index == 1 ? FOCUSED_COLOR : NORMAL_COLOR);
		tvAccount.setTextColor(index == 2 ? FOCUSED_COLOR : NORMAL_COLOR);
		tvSettings.setTextColor(index == 3 ? FOCUSED_COLOR : NORMAL_COLOR);
	}

	/**
	 * Passing null makes taps do nothing at all, highlight included.
	 */
	public void setTabChangedListener(TabChangedListener listener) {
		mListener = listener;
	}
}
