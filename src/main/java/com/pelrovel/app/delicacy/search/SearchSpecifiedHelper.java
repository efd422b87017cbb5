/*
 * Lets the user choose where a restaurant search should look, either by picking on a map or by
 * typing an address. searchSpecified shows a two-item chooser. The map choice records an analytics
 * event and opens the map screen. The typed choice builds a dialog around an autocomplete field.
 * The typed text is submitted by either the dialog's search button or the keyboard's search key.
 * Both paths hide the keyboard and pass the trimmed text to doSearchSpecifiedAddress, which
 * records it, ignores empty input, and otherwise opens the store list for that address.
 */
package com.pelrovel.app.delicacy.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;
import com.pelrovel.app.delicacy.store_list.NewFoodListActivity;

public class SearchSpecifiedHelper {

	public static void searchSpecified(final Activity activity) {
		String sortType[] = { "從地圖找", "自行輸入" };
		new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setTitle("指定地點").setItems(sortType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into sortType, so 0 is the map entry and 1 is the typed-entry
				// item; any other index does nothing.
				if (which == 0) {
					searchSpecifiedByMap(activity);
				} else if (which == 1) {
					searchSpecifiedByInput(activity);
				}
			}
		}).create().show();
	}

	private static void searchSpecifiedByMap(Activity activity) {
		Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, activity);
		// The label is empty and the value is 0, so only the category and action tell this event
		// apart.
		tracker.send(new HitBuilders.EventBuilder().setCategory("advance_search_page").setAction("search_specified_from_map").setLabel("").setValue(0).build());

		Intent intent = new Intent();
		intent.setClass(activity, MapViewActivity.class);
		activity.startActivity(intent);
	}

	private static void searchSpecifiedByInput(final Activity activity) {
		final AutoCompleteTextView keywordText = new AutoCompleteTextView(activity);
		keywordText.setHint("如：宜蘭市中山路，士林夜市，忠孝敦化捷運");
		keywordText.setTextSize(14);
		keywordText.setSingleLine(true);
		// IME_ACTION_SEARCH puts a search key on the soft keyboard, and the editor listener below
		// reacts to that key.
		keywordText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		String[] autoKeywords = activity.getResources().getStringArray(R.array.search_specified_autocomplete);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, autoKeywords);

		// With a threshold of 1, suggestions from the string-array resource drop down after the
		// first typed character.
		keywordText.setThreshold(1);
		keywordText.setAdapter(adapter);

		// The dialog is held in a final local so the editor listener can dismiss it; the positive
		// button needs no dismiss call because AlertDialog buttons close the dialog themselves.
		final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setMessage(
				activity.getString(R.string.search_nearby_sub_dialog_msg)).setView(keywordText).setPositiveButton("搜尋", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeviceUtils.doHideKeyboard(activity, keywordText);
				doSearchSpecifiedAddress(activity, keywordText.getText().toString().trim());
			}
		}).create();

		// Attached after create() because the listener refers to the dialog built just above.
		keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean reVal = false;

				// Other editor actions return false, leaving their default handling to the text
				// view.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					DeviceUtils.doHideKeyboard(activity, keywordText);
					// This path is not a dialog button, so the dialog has to be closed by hand
					// here.
					dialog.dismiss();
					reVal = true;
					doSearchSpecifiedAddress(activity, keywordText.getText().toString().trim());
				}

				return reVal;
			}
		});

		dialog.show();

		// Focus and keyboard are requested after show() so the field already sits in a visible
		// window.
		keywordText.requestFocus();
		DeviceUtils.doShowKeyboard(activity, keywordText);
	}

	private static void doSearchSpecifiedAddress(Activity activity, String keyword) {
		Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, activity);
		// The event is sent before the empty check, so blank submissions are still recorded, with
		// an empty label.
		tracker.send(new HitBuilders.EventBuilder().setCategory("advance_search_page").setAction("search_specified_from_address").setLabel(keyword).setValue(0).build());

		// The keyword arrives trimmed, so input "   " becomes "" and returns here, leaving the
		// calling activity open.
		if (keyword == null || keyword.length() == 0) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(activity, NewFoodListActivity.class);
		intent.putExtra("keyAddressName", keyword);
		activity.startActivity(intent);
		// The calling activity is finished only on this address path; the map path leaves it on
		// the back stack.
		activity.finish();
	}

}
