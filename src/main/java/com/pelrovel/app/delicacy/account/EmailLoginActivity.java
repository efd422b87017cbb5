/*
 * Hosts the email login and registration screens in one activity by swapping the content view
 * between two layouts. DoEmailLogin shows the login form and is the first screen; DoRegistration
 * shows the registration form and wires its submit button through initView. Login and registration
 * both check input locally, then hand the request to the UserHelper singleton and show a loading
 * dialog. The forgot-password path posts the address directly with HttpRestClient and shows a
 * confirmation dialog on success. Field references are valid only for whichever layout was set
 * last, since each switch inflates fresh views.
 */
package com.pelrovel.app.delicacy.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.http.HttpRestClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginActivity extends GAnalyticBaseActivity {

    /**
     * Registration form fields, which stay null until initView runs after DoRegistration has set
     * the registration layout.
     */
    private EditText emailEdit;
    private EditText nameEdit;
    private EditText pdEdit;
    private EditText pdCheckEdit;
    private Button registerBtn;

    // for login
    private EditText loginEmailEdit;
    private EditText loginPdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("帳號登入");
        // Passing null works because DoEmailLogin never reads its View argument.
        DoEmailLogin(null);
    }

    /**
     * Must run only after the registration layout is set, because findViewById searches the
     * current content view. Called earlier, registerBtn would be null and setting its listener
     * would throw.
     */
    private void initView() {
        emailEdit = (EditText)findViewById(R.id.account_registration_email_edit);
        nameEdit = (EditText)findViewById(R.id.account_registration_name_edit);
        pdEdit = (EditText)findViewById(R.id.account_registration_pd_edit);
        pdCheckEdit = (EditText)findViewById(R.id.account_registration_pdcheck_edit);

        registerBtn = (Button)findViewById(R.id.account_registration_submit_button);
        registerBtn.setOnClickListener(mRegisterListener);
    }

    /**
     * Public with a single View parameter, which is the signature a layout's android:onClick
     * attribute requires; onCreate also calls it directly. Each call re-inflates the login layout,
     * so any typed text is lost and the cached login email is filled back in.
     */
    public void DoEmailLogin(View v){
        setContentView(R.layout.account_email_login);

        loginEmailEdit = (EditText)findViewById(R.id.account_login_email_edit);
        loginPdEdit = (EditText)findViewById(R.id.account_login_password_edit);

        TextView regText = (TextView)findViewById(R.id.account_login_to_registration_text);
        regText.setPaintFlags(regText.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        String cacheAccount = UserHelper.getSingleInstance().getLoginEmailAddress();
        if (cacheAccount != null && cacheAccount.length() != 0) {
            loginEmailEdit.setText(cacheAccount);
        }
    }

    /**
     * Replacing the login layout leaves the login field references pointing at views that are no
     * longer shown, and initView binds the registration fields.
     */
    public void DoRegistration(View v) {
        setContentView(R.layout.account_registration_layout);
        initView();
    }

    /**
     * Created with the activity, before initView attaches it to the submit button.
     */
    View.OnClickListener mRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           doRegister();
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: network, all
     * four fields filled, email format, password length, then password match. Values are trimmed
     * before use, so a password typed as "  abc123  " is registered as "abc123".
     */
    private void doRegister() {
        if (ErrorHelper.checkNetworkWithToast(this) == false) {
            return;
        }

        if (checkDataInput() == false) {
            showDataIncorrect("請輸入完整資料");
            return;
        }

        String email = emailEdit.getText().toString().trim();
        if (checkEmailFormat(email) == false) {
            showDataIncorrect("Email格式錯誤");
            return;
        }

        String name = nameEdit.getText().toString().trim();
        String pd = pdEdit.getText().toString().trim();
        String pdCheck = pdCheckEdit.getText().toString().trim();
        // Length is counted after trimming, so "12345" (5 characters) is rejected and "123456"
        // passes.
        if (pd.length() < 6) {
            showDataIncorrect("密碼長度需6字數以上");
            return;
        }

        if (checkPassword(pd, pdCheck) == false) {
            showDataIncorrect("密碼輸入不相同");
            return;
        }

        // The loading dialog is shown only after the request has been handed to UserHelper.
        UserHelper.getSingleInstance().doRegister(email, name, pd, this);
        LoadingHelper.showLoadingDialog(this, "請稍候");

    }

    /**
     * Whitespace-only input counts as empty because each field is trimmed. The chain stops at the
     * first empty field.
     */
    private boolean checkDataInput() {
        boolean result = true;
        if (emailEdit.getText().toString().trim().equals("")) {
            result = false;
        } else if (nameEdit.getText().toString().trim().equals("")) {
            result = false;
        } else if (pdEdit.getText().toString().trim().equals("")) {
            result = false;
        } else if (pdCheckEdit.getText().toString().trim().equals("")) {
            result = false;
        }
        return result;
    }

    private boolean checkEmailFormat(String email) {
        final String EMAIL_REGEX =
                "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
        return email.matches(EMAIL_REGEX);
    }

    /**
     * Exact, case-sensitive comparison of the two strings, which are already trimmed.
     */
    private boolean checkPassword(String pd, String pdcheck) {
        return pd.equals(pdcheck);
    }

    private void showDataIncorrect(String reason) {
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the same empty-field rule as checkDataInput, applied to the two login fields.
     */
    private boolean checkLoginDataInput() {
        boolean result = true;
        if (loginEmailEdit.getText().toString().trim().equals("")) {
            result = false;
        } else if (loginPdEdit.getText().toString().trim().equals("")) {
            result = false;
        }
        return result;
    }

    /**
     * Layout click handler. It checks the network first, then that both fields are filled, and
     * then passes the trimmed email and password to UserHelper and shows the loading dialog.
     */
    public void onClick_Login(View v) {
        if (ErrorHelper.checkNetworkWithToast(this) == false) {
            return;
        }

        if (checkLoginDataInput() == false) {
            showDataIncorrect("資料輸入不完整");
            return;
        }

        String email = loginEmailEdit.getText().toString().trim();
        String password = loginPdEdit.getText().toString().trim();

        UserHelper.getSingleInstance().doEmailLogin(email, password, this);

        LoadingHelper.showLoadingDialog(this, "請稍候");

    }

    /**
     * Posts {"email": email} to the reset endpoint. The loading dialog is dismissed in onSuccess and in
     * each onFailure, which also shows a toast.
     * The confirmation dialog appears only when "status" equals "success". If "status" is missing,
     * the JSONException is only logged.
     */
    private void resetPassword(final String email) {

        LoadingHelper.showLoadingDialog(this);
        String url = "https://localfood.example/api/auth/forget_password";

        JSONObject dataJsonParams = null;
        try {
            dataJsonParams =  new JSONObject();
            dataJsonParams.put("email", email );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRestClient.postJSON(this, url, dataJsonParams.toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.e("QQQQ", "xxxxxxx onSuccess json" + responseString);
                LoadingHelper.dismissLoadingDialog();
                try {
                    // Any other status value only closes the loading dialog, with no further
                    // message.
                    if (responseString.getString("status").equals("success")  == true) {
                        new AlertDialog.Builder(EmailLoginActivity.this, R.style.AlertDialogTheme)
                                .setTitle("訊息")
                                .setMessage("重設密碼email已寄出，\n請至 " + email + "收信。\n\n*若未收到，請檢查垃圾信箱*")
                                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Fills the login field with the address the reset was
                                        // sent to, so the user does not have to type it again.
                                        if (loginEmailEdit != null) {
                                            loginEmailEdit.setText(email);
                                        }
                                    }
                                }).create().show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The three onFailure overloads cover the failure payload forms the handler can
            // report: a JSON array, a JSON object or raw text. Each one does the same cleanup and
            // shows the same toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LoadingHelper.dismissLoadingDialog();
                showDataIncorrect("重設密碼失敗，請稍後再試");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LoadingHelper.dismissLoadingDialog();
                showDataIncorrect("重設密碼失敗，請稍後再試");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LoadingHelper.dismissLoadingDialog();
                showDataIncorrect("重設密碼失敗，請稍後再試");
            }


        });


    }

    /**
     * With a cached login email, the reset is sent at once with no prompt; otherwise a dialog asks
     * for the address. The layout is inflated in both cases, but only the dialog uses it.
     */
    public void DoClickForgotPassword(View view) {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.reset_password_dialog_view, null);
        final EditText emailText =(EditText) dialogLayout.findViewById(R.id.edittext_email);

        // A single line with a Done key, so Enter does not insert a newline.
        emailText.setSingleLine(true);
        emailText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        String cacheAccount = UserHelper.getSingleInstance().getLoginEmailAddress();
        if (cacheAccount != null && cacheAccount.length() != 0) {
            resetPassword(cacheAccount);

        } else {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle("重設密碼")
                    .setMessage("輸入當時註冊的email帳號（若忘記帳號，請重新註冊）")
                    .setView(dialogLayout)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sent exactly as typed: unlike the login and registration paths, this
                            // text is neither trimmed nor format-checked.
                            String email = emailText.getText().toString();
                            resetPassword(email);
                        }
                    })

                    .create();

            dialog.show();
        }


    }

}
