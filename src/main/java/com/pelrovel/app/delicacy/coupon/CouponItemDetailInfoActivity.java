/*
 * Shows one coupon fetched by its index from a remote service and lets the user pick a usage date
 * and buy it, or, when opened with an order, redeem that order. onCreate and onRestart both start
 * getCouponFromServer, whose success callback passes the JSON array to initCouponInfo; that builds
 * pojo and then runs dataInit, uiInit and adaptOrderConsumeStyle in that order, because the layout
 * is only inflated in uiInit. The date list is built lazily from the coupon's remaining counts and
 * is shared by uiInit, DoChooseDate and DoBuyCoupon through availableDate, choosedDate and
 * chooseDatePositionCache. The public handlers taking a View open the map, dialer, food notes,
 * store detail or purchase screens, and most of them send an analytics event.
 */
package com.pelrovel.app.delicacy.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.AlertDialogHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DateTimeUtils;
import com.pelrovel.app.delicacy.common.FoodListUtils;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.MapUtils;
import com.pelrovel.app.delicacy.common.PhoneCallUtils;
import com.pelrovel.app.delicacy.common.TextReader;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.foodnote.FoodNoteItem;
import com.pelrovel.app.delicacy.foodnote.FoodNoteSearchResultActivity;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing is drawn until the coupon arrives from the server, because setContentView runs only in
 * uiInit. Every view field below is rebound each time uiInit re-inflates the layout.
 */
public class CouponItemDetailInfoActivity extends GAnalyticBaseActivity {

    private TextView couponNameText;
    private TextView couponDiscountText;
    private TextView oriPriceText;
    private TextView discountPriceText;
    private ImageView storeImg;
    private TextView storeNameText;
    private TextView addressText;
    private TextView couponDistanceText;
    private TextView phoneText;
    private TextView foodNoteText;
    private TextView foodNoteTitle;
    private ImageView foodNoteImg;

    private TextView couponTimeText;
    private TextView couponRestrictionText;
    private TextView couponRemarkText;
    private TextView chooseDateText;

    private Button chooseDateButton;
    private RatingBar ratingBar;
    private TextView thumbNumText;

    /**
     * Food notes taken from the loaded coupon by dataInit. uiInit only shows the first one, while
     * ToFoodNotePage uses the whole list.
     */
    private ArrayList<FoodNoteItem> foodNoteArr;
    /**
     * Set only when the intent carries an orderPojo extra, so the redeem and feedback paths depend
     * on adaptOrderConsumeStyle having run first.
     */
    private OrderPojo orderPojo;
    private CouponItemPojo pojo;
    /**
     * Lazily built list of date entries such as "<date>  剩 3 份" or "<date>  售完". A null value
     * means getAvailableDate must rebuild it.
     */
    private ArrayList<String> availableDate;
    /**
     * Index into getAvailableDate of the user's last accepted pick. It is kept across refetches so
     * uiInit can restore the choice.
     */
    private int chooseDatePositionCache = 0;
    /**
     * Holds the first list entry once the date dialog has been opened. Until then it stays empty,
     * and DoBuyCoupon compares against it to pick an analytics label.
     */
    private String currentDateStr = "";
    /**
     * Full entry text of the chosen date, including its remaining-count suffix. When set from the
     * dialog, DoBuyCoupon forwards it to the purchase screen, and it stays null while no date
     * could be chosen.
     */
    private String choosedDate;
    private String couponIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title is set here, before any layout exists, because the content view is only
        // inflated after the fetch succeeds.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("優惠內容");

