/*
 * Lets a customer and then a store confirm that a paid coupon order is redeemed. onCreate reads
 * the order from the "orderPojo" extra, fills the header views from it and asks the server for the
 * latest coupon record, which replaces the order's coupon when it arrives. The customer ticks a
 * checkbox to reveal the store section, where the people count is picked from a dialog and the
 * spend is typed. DoStoreClickOrderConsume checks those inputs and a second checkbox before
 * orderConsume posts the redemption. displayConsumeResult then shows either a success dialog
 * leading to the feedback page, or a failure dialog offering email or a phone call.
 */
package com.pelrovel.app.delicacy.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.AlertDialogHelper;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.PermissionHelper;
import com.pelrovel.app.delicacy.common.PhoneCallUtils;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.main.MyApplication;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponOrderConsumeConfirmActivity extends GAnalyticBaseActivity {

    /**
     * Order passed in through the "orderPojo" extra. The display code, the redemption request, the
     * result dialogs and the issue email all read it, and getCouponFromServer replaces its coupon
     * with the server's copy.
     */
    private OrderPojo orderPojo;

    private TextView storeName, couponName, usableDate, warningText;
    /**
     * Sections switched by adaptSuccessLayout and adaptErrorLayout. Either switch hides
     * consumeActionContainer and warningText, so only one of the two result layouts replaces the
     * starting action area.
     */
    private ViewGroup successDisplayContainer, failedDisplayContainer, consumeActionContainer, successActionContainer, failedActionContainer;
    private Button consumeBtn;
    /**
     * Store-side inputs. consumePeopleCount is filled by the picker dialog and consumeAmount is
     * typed; both are parsed as int before they go into the request.
     */
    private EditText consumePeopleCount, consumeAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_order_consume_layout);

        Intent intent = getIntent();
        // The cast throws ClassCastException if the extra holds another Serializable type, and a
        // missing extra yields null.
        orderPojo = (OrderPojo) intent.getSerializableExtra("orderPojo");

        // uiInit must run after setContentView, because it looks up its views in that layout.
        uiInit();
        getSupportActionBar().setTitle("優惠兌換");

        // getting latest coupon pojo;
        String couponIndex = orderPojo.getCouponPojo().getINFO_COUPON_ID();
        // The request is asynchronous, so the header views keep the values from the intent. Only
        // code that runs later, such as displayConsumeResult and the issue email, sees the
        // refreshed coupon.
        getCouponFromServer(couponIndex);
    }

    /**
     * Sends a GET to a fixed path followed by the index. On an array reply it builds a
     * CouponItemPojo from the first element and stores it on the order; a failed request changes
     * nothing.
     */
    private void getCouponFromServer(String index) {
        String url = "https://coupon.shop.example/querySingleCouponByIndex/" + index;

        HttpRestClient.get(url, null, new com.loopj.android.http.JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Only element 0 is used. An empty array throws JSONException, which is caught
                    // below, and the order keeps the coupon it arrived with.
                    JSONObject couponObj = response.getJSONObject(0);

                    CouponItemPojo couponPojo = new CouponItemPojo(couponObj);
                    orderPojo.setCouponPojo(couponPojo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }

    /**
     * Binds every view the screen uses and fills the header from the order. The date view joins
     * the order's usable date with the coupon's INFO_DES on a second line.
     */
    private void uiInit() {
        storeName = (TextView) findViewById(R.id.coupon_order_consume_item_name);
        couponName = (TextView) findViewById(R.id.coupon_order_consume_coupon_name);
        usableDate = (TextView) findViewById(R.id.coupon_order_consume_coupon_date);
        warningText = (TextView) findViewById(R.id.coupon_order_consume_warning);

        successDisplayContainer  = (ViewGroup) findViewById(R.id.coupon_order_consume_success_display_container);
        failedDisplayContainer = (ViewGroup) findViewById(R.id.coupon_order_consume_failed_display_container);
        consumeActionContainer = (ViewGroup) findViewById(R.id.coupon_order_consume_action_container);
        successActionContainer = (ViewGroup) findViewById(R.id.coupon_order_consume_success_action_container);
        failedActionContainer = (ViewGroup) findViewById(R.id.coupon_order_consume_failed_action_container);
        consumeBtn = (Button) findViewById(R.id.coupon_order_consume_btn);

        consumePeopleCount = (EditText) findViewById(R.id.coupon_order_consume_people_count_edit_text);
        consumeAmount = (EditText) findViewById(R.id.coupon_order_consume_amount_edit_text);

        // A click on the people-count field opens the picker, which writes the chosen value back
        // into this same field.
        consumePeopleCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPeopleCountDialog(consumePeopleCount);
            }
        });

        // With no order, the layout's default texts stay as they are.
        if (orderPojo != null) {
            storeName.setText(orderPojo.getCouponPojo().getINFO_NAME());
            couponName.setText(orderPojo.getCouponPojo().getCOUPON_NAME());
            usableDate.setText("可用日：" + orderPojo.getORDER_USABLE_DATE() + "\n 可用時間：" + orderPojo.getCouponPojo().getINFO_DES());
        }
    }

    private void showSelectPeopleCountDialog(final EditText text) {
        // The dialog index selects from this same array, so tapping the third row (which = 2)
        // writes "3" into the field passed in.
        final String[] arr = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

        AlertDialog.Builder builder = new AlertDialog.Builder(
                CouponOrderConsumeConfirmActivity.this, R.style.AlertDialogTheme);

        AlertDialog dialog = builder.setTitle("選擇用餐人數")
                .setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        text.setText(arr[which]);
                    }
                })
                .create();

        dialog.show();

    }

    /**
     * Posts the redemption. Nothing happens when checkNetworkWithToast returns false; otherwise a
     * loading dialog opens, and the success callback and each overridden failure callback close it
     * again before showing their result.
     */
    private void orderConsume() {
        if (ErrorHelper.checkNetworkWithToast(this)) {
            LoadingHelper.showLoadingDialog(CouponOrderConsumeConfirmActivity.this, "讀取中，若無回應請重試");

            String url = "https://coupon.shop.example/confirmOrderConsumed";
            String token = UserHelper.getSingleInstance().getUserPojo().getUserToken();

            // An empty or null token closes the loading dialog it just opened and tells the user
            // to press back and reopen the app. The button only dismisses the alert.
            if (token == null || token.length() == 0) {

                LoadingHelper.dismissLoadingDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CouponOrderConsumeConfirmActivity.this, R.style.AlertDialogTheme);

                AlertDialog dialog = builder.setTitle("帳號資訊過期")
                        .setMessage("請按back退出程式，再重新進入")
                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();

                dialog.show();

            } else {

                RequestParams params = new RequestParams();
                params.put("ORDER_ID", orderPojo.getORDER_ID());
                params.put("DELICACY_TOKEN", token);

                // The two values are added only after both parse. If the spend fails to parse
                // after the count succeeded, neither is put, and the request still goes out with
                // only ORDER_ID and DELICACY_TOKEN.
                try {
                    int peopleCount = Integer.parseInt(consumePeopleCount.getText().toString().trim());
                    int peopleSpend = Integer.parseInt(consumeAmount.getText().toString().trim());

                    params.put("ORDER_CUSTOMER_NUM", peopleCount);
                    params.put("ORDER_CUSTOMER_SPEND", peopleSpend);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The three onFailure overloads cover JSON array, JSON object and plain-string
                // error bodies. Each one shows the same network alert, so the user cannot tell a
                // server rejection from a lost connection.
                HttpRestClient.post(url, params, new com.loopj.android.http.JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        LoadingHelper.dismissLoadingDialog();

                        Log.e("QQQQ", "xxxxxxx confirmOrderConsumed: " + response);

                        // Only a JSON object reply reaches this path; displayConsumeResult decides
                        // between the success dialog and the failure dialog.
                        displayConsumeResult(response);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                        LoadingHelper.dismissLoadingDialog();
                        AlertDialogHelper.showAllert(CouponOrderConsumeConfirmActivity.this, "無法核銷", "請檢查網路連線並重試");

                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        LoadingHelper.dismissLoadingDialog();
                        AlertDialogHelper.showAllert(CouponOrderConsumeConfirmActivity.this, "無法核銷", "請檢查網路連線並重試");

                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        LoadingHelper.dismissLoadingDialog();
                        AlertDialogHelper.showAllert(CouponOrderConsumeConfirmActivity.this, "無法核銷", "請檢查網路連線並重試");

                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                });

            }

        }
    }

    /**
     * Asks for the store's phone number and redeems only when the typed text equals the coupon's
     * INFO_PHONE after PhoneCallUtils.getPurePhoneNum. The typed text is compared as entered,
     * without trimming. A mismatch reopens the same dialog with a title flagging the wrong number,
     * so the prompt repeats until a match or a dismissal.
     */
    private void showInputPhoneNumDialog(String title) {

        final EditText phoneText = new EditText(this);

        phoneText.setHint("如：071234567");
        phoneText.setTextSize(15);
        phoneText.setSingleLine(true);
        phoneText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                CouponOrderConsumeConfirmActivity.this, R.style.AlertDialogTheme);

        AlertDialog dialog = builder.setTitle(title)
                .setMessage("輸入店家電話（請結帳時詢問店員）")
                .setView(phoneText)
                .setPositiveButton("兌換", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String phone = PhoneCallUtils.getPurePhoneNum(orderPojo.getCouponPojo().getINFO_PHONE());

                        if (phoneText.getText().toString().equals(phone)) {
                            orderConsume();
                        } else {
                            showInputPhoneNumDialog("*電話不正確*");
                        }


                    }
                })
                .create();

        dialog.show();

    }

    /**
     * Returns true only when both fields have text and the spend parses as an int; the people
     * count is checked only for being non-empty. Example: count "3" with spend "12a" gives false,
     * while count "3" with spend " 450 " gives true after trim.
     */
    private boolean checkNecessaryInput() {
        boolean isValid = false;

        if (consumePeopleCount == null || consumePeopleCount.length() == 0 ||
                consumeAmount == null || consumeAmount.length() == 0) {

            isValid = false;

        } else {

            try {
                int consumeNum = Integer.parseInt(consumeAmount.getText().toString().trim());
                isValid = true;

            } catch (NumberFormatException e) {
                isValid = false;
                e.printStackTrace();
            }

        }

        return isValid;
    }

    /**
     * Store-side confirm. Missing input shows a prompt asking for the people count and total
     * spend. Otherwise the success-section checkbox must be ticked before orderConsume runs.
     */
    public void DoStoreClickOrderConsume(View view) {

        if (!checkNecessaryInput()){
            AlertDialogHelper.showAllert(this, "少填了什麼嗎？", "請輸入用餐人數與總消費");
        } else {

            CheckBox box = (CheckBox) findViewById(R.id.coupon_order_consume_success_action_checkbox);

            if (box.isChecked()) {
                orderConsume();
            } else {
                AlertDialogHelper.showAllert(this, "", "請確認資訊無誤，並打勾");
            }
        }

    }

    /**
     * Customer-side step: when its checkbox is ticked, it only switches to the store section
     * through adaptSuccessLayout and sends no request.
     */
    public void DoUserClickOrderConsume(View view) {
        CheckBox box = (CheckBox) findViewById(R.id.coupon_order_consume_coupon_checkbox);

        if (box.isChecked()) {
            adaptSuccessLayout();
        } else {
            AlertDialogHelper.showAllert(this, "", "請確認資訊無誤，並打勾");
        }


    }

    private void searchSpecifiedByInput() {



    }

    /**
     * Builds a dialog from the server reply. A status of "SUCCESS" shows the store, the usable
     * date and the coupon's original price; any other status shows the optional description. A
     * null result shows nothing, and a missing status key throws JSONException, which is caught,
     * so no dialog appears.
     */
    private void displayConsumeResult(JSONObject result) {

        if (result != null) {

            View view = getLayoutInflater().inflate(R.layout.coupon_consume_sucess_dialog, null);

            final TextView msgText = (TextView) view.findViewById(R.id.coupon_consume_success_text);
            final TextView storeNameText = (TextView) view.findViewById(R.id.coupon_consume_success_store_name);
            final TextView usableDateText = (TextView) view.findViewById(R.id.coupon_consume_success_usable_date);

            try {
                if (result.getString("status").equals("SUCCESS")) {

                    storeNameText.setText(orderPojo.getCouponPojo().getINFO_NAME());
                    usableDateText.setText(orderPojo.getORDER_USABLE_DATE());

                    // For a coupon whose COUPON_ORI_PRICE is 300, the message reads 可折抵總消費300元.
                    String msg = "可折抵總消費" + orderPojo.getCouponPojo().getCOUPON_ORI_PRICE() + "元";
                    msgText.setText(msg);

                    view.findViewById(R.id.coupon_consume_success_img).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.coupon_consume_failed_img).setVisibility(View.GONE);

                    // The dialog is not cancelable, so the button is the only way out. It sends an
                    // analytics event whose action is the store name, then opens the feedback page
                    // and closes this screen.
                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                            .setTitle("核銷成功！")
                            .setView(view)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, CouponOrderConsumeConfirmActivity.this);
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("coupon_consume")
                                            .setAction(orderPojo.getCouponPojo().getINFO_NAME())
                                            .setLabel("consume_success")
                                            .setValue(0)
                                            .build());

                                    toCouponFeedbackPage();
                                }
                            })
                            .setCancelable(false)
                            .create();

                    dialog.show();

                } else {

                    // Stays empty when the reply has no description, so the dialog and the email
                    // still receive a string.
                    String des = "";

                    if (result.has("description")) {
                        des = result.getString("description");
                    }

                    msgText.setText(des);

                    view.findViewById(R.id.coupon_consume_success_img).setVisibility(View.GONE);
                    view.findViewById(R.id.coupon_consume_failed_img).setVisibility(View.VISIBLE);

                    // Copied into a final local so that the anonymous button listeners below can
                    // capture it.
                    final String finalDes = des;
                    // The email button also switches this screen to the failure layout and saves
                    // the description in errorDes. The call button leaves the layout unchanged.
                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                            .setTitle("兌換失敗")
                            .setView(view)
                            .setNegativeButton("email給客服", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CouponInfoHelper.writeCouponIssueEmail(CouponOrderConsumeConfirmActivity.this, orderPojo, finalDes);
                                    adaptErrorLayout(finalDes);
                                }
                            })
                            .setNeutralButton("致電給客服", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    makePhoneCall();

                                }
                            })
                            .create();

                    dialog.show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Shows the store's input and confirm section and hides the customer's confirm area and the
     * warning.
     */
    private void adaptSuccessLayout() {

        successDisplayContainer.setVisibility(View.VISIBLE);
        successActionContainer.setVisibility(View.VISIBLE);

        consumeActionContainer.setVisibility(View.GONE);
        warningText.setVisibility(View.GONE);

    }


    /**
     * Sends the last failure description, which stays empty until adaptErrorLayout has run.
     */
    public void DoWriteIssueEmail(View view) {
        CouponInfoHelper.writeCouponIssueEmail(this, orderPojo, errorDes);
    }

    /**
     * Written only by adaptErrorLayout and read by DoWriteIssueEmail.
     */
    private String errorDes = "";
    private void adaptErrorLayout(String des) {
        errorDes = des;

        failedDisplayContainer.setVisibility(View.VISIBLE);
        failedActionContainer.setVisibility(View.VISIBLE);

        consumeActionContainer.setVisibility(View.GONE);
        warningText.setVisibility(View.GONE);

    }

    // Send user to feedback page
    private void toCouponFeedbackPage() {

        Intent intent = new Intent(this, CouponConsumeFeedbackActivity.class);
        intent.putExtra("orderPojo", orderPojo);
        startActivity(intent);
        // finish() removes this screen from the back stack, so pressing back on the feedback page
        // does not return here.
        finish();

    }

    /**
     * Places the call at once when the platform needs no runtime permission or the permission is
     * already granted. Otherwise it requests the permission with code 4, and
     * onRequestPermissionsResult places the call if the permission is granted.
     */
    private void makePhoneCall() {

        // Check if permission is needed or not
        if (!PermissionHelper.needPermissionGranted()) {
            doMakePhoneCall();
        } else {

            if (PermissionHelper.checkPhonePermission(this)) {
                doMakePhoneCall();
            } else {
                PermissionHelper.requestPermission(this, 4);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 4 is handled. The call goes through only when the first result is
        // granted; an empty result array counts as denied.
        switch (requestCode) {
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("QQQQ", "xxxxxxxx permisions granted");
                    doMakePhoneCall();
                } else {
                    Log.e("QQQQ", "xxxxxxxx permisions deny");
                }
                break;
            }
        }
    }

    private void doMakePhoneCall() {

        PhoneCallUtils.makePhoneCallWithPermissionRequest(this, "0900000000");

    }

}
