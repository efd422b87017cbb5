/*
 * Shows the user comments for one store in a list, with a header that tallies the store's thumb
 * votes, and lets the user vote on single comments or report them by email. The static list and
 * store fields must be filled before launch; an empty list sends the user straight to the upload
 * screen. Comment votes build up in a per-screen map of net changes against the server counts. The
 * adapter reads that map when it draws rows, and onDestroy uploads it in one batch. The
 * leave-message dialog chain checks the text, asks for confirmation, then posts the message, the
 * store thumb and the price, and finishes.
 */
package com.pelrovel.app.delicacy.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.network.HttpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad setup and the list both depend on the msg_page layout set in onCreate, so findViewById calls
 * only work after setContentView.
 */
public class UserMsgActivity extends GAnalyticBaseActivity {

	/**
	 * Store key used by every UserCommentHandler lookup and in report mails; it is static, so it
	 * holds whatever the launching screen last stored.
	 */
	public static String index = null;
	public static String item_name = null;
	public static String food_type = null;
	/**
	 * Comment rows, each a map keyed by the UserCommentHandler constants; onCreate reads its size
	 * at once, so a null list throws inside the try and ends in the error dialog.
	 */
	public static List<Map<String, String>> msgList;

	private ListView msgListView = null;
	private LayoutInflater inflater = null;
	/**
	 * Holds, per message id, the net vote change the user made on this screen: +1, -1, or no entry
	 * when the change has been undone.
	 */
	private HashMap<String, Integer> cacheThumbMap = null;

	/**
	 * Assigned nowhere in this class; the leave-message methods take their target views as
	 * parameters instead.
	 */
	public static TextView thumbStoreScore;
	public static TextView userMsgText;
	public static TextView providePriceTextView;
	/**
	 * Created only on the non-empty branch of onCreate and fed by dispatchTouchEvent.
	 */
	private GestureDetectorCompat gDetect;
	private View licenseContainer;

