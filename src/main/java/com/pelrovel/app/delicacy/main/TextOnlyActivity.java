/*
 * Shows a text page whose body, title and options come from intent extras, and handles three
 * button actions on that page. onCreate reads the body and title, renders the body as HTML or as
 * plain text according to IS_HTML, and shows the coupon action area only when
 * SHOW_PROMOTE_COUPON_BUTTON is true. Each action method first logs an analytics event under the
 * coupon_license_page category with its own name as the action. It then opens a prefilled mail,
 * opens another page of this kind with text from a raw resource, or hands off to the coupon
 * problem report.
 */
package com.pelrovel.app.delicacy.main;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.TextReader;
import com.pelrovel.app.delicacy.coupon.CouponInfoHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;

public class TextOnlyActivity extends GAnalyticBaseActivity {
    /**
     * Keys of the intent extras that onCreate reads; callers must put their values under exactly
     * these names.
     */
    public static final String TEXT_ACTIVITY_MAIN_TEXT = "TEXT_ACTIVITY_MAIN_TEXT";
    public static final String TEXT_ACTIVITY_TITLE = "TEXT_ACTIVITY_TITLE";
    public static final String IS_HTML = "IS_HTML";
    public static final String SHOW_PROMOTE_COUPON_BUTTON = "SHOW_PROMOTE_COUPON_BUTTON";

    private String mainText;
    private String title;
    private TextView mainTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_only_page);
        try {
            mainText = getIntent().getStringExtra(TEXT_ACTIVITY_MAIN_TEXT);
            mainTextView = (TextView) findViewById(R.id.main_text);
            mainTextView.setText(Html.fromHtml(mainText));
            title = getIntent().getStringExtra(TEXT_ACTIVITY_TITLE);
            getSupportActionBar().setTitle(title);

            // The IS_HTML extra, false when absent, decides the final rendering: the body is
            // parsed as HTML markup, or shown as literal text with any tags left visible.
            if (getIntent().getBooleanExtra(IS_HTML, false)) {
                mainTextView.setText(Html.fromHtml(mainText));
            } else {
                mainTextView.setText(mainText);
            }

            // A missing extra counts as false, so the container then keeps whatever visibility the
            // layout gives it.
            if(getIntent().getBooleanExtra(SHOW_PROMOTE_COUPON_BUTTON, false)){
                findViewById(R.id.coupon_action_container).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure while reading extras or setting views is only printed; the activity
            // stays open showing whatever was set before the failure.
            e.printStackTrace();
        }
    }

    public void DoSuggestCouponStore(View view) {
        // Tracker
        Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("coupon_license_page")
                .setAction("DoSuggestCouponStore")
                .setLabel("")
                .setValue(0)
                .build());

        // The subject and body prefill the mail that CommonUtils.sendMail opens; the body asks the
        // user to write the recommended restaurant and the owner's contact details below the
        // separator line.
        String subject = "食在Go購-餐廳推薦 ";
        String message = ""
                + "請寫下您推薦的店家與其聯絡方式，點擊右上角送出信件，若該餐廳適合放置在食在Go購，我們將進行接洽。 \n"
                + "若您有認識老闆，希望能多幫我們介紹，對於洽談將有很大幫助，謝謝！\n\n===========================\n"
                + "寫下您推薦的店家與老闆聯絡方式\n\n";

        CommonUtils.sendMail(this, subject, message);
    }

    public void DoShowCouponUsage(View view) {
        // Tracker
        Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("coupon_license_page")
                .setAction("DoShowCouponUsage")
                .setLabel("")
                .setValue(0)
                .build());

        // The page body is loaded from a raw resource and passed with a fixed title and the flag
        // true to CommonUtils.openTextActivity, which opens the next page.
        String mainText = TextReader.readText(this, R.raw.coupon_usage_detail);
        CommonUtils.openTextActivity(this, "關於食在Go購", mainText, true);
    }

    public void DoCustomerReport(View view) {
        // Tracker
        Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("coupon_license_page")
                .setAction("DoCustomerReport")
                .setLabel("")
                .setValue(0)
                .build());

        CouponInfoHelper.sendCouponProblems(this);
    }
}
