/*
 * Collects card details on one screen and hands them to CreditCardHelper for storage. onCreate
 * runs dataInit before uiInit, so the year list exists before any year dialog can open. The four
 * number boxes form a chain: focusing a box clears it, and typing four characters moves focus to
 * the next box if that box is still empty. The last box and the CVV box close the keyboard when
 * full. Month and year are picked from list dialogs, and DoSendCreditCardInfo joins the pieces,
 * saves them and closes the screen.
 */
package com.pelrovel.app.delicacy.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;

import java.util.ArrayList;

public class CreditCardPaymentActivity extends GAnalyticBaseActivity {

    /**
     * Assigned only in uiInit; the listeners and DoSendCreditCardInfo rely on onCreate having run
     * it first.
     */
    private EditText editTextCreditCardNum1, editTextCreditCardNum2, editTextCreditCardNum3, editTextCreditCardNum4, editTextCreditCardCVVNum;
    /**
     * These are TextViews filled only by the picker dialogs, not by typing.
     */
    private TextView editTextCreditCardValidMonth, editTextCreditCardValidYear;
    /**
     * Two-digit, zero-padded months; the dialog's row index maps straight into this array, so row
     * 0 gives "01" and row 11 gives "12".
     */
    private String[] expireMonthArr = {"01","02","03","04","05","06","07","08","09","10","11","12"} ;
    /**
     * Filled by dataInit with 30 consecutive year strings.
     */
    private String[] expireYearArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_payment);

        getSupportActionBar().setTitle("信用卡付款");

        dataInit();
        uiInit();
    }

    /**
     * Uses the window token of the view that currently has focus; when nothing has focus there is
     * no token, so nothing is hidden.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void dataInit() {
        ArrayList<String> arr = new ArrayList<>();

        // The int sum is computed first and then turned into text: i=0 gives "2016" and i=29 gives
        // "2045", 30 entries in all.
        for (int i=0; i<30; i++){
            arr.add(i +2016 + "");
        }
        // setItems in the year dialog takes an array, so the list is converted once here.
        expireYearArr = arr.toArray(new String[arr.size()]);
    }

    private void uiInit(){

        editTextCreditCardNum1 = (EditText) findViewById(R.id.edittext_card_number_1);
        editTextCreditCardNum2 = (EditText) findViewById(R.id.edittext_card_number_2);
        editTextCreditCardNum3 = (EditText) findViewById(R.id.edittext_card_number_3);
        editTextCreditCardNum4 = (EditText) findViewById(R.id.edittext_card_number_4);

        editTextCreditCardValidMonth = (TextView) findViewById(R.id.edittext_card_valid_month);
        editTextCreditCardValidYear = (TextView) findViewById(R.id.edittext_card_valid_year);

        editTextCreditCardCVVNum = (EditText) findViewById(R.id.edittext_card_random_number);

        // Gaining focus erases the box, so stepping back into a group that is already filled
        // discards its digits and they must be typed again.
        editTextCreditCardNum1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus){
                    editTextCreditCardNum1.setText("", TextView.BufferType.EDITABLE);
                }
            }
        });

        editTextCreditCardNum1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length test is ">= 4", so a paste of longer text also moves focus. The empty
                // check keeps focus in place when the next group already holds digits.
                if (s.length() >= 4 && editTextCreditCardNum2.getText().length() == 0){
                    editTextCreditCardNum2.requestFocus();
                }
            }
        });

        // ------------- edit text 2 -------------
        editTextCreditCardNum2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus){
                    editTextCreditCardNum2.setText("", TextView.BufferType.EDITABLE);
                }
            }
        });

        editTextCreditCardNum2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same step as the first group: a full second group hands focus to the third only
                // while the third is empty.
                if (s.length() >= 4 && editTextCreditCardNum3.getText().length() == 0){
                    editTextCreditCardNum3.requestFocus();
                }
            }
        });

        // ------------- edit text 3 -------------
        editTextCreditCardNum3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus){
                    editTextCreditCardNum3.setText("", TextView.BufferType.EDITABLE);
                }
            }
        });

        editTextCreditCardNum3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The third group passes focus on to the fourth under the same rule.
                if (s.length() >= 4 && editTextCreditCardNum4.getText().length() == 0){
                    editTextCreditCardNum4.requestFocus();
                }
            }
        });

        // ------------- edit text 4 -------------
        editTextCreditCardNum4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus){
                    editTextCreditCardNum4.setText("", TextView.BufferType.EDITABLE);
                }
            }
        });

        editTextCreditCardNum4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The fourth group has no box after it, so when it is full the keyboard closes and
                // focus does not move.
                if (s.length() >= 4){
                    hideKeyboard();
                }
            }
        });

        // ------------- valid month -------------
        editTextCreditCardValidMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared before the list opens, so closing the dialog without
                // picking leaves the month empty.
                editTextCreditCardValidMonth.setText("", TextView.BufferType.EDITABLE);
                hideKeyboard();
                new AlertDialog.Builder(CreditCardPaymentActivity.this, R.style.AlertDialogTheme)
                        .setTitle("選擇有效月份")
                        .setItems(expireMonthArr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row, aligned with
                                // expireMonthArr.
                                editTextCreditCardValidMonth.setText(expireMonthArr[which]);
                            }
                        }).create().show();
            }
        });

        // ------------- valid year -------------
        editTextCreditCardValidYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the month, dismissing the year list without a choice leaves the field
                // blank.
                editTextCreditCardValidYear.setText("", TextView.BufferType.EDITABLE);
                hideKeyboard();
                new AlertDialog.Builder(CreditCardPaymentActivity.this, R.style.AlertDialogTheme)
                        .setTitle("選擇有效年份")
                        .setItems(expireYearArr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row index selects the matching string from expireYearArr,
                                // e.g. row 2 gives "2018".
                                editTextCreditCardValidYear.setText(expireYearArr[which]);
                            }
                        }).create().show();
            }
        });

        // ------------- CVV number -------------
        editTextCreditCardCVVNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
                public void onFocusChange(View view, boolean focus) {
                if (focus){
                    // Refocusing the CVV box wipes its earlier entry, like the number boxes.
                    editTextCreditCardCVVNum.setText("", TextView.BufferType.EDITABLE);
                }
            }
        });
        editTextCreditCardCVVNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The CVV counts as complete at three characters; only the keyboard closes, and
                // focus stays where it is.
                if (s.length() >= 3){
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * 傳送信用卡資訊
     */
    public void DoSendCreditCardInfo(View view){
        String cardNum1, cardNum2, cardNum3, cardNum4;
        String cardValidMonth, cardValidYear, cardCVVNum;

        // 取得信用卡資訊
        cardNum1 = editTextCreditCardNum1.getText().toString();
        cardNum2 = editTextCreditCardNum2.getText().toString();
        cardNum3 = editTextCreditCardNum3.getText().toString();
        cardNum4 = editTextCreditCardNum4.getText().toString();

        cardValidMonth = editTextCreditCardValidMonth.getText().toString();
        cardValidYear = editTextCreditCardValidYear.getText().toString();

        cardCVVNum = editTextCreditCardCVVNum.getText().toString();

        // The groups are joined with no separator, e.g. "1234","5678","9012","3456" give
        // "1234567890123456". There is no length or digit check, so empty groups just make the
        // result shorter.
        String creditCardNumber = cardNum1+cardNum2+cardNum3+cardNum4;        // 信用卡號碼

        // 把信用卡資訊儲存到Cache中
        CreditCardHelper.saveCardInfoToCache(this, creditCardNumber, cardValidMonth, cardValidYear, cardCVVNum);

        // Saving happens before the toast and finish(), so the values are already in
        // CreditCardHelper's preferences when this screen closes.
        Toast.makeText(this, "送出信用卡資訊",Toast.LENGTH_LONG ).show();

        // finish() ends the activity right after saving, whatever was entered.
        finish();
    }

    /**
     * Shows an informational dialog with the CVV icon. The positive button has an empty handler,
     * so tapping it only dismisses the dialog.
     */
    public void DoShowWhereIsCVVNumber(View view){

        AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("背面後三碼")
                .setMessage("背面後三碼（安全碼）在信用卡背面，如上圖圓圈位置的三個數字")
                .setIcon(R.drawable.creditcard_cvv_icon)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        alert.show();
    }
}