	private TextView commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_page);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adInit();

		// Any exception while building the screen, including a null msgList, shows the error
		// dialog and closes the activity.
		try {
			// user message empty handle, jump to create message
			if (msgList.size() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, UserMsgUploadActivity.class);
				startActivity(intent);
				this.finish();
			} else {

				// A cache hint of 0 (transparent) together with the black background stops the
				// list from painting a default colour behind its rows while scrolling.
				msgListView = (ListView) findViewById(R.id.msg_page_listview);
				msgListView.setCacheColorHint(0);
				msgListView.setBackgroundColor(android.graphics.Color.BLACK);

				BaseAdapter adapter = new MsgAdaper();
				msgListView.setAdapter(adapter);
				msgListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								// The position maps straight into msgList because the adapter
								// serves that same list in the same order.
								final Map<String, String> msgMap = msgList
										.get(position);

								showLongClickDialog(msgMap);

								// Returns false, so the long press is reported as not consumed.
								return false;
							}
						});

				TextView nameText = (TextView) findViewById(R.id.msg_title_item_name);
				nameText.setText(item_name);

				// The three vote counts feed both the score and the conclusion text; the
				// conclusion also gets their sum. For example, 3, 1 and 0 pass a total of 4.
				int good = UserCommentHandler.getThumbsGoodNum(index);
				int normal = UserCommentHandler.getThumbsNormalNum(index);
				int notgood = UserCommentHandler.getThumbsNotGoodNum(index);
				int score = UserCommentHandler.getGoodStoreScore(good, normal,
						notgood);

				// Builds the header as good, normal and not-good counts, each followed by its
				// label, and then the summary text.
				String commentStr = " " + good + "讚 " + normal + "普 " + notgood
						+ "再加油";
				String str = UserCommentHandler.getConclusionStr(score, good
						+ normal + notgood);
				commentStr = commentStr + "   總評：" + str;

				commentText = (TextView) findViewById(R.id.msg_title_item_comment);
				commentText.setText(commentStr);
				// The detector is built last, so an exception earlier in this branch leaves it
				// unset.
				gDetect = new GestureDetectorCompat(this,
						new GestureListener());

			}

		} catch (Exception ex) {
			// The stack trace is only printed; the user sees the generic error dialog.
			ex.printStackTrace();
			ErrorHelper.showErrorAppearDialog(UserMsgActivity.this);
			UserMsgActivity.this.finish();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// The detector sees every touch before the child views do, so a fling over the list still
		// toggles the license banner; the event is then dispatched as usual.
		this.gDetect.onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}

	/**
	 * Offers two report reasons for one comment; each reason composes its own mail from the
	 * comment's text, send time and id.
	 */
	private void showLongClickDialog(final Map<String, String> msgMap) {

		String[] arr = { "內容不恰當", "有廣告性質(灌水)" };
		new AlertDialog.Builder(this)
				.setTitle("您覺得此評論")
				.setItems(arr,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 is the first array entry (inappropriate content), and
								// index 1 is the advertising report.
								if (which == 0) {
									showMsgReportPage(
											index,
											item_name,
											msgMap.get(UserCommentHandler.ITEM_USER_MESSAGE),
											msgMap.get(UserCommentHandler.SEND_TIME),
											msgMap.get(UserCommentHandler.MSG_ID));
								} else if (which == 1) {
									showMsgReportAdvertisePage(
											index,
											item_name,
											msgMap.get(UserCommentHandler.ITEM_USER_MESSAGE),
											msgMap.get(UserCommentHandler.SEND_TIME),
											msgMap.get(UserCommentHandler.MSG_ID));
								}
							}
						}).create().show();
	}

	/**
	 * Loads a banner only when the layout has an ad view and AdManager allows ads for this
	 * context.
	 */
	private void adInit() {
		adView = (AdView) findViewById(R.id.ad_view);
		if (adView != null && AdManager.shouldShowAd(this)) {
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The banner becomes visible only after a successful load, so no empty space
					// shows while a request is pending.
					adView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// A failed load removes the banner from layout instead of leaving a blank
					// area.
					adView.setVisibility(View.GONE);

				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}

	}

	/**
	 * Creates the vote map lazily, so callers never see null; the same instance lives until the
	 * activity ends.
	 */
	private HashMap<String, Integer> getThumbCacheMap() {
		if (cacheThumbMap == null) {
			cacheThumbMap = new HashMap<String, Integer>();
		}

		return cacheThumbMap;
	}

	/**
	 * Composes a report mail marking a comment as advertising, including the store name and id,
	 * message id, text, time and the device GUID as a check code.
	 */
	private void showMsgReportAdvertisePage(String food_id, String food_name,
			String msg, String sendTime, String messageId) {
		// Nothing happens without network; checkNetwork decides and any message to the user comes
		// from it.
		if (ErrorHelper.checkNetwork(UserMsgActivity.this)) {

			String[] address = { "report@mail.example" };
			String subject = "食在方便 灌水留言檢舉 "
					+ CommonUtils.getCurrentVersionName(UserMsgActivity.this);
			// The body ends with a note telling the sender the comment will be tagged if the
			// report holds, and that they may add remarks before sending.
			String content = "店家名稱: " + food_name + "\n店家序號: " + food_id
					+ "\n留言序號: " + messageId + "\n留言內容:\n\n " + msg + "\n\n留言時間: "
					+ sendTime + "\n\n檢查碼: "
					+ DeviceUtils.getDeviceGUID(UserMsgActivity.this)
					+ "\n\n若查明屬實，此評論將被加註為廣告性質\n您可以在此略作說明，或點右上角直接送出\n";

			String phoneInfor = "Debug-infos:";
			phoneInfor += "\n OS API Level: " + Build.VERSION.SDK;
			phoneInfor += "\n Model: " + Build.MODEL;

			CommonUtils.sendMail(UserMsgActivity.this, address, subject,
					"\n" + content, null);
		}
	}

	/**
	 * Same mail as the advertising report, except for the subject and a closing note that says
	 * violating comments are removed.
	 */
	private void showMsgReportPage(String food_id, String food_name,
			String msg, String sendTime, String messageId) {
		if (ErrorHelper.checkNetwork(UserMsgActivity.this)) {

			String[] address = { "report@mail.example" };
			String subject = "食在方便 不當留言檢舉 "
					+ CommonUtils.getCurrentVersionName(UserMsgActivity.this);
			String content = "店家名稱: " + food_name + "\n店家序號: " + food_id
					+ "\n留言序號: " + messageId + "\n留言內容:\n\n " + msg + "\n\n留言時間: "
					+ sendTime + "\n\n檢查碼: "
					+ DeviceUtils.getDeviceGUID(UserMsgActivity.this)
					+ "\n\n若此評論違反管理規則，將會被刪除\n您可以在此略作說明，或點右上角直接送出\n";

			String phoneInfor = "Debug-infos:";
			phoneInfor += "\n OS API Level: " + Build.VERSION.SDK;
			phoneInfor += "\n Model: " + Build.MODEL;

			CommonUtils.sendMail(UserMsgActivity.this, address, subject,
					"\n" + content, null);
		}
	}

	/**
	 * Serves msgList rows; every call rebinds all child views, because recycled rows still carry
	 * the previous row's text, visibility and listener.
	 */
	private class MsgAdaper extends BaseAdapter {
		MsgAdaper() {
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			final View itemView;
			// Reuses a recycled row when the list offers one and inflates a new row only
			// otherwise.
			if (convertView != null) {
				itemView = convertView;
			} else {
				itemView = inflater.inflate(R.layout.msg_dialog_list_item, null);
			}

			TextView msg = (TextView) itemView
					.findViewById(R.id.msg_dialog_item_msg_text);
			TextView nickName = (TextView) itemView
					.findViewById(R.id.msg_dialog_item_nickname_text);
			TextView sendTime = (TextView) itemView
					.findViewById(R.id.msg_dialog_item_send_time_text);
			ImageView medalIcon = (ImageView) itemView
					.findViewById(R.id.msg_dialog_item_medal_img);
			final TextView msgThumbText = (TextView) itemView
					.findViewById(R.id.msg_item_thumb_text);
			View msgThumbContainer = itemView
					.findViewById(R.id.msg_item_thumb_container);
			final ImageView likeIcon = (ImageView) itemView
					.findViewById(R.id.msg_item_thumb_img_like);
			final ImageView unlikeIcon = (ImageView) itemView
					.findViewById(R.id.msg_item_thumb_img_unlike);

			Map<String, String> obj = msgList.get(position);

			final String msgId = obj.get(UserCommentHandler.MSG_ID);
			msg.setText(obj.get(UserCommentHandler.ITEM_USER_MESSAGE));
			nickName.setText(obj.get(UserCommentHandler.ITEM_USER_NICKNAME));
			sendTime.setText(obj.get(UserCommentHandler.SEND_TIME));

			// The count defaults to 1 when the server value is missing or not numeric, since
			// parseInt throws NumberFormatException on both null and bad text.
			int msgThumbNum = 1;
			try {
				msgThumbNum = Integer.parseInt(obj
						.get(UserCommentHandler.MSG_THUMB));
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			// Adds the session's net vote: a server count of 3 with a cached +1 shows 4, and with
			// -1 shows 2.
			if (getThumbCacheMap().containsKey(msgId)) {
				msgThumbNum += getThumbCacheMap().get(msgId);
			}
			final int msgThumbNumFinal = msgThumbNum;
			// A zero count shows blank text instead of the count and label.
			if (msgThumbNum == 0) {
				msgThumbText.setText("");
			} else {
				msgThumbText.setText(msgThumbNum + "人說讚");
			}

			// The medal shows when any condition holds: at least 10 thumbs, a message of 50 or
			// more characters, one fixed nickname, or a nickname holding a fixed marker text.
			if (msgThumbNum >= 10
					|| obj.get(UserCommentHandler.ITEM_USER_MESSAGE).length() >= 50
					|| obj.get(UserCommentHandler.ITEM_USER_NICKNAME).equals(
							"食在方便美食考察團")
					|| obj.get(UserCommentHandler.ITEM_USER_NICKNAME).contains(
							"食在方便精選")) {
				medalIcon.setVisibility(View.VISIBLE);
			} else {
				medalIcon.setVisibility(View.GONE);
			}

			// A stored local status of -1 shows the un-liked icon; any other status, including
			// none saved yet, shows the liked icon.
			if (UserCommentHandler.getMsgThumbStatusFromLocal(
					UserMsgActivity.this, msgId) == -1) {
				likeIcon.setVisibility(View.GONE);
				unlikeIcon.setVisibility(View.VISIBLE);
			} else {
				likeIcon.setVisibility(View.VISIBLE);
				unlikeIcon.setVisibility(View.GONE);
			}

			View.OnClickListener msgThumbListener = new View.OnClickListener() {
				// Starts from the count drawn with this row and changes with each click; the view
				// is updated right away, and the shared map is reread when the row is redrawn.
				int thumbNumCache = msgThumbNumFinal;

				@Override
				public void onClick(View v) {
					if (ErrorHelper.checkNetwork(UserMsgActivity.this)) {
						if (UserCommentHandler.getMsgThumbStatusFromLocal(
								UserMsgActivity.this, msgId) == -1) {
							// A pending -1 for this id is cancelled by a like, which brings the
							// net change back to zero; otherwise a +1 is recorded. The local
							// status flips to 1 so the next click goes the other way.
							if (getThumbCacheMap().containsKey(msgId)) {
								getThumbCacheMap().remove(msgId);
							} else {
								getThumbCacheMap().put(msgId, 1);
							}

							thumbNumCache += 1;

							UserCommentHandler
									.setMsgThumbStatusToLocal(
											UserMsgActivity.this
													.getApplicationContext(),
											msgId, 1);
							msgThumbText.setText(thumbNumCache + "人說讚");
							likeIcon.setVisibility(View.VISIBLE);
							unlikeIcon.setVisibility(View.GONE);
						} else {
							// The mirror case: a pending +1 is cancelled, otherwise -1 is
							// recorded. For example, like then unlike leaves no map entry, and
							// nothing is uploaded for that id.
							if (getThumbCacheMap().containsKey(msgId)) {
								getThumbCacheMap().remove(msgId);
							} else {
								getThumbCacheMap().put(msgId, -1);
							}

							thumbNumCache -= 1;
							UserCommentHandler
									.setMsgThumbStatusToLocal(
											UserMsgActivity.this
													.getApplicationContext(),
											msgId, -1);
							msgThumbText.setText(thumbNumCache + "人說讚");
							likeIcon.setVisibility(View.GONE);
							unlikeIcon.setVisibility(View.VISIBLE);
						}

					}
				}

			};

			// The listener sits on the container, so a tap anywhere in the thumb area toggles the
			// vote.
			msgThumbContainer.setOnClickListener(msgThumbListener);
			return itemView;
		}

	}

	/**
	 * Only the vertical distance of a fling matters; onDown returns true so the detector keeps
	 * tracking the gesture up to onFling.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Screen y grows downward, so a positive move is a downward fling, which shows the
			// license container; an upward or zero move hides it.
			float move = e2.getY() - e1.getY();

			if (move > 0) {
				findViewById(R.id.msg_title_license_container).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.msg_title_license_container).setVisibility(
						View.GONE);
			}
			return true;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private AdView adView;

	@Override
	protected void onDestroy() {
		// flush thumbs
		flushMsgThumb();
		// The pending comment votes are sent before the ad is torn down; the ad view is cleared
		// after destroy so no later call reaches it.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}

	/**
	 * Click handler bound by name from the layout; it just closes the screen.
	 */
	public void doBack(View view) {
		this.finish();
	}

	/**
	 * Opens the upload screen and closes this one, the same path onCreate takes for an empty list.
	 */
	public void doLeaveMsg(View view) {
		Intent intent = new Intent();
		intent.setClass(this, UserMsgUploadActivity.class);
		startActivity(intent);
		this.finish();

	}

	/**
	 * Text of the commenting rules, shown as the body of the agreement dialog.
	 */
	private static final String msgLicense = "為了維護一個良好的環境，我們訂定了管理規則，也請大家一同遵守，愛護這個程式，謝謝！\n\n● 評論請針對美食，勿涉及人身攻擊與其他不當言論\n\n● 勿上傳和美食或店家無關的照片\n\n● 現在無法對同一店家重覆發言，系統會顯示最新的留言，勿灌水與打廣告\n\n● 嚴禁刻意攻擊或抹黑競爭店家之行為\n\n● 若違反管理規則，我們保留刪除的權利，也歡迎網友檢舉不當留言\n\n● 網友留言屬於網路上公開之資訊，網友需要對自己的留言負責\n\n● 使用者上傳的資料，食在方便擁有著作權法上全部之使用權利，請同意再行上傳\n\n● 請遵守網路禮儀，留言前請思考是否有不當的地方，是否內容會造成他人的不適\n\n● 若違反管理規則且情節重大者，將無法再使用留言功能\n\n希望大家發言時能多想想，也許我們可以把主觀的批評轉換成客觀的建議與缺點指正，這對店家與消費者都是很有用的資訊！";

	/**
	 * Only the agree button acts: it opens the upload screen and closes this one. The cancel
	 * button just dismisses the dialog, and the passed list and text views are not read.
	 */
	private void showLicenseAgreementDailog(final String index,
			final String item_name,
			final List<Map<String, String>> userMsgList,
			final TextView userMsgText, final TextView thumbStoreScore,
			final TextView priceTextView) {
		new AlertDialog.Builder(this)
				.setTitle("留言管理規則")
				.setMessage(msgLicense)
				.setPositiveButton("我同意",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent();
								intent.setClass(UserMsgActivity.this,
										UserMsgUploadActivity.class);
								startActivity(intent);
								UserMsgActivity.this.finish();
							}
						})
				.setNeutralButton(getString(R.string.common_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
	}

	/**
	 * Builds the compose dialog, which reopens itself after failed checks. It prefills the last
	 * text, price and saved nickname, and shows a warning picked by checkStr.
	 */
	@SuppressLint("NewApi")
	protected void showLeaveMsgDialog(final String index,
			final String item_name, final TextView userMsgText,
			final TextView thumbStoreScore, String checkStr,
			String oriUserMsg, String oriPrice, final TextView priceTextView) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.leave_message_dialog, null);

		final EditText editMsg = (EditText) dialogView
				.findViewById(R.id.user_message_edittext);

		// The earlier text is restored only when non-empty, so a first opening shows the field's
		// empty state.
		if (oriUserMsg.length() != 0) {
			editMsg.setText(oriUserMsg);
		}

		final EditText nickName = (EditText) dialogView
				.findViewById(R.id.user_message_nickname);
		String localNickname = getNicknameFromLocal();
		if (localNickname.length() != 0) {
			nickName.setText(localNickname);
		}

		final EditText priceEditText = (EditText) dialogView
				.findViewById(R.id.user_message_price);

		if (oriPrice.length() != 0) {
			priceEditText.setText(oriPrice);
		}

		TextView formatWarning = (TextView) dialogView
				.findViewById(R.id.user_message_edittext_format_wrong);
		TextView contentWarning = (TextView) dialogView
				.findViewById(R.id.user_message_edittext_content_wrong);

		// An empty checkStr means no warning. The short-length marker shows the format warning,
		// and any other value is a matched bad word and is shown in the content warning.
		if (checkStr.length() != 0) {
			if (checkStr.equals("字數不足")) {
				formatWarning.setVisibility(View.VISIBLE);
			} else {
				contentWarning.setVisibility(View.VISIBLE);
				contentWarning.setText("為了保護您與店家，"
						+ "請修正留言用詞，勿包含不恰當的字眼: " + checkStr);
			}
		}

		// Each of the three buttons posts the same content with a different thumb type: the
		// negative button sends 1, neutral -1 and positive -2.
		AlertDialog leaveMsgDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.your_message) + " " + item_name)
				.setView(dialogView)
				.setNegativeButton(R.string.set_goodpoint_dialog_good,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String userMsg = editMsg.getText().toString()
										.trim();
								String itemPrice = priceEditText.getText()
										.toString().trim();
								String checkStr = checkMsgFormat(userMsg);

								// A failed check reopens the dialog with the trimmed text and
								// price, so the user can edit instead of retyping.
								if (checkStr.length() != 0) {
									showLeaveMsgDialog(index, item_name,
											userMsgText, thumbStoreScore,
											checkStr, userMsg, itemPrice,
											priceTextView);
								} else {
									sendMsgAndThumb(index, userMsg,
											getNickName(nickName), 1,
											userMsgText, thumbStoreScore,
											itemPrice, priceTextView);
								}
							}

						})
				.setNeutralButton(R.string.set_goodpoint_dialog_normal,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// send user message and thumb to our
								// server
								String userMsg = editMsg.getText().toString()
										.trim();
								String itemPrice = priceEditText.getText()
										.toString().trim();
								String checkStr = checkMsgFormat(userMsg);
								if (checkStr.length() != 0) {
									showLeaveMsgDialog(index, item_name,
											userMsgText, thumbStoreScore,
											checkStr, userMsg, itemPrice,
											priceTextView);
								} else {
									sendMsgAndThumb(index, userMsg,
											getNickName(nickName), -1,
											userMsgText, thumbStoreScore,
											itemPrice, priceTextView);

								}
							}
						})
				.setPositiveButton(R.string.set_goodpoint_dialog_not_good,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// send user message and thumb to our
								// server
								String userMsg = editMsg.getText().toString()
										.trim();
								String itemPrice = priceEditText.getText()
										.toString().trim();

								String checkStr = checkMsgFormat(userMsg);
								if (checkStr.length() != 0) {
									showLeaveMsgDialog(index, item_name,
											userMsgText, thumbStoreScore,
											checkStr, userMsg, itemPrice,
											priceTextView);
								} else {
									sendMsgAndThumb(index, userMsg,
											getNickName(nickName), -2,
											userMsgText, thumbStoreScore,
											itemPrice, priceTextView);
								}
							}
						}).create();
		leaveMsgDialog.show();
	}

	/**
	 * Reads the nickname from the private nickname preferences and returns empty text when none
	 * has been saved.
	 */
	private String getNicknameFromLocal() {
		SharedPreferences nicknamePref = getSharedPreferences("nickname",
				MODE_PRIVATE);
		String localNickname = "";
		if (nicknamePref.contains(UserCommentHandler.ITEM_USER_NICKNAME)) {
			localNickname = nicknamePref.getString(
					UserCommentHandler.ITEM_USER_NICKNAME, "");
		}

		return localNickname;
	}

	/**
	 * Overwrites the single stored nickname; commit writes it synchronously before returning.
	 */
	private void setNicknameToLocal(String nickname) {
		SharedPreferences nicknamePref = getSharedPreferences("nickname",
				MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = nicknamePref.edit();
		settingsEditor
				.putString(UserCommentHandler.ITEM_USER_NICKNAME, nickname);
		settingsEditor.commit();
	}

	/**
	 * Returns an empty string when the message passes and a reason text otherwise; callers only
	 * test the length of the result.
	 */
	private String checkMsgFormat(String msg) {
		String[] bad_words = getResources().getStringArray(
				R.array.bad_words_array);

		// An empty message passes, so a vote can be sent without any comment text.
		if (msg.length() != 0) {
			for (String word : bad_words) {
				if (msg.contains(word)) {
					return word;
				}
			}

			// Bad words are checked before length, so a 5-character text holding a listed word
			// returns that word rather than the short-length marker; anything under 10 characters
			// fails.
			if (msg.length() < 10) {
				return "字數不足";
			}

			return "";
		} else {
			return "";
		}

	}

	/**
	 * A non-blank nickname is saved for the next dialog; a blank one is replaced by the default
	 * resource text and not saved.
	 */
	private String getNickName(EditText nickNameText) {
		String userNickname = nickNameText.getText().toString().trim();

		if (userNickname != null && !userNickname.equals("")) {
			setNicknameToLocal(userNickname);
		} else {
			userNickname = getString(R.string.user_message_leave_message_no_nickname);
		}
		return userNickname;
	}

	/**
	 * Refuses nicknames holding any of three reserved substrings, then asks for confirmation
	 * before anything is posted.
	 */
	private void sendMsgAndThumb(final String index, final String msg,
			final String nickName, final int thumbType,
			final TextView msgView, final TextView thumbView,
			final String price, final TextView priceTextView) {

		// The rejection dialog only dismisses; the typed text is not kept, because the compose
		// dialog is not reopened.
		if (nickName.contains("食在方便") || nickName.contains("橘色魚")
				|| nickName.contains("作者")) {
			new AlertDialog.Builder(this).setTitle("訊息")
					.setMessage("暱稱不恰當，請更換您的暱稱")
					.setNeutralButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();

		} else {

			String confirmMsg;

			// The prompt changes when no text was entered, telling the user that only the rating
			// and the average price will be sent.
			if (msg.length() == 0) {
				confirmMsg = "您沒有輸入評論，將只送出您對此店家的評價和平均價位，是否確定？";
			} else {
				confirmMsg = "確定要送出？";
			}

			new AlertDialog.Builder(this).setTitle("訊息")
					.setMessage(confirmMsg)
					.setNeutralButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The empty case skips the message upload and still sends the thumb; a
							// price goes out only when checkPriceFormat accepts it.
							if (msg.length() == 0) {
								sendUserThumb(index, thumbView, thumbType);
								if (CommonUtils.checkPriceFormat(price))
									UserCommentHandler.doProvidePrice(
											UserMsgActivity.this, index, price,
											priceTextView);
							} else {
								// upload msg
								sendUserMsg(index, msg, nickName, msgView);

								// upload thumb
								sendUserThumb(index, thumbView, thumbType);

								if (CommonUtils.checkPriceFormat(price))
									UserCommentHandler.doProvidePrice(
											UserMsgActivity.this, index, price,
											priceTextView);
							}
							// The screen closes after the posts are started, whichever branch ran.
							UserMsgActivity.this.finish();
						}
					})
					.setPositiveButton(getString(R.string.common_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
		}
	}

	/**
	 * Builds the message payload, posts it, then raises the cached message count and its label
	 * right away.
	 */
	private void sendUserMsg(String index, String userMsg, String nickName,
			TextView msgView) {
		String strSHA = UserCommentHandler.getUserMsgJson(this, index, userMsg,
				nickName);
		Log.e("QQQQ", "user send food message: " + strSHA);
		HttpHelper.postData(this, strSHA,
				"http://food-server.example/food/add_user_message.php", true);

		// The count is raised locally without waiting for the post to succeed.
		addMsgNumToCacheAndView(index, msgView);
	}

	/**
	 * Posts the store thumb with "0" as the fourth payload value, updates the cached statistics
	 * and score label, then saves the user's own vote locally.
	 */
	private void sendUserThumb(String index, TextView thumbStoreScore,
			int thumbType) {
		String strSHA = UserCommentHandler.getCommentJson(this, index,
				thumbType, "0");

		HttpHelper.postData(this, strSHA,
				"http://food-server.example/food/user_response.php", true);

		updateThumbToCacheAndView(index, thumbType, thumbStoreScore);

		// The local status is written after the cache update, so the score label uses the new
		// statistics.
		UserCommentHandler.setThumbStatusToLocal(this, index, thumbType);
	}

	/**
	 * Increments the cached message count by one: a cached 4 becomes 5, which is stored and then
	 * shown.
	 */
	private void addMsgNumToCacheAndView(String index, TextView textView) {
		int singleMsgNum = UserCommentHandler.getSingleMsgNum(index);
		int finalMsgNum = singleMsgNum + 1;

		UserCommentHandler.updateMsgNumToCache(index, finalMsgNum);
		setMsgNumToView(finalMsgNum, textView);
	}

	/**
	 * A null view is skipped; counts of zero or below show the no-messages text, and larger counts
	 * show the number and the tail text.
	 */
	private void setMsgNumToView(int totalMsgNum, TextView userMsgText) {
		if (userMsgText != null) {
			if (totalMsgNum <= 0) {
				userMsgText
						.setText(getString(R.string.user_message_no_number_text));
			} else {
				userMsgText.setText(totalMsgNum
						+ getString(R.string.user_message_number_tail));
			}

		}
	}

	/**
	 * The score is read after the cache update, so it includes the new vote; a score of zero or
	 * below shows "-".
	 */
	private void updateThumbToCacheAndView(String index, int thumbTypeCode,
			TextView textView) {
		UserCommentHandler
				.updateThumbStatisticCache(this, index, thumbTypeCode);

		if (textView != null) {

			int score = UserCommentHandler.getStoreScoreByIndex(index);

			if (score > 0) {
				textView.setText(score + "");
			} else {
				textView.setText("-");
			}
		}
	}

	/**
	 * Sends every pending net vote as one JSON array of message_id and THUMB_TYPE objects. Ids
	 * whose change was undone have no entry, so they are not sent.
	 */
	private void flushMsgThumb() {

		Log.e("QQQQ", "flishing msg thumb...");
		HashMap<String, Integer> map = getThumbCacheMap();

		// Nothing is uploaded when the user changed no votes.
		if (map.size() == 0) {
			return;
		}

		// One array holds all ids, so a single call sends the whole batch.
		JSONArray arr = new JSONArray();

		try {
			Set<String> idSet = map.keySet();
			for (String id : idSet) {
				JSONObject obj = new JSONObject();
				obj.put("message_id", id);
				obj.put("THUMB_TYPE", map.get(id));

				arr.put(obj);
			}

		} catch (JSONException ex) {
			// A JSON error stops the whole flush, so no vote in the batch is sent.
			ex.printStackTrace();
			return;
		}

		UserCommentHandler.uploadMsgThumbJson(getApplicationContext(), arr);
	}
}
