/*
 * Lets the user rate an item as good, so-so or not good, optionally write a message and suggest a
 * price, then send it after confirming. onCreate reads the item and an optional preset rating from
 * the Intent, restores the saved nickname, wires the rating buttons and applies the preset.
 * DoSubmitMsg validates the message, works out the rating code and hands off to sendMsgAndThumb.
 * After confirmation that method posts the message and rating, updates the cached counts and the
 * shared static views, saves the typed nickname and closes the screen.
 */
package com.pelrovel.app.delicacy.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.network.HttpHelper;

public class UserMsgUploadActivity extends GAnalyticBaseActivity {

    /**
     * Public static views, read in DoSubmitMsg and passed on to the send helpers. The
     * message-count and score helpers skip them when null.
     */
    public static TextView userMsgText, thumbStoreScore;
    public static TextView providePriceTextView;


    private RadioButton goodButton, normalButton, notGoodButton;

    private ItemPOJO itemPojo;
    /**
     * -3 means no preset rating. Only the values 1, -1 and -2 change the checked button in
     * adaptUIByType, so any other value leaves the default good rating.
     */
    private int commentType = -3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_upload_page);


        Intent intent = getIntent();
        if (intent != null) {

            if (intent.hasExtra("commentType")) {
                commentType = getIntent().getIntExtra("commentType", -3);
            }

            itemPojo = (ItemPOJO) intent.getSerializableExtra("ITEM_POJO");
            // The whole UI setup depends on the item. Without ITEM_POJO the buttons get no
            // listeners and no default rating.
            if (itemPojo != null) {

                getSupportActionBar().setTitle(" 寫評論");

                TextView titleText = (TextView) findViewById(R.id.msg_title_item_name);
                titleText.setText(itemPojo.getName());

                String localNickname = getNicknameFromLocal();
                // getNicknameFromLocal returns an empty string when nothing is stored, so the
                // field keeps its layout default.
                if (localNickname.length() != 0) {
                    EditText nickNameText = (EditText) findViewById(R.id.user_message_nickname);
                    nickNameText.setText(localNickname);
                }

                // uiInit must run before adaptUIByType, because the preset works by checking
                // buttons whose listeners and fields uiInit sets up.
                uiInit();

                adaptUIByType(commentType);
            }
        }
    }


    private void uiInit() {
        goodButton = (RadioButton) findViewById(R.id.good);
        normalButton = (RadioButton) findViewById(R.id.normal);
        notGoodButton = (RadioButton) findViewById(R.id.not_good);
        final EditText msgEditText = (EditText) findViewById(R.id.user_message_edittext);

        // Each listener acts only when its button becomes checked, so unchecking the previous
        // button in the group does not overwrite the hint.
        goodButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    msgEditText.setHint("告訴大家您喜歡這間店的原因");
                }
            }
        });
        normalButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    msgEditText.setHint("告訴大家您覺得尚可的原因");
                }
            }
        });
        notGoodButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    msgEditText.setHint("告訴其他人您覺得需改善的地方");
                    // The reason picker opens every time not good becomes checked, including when
                    // the Intent preset is -2.
                    showNotGoodReasonDialog(msgEditText);
                }
            }
        });

        // Runs after the listeners are attached, so the good hint is shown from the start. A later
        // preset in adaptUIByType replaces this choice.
        goodButton.setChecked(true);
    }

    private void showNotGoodReasonDialog(final EditText msgEditText) {
        final String [] arr = new String[]{"餐點品質待改善", "服務待改善",
                "環境衛生待改善", "CP值待加強", "以前比較好"};

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("您覺得..")
                .setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a reason replaces the whole message text with that reason plus a
                        // full stop. It does not append to what was typed.
                        msgEditText.setText(arr[which] + "。");
                    }
                }).create().show();
    }

    private void adaptUIByType(int commentType) {
        if (commentType != -3) {
            if (commentType == 1) {
                goodButton.setChecked(true);
            } else if (commentType == -1) {
                normalButton.setChecked(true);
            } else if (commentType == -2) {
                notGoodButton.setChecked(true);
            }
        }
    }

    private String getNicknameFromLocal() {
        String userNickName = "";
        // Mode 0 is Context.MODE_PRIVATE. The same "nickname" file and key are used by
        // setNicknameToLocal.
        SharedPreferences nicknamePref = this.getSharedPreferences("nickname", 0);
        if (nicknamePref.contains(UserCommentHandler.ITEM_USER_NICKNAME)) {
            userNickName = nicknamePref.getString(UserCommentHandler.ITEM_USER_NICKNAME, "");
        }
        return userNickName;
    }

    private void setNicknameToLocal(String nickName) {
        SharedPreferences nicknamePref = this.getSharedPreferences("nickname", 0);
        SharedPreferences.Editor settingsEditor = nicknamePref.edit();
        settingsEditor.putString(UserCommentHandler.ITEM_USER_NICKNAME, nickName);
        // commit writes synchronously, so the nickname is stored before finish() runs in the send
        // dialog.
        settingsEditor.commit();
    }

    /**
     * Returns an empty string when the message is acceptable. Otherwise it returns either the
     * first bad word found or the fixed too-short text, and DoSubmitMsg tells the two apart by
     * matching that exact text. Bad words are checked before length, so a three-character message
     * containing a bad word reports the word. An empty message passes, which allows a rating-only
     * send.
     */
    private String checkMsgFormat(String msg) {

        String[] badWordsArr = getResources().getStringArray(R.array.bad_words_array);
        if (msg.length() != 0) {
            for (String s : badWordsArr) {
                if (msg.contains(s)) {
                    return s;
                }
            }
            // Length counts Java chars of the trimmed text. For example, a two-character message
            // has length 2, which is below 5, so the short-text warning is returned.
            if (msg.length() < 5) {
                return "字數不足5字，請多提供一些資訊";
            } else {
                return "";
            }
        } else {
            return "";
        }

    }

    private String getNickName(EditText nickNameText) {
        String userNickname = nickNameText.getText().toString().trim();
        // An empty nickname gets the default name and is not saved, so any earlier saved nickname
        // stays. A typed one is saved only once the send is confirmed.
        if ((userNickname == null) || (userNickname.equals(""))) {
            userNickname = getString(R.string.user_message_leave_message_no_nickname);
        }
        return userNickname;
    }

    private void sendMsgAndThumb(final String index,final String msg,final String nickName, final int thumbType, final TextView msgView,
                                 final TextView thumbView, final String price, final TextView priceTextView) {

        String confirmMsg = "";
        // The empty-message case asks whether to send only the rating.
        if (msg.length() == 0) {
            confirmMsg = "評論為空白，是否只送出評價？";
        } else {
            confirmMsg = "確定送出您的分享？";
        }
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("訊息")
                .setMessage(confirmMsg)
                .setPositiveButton("送出", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        //send msg & thumb to cloud
                        if (msg.length() == 0) {//ONLY thumb

                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,UserMsgUploadActivity.this).send(
                                    new HitBuilders.EventBuilder().setCategory("user_commit").setAction("msg_upload_thumb_only")
                                            .setLabel("type_"+thumbType).setValue(0).build());

                            sendUserThumb(index,thumbView, thumbType);
                            if(CommonUtils.checkPriceFormat(price)){
                                UserCommentHandler.doProvidePrice(UserMsgUploadActivity.this, index,price, priceTextView);
                            }
                        } else {//Msg and thumb

                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,UserMsgUploadActivity.this).send(
                                    new HitBuilders.EventBuilder().setCategory("user_commit").setAction("msg_upload_thumb_and_msg")
                                            .setLabel("type_"+thumbType).setValue(0).build());

                            sendUserMsg(index,msg, nickName, msgView);
                            sendUserThumb(index,thumbView, thumbType);
                            if(CommonUtils.checkPriceFormat(price)){
                                UserCommentHandler.doProvidePrice(UserMsgUploadActivity.this, index,price, priceTextView);
                            }
                        }

                        // Reads the field again instead of using the nickName parameter, so the
                        // default no-nickname string returned by getNickName is never saved.
                        String typedNickname = ((EditText) findViewById(R.id.user_message_nickname)).getText().toString().trim();
                        if (typedNickname.length() != 0) {
                            setNicknameToLocal(typedNickname);
                        }

                        finish();
                    }
                })
                .setNegativeButton("繼續編輯", new android.content.DialogInterface.OnClickListener() {
                    // Does nothing, so the dialog closes and all typed input stays for further
                    // editing.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();


    }

    private void sendUserMsg(final String index,final String msg, String nickName, final TextView userMsgText) {
        String sendDataStr = UserCommentHandler.getUserMsgJson(UserMsgUploadActivity.this, index, msg, nickName);
        // Nothing is read back from postData here. The cached message count is raised right after
        // the call.
        HttpHelper.postData(this, sendDataStr, "http://api.example/add_user_message.php", true);

        addMsgNumToCacheAndView(index,userMsgText);
    }

    private void sendUserThumb(final String index,final TextView thumbStoreScore, final int thumbType) {
        // Builds the rating payload, posts it, updates the cached statistics and score view, and
        // then records locally which rating this item got.
        String sendThumbStr = UserCommentHandler.getCommentJson(UserMsgUploadActivity.this, index, thumbType, "0");
        HttpHelper.postData(this, sendThumbStr, "http://api.example/user_response.php", true);

        updateThumbToCacheAndView(index,thumbType,thumbStoreScore);

        UserCommentHandler.setThumbStatusToLocal(this, index, thumbType);
    }

    private void addMsgNumToCacheAndView(final String index, final TextView textView) {
        // For example, a cached count of 4 becomes 5. The 5 is written back to the cache and shown
        // with the count suffix.
        int nowMsgNum = UserCommentHandler.getSingleMsgNum(index);
        int finalMsgNum = (nowMsgNum + 1);
        UserCommentHandler.updateMsgNumToCache(index, finalMsgNum);

        setMsgNumToView(finalMsgNum, textView);
    }
    private void setMsgNumToView(final int totalMsgNum, TextView userMsgText) {
        if (userMsgText != null) {
            // A count of zero or less shows the no-messages text instead of a number.
            if (totalMsgNum <= 0) {
                userMsgText.setText(getString(R.string.user_message_no_number_text));
            } else {
                userMsgText.setText(totalMsgNum + getString(R.string.user_message_number_tail));
            }
        }
    }
    private void updateThumbToCacheAndView(final String index, final int thumbTypeCode, final TextView textView) {
        // The cache is updated before the score is read, so the view shows the score including
        // this rating. A score of 0 or less is shown as "-".
        UserCommentHandler.updateThumbStatisticCache(UserMsgUploadActivity.this, index, thumbTypeCode);
        if (textView != null) {

            int score = UserCommentHandler.getStoreScoreByIndex(index);
            if (score > 0) {
                textView.setText("" + score);
            } else {
                textView.setText("-");
            }
        }
    }


    /**
     * The positive button keeps editing and the negative one leaves, which is the reverse of the
     * send dialog's layout. The view argument is not used, so onBackPressed can pass null.
     */
    public void doBack(View view) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("訊息")
                .setMessage("尚未完成，是否要離開？")
                .setPositiveButton("繼續編輯", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton("離開", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).create().show();
    }

    public void DoSubmitMsg(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the clicked view's window token to hide the keyboard, so this handler needs a
        // non-null view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


        EditText editMsg = (EditText) findViewById(R.id.user_message_edittext);
        EditText nickName = (EditText) findViewById(R.id.user_message_nickname);
        EditText priceEditText = (EditText) findViewById(R.id.user_message_price);

        TextView formatWarning = (TextView) findViewById(R.id.user_message_edittext_format_wrong);
        TextView contentWarning = (TextView) findViewById(R.id.user_message_edittext_content_wrong);
        RadioGroup group = (RadioGroup) findViewById(R.id.comment_group);
        RadioButton goodButton = (RadioButton) findViewById(R.id.good);
        RadioButton normalButton = (RadioButton) findViewById(R.id.normal);
        RadioButton notGoodButton = (RadioButton) findViewById(R.id.not_good);


        TextView commentWarning = (TextView) findViewById(R.id.user_message_comment_wrong);

        String msgStr = editMsg.getText().toString().trim();
        String checkStr = checkMsgFormat(msgStr);
        if (checkStr.length() == 0) {

            formatWarning.setVisibility(View.GONE);
            contentWarning.setVisibility(View.GONE);

            // Rating codes match those accepted by adaptUIByType: good 1, so-so -1, not good -2. A
            // code of 0 means no button is checked, and the submit is blocked with a warning.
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
                // Uses itemPojo, which is only set when the Intent carried ITEM_POJO.
                sendMsgAndThumb(itemPojo.getIndex(), msgStr, getNickName(nickName), commentType,
                        userMsgText, thumbStoreScore, priceStr, providePriceTextView);
            }

        } else if (checkStr.equals("字數不足5字，請多提供一些資訊")) {
            contentWarning.setVisibility(View.GONE);
            formatWarning.setVisibility(View.VISIBLE);
        } else {
            formatWarning.setVisibility(View.GONE);
            contentWarning.setVisibility(View.VISIBLE);
            // Any other non-empty result from checkMsgFormat is a bad word, and it is shown in the
            // warning so the user knows which word to remove.
            contentWarning.setText("為了保護您與店家，請修正留言用詞，勿包含不恰當的字眼: "+checkStr);
        }

    }

    @Override
    public void onBackPressed() {
        // Sends the back key through the same leave-confirmation dialog as the on-screen back
        // action, so the screen never closes without asking.
        doBack(null);
    }
}
