/*
 * Holds static helpers for food-note screens. One shows a dialog that collects a store name and
 * food type for a note and, on submit, calls postStoreInfo, which sends them as JSON to the report
 * endpoint and shows a toast with the outcome. The other opens the search result screen with the
 * given query values.
 */
package com.pelrovel.app.delicacy.foodnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.http.HttpRestClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodNoteHelper {

	/**
	 * The store name field and the food-type spinner live in the inflated dialog layout; nothing
	 * is sent until the positive button is pressed.
	 */
	public static void showUpdateStoreNameDialog(final Activity mContext , final String noteId){
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View dialogLayout = inflater.inflate(R.layout.post_store_info_dialog_view, null);
		
		final EditText editText = (EditText)dialogLayout.findViewById(R.id.edittext_store_name);

		// Single-line input with a Done key.
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);	

		// spinner
		ArrayAdapter<CharSequence> foodTypeSpinnerAdapter = ArrayAdapter.createFromResource(
				mContext, R.array.add_suggestion_food_type,
				R.layout.spinner_layout);

		foodTypeSpinnerAdapter
				.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		final Spinner foodTypeSpinner = (Spinner) dialogLayout
				.findViewById(R.id.data_upload_food_type);
		foodTypeSpinner.setAdapter(foodTypeSpinnerAdapter);

		final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
		.setTitle("需要您的幫忙")
		.setMessage("請輸入店名與類別，我們將建立此餐廳")
		.setView(dialogLayout)
		.setPositiveButton("送出",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
		
						DeviceUtils.doHideKeyboard(mContext, editText);
						
						String storeNameStr = editText.getText().toString().trim();
						String foodTypeStr = "" ;
						
						// The food type is the text of the spinner's selected row view, or empty
						// when no row view exists.
						if(foodTypeSpinner != null && foodTypeSpinner.getSelectedView() != null){
							foodTypeStr =((TextView) foodTypeSpinner
									.getSelectedView()).getText().toString().trim();
							
							// Choosing the prompt entry counts as no food type, so an empty string
							// is sent.
							if (foodTypeStr.contains("選擇類別")) {
								foodTypeStr = "";
							}

						}

						// An empty or blank name sends nothing; the dialog still closes, since an
						// AlertDialog button dismisses it by default.
						if(storeNameStr == null || storeNameStr.length()==0){
							return;
						}else{
							postStoreInfo(mContext, noteId, storeNameStr, foodTypeStr);
						}
					}
				}).create();
		
		// The field gets focus and the keyboard is shown before the dialog appears.
		editText.requestFocus();
		DeviceUtils.doShowKeyboard(mContext, editText);
		dialog.show();
		
	}
	
	/**
	 * Posts to the report URL ending in note_id, with a body such as
	 * {"restaurant_name":"X","device_id":"...","data":{"food_type":"","menu":"","price":""}}.
	 */
	public static void postStoreInfo(final Activity mContext ,String note_id , String storeName  , String foodType){
		try{
			String url = "http://tasty-guide.example/api/blogs/report_restaurant_name/" + note_id;

			JSONObject dataJsonParams = new JSONObject();
			dataJsonParams.put("food_type", foodType);
			dataJsonParams.put("menu", "");
			dataJsonParams.put("price", "");
			
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("restaurant_name", storeName);
			jsonParams.put("device_id", DeviceUtils.getDeviceGUID(mContext));
			jsonParams.put("data", dataJsonParams);
			
			
			// JsonHttpResponseHandler chooses an onFailure overload by the kind of error body
			// (JSON array, JSON object or plain text), so all three show the same failure toast.
			HttpRestClient.postJSON(mContext, url, jsonParams.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Toast.makeText(mContext ,  "已送出" , Toast.LENGTH_SHORT).show();
				}
	        	@Override
	        	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
	        			JSONArray errorResponse) {
	        		super.onFailure(statusCode, headers, throwable, errorResponse);
	        		Toast.makeText(mContext ,  "送出失敗" , Toast.LENGTH_SHORT).show();
	        	}
	        	@Override
	        	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
	        			JSONObject errorResponse) {
	        		super.onFailure(statusCode, headers, throwable, errorResponse);
	        		Toast.makeText(mContext ,  "送出失敗" , Toast.LENGTH_SHORT).show();
	        	}
	        	@Override
	        	public void onFailure(int statusCode, Header[] headers, String responseString,
	        			Throwable throwable) {
	        		super.onFailure(statusCode, headers, responseString, throwable);
	        		Toast.makeText(mContext ,  "送出失敗" , Toast.LENGTH_SHORT).show();
	        	}
			});
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the search results with the given query values, and isNear is always true.
	 */
	public  static void OpenFoodnoteSearchResultPage(Context context, String keyword , String category , String area){

		Intent i = new Intent(context, FoodNoteSearchResultActivity.class);
		i.putExtra("keyword", keyword);
		i.putExtra("category", category);
		i.putExtra("area", area);
		i.putExtra("isNear", true);
		context.startActivity(i);
	}
	
}
