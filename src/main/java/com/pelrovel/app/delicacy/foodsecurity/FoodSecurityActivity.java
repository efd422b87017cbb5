/*
 * Runs the food-safety screen: a keyword box with autocomplete suggestions, voice input,
 * mail-draft buttons, a share chooser, in-app browser pages and buttons that open
 * BlackFoodListActivity. Each search, whether typed, picked from a fixed brand button or filled in
 * by speech, resets the search-condition object from V2_AdvancedSearchHelper, fills it in, and
 * then starts BlackFoodListActivity. Speech text arrives two ways: through the RecognitionListener
 * callbacks, and through the system recognizer that DoVoiceTagging starts, whose answer comes back
 * to onActivityResult. Both paths put the first match into the keyword box and send an analytics
 * event, but neither starts a search. Lifecycle hooks call destroySpeech on stop and destroy, and
 * voiceInit on create, on restart and after each recognition round.
 */
package com.pelrovel.app.delicacy.foodsecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.search.V2_SearchConditionPojo;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import java.util.ArrayList;

/**
 * Food Security primary page
 */
public class FoodSecurityActivity extends GAnalyticBaseActivity implements RecognitionListener {

    private SpeechRecognizer speech = null;
    private Intent recognizerIntent;
    /**
     * Holds the last non-empty first phrase returned to onActivityResult by the system recognizer.
     */
    private  String chachedVoiceStr = "";
    private  boolean isVoiceEnable = true;

    private void voiceInit(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_security);

