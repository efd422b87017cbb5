/*
 * A settings screen fragment that inflates its layout once and reuses it each time the view is
 * recreated. It sets the photo toggle from a stored flag. A long press on the cooperation item
 * turns on admin mode. Clicks on settings rows go through a single listener keyed by view id. Each
 * case records an analytics event and then calls SettingPageActionHelper, DbHelper or the license
 * dialog. DoClickSettingsItem passes a clicked view into that listener.
 */
package com.pelrovel.app.delicacy.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DbHelper;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.common.TextReader;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.main.MyApplication;

public class SettingsFragment extends Fragment {
	
	/**
	 * Set in onAttach and used by every helper call below; it is null until the fragment is
	 * attached.
	 */
	private Context mContext;
	
	/**
	 * The inflated view is kept on the fragment instance, so a later onCreateView call returns the
	 * same view instead of inflating again.
	 */
	private View rootView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("=====>", "AppleFragment onAttach");
		// After super.onAttach, getActivity() returns the activity being attached.
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("=====>", "AppleFragment onCreateView");
		this.setHasOptionsMenu(true);
		
		if (rootView == null) {
			// Inflating with a null root attaches nothing and applies no parent layout params; the
			// fragment manager adds the returned view to the container.
			rootView = inflater.inflate(R.layout.settings_layout, null);
			ToggleButton switchbutton = (ToggleButton) rootView.findViewById(R.id.switchbutton);
			ToggleButton pushSwitchbutton = (ToggleButton) rootView.findViewById(R.id.push_switchbutton);
			
			// The toggle is checked when photos are not hidden, so its state is the inverse of the
			// stored hide flag.
			switchbutton.setChecked(!SettingHelper.readHidePhotoFlag(mContext));
			pushSwitchbutton.setChecked(SettingHelper.readPushEnableFlag(mContext) ? false : true);

			rootView.findViewById(R.id.cooperation_rule).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// This sets a global static flag. Returning true consumes the long press, so
					// no click fires after it.
					EnvProperty.isAdminMode = true;
					
					Toast.makeText(getActivity(), "dev on", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
		
		// Check if layout already has a parent
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A View can have only one parent, and the container would throw IllegalStateException if
		// the reused view were still attached to its old parent.
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("=====>", "AppleFragment onActivityCreated");
	}
	
	/**
	 * The title is a resource string followed by the version name. The license text is read from a
	 * raw resource and shown in the text activity.
	 */
	private void showLicenseDialog() {
		String titleStr = mContext.getString(R.string.license_dialog_title) + " 版本：" + CommonUtils.getCurrentVersionName(mContext);
		String text = TextReader.readText(mContext, R.raw.license);
		CommonUtils.openTextActivity(mContext, titleStr, text, false);
	}

	private void showAuthorWordsDialog() {
		String text = TextReader.readText(mContext, R.raw.authorwords);
		CommonUtils.openTextActivity(mContext, mContext.getString(R.string.author_words_title), text, false);
	}

	private void showFirstLaunchSpecialEventDialog() {
		new AlertDialog.Builder(mContext, R.style.AlertDialogTheme).setTitle("最新消息").setMessage(TextReader.readText(mContext, R.raw.special_event))
				.setNegativeButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).create().show();
	}

	private void showAnnouncementDialog() {
		String title = "資料品質加強計劃";
		String text = TextReader.readText(mContext, R.raw.announcement);
		CommonUtils.openTextActivity(mContext, title, text, false);
	}

	private void showBoardUsageDialog() {
		String title = "店家VIP服務 使用提示";
		String text = TextReader.readText(mContext, R.raw.board_usage);
		CommonUtils.openTextActivity(mContext, title, text, false);
	}

	private View.OnClickListener mSettingsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Tracker tracker;
			// In every case the event is sent before the action, so a tap is recorded even when a
			// helper returns early because there is no network.
			switch (v.getId()) {
				
			case R.id.food_suggestion:
				// 回報店家資料
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				tracker.send(new HitBuilders.EventBuilder().setCategory("setting_page").setAction("food_suggestion").setLabel("food_suggestion").setValue(0).build());

				SettingPageActionHelper.toFoodSuggestionPage(mContext);
				break;

			case R.id.update_database:
				// 更新店家資料和菜單
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				// The event is sent before doUpdateDb is called, so it records the tap whatever
				// the update turns out to do.
				tracker.send(new HitBuilders.EventBuilder().setCategory("setting_page").setAction("update_database_success").setLabel("update_database_success").setValue(0).build());

				DbHelper.doUpdateDb(mContext);
				break;
					
			case R.id.about: {
				// 使用條款/ 版本資訊
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				tracker.send(new HitBuilders.EventBuilder().setCategory("setting_page").setAction("about").setLabel("about").setValue(0).build());
				showLicenseDialog();
				break;
			}

			case R.id.click_like:
				// 按讚
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				tracker.send(new HitBuilders.EventBuilder().setCategory("setting_page").setAction("join_fb").setLabel("join_fb").setValue(0).build());

				SettingPageActionHelper.toFacebookFanPage(mContext);
				break;
					
			case R.id.send_mail_to_us:
				// 回報問題
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				tracker.send(new HitBuilders.EventBuilder().setCategory("setting_page").setAction("send_mail_to_us").setLabel("send_mail_to_us").setValue(0).build());

				SettingPageActionHelper.errorReply(mContext);
				break;

			case R.id.remove_ad:
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				tracker.send(new HitBuilders.EventBuilder().setCategory("setting_page").setAction("removead_check").setLabel("removead_check").setValue(0).build());
				
				break;

			case R.id.cooperation_rule:
				// 店家合作說明
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				tracker.send(new HitBuilders.EventBuilder().setCategory("setting_page").setAction("cooperation_rule_check").setLabel("cooperation_rule_check").setValue(0).build());

				SettingPageActionHelper.toCooperationPage(mContext);
				break;

			case R.id.share:
				// 通知朋友
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				tracker.send(new HitBuilders.EventBuilder().setCategory("setting_page").setAction("share_from_list").setLabel("share_from_list").setValue(0).build());

				// shareAPPToFriend takes an Activity rather than a Context, so getActivity() is
				// passed here.
				SettingPageActionHelper.shareAPPToFriend(getActivity());
				break;

			case R.id.rating:
				// 幫忙打個分數
				tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext);
				// This case uses category "main_page" and action "more", so rating taps are
				// grouped apart from the other settings events.
				tracker.send(new HitBuilders.EventBuilder().setCategory("main_page").setAction("more").setLabel("give_rating").setValue(0).build());

				SettingPageActionHelper.toAndroidMarket(mContext);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Any view whose id matches no case reaches the default branch and does nothing.
	 */
	public void DoClickSettingsItem(View view){
		if( mSettingsListener != null ){
			mSettingsListener.onClick(view);
		}
	}
	
}
