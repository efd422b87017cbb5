/*
 * A title bar view that inflates a layout, looked up by name through ResourceUtil, into itself and
 * finds its child views by id name. Its public setters forward to the left and right buttons, the
 * title text and icon, the background, and a guide overlay. Both constructors inflate first and
 * then call InitComponet, and every setter relies on the child fields filled there. In the layout
 * editor the lookup is skipped, so the fields stay null. SetTeachOn and SetTeachOff show and hide
 * the overlay; SetTeachOn switches the menu button between its original background and a
 * translucent black one.
 */
package com.renvelix.ctrl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelix.a.ResourceUtil;

public class CustomTitleBar extends LinearLayout {

	public Button Rbtn;
	public Button Lbtn;
	public TextView TitleTxt;
	public ImageView TitleIcon;
	public RelativeLayout BaseBg;
	public LinearLayout title_center_ll;
	private View view;
	private Context mContext;
	
	public LinearLayout head_teach_base;
	public ImageView su_black_iv,su_teach_menu;
	private Drawable teachMenuBg;
	
	public CustomTitleBar(android.content.Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root, inflate attaches the layout's children to the bar and returns
		// the root, so view refers to the bar itself.
		view = inflater.inflate(ResourceUtil.getResourceId(mContext.getPackageName(), "layout", "su_custom_title_bar"), this);
		InitComponet();

	}

	public CustomTitleBar(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(ResourceUtil.getResourceId(mContext.getPackageName(), "layout", "su_custom_title_bar"), this);
		InitComponet();
	}

	private void InitComponet() {
		// In edit mode the ResourceUtil lookups are skipped, so every child field stays null and
		// any setter would throw NullPointerException.
		if (!isInEditMode()) {
			Rbtn = (Button) view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "title_right_btn"));
			Lbtn = (Button) view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "title_left_btn"));
			TitleTxt = (TextView) view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "title_text"));
			TitleIcon = (ImageView) view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "title_icon"));
			BaseBg = (RelativeLayout) view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "title_base"));
			title_center_ll = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "title_center_ll"));
			
			
			head_teach_base = (LinearLayout)view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "head_teach_base"));
			su_teach_menu = (ImageView)view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "su_teach_menu"));
			su_black_iv = (ImageView)view.findViewById(ResourceUtil.getResourceId(mContext.getPackageName(), "id", "su_black_iv"));
			// Keeps the menu's original background so that SetTeachOn(true) can restore it after
			// SetTeachOn(false) has replaced it.
			teachMenuBg = su_teach_menu != null ? su_teach_menu.getBackground() : null;
						
		}
	}

	public void SetRightBtnTxt(String txt) {
		Rbtn.setText(txt);
	}

	public void SetRightBtnTxtColor(int color) {
		Rbtn.setTextColor(color);
	}

	public void SetRightBtnTxtSize(float size) {
		Rbtn.setTextSize(size);
	}

	public void SetRightBtnBackground(int resId) {
		Rbtn.setBackgroundResource(resId);
	}

	public void SetRightBtnVisiable(int visibility) {
		Rbtn.setVisibility(visibility);
	}

	public void SetRightBtnClickEvent(OnClickListener listener) {
		Rbtn.setOnClickListener(listener);
	}

	public Button GetRightButton() {
		return Rbtn;
	}

	/**
	 * The cast assumes the right button sits in a RelativeLayout; any other parent makes it throw
	 * ClassCastException. The left-button version makes the same assumption.
	 */
	public RelativeLayout.LayoutParams GetRightButtonLayoutParams() {
		return (RelativeLayout.LayoutParams) Rbtn.getLayoutParams();
	}

	public void SetRightButtonLayoutParams(RelativeLayout.LayoutParams Params) {
		Rbtn.setLayoutParams(Params);
	}

	public void SetLeftBtnTxt(String txt) {
		Lbtn.setText(txt);
	}

	public void SetLeftBtnTxtColor(int color) {
		Lbtn.setTextColor(color);
	}

	public void SetLeftBtnTxtSize(float size) {
		Lbtn.setTextSize(size);
	}

	public void SetLeftBtnBackground(int resId) {
		Lbtn.setBackgroundResource(resId);
	}

	public void SetLeftBtnVisiable(int visibility) {
		Lbtn.setVisibility(visibility);
	}

	public void SetLeftBtnClickEvent(OnClickListener listener) {
		Lbtn.setOnClickListener(listener);
	}

	public Button GetLeftButton() {
		return Lbtn;
	}

	public RelativeLayout.LayoutParams GetLeftButtonLayoutParams() {
		return (RelativeLayout.LayoutParams) Lbtn.getLayoutParams();
	}

	public void SetLeftButtonLayoutParams(RelativeLayout.LayoutParams Params) {
		Lbtn.setLayoutParams(Params);
	}

	public void SetTitleText(String txt) {
		TitleTxt.setText(txt);
	}

	public void SetTitleTxtColor(int color) {
		TitleTxt.setTextColor(color);
	}

	public void SetTitleTxtSize(float size) {
		TitleTxt.setTextSize(size);
	}

	/**
	 * Sets the same width on the center container, a RelativeLayout child, and on the title text,
	 * a LinearLayout child, by changing their params in place. Because those params are changed
	 * directly, requestLayout is needed for the new width to take effect.
	 */
	public void SetTitleCenterWidth(int width) {
		((RelativeLayout.LayoutParams) title_center_ll.getLayoutParams()).width = width;
		((android.widget.LinearLayout.LayoutParams) TitleTxt.getLayoutParams()).width = width;
		title_center_ll.requestLayout();
		TitleTxt.requestLayout();
	}

	public void SetTitleIconImage(int drawable) {
		TitleIcon.setImageResource(drawable);
	}

	public void SetTitleIconVisiable(int visibility) {
		TitleIcon.setVisibility(visibility);
	}

	public void SetBgColor(int color) {
		BaseBg.setBackgroundColor(color);
	}

	public void SetBgImage(int resId) {
		BaseBg.setBackgroundResource(resId);
	}
	public void SetBgImage(Drawable drawable) {
		BaseBg.setBackgroundDrawable(drawable);		
	}
	
	
	/**
	 * Shows the overlay, makes the dimmed image take clicks so they do not reach the views beneath
	 * it, and routes menu taps to the caller's listener.
	 */
	public void SetTeachOn(boolean type,OnClickListener listener){
		head_teach_base.setVisibility(View.VISIBLE);
		// Swallow clicks on the dimmed overlay
		su_black_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		su_teach_menu.setOnClickListener(listener);
		// true restores the captured background and the menu icon; false uses 0xcc000000, which is
		// black at alpha 0xcc (204 of 255, about 80%), with no icon.
		if(type){
			su_teach_menu.setBackgroundDrawable(teachMenuBg);
			su_teach_menu.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getResourceId(mContext.getPackageName(), "drawable", "su_navbar_teach_menu")));
		}else{
			su_teach_menu.setBackgroundDrawable(new ColorDrawable(0xcc000000));
			su_teach_menu.setImageDrawable(null);
		}
	}
	/**
	 * Only hides the overlay; the click listeners set in SetTeachOn stay attached.
	 */
	public void SetTeachOff(){
		head_teach_base.setVisibility(View.GONE);
	}
}
