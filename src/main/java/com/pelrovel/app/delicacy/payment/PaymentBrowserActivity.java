/*
 * Hosts the external payment page in a WebView and turns its redirects into purchase outcomes.
 * onCreate reads the url, optional postData, coupon id, coupon object and chosen date from the
 * launching Intent. It loads the url with GET when postData is empty and with POST otherwise. The
 * WebViewClient remembers the last Status marker seen in isPurchaseSucessful, and when the
 * order-return page finishes it shows either a success dialog or a failure dialog. The Back key
 * (once the WebView has no history left) and the toolbar home button ask for confirmation first;
 * confirming, like the failure dialog, calls doGiveUpPurchase, which asks the server to cancel the
 * order and closes the screen.
 */
package com.pelrovel.app.delicacy.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.PhoneCallUtils;
import com.pelrovel.app.delicacy.coupon.CouponInfoHelper;
import com.pelrovel.app.delicacy.coupon.CouponItemPojo;
import com.pelrovel.app.delicacy.coupon.CouponOrderListFragmentActivity;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.main.MyApplication;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.EncodingUtils;

import org.json.JSONArray;

public class PaymentBrowserActivity extends GAnalyticBaseActivity {

	private ProgressBar horizontalProgress;
	private WebView myWebView;
	/**
	 * choosedDate starts as "" but is overwritten by getStringExtra, which gives null when the
	 * extra is absent; the split in the success dialog is wrapped in a try block that catches that
	 * case.
	 */
	private String url, postData, couponId, choosedDate = "";
	private CouponItemPojo couponPojo;
	/**
	 * Holds the last Status value seen across page loads. It starts false, so reaching the return
	 * page with no Status marker ever seen counts as failure.
	 */
	private boolean isPurchaseSucessful = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_page_no_ad);

		// get the intent data from previous
		Intent intent = getIntent();
		if (intent != null) { // just want to make sure intent object is not null
			url = getIntent().getStringExtra("url");
			postData = getIntent().getStringExtra("postData");
			couponId = getIntent().getStringExtra("couponID");
			couponPojo = (CouponItemPojo)getIntent().getSerializableExtra("couponPOJO");
			choosedDate = getIntent().getStringExtra("choosedDate");
		}

		horizontalProgress = (ProgressBar) findViewById(R.id.horizontal_progressbar);
		myWebView = (WebView) findViewById(R.id.webView1);
		final WebSettings settings = myWebView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Lets the loaded page run scripts and open windows without a user gesture.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// remove zoom controls (+,-) on Android, only for Android 3.0+
		if (Build.VERSION.SDK_INT >= 11) { // Android 3.0 added support
			// Pinch zoom stays on while the on-screen buttons are hidden.
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
		}

		// add for check url
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("QQQQ", "xxxxxxxx shouldOverrideUrlLoading: " + url);
				// Navigation stays inside this WebView, so each redirect passes through
				// onPageFinished below, where the result is read.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e("QQQQ", "xxxxxxxx onPageStarted: " + url);
				// show progress
				showProgress();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("QQQQ", "xxxxxxxx onPageFinished: " + url);

				// hide progress
				hideProgress();

				// the payment result is reported through the Status parameter of the url
				if (url.contains("Status=FAIL")) {
					// A page with neither marker leaves the flag unchanged, so a Status seen on an
					// earlier redirect lasts until the return page loads. For example, a redirect
					// with Status=SUCCESS followed by the plain return url still counts as
					// success.
					isPurchaseSucessful = false;
				} else if (url.contains("Status=SUCCESS")) {
					isPurchaseSucessful = true;
				}
				// Only an exact match of the return url triggers a dialog; the same url with a
				// query string attached falls through both branches and nothing is shown.
				if (url.equals("https://payment.example/orderReturn") && isPurchaseSucessful) {
					// add for checking if user has coupon to use
					CouponInfoHelper.setHasCouponToUse(PaymentBrowserActivity.this, true);
					// Record the purchase success event
					Tracker appTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, PaymentBrowserActivity.this);
					appTracker.send(new HitBuilders.EventBuilder()
							.setCategory("coupon_purchase_confirm_page")
							.setAction("payment_page")
							.setLabel("success")
							.setValue(0)
							.build());

					LayoutInflater inflater = getLayoutInflater();
					// Inflated with a null parent because the dialog's setView attaches it later.
					View dialogView = inflater.inflate(R.layout.coupon_purchase_sucess_dialog, null);
					TextView usableDateStr = (TextView)dialogView.findViewById(R.id.coupon_purchase_success_usable_date);
					try {
						// Keeps only the text before the first space, e.g. "day time" shows "day".
						// A null choosedDate throws here, and the label keeps its layout text.
						usableDateStr.setText(choosedDate.split(" ")[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Not cancelable, so the user must choose one of the two buttons, and both of
					// them finish this activity.
					new AlertDialog.Builder(PaymentBrowserActivity.this, R.style.AlertDialogTheme)
							.setTitle("恭喜完成購買！")
							.setView(dialogView)
							.setPositiveButton("查看抵用券", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intent = new Intent(PaymentBrowserActivity.this, CouponOrderListFragmentActivity.class);
									startActivity(intent);
									finish();
								}
							})
							.setNegativeButton("電話預約", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Tracker appTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, PaymentBrowserActivity.this);
									appTracker.send(new HitBuilders.EventBuilder()
											.setCategory("coupon_purchase_confirm_page")
											.setAction("payment_page")
											.setLabel("success_make_phone_call")
											.setValue(0)
											.build());
									// couponPojo comes from the "couponPOJO" extra; its phone
									// number is passed to PhoneCallUtils, and the activity
									// finishes right after.
									PhoneCallUtils.makePhoneCallWithPermissionRequest(PaymentBrowserActivity.this, couponPojo.getINFO_PHONE());
									finish();
								}
							})
							.setCancelable(false).create().show();
				} else if (url.equals("https://payment.example/orderReturn") && !isPurchaseSucessful){
					// The only button cancels the order on the server and closes the screen
					// through doGiveUpPurchase.
					new AlertDialog.Builder(PaymentBrowserActivity.this, R.style.AlertDialogTheme)
							.setTitle("購買失敗")
							.setMessage("請重新購買並輸入正確卡號")
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doGiveUpPurchase();
								}
							}).create().show();
				}
			}
		});

		// add for set progress
		myWebView.setWebChromeClient(new MyWebChromeClient());

		// check if it is post mode
		Log.e("QQQQ", "xxxxxxx url: " + url);
		// if post data is null, then load url with get mode
		if (postData == null || postData.length() == 0) {
			// GET path, taken when postData is null or empty.
			myWebView.loadUrl(url);
		} else { // if post data is not null, then load url with post mode
			// POST path; postUrl sends these bytes as the request body.
			myWebView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
		}

	}

	private void hideProgress() {
		if (horizontalProgress != null) {
			horizontalProgress.setVisibility(View.GONE); // hide the progress
															// animation
		}
	}

	private void showProgress() {
		if (horizontalProgress != null) {
			horizontalProgress.setVisibility(View.VISIBLE); // show the progress
															// animation
			// setting progress to 0 again for next use
			horizontalProgress.setProgress(0);
		}
	}

	// add for controlling web
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// Back steps through the WebView history first. Only when there is none does the key go to
		// the Activity, which leads to onBackPressed and the give-up dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			flag = true; // mark the event is consumed
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}

	@Override
	protected void onDestroy() {
		try {
			// Child views are removed before destroy(), and the field is set to null afterwards.
			if (myWebView != null) {
				myWebView.removeAllViews();
				myWebView.destroy();
				myWebView = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back no longer finishes the activity by default; it opens a confirmation, and the screen
		// closes only through doGiveUpPurchase or the result dialogs.
		showGiveUpDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home: // 對應到 toolbar的按鈕setNavigationIcon
				// The toolbar home arrow goes through the same give-up confirmation as Back.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// handle progress of my WebView
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The WebView reports progress from 0 to 100, and showProgress resets the bar to 0
			// when each new page starts.
			horizontalProgress.setProgress(newProgress);
		}
	}

	private void doGiveUpPurchase(){
		// The token comes from UserHelper's current user, and the cancel url carries couponId and
		// the token as path segments.
		String token = UserHelper.getSingleInstance().getUserPojo().getUserToken();
		String url = "https://payment.example/cancelOrder/"+couponId+"/"+token;

		Log.e("QQQQ", "xxxxxxxx cancelOrder couponId:"+couponId);

		// The request runs asynchronously, and finish() below does not wait for it. A success
		// shows a toast; a failure only reaches the default handler.
		HttpRestClient.get(url, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("QQQQ", "xxxxxxx cancelOrder: "+response);
				Toast.makeText(getBaseContext(), "訂單已取消，可重新購買", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});

		finish();
	}

	private void showGiveUpDialog(){
		// The positive button has an empty handler, so choosing to continue just dismisses the
		// dialog and stays on the payment page.
		android.app.AlertDialog alertDialog = new AlertDialog.Builder(PaymentBrowserActivity.this, R.style.AlertDialogTheme)
				.setTitle("放棄購買？")
				.setMessage("是否確定要離開？放棄多次將無法繼續購買")
				.setNegativeButton("離開", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// record the discard coupon purchase action to Google Analytics
						Tracker appTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, PaymentBrowserActivity.this);
						appTracker.send(new HitBuilders.EventBuilder()
								.setCategory("coupon_purchase_confirm_page")
								.setAction("payment_page")
								.setLabel("cancel")
								.setValue(0)
								.build());
						doGiveUpPurchase();
					}
				})
				.setPositiveButton("繼續", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Keeps the given Context, but closeMyActivity finishes the enclosing PaymentBrowserActivity
	 * instance rather than anything tied to mContext.
	 */
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Close this activity from the web page */
		public void closeMyActivity() {
			finish();
		}
	}
}