        if (getIntent() != null) {
            couponIndex = getIntent().getStringExtra("coupon_index");
            // The index is kept in couponIndex so onRestart can fetch the same coupon again.
            getCouponFromServer(couponIndex);
        }
    }

    /**
     * 可消費訂單顯示文字會修改
     */
    private void adaptOrderConsumeStyle() {

        // The presence of the orderPojo extra switches the page from buy mode to redeem mode. This
        // must run after uiInit, since it looks up views in the layout that uiInit inflates.
        if (this.getIntent() != null && this.getIntent().hasExtra("orderPojo")) {

            orderPojo = (OrderPojo) this.getIntent().getSerializableExtra("orderPojo");
            // Redeem mode hides the purchase, date-picking and notice areas and shows the consume
            // area in their place.
            this.findViewById(R.id.coupon_do_purchase_container).setVisibility(View.GONE);
            this.findViewById(R.id.coupon_info_choose_date_container).setVisibility(View.GONE);
            this.findViewById(R.id.coupon_info_order_consume_container).setVisibility(View.VISIBLE);
            this.findViewById(R.id.coupon_purchase_notice_text).setVisibility(View.GONE);

            TextView txt = (TextView) findViewById(R.id.coupon_info_order_consume_text);
            // The order's usable date comes from the order itself, not from the coupon's
            // remaining-count list.
            txt.setText("可用日：\n" + orderPojo.getORDER_USABLE_DATE());

            //Google analytic
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                    .setCategory("coupon_consume_detail_page")
                    .setAction(pojo.getINFO_NAME())
                    .setLabel("landing")
                    .setValue(0).build());
        } else {
            //Google analytic
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                    .setCategory("coupon_detail_page")
                    .setAction(pojo.getINFO_NAME())
                    .setLabel("landing")
                    .setValue(0).build());
        }
    }

    private void toCouponFeedbackPage() {
        if (pojo != null) {
            // orderPojo must already be set, which only happens in redeem mode. The freshly loaded
            // coupon is attached before the order is handed on.
            orderPojo.setCouponPojo(pojo);
        }

        Intent i = new Intent(this, CouponConsumeFeedbackActivity.class);
        i.putExtra("orderPojo", orderPojo);
        this.startActivity(i);
        // This screen closes so that Back from the feedback screen does not land on it again.
        finish();
    }

    public void DoClickConsumeOrder(View view) {
        // Redeeming goes ahead only when the helper accepts today for the order's usable date
        // string. Otherwise a dialog repeats that date and nothing is opened.
        if (CouponInfoHelper.checkIsOnUsableDate(this.orderPojo.getORDER_USABLE_DATE())) {
            if (pojo != null) {
                // The loaded coupon rides along inside the order extra, so the confirm screen gets
                // both from one object.
                orderPojo.setCouponPojo(pojo);
            }

            Intent i = new Intent(this, CouponOrderConsumeConfirmActivity.class);
            i.putExtra("orderPojo", orderPojo);
            this.startActivity(i);
            // The detail page is closed before the analytics call below, which still reads pojo
            // from this instance.
            finish();

            //Google analytic
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                    .setCategory("coupon_detail_page")
                    .setAction(pojo.getINFO_NAME())
                    .setLabel("DoClickConsumeOrder")
                    .setValue(0).build());
        } else {

            String msg = "本券的可用日為：\n" + orderPojo.getORDER_USABLE_DATE() + "\n\n" + "請於當日到店使用";
            // The OK button's listener is empty, so the dialog only informs the user and leaves
            // the page unchanged.
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle("今天不是可用日")
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();

            //Google analytic
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                    .setCategory("coupon_detail_page")
                    .setAction(pojo.getINFO_NAME())
                    .setLabel("DoClickConsumeOrder_wrong_date")
                    .setValue(0).build());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        /**
         * re-update couponItem
         */
        if (couponIndex != null) {
            // Refetching on return keeps remaining counts current, for example after a purchase.
            // uiInit then re-applies chooseDatePositionCache to the new list.
            getCouponFromServer(couponIndex);
        }
    }

    private void initCouponInfo(JSONArray jsonArray) {
        try {
            // Only the first object of the response array is used. If the array has no element at
            // index 0, pojo keeps its earlier value: null on first load, so nothing is drawn, or
            // the previous coupon on a refetch.
            JSONObject couponJObj = jsonArray.getJSONObject(0);
            pojo = new CouponItemPojo(couponJObj);
            // Clearing the cache forces getAvailableDate to rebuild from the new coupon's
            // remaining counts.
            availableDate = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pojo != null) {
            // dataInit must come before uiInit, since uiInit reads foodNoteArr to fill the note
            // area and its title.
            dataInit();
            uiInit();
            adaptOrderConsumeStyle();
        }
    }

    private void dataInit() {
        // Rebuilt on every load, so a refetch replaces the note list shown by uiInit and used by
        // ToFoodNotePage.
        foodNoteArr = CouponInfoHelper.getFoodnoteArrFormCouponPojo(pojo);
    }

    private void getCouponFromServer(String index) {

        // Every callback below dismisses this dialog, the success path before it draws the page.
        LoadingHelper.showLoadingDialog(this);

        final String endPoint = "https://shop-service.example/querySingleCouponByIndex/" + index;
        Log.e("QQQQ", "xxxxxxxx querySingleCouponByIndex url:" + endPoint);
        // The query parameters are null because the coupon index is carried in the URL path.
        HttpRestClient.get(endPoint, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LoadingHelper.dismissLoadingDialog();
                Log.e("QQQQ", "xxxxxxx querySingleCouponByIndex: " + response);

                // initCouponInfo runs from this response callback. Only the JSONArray overload is
                // handled here, so other success body types never reach it.
                initCouponInfo(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LoadingHelper.dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LoadingHelper.dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LoadingHelper.dismissLoadingDialog();
            }
        });
    }

    private void uiInit() {
        // Inflating here, rather than in onCreate, means each refetch replaces the whole view
        // tree. That is why all findViewById lookups follow right after.
        setContentView(R.layout.coupon_item_detail_layout);

        storeImg = (ImageView) findViewById(R.id.coupon_store_img);
        storeNameText = (TextView) findViewById(R.id.coupon_store_name);
        couponNameText = (TextView) findViewById(R.id.coupon_item_name);
        couponDistanceText = (TextView) findViewById(R.id.large_banner_coupon_distance);
        couponDiscountText = (TextView) findViewById(R.id.coupon_item_discount_tag);
        ratingBar = (RatingBar) findViewById(R.id.coupon_detail_info_ratingbar);
        thumbNumText = (TextView) findViewById(R.id.coupon_detail_info_store_good_count);
        oriPriceText = (TextView) findViewById(R.id.coupon_ori_price);
        discountPriceText = (TextView) findViewById(R.id.coupon_final_price);
        addressText = (TextView) findViewById(R.id.coupon_info_store_address_text);
        phoneText = (TextView) findViewById(R.id.coupon_info_phone_text);
        foodNoteImg = (ImageView) findViewById(R.id.coupon_info_food_note_img);
        foodNoteText = (TextView) findViewById(R.id.coupon_info_food_note_text);
        foodNoteTitle = (TextView) findViewById(R.id.coupon_info_food_note_title);
        couponTimeText = (TextView) findViewById(R.id.coupon_info_usage_time);
        couponRestrictionText = (TextView) findViewById(R.id.coupon_info_usage_restriction);
        couponRemarkText = (TextView) findViewById(R.id.coupon_info_usage_remark);
        chooseDateText = (TextView) findViewById(R.id.coupon_info_choose_date_text);
        chooseDateButton = (Button) findViewById(R.id.coupon_info_choose_date_button);

        TextView aboutTextView = (TextView) findViewById(R.id.coupon_about_text);
        // The underline flag is OR'd into the existing paint flags so any flags already set are
        // kept.
        aboutTextView.setPaintFlags(aboutTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        aboutTextView = (TextView) findViewById(R.id.coupon_about_text_upper);
        aboutTextView.setPaintFlags(aboutTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //Coupon cover image, only when one is given
        if (pojo.getINFO_COVER().length() != 0) {
            Glide.with(this)
                    .load(pojo.getINFO_COVER().trim())
                    .centerCrop()
                    .crossFade()
                    .into(storeImg);
        }

        //Show the first food note, if any
        if (foodNoteArr != null && foodNoteArr.size() != 0) {
            this.findViewById(R.id.coupon_info_food_note_container).setVisibility(View.VISIBLE);
            // Only the first note is previewed, loaded at 160 by 160 and fitted inside the image
            // view.
            final FoodNoteItem foodNoteItem = foodNoteArr.get(0);
            Glide.with(this)
                    .load(foodNoteItem.getPhotoUrl(160, 160))
                    .fitCenter()
                    .crossFade()
                    .into(foodNoteImg);
            foodNoteText.setText(foodNoteItem.get("title"));
        }

        //Store name
        storeNameText.setText(pojo.getINFO_NAME());

        //Coupon name
        couponNameText.setText(pojo.getCOUPON_NAME());

        //Discount text
        String discountText = CouponInfoHelper.getDiscountText(pojo);
        couponDiscountText.setText(discountText);

        //Rating and thumb num
        int rating = UserCommentHandler.getRatingByScore(Integer.parseInt(pojo.getSOCIAL_SCORE()));
        // The rating is halved for the bar, so a value of 7 shows as 3.5 stars.
        ratingBar.setRating(rating / 2.0f);
        thumbNumText.setText(pojo.getSOCIAL_GOOD_NUM() + "人說讚");

        //Ori price
        oriPriceText.setText("$" + pojo.getCOUPON_ORI_PRICE());
        // The original price gets a strike-through so it reads as replaced by the sale price
        // below.
        oriPriceText.setPaintFlags(oriPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        //Discount price
        discountPriceText.setText(pojo.getCOUPON_SALE_PRICE());

        addressText.setText(pojo.getINFO_ADDRESS());

        //Phone
        phoneText.setText(pojo.getINFO_PHONE());

        //Coupon using period
        couponTimeText.setText(pojo.getINFO_DES());

        //Hide couponRestrictionText if there is no restriction text
        String restriction = pojo.getCOUPON_RESTRICTION();
        // An empty restriction string hides the whole restriction container rather than showing an
        // empty label.
        if (restriction.length() == 0) {
            this.findViewById(R.id.coupon_info_usage_restriction_container).setVisibility(View.GONE);
        } else {
            couponRestrictionText.setText(restriction);
        }

        //Hide couponRemarkText if there is no remark text
        String remarkText = pojo.getINFO_REMARK();
        // The remark section follows the same rule: an empty string hides its container.
        if (remarkText.length() == 0) {
            this.findViewById(R.id.coupon_info_usage_remark_container).setVisibility(View.GONE);
        } else {
            couponRemarkText.setText(remarkText);
        }

        //Restore the selected date, falling back to the first date
        try {
            // chooseDatePositionCache survives a refetch from onRestart, so the user's earlier
            // pick is restored unless that day is sold out. The catch falls back to the first
            // entry that is not sold out when the cached position does not index the list. The
            // full entry, including the remaining count, is shown and stored here.
            int position = chooseDatePositionCache;
            if (getAvailableDate().get(position).contains("售完")) {
                position = getFirstOpenDatePosition();
            }
            chooseDateText.setText(getChooseDateButtonText(getAvailableDate().get(position), position));
            choosedDate = getAvailableDate().get(position);
        } catch (Exception e) {
            e.printStackTrace();
            // With an empty list, chooseDateText and choosedDate are left untouched, so on a first
            // load choosedDate stays null and DoBuyCoupon does nothing.
            if (!getAvailableDate().isEmpty()) {
                int position = getFirstOpenDatePosition();
                chooseDateText.setText(getChooseDateButtonText(getAvailableDate().get(position), position));
                choosedDate = getAvailableDate().get(position);
            }
        }

        if (foodNoteArr != null && foodNoteArr.size() != 0) {
            // The title shows the note count, for example "食記3篇" for three notes. With no notes it
            // shows the bare word.
            foodNoteTitle.setText("食記" + foodNoteArr.size() + "篇");
        } else {
            foodNoteTitle.setText("食記");
        }

        TextView couponUsageText = (TextView)this.findViewById(R.id.coupon_usage_text);
        TextView couponPurchaseNoticeText = (TextView)this.findViewById(R.id.coupon_purchase_notice_text);

        // Both texts are HTML read from raw resources and rendered with Html.fromHtml.
        couponUsageText.setText(Html.fromHtml(TextReader.readText(this,R.raw.coupon_usage)));
        couponPurchaseNoticeText.setText(Html.fromHtml(TextReader.readText(this, R.raw.coupon_puchase_notice)));

    }

    private String getChooseDateButtonText(String availableDate, int index) {
        // The label shown for a date is the entry text as passed in. The caller decides whether
        // the remaining-count suffix is included.
        return availableDate;
    }

    /**
     * Scans for the first entry without the sold-out marker. For ["A  售完", "B  剩 2 份"] it returns
     * 1. If every entry is sold out, or the list is empty, it returns 0.
     */
    private int getFirstOpenDatePosition() {
        for (int i = 0; i < getAvailableDate().size(); i++) {
            if (!getAvailableDate().get(i).contains("售完")) {
                return i;
            }
        }
        return 0;
    }

    private ArrayList<String> getAvailableDate() {
        // The list is built once per loaded coupon. initCouponInfo clears it when a new pojo
        // arrives, so fetches from onRestart rebuild the dates and remaining counts. If
        // COUPON_FUTURE_REMAIN fails to parse, the empty list is what gets cached.
        if (availableDate == null) {
            availableDate = new ArrayList<String>();
            try {
                Log.e("QQQQ", "xxxxxx COUPON_FUTURE_REMAIN " + pojo.getCOUPON_FUTURE_REMAIN());
                // COUPON_FUTURE_REMAIN is parsed as a JSON array of remaining counts, one per day,
                // where index i means the i-th coupon day from DateTimeUtils.getDateForCoupon.
                JSONArray jsonArray = new JSONArray(pojo.getCOUPON_FUTURE_REMAIN());
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Each count is written into the entry text, so a count of 3 gives "<date>  剩
                    // 3 份".
                    String tmp = DateTimeUtils.getDateForCoupon(i) + "  剩 " + jsonArray.get(i) + " 份";
                    // Only an exact "剩 0 份" is swapped for the sold-out marker. "剩 10 份" does not
                    // match, because the text after the space is "10".
                    tmp = tmp.replace("剩 0 份", "售完");

                    availableDate.add(tmp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return availableDate;
    }

    public void DoChooseDate(View view) {
        // The dialog's item index `which` indexes this snapshot, which has the same order as the
        // cached list. That lets chooseDatePositionCache index getAvailableDate later.
        final String[] finalDateArr = getAvailableDate().toArray(new String[getAvailableDate().size()]);
        if (finalDateArr.length == 0) {
            return;
        }

        //Default current date is first choice;
        currentDateStr = finalDateArr[0];

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("選擇使用日期")
                .setItems(finalDateArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a sold-out day only shows an alert. choosedDate and
                        // chooseDatePositionCache keep their previous values.
                        if (finalDateArr[which].contains("售完")) {
                            AlertDialogHelper.showAllert(CouponItemDetailInfoActivity.this, "售完囉，下次請早！", "本日優惠券已售完，請選擇其他日期");
                        } else {
                            choosedDate = finalDateArr[which];
                            chooseDatePositionCache = which;
                            // The label drops everything from the first "剩" on, so "<date>  剩 3 份"
                            // shows as "<date>", while choosedDate keeps the full entry.
                            String displatText = choosedDate.split("剩")[0].trim();
                            chooseDateText.setText(getChooseDateButtonText(displatText, which));
                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, CouponItemDetailInfoActivity.this).send(new HitBuilders.EventBuilder()
                                    .setCategory("coupon_detail_page")
                                    .setAction(pojo.getINFO_NAME())
                                    .setLabel("DoChooseDate_btn_click")
                                    .setValue(0).build());
                        }
                    }
                }).create().show();
    }

    private void switchColor(TextView textView) {
        int orangeColor = getResources().getColor(R.color.orange_color_deep);
        int greenColor = getResources().getColor(R.color.light_green_800);
        // Toggles between two colours: orange becomes green, and any other current colour becomes
        // orange.
        if (textView.getCurrentTextColor() == orangeColor) {
            textView.setTextColor(greenColor);
        } else {
            textView.setTextColor(orangeColor);
        }
    }

    public void DoBuyCoupon(View view) {
        // With no usable date (an empty remaining-count list) there is nothing to buy.
        if (choosedDate == null) {
            return;
        }

        final UserHelper userHelper = UserHelper.getSingleInstance();
        // The purchase screen opens only when the helper returns true. Otherwise the user stays on
        // this page.
        if (userHelper.isInLoginStateAndShowDialog(this)) {
            Intent i = new Intent(this, CouponItemPurchaseInfoConfirmActivity.class);
            i.putExtra("coupon_pojo", pojo);
            // The date is passed as the full entry text, including its remaining-count suffix.
            i.putExtra("coupon_date", choosedDate);
            this.startActivity(i);

            //Google analytic
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                    .setCategory("coupon_detail_page")
                    .setAction(pojo.getINFO_NAME())
                    .setLabel("DoBuyCoupon_total")
                    .setValue(0).build());
            // If the dialog was never opened, currentDateStr is still empty and cannot equal a
            // non-null choosedDate, so the "choose_date" label is sent.
            if (choosedDate.equals(currentDateStr)) {
                //Google analytic
                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                        .setCategory("coupon_detail_page")
                        .setAction(pojo.getINFO_NAME())
                        .setLabel("DoBuyCoupon_not_chose_date")
                        .setValue(0).build());
            } else {
                //Google analytic
                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                        .setCategory("coupon_detail_page")
                        .setAction(pojo.getINFO_NAME())
                        .setLabel("DoBuyCoupon_choose_date")
                        .setValue(0).build());
            }

            // The detail page closes after handing off, so the purchase flow does not return to it
            // with Back.
            finish();
        }
    }

    public void DoClickAddress(View view) {
        //Google analytic
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                .setCategory("coupon_detail_page")
                .setAction(pojo.getINFO_NAME())
                .setLabel("DoClickAddress")
                .setValue(0).build());

        MapUtils.showOnGoogleMap(this, pojo.getINFO_NAME(), pojo.getINFO_ADDRESS(), "0", "0");
    }

    public void DoMakePhoneCall(View view) {
        final String phoneNum = pojo.getINFO_PHONE();

        // Three cases count as no number: null, empty, or text that equals the common_none string
        // once trimmed.
        if (phoneNum == null || phoneNum.length() == 0 || phoneNum.trim().equals(getString(R.string.common_none))) {
            String msg = "目前沒有此店家的電話資料";
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle("訊息")
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        } else {
            String msg = "確定要撥打？" + phoneNum;
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle("撥打電話（建議先預約）")
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The call is placed only after the user confirms. The cancel button's
                            // listener is empty and just closes the dialog.
                            doMakePhoneCall(phoneNum);
                        }
                    })
                    .setNeutralButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        }
    }

    private void doMakePhoneCall(final String phoneNum) {
        //Google analytic
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                .setCategory("coupon_detail_page")
                .setAction(pojo.getINFO_NAME())
                .setLabel("doMakePhoneCall")
                .setValue(0).build());

        // The helper may ask for the call permission first. The outcome of that request arrives in
        // onRequestPermissionsResult.
        PhoneCallUtils.makePhoneCallWithPermissionRequest(this, phoneNum);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                    String[] permissions, int[] grantResults) {
        // Only request code 4 is handled here, and any other code falls through to return without
        // action.
        switch (requestCode) {
            // Call phone permission request
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("QQQQ", "xxxxxxxx permisions granted");
                    // On grant the confirm dialog is shown again. DoMakePhoneCall reads pojo
                    // rather than its view argument, so null is accepted.
                    DoMakePhoneCall(null);

                } else {
                    Log.e("QQQQ", "xxxxxxxx permisions deny");
                }
                return;
            }
        }
    }

    public void ToFoodNotePage(View view) {

        Intent i = null;
        try {
            // A null list does nothing. Any exception thrown while building or starting the intent
            // is printed and swallowed, leaving the page as it is.
            if (foodNoteArr != null) {
                //Google analytic
                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                        .setCategory("coupon_detail_page")
                        .setAction(pojo.getINFO_NAME())
                        .setLabel("open_foodnote_page")
                        .setValue(0).build());

                // More than one note opens the search result list, exactly one opens that note in
                // the browser screen, and an empty list matches neither branch, so i stays null.
                if (foodNoteArr.size() > 1) {
                    i = new Intent(this, FoodNoteSearchResultActivity.class);
                    ArrayList<String> itemList = new ArrayList<String>();
                    for (FoodNoteItem fn : foodNoteArr) {
                        // Each note is passed as its toString form, because the target takes a
                        // string list extra.
                        itemList.add(fn.toString());
                    }
                    i.putExtra("type", 5);
                    i.putExtra("store_name", pojo.getINFO_NAME());
                    i.putStringArrayListExtra("itemList", itemList);
                } else if (foodNoteArr.size() == 1) {
                    FoodNoteItem item = foodNoteArr.get(0);
                    i = new Intent(this, BrowserActivity.class);
                    // The note's link, restaurant id, note id and title are read from its fields
                    // by key and passed as separate extras.
                    i.putExtra("url", item.get("link"));
                    i.putExtra("address", pojo.getINFO_ADDRESS());
                    i.putExtra("id", item.get("restaurant_id"));
                    i.putExtra("note_id", item.get("id"));
                    i.putExtra("FROM_TYPE", 102);
                    i.putExtra("item_str", item.toString());
                    i.putExtra("note_title", item.get("title"));
                }
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_coupon_detail_page, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_item_about_coupon: {
                // The about text is read from a raw resource and shown in a text screen that
                // includes coupon suggestions.
                CommonUtils.openTextActivityWithCouponSuggestion(this, "關於食在Go購", TextReader.readText(this, R.raw.coupon_usage_detail), true);

                //Google analytic
                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                        .setCategory("coupon_detail_page")
                        .setAction("menu_item_about_coupon")
                        .setLabel("")
                        .setValue(0).build());

                // Returning true marks the menu event handled, so the superclass is not consulted.
                return true;
            }
            case R.id.menu_item_send_problems: {
                //Google analytic
                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                        .setCategory("coupon_detail_page")
                        .setAction(pojo.getINFO_NAME())
                        .setLabel("menu_item_send_problems")
                        .setValue(0).build());

                // This menu path sends analytics with pojo's store name, so it relies on the
                // coupon being loaded.
                CouponInfoHelper.sendCouponProblems(this);

                return true;
            }
        }

        // Unmatched menu items are left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public void DoShowAboutCoupon(View view){
        // Shares the same text and screen as the about menu item, and only the analytics action
        // name differs.
        CommonUtils.openTextActivityWithCouponSuggestion(this, "關於食在Go購", TextReader.readText(this, R.raw.coupon_usage_detail), true);

        //Google analytic
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                .setCategory("coupon_detail_page")
                .setAction("click_about_coupon")
                .setLabel("")
                .setValue(0).build());
    }

    public void DoClickShowDetailBtn(View view){
        // A null check guards against taps before the coupon has loaded, since the store mapping
        // index comes from pojo.
        if(pojo != null){
            //Google analytic
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                    .setCategory("coupon_detail_page")
                    .setAction(pojo.getINFO_NAME())
                    .setLabel("DoClickShowDetailBtn")
                    .setValue(0).build());

            toFoodDetailPage(pojo.getINFO_MAPPING_INDEX());
        }
    }

    public void DoClickShowDetailFromBanner(View view){
        if(pojo != null) {
            //Google analytic
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this).send(new HitBuilders.EventBuilder()
                    .setCategory("coupon_detail_page")
                    .setAction(pojo.getINFO_NAME())
                    .setLabel("DoClickShowDetailFromBanner")
                    .setValue(0).build());

            // The banner tap and the detail button take the same route and differ only in their
            // analytics label.
            toFoodDetailPage(pojo.getINFO_MAPPING_INDEX());
        }
    }

    private void toFoodDetailPage(String mappingStoreIndex) {
        // The store item is looked up by the coupon's mapping index in the shared food list.
        ItemPOJO foodItem = FoodListUtils.getSpecificShopItem(mappingStoreIndex);
        // The item travels through a static field on FoodDetailActivity rather than as an intent
        // extra, so it must be set before the activity starts. The intent itself carries only the
        // isFromCoupon flag.
        FoodDetailActivity.foodItem = foodItem;
        Intent i = new Intent(this, FoodDetailActivity.class);
        i.putExtra("isFromCoupon", true);
        this.startActivity(i);
    }
}
