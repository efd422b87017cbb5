/*
 * Shows a confirmation page for buying one coupon on a chosen date, then turns the user's invoice
 * and email choices into an order request. onCreate reads the coupon and date from the intent and
 * asks the server for pre-purchase order info. Only a SUCCESS reply inflates the layout and fills
 * it; any other reply shows a dialog that closes the page, and a request failure closes it at
 * once. The invoice chooser keeps CarrierType, CarrierNum and LoveCode in fields, which checkInput
 * validates and completes. toPurchaseWebviewPage then posts them, with the coupon, date, token and
 * email, through a payment browser page and finishes this one.
 */
package com.pelrovel.app.delicacy.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.AlertDialogHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.TextReader;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.payment.PaymentBrowserActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponItemPurchaseInfoConfirmActivity extends GAnalyticBaseActivity {

    /**
     * Codes sent as LoveCode when one of the two donation options is picked; LOVE_CODE_UNITE is
     * also the starting value, matching invoiceType[0], which uiInit shows first.
     */
    public static final String LOVE_CODE_UNITE = "7505";
    public static final String LOVE_CODE_DEN = "25885";

    /**
     * pojo and choosedDate come from the launching intent in dataInit and feed both the pre-buy
     * query and the final order; choosedDate is display text of the date, which
     * convertOrderDateFormat and retriveDateOnly each parse in their own way.
     */
    private CouponItemPojo pojo;
    private String choosedDate;

    private TextView storeNameText;
    private TextView couponNameText;
    private TextView couponTimeText;
    private TextView couponDateText;
    private TextView restrictionText;
    private TextView priceText;
    private TextView finalPriceText;
    private TextView invoiceTypeText;
    /**
     * handleInvoiceType matches these labels by substring, so editing one can change which branch
     * it takes; index 0 is the preset label and the one the donation prompt restores.
     */
    private String[] invoiceType = {"捐贈聯合勸募（建議）", "捐贈伊甸基金會", "電子發票(智付寶會員載具)", "電子發票(手機載具)", "電子發票(自然人憑證)", "其他"};

    private int usableDiscountAmount = 60;
    private int finalUsableDiscountAmount = 0;
    private int finalSalePrice = 0;

    private EditText emailEditText;

    /**
     * Invoice fields sent in the order form. CarrierType "" means a donation, "0" the mobile
     * barcode option, "1" the 16-character certificate option and "2" the member carrier option;
     * handleInvoiceType sets all three and checkInput fills CarrierNum.
     */
    private String CarrierType = "";
    private String CarrierNum = "";
    private String LoveCode = LOVE_CODE_UNITE;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("購買確認");
        // dataInit must run first, because getOrderInfoBeforBuy and the analytics event below both
        // dereference pojo, so a missing "coupon_pojo" extra throws there.
        dataInit();
        // No layout is set here; uiInit inflates it only after a SUCCESS reply, so until then
        // every view field is null.
        getOrderInfoBeforBuy();

        // Google Analytics
        Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("coupon_purchase_confirm_page")
                .setAction(pojo.getINFO_NAME())
                .setLabel("landing")
                .setValue(0)
                .build());
    }

    private void getOrderInfoBeforBuy() {
        // The dialog stays up until the request ends; onSuccess and every failure path dismiss it.
        LoadingHelper.showLoadingDialog(this);
        String ORDER_COUPON_ID = pojo.getINFO_COUPON_ID();

        String orderDate = "";
        // Without a date the segment stays empty, giving a path of the form
        // ".../getOrderInfoBeforeBuy/<couponId>//<token>".
        if (choosedDate != null && choosedDate.length() != 0) {
            orderDate = convertOrderDateFormat(choosedDate);
        }

        String token = UserHelper.getSingleInstance().getUserPojo().getUserToken();

        String url = "https://coupon.app.example/getOrderInfoBeforeBuy/" + ORDER_COUPON_ID +
                "/" +orderDate+ "/" + token;

        // the trailing segment is the user token and is left out of the log
        Log.e("QQQQ", "xxxxxxxx getOrderInfoBeforBuy url: " + url.substring(0, url.lastIndexOf('/') + 1));

        HttpRestClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Every onFailure form below also dismisses the dialog and closes the page.
                super.onSuccess(statusCode, headers, response);
                LoadingHelper.dismissLoadingDialog();
                Log.e("QQQQ", "xxxxxxx getOrderInfoBeforeBuy: " +response);
                // uiInit reads "status" and, on SUCCESS, "data" from this reply.
                uiInit(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onOrderInfoFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onOrderInfoFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onOrderInfoFailed();
            }
        });
    }

    /**
     * A transport or parse failure closes the page without any message to the user.
     */
    private void onOrderInfoFailed() {
        LoadingHelper.dismissLoadingDialog();
        finish();
    }

    private void dataInit() {
        if (getIntent() != null) {
            // getSerializableExtra and getStringExtra give null for absent keys, so both fields
            // can stay null.
            pojo = (CouponItemPojo) getIntent().getSerializableExtra("coupon_pojo");
            choosedDate = getIntent().getStringExtra("coupon_date");
        }
    }

    /**
     * Maps a server description to a user-facing message by substring. The checks run in order and
     * the first hit wins; text matching none of them, even a detailed one, is replaced by the
     * default message.
     */
    private String errorDesConverter(String oriDes) {
        String des = "此券剛剛被買走，請選擇其他日期";
        if (oriDes.contains("七日")) {
            des = "此日期的七日內已有購買紀錄，請選擇其他日期，或購買別的優惠";
        }
        else if (oriDes.contains("優惠券沒有囉")) {
            des = "本日優惠券已售完，請選擇其他日期";
        }
        else if (oriDes.contains("指定日期當天有三張")) {
            des = "您在此日的購買次數已超過上限（包含放棄購買），請選擇其他日期";
        }

        return des;
    }

    private void uiInit(JSONObject orderInfo) {
        try {
            // A reply without "status" throws JSONException into the catch below, leaving the
            // loading dialog gone and no layout set.
            if (!orderInfo.getString("status").equals("SUCCESS")) {
                String des = "此券剛剛被買走，請選擇其他日期";
                // Without a description the default text is used; errorDesConverter then returns
                // that same default.
                if (orderInfo.has("description")){
                    des = orderInfo.getString("description");
                }
                Log.e("QQQQ", "xxxxxxx " +des);

                des = errorDesConverter(des);

                // The dialog title takes choosedDate through retriveDateOnly, so a null date
                // throws here.
                new AlertDialog.Builder(CouponItemPurchaseInfoConfirmActivity.this, R.style.AlertDialogTheme)
                        .setTitle(retriveDateOnly(choosedDate))
                        .setMessage(des)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CouponItemPurchaseInfoConfirmActivity.this.finish();
                            }
                        })
                        .setNegativeButton("查看購買紀錄", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CouponInfoHelper.toCouponOrderPage(CouponItemPurchaseInfoConfirmActivity.this);
                                // Both buttons finish the page and setCancelable(false) blocks
                                // dismissing the dialog any other way, so a failed pre-check never
                                // leaves the empty page open.
                                CouponItemPurchaseInfoConfirmActivity.this.finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
            else {
                // The layout exists only on this branch, so the findViewById calls below and the
                // later click handlers rely on a SUCCESS reply.
                setContentView(R.layout.coupon_item_purchase_confirm_layout);
                JSONObject dataObj = orderInfo.getJSONObject("data");
                // Both amounts are read as strings and shown verbatim; a missing key throws into
                // the catch below after the layout is set, leaving the page partly filled.
                String payByPoint = dataObj.getString("PayByPoint");
                String payByCash = dataObj.getString("PayByCash");

                storeNameText = (TextView)findViewById(R.id.coupon_info_confirm_store_name_text);
                couponNameText = (TextView) findViewById(R.id.coupon_info_confirm_coupon_name_text);
                couponTimeText = (TextView) findViewById(R.id.coupon_info_confirm_usage_time);
                couponDateText = (TextView) findViewById(R.id.coupon_info_confirm_usage_date);
                restrictionText = (TextView) findViewById(R.id.coupon_info_confirm_usage_restriction);
                priceText = (TextView) findViewById(R.id.coupon_info_confirm_coupon_price_text);
                finalPriceText = (TextView) findViewById(R.id.coupon_info_confirm_final_price_text);
                invoiceTypeText = (TextView)findViewById(R.id.coupon_info_confirm_invoice_type_text);
                emailEditText = (EditText) findViewById(R.id.coupon_info_confirm_email_edit_text);

                // Prefills the email cached by checkInput on an earlier submit that passed the
                // email checks.
                String contactEmail = CouponInfoHelper.readContactEmailFromLocal(this);
                if (contactEmail != null && contactEmail.length() != 0) {
                    emailEditText.setText(contactEmail);
                }

                // pojo is non-null here, since getOrderInfoBeforBuy already dereferenced it before
                // the request was sent.
                if (pojo != null) {
                    storeNameText.setText(pojo.getINFO_NAME());
                    couponNameText.setText(pojo.getCOUPON_NAME() + " 1份");

                    couponTimeText.setText(pojo.getINFO_DES());
                    priceText.setText("（限量價$" + pojo.getCOUPON_SALE_PRICE() + "）");

                    couponDateText.setText(retriveDateOnly(choosedDate));

                    // Example: PayByCash "120" and PayByPoint "30" show "$120（購物金折抵 $30）"; only
                    // the exact string "0" drops the suffix, leaving "$120".
                    String finalPurchasePrice = "$" +payByCash;
                    String payByPointStr = "（購物金折抵 $" +payByPoint+ "）";
                    if (payByPoint.equals("0")) {
                        finalPriceText.setText(finalPurchasePrice);
                    }
                    else {
                        finalPriceText.setText(finalPurchasePrice + payByPointStr);
                    }

                    // Sets the label for the default donation option without calling
                    // handleInvoiceType, since LoveCode already starts at LOVE_CODE_UNITE and both
                    // carrier rows are left as the layout defines them.
                    invoiceTypeText.setText(invoiceType[0]);

                    String res = pojo.getCOUPON_RESTRICTION();
                    // An empty restriction hides the whole container instead of showing a blank
                    // row.
                    if (res.length() == 0) {
                        findViewById(R.id.coupon_info_confirm_usage_restriction_container).setVisibility(View.GONE);
                    }
                    else {
                        restrictionText.setText(res);
                    }
                }

                TextView textView = (TextView)findViewById(R.id.text);
                // The purchase notice is read from a raw resource and rendered as HTML.
                textView.setText(Html.fromHtml(TextReader.readText(this, R.raw.coupon_puchase_notice)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String retriveDateOnly(String oriDateStr) {
        // Keeps the date before the remaining count ("  剩 5 份" or "  售完"). Null throws
        // NullPointerException.
        return oriDateStr.split(" ")[0];
    }


    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private boolean checkInput() {
        // Stays false on every failing path; each failure shows one alert and stops, so the user
        // sees one problem at a time.
        boolean result = false;

        // The email is trimmed here and again in toPurchaseWebviewPage, so the posted value
        // matches the one checked.
        String email = emailEditText.getText().toString().trim();
        if (email.length() == 0) {
            AlertDialogHelper.showAllert(this, "輸入購買人Email", "請填寫常用Email，我們將寄送購買資訊到此信箱");
        }
        else if (!checkEmailFormat(email)){
            AlertDialogHelper.showAllert(this, "Email格式錯誤", "請輸入例如 abc@gmail.com");
        }
        else {
            // Cached as soon as the email passes, before the carrier checks, so it is kept even if
            // a carrier field then fails.
            CouponInfoHelper.cacheContactEmailToLocal(this, email);

            // Only the trimmed length is checked: "12345678" passes for the mobile option and
            // "1234567" fails; the characters themselves are not validated.
            if (CarrierType != null && CarrierType.equals("0")) {
                EditText text= (EditText) findViewById(R.id.coupon_info_invoice_mobile_num_edit_text);
                String numStr = text.getText().toString().trim();
                if (numStr.length() == 0) {
                    AlertDialogHelper.showAllert(this, "缺少必填欄位", "請輸入手機載具條碼");
                    return result;
                }
                else if (numStr.length() != 8) {
                    AlertDialogHelper.showAllert(this, "格式錯誤", "手機載具條碼為8碼");
                    return result;
                }
                CarrierNum = numStr;
            }
            else if (CarrierType != null && CarrierType.equals("1")) {
                EditText text= (EditText) findViewById(R.id.coupon_info_invoice_nature_num_edit_text);
                String numStr = text.getText().toString().trim();
                if (numStr.length() == 0) {
                    AlertDialogHelper.showAllert(this, "缺少必填欄位", "請輸入自然人憑證代碼");
                    return result;
                }
                else if (numStr.length() != 16) {
                    AlertDialogHelper.showAllert(this, "格式錯誤", "自然人憑證代碼為16碼");
                    return result;
                }
                CarrierNum = numStr;
            }
            else if (CarrierType != null && CarrierType.equals("2")) {
                // member info
                CarrierNum = email;
            }

            // Donation types, with CarrierType "", skip every carrier check and keep CarrierNum
            // empty.
            result = true;
        }



        return result;
    }

    /**
     * Validation runs first; only a passing form sends the "do_purchase" event and moves on to
     * payment.
     */
    public void ToPaymentPage(View view) {
        if (checkInput()) {

            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("coupon_purchase_confirm_page")
                    .setAction(pojo.getINFO_NAME())
                    .setLabel("do_purchase")
                    .setValue(0)
                    .build());

            toPurchaseWebviewPage();
        }
    }

    /**
     * Choosing an item updates the label, resets the invoice fields through handleInvoiceType and
     * logs the chosen label; dismissing the list changes nothing.
     */
    public void DoChooseInvoiceType(View view) {
        new AlertDialog.Builder(CouponItemPurchaseInfoConfirmActivity.this, R.style.AlertDialogTheme)
                .setTitle("選擇發票類型")
                .setItems(invoiceType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invoiceTypeText.setText(invoiceType[which]);

                        handleInvoiceType(invoiceType[which]);

                        Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, CouponItemPurchaseInfoConfirmActivity.this);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("coupon_purchase_confirm_page")
                                .setAction("DoChooseInvoiceType")
                                .setLabel(invoiceType[which])
                                .setValue(0)
                                .build());
                    }
                })
                .create()
                .show();
    }

    /**
     * Both carrier rows are hidden first so only the one the choice needs becomes visible. Every
     * branch clears CarrierNum, which checkInput fills again from the visible field.
     */
    private void handleInvoiceType(String type) {
        findViewById(R.id.coupon_info_invoice_mobile_num).setVisibility(View.GONE);
        findViewById(R.id.coupon_info_invoice_nature_num).setVisibility(View.GONE);

        if (type.contains("聯合勸募")) {
            CarrierType = "";
            CarrierNum = "";
            LoveCode = LOVE_CODE_UNITE;
        }
        else if (type.contains("伊甸基金會")) {
            CarrierType = "";
            CarrierNum = "";
            LoveCode = LOVE_CODE_DEN;
        }
        else if (type.contains("智付寶會員載具")) {
            CarrierType = "2";
            CarrierNum = "";
            LoveCode = "";
        }
        else if (type.contains("手機載具")) {
            CarrierType = "0";
            CarrierNum = "";
            LoveCode = "";

            findViewById(R.id.coupon_info_invoice_mobile_num).setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_info_invoice_nature_num).setVisibility(View.GONE);
        }
        else if (type.contains("自然人憑證")) {
            CarrierType = "1";
            CarrierNum = "";
            LoveCode = "";

            findViewById(R.id.coupon_info_invoice_mobile_num).setVisibility(View.GONE);
            findViewById(R.id.coupon_info_invoice_nature_num).setVisibility(View.VISIBLE);
        }
        else {
            // The "其他" label lands here. Choosing "捐贈" switches back to the first donation option.
            // Choosing "其他方式" opens a mail request for a paper invoice, while the label stays on
            // "其他" and CarrierType, CarrierNum and LoveCode keep their earlier values.
            new AlertDialog.Builder(CouponItemPurchaseInfoConfirmActivity.this, R.style.AlertDialogTheme)
                    .setTitle("發票捐贈")
                    .setMessage("發票捐贈聯合勸募能有效幫我們將愛心分配給需要的團體，建議選擇此項目，同時可以響應環保。是否願意捐贈您的消費發票呢？")
                    .setPositiveButton("捐贈", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CouponItemPurchaseInfoConfirmActivity.this.invoiceTypeText.setText(CouponItemPurchaseInfoConfirmActivity.this.invoiceType[0]);
                            handleInvoiceType(CouponItemPurchaseInfoConfirmActivity.this.invoiceType[0]);
                        }
                    })
                    .setNegativeButton("其他方式", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            needPaperInvoice(CouponItemPurchaseInfoConfirmActivity.this);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Needs only a Context; it composes a subject and a body asking for recipient and address and
     * hands them to CommonUtils.sendMail.
     */
    public static void needPaperInvoice(Context mContext) {
        String subject = "食在Go購-索取紙本發票 ";
        String content = "請寫下您的聯絡方式（收件人與發票寄送地址），點擊右上角送出信件，我們收到後將核對您的購買紀錄，若確認購買成功，將於七天後處理您的發票。謝謝！（若您願意捐贈發票，我們會很感謝！）\n" +
                "\n===========================\n寫下收件人與地址，資訊不齊全將無法寄送\n\n";
        CommonUtils.sendMail(mContext, subject, content);
    }

    /**
     * Example: "yyyy/3/5（…） …" is cut at the full-width "（" to "yyyy/3/5", split into "yyyy", "3"
     * and "5", padded and joined as "yyyy0305". The day is whatever follows the second '/', so
     * text without that bracket keeps its trailing words. Input with fewer than two '/' throws, is
     * caught, and null is returned.
     */
    private String convertOrderDateFormat(String oriDateFormat) {
        String formatedDate = null;
        try {
            String[] parts = oriDateFormat.split("（");
            parts = parts[0].split("/");

            String year = parts[0];

            String month = parts[1];
            if (month.length() == 1) {
                month = "0" + month;
            }

            String date = parts[2];
            if (date.length() == 1) {
                date = "0" + date;
            }

            formatedDate = year + month + date;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatedDate;
    }

    private boolean checkEmailFormat(String email) {
        final String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
        return email.matches(EMAIL_REGEX);
    }

    /**
     * Uses the same pojo, date conversion and token as the pre-buy query, so the order targets
     * what the user just confirmed.
     */
    private void toPurchaseWebviewPage() {
        String COUPON_ID = pojo.getINFO_COUPON_ID();
        String orderDate = "";
        if (choosedDate != null && choosedDate.length() != 0) {
            orderDate = convertOrderDateFormat(choosedDate);
        }

        String token = UserHelper.getSingleInstance().getUserPojo().getUserToken();

        String email = emailEditText.getText().toString().trim();

        String url = "https://coupon.app.example/createOrder";
        // Values are joined into a form body that PaymentBrowserActivity receives as "postData".
        // The email and the carrier number (the email itself for the member carrier) are URL
        // encoded, keeping '@' and '/', so a '+' in them reaches the server as '+'.
        String postData = "couponID=" + COUPON_ID + "&";
        postData += "orderDate=" + orderDate + "&";
        postData += "token=" + token + "&";
        postData += "email=" + Uri.encode(email, "@") + "&";
        postData += "CarrierType=" + CarrierType + "&";
        postData += "CarrierNum=" + Uri.encode(CarrierNum, "@/") + "&";
        postData += "LoveCode=" + LoveCode;

        // Besides the form, the raw choosedDate and the coupon are passed on; finish() removes
        // this page, so going back from payment does not return here.
        Intent intent = new Intent(this, PaymentBrowserActivity.class);
        intent.putExtra("FROM_TYPE", 103);
        intent.putExtra("url", url);
        intent.putExtra("postData", postData);
        intent.putExtra("couponID", pojo.getINFO_COUPON_ID());
        intent.putExtra("choosedDate", choosedDate);
        intent.putExtra("couponPOJO", pojo);

        startActivity(intent);
        finish();
    }

}
