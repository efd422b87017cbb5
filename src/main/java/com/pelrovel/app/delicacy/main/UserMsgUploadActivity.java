/*
 * Collects a rating for the store named in UserMsgActivity's static fields, along with an optional
 * comment, a nickname and a price, and uploads them. doLeaveMsg validates the comment and the
 * selected rating, then sendMsgAndThumb asks for confirmation. On confirm, the message and rating
 * are posted through HttpHelper, and the caches and the TextViews held by UserMsgActivity are
 * updated. It also stores the rating locally, logs events, saves the typed nickname to preferences
 * and finishes. onCreate pre-fills the nickname from those same preferences, and both the back
 * button and the back key ask before leaving.
 */
package com.pelrovel.app.delicacy.main;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.EasyCollecter;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.network.HttpHelper;

public class UserMsgUploadActivity extends GAnalyticBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_upload_page);

        TextView titleText = (TextView) findViewById(R.id.msg_title_item_name);
        titleText.setText(UserMsgActivity.item_name);

        String localNickname = getNicknameFromLocal();

        // The nickname field is pre-filled only when a non-empty nickname was saved earlier.
        if (localNickname.length() != 0) {

            EditText nickNameText = (EditText) findViewById(R.id.user_message_nickname);
            nickNameText.setText(localNickname);
        }
    }

    private String getNicknameFromLocal() {

        // Uses the same "nickname" preferences file that setNicknameToLocal writes.
        SharedPreferences nicknamePref = getSharedPreferences("nickname", MODE_PRIVATE);
        if (nicknamePref.contains(UserCommentHandler.ITEM_USER_NICKNAME)) {

            String nickname = nicknamePref.getString(UserCommentHandler.ITEM_USER_NICKNAME, "");
            return nickname;
        }

        return "";
    }

    private void setNicknameToLocal(String nickName) {

        SharedPreferences nicknamePref = getSharedPreferences("nickname", MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = nicknamePref.edit();

        settingsEditor.putString(UserCommentHandler.ITEM_USER_NICKNAME, nickName);
        // commit() writes synchronously, so the nickname is stored before finish() runs.
        settingsEditor.commit();
    }

    /**
     * Returns "" when the text is acceptable, and that includes empty text because the comment is
     * optional. Otherwise it returns the first bad word found, or "字數不足" for non-empty text under
     * 10 characters; for example, a 2-character comment with no bad word gets "字數不足". doLeaveMsg
     * tells these cases apart by the returned string.
     */
    private String checkMsgFormat(String msg) {

        String[] badWordsArr = getResources().getStringArray(R.array.bad_words_array);

        if (msg.length() != 0) {

            for (String s : badWordsArr) {

                if (msg.contains(s)) {

                    return s;
                }
            }

            if (msg.length() < 10) {

                return "字數不足";

            } else {

                return "";
            }

        } else {

            return "";
        }
    }

    private String getNickName(EditText nickNameText) {

        String userNickname = nickNameText.getText().toString().trim();

        // An empty nickname is replaced by the default name from resources.
        if (userNickname == null || userNickname.equals("")) {

            userNickname = getString(R.string.user_message_leave_message_no_nickname);

        }

        return userNickname;
    }

    /**
     * The TextViews passed in may be null. setMsgNumToView and updateThumbToCacheAndView check for
     * null before writing to them.
     */
    private void sendMsgAndThumb(final String index, final String msg, final String nickName,
                                 final int thumbType, final TextView msgView, final TextView thumbView,
                                 final String price, final TextView priceTextView) {

        String confirmMsg;

        // The confirmation wording depends on whether only a rating is being sent.
        if (msg.length() == 0) {

            confirmMsg = "評論為空白，是否只送出評價？";

        } else {

            confirmMsg = "您的評論是否完成了呢？";
        }

        AlertDialog dlg = new AlertDialog.Builder(UserMsgUploadActivity.this)
                .setTitle("訊息")
                .setMessage(confirmMsg)
                .setPositiveButton("送出", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (msg.length() == 0) {

                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, UserMsgUploadActivity.this).send(new HitBuilders.EventBuilder()
                                    .setCategory("user_commit")
                                    .setAction("msg_upload_thumb_only")
                                    .setLabel("type_" + thumbType)
                                    .setValue(0)
                                    .build());

                            sendUserThumb(index, thumbView, thumbType);

                            // The price is uploaded only when CommonUtils.checkPriceFormat accepts
                            // it, so a blank or malformed price is skipped without a warning.
                            if (CommonUtils.checkPriceFormat(price)) {

                                UserCommentHandler.doProvidePrice(UserMsgUploadActivity.this, index, price, priceTextView);
                            }

                        } else {

                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, UserMsgUploadActivity.this).send(new HitBuilders.EventBuilder()
                                    .setCategory("user_commit")
                                    .setAction("msg_upload_thumb_and_msg")
                                    .setLabel("type_" + thumbType)
                                    .setValue(0)
                                    .build());

                            // When there is a comment, it is sent before the rating.
                            sendUserMsg(index, msg, nickName, msgView);
                            sendUserThumb(index, thumbView, thumbType);

                            if (CommonUtils.checkPriceFormat(price)) {

                                UserCommentHandler.doProvidePrice(UserMsgUploadActivity.this, index, price, priceTextView);
                            }
                        }

                        // The collector event reads the store from UserMsgActivity's static
                        // fields, not from the index parameter.
                        EasyCollecter.getInstance(UserMsgUploadActivity.this).addEventThumb(UserMsgActivity.index,
                                UserMsgActivity.item_name, UserMsgActivity.food_type, String.valueOf(thumbType));

                        //存入本機
                        String typedNickname = ((EditText) findViewById(R.id.user_message_nickname)).getText().toString().trim();
                        // Only a typed nickname is saved, so the default name from getNickName
                        // never reaches preferences.
                        if (typedNickname.length() != 0) {
                            setNicknameToLocal(typedNickname);
                        }

                        finish();
                    }

                })
                .setNegativeButton("繼續編輯", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // 等同取消
                    }

                }).create();

        dlg.show();
    }

    private void sendUserMsg(String index, String msg, String nickName, TextView userMsgText) {

        //取得格式化後的jsonStr
        String sendDataStr = UserCommentHandler.getUserMsgJson(
                this,
                index,
                msg,
                nickName
        );

        // The return value of postData is ignored, and the message count is bumped right
        // afterwards.
        HttpHelper.postData(this, sendDataStr, "http://api.example/food/add_user_message.php", true);

        addMsgNumToCacheAndView(index, userMsgText);
    }

    private void sendUserThumb(String index, TextView thumbStoreScore, int thumbType) {

        //取得格式化後的jsonStr
        String sendThumbStr = UserCommentHandler.getCommentJson(
                this,
                index,
                thumbType,
                "0"
        );

        HttpHelper.postData(this, sendThumbStr, "http://api.example/food/user_response.php", true);

        // The cached statistics and the score view are updated right after posting, without
        // reading any reply.
        updateThumbToCacheAndView(index, thumbType, thumbStoreScore);

        // 送出評價之後，同時在本機記錄評價結果
        UserCommentHandler.setThumbStatusToLocal(this, index, thumbType);
    }

    private void addMsgNumToCacheAndView(String index, TextView textView) {

        //User Msg
        int finalMsgNum = UserCommentHandler.getSingleMsgNum(index) + 1;
        UserCommentHandler.updateMsgNumToCache(index, finalMsgNum);
        setMsgNumToView(finalMsgNum, textView);
    }

    private void setMsgNumToView(int totalMsgNum, TextView userMsgText) {

        if (userMsgText != null) {

            // A count of zero or less shows the no-messages text instead of a number.
            if (totalMsgNum <= 0) {

                userMsgText.setText(getString(R.string.user_message_no_number_text));
            } else {

                userMsgText.setText(totalMsgNum + getString(R.string.user_message_number_tail));
            }
        }
    }

    private void updateThumbToCacheAndView(String index, int thumbTypeCode, TextView textView) {

        UserCommentHandler.updateThumbStatisticCache(
                this,
                index,
                thumbTypeCode);

        if (textView != null) {

            int score = UserCommentHandler.getStoreScoreByIndex(index);
            // A score of zero or below shows "-".
            if (score > 0) {

                textView.setText("" + score);

            } else {

                textView.setText("-");
            }
        }
    }

    public void doBack(View view) {

        // The positive button "繼續" keeps the user on the page, and only the neutral button "離開"
        // finishes it.
        new AlertDialog.Builder(UserMsgUploadActivity.this)
                .setTitle("訊息")
                .setMessage("尚未完成，是否要離開？")
                .setPositiveButton("繼續", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        //取消則不處理
                    }

                }).setNeutralButton("離開", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                finish();
            }
        }).create().show();
    }

    public void doLeaveMsg(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        // This hides the keyboard if it is visible and does nothing if it is already hidden.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        EditText editMsg = (EditText) findViewById(R.id.user_message_edittext);
        EditText nickName = (EditText) findViewById(R.id.user_message_nickname);
        EditText priceEditText = (EditText) findViewById(R.id.user_message_price);
        final TextView formatWarning = (TextView) findViewById(R.id.user_message_edittext_format_wrong);
        final TextView contentWarning = (TextView) findViewById(R.id.user_message_edittext_content_wrong);
        final RadioGroup group = (RadioGroup) findViewById(R.id.comment_group);
        final RadioButton goodButton = (RadioButton) findViewById(R.id.good);
        final RadioButton normalButton = (RadioButton) findViewById(R.id.normal);
        final RadioButton notGoodButton = (RadioButton) findViewById(R.id.not_good);
        final TextView commentWarning = (TextView) findViewById(R.id.user_message_comment_wrong);

        String msgStr = editMsg.getText().toString().trim();

        // checkMsgFormat has three outcomes: empty means valid, "字數不足" means too short, and
        // anything else is the offending word.
        String checkStr = checkMsgFormat(msgStr);

        if (checkStr.length() == 0) {

            formatWarning.setVisibility(View.GONE);
            contentWarning.setVisibility(View.GONE);

            // Codes are 1 for good, -1 for normal and -2 for not good. A 0 means no button is
            // checked, which shows the rating warning and sends nothing.
            int commentType = 0;

            if (goodButton.isChecked()) {

                commentType = 1;

            } else if (normalButton.isChecked()) {

                commentType = -1;

            } else if (notGoodButton.isChecked()) {

                commentType = -2;
            }

            if (commentType == 0) {

                commentWarning.setVisibility(View.VISIBLE);

            } else {

                commentWarning.setVisibility(View.GONE);

                String priceStr = priceEditText.getText().toString().trim();

                // The store index and the target TextViews all come from UserMsgActivity's static
                // fields.
                sendMsgAndThumb(UserMsgActivity.index, msgStr, getNickName(nickName), commentType, UserMsgActivity.userMsgText, UserMsgActivity.thumbStoreScore, priceStr, UserMsgActivity.providePriceTextView);
            }

        } else if (checkStr.equals("字數不足")){

            formatWarning.setVisibility(View.VISIBLE);
            contentWarning.setVisibility(View.GONE);

        } else {

            formatWarning.setVisibility(View.GONE);
            contentWarning.setVisibility(View.VISIBLE);
            contentWarning.setText("為了保護您與店家，請修正留言用詞，勿包含不恰當的字眼: " + checkStr);
        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so the back key only closes the page through the
        // "離開" choice in doBack.
        doBack(null);
    }
}
