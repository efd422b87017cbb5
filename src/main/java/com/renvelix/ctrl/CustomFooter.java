/*
 * Builds a four-tab bottom bar by inflating a layout found by name through ResourceUtil, then
 * sizing, labeling and wiring its tabs from values held statically in Offers. Both constructors
 * inflate into this view and look up every child view. A caller then runs InitCtrl, which reads
 * Offers.ViewW, the resize rates, the display metrics and SysLangMode, so those must be set first.
 * The SetTabNOnClickEvent methods attach handlers, and SetTabOnSel marks one tab as current and
 * strips its handlers, so it must run after them. SetTeachOn and SetTeachOff show and hide a
 * dimmed overlay row of four blocks.
 */
package com.renvelix.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelix.util.ResourceUtil;
import com.wm.superewards.Offers;

public class CustomFooter extends LinearLayout {

	/**
	 * Supplies the package name and resources for every by-name lookup in this class.
	 */
	private Context mContext;
	/**
	 * LayoutInflater.inflate with a non-null root attaches the layout to that root and returns the
	 * root, so this holds the bar itself.
	 */
	private View view;
	
	private RelativeLayout tab1_rl, tab2_rl, tab3_rl, tab4_rl;
	private ImageView tab1_iv, tab2_iv, tab3_iv, tab4_iv;
	private TextView tab1_tv, tab2_tv, tab3_tv, tab4_tv;
	/**
	 * Container of the tutorial overlay; only SetTeachOn and SetTeachOff change its visibility.
	 */
	private LinearLayout foot_teach_base;
	/**
	 * Block n lines up with tab n by index: SetTeachOn's flag 0 targets block 1, and so on.
	 */
	private ImageView foot_block_iv1, foot_block_iv2, foot_block_iv3, foot_block_iv4;
	
	public CustomFooter(Context ctx){
		super(ctx);
		
		mContext = ctx;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Resource ids are resolved by name at runtime against the host app's package, so the
		// layout must exist in that app under this exact name.
		view = inflater.inflate(ResourceUtil.getResId(mContext.getPackageName(), "layout", "su_custom_footer"), this);
		
		InitComponet();
	}

	public CustomFooter(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		mContext = ctx;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(ResourceUtil.getResId(mContext.getPackageName(), "layout", "su_custom_footer"), this);
		
		InitComponet();
	}
	
	/**
	 * In a layout editor preview it returns before any lookup, so every view field stays null and
	 * the other public methods must not be called there.
	 */
	private void InitComponet(){
		if (isInEditMode()) {
			return;
		}
		
		// The casts must match the view types in the layout; an id the layout lacks makes
		// findViewById return null.
		tab1_rl = (RelativeLayout)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab1_rl"));
		tab2_rl = (RelativeLayout)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab2_rl"));
		tab3_rl = (RelativeLayout)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab3_rl"));
		tab4_rl = (RelativeLayout)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab4_rl"));
		
		tab1_iv = (ImageView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab1_iv"));
		tab2_iv = (ImageView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab2_iv"));
		tab3_iv = (ImageView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab3_iv"));
		tab4_iv = (ImageView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab4_iv"));
		
		tab1_tv = (TextView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab1_tv"));
		tab2_tv = (TextView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab2_tv"));
		tab3_tv = (TextView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab3_tv"));
		tab4_tv = (TextView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "tab4_tv"));
		
		foot_teach_base = (LinearLayout)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "foot_teach_base"));
		
		foot_block_iv1 = (ImageView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "foot_block_iv1"));
		foot_block_iv2 = (ImageView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "foot_block_iv2"));
		foot_block_iv3 = (ImageView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "foot_block_iv3"));
		foot_block_iv4 = (ImageView)view.findViewById(ResourceUtil.getResId(mContext.getPackageName(), "id", "foot_block_iv4"));
	}
	
	/**
	 * Call once after construction and after Offers has its sizing, density and language fields
	 * set.
	 */
	public void InitCtrl(){
		int i;
		
		final RelativeLayout[] tab_rl = new RelativeLayout[]{tab1_rl, tab2_rl, tab3_rl, tab4_rl};
		final ImageView[] tab_iv = new ImageView[]{tab1_iv, tab2_iv, tab3_iv, tab4_iv};
		final TextView[] tab_tv = new TextView[]{tab1_tv, tab2_tv, tab3_tv, tab4_tv};
		// Divider ids are looked up here only, not kept in fields.
		final int[] line_iv = new int[]{
			ResourceUtil.getResId(mContext.getPackageName(), "id", "line_iv1"),
			ResourceUtil.getResId(mContext.getPackageName(), "id", "line_iv2"),
			ResourceUtil.getResId(mContext.getPackageName(), "id", "line_iv3")	
		};
		
		// Four tabs share the width left after the three divider lines
		int per_width = (int)((Offers.ViewW-(3*(int)Math.ceil(2*Offers.ResizeWRate)))/4);
		
		// Worked example: ViewW 720 and ResizeWRate 1.5 give a divider width of ceil(3.0) = 3, so
		// (720 - 9) / 4 = 177 px per tab, leaving up to 3 px unfilled from rounding. The divider
		// width here must match the one set on line_iv below.
		for(i=0; i<tab_rl.length; i++){
			// The casts assume each tab is a direct child of this LinearLayout and each icon and
			// label sits in a RelativeLayout. The fields are edited in place without
			// requestLayout, so they take effect at the next layout pass.
			LinearLayout.LayoutParams tab_rl_lp = (LinearLayout.LayoutParams)tab_rl[i].getLayoutParams();
			tab_rl_lp.width = per_width;
			// Sizes are design units times the resize rate, rounded up with ceil, so any positive
			// rate gives at least 1 px.
			tab_rl_lp.height = (int)Math.ceil(99*Offers.ResizeHRate);
			
			RelativeLayout.LayoutParams icon_rl_lp = (RelativeLayout.LayoutParams)tab_iv[i].getLayoutParams();
			icon_rl_lp.width = (int)Math.ceil(42*Offers.ResizeWRate);
			icon_rl_lp.height = (int)Math.ceil(40*Offers.ResizeHRate);
			icon_rl_lp.topMargin = (int)Math.ceil(23*Offers.ResizeHRate);
			
			RelativeLayout.LayoutParams text_rl_lp = (RelativeLayout.LayoutParams)tab_tv[i].getLayoutParams();
			text_rl_lp.topMargin = (int)Math.ceil(5 * Offers.ResizeHRate);
			// Example for the text size below: scaledDensity 2.0 and densityDpi 320 give 20 / 2 *
			// (320 / 326) ≈ 9.8, ceil to 10 sp, which renders at about 20 px.
			tab_tv[i].setPadding((int)Math.ceil(10*Offers.ResizeWRate), 0, (int)Math.ceil(10*Offers.ResizeWRate), 0);
			// Text size scaled against a 326 dpi reference display
			tab_tv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)Math.ceil(20.0F/Offers.dm.scaledDensity*(Offers.dm.densityDpi/326.0)));
			// A TextView marquee only scrolls while the view is selected, so every label is marked
			// selected.
			tab_tv[i].setSelected(true);
		}	
		
