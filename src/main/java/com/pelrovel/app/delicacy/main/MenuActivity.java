/*
 * Shows the recommended-dish list for one store, read from the static menuList, index and
 * item_name, which must be set before this activity starts because onCreate reads them directly.
 * onCreate fills the header with the store name and the thumb totals from UserCommentHandler,
 * binds MenuAdaper to the list and loads a banner ad. If anything in that setup throws, it shows
 * an error dialog and closes the page. Each row can toggle a like on its dish through
 * sendSuggestionMenu, which uploads the change and stores it locally. A long press composes a
 * report mail, and the leave-message button opens a dialog that screens a new dish name against a
 * bad-word list before uploading it.
 */
package com.pelrovel.app.delicacy.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;

import java.util.List;
import java.util.Map;

public class MenuActivity extends GAnalyticBaseActivity {

    public static String index = null;  // 店家index
    public static String item_name = null; //店家名稱
    /**
     * Shared static state read by onCreate and the adapter. Each map is one dish keyed by the
     * UserCommentHandler MENU_* constants. A null list throws inside onCreate's try, so the page
     * shows the error dialog and finishes.
     */
    public static List<Map<String, String>> menuList;

    private ListView menuListView = null;
    /**
     * Kept as a field so MenuAdaper.getView can inflate rows. It is assigned in onCreate before
     * the adapter is attached.
     */
    private LayoutInflater inflater = null;
    private Button doProvideBtn = null;
    private AdView adView = null;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_page);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        doProvideBtn = (Button) findViewById(R.id.msg_page_btn_leave_msg);
        doProvideBtn.setText("我來推薦");

        // Everything from here on sits in one try, so a missing view or a null menuList ends in
        // the error dialog and finish() instead of a half-built page.
        try {
            menuListView = (ListView) findViewById(R.id.msg_page_listview);
            // A cache color hint of 0 is transparent, so the list does not paint a solid
            // background while it scrolls.
            menuListView.setCacheColorHint(0);

            BaseAdapter adapter = new MenuAdaper();
            menuListView.setAdapter(adapter);

            menuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    Map<String, String> menuMap = menuList.get(position);
                    String menuId = menuMap.get(UserCommentHandler.MENU_ID);
                    String menuName = menuMap.get(UserCommentHandler.MENU_NAME);
                    String menuCreateTime = menuMap.get(UserCommentHandler.MENU_CREATE_TIME);

                    showMenuReportPage(menuId, item_name, menuName, menuCreateTime);
                    // Returning false leaves the long press unconsumed, so other long-click
                    // handling, such as a context menu, can still run.
                    return false;
                }
            });

            TextView nameText = (TextView) findViewById(R.id.msg_title_item_name);
            TextView licenseText1 = (TextView) findViewById(R.id.msg_title_license_1);
            View licenseText2 = findViewById(R.id.msg_title_license_2);
            licenseText2.setVisibility(View.GONE);

            nameText.setText(item_name);

            // The hint line depends on the list: an empty list invites a first recommendation, and
            // a non-empty one explains how to report.
            if (menuList.size() == 0) {

                licenseText1.setText("* 目前沒有必點菜，歡迎推薦！");

            } else {

                licenseText1.setText("* 「長按」該項目可檢舉不當推薦");
            }

            int thumbNum = UserCommentHandler.getThumbsGoodNum(index);
            int normalNum = UserCommentHandler.getThumbsNormalNum(index);
            int notGoodNum = UserCommentHandler.getThumbsNotGoodNum(index);

            // The three counts are combined into one score, and getConclusionStr turns that score
            // plus the total vote count into the summary word.
            int score = UserCommentHandler.getGoodStoreScore(thumbNum, normalNum, notGoodNum);

            // For example, counts of 3, 1 and 0 give " 3讚 1普 0再加油", and getConclusionStr is called
            // with a total of 4.
            String thumbStr = " " + thumbNum + "讚 " + normalNum + "普 " + notGoodNum + "再加油";

            String conclusion = UserCommentHandler.getConclusionStr(score, thumbNum + normalNum + notGoodNum);

            thumbStr += "   總評：" + conclusion;

            TextView commentText = (TextView) findViewById(R.id.msg_title_item_comment);
            commentText.setText(thumbStr);

            adInit();

        } catch (Exception e) {

            e.printStackTrace();

            ErrorHelper.showErrorAppearDialog(MenuActivity.this);

            finish();
        }
    }

    private void adInit() {

        // Set up the banner ad.
        adView = (AdView) findViewById(R.id.ad_view);

        // If the layout has no ad view, or AdManager says not to show ads, no listener is set and
        // no request is made. The banner then keeps whatever visibility the layout gives it.
        if (adView == null || !AdManager.shouldShowAd(MenuActivity.this)) return;

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only once an ad has actually loaded, and it is hidden
                // again if loading fails.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds a report mail for one dish from its id, name and creation time plus the store name,
     * and hands it to CommonUtils.sendMail. It returns silently when ErrorHelper reports no
     * network.
     */
    private void showMenuReportPage(String menuId, String storeName, String menu, String menuCreateTime) {

        if (!ErrorHelper.checkNetwork(MenuActivity.this)) return;

        String[] address = new String[1];
        address[0] = "report@mail.example";

        String subject = "食在方便 不當必點菜檢舉";
        String content = "店家名稱: " + storeName + "\n" +
                         "必點菜序號: " + menuId + "\n" +
                         "必點菜名:" + "\n\n" +
                         " " + menu + "\n\n" +
                         "推薦時間: " + menuCreateTime + "\n\n" +
                         "檢舉內容經過審核後，若有違反管理規則將會刪除" + "\n" +
                         "您可以在此說明檢舉原因，或點右上角直接送出" + "\n\n";

        String debugInfo = "Debug-infos:";
        debugInfo += "\n OS API Level: " + Build.VERSION.SDK;
        debugInfo += "\n Model: " + Build.MODEL;

        CommonUtils.sendMail(MenuActivity.this, address, subject, "\n" + content, null);
    }

    protected void onStop() {


        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Destroys the banner before the activity goes away and clears the reference.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    /**
     * Reads the static menuList on every call rather than keeping a copy. getItemId returns 0 for
     * every row.
     */
    private class MenuAdaper extends BaseAdapter {

        @Override
        public int getCount() { return menuList.size(); }

        @Override
        public Object getItem(int position) { return menuList.get(position); }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View itemView = null;
            // Reuses a recycled row when the list offers one. Because of that, every view below
            // has its text and visibility set explicitly, so nothing carries over from the row's
            // earlier position.
            if (null != convertView) {

                itemView = convertView;

            } else {

                // The row is inflated without a parent. Its root layout params from the XML are
                // therefore not applied.
                itemView = inflater.inflate(R.layout.msg_dialog_list_item, null);
            }

            View nicknameView = (View)itemView.findViewById(R.id.nickname_view);
            TextView menuName = (TextView)itemView.findViewById(R.id.msg_dialog_item_msg_text);
            final TextView menuThumb = (TextView) itemView.findViewById(R.id.msg_item_thumb_text);
            TextView sendTime = (TextView) itemView.findViewById(R.id.msg_dialog_item_send_time_text);
            ImageView medalIcon = (ImageView) itemView.findViewById(R.id.msg_dialog_item_medal_img);
            View menuThumbContainer = itemView.findViewById(R.id.msg_item_thumb_container);
            final ImageView likeIcon = (ImageView)itemView.findViewById(R.id.msg_item_thumb_img_like);
            final ImageView unlikeIcon = (ImageView)itemView.findViewById(R.id.msg_item_thumb_img_unlike);

            final Map<String, String> menuMap = menuList.get(position);
            final String menuId = menuMap.get(UserCommentHandler.MENU_ID);

            menuName.setText(menuMap.get(UserCommentHandler.MENU_NAME));
            nicknameView.setVisibility(View.GONE);

            // Defaults to 1 when MENU_THUMB is missing or not numeric, because Integer.parseInt
            // throws NumberFormatException for both.
            int menuThumbNum = 1;
            try {
                menuThumbNum = Integer.parseInt(menuMap.get(UserCommentHandler.MENU_THUMB));

            } catch (NumberFormatException e) {

                e.printStackTrace();
            }

            final int menuThumbNumFinal = menuThumbNum;

            menuThumb.setText(menuThumbNum + "人說讚");

            sendTime.setText(menuMap.get(UserCommentHandler.MENU_CREATE_TIME));

            // A medal appears at 10 or more likes. For example, 9 hides it and 10 shows it.
            if (menuThumbNum >= 10) {

                medalIcon.setVisibility(View.VISIBLE);

            } else {

                medalIcon.setVisibility(View.GONE);
            }

            // A local status of -1 shows the not-liked icon. Any other stored value shows the
            // liked icon.
            int tempMenuStatus = UserCommentHandler.getMenuThumbStatusFromLocal(MenuActivity.this, menuId);

            if (tempMenuStatus == -1) {

                likeIcon.setVisibility(View.GONE);
                unlikeIcon.setVisibility(View.VISIBLE);

            } else {

                likeIcon.setVisibility(View.VISIBLE);
                unlikeIcon.setVisibility(View.GONE);
            }

            // A new listener is built on each bind. thumbNumCache starts from the count at bind
            // time and persists across taps for as long as this listener is attached.
            View.OnClickListener menuThumbListener = new View.OnClickListener() {

                int thumbNumCache = menuThumbNumFinal;

                @Override
                public void onClick(View view) {

                    if (!ErrorHelper.checkNetwork(MenuActivity.this)) return;

                    // The local status is re-read at click time, so successive taps alternate. For
                    // example, with count 5 and status -1, a tap sends +1 and shows 6. The next
                    // tap sends -1 and shows 5.
                    int tempMenuStatus = UserCommentHandler.getMenuThumbStatusFromLocal(MenuActivity.this, menuId);

                    if (tempMenuStatus == -1) {

                        sendSuggestionMenu(menuId, 1);
                        thumbNumCache = thumbNumCache + 1;
                        menuThumb.setText(thumbNumCache + "人說讚");
                        likeIcon.setVisibility(View.VISIBLE);
                        unlikeIcon.setVisibility(View.GONE);

                    } else {

                        sendSuggestionMenu(menuId, -1);
                        thumbNumCache = thumbNumCache - 1;
                        menuThumb.setText(thumbNumCache + "人說讚");
                        likeIcon.setVisibility(View.GONE);
                        unlikeIcon.setVisibility(View.VISIBLE);
                    }
                    // Writes the new count back into the shared map, so that rebinding the row
                    // after recycling shows the updated number.
                    menuMap.put(UserCommentHandler.MENU_THUMB, String.valueOf(thumbNumCache));
                }
            };

            menuThumbContainer.setOnClickListener(menuThumbListener);

            return itemView;
        }
    }

    public void doBack(View view) {

        finish();
    }

    public void doLeaveMsg(View view) {

        // Uses the static store name and index, as the list does.
        showProvideMenuDialog(item_name, index);
    }

    /**
     * Returns true only for non-empty text that contains none of the bad-word strings. The match
     * is by substring, so a bad word inside a longer word also rejects the text.
     */
    private boolean checkSuggestionMenuFormat(String menuStr) {

        boolean result = false;

        String[] badWordsArr = getResources().getStringArray(R.array.bad_words_array);

        if (menuStr.length() != 0) {

            for (String s : badWordsArr) {

                if (menuStr.contains(s)) {

                    return result;
                }
            }

            result = true;
        }

        return result;
    }

    private void sendSuggestionMenu(String menuId, int thumbType) {

        // The upload comes first and the local status is stored second. The row listener reads
        // that stored status to decide the next tap's direction.
        UserCommentHandler.uploadSuggestionMenuThumbJson(getApplicationContext(), menuId, thumbType);
        UserCommentHandler.setMenuThumbStatusToLocal(getApplicationContext(), menuId, thumbType);
    }

    private void showProvideMenuDialog(final String itemName, final String index) {

        if (!ErrorHelper.checkNetwork(MenuActivity.this)) return;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View provideMenuView = inflater.inflate(R.layout.leave_suggestion_menu_dialog, null);

        final EditText menuEditText = (EditText) provideMenuView.findViewById(R.id.suggestion_menu_editext);

        AlertDialog provideMenuDlg = new AlertDialog.Builder(MenuActivity.this)
                .setTitle(itemName)
                .setMessage("輸入必點菜名，一次輸入一道菜即可")
                .setView(provideMenuView)
                .setPositiveButton("送出", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The same trimmed text is both validated and uploaded.
                        if (checkSuggestionMenuFormat(menuEditText.getText().toString().trim())) {

                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, MenuActivity.this).send(new HitBuilders.EventBuilder()
                                    .setCategory("user_commit")
                                    .setAction("user_commit")
                                    .setLabel("menu_upload")
                                    .setValue(0)
                                    .build());

                            UserCommentHandler.doProvideSuggestionMenu(MenuActivity.this, index, menuEditText.getText().toString().trim());
                            // After a successful submit the activity closes.
                            finish();

                        } else {

                            // Invalid input reopens a fresh dialog. The typed text is not carried
                            // over.
                            showProvideMenuDialog(itemName, index);
                        }
                    }

                }).setNeutralButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

                    // Cancel has no action of its own; the dialog dismisses itself.
                    public void onClick(DialogInterface dialog, int whichButton) {


                    }

                }).create();

        provideMenuDlg.show();
    }
}
