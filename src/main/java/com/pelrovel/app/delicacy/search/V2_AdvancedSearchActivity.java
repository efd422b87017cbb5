/*
 * Search screen that collects a keyword (typed with autocomplete or spoken) and area and food-type
 * choices into a static search-condition object from V2_AdvancedSearchHelper, then starts the
 * search. How it hands off depends on the static SEARCH_FROM_TYPE and on the food-note flags read
 * from the launching intent. onCreate resets the conditions and runs dataInit before uiInit,
 * because the list adapter installed in uiInit reads simpleListArr. Spoken text goes through
 * DoGetVoiceTaggingTask, which asks a remote tagging service for a location and keywords and
 * writes them into the keyword field, or writes the raw spoken text when tagging fails. The area
 * and food-type dialogs chain into each other and only change the conditions. A search starts from
 * the keyboard search action, a list item or a custom location, and most steps send an analytics
 * event.
 */
package com.pelrovel.app.delicacy.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.WordConverter;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.main.MyApplication.TrackerName;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;
import com.pelrovel.app.delicacy.store_list.NewFoodListActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class V2_AdvancedSearchActivity extends GAnalyticBaseActivity implements RecognitionListener{

	public static final int SEARCH_RESET = 1;
	public static final int SEARCH_CHOOSE_AREA = 2;
	public static final int SEARCH_MAP = 3;
	public static final int SEARCH_FROM_LIST = 1001;
	public static final int SEARCH_FROM_MAIN = 1002;
	public static final int SEARCH_FROM_FAVORITE = 1003;
	/**
	 * Public, static and mutable, so a caller sets it before starting this screen and the value
	 * outlives the instance. doSearch and doSearchSpecifiedAddress read it to choose between
	 * returning a result code and starting NewFoodListActivity.
	 */
	public static int SEARCH_FROM_TYPE = SEARCH_FROM_LIST;
	/**
	 * Static reference to the object returned by V2_AdvancedSearchHelper.getSearchPojoInstance(),
	 * which is changed in place. The list-origin search finishes with an empty result intent, so
	 * the conditions are not carried in that intent.
	 */
	private static V2_SearchConditionPojo searchPojo = null;
	private Intent recognizerIntent;
	private LayoutInflater inflater = null; 
	private String[] andvancedSearch = { "找地區", "找分類", "找來源"};
	/**
	 * Row titles for the simple list, loaded in dataInit. A list position indexes this array
	 * directly in both the adapter and itemClickListener.
	 */
	private String[] simpleListArr = null;
	private ListView myListView = null;
	private BaseAdapter searchAdapter = null;
	private AutoCompleteTextView keywordText = null;
	/**
	 * Set from the "searchFoodNote" extra. Only this flag sends doSearch down the food-note path
	 * and hides the hints. Either flag switches the list resource, the title and the menu.
	 */
	private boolean isSearchFoodNote = false;
	private boolean isSearchFoodNoteFavorite = false;
	private String[] myNear = { "我附近"};
	private SpeechRecognizer speech = null;
	/**
	 * Last recognized text, saved before tagging starts so onPostExecute can fall back to it when
	 * the service fails or returns nothing usable.
	 */
	private String chachedVoiceStr = ""; 
	/**
	 * When true, spoken text goes through DoGetVoiceTaggingTask. When false, it is put into the
	 * keyword field trimmed and untouched.
	 */
	private boolean isVoiceEnable = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_advanced_search_page_simple_version);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reset on every creation so conditions picked on an earlier visit do not carry into this
		// one.
		searchPojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
		searchPojo.resetToInitValue();
		
		if(getIntent() != null){
			isSearchFoodNote = getIntent().getBooleanExtra("searchFoodNote", false);
			isSearchFoodNoteFavorite = getIntent().getBooleanExtra("searchFoodNoteFavorite", false);
		}
		// Must come before uiInit, because the adapter created there reads simpleListArr for its
		// row count and titles.
		dataInit();
		uiInit();
		if(isSearchFoodNote || isSearchFoodNoteFavorite){
			getSupportActionBar().setTitle(" 搜尋食記");
		}else{
			getSupportActionBar().setTitle(" 搜尋美食");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Null or empty text is dropped. Otherwise the text is cached before the async task starts, so
	 * the task's fallback always has a value.
	 */
	private void doSetKeywordOnText(String keyword){
		Log.e("QQQQ","xxxxxx tag keyword..: " + keyword);
		if(keyword == null || keyword.length() == 0){
			return;
		}
		chachedVoiceStr = keyword;
		if(isVoiceEnable){
			new DoGetVoiceTaggingTask().execute(keyword);
		}else{
			if(keywordText != null){
				keywordText.setText(keyword.trim());
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1234 is the request code used by DoVoiceTagging
		if (requestCode == 1234 && resultCode == RESULT_OK){
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(result == null){
				Toast.makeText(this, "無法辨識此關鍵字，請手動輸入", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the first candidate returned by the recognizer is used.
			String orignalVoiceString = result.get(0);
			if(orignalVoiceString == null || orignalVoiceString.length() == 0){
				Toast.makeText(this, "無法辨識此關鍵字，請手動輸入", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Cached before tagging so the task can restore the raw text if the service call
			// fails.
			chachedVoiceStr = orignalVoiceString;
			Log.e("QQQQ","xxxxx Tagging Result = " + orignalVoiceString);
			TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
			.send( new HitBuilders.EventBuilder()
	        .setCategory("advance_search_page")
	        .setAction("voice_search_from_click_mic")
	        .setLabel(orignalVoiceString)
	        .setValue( (long) 0 ).build());
			if(isVoiceEnable){
				new DoGetVoiceTaggingTask().execute(orignalVoiceString);
			}else{
				if(keywordText != null){
					keywordText.setText(orignalVoiceString.trim());
				}
			}
		}
		
	}

	/**
	 * Opens the system speech recognizer as a separate activity. Its answer arrives in
	 * onActivityResult under the same request code.
	 */
	public void DoVoiceTagging(View view) {
		Log.e("QQQQ","xxxxxx DoVoiceTagging");
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		startActivityForResult(intent, 1234);
	}
	
	public void DoClearKeyword(View view){
		if(keywordText != null ){
			keywordText.setText("");
		}
	}

	/**
	 * The food-note flags choose between two string-array resources, which changes both the rows
	 * shown and the titles doSearchFromSimpleList receives.
	 */
	private void dataInit() {
		if(isSearchFoodNote || isSearchFoodNoteFavorite){
			simpleListArr = getBaseContext().getResources().getStringArray(R.array.search_page_foodtype_list_for_foodnote);
		}else{
			simpleListArr = getBaseContext().getResources().getStringArray(R.array.search_page_foodtype_list);
		}
	}
	
	/**
	 * Hides the soft keyboard using the given view's window token. It does nothing when the view
	 * is null.
	 */
	public void doHideKeyboard(View view){
		if( view != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void uiInit() {
		String[] autoKeywords = getResources().getStringArray(R.array.autocomplete_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, autoKeywords);

		keywordText = (AutoCompleteTextView) findViewById(R.id.search_keyword_textfield);
	    // A threshold of 1 shows suggestions after the first typed character.
	    keywordText.setThreshold(1);
	    keywordText.setAdapter(adapter);
	    keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                
            	boolean handled = false;
                // Only the IME search action is consumed; other actions return false so the
                // default handling still runs. Search hides the keyboard first and then calls
                // doSearch(View), which reads the field.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	doHideKeyboard(keywordText);
                	doSearch(null);
                    handled = true;
                }
                
                return handled;
            }
        });
		
		searchAdapter = new SimpleSearchAdapter();
		myListView = (ListView) findViewById(R.id.search_listView);
		myListView.setAdapter(searchAdapter);
		myListView.setOnItemClickListener(itemClickListener);
		// Hints are hidden only for food-note search; a favorite-only launch keeps them.
		if(isSearchFoodNote){
			findViewById(R.id.hint1).setVisibility(View.GONE);
			findViewById(R.id.hint2).setVisibility(View.GONE);
		}
	}
	
	public void doSearch(View view){
		doSearch(true);
	}
	
	/**
	 * With true, the keyword comes from the text field. With false, the keyword already stored in
	 * searchPojo is used, for example one set from a list row, and the field is ignored.
	 * keywordOri is the raw text used for analytics labels.
	 */
	public void doSearch(boolean withKeywordInput){
		String keywordOri = "";
		if(withKeywordInput){
			keywordOri = keywordText.getText().toString();
			String keywordStr= keywordText.getText().toString();
			// Conversion runs only on single-term input (no space) and only for food search. The
			// check below stores an empty keyword when the converted result is null or empty.
			if(!keywordStr.contains(" ") && !isSearchFoodNote && !isSearchFoodNoteFavorite){
				keywordStr = WordConverter.doConvert(this, keywordStr);
			}			
			if(keywordStr != null && keywordStr.length() != 0){
				searchPojo.setKeyword(keywordStr);
			}else{
				searchPojo.setKeyword("");
			}
		}else{
			keywordOri = searchPojo.getKeyword();
		}
		
		if(keywordOri != null && keywordOri.length() != 0 ){
			TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
			.send( new HitBuilders.EventBuilder()
	        .setCategory("advance_search_page")
	        .setAction("search_with_keyword")
	        .setLabel(keywordOri)
	        .setValue( (long) 0 ).build());
		}
		
		// Example: county "我附近" with section "全部" has no "公里", so a keyword such as "拉麵" gives
		// distance sort and SEARCH_NEARBY_15KM, while no keyword gives SEARCH_NEARBY_5KM and
		// leaves the sort alone. A nearby county with a km section keeps the range chosen in
		// showChooseSectionDialog. Any other county clears the range.
		if(searchPojo.getCounty().contains("附近") && !searchPojo.getSection().contains("公里")){
			if(searchPojo.getKeyword() != null && searchPojo.getKeyword().length() != 0  ){
				searchPojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
				searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM);
			}else{
				searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_5KM);
			}
		}else if(searchPojo.getCounty().contains("附近") && searchPojo.getSection().contains("公里")){
			if(searchPojo.getKeyword() != null && searchPojo.getKeyword().length() != 0  ){
				searchPojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);
			}
		}else {
			searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
		}
		
		// Food-note search hands the conditions to the helper and always finishes this screen. A
		// launch with only isSearchFoodNoteFavorite set skips this branch and goes down the
		// food-search path below.
		if(isSearchFoodNote){
			if(isSearchFoodNoteFavorite){
				V2_AdvancedSearchHelper.doSearchFoodNote(this, searchPojo, true);
				TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("search_from_note_favorite")
		        .setLabel(keywordOri)
		        .setValue( (long) 0 ).build());
			}else{
				V2_AdvancedSearchHelper.doSearchFoodNote(this, searchPojo, false);
				TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("search_from_note")
		        .setLabel(keywordOri)
		        .setValue( (long) 0 ).build());
			}
			finish();
		}else{
			// From main, the list screen is started flagged IS_FROM_MAIN. From favorites, the
			// screen just finishes. Any other origin returns SEARCH_RESET to the caller with an
			// empty intent.
			if(SEARCH_FROM_TYPE == SEARCH_FROM_MAIN){
				TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("search_from_main")
		        .setLabel(keywordOri)
		        .setValue( (long) 0 ).build());
				Intent intent = new Intent();
				intent.setClass(this, NewFoodListActivity.class);
				intent.putExtra("IS_FROM_MAIN", true);
				startActivity(intent);
				finish();
			}else if(SEARCH_FROM_TYPE == SEARCH_FROM_FAVORITE){
				TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("search_from_favorite")
		        .setLabel(keywordOri)
		        .setValue( (long) 0 ).build());
				finish();
			}else{
				TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("search_from_list")
		        .setLabel(keywordOri)
		        .setValue( (long) 0 ).build());
				Intent intent = new Intent();
				setResult(SEARCH_RESET, intent);
				finish();
			}
		}
	}
	
	/**
	 * A row containing "進階分类" opens the food-type dialog and does not search. Any other row resets
	 * the food type to all, turns the row title into a keyword through the helper, and searches
	 * with doSearch(false), so text typed in the field is not used.
	 */
	private void doSearchFromSimpleList(String listItemTitle){
		TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
		.send( new HitBuilders.EventBuilder()
        .setCategory("advance_search_page")
        .setAction("chooseSimpleFoodType")
        .setLabel(listItemTitle)
        .setValue( (long) 0 ).build());
		if(listItemTitle.contains("進階分類")){
			showChooseBaseFoodTypeDialog();
		}else{
			searchPojo.setBaseFoodType("全部類別");
			searchPojo.setAdvancedFoodType("全部");
			searchPojo.setKeyword(V2_AdvancedSearchHelper.convertSimpleFoodTypeToKeyword(listItemTitle));
			doSearch(false);
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position maps straight to simpleListArr, the same array SimpleSearchAdapter renders.
			doSearchFromSimpleList(simpleListArr[position]);
		}
	};

	/**
	 * This and the other RecognitionListener callbacks except onResults only log.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
		Log.e("QQQQ","xxxxxx onReadyForSpeech");
		
	}

	@Override
	public void onBeginningOfSpeech() {
		Log.e("QQQQ","xxxxxx onBeginningOfSpeech");
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		Log.e("QQQQ","xxxxxx onBufferReceived");
	}

	@Override
	public void onEndOfSpeech() {
		Log.e("QQQQ","xxxxxx onEndOfSpeech");
	}

	@Override
	public void onError(int error) {
		Log.e("QQQQ","xxxxxx onError");
	}

	@Override
	public void onResults(Bundle results) {
		Log.e("QQQQ","xxxxxx onResults");
		ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    	if(matches != null && matches.size() > 0){
    		String keyword = matches.get(0);
    		TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
			.send( new HitBuilders.EventBuilder()
	        .setCategory("advance_search_page")
	        .setAction("voice_search_from_background")
	        .setLabel(keyword)
	        .setValue( (long) 0 ).build());
    		if(keyword != null && keyword.length() != 0){
    			doSetKeywordOnText(keyword);
    		}
    		
    	}
    	
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		Log.e("QQQQ","xxxxxx onPartialResults");
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		Log.e("QQQQ","xxxxxx onEvent");
	}
	
	// Sends the recognized speech to the tagging service and puts the returned location and keywords into the keyword field
	private class DoGetVoiceTaggingTask extends AsyncTask<String, Void, String>{
		
		/**
		 * Shows the loading dialog. Both branches of onPostExecute dismiss it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingHelper.showLoadingDialog(V2_AdvancedSearchActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String inputVoiceStr = params[0];
			if(inputVoiceStr.contains(" ")){
				inputVoiceStr = inputVoiceStr.replaceAll(" ", "");
			}
			String userId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
			
			String encodedVoiceStr;
			try {
				encodedVoiceStr = URLEncoder.encode(inputVoiceStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 were unsupported, the unencoded text would be sent as is.
				encodedVoiceStr = inputVoiceStr;
			}
			String url = "http://www.itri-nlp.tw:9000/v1/getEatTag?queryStr=" + encodedVoiceStr 
					+ "&appName=食在方便&userID=" + userId ;
			HttpClient client = new DefaultHttpClient();
			HttpParams param = client.getParams();
			HttpConnectionParams.setSoTimeout(param,10000);
			HttpGet httpRequest = new HttpGet(url); 
			httpRequest.getParams().setParameter("http.protocol.expect-continue", false);
			try {
				httpRequest.setParams(param);
				HttpResponse httpResponse = client.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				Log.e("QQQQ","xxxxxx getVoice http status code return: " + statusCode);
				if (statusCode == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity()); 
					Log.e("QQQQ","xxxxxx getVoice send http success... result: " + result);
					return result;
				} else {
					// The body of a non-200 response is consumed so the connection can be released
					// before the shutdown in finally.
					if (httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}
					return "";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early returns inside try, so each task closes
				// its own client.
				client.getConnectionManager().shutdown();
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String responseJson) {
			if(responseJson != null && responseJson.length() == 0 ){
				if(keywordText != null){
					keywordText.setText(chachedVoiceStr);
				}
				LoadingHelper.dismissLoadingDialog();
				TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("voice_search_result_failed")
		        .setLabel("error")
		        .setValue( (long) 0 ).build());
			}else{
				
				try {
					JSONObject obj = new JSONObject(responseJson);
					String location = obj.getString("location");
					String keyword = obj.getString("keywords");
					String taggingStr = location + " " + keyword;
					Log.e("QQQQ","xxxxxx taggingStr:" + taggingStr);
					if(taggingStr.trim().equals("")){
						Log.e("QQQQ","xxxxxx empty:" + taggingStr);
						taggingStr = chachedVoiceStr;
						TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
						.send( new HitBuilders.EventBuilder()
				        .setCategory("advance_search_page")
				        .setAction("voice_search_result_failed")
				        .setLabel("empty:" + taggingStr.trim())
				        .setValue( (long) 0 ).build());
					}
					if(keywordText != null){
						keywordText.setText(taggingStr.trim());
					}
					TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
					.send( new HitBuilders.EventBuilder()
			        .setCategory("advance_search_page")
			        .setAction("voice_search_result_success")
			        .setLabel(taggingStr.trim())
			        .setValue( (long) 0 ).build());
					
				} catch (JSONException e) {
					e.printStackTrace();
					if(keywordText != null){
						keywordText.setText(chachedVoiceStr);
					}
				}
				
				LoadingHelper.dismissLoadingDialog();
			}
		}
	}
	

	/**
	 * One row per simpleListArr entry, built by inflating a fresh view for each call. Item ids are
	 * always 0; clicks are resolved by position.
	 */
	private class SimpleSearchAdapter extends BaseAdapter {  

		@Override  
		public int getCount() {  
			return simpleListArr.length;  
		}  

		@Override  
		public Object getItem(int position) {   
			return simpleListArr[position];  
		}  

		@Override  
		public long getItemId(int position) {  
			return 0;  
		}

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			View itemView=inflater.inflate(R.layout.v2_search_simple_list_item, null);
			TextView titleText = (TextView) itemView.findViewById(R.id.search_list_item_text);
			titleText.setText(simpleListArr[position]);
			
			return itemView;
		}  
	}
	
	private class SearchAdapter extends BaseAdapter {  

		@Override  
		public int getCount() {  
			return isSearchFoodNote ? (andvancedSearch.length - 1) : andvancedSearch.length;  
		}  

		@Override  
		public Object getItem(int position) {   
			return andvancedSearch[position];  
		}  

		@Override  
		public long getItemId(int position) {  
			return 0;  
		}

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			View itemView=inflater.inflate(R.layout.v2_search_list_item, null);
			TextView titleText = (TextView) itemView.findViewById(R.id.search_list_item_text);
			TextView resultText = (TextView) itemView.findViewById(R.id.search_list_item_result_text);
			titleText.setText(andvancedSearch[position]);
			if(position == 0){
				resultText.setText(searchPojo.getAreaDisplayStr());
			}else if(position == 1 ){
				resultText.setText(searchPojo.getFoodTypeDisplayStr());
			}else if(position == 2 && !isSearchFoodNote){
				resultText.setText(searchPojo.getSourceDisplayStr());
			}
			return itemView;
		}  
	}
	
	/**
	 * Shows the helper's display string for the current area in red. findViewById returns null if
	 * the layout has no such view, and then nothing happens.
	 */
	private void refreshUIContent(){
		TextView text = (TextView) findViewById(R.id.search_page_choose_area_text);
		if(text != null){
			text.setText(V2_AdvancedSearchHelper.getDisplayAreaStr(searchPojo));
			text.setTextColor(getResources().getColor(R.color.red));
		}
	}
	
	private void showChooseSourceDialog() {
		final String[] foodSourceArr = getResources().getStringArray(R.array.comment_list);

		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
		.setTitle(R.string.choose_comment_dialog_title)
		.setItems(foodSourceArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String foodSourceStr = foodSourceArr[which];
				searchPojo.setSource(foodSourceStr);
				TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("chooseSource")
		        .setLabel(foodSourceStr)
		        .setValue( (long) 0 ).build());
				refreshUIContent();
			}
		}).create().show();
	}

	/**
	 * The menu resource follows the same flags as dataInit, so food-note modes get their own menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(isSearchFoodNote || isSearchFoodNoteFavorite){
			getMenuInflater().inflate(R.menu.menu_advanced_search_page_foodnote, menu);
		}else{
			getMenuInflater().inflate(R.menu.menu_advanced_search_page, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		case R.id.menu_item_choose_county:
			// The keyboard is closed before the area dialog opens. The same order is used in
			// onSelectArea.
			hideKeyboard();
			showChooseAreaDialog();
			TrackerManager.getTracker(TrackerName.APP_TRACKER,this)
			.send( new HitBuilders.EventBuilder()
	        .setCategory("advance_search_page")
	        .setAction("menu_item_click")
	        .setLabel("menu_item_choose_county")
	        .setValue( (long) 0 ).build());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void clearAll() {
		try {
			keywordText.setText("");
			searchPojo.setKeyword("");
			searchPojo.setCounty("我附近");
			searchPojo.setSection("全部");
			searchPojo.setBaseFoodType("全部類別");
			searchPojo.setAdvancedFoodType("全部");
			searchPojo.setSource(getResources().getStringArray(R.array.comment_list)[0]);
			refreshUIContent();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, "已重置", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Choice 0 opens the map and choice 1 asks for a typed landmark or address. Dismissing the
	 * dialog does nothing.
	 */
	public void DoSearchSpecified(View view){
		String[] sortType = {"從地圖找","輸入地標或地址"};
		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
		.setTitle("自訂搜尋地點")
		.setItems(sortType, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					searchSpecifiedByMap();
				}else if(which == 1){
					searchSpecifiedByInput();
				}
			}
		}).create().show();
	}

	/**
	 * Starts the map screen without finishing this one, so this screen stays underneath.
	 */
	private void searchSpecifiedByMap() {
		TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
		.send( new HitBuilders.EventBuilder()
        .setCategory("advance_search_page")
        .setAction("search_specified_from_map")
        .setLabel("")
        .setValue( (long) 0 ).build());
		Intent intent = new Intent();
		intent.setClass(this, MapViewActivity.class);
		startActivity(intent);
	}

	private void searchSpecifiedByInput() {
		// This local field shadows the activity's keywordText. It is the dialog's own input, and
		// the main keyword field is left untouched.
		final AutoCompleteTextView keywordText = new AutoCompleteTextView(V2_AdvancedSearchActivity.this);
		keywordText.setHint("如：宜蘭市中山路，士林夜市，忠孝敦化站");
		keywordText.setTextSize(14);
		keywordText.setSingleLine(true);
		keywordText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		String[] autoKeywords = getResources().getStringArray(R.array.search_specified_autocomplete);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, autoKeywords);

	    keywordText.setThreshold(1);
	    keywordText.setAdapter(adapter);
	    
		// The dialog is built before the editor listener is attached so the listener can capture
		// and dismiss it. The IME search path must dismiss it by hand because only button clicks
		// close it automatically.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
		.setTitle("自訂搜尋地點")
		.setMessage(getString(R.string.search_nearby_sub_dialog_msg))
		.setView(keywordText)
		.setPositiveButton("搜尋", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doSearchSpecifiedAddress(keywordText.getText().toString().trim());
			}
		}).create();
		
		keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doHideKeyboard(keywordText);
					dialog.dismiss();
					handled = true;
					doSearchSpecifiedAddress(keywordText.getText().toString().trim());
				}

				return handled;
			}
		});
	    dialog.show();
	}
	
	
	/**
	 * The trimmed text is passed on even when empty. From the list, it returns as
	 * "specified_address" with SEARCH_CHOOSE_AREA. Any other origin starts NewFoodListActivity
	 * with "keyAddressName". Both paths finish this screen.
	 */
	private void doSearchSpecifiedAddress(String string) {
		TrackerManager.getTracker(TrackerName.APP_TRACKER,getBaseContext())
		.send( new HitBuilders.EventBuilder()
        .setCategory("advance_search_page")
        .setAction("search_specified_from_address")
        .setLabel(string)
        .setValue( (long) 0 ).build());
		String address = string;
		if(SEARCH_FROM_TYPE == SEARCH_FROM_LIST){
			Intent intent = new Intent();
			intent.putExtra("specified_address", address);
			setResult(SEARCH_CHOOSE_AREA,intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, NewFoodListActivity.class);
			intent.putExtra("keyAddressName", address);
			startActivity(intent);
			finish();
		}
	}


	public void onSelectArea(View view){
		hideKeyboard();
		showChooseAreaDialog();
	}
		
	/**
	 * Uses whatever view has focus. With no focused view, the keyboard is left as it is.
	 */
	private void hideKeyboard(){
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * The base type is written again together with the sub type only when a row is picked.
	 * Cancelling leaves the base type and the "全部" sub type that showChooseBaseFoodTypeDialog
	 * already stored.
	 */
	private void showChooseAdvanceFoodTypeDialog(final String baseFoodType) {
		final String[] advanceFoodTypeArr = V2_AdvancedSearchHelper.getSubFoodTypeArr(this, baseFoodType);

		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
		.setTitle("選細分類別")
		.setItems(advanceFoodTypeArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TrackerManager.getTracker(TrackerName.APP_TRACKER,V2_AdvancedSearchActivity.this)
				.send( new HitBuilders.EventBuilder()
		        .setCategory("main_list_page")
		        .setAction("choose_foodtype_advance")
		        .setLabel(baseFoodType + "_" + advanceFoodTypeArr[which])
		        .setValue( (long) 0 ).build());
				searchPojo.setBaseFoodType(baseFoodType);
				searchPojo.setAdvancedFoodType(advanceFoodTypeArr[which]);
				refreshUIContent();
			}
		}).create().show();
	}

	/**
	 * The base type is stored and the sub type reset to "全部" before branching. A choice containing
	 * "全部" ends here, and any other choice opens the sub-type dialog for it. Events here use the
	 * "main_list_page" category.
	 */
	private void showChooseBaseFoodTypeDialog() {
		final String[] foodTypeArr = V2_AdvancedSearchHelper.getBaseFoodTypeArr(this);
		
		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
		.setTitle("選主類別")
		.setItems(foodTypeArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TrackerManager.getTracker(TrackerName.APP_TRACKER,V2_AdvancedSearchActivity.this)
				.send( new HitBuilders.EventBuilder()
		        .setCategory("main_list_page")
		        .setAction("choose_foodtype_base")
		        .setLabel(foodTypeArr[which])
		        .setValue( (long) 0 ).build());
				searchPojo.setBaseFoodType(foodTypeArr[which]);
				searchPojo.setAdvancedFoodType("全部");
				if(foodTypeArr[which].contains("全部")){
					refreshUIContent();
				}else{
					showChooseAdvanceFoodTypeDialog(foodTypeArr[which]);
				}
			}
		}).create().show();
	}

	/**
	 * For a county without "附近", the range is cleared and the sort is forced to thumb unless it is
	 * already good-store or thumb. For a nearby county, exact section strings map to ranges, for
	 * example "3公里內" to SEARCH_NEARBY_3KM. Any other section leaves the range unchanged.
	 */
	private void showChooseSectionDialog(final String county) {
		final String[] sectionArr = V2_AdvancedSearchHelper.getSectionArrByCounty(this, county);

		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
		.setTitle(county + "的...")
		.setItems(sectionArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TrackerManager.getTracker(TrackerName.APP_TRACKER,V2_AdvancedSearchActivity.this)
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("choose_area_section")
		        .setLabel(county + "_" + sectionArr[which])
		        .setValue( (long) 0 ).build());
				searchPojo.setCounty(county);
				searchPojo.setSection(sectionArr[which]);
				String sectionStr = sectionArr[which];
				if(!county.contains("附近")){
					searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
					if(searchPojo.getSortType() != V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE &&
							searchPojo.getSortType() != V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB){
						searchPojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB);
					}
				}else if(sectionStr.equals("1公里內")){
					searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
				}else if(sectionStr.equals("3公里內")){
					searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_3KM);
				}else if(sectionStr.equals("5公里內")){
					searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_5KM);
				}else if(sectionStr.equals("10公里內")){
					searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_10KM);
				}else if(sectionStr.equals("15公里內")){
					searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM);
				}
				refreshUIContent();
			}
		}).create().show();
	}

	/**
	 * A county containing "指定地點" is handed to SearchSpecifiedHelper and changes no conditions
	 * here. Any other county is stored with the section reset to "全部". A county containing "全部"
	 * finishes here with no range, and every other county, including a nearby one, opens the
	 * section dialog.
	 */
	private void showChooseAreaDialog() {
		final String[] countyArr = V2_AdvancedSearchHelper.getAllCountyArr(this);
		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
		.setTitle("選地區")
		.setItems(countyArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TrackerManager.getTracker(TrackerName.APP_TRACKER,V2_AdvancedSearchActivity.this)
				.send( new HitBuilders.EventBuilder()
		        .setCategory("advance_search_page")
		        .setAction("choose_area_county")
		        .setLabel(countyArr[which])
		        .setValue( (long) 0 ).build());
				if(countyArr[which].contains("指定地點")){
					SearchSpecifiedHelper.searchSpecified(V2_AdvancedSearchActivity.this);
				}else{
					searchPojo.setCounty(countyArr[which]);
					searchPojo.setSection("全部");
					if(countyArr[which].contains("全部")){
						searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
						if(searchPojo.getSortType() != V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE &&
								searchPojo.getSortType() != V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB){
							searchPojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB);
						}
						refreshUIContent();
					}else{
						showChooseSectionDialog(countyArr[which]);
					}
				}
			}
		}).create().show();
	}
}