		// Each divider gets the 2-unit width that per_width already subtracted three times.
		for(i=0; i<line_iv.length; i++){
			ImageView iv = (ImageView)view.findViewById(line_iv[i]);
			LinearLayout.LayoutParams iv_lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			iv_lp.height = (int)Math.ceil(63*Offers.ResizeHRate);
			iv_lp.width = (int)Math.ceil(2*Offers.ResizeWRate);
			iv_lp.topMargin = (int)Math.ceil(23*Offers.ResizeHRate);
		}
		
		// SysLangMode must be non-null here. Only the exact value "zh" picks the plain string
		// names; any other value, regional codes included, gets the _en strings.
		if(Offers.SysLangMode.equals("zh")){
			tab1_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab1")));
			tab2_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab2")));
			tab3_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab3")));
			tab4_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab4")));
		}else{
			tab1_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab1_en")));
			tab2_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab2_en")));
			tab3_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab3_en")));
			tab4_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab4_en")));
		}
	}
	
	/**
	 * Repeats the labeling step of InitCtrl so the labels can follow a later change to
	 * Offers.SysLangMode; it needs the view lookups from construction.
	 */
	public void ResetTabLanguage(){
		if(Offers.SysLangMode.equals("zh")){
			tab1_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab1")));
			tab2_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab2")));
			tab3_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab3")));
			tab4_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab4")));
		}else{
			tab1_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab1_en")));
			tab2_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab2_en")));
			tab3_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab3_en")));
			tab4_tv.setText(mContext.getResources().getString(ResourceUtil.getResId(mContext.getPackageName(), "string","su_tab4_en")));
		}
	}
	
	/**
	 * The same listener goes on the container, icon and label, so a tap anywhere in the tab
	 * reaches it; passing null clears all three.
	 */
	public void SetTab1OnClickEvent(OnClickListener listener){
		tab1_rl.setOnClickListener(listener);
		tab1_iv.setOnClickListener(listener);
		tab1_tv.setOnClickListener(listener);
	}
	
	public void SetTab2OnClickEvent(OnClickListener listener){
		tab2_rl.setOnClickListener(listener);
		tab2_iv.setOnClickListener(listener);
		tab2_tv.setOnClickListener(listener);
	}
	
	public void SetTab3OnClickEvent(OnClickListener listener){
		tab3_rl.setOnClickListener(listener);
		tab3_iv.setOnClickListener(listener);
		tab3_tv.setOnClickListener(listener);
	}
	
	public void SetTab4OnClickEvent(OnClickListener listener){
		tab4_rl.setOnClickListener(listener);
		tab4_iv.setOnClickListener(listener);
		tab4_tv.setOnClickListener(listener);
	}
	
	/**
	 * Applies the selected look to one tab only; other tabs keep whatever icon, color and handlers
	 * they already have.
	 */
	public void SetTabOnSel(int pos){
		switch(pos){
			case 0:
				// Clearing the three handlers makes tapping the current tab do nothing. A later
				// SetTab1OnClickEvent call would put them back.
				tab1_iv.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getResId(mContext.getPackageName(), "drawable", "su_tab1_sel")));
				
				// Opaque ARGB highlight color, the same in every case.
				tab1_tv.setTextColor(0xFFA2CA14);
				tab1_rl.setOnClickListener(null);
				tab1_iv.setOnClickListener(null);
				tab1_tv.setOnClickListener(null);
				
				break;
			case 1:
				tab2_iv.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getResId(mContext.getPackageName(), "drawable", "su_tab2_sel")));
				
				tab2_tv.setTextColor(0xFFA2CA14);
				tab2_rl.setOnClickListener(null);
				tab2_iv.setOnClickListener(null);
				tab2_tv.setOnClickListener(null);
				
				break;
			case 2:
				tab3_iv.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getResId(mContext.getPackageName(), "drawable", "su_tab3_sel")));
				
				tab3_tv.setTextColor(0xFFA2CA14);
				tab3_rl.setOnClickListener(null);
				tab3_iv.setOnClickListener(null);
				tab3_tv.setOnClickListener(null);
				
				break;
			case 3:
				tab4_iv.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getResId(mContext.getPackageName(), "drawable", "su_tab4_sel")));
				
				tab4_tv.setTextColor(0xFFA2CA14);
				tab4_rl.setOnClickListener(null);
				tab4_iv.setOnClickListener(null);
				tab4_tv.setOnClickListener(null);
				
				break;
			// Out-of-range positions such as -1 or 7 fall back to the first tab.
			default:
				tab1_iv.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getResId(mContext.getPackageName(), "drawable", "su_tab1_sel")));
				
				tab1_tv.setTextColor(0xFFA2CA14);
				tab1_rl.setOnClickListener(null);
				tab1_iv.setOnClickListener(null);
				tab1_tv.setOnClickListener(null);
				
				break;
		}
	}
	
	// Shows the tutorial overlay; only the highlighted tab passes clicks through, the others swallow them
	public void SetTeachOn(int flag, OnClickListener listener){	
		// Made visible before the switch, so the overlay shows for every flag, including unmatched
		// ones.
		foot_teach_base.setVisibility(View.VISIBLE);
		
		switch(flag){
			// Flag -1 blocks all four tabs. Setting even an empty listener makes a view clickable,
			// so each block consumes its taps. 0xCC000000 is black at alpha 204 of 255, about 80%.
			case -1:
				foot_block_iv1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv1.setBackgroundColor(0xCC000000);
				foot_block_iv2.setBackgroundColor(0xCC000000);
				foot_block_iv3.setBackgroundColor(0xCC000000);
				foot_block_iv4.setBackgroundColor(0xCC000000);
				break;
			// Flag 0 leaves block 1 transparent and routes its taps to the caller's listener,
			// while the other three stay dimmed and absorb taps.
			case 0:
				foot_block_iv1.setOnClickListener(listener);
				
				foot_block_iv2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv1.setBackgroundColor(0x00000000);
				foot_block_iv2.setBackgroundColor(0xCC000000);
				foot_block_iv3.setBackgroundColor(0xCC000000);
				foot_block_iv4.setBackgroundColor(0xCC000000);
				break;
			// Same pattern with block 2 open.
			case 1:
				foot_block_iv2.setOnClickListener(listener);
				
				foot_block_iv1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv1.setBackgroundColor(0xCC000000);
				foot_block_iv2.setBackgroundColor(0x00000000);
				foot_block_iv3.setBackgroundColor(0xCC000000);
				foot_block_iv4.setBackgroundColor(0xCC000000);
				break;
			// Same pattern with block 3 open.
			case 2:
				foot_block_iv3.setOnClickListener(listener);
				
				foot_block_iv2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv1.setBackgroundColor(0xCC000000);
				foot_block_iv2.setBackgroundColor(0xCC000000);
				foot_block_iv3.setBackgroundColor(0x00000000);
				foot_block_iv4.setBackgroundColor(0xCC000000);
				break;
			// Same pattern with block 4 open.
			case 3:
				foot_block_iv4.setOnClickListener(listener);
				
				foot_block_iv3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv1.setBackgroundColor(0xCC000000);
				foot_block_iv2.setBackgroundColor(0xCC000000);
				foot_block_iv3.setBackgroundColor(0xCC000000);
				foot_block_iv4.setBackgroundColor(0x00000000);
				break;
			// Any other flag, for example 4, acts like flag 0.
			default:
				foot_block_iv1.setOnClickListener(listener);
				
				foot_block_iv2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				foot_block_iv1.setBackgroundColor(0x00000000);
				foot_block_iv2.setBackgroundColor(0xCC000000);
				foot_block_iv3.setBackgroundColor(0xCC000000);
				foot_block_iv4.setBackgroundColor(0xCC000000);
				break;
		}
	}
	
	/**
	 * GONE also removes the overlay from layout. Block listeners and colors stay as they were, and
	 * the next SetTeachOn call sets all four again.
	 */
	public void SetTeachOff(){
		foot_teach_base.setVisibility(View.GONE);
	}
}