        voiceInit();
        keywordTextInit();
    }

    /**
     * Fills the keyword box's suggestion list from the black_autocomplete_array resource and sends
     * the keyboard's search key down the same path as the search button.
     */
    private void keywordTextInit(){
        //Keyword region
        String[] keywordAry = getResources().getStringArray(R.array.black_autocomplete_array);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(FoodSecurityActivity.this,
                android.R.layout.simple_dropdown_item_1line, keywordAry);

        final AutoCompleteTextView keywordText = (AutoCompleteTextView) findViewById(R.id.search_keyword_textfield);
        // A threshold of 1 shows suggestions after the first typed character.
        keywordText.setThreshold(1);
        keywordText.setAdapter(adapter);
        keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; other actions return false, so the editor's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doHideKeyboard(keywordText);
                    // DoSearch never reads its View argument, so null is acceptable here; it reads
                    // the text by view id.
                    DoSearch(null);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Hides the soft keyboard through the view's window token; a null view leaves the keyboard as
     * it is.
     */
    public void doHideKeyboard(View view) {

        if(view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        destroySpeech();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // This pairs with destroySpeech in onStop: a stopped activity that becomes visible again
        // passes through onRestart, so voiceInit runs again before the base class continues.
        voiceInit();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        destroySpeech();
        super.onStop();
    }

    private void destroySpeech(){
    }

    /**
     * Takes a View so it matches the click-handler signature; the view is not read. It opens a
     * mail draft through CommonUtils.sendMail only when ErrorHelper.checkNetwork passes, and it
     * passes a null user name.
     */
    public void DoSendSuggestion(View view){
        if(!ErrorHelper.checkNetwork(this)){
            // no need to display error message here
            return;
        }

        String [] mailAddr = new String []{
                "feedback@delicacy.example"
        };
        String title = "食在方便 食安專區建議與錯誤回報";
        String emailText = "請寫下您的建議，若時間允許，我們將會參考與改善，謝謝！\n\n";
        String userName = null;
        CommonUtils.sendMail(FoodSecurityActivity.this, mailAddr, title, emailText, userName);
    }

    /**
     * Same flow as DoSendSuggestion, with its own subject and body text.
     */
    public void DoSuggestionBadStore(View view){
        if(!ErrorHelper.checkNetwork(this)){
            // no need to display error message here
            return;
        }

        String [] mailAddr = new String []{
                "feedback@delicacy.example"
        };
        String title = "食在方便 食安疑慮品牌回報";
        String emailText = "請寫下有食安疑慮的食品品牌，\n我們收到後會審核整理，在未來做資料更新。\n\n"+
                "請務必附上相關佐證（報導或連結），為避免引起爭議，佐證充足優先採用。\n\n";

        String userName = null;
        CommonUtils.sendMail(FoodSecurityActivity.this, mailAddr, title, emailText, userName);
    }


    /**
     * Shares plain text through the system chooser, whose title comes from R.string.common_share;
     * no network check is made here.
     */
    public void DoShareToFriend(View view){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "維護食安大家一起來");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                "維護食安大家一起來！\n「食在方便」食品安全自救專區\n\n" +
                        "下載APP，查詢商品上游:\n " +
                        "https://play.google.com/store/apps/details?id=com.pelrovel.app.delicacy" +
                        " \n");

        startActivity(Intent.createChooser(sharingIntent, getString(R.string.common_share)));
    }

    public void DoViewNewsOnWeb(View view){
        String url = "https://zh.wikipedia.org/wiki/%E5%8F%B0%E7%81%A3%E9%A3%9F%E5%93%81%E5%AE%89%E5%85%A8%E4%BA%8B%E4%BB%B6%E5%88%97%E8%A1%A8";
        openWeb(url);
    }

    /**
     * Opens the in-app BrowserActivity, passing the address in the url extra along with a
     * FROM_TYPE extra.
     */
    private void openWeb(String url){
        Intent intent = new Intent(FoodSecurityActivity.this, BrowserActivity.class);
        intent.putExtra("FROM_TYPE", 103);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The three brand buttons differ only in the string passed to toBlackListPage, where it
     * becomes the county condition.
     */
    public void DoShowDinShinList(View view){
        toBlackListPage("頂新");
    }

    public void DoShowTomYiList(View view){
        toBlackListPage("統一");
    }
    public void DoShowOtherList(View view){
        toBlackListPage("其它");
    }

    public void DoViewArtical(View view){
        // Unlike DoViewNewsOnWeb, this path checks the network first and builds the intent inline,
        // using the same extras as openWeb.
        if(!ErrorHelper.checkNetwork(this)){
            return;
        }
        //google search: 食品安全 台灣, filter = latest news
        String url = "https://www.google.com.tw/search?q=" + "食品安全 台灣&tbm=nws";
        Intent intent = new Intent(FoodSecurityActivity.this, BrowserActivity.class);
        intent.putExtra("FROM_TYPE", 103);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Sets the source as the county, plus a fixed section, good-store sort and no range. The
     * intent itself carries only IS_FROM_MAIN, so every condition is written into the shared
     * condition object before startActivity.
     */
    private void toBlackListPage(String source){
        Intent intent = new Intent();
        V2_SearchConditionPojo searchConditionPojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
        // Resetting first means the fields this path never sets, such as the keyword, take
        // resetToInitValue's values instead of those left by an earlier search.
        searchConditionPojo.resetToInitValue();
        searchConditionPojo.setCounty(source);
        searchConditionPojo.setSection("全部");
        searchConditionPojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);
        searchConditionPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
        intent.setClass(this, BlackFoodListActivity.class);
        intent.putExtra("IS_FROM_MAIN", true);
        startActivity(intent);
    }


    // we use "set" to simulate v2 search page
    private void toBlackListPageByKeyword(String keyword) {
        // Same setup as toBlackListPage, but with a fixed all-county value and the keyword set; an
        // empty keyword is passed on unchanged.
        Intent intent = new Intent();
        V2_SearchConditionPojo searchConditionPojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
        searchConditionPojo.resetToInitValue();
        searchConditionPojo.setCounty("全部縣市");
        searchConditionPojo.setSection("全部");
        searchConditionPojo.setKeyword(keyword);
        searchConditionPojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);
        searchConditionPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
        intent.setClass(this, BlackFoodListActivity.class);
        intent.putExtra("IS_FROM_MAIN", true);
        startActivity(intent);
    }

    public void DoClearKeyword(View view) {
        setSearchStr("");
    }

    /**
     * The clear button and both voice paths write the box through this method, which looks up the
     * view by id on each call.
     */
    private void setSearchStr(String str){
        EditText searchTextfield = (EditText) findViewById(R.id.search_keyword_textfield);
        searchTextfield.setText(str);
    }

    /**
     * Trims the box text, so "  tea " becomes "tea", and always opens the list, even when the
     * trimmed text is empty.
     */
    public void DoSearch(View view) {
        EditText searchTextfield = (EditText) findViewById(R.id.search_keyword_textfield);
        String searchKeywordStr = searchTextfield.getText().toString().trim();
        toBlackListPageByKeyword(searchKeywordStr);
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        Log.e("QQQQ", "xxxxxx onReadyForSpeech");
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.e("QQQQ", "xxxxxx onBeginningOfSpeech");
    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {
        Log.e("QQQQ", "xxxxxx onBufferReceived");
    }

    @Override
    public void onEndOfSpeech() {
        Log.e("QQQQ", "xxxxxx onEndOfSpeech");
    }

    @Override
    public void onError(int i) {
        Log.e("QQQQ", "xxxxxx onError");
        // After any error code the speech setup is torn down and rebuilt, the same reset that
        // onResults performs after a result.
        destroySpeech();
        voiceInit(); //re-start after voice error
    }

    @Override
    public void onResults(Bundle bundle) {
        Log.e("QQQQ", "xxxxxx onResults");

        // Only the first match is used.
        ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(matches != null && matches.size() > 0){
            // The analytics event is sent for any non-empty list, even when the first match is an
            // empty string; the box is updated only when that text is non-empty.
            Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,
                    this.getBaseContext());
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("food_security_page")
                    .setAction("voice_search_from_background")
                    .setLabel(matches.get(0))
                    .setValue(0).build());

            if(matches.get(0).length()!= 0){
                setSearchStr(matches.get(0));
            }
        }
        // Teardown and re-init run whether or not any matches came back.
        destroySpeech();
        voiceInit(); // restart after results

    }

    @Override
    public void onPartialResults(Bundle bundle) {
        Log.e("QQQQ", "xxxxxx onPartialResults");
    }

    @Override
    public void onEvent(int i, Bundle bundle) {
        Log.e("QQQQ", "xxxxxx onEvent");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1234 is the request code that DoVoiceTagging passes to startActivityForResult.
        if (requestCode == 1234) {
            //do not destory Speech at this moment

            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // A null list, or a null or empty first phrase, shows a toast and returns early.
                if(thingsYouSaid == null){
                    Toast.makeText(FoodSecurityActivity.this, "無法辨識此關鍵字，請手動輸入", Toast.LENGTH_SHORT).show();
                    return;
                }
                String resultStr = thingsYouSaid.get(0);
                if(resultStr == null || resultStr.length() == 0){
                    Toast.makeText(FoodSecurityActivity.this, "無法辨識此關鍵字，請手動輸入", Toast.LENGTH_SHORT).show();
                    return;
                }

                chachedVoiceStr = resultStr;


                Log.e("QQQQ", "xxxxx Tagging Result = " + resultStr);
                Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,
                        this.getBaseContext());
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("food_security_page")
                        .setAction("voice_search_from_mic_click")
                        .setLabel(resultStr)
                        .setValue(0).build());


                // The box is filled, but no search starts; the user still has to trigger DoSearch.
                setSearchStr(resultStr);
            }

            // Runs for any result code with this request code, including a cancelled recognition.
            voiceInit();// re-init
        }
    }

    /**
     * Starts the system speech recognizer as a separate activity after calling destroySpeech; the
     * recognized text comes back through onActivityResult.
     */
    public void DoVoiceTagging(View view){
        Log.e("QQQQ", "xxxxxx DoVoiceTagging");

        destroySpeech();

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        startActivityForResult(intent, 1234);
    }
}
