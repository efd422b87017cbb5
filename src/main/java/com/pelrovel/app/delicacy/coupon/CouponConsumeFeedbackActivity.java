/*
 * Feedback screen for a consumed coupon order. It reads the order from the launching Intent, ties
 * the rating bar to the store, and offers leaving a comment or sharing a link about the store on
 * Facebook. Each action and share outcome sends an analytics event carrying the coupon's store
 * name. The order must arrive as the "orderPojo" Serializable extra, because onCreate and every
 * handler dereference it without a null check.
 */
package com.pelrovel.app.delicacy.coupon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.DateTimeUtils;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.foodnote.FoodNoteItem;
import com.pelrovel.app.delicacy.main.MyApplication;

import java.util.ArrayList;

public class CouponConsumeFeedbackActivity extends GAnalyticBaseActivity {

	/**
	 * Order passed in by the caller; its coupon supplies the store name and mapping index used by
	 * every handler.
	 */
	private OrderPojo orderPojo;
	/**
	 * Derived once in onCreate from the coupon; when it is null or empty, sharing posts only a
	 * title.
	 */
	private ArrayList<FoodNoteItem> foodNoteArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_item_consume_feedback_layout);
		getSupportActionBar().setTitle("食在Go購");
		
		orderPojo = (OrderPojo) getIntent().getSerializableExtra("orderPojo");
		foodNoteArr = CouponInfoHelper.getFoodnoteArrFormCouponPojo(orderPojo
				.getCouponPojo());
		uiInit();
		
		// Runs in onCreate, so callbackManager already exists by the time onActivityResult can
		// forward a result.
		shareDialogInit();
		
		// Send "user come to consume feedback page"
		TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(
				new HitBuilders.EventBuilder()
						.setCategory("coupon_consume")
						.setAction(orderPojo.getCouponPojo().getINFO_NAME())
						.setLabel("consume_success_to_feedback_page")
						.setValue(0).build());
		
		//Set promote rating notification
		CouponNotifyHelper.setPromoteRatingNotification(this, orderPojo,
				DateTimeUtils.getCurrentTimeMillis());
	};

	/**
	 * Hands the on-screen rating bar and the coupon's mapping index to UserCommentHandler, so the
	 * bar is tied to this store.
	 */
	private void uiInit() {
		// Set views
		UserCommentHandler
				.updateUserRatingBar(
						this,
						orderPojo.getCouponPojo().getINFO_MAPPING_INDEX(),
						((RatingBar) findViewById(R.id.feedback_promote_user_ratingbar)));
	};
	
	/**
	 * Public with a single View argument, which is the form Android requires for an onClick
	 * handler named in a layout. It logs the click, then opens the rating dialog for the store.
	 */
	public void DoLeaveComment(View v) {
		// Send "user click leave comment button"
		TrackerManager
				.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
				.send(new HitBuilders.EventBuilder()
						.setCategory("coupon_consume")
						.setAction(orderPojo.getCouponPojo().getINFO_NAME())
						.setLabel("click_DoLeaveComment").setValue(0)
						.build());

		// Only the name and index are filled in, since those are all the coupon provides here. The
		// same on-screen rating bar is passed, so the dialog works against the bar the user sees.
		ItemPOJO item = new ItemPOJO();
		item.setName(orderPojo.getCouponPojo().getINFO_NAME());
		item.setIndex(orderPojo.getCouponPojo().getINFO_MAPPING_INDEX());

		UserCommentHandler
				.showSetThumbDialog(
						CouponConsumeFeedbackActivity.this,
						item,
						null,
						(RatingBar) findViewById(R.id.feedback_promote_user_ratingbar),
						null, false, true);

	};
	
	/**
	 * Logs the click, then builds the share content. With food notes, the link and description
	 * come from the chosen note; without them, only the title is set. Nothing is shown when
	 * ShareDialog.canShow reports that link content cannot be shared.
	 */
	public void DoShareToFacebookDialog(View v) {
		// Send "user click share button on feedback page"
		TrackerManager
				.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
				.send(new HitBuilders.EventBuilder()
						.setCategory("coupon_consume")
						.setAction(orderPojo.getCouponPojo().getINFO_NAME())
						.setLabel("click_share_on_feedback_page")
						.setValue(0).build());
		
		ShareLinkContent content = null;
		if (foodNoteArr != null && foodNoteArr.size() != 0) {
			FoodNoteItem shareFoodNote = getShareFoodnote(foodNoteArr);
			// Share the selected food note's link
			String link = shareFoodNote.get("link");
			String description = shareFoodNote.get("title");
			// Both branches use the same fixed prefix plus the store name as the title.
			String title = "發現好餐廳！" + orderPojo.getCouponPojo().getINFO_NAME();
			content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(link)).setContentTitle(title)
					.setContentDescription(description).build();
		} else {
			String title = "發現好餐廳！" + orderPojo.getCouponPojo().getINFO_NAME();
			content = new ShareLinkContent.Builder().setContentTitle(title)
					.build();
		}

		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareDialog.show(this, content);
		}
	}
	
	/**
	 * Returns the first note whose title contains the literal marker checked below, else the first
	 * note. For example, titles [A, B with marker, C with marker] give B. The list must be
	 * non-empty, as the caller checks, and every note examined needs a non-null title.
	 */
	private FoodNoteItem getShareFoodnote(ArrayList<FoodNoteItem> foodNoteArr) {
		// Prefer a foodNote whose title contains 好文, otherwise return first
		// foodNote
		for (int i = 0; i < foodNoteArr.size(); i++) {
			FoodNoteItem note = foodNoteArr.get(i);
			String title = note.get("title");

			if (title.contains("好文")) {
				return note;
			}
		}
		return foodNoteArr.get(0);
	}
	
	/**
	 * Both are created in shareDialogInit; callbackManager receives the results forwarded from
	 * onActivityResult.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;

	private void shareDialogInit() {
		callbackManager = CallbackManager.Factory.create();

		shareDialog = new ShareDialog(this);

		// Every outcome sends two events: one under coupon_business labelled with the store name,
		// and one under coupon_consume with the store name as its action.
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					// Only success closes the screen; cancel and error leave it open.
					@Override
					public void onSuccess(
							com.facebook.share.Sharer.Result result) {
						Log.e("QQQQ", "xxxxxxx FacebookCallback success");
						Toast.makeText(CouponConsumeFeedbackActivity.this, "分享完成",
								Toast.LENGTH_LONG).show();

						// Send "Share on facebook success"
						TrackerManager
								.getTracker(MyApplication.TrackerName.APP_TRACKER,
										CouponConsumeFeedbackActivity.this)
								.send(new HitBuilders.EventBuilder()
										.setCategory("coupon_business")
										.setAction("share_on_facebook_success")
										.setLabel(
												orderPojo.getCouponPojo()
														.getINFO_NAME())
										.setValue(0).build());

						// Send "Share on facebook success" for consume feedback
						// page
						TrackerManager
								.getTracker(MyApplication.TrackerName.APP_TRACKER,
										CouponConsumeFeedbackActivity.this)
								.send(new HitBuilders.EventBuilder()
										.setCategory("coupon_consume")
										.setAction(
												orderPojo.getCouponPojo()
														.getINFO_NAME())
										.setLabel("share_on_facebook_success")
										.setValue(0).build());

						// Finish the activity
						finish();
					}

					@Override
					public void onCancel() {
						Log.e("QQQQ", "xxxxxxx FacebookCallback cancel");
						Toast.makeText(CouponConsumeFeedbackActivity.this, "已取消",
								Toast.LENGTH_LONG).show();

						// Send "Share on facebook cancel"
						TrackerManager
								.getTracker(MyApplication.TrackerName.APP_TRACKER,
										CouponConsumeFeedbackActivity.this)
								.send(new HitBuilders.EventBuilder()
										.setCategory("coupon_business")
										.setAction("share_on_facebook_cancel")
										.setLabel(
												orderPojo.getCouponPojo()
														.getINFO_NAME())
										.setValue(0).build());

						// Send "Share on facebook cancel" for consume feedback
						// page
						TrackerManager
								.getTracker(MyApplication.TrackerName.APP_TRACKER,
										CouponConsumeFeedbackActivity.this)
								.send(new HitBuilders.EventBuilder()
										.setCategory("coupon_consume")
										.setAction(
												orderPojo.getCouponPojo()
														.getINFO_NAME())
										.setLabel("share_on_facebook_cancel")
										.setValue(0).build());
					}

					// Unlike success and cancel, an error shows no toast; it only logs events and
					// prints the stack trace.
					@Override
					public void onError(FacebookException error) {
						Log.e("QQQQ", "xxxxxxx FacebookCallback error");
						// Send "Share on facebook error"
						TrackerManager
								.getTracker(MyApplication.TrackerName.APP_TRACKER,
										CouponConsumeFeedbackActivity.this)
								.send(new HitBuilders.EventBuilder()
										.setCategory("coupon_business")
										.setAction("share_on_facebook_error")
										.setLabel(
												orderPojo.getCouponPojo()
														.getINFO_NAME())
										.setValue(0).build());

						// Send "Share on facebook error" for consume feedback
						// page
						TrackerManager
								.getTracker(MyApplication.TrackerName.APP_TRACKER,
										CouponConsumeFeedbackActivity.this)
								.send(new HitBuilders.EventBuilder()
										.setCategory("coupon_consume")
										.setAction(
												orderPojo.getCouponPojo()
														.getINFO_NAME())
										.setLabel("share_on_facebook_error")
										.setValue(0).build());

						error.printStackTrace();
					}

				});

	}

	/**
	 * The Facebook SDK delivers results of the dialogs it launches to registered callbacks through
	 * this forwarding.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

	}

}
