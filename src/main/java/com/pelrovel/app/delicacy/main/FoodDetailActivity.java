/*
 * Shows the detail page for one store, which callers hand over through the static foodItem field
 * before starting the activity. onCreate builds the page in uiInit from foodItem and from local
 * caches (UserCommentHandler, FavoriteHelper, BoardInfoHelper) and wires the click handlers. It
 * then calls doGetMsgAndPhotoInBackground, whose server results come back through Handlers and
 * fill the message, photo and related-note areas. Most screens opened from here get their data
 * through static fields on the target activity, set just before startActivity. msgArr and
 * photosInfoArr cache server lists, and the snapshot counts originalMsgNum and originalPhotoNum
 * decide whether those caches are reused or fetched again.
 */
package com.pelrovel.app.delicacy.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.billing.BoardEditActivity;
import com.pelrovel.app.delicacy.billing.BoardInfoHelper;
import com.pelrovel.app.delicacy.billing.ItemBoardInfoPOJO;
import com.pelrovel.app.delicacy.business.GomajiHelper;
import com.pelrovel.app.delicacy.common.AlertDialogHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EasyCollecter;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.common.UserAccountHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteHelper;
import com.pelrovel.app.delicacy.foodnote.FoodNoteItem;
import com.pelrovel.app.delicacy.foodnote.FoodNoteSearchResultActivity;
import com.pelrovel.app.delicacy.map.GeoTools;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.photo.CameraActivity;
import com.pelrovel.app.delicacy.photo.PhotoGridActivity;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodDetailActivity extends GAnalyticBaseActivity {
	/**
	 * Static so the caller can set the store before starting the activity. onCreate and onRestart
	 * read it, and it is also passed on to BoardEditActivity and
	 * FoodDataErrorReplyAndSuggestionActivity through their own static fields.
	 */
	public static ItemPOJO foodItem = null;
	private AdView adView;
	/**
	 * Filled by the related-notes thread in doGetMsgAndPhotoInBackground. The food-note click
	 * listener reads it to build the list passed to the search-result screen when there is more
	 * than one note.
	 */
	private List<FoodNoteItem> foodNoteItemList;

	/**
	 * Message and photo counts read from the local cache when the page is created. doShowMsg and
	 * toPhotoGridActivity compare them with the current cached counts to decide whether msgArr or
	 * photosInfoArr is stale.
	 */
	private int originalMsgNum = 0, originalPhotoNum = 0;
	/**
	 * A null list means it has not been fetched yet, which forces a fetch in doShowMsg or
	 * toPhotoGridActivity; onDestroy resets both to null.
	 */
	private List<Map<String, String>> msgArr = null, photosInfoArr = null;

	/**
	 * Report kinds passed from showChooseErrorTypeDialog through showSendConfirmDialog to
	 * sendErrorStr, where they pick the remark text. ERROR_TYPE_MAP_ERROR is handled by both
	 * methods, but the choice dialog offers only the duplicate and shutdown kinds.
	 */
	private int ERROR_TYPE_DUPLICATE = 0, ERROR_TYPE_SHUTDOWN = 1, ERROR_TYPE_MAP_ERROR = 2;

	/**
	 * View references are null until uiInit looks them up, so the handlers below depend on uiInit
	 * having run first.
	 */
	private ScrollView scrollView = null;
	private View btnWriteMsg = null, btnShowPhoto = null, btnSearchOnGoogle = null, btnStarGray = null, btnStarYellow = null;
	private TextView btnItemBoard = null, textName = null, textMenu = null, textPhone = null, textOpentime = null,
			textRemark = null, textAddress = null, textThumbsUp = null, textNormal = null, textAddOil = null, textStarPoint = null, textPrice = null, textPhotoNum = null;
	private TextView textFoodNoteTitle = null, textFoodNoteAuthor = null;
	private View foodNoteAuthorContainer = null;
	private TextView textFoodNoteDate = null;
	private TextView textFoodNote = null, textUserMsgCount = null, textUserMsgContent = null, textUserMsgName = null,
			textUserMsgTime = null;
	private ImageView foodNoteImage = null, itemImage = null;
	private View itemImageContainer = null, foodNoteView = null;
	private TextView textScore = null, textConclusion = null;
	private View menuContainer = null, phoneContainer = null, opentimeContainer = null, remarkContainer = null,
			addressContainer = null, promoteCommentContainer = null;
	private View userMsgContainer = null, userMsgContentContainer = null, replyContainer = null;
	private View boardInfoContainer = null;

	private RatingBar ratingBar = null;

	/**
	 * Written by uiInit from the stored favourite state and by the favourite-type dialog; it
	 * mirrors which star image is visible.
	 */
	private boolean isFavorite = false;

	/**
	 * Item ids given to the action bar entries in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_ROUTE = 0;
	private static final int MENU_SHARE = 1;

	/**
	 * Length of the last related-notes array. It is appended to the note title and decides whether
	 * a click opens the note list (more than one) or a single note.
	 */
	private int foodNoteItemCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before uiInit, because uiInit looks up every view by id.
		setContentView(R.layout.food_detail_layout);
		Log.e("devlog", "FoodDetailActivity");
		ActionBar action = getSupportActionBar();
		if (action != null) {
			action.setTitle("店家資訊");
		}
		foodNoteItemList = new ArrayList<FoodNoteItem>();
		if (foodItem == null) {
			finish();
		}
		// Any exception from uiInit or the cache lookups closes the page instead of leaving it
		// half built.
		try {
			uiInit();
			// Counts are captured before the background fetch so later comparisons can tell
			// whether new messages or photos were cached since the page opened.
			originalMsgNum = UserCommentHandler.getSingleMsgNum(foodItem.getIndex());
			originalPhotoNum = UserCommentHandler.getPhotosNum(foodItem.getIndex());
			doGetMsgAndPhotoInBackground(foodItem);
		} catch (Exception e1) {
			e1.printStackTrace();
			finish();
		}
		// Records a browse event for this store after the page has been set up.
		EasyCollecter.getInstance(this).addEventBrowseFood(foodItem, "");
	}

	/**
	 * Has the public View-parameter form used for click handlers bound from a layout. It opens the
	 * rating dialog, which refreshes textScore after a vote.
	 */
	public void DoGiveComment(View view) {
		showSetThumbsPointDialog(foodItem.getIndex(), foodItem.getName(), textScore);
	}

	@SuppressLint("NewApi")
	protected void showSetThumbsPointDialog(final String index, String item_name, final TextView scoreText) {
		AlertDialog thumbDialog = null;
		int thumb_good = UserCommentHandler.getThumbsGoodNum(index);
		int thumb_normal = UserCommentHandler.getThumbsNormalNum(index);
		int thumb_not_good = UserCommentHandler.getThumbsNotGoodNum(index);
		String dispScore = UserCommentHandler.getDisplayStoreScoreByIndex(index);
		String suggestion = UserCommentHandler.getConclusionStrByIndex(index);

		// The connection check decides which of the two dialogs is shown; only the online one can
		// change any data.
		if (!ErrorHelper.checkInternetConnection(this)) {
			String msg = thumb_good + " 人說讚\n" + thumb_normal + " 人說普通\n" + thumb_not_good + " 人說要再加油\n\n評分為：" + dispScore
					+ "（" + suggestion + "）";
			AlertDialog thumbDialogWithoutNetwork = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.set_goodpoint_dialog_title) + " " + item_name).setMessage(msg)
					.setPositiveButton("確定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			thumbDialogWithoutNetwork.show();
		} else {
			String msg = thumb_good + " 人說讚\n" + thumb_normal + " 人說普通\n" + thumb_not_good + " 人說要再加油\n\n評分為：" + dispScore
					+ "（" + suggestion + "）\n\n請選擇您對此店家的評價：";
			thumbDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.set_goodpoint_dialog_title) + " " + item_name).setMessage(msg)
					.setNegativeButton(getString(R.string.set_goodpoint_dialog_good), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String category = "v2_detail_page";
							String action = "give_rating";
							String label = "good";
							long value = 0;
							// Code 1 means good. The same code goes to the JSON payload, the
							// statistics cache and the local vote status, and these must agree for
							// the on-show logic to disable the right button.
							String sendDataStr = UserCommentHandler.getCommentJson(FoodDetailActivity.this, index, 1, "0");
							TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this)
									.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
											.setLabel(label).setValue(value).build());

							// Posts the vote before the local cache and view are updated, so the
							// screen changes right away and does not wait on the network result.
							HttpHelper.postData(FoodDetailActivity.this, sendDataStr, "http://food-app.example/food/user_response.php", true);
							updateThumbToCacheAndView(index, 1, scoreText);
							UserCommentHandler.setThumbStatusToLocal(FoodDetailActivity.this, index, 1);

							EasyCollecter.getInstance(FoodDetailActivity.this).addEventThumb(foodItem, String.valueOf(1));
						}
					})
					.setNeutralButton(getString(R.string.set_goodpoint_dialog_normal), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String category = "v2_detail_page";
							String action = "give_rating";
							String label = "normal";
							long value = 0;
							// Code -1 means normal and is paired with the neutral button in the
							// on-show logic.
							String sendDataStr = UserCommentHandler.getCommentJson(FoodDetailActivity.this, index, -1, "0");
							TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this)
									.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
											.setLabel(label).setValue(value).build());
							HttpHelper.postData(FoodDetailActivity.this, sendDataStr, "http://food-app.example/food/user_response.php", true);
							updateThumbToCacheAndView(index, -1, scoreText);
							UserCommentHandler.setThumbStatusToLocal(FoodDetailActivity.this, index, -1);

							EasyCollecter.getInstance(FoodDetailActivity.this).addEventThumb(foodItem, String.valueOf(-1));
						}
					})
					.setPositiveButton(getString(R.string.set_goodpoint_dialog_not_good), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String category = "v2_detail_page";
							String action = "give_rating";
							String label = "not_good";
							long value = 0;
							// Code -2 means not good. The on-show logic handles it in its final
							// else branch.
							String sendDataStr = UserCommentHandler.getCommentJson(FoodDetailActivity.this, index, -2, "0");
							TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this)
									.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
											.setLabel(label).setValue(value).build());
							HttpHelper.postData(FoodDetailActivity.this, sendDataStr, "http://food-app.example/food/user_response.php", true);
							updateThumbToCacheAndView(index, -2, scoreText);
							UserCommentHandler.setThumbStatusToLocal(FoodDetailActivity.this, index, -2);

							EasyCollecter.getInstance(FoodDetailActivity.this).addEventThumb(foodItem, String.valueOf(-2));
						}
					}).create();
			// AlertDialog buttons can only be reached once the dialog is shown, so enabling and
			// disabling is done in an OnShowListener rather than before show().
			thumbDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				// disable the button of the rating the user already gave
				@Override
				public void onShow(DialogInterface dialog) {
					// A stored status of -3 means no vote yet, so all buttons are enabled; 1
					// disables good and -1 disables normal. Any other value, including -2,
					// disables the not-good button. The status is read again in each condition.
					if (UserCommentHandler.getThumbStatusFromLocal(FoodDetailActivity.this, index) == -3) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else if (UserCommentHandler.getThumbStatusFromLocal(FoodDetailActivity.this, index) == 1) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else if (UserCommentHandler.getThumbStatusFromLocal(FoodDetailActivity.this, index) == -1) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
				}
			});
			thumbDialog.show();
		}
	}

	/**
	 * Applies the vote to the cached statistics, then rebuilds the score line the same way uiInit
	 * does. For example, a score string "4.2" with 10 total comments becomes "4.2/共10人評", and an
	 * empty score string clears the text.
	 */
	private void updateThumbToCacheAndView(String index, int thumbTypeCode, TextView textView) {
		UserCommentHandler.updateThumbStatisticCache(this, index, thumbTypeCode);

		String scoreStr = UserCommentHandler.getDisplayStoreScoreByIndex(index);
		if (scoreStr.length() == 0) {
			textScore.setText("");
		} else {
			int totalNum = UserCommentHandler.getTotalCommentNumber(index);
			textScore.setText(scoreStr + "/共" + totalNum + "人評");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both entries show as action bar icons when there is room and otherwise go to the
		// overflow menu.
		menu.add(0, MENU_ROUTE, 0, "路線").setIcon(R.drawable.ic_action_directions).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_SHARE, 0, "分享").setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled ids still fall through to the superclass call, so the base activity also
		// sees every selection.
		switch (item.getItemId()) {
			case MENU_SHARE:
				share(foodItem);
				break;
			case MENU_ROUTE:
				toGoogleMapApp(foodItem);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Looks up every view, fills it from foodItem and the local caches, hides rows that have no
	 * data, and then attaches the click handlers. It is declared to throw so that onCreate's catch
	 * closes the page on any failure here.
	 */
	private void uiInit() throws Exception {
		scrollView = (ScrollView) findViewById(R.id.detail_page_item_info_container);
		foodNoteView = findViewById(R.id.detail_page_food_note_container);
		btnWriteMsg = (View) findViewById(R.id.detail_page_btn_msg);
		btnShowPhoto = (View) findViewById(R.id.detail_page_btn_photo);
		btnSearchOnGoogle = (View) findViewById(R.id.detail_page_btn_article);
		btnItemBoard = (TextView) findViewById(R.id.detail_page_item_board_info);

		btnStarGray = (View) findViewById(R.id.food_star_img_black);
		btnStarYellow = (View) findViewById(R.id.food_star_img);

		textName = (TextView) findViewById(R.id.detail_page_item_info_name);
		textMenu = (TextView) findViewById(R.id.detail_page_item_info_menu);
		textPhone = (TextView) findViewById(R.id.detail_page_item_info_phone);
		textOpentime = (TextView) findViewById(R.id.detail_page_item_info_opentime);
		textRemark = (TextView) findViewById(R.id.detail_page_item_info_remark);
		textAddress = (TextView) findViewById(R.id.detail_page_item_info_address);
		textStarPoint = (TextView) findViewById(R.id.food_star_point_text);
		textPrice = (TextView) findViewById(R.id.detail_page_item_price);
		textPhotoNum = (TextView) findViewById(R.id.detail_page_item_info_img_photo_num);

		textScore = (TextView) findViewById(R.id.detail_page_item_score);
		textConclusion = (TextView) findViewById(R.id.detail_page_item_conclusion);

		textFoodNoteTitle = (TextView) findViewById(R.id.text_food_note);
		foodNoteImage = (ImageView) findViewById(R.id.img_food_note);
		textFoodNote = (TextView) findViewById(R.id.detail_page_item_food_note);
		textFoodNoteAuthor = (TextView) findViewById(R.id.tv_food_note_author);
		foodNoteAuthorContainer = findViewById(R.id.tv_food_note_author_container);
		textFoodNoteDate = (TextView) findViewById(R.id.tv_food_note_date);
		textUserMsgCount = (TextView) findViewById(R.id.detail_page_msg_title_text);
		textUserMsgName = (TextView) findViewById(R.id.detail_page_item_info_msg_name);
		textUserMsgContent = (TextView) findViewById(R.id.detail_page_item_info_msg_content);
		textUserMsgTime = (TextView) findViewById(R.id.detail_page_item_info_msg_time);
		itemImage = (ImageView) findViewById(R.id.detail_page_item_info_img);

		itemImageContainer = findViewById(R.id.detail_page_item_info_img_container);

		menuContainer = (View) findViewById(R.id.detail_page_menu_container);
		phoneContainer = (View) findViewById(R.id.detail_page_phone_container);
		opentimeContainer = (View) findViewById(R.id.detail_page_opentime_container);
		remarkContainer = (View) findViewById(R.id.detail_page_remark_container);
		addressContainer = (View) findViewById(R.id.detail_page_address_container);
		promoteCommentContainer = (View) findViewById(R.id.promote_comment_container);
		userMsgContainer = findViewById(R.id.detail_page_msg_container);
		userMsgContentContainer = findViewById(R.id.detail_page_msg_content_container);
		replyContainer = findViewById(R.id.detail_page_btn_correction);
		boardInfoContainer = findViewById(R.id.detail_page_item_board_info_container);

		// ==================== RatingBar ====================
		ratingBar = (RatingBar) findViewById(R.id.food_detail_info_ratingbar);
		// The cached rating is on a scale twice the star count, so a rating of 7 shows as 3.5
		// stars. Alpha is only set on API 11 and above, where View.setAlpha exists.
		int rating = UserCommentHandler.getRatingByIndex(foodItem.getIndex());
		ratingBar.setRating(rating / 2f);
		if (DeviceUtils.getSDKVersion() >= 11) {
			ratingBar.setAlpha(UserCommentHandler.getRatingBarAlpha(rating));
		}

		// The ad is requested before the text is filled; it stays hidden until the ad listener
		// reports a successful load.
		adInit();

		textName.setText(foodItem.getName());
		// Rows are hidden when the field is empty or equals the placeholder "無". The phone row
		// uses contains, so any phone text with that character in it also hides the row.
		if (foodItem.getMenu().length() == 0 || foodItem.getMenu().equals("無")) {
			menuContainer.setVisibility(View.GONE);
		} else {
			textMenu.setText(foodItem.getMenu());
		}
		if (foodItem.getPhone().length() == 0 || foodItem.getPhone().contains("無")) {
			phoneContainer.setVisibility(View.GONE);
		} else {
			textPhone.setText(foodItem.getPhone());
		}
		if (foodItem.getOpenTime().length() == 0 || foodItem.getOpenTime().equals("無")) {
			opentimeContainer.setVisibility(View.GONE);
		} else {
			textOpentime.setText(foodItem.getOpenTime());
		}
		if (foodItem.getRemark().length() == 0 || foodItem.getRemark().equals("無")) {
			remarkContainer.setVisibility(View.GONE);
		} else {
			textRemark.setText(foodItem.getRemark());
		}
		textAddress.setText(foodItem.getAddress());

		// An empty price string makes the price INVISIBLE rather than GONE, so its space in the
		// layout is kept.
		String priceStr = UserCommentHandler.getItemPriceStr(foodItem.getIndex());
		if (priceStr.length() != 0) {
			textPrice.setText("均價：" + priceStr);
		} else {
			textPrice.setVisibility(View.INVISIBLE);
		}

		// The photo badge is shown only for a positive count; zero hides it completely.
		int photoNum = UserCommentHandler.getPhotosNum(foodItem.getIndex());
		if (photoNum > 0) {
			textPhotoNum.setText(photoNum + "");
		} else {
			textPhotoNum.setVisibility(View.GONE);
		}

		String scoreStr = UserCommentHandler.getDisplayStoreScoreByIndex(foodItem.getIndex());
		int totalNum = UserCommentHandler.getTotalCommentNumber(foodItem.getIndex());
		if (scoreStr.length() == 0) {
			textScore.setText("");
		} else {
			textScore.setText(scoreStr + "/共" + totalNum + "人評");
		}
		// The summary label is always set, even when the cached score string is empty.
		String conclusionStr = UserCommentHandler.getConclusionStrByIndex(foodItem.getIndex());
		textConclusion.setText("總評：" + conclusionStr);

		// Stores with more than 6 ratings hide the prompt to leave a comment; setMsgToView shows
		// it again if the server returns no messages.
		if (totalNum > 6) {
			promoteCommentContainer.setVisibility(View.GONE);
		}

		// A local favourite record wins over the item's star field. FAVORITE_NOT_SPECIFIED means no
		// local record, so the item's own star value is used.
		Integer starPoint = FavoriteHelper.getFaoviteTypeById(this, foodItem.getIndex());
		if (starPoint == null || starPoint == EnvProperty.FAVORITE_NOT_SPECIFIED) {
			// With no local record, a star value of "0" means not a favourite. Any other value
			// shows the yellow star, with its alpha taken from that value.
			if (foodItem.getStar().equals("0")) {
				isFavorite = false;
				btnStarYellow.setVisibility(View.GONE);
				btnStarGray.setVisibility(View.VISIBLE);
			} else {
				isFavorite = true;
				btnStarYellow.setVisibility(View.VISIBLE);
				if (DeviceUtils.getSDKVersion() >= 11) {
					btnStarYellow.setAlpha(FavoriteHelper.getFavImgAlpha(foodItem.getStar()));
				}
				btnStarGray.setVisibility(View.GONE);
			}
			textStarPoint.setText(getStarStr(foodItem.getStar()));
		} else {

			// A local value of 0 is an explicit "not a favourite" record, unlike
			// FAVORITE_NOT_SPECIFIED, which falls back to the item's own field.
			if (starPoint == 0) {
				isFavorite = false;
				btnStarYellow.setVisibility(View.GONE);
				btnStarGray.setVisibility(View.VISIBLE);
			} else {
				isFavorite = true;
				btnStarYellow.setVisibility(View.VISIBLE);
				if (DeviceUtils.getSDKVersion() >= 11) {
					btnStarYellow.setAlpha(FavoriteHelper.getFavImgAlpha(starPoint + ""));
				}
				btnStarGray.setVisibility(View.GONE);
			}
			textStarPoint.setText(getStarStr(starPoint + ""));
		}

		// Board info exists only for some stores. When present, its menu text replaces the item
		// menu unless it is blank after trimming, and its container is made visible.
		ItemBoardInfoPOJO pojo = BoardInfoHelper.getBoardInfoPOJOById(foodItem.getIndex());
		if (pojo != null) {
			boardInfoContainer.setVisibility(View.VISIBLE);
			btnItemBoard.setText(pojo.getBoardInfo());
			if (pojo.getMenuInfo().trim().length() != 0) {
				textMenu.setText(pojo.getMenuInfo());
			} else {
				textMenu.setText(foodItem.getMenu());
			}
		}

		// Each handler below sends an analytics event with category v2_detail_page and then
		// performs its action. The handlers guarded by checkNetwork skip both the event and the
		// action when offline.
		btnItemBoard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
						.setAction("do_click_boardInfo").setLabel(foodItem.getIndex()).setValue(0L).build());

				doClickBoardinfo();
			}
		});
		// Both the gray and the yellow star open the same favourite-type dialog, which then swaps
		// which star is visible.
		btnStarGray.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showSetStarPointDialog(foodItem.getIndex());
			}
		});
		btnStarYellow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showSetStarPointDialog(foodItem.getIndex());
			}
		});
		// The phone row goes through a confirmation dialog and never dials directly.
		phoneContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMakePhoneCallDialog(foodItem);
			}
		});

		menuContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
						.setAction("detail_showMenu").setLabel("detail_showMenu").setValue(0L).build());

				doShowMenu(foodItem);
			}
		});

		// The comment prompt and the write button lead to the same upload screen and differ only
		// in their analytics label.
		promoteCommentContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (ErrorHelper.checkNetwork(FoodDetailActivity.this)) {
					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
							.setAction("detail_writeMsg").setLabel("detail_writeMsg_from_promote").setValue(0L).build());

					doWriteMsg(foodItem);
				}
			}
		});

		// Opens the full message list, fetching it first if the cache is missing or stale; see
		// doShowMsg.
		userMsgContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (ErrorHelper.checkNetwork(FoodDetailActivity.this)) {
					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
							.setAction("detail_showMsg").setLabel("detail_showMsg").setValue(0L).build());

					doShowMsg(foodItem);
				}
			}
		});

		// Opens the report-type choice; the network is checked again when a type is chosen.
		replyContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (ErrorHelper.checkNetwork(FoodDetailActivity.this)) {
					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
							.setAction("detail_errorReply").setLabel("detail_errorReply").setValue(0L).build());

					showChooseErrorTypeDialog();
				}
			}
		});

		btnWriteMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (ErrorHelper.checkNetwork(FoodDetailActivity.this)) {
					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
							.setAction("detail_writeMsg").setLabel("detail_writeMsg").setValue(0L).build());

					doWriteMsg(foodItem);
				}
			}
		});

		itemImageContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
						.setAction("detail_viewPhoto").setLabel("detail_viewPhoto").setValue(0L).build());

				toPhotoGridActivity(foodItem);
			}
		});

		btnShowPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
						.setAction("detail_uploadPhoto").setLabel("detail_uploadPhoto").setValue(0L).build());

				doPhotoUpload();
			}
		});

		btnSearchOnGoogle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
						.setAction("detail_searchStoreOnGoogle").setLabel("detail_searchStoreOnGoogle").setValue(0L).build());

				doSearchOnGoogleWeb(foodItem);
			}
		});

		addressContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
						.setAction("detail_showOnGoogleMap").setLabel("detail_showOnGoogleMap").setValue(0L).build());

				EasyCollecter.getInstance(FoodDetailActivity.this).addEventAdvanced(foodItem, "ShowMap");
				String address = filterAddressName(foodItem.getAddress());
				// A latitude of "0" is treated as missing coordinates, so the search falls back to
				// the address text after filterAddressName has removed parentheticals and
				// configured suffixes.
				if (!foodItem.getLatitude().equals("0")) { // 利用經緯度搜尋
					searchGoogleMap(foodItem.getName(), foodItem.getLatitude(), foodItem.getLongtude());
				} else {
					searchGoogleMap(address);
				}
			}
		});
	}

	/**
	 * The ad is only set up when the layout contains an ad view and AdManager allows ads. The view
	 * is shown on a successful load and hidden on failure.
	 */
	private void adInit() {
		adView = (AdView) findViewById(R.id.ad_view);
		if (adView != null && AdManager.shouldShowAd(this)) {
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
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Both an empty string and "0" give an empty label, so no number appears next to a
	 * non-favourite star; "2" stays "2".
	 */
	private String getStarStr(String starStr) {
		if (starStr.length() == 0 || starStr.equals("0")) {
			return "";
		} else {
			return starStr;
		}
	}

	/**
	 * The result of isAccountMappingIndex picks the path. 0 opens the board editor without a
	 * confirm dialog, -1 opens it with one, and any other value shows a no-permission alert. The
	 * store goes to BoardEditActivity through its static fields, set before startActivity.
	 */
	private void doClickBoardinfo() {
		if (ErrorHelper.checkNetwork(this)) {
			int isEditableType = BoardInfoHelper.isAccountMappingIndex(this, foodItem.getIndex(), UserAccountHelper.getUserGoogleAccount(this));
			if (isEditableType == 0) {
				Intent intent = new Intent();
				intent.setClass(FoodDetailActivity.this, BoardEditActivity.class);
				BoardEditActivity.foodItem = foodItem;
				BoardEditActivity.shouldShowConfirmDialog = false;
				startActivity(intent);
			} else if (isEditableType == -1) {
				Intent intent = new Intent();
				intent.setClass(FoodDetailActivity.this, BoardEditActivity.class);
				BoardEditActivity.foodItem = foodItem;
				BoardEditActivity.shouldShowConfirmDialog = true;
				startActivity(intent);
			} else { // store is bound to another account
				AlertDialogHelper.showAllert(this, "訊息", "這不是您綁定的店家，沒有編輯權限");
			}
		}
	}

	/**
	 * Shown after a duplicate or shutdown report is confirmed; the OK button only closes the
	 * dialog.
	 */
	private void showSendSuccessDialog() {
		new AlertDialog.Builder(this).setTitle("訊息").setMessage("已收到您的新增或修正（不會立即生效，請勿重複上傳，謝謝）")
				.setNeutralButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (foodItem == null) {
			finish();
			return;
		}
		ItemBoardInfoPOJO pojo = BoardInfoHelper.getBoardInfoPOJOById(foodItem.getIndex());
		if (pojo != null) {
			btnItemBoard.setText(pojo.getBoardInfo());
			if (pojo.getMenuInfo().trim().length() != 0) {
				textMenu.setText(pojo.getMenuInfo());
			} else {
				textMenu.setText(foodItem.getMenu());
			}
			btnItemBoard.setVisibility(View.VISIBLE);
			boardInfoContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Layout click handler that opens the deals screen through GomajiHelper; the meaning of its
	 * arguments is not shown here.
	 */
	public void DoShowBenefit(View view) {
		GomajiHelper.openGomaji(this, 1, null);
	}

	private void checkBoardAd() {
	}

	/**
	 * List positions 0, 1 and 2 map to favourite types 1, 2 and 3; position 3, and any other
	 * position, gives 0, which removes the favourite. For example, choosing the second entry gives
	 * type 2, a yellow star with alpha for "2", and the label "2". The choice is always saved
	 * locally. The update time is set and the cloud copy is synced only when the user is logged
	 * in.
	 */
	private void showSetStarPointDialog(final String index) {
		String[] foodComment = getResources().getStringArray(R.array.set_favorite_type_list);
		new AlertDialog.Builder(this).setTitle("選擇最愛類型").setItems(foodComment, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int favType = 0;
				if (which == 0) {
					favType = 1;
				} else if (which == 1) {
					favType = 2;
				} else if (which == 2) {
					favType = 3;
				} else if (which == 3) {
					favType = 0;
				}
				if (favType == 0) {
					isFavorite = false;
					btnStarYellow.setVisibility(View.GONE);
					btnStarGray.setVisibility(View.VISIBLE);
				} else {
					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
							.setAction("detail_setAsFavorite").setLabel("" + favType).setValue(0L).build());

					isFavorite = true;
					btnStarYellow.setVisibility(View.VISIBLE);
					if (DeviceUtils.getSDKVersion() >= 11) {
						btnStarYellow.setAlpha(FavoriteHelper.getFavImgAlpha("" + favType));
					}
					btnStarGray.setVisibility(View.GONE);
					EasyCollecter.getInstance(FoodDetailActivity.this).addEventFavoriteFood(foodItem, "");
				}
				// Saved in both branches, so removing a favourite is stored locally as 0, which
				// uiInit later reads as an explicit non-favourite.
				FavoriteHelper.setFavoriteToFoodList(FoodDetailActivity.this, index, favType);
				if (UserHelper.isLogin()) {
					FavoriteHelper.setFavoriteUpdateTime(FoodDetailActivity.this, "fav");
					FavoriteHelper.setUserFavoriteToCloud(FoodDetailActivity.this, FavoriteHelper.getFavoriteCacheObject(FoodDetailActivity.this),
							UserHelper.userToken);
				}
				textStarPoint.setText(getStarStr("" + favType));
				Toast.makeText(getBaseContext(), "已完成", Toast.LENGTH_SHORT).show();
			}
		}).create().show();
	}

	/**
	 * Get user messages, photo info and related food notes from server in the
	 * background.
	 */
	private void doGetMsgAndPhotoInBackground(final ItemPOJO foodItem) {
		// With no connection nothing is fetched and msgArr stays null, which makes doShowMsg fetch
		// on the user's first request.
		if (!ErrorHelper.checkInternetConnection(this)) {
			return;
		}
		// Fills the latest-message preview. The parsed list is also cached in msgArr for doShowMsg
		// and doWriteMsg.
		UserCommentHandler.getItemMsgFromServer(foodItem.getIndex(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String msgJson = (String) msg.obj;

				msgArr = UserCommentHandler.parseMsgToList(msgJson);
				setMsgToView(msgArr);
			}
		});

		// Only the first photo's small image is shown as the header picture. This list is not
		// stored in photosInfoArr, so opening the grid still runs its own fetch. An empty list
		// makes get(0) throw, which the catch absorbs.
		PhotoHandler.getItemPhotosFromServer(foodItem.getIndex(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String responseStr = (String) msg.obj;

				List<Map<String, String>> tmpPhotoArr = PhotoHandler.parsePhotosResponseToList(responseStr);

				if (tmpPhotoArr != null & itemImage != null) {

					try {
						String imgPath = tmpPhotoArr.get(0).get(UserCommentHandler.ITEM_SMALL_IMG);

						ImageLoader.getInstance().displayImage(imgPath, itemImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		// The related-notes request runs on a plain thread so the blocking network read stays off
		// the UI thread. Lines are joined with no separator, which JSON parsing does not need.
		new Thread() {
			public void run() {
				try {
					URL u = new URL("http://food-app.example/api/blogs/related?id=" + foodItem.getIndex());
					// 開啟連線
					URLConnection con = u.openConnection();
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
					try {
						String s;
						while ((s = br.readLine()) != null) {
							sb.append(s);
						}
					} finally {
						br.close();
					}
					// 讀取結果
					if (sb.length() > 0) {
						if (sb.charAt(0) == '[') {
							JSONArray array = new JSONArray(sb.toString());
							// The message is obtained from mHandler so the view work in its
							// handleMessage runs on the main thread. obj holds the first note, or
							// null for an empty array, which mHandler ignores.
							Message m = mHandler.obtainMessage(0);
							if (array != null && array.length() > 0) {
								for (int index = 0; index < array.length(); index++) {
									JSONObject o = array.getJSONObject(index);
									FoodNoteItem item = new FoodNoteItem(o);
									// Every parsed note is kept for the list screen;
									// foodNoteItemCount is set after the loop, before the message
									// is sent.
									foodNoteItemList.add(item);
									if (index == 0)
										m.obj = item;
								}
								foodNoteItemCount = array.length();
							} else {
								m.obj = null;
							}
							m.sendToTarget();
						} else if (sb.charAt(0) == '{') {
							Log.e("devlog", "item size == 1");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper
	 * and may touch views. It shows the first related note and sets up its click behaviour.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			if (m != null && m.obj != null) {
				foodNoteView.setVisibility(View.VISIBLE);
				final FoodNoteItem item = (FoodNoteItem) m.obj;
				textFoodNote.setText(item.get("title"));
				textFoodNoteAuthor.setText(item.get("author"));
				textFoodNoteDate.setText(item.get("publictime"));
				// An author containing this marker switches the block to the deal layout: red
				// title, three text lines, and author and date hidden. Otherwise the note count is
				// appended to the current title, so a title T with 3 notes becomes T followed by
				// "3篇".
				if (item.get("author").contains("GOMAJI")) {
					textFoodNoteTitle.setText("優惠中！即買即用");
					textFoodNoteTitle.setTextColor(Color.RED);
					foodNoteAuthorContainer.setVisibility(View.GONE);
					textFoodNote.setLines(3);
					textFoodNoteDate.setVisibility(View.GONE);
				} else {
					textFoodNoteTitle.setText(textFoodNoteTitle.getText().toString() + foodNoteItemCount + "篇");
					foodNoteAuthorContainer.setVisibility(View.VISIBLE);
					textFoodNote.setLines(2);
					textFoodNoteDate.setVisibility(View.VISIBLE);
				}

				// If the image loader throws, it is initialised again and the load is tried once
				// more.
				try {
					ImageLoader.getInstance().displayImage(item.getPhotoUrl(160, 160), foodNoteImage);
				} catch (Exception e) {
					e.printStackTrace();
					// reset image loader
					PhotoHandler.initImageLoader(getApplicationContext(), null, 1);
					ImageLoader.getInstance().displayImage(item.getPhotoUrl(160, 160), foodNoteImage);
				}

				foodNoteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deal notes are recognised by the title set in the branch above, which
						// contains "優惠", and only the analytics label differs.
						if (textFoodNoteTitle.getText().toString().contains("優惠")) {
							TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this)
									.send(new HitBuilders.EventBuilder().setCategory("v2_detail_page").setAction("to_foodnote_page").setLabel("is_gomaji_note")
											.setValue(0).build());
						} else {
							TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this)
									.send(new HitBuilders.EventBuilder().setCategory("v2_detail_page").setAction("to_foodnote_page").setLabel("is_food_note")
											.setValue(0).build());
						}
						final Intent i;
						// With more than one note, the list screen gets every note as its toString
						// form, with type 5 and the store name. A single deal note opens in the
						// external browser and returns before startActivity. A single regular note
						// opens in the in-app browser with its link, id, serialised form and
						// FROM_TYPE 102.
						if (foodNoteItemCount > 1) {
							i = new Intent(FoodDetailActivity.this, FoodNoteSearchResultActivity.class);
							ArrayList<String> itemList = new ArrayList<String>();
							for (FoodNoteItem item : foodNoteItemList) {
								itemList.add(item.toString());
							}
							i.putExtra("type", 5);
							i.putExtra("store_name", foodItem.getName());
							i.putStringArrayListExtra("itemList", itemList);
						} else {
							if (textFoodNoteTitle.getText().toString().contains("優惠")) {
								CommonUtils.openBrowser(FoodDetailActivity.this, item.get("link"));
								return;
							} else {
								i = new Intent(FoodDetailActivity.this, BrowserActivity.class);
								i.putExtra("url", item.get("link"));
								i.putExtra("id", item.get("_id"));
								i.putExtra("FROM_TYPE", 102);
								i.putExtra("item_str", item.toString());
							}
						}
						try {
							startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	};

	/**
	 * An empty list hides the count and preview and shows the comment prompt, even if uiInit hid
	 * it for more than 6 ratings. Otherwise the first message is previewed and the count is shown,
	 * for example 4 messages give "評論4則".
	 */
	private void setMsgToView(List<Map<String, String>> msgArr) {
		if (msgArr.size() == 0) { // no message
			textUserMsgCount.setVisibility(View.GONE);
			userMsgContentContainer.setVisibility(View.GONE);
			promoteCommentContainer.setVisibility(View.VISIBLE);
		} else {
			userMsgContentContainer.setVisibility(View.VISIBLE);
			textUserMsgContent.setText(msgArr.get(0).get(UserCommentHandler.ITEM_USER_MESSAGE));
			textUserMsgTime.setText(msgArr.get(0).get(UserCommentHandler.SEND_TIME));
			textUserMsgName.setText(msgArr.get(0).get(UserCommentHandler.ITEM_USER_NICKNAME));
			String countStr = "評論" + msgArr.size() + "則";
			textUserMsgCount.setText(countStr);
		}
	}

	/**
	 * Hands the store and the current msgArr to UserMsgActivity's static fields and nulls its
	 * three TextView fields, then starts UserMsgUploadActivity. msgArr may still be null here if
	 * nothing has been fetched.
	 */
	private void doWriteMsg(ItemPOJO foodItem) {
		UserMsgActivity.index = foodItem.getIndex();
		UserMsgActivity.item_name = foodItem.getName();
		UserMsgActivity.food_type = foodItem.getFoodType();
		UserMsgActivity.msgList = msgArr;
		UserMsgActivity.providePriceTextView = null;
		UserMsgActivity.thumbStoreScore = null;
		UserMsgActivity.userMsgText = null;

		Intent intent = new Intent();
		intent.setClass(FoodDetailActivity.this, UserMsgUploadActivity.class);
		startActivity(intent);
	}

	/**
	 * If message data is empty, show loading message dialog and download data
	 * from server
	 */
	private void doShowMsg(final ItemPOJO foodItem) {
		if (msgArr == null || (originalMsgNum != UserCommentHandler.getSingleMsgNum(foodItem.getIndex()))) { // message number changed or no cache
			if (!ErrorHelper.checkNetwork(this)) {
				return;
			}
			originalMsgNum = UserCommentHandler.getSingleMsgNum(foodItem.getIndex());
			LoadingHelper.showLoadingDialog(this);
			UserCommentHandler.getItemMsgFromServer(foodItem.getIndex(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					LoadingHelper.dismissLoadingDialog();
					String msgJson = (String) msg.obj;

					msgArr = UserCommentHandler.parseMsgToList(msgJson);
					setMsgToView(msgArr);

					showUserMessageDialog(foodItem.getIndex(), foodItem.getName(), msgArr, null, null, null);
				}
			});
		} else {
			showUserMessageDialog(foodItem.getIndex(), foodItem.getName(), msgArr, null, null, null);
		}
	}

	/**
	 * UserMsgActivity reads its inputs from static fields, so they must all be set before
	 * startActivity; the TextView arguments are null from both callers here.
	 */
	protected void showUserMessageDialog(final String index, String item_name, List<Map<String, String>> msgList, TextView userMsgText,
	                                     TextView thumbStoreScore, TextView providePriceTextView) {
		UserMsgActivity.index = index;
		UserMsgActivity.item_name = item_name;
		UserMsgActivity.msgList = msgList;
		UserMsgActivity.providePriceTextView = providePriceTextView;
		UserMsgActivity.thumbStoreScore = thumbStoreScore;
		UserMsgActivity.userMsgText = userMsgText;
		Intent intent = new Intent(this, UserMsgActivity.class);
		startActivity(intent);
	}

	/**
	 * The menu is always fetched fresh, with a loading dialog dismissed in the handler, and is not
	 * cached on this page.
	 */
	private void doShowMenu(final ItemPOJO foodItem) {
		if (!ErrorHelper.checkNetwork(this)) {
			return;
		}
		LoadingHelper.showLoadingDialog(this);
		UserCommentHandler.getItemMenuFromServer(foodItem.getIndex(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LoadingHelper.dismissLoadingDialog();
				String menuJson = (String) msg.obj;

				List<Map<String, String>> menuArr = UserCommentHandler.parseSuggestionMenuToList(menuJson);
				showSuggestionMenu(foodItem.getIndex(), foodItem.getName(), menuArr);
			}
		});

	}

	/**
	 * The network is checked again because the connection can drop while the menu request is in
	 * flight.
	 */
	protected void showSuggestionMenu(final String index, String item_name, List<Map<String, String>> menuList) {
		if (!ErrorHelper.checkNetwork(this)) {
			return;
		}

		MenuActivity.index = index;
		MenuActivity.item_name = item_name;
		MenuActivity.menuList = menuList;
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
	}

	/**
	 * The camera screen gets the store index as an intent extra rather than through a static
	 * field.
	 */
	public void doPhotoUpload() {
		if (!ErrorHelper.checkNetwork(this)) {
			return;
		}
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("index", foodItem.getIndex());
		startActivity(intent);
	}

	// Get item photo from server and go to photo activity
	private void toPhotoGridActivity(final ItemPOJO foodItem) {
		if (!ErrorHelper.checkNetwork(this)) {
			return;
		}

		final Intent intent = new Intent(this, PhotoGridActivity.class);

		if (!(photosInfoArr == null) && (originalPhotoNum == UserCommentHandler.getPhotosNum(foodItem.getIndex()))) {
			PhotoGridActivity.photosInfoArr = photosInfoArr;
			intent.putExtra("index", foodItem.getIndex());
			intent.putExtra("name", foodItem.getName());

			startActivity(intent);
		} else {
			LoadingHelper.showLoadingDialog(this);
			originalPhotoNum = UserCommentHandler.getPhotosNum(foodItem.getIndex());

			PhotoHandler.getItemPhotosFromServer(foodItem.getIndex(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					LoadingHelper.dismissLoadingDialog();
					String responseStr = (String) msg.obj;

					photosInfoArr = PhotoHandler.parsePhotosResponseToList(responseStr);
					PhotoGridActivity.photosInfoArr = photosInfoArr;

					intent.putExtra("index", foodItem.getIndex());
					intent.putExtra("name", foodItem.getName());

					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Dials only on devices with telephony and when the phone text is not the "none" string
	 * resource. Only the first ';'-separated number is used, and hyphens plus ASCII and full-width
	 * parentheses are removed. For example, "(02)1234-5678;0912" becomes "0212345678". ACTION_CALL
	 * places the call without showing the dialer.
	 */
	private void makePhoneCall(ItemPOJO item) {
		boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (hasTelephony) {
			String phoneNum = item.getPhone().trim();
			if (!phoneNum.equals(getString(R.string.common_none))) {
				if (phoneNum.contains(";")) {
					phoneNum = phoneNum.split(";")[0];
				}
				phoneNum = phoneNum.replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\（", "")
						.replaceAll("\\）", "").trim();
				String uri = "tel:" + phoneNum;
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
				startActivity(callIntent);
			}
		}
	}

	// 搜尋店家部落格
	private void doSearchOnGoogleWeb(ItemPOJO item) {
		if (!ErrorHelper.checkNetwork(this)) {
			return;
		}

		String name = item.getName();
		String searchString = name + " " + getString(R.string.search_keyword_blog);

		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("SEARCH_KEYWORD", searchString);
		intent.putExtra("FROM_TYPE", 101);

		startActivity(intent);
	}

	/**
	 * Opens the Maps app by explicit class with a geo: query centred at 0,0, so the app searches
	 * for the text. Any launch failure, such as the app not being installed, shows the install
	 * prompt.
	 */
	private void searchGoogleMap(String keyWord) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + keyWord));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showNoGoogleMapDialog();
		}
	}

	/**
	 * The "lat,lng(name)" query form places a pin at the coordinates labelled with the store name.
	 */
	private void searchGoogleMap(String name, String lat, String lng) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng + "(" + name + ")"));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showNoGoogleMapDialog();
		}
	}

	/**
	 * Offers the store listing for the street view app; cancel only closes the dialog.
	 */
	private void showNoGoogleStreetViewDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.common_dialog_title)).setMessage("您需要安裝新版google街景應用程式")
				.setNeutralButton(getString(R.string.no_google_map_dialog_btn_download), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + "com.google.android.street"));
						startActivity(intent);
					}
				}).setPositiveButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * Offers the store listing for the Maps app; used by every map launch in this class when it
	 * fails.
	 */
	private void showNoGoogleMapDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.common_dialog_title)).setMessage(getString(R.string.no_google_map_dialog_message))
				.setNeutralButton(getString(R.string.no_google_map_dialog_btn_download), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + "com.google.android.apps.maps"));
						startActivity(intent);

					}
				}).setPositiveButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * Route planning needs the last known location; without it a no-location dialog is shown. The
	 * filtered address is geocoded. If that fails, a plain address search is opened; otherwise a
	 * directions URL from the current position to the store is opened in Maps.
	 */
	private void toGoogleMapApp(ItemPOJO item) {

		TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
				.setAction("detail_showRouteOnGoogleMap").setLabel("detail_showRouteOnGoogleMap").setValue(0L).build());

		EasyCollecter.getInstance(FoodDetailActivity.this).addEventAdvanced(foodItem, "ShowMapNavigation");

		String addressName = filterAddressName(item.getAddress());
		Location myLocation = GeoTools.getLastLocation(getBaseContext()); // 原始位置
		if (myLocation == null) { // 尚無gps訊號
			ErrorHelper.showNoCurrentLocationDialog(this);
		} else { // 已取得gps訊號
			LatLng endGeo = GeoTools.getLocationByName(getBaseContext(), addressName); // 搜尋店家位置
			if (myLocation == null || endGeo == null) { // 無法獲得地址
				searchGoogleMap(addressName);
			} else { // 地址搜尋成功
				double startLat = myLocation.getLatitude();
				double startLng = myLocation.getLongitude();

				double endLat = endGeo.latitude;
				double endLng = endGeo.longitude;

				// 列出地圖路線
				getDirectionOnGoogleMap(startLat, startLng, endLat, endLng);
			}
		}
	}

	/**
	 * Uses the same location and geocoding steps as toGoogleMapApp, but opens street view at the
	 * store's coordinates. Unlike route planning, it checks the network first.
	 */
	private void toGoogleMapStreetViewApp(ItemPOJO item) {
		if (!ErrorHelper.checkNetwork(this)) {
			return;
		}

		String addressName = filterAddressName(item.getAddress());
		Location myLocation = GeoTools.getLastLocation(getBaseContext()); // 原始位置
		if (myLocation == null) { // 尚無gps訊號
			ErrorHelper.showNoCurrentLocationDialog(this);
		} else { // 已取得gps訊號
			LatLng endGeo = GeoTools.getLocationByName(getBaseContext(), addressName); // 搜尋店家位置
			if (myLocation == null || endGeo == null) { // 無法獲得地址
				searchGoogleMap(addressName);
			} else { // 地址搜尋成功
				double endLat = endGeo.latitude;
				double endLng = endGeo.longitude;
				getStreetView(endLat, endLng);
			}
		}
	}

	/**
	 * Any failure to launch street view shows the install prompt for the street view app.
	 */
	private void getStreetView(double endLat, double endLng) {
		try {
			String uriStr = "google.streetview:cbll=" + endLat + "," + endLng + "&cbp=1,180,,0,1.0";
			Uri uri = Uri.parse(uriStr);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showNoGoogleStreetViewDialog();
		}
	}

	/**
	 * The directions URL is built from the two coordinate pairs and sent to the Maps app by
	 * explicit class; a launch failure shows the Maps install prompt.
	 */
	private void getDirectionOnGoogleMap(double startLat, double startLng, double endLat, double endLng) {
		try {
			String uriStr = "http://maps.google.com/maps?saddr=" + startLat + "," + startLng + "&daddr=" + endLat + "," + endLng;
			Uri uri = Uri.parse(uriStr);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);

			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showNoGoogleMapDialog();
		}
	}

	/**
	 * Cuts everything from the first parenthesis, checking the ASCII form before the full-width
	 * one. It then strips each filter_array suffix in array order, at most once per entry, so a
	 * later entry can remove a suffix exposed by an earlier one. For example, "台北市X路1號(2樓)"
	 * becomes "台北市X路1號" before the suffix pass. A null address is returned unchanged.
	 */
	private String filterAddressName(String addressName) {
		if (addressName != null) {
			String[] filterArray = getResources().getStringArray(R.array.filter_array);
			if (addressName.contains("(")) {
				String[] tmp = addressName.split("\\(");
				addressName = tmp[0];
			} else if (addressName.contains("（")) {
				String[] tmp = addressName.split("（");
				addressName = tmp[0];
			}

			for (int i = 0; i < filterArray.length; i++) {
				if (addressName.endsWith(filterArray[i])) {
					addressName = addressName.substring(0, addressName.length() - filterArray[i].length());
				}
			}
		}
		return addressName;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A phone value equal to the "none" resource gets an information dialog. Otherwise the user
	 * confirms first, and then makePhoneCall runs and the call is logged to analytics and
	 * EasyCollecter.
	 */
	private void showMakePhoneCallDialog(final ItemPOJO foodItem) {
		if (foodItem == null) {
			return;
		}
		final String phoneNum = foodItem.getPhone();
		if (phoneNum != null && phoneNum.trim().equals(getString(R.string.common_none))) {
			new AlertDialog.Builder(this).setTitle("訊息").setMessage("目前沒有此店家的電話資料").setNeutralButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();
		} else {
			new AlertDialog.Builder(this).setTitle("撥打電話").setMessage("確定要撥打？").setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					makePhoneCall(foodItem);
					TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
							.setAction("make_phone_call").setLabel("make_phone_call").setValue(0L).build());

					EasyCollecter.getInstance(FoodDetailActivity.this).addEventAdvanced(foodItem, "PhoneCall");
				}
			}).setNeutralButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();
		}
	}

	/**
	 * Builds plain share text with the name, address, phone and a map link from the URL-encoded
	 * address. If encoding fails, the raw address is used in the link, and the system chooser lets
	 * the user pick the target app.
	 */
	public void share(ItemPOJO foodItem) {
		if (!ErrorHelper.checkNetwork(this)) {
			return;
		}

		TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this).send(new HitBuilders.EventBuilder().setCategory("v2_detail_page")
				.setAction("detail_share").setLabel("detail_share").setValue(0L).build());

		String storeName = foodItem.getName();
		String address = foodItem.getAddress();
		String phone = foodItem.getPhone();
		String encAddress = address;
		try {
			encAddress = URLEncoder.encode(address, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String mapUrl = "https://www.google.com.tw/maps/place/" + encAddress;
		String description = storeName + "\n\n地址：" + address + "\n\n電話：\n" + phone + "\n\n地圖：\n" + mapUrl + "\n\n 分享自-食在方便APP";

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "食在方便-美食分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.common_share)));
	}

	/**
	 * The cached lists are cleared and the ad view is destroyed before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		photosInfoArr = null;
		msgArr = null;
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}

	/**
	 * Position 0 opens the correction form, handing foodItem over through its static field.
	 * Positions 1 and 2 ask for confirmation of a duplicate or closed-store report. The network is
	 * checked again when the choice is made.
	 */
	private void showChooseErrorTypeDialog() {
		String[] nearbyRange = { "資料更正", "店家重複", "已歇業" };
		new AlertDialog.Builder(this).setTitle("店家狀況回報").setItems(nearbyRange, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (ErrorHelper.checkNetwork(FoodDetailActivity.this)) {
					switch (which) {
						case 0:
							Intent intent = new Intent();
							intent.setClass(FoodDetailActivity.this, FoodDataErrorReplyAndSuggestionActivity.class);
							FoodDataErrorReplyAndSuggestionActivity.foodItem = foodItem;
							startActivity(intent);
							break;
						case 1:
							showSendConfirmDialog(ERROR_TYPE_DUPLICATE);
							break;
						case 2:
							showSendConfirmDialog(ERROR_TYPE_SHUTDOWN);
							break;
					}
				}

			}
		}).create().show();
	}

	/**
	 * Sends a MODIFICATION report with the store's current fields, the app version and the device
	 * id; the reason goes in ITEM_REMARK. It returns 0 if building the JSON fails and 1 once the
	 * post has been requested. An unknown type leaves the remark null.
	 */
	private int sendErrorStr(int errorType, ItemPOJO item) {
		String remark = null;
		if (errorType == ERROR_TYPE_DUPLICATE) {
			remark = "店家重複";
		} else if (errorType == ERROR_TYPE_SHUTDOWN) {
			remark = "結束營業";
		} else if (errorType == ERROR_TYPE_MAP_ERROR) {
			remark = "地圖錯誤";
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("ITEM_TYPE", "MODIFICATION");
			obj.put("VERSION", CommonUtils.getCurrentVersionName(FoodDetailActivity.this));
			obj.put("ITEM_ORIGINAL", "");
			obj.put("DEVICE_ID", DeviceUtils.getDeviceGUID(FoodDetailActivity.this));
			obj.put("_id", item.getIndex());
			obj.put("ITEM_COUNTY", item.getCounty());
			obj.put("ITEM_SECTION", item.getSection());
			obj.put("ITEM_NAME", item.getName());
			obj.put("ITEM_PHONE", item.getPhone());
			obj.put("ITEM_ADDRESS", item.getAddress());
			obj.put("ITEM_MENU", item.getMenu());
			obj.put("ITEM_OPEN_TIME", item.getOpenTime());
			obj.put("ITEM_REMARK", remark);
			obj.put("ITEM_COMMENT", item.getSource());
			obj.put("ITEM_FOODTYPE", item.getFoodType());
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		HttpHelper.postData(FoodDetailActivity.this, obj.toString(), "http://food-app.example/food/report.php", true);
		return 1;
	}

	/**
	 * The prompt text depends on the report type, and the map-error type appends to the default
	 * question. On OK, duplicate and shutdown reports are sent, and the success dialog is shown in
	 * every case.
	 */
	private void showSendConfirmDialog(final int type) {
		String msg = "您確定要送出嗎？";
		if (type == ERROR_TYPE_DUPLICATE) { // 重複
			msg = "是否確定此店家重覆？";
		} else if (type == ERROR_TYPE_SHUTDOWN) { // 歇業
			msg = "是否確定此店家已歇業？";
		} else if (type == ERROR_TYPE_MAP_ERROR) { // 地圖
			msg += "（地圖錯誤）";
		}
		new AlertDialog.Builder(this).setTitle(getString(R.string.send_confirm_dialog_title)).setMessage(msg)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type == ERROR_TYPE_DUPLICATE) {
							sendErrorStr(ERROR_TYPE_DUPLICATE, foodItem);
						} else if (type == ERROR_TYPE_SHUTDOWN) {
							sendErrorStr(ERROR_TYPE_SHUTDOWN, foodItem);
						} else if (type == ERROR_TYPE_MAP_ERROR) {

						}
						showSendSuccessDialog();
					}
				}).setNeutralButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * Layout click handler that simply closes the page.
	 */
	public void DoGoBack(View view) {
		this.finish();
	}

	/**
	 * Uses the older text ClipboardManager API, which copies the address as plain text, then
	 * confirms with a toast.
	 */
	private void copyAddress(ItemPOJO item) {
		String address = item.getAddress();
		ClipboardManager myClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		myClipBoard.setText(address);
		Toast.makeText(getBaseContext(), "店家地址已複製", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies the store name, not its address, to the clipboard, then confirms with a toast.
	 */
	private void copyName(ItemPOJO item) {
		String address = item.getName();
		ClipboardManager myClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		myClipBoard.setText(address);
		Toast.makeText(getBaseContext(), "店家名稱已複製", Toast.LENGTH_SHORT).show();
	}
}
