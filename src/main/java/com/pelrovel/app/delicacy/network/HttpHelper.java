/*
 * Sends the app's HTTP requests to its food, markets, log and auth servers through Apache
 * HttpClient, with one static method per kind of call. Most methods first ask ErrorHelper whether
 * a connection exists, then start a new thread that builds its own DefaultHttpClient and runs the
 * request. Many of them re-send on a non-200 status up to ten times, reading and dropping each
 * failed body through consume. Results leave the worker either as a Message sent to the caller's
 * Handler, where what tells the calls apart, or as writes to local stores such as
 * FoodsDataOperator and GomajiHelper. doPostWithResponse and getHttpResult instead run on the
 * calling thread and return the body, and the int returns elsewhere only say whether a worker
 * thread was started.
 */
package com.pelrovel.app.delicacy.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.business.GomajiHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.BlogFavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state between calls; each call owns its client, request and
 * thread, so concurrent calls share no connection.
 */
public class HttpHelper {
	
	/**
	 * Endpoints of the food service used by the methods below; the constants whose text ends in
	 * "=" are prefixes to which an id is appended.
	 */
	public static final String postGcmInfoUrl = "http://dining.example/food/gcm/gcm_register.php";
	public static final String userResponseUrl = "http://dining.example/food/user_response.php";
	public static final String userSendMsgUrl = "http://dining.example/food/add_user_message.php";
	public static final String userSendPhotoUrl = "http://dining.example/food/upload_image.php";
	public static final String getMsgNumberUrl = "http://dining.example/food/get_all_messages.php";
	public static final String getSuggestionMenuUrl = "http://dining.example/food/api/get_suggestion_menu_by_id.php";
	public static final String uploadSuggestionMenuUrl = "http://dining.example/food/api/upload_suggestion_menu.php";
	public static final String uploadSuggestionMenuThumbUrl = "http://dining.example/food/api/add_thumb_to_suggestion_menu.php";
	public static final String uploadMsgThumbUrl = "http://dining.example/food/api/add_thumb_to_user_message.php";
	public static final String providePriceUrl = "http://dining.example/food/provide_item_price.php";
	/**
	 * Prefix for a message lookup by id; doGetItemMsg builds the same address from its own
	 * literal, so editing this constant does not change that method.
	 */
	public static final String getSingleMsgUrlPrefix = "http://dining.example/food/get_user_messages_by_id.php?_id=";
	/**
	 * Prefix that doGetItemInfo appends the index to; doGetSinglePhoto spells out the same address
	 * as a literal of its own.
	 */
	public static final String getItemPhotoByIdPrefix = "http://dining.example/food/get_item_photo.php?_id=";
	public static final String getLatestVersionCodeUrl = "http://dining.example/food/get_latest_version_code_android_with_info.php";
	public static final String userReportUrl = "http://dining.example/food/report.php";
	public static final String userClickRecordUrl = "http://dining.example/food/api/send_business_data.php";
	public static final String getAllBoardInfoStrUrl = "http://dining.example/food/api/GetAllBoardInfo.php";
	public static final String checkBoardInfoEditableUrl = "http://dining.example/food/api/CheckAccountBundleLicense.php";
	public static final String setBoardInfoServiceEnableUrl = "http://dining.example/food/api/SetBoardEnableByAccount.php";
	public static final String setBoardInfoUrl = "http://dining.example/food/api/SetBoardInfoById.php";
	public static final String getStatisticUrl = "http://dining.example/food/api/get_all_statics_x.php";
	public static final String getFavoriteStrUrl = "http://dining.example/food/api/get_user_favorite_data.php";
	public static final String setFavoriteStrUrl = "http://dining.example/food/api/send_user_favorite_data.php";
	/**
	 * Both markets prefixes get the caller's value appended unchanged, by doGetMarketsList and
	 * doGetMarketsComment, so that value must already be valid inside a query string.
	 */
	public static final String getMarketsStrUrl = "http://markets.example/api/foods/get_markets_with_area.php?area=";
	public static final String getMarketsCommentStrUrl = "http://markets.example/api/foods/get_comment_with_marketid.php?marketid=";
	/**
	 * Read only by doGetGomajiInfo, which fetches it with a plain GET.
	 */
	public static final String getAllGomajiInfoStrUrl = "http://cache.dining.example/api/gomaji/stores";
	
	/**
	 * Account endpoints; the sign-in and register methods post JSON bodies here and report to the
	 * Handler with what 100 for failure and 101 to 103 for success.
	 */
	public static final String userRegisterUrl = "http://dining.example/api/auth/register";
	public static final String userSigninUrl = "http://dining.example/api/auth/signin";
	public static final String userFBSigninUrl = "http://dining.example/api/auth/fb_signin";
	public static final String postUserInfoUrl = "http://dining.example/api/user/set_data";
	public static final String getUserFavoriteUrl = "http://dining.example/api/user/get_favorite";
	public static final String setUserFavoriteUrl = "http://dining.example/api/user/set_favorite";
	public static final String setUserBlogFavoriteUrl = "http://dining.example/api/user/set_blog_favorite";
	
	/**
	 * Behavior log endpoint, on its own host and port rather than the food service.
	 */
	public static final String postUserBehaviorUrl = "http://log.dining.example:3000/api/logs";
	
	/**
	 * Posts dataStr as a UTF-8 string body on a worker thread and returns 1 once that thread is
	 * started, or 0 with nothing sent when ErrorHelper reports no connection. The request's
	 * outcome never reaches the caller; the only sign of success is a toast, shown when showToast
	 * is set and a 200 finally arrives.
	 */
	public static int postData(final Context current, final String dataStr, final String url, final boolean showToast){
		int result = 0;
		if(ErrorHelper.checkInternetConnection(current)){
			Thread postThread = new Thread(new Runnable(){

				@Override
				public void run() {
					HttpClient http = new DefaultHttpClient();
					// Only the socket read timeout is set, ten seconds for each read; connecting
					// uses the client's default.
					HttpConnectionParams.setSoTimeout(http.getParams(),
		    				10 * 1000);

		    		HttpPost httpRequest = new HttpPost(url);
		    		 
		    		try{  
		    			StringEntity str_entity = new StringEntity(dataStr, HTTP.UTF_8);
		    			httpRequest.setEntity(str_entity);  
		    			HttpResponse httpResponse=http.execute(httpRequest);
	    				int status_code = httpResponse.getStatusLine().getStatusCode();
	    				Log.e("QQQQ", "postData http status code return: " + status_code);
	    				// A non-200 first answer leads to at most ten more sends of the same
	    				// HttpPost. The StringEntity is repeatable, so the body goes out again
	    				// each time. Example: 503, 503, 200 stops after two retries with
	    				// retryTimes at 8, and the log counter shows 0 and then 1.
	    				int retryTimes = 10;
	    				while(retryTimes > 0 && status_code != 200){
	    					// The failed answer is read out before the next execute, so the
	    					// client's connection is free to carry the retry.
	    					consume(httpResponse);
	    					httpResponse=http.execute(httpRequest);
	    					status_code = httpResponse.getStatusLine().getStatusCode();
	    					Log.e("QQQQ", "postData http status code return the: " + (10 - retryTimes) + " times: " + status_code);
	    					retryTimes--;
	    				}
	    				// The toast is posted to a Handler on the main looper because this code
	    				// runs on the worker thread, and Toast needs a looper thread to be shown.
	    				if(showToast && status_code == 200){
	    					new Handler(Looper.getMainLooper()).post(new Runnable(){
	    						@Override
	    						public void run() {
	    							Toast.makeText(current, R.string.common_send_sucess, Toast.LENGTH_SHORT).show();
	    						}
	    					});
	    				}
		    		}catch(Exception e){
		    			// Any failure, including a timeout or a non-200 status left after the
		    			// retries, only prints a stack trace; the caller already holds its return
		    			// value of 1.
		    			e.printStackTrace();
		    		}finally{
		    			// Runs on every path, success or exception, so the client's sockets are
		    			// released once the worker ends.
		    			http.getConnectionManager().shutdown();
		    		}
				}
				
			});
			postThread.start();
			result ++;
		}
		return result;
	}
	
	/**
	 * Same flow as postData, but the body is marked application/json and the request asks for a
	 * JSON answer. Returns 1 once the worker starts, or 0 without a connection.
	 */
	public static int doPostDataWithJson(final Context current, final String dataStr, final String url, final boolean showToast){
		int result = 0;
		Log.e("QQQQ", "sending post to server: " + dataStr);
		if(ErrorHelper.checkInternetConnection(current)){
			Thread postThread = new Thread(new Runnable(){

				@Override
				public void run() {
					HttpClient http = new DefaultHttpClient();
					HttpConnectionParams.setSoTimeout(http.getParams(),
		    				10 * 1000);

		    		HttpPost httpRequest = new HttpPost(url);
		    		try {
						StringEntity se = new StringEntity(dataStr, HTTP.UTF_8);
						// The JSON content type is set both on the entity and, below, as a request
						// header, next to an Accept header.
						se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
						httpRequest.setEntity(se);
						httpRequest.setHeader("Accept","application/json");
			            httpRequest.setHeader("Content-type","application/json");
		                 
			            HttpResponse httpResponse = http.execute(httpRequest);
	    				int status_code = httpResponse.getStatusLine().getStatusCode();
	    				Log.e("QQQQ", "http status code return: " + status_code);
	    				int retryTimes = 10;
	    				// Same retry rule as in postData: up to ten re-sends while the status is
	    				// not 200, each preceded by consume. The log line here also records the
	    				// url, so repeated failures can be traced to an endpoint.
	    				while(retryTimes > 0 && status_code != 200){
	    					consume(httpResponse);
	    					httpResponse = http.execute(httpRequest);
	    					status_code = httpResponse.getStatusLine().getStatusCode();
	    					Log.e("QQQQ", "doPostDataWithJson http status code return the: " + (10 - retryTimes) + " times: " + status_code + " url: " + url);
	    					retryTimes--;
	    				}
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}finally{
		    			http.getConnectionManager().shutdown();
		    		}
				}
				
			});
			postThread.start();
			// This toast is shown on the calling thread right after start, before any answer and
			// whatever the status turns out to be, so the caller must be on a looper thread such
			// as the UI thread.
			if(showToast){
				Toast.makeText(current, R.string.common_send_sucess, Toast.LENGTH_SHORT).show();
			}
			result ++;
		}
		return result;
	}
	
	/**
	 * Blocking POST on the calling thread: it waits for the answer or for the retries to end, so
	 * it belongs on a worker thread. Returns the body of the first 200 answer, or "" when there is
	 * no connection, the retries run out or anything throws.
	 */
	public static String doPostWithResponse(Context current, final String dataStr, final String url){
		String result = "";
		if(!ErrorHelper.checkInternetConnection(current)){
			return result;
		}
		HttpClient http = new DefaultHttpClient();
		HttpConnectionParams.setSoTimeout(http.getParams(),
				10 * 1000);

		HttpPost httpRequest = new HttpPost(url);
		 
		try {
			StringEntity str_entity = new StringEntity(dataStr, HTTP.UTF_8);
			httpRequest.setEntity(str_entity);  
			HttpResponse httpResponse=http.execute(httpRequest);
			int status_code = httpResponse.getStatusLine().getStatusCode();
			Log.e("QQQQ", "doPostWithResponse http status code return: " + status_code);
			int retryTimes = 10;
			// Each pass checks the remaining count before the status, then either returns the 200
			// body, gives up with "", or sends again. Example: 500 then 200 returns the second
			// body with retryTimes at 9.
			while(true){
				if(retryTimes <= 0)
				{
					return result;
				}
				if(status_code == 200){
					// EntityUtils.toString reads the whole entity into memory and decodes it with
					// the charset from the response headers, or the library default when none is
					// given.
					return EntityUtils.toString(httpResponse.getEntity());
				}
				consume(httpResponse);
				httpResponse = http.execute(httpRequest);
				status_code = httpResponse.getStatusLine().getStatusCode();
				Log.e("QQQQ", "doPostWithResponse http status code return the: " + (10 - retryTimes) + " times: " + status_code);
				retryTimes--;
			}
		} catch (Exception e) {
			e.printStackTrace();
    	}
		return result;
	}
	
	/**
	 * Blocking GET with the same rules as doPostWithResponse: it returns the first 200 body, or ""
	 * with no connection or after ten failed retries. Only encoding, parse and I/O exceptions are
	 * caught; read and connect timeouts are IOException subclasses, so they also end in "".
	 */
	public static String getHttpResult(Context current, final String url){
		String result = "";
		if(ErrorHelper.checkInternetConnection(current)){
			HttpClient http = new DefaultHttpClient();
			HttpConnectionParams.setSoTimeout(http.getParams(),
    				10 * 1000);

    		HttpGet httpRequest =new HttpGet(url);
    		 
    		try {
    			HttpResponse httpResponse=http.execute(httpRequest);
    			int status_code = httpResponse.getStatusLine().getStatusCode();
    			Log.e("QQQQ", "getHttpResult http status code return: " + status_code);
    			int retryTimes = 10;
    			// Example: a 404 answer on every try leads to ten re-sends with retryTimes falling
    			// from 10 to 0, then the method returns the empty string.
    			while(true){
    				if(retryTimes <= 0)
    				{
    					return result;
    				}
    				if(status_code == 200){
    					return EntityUtils.toString(httpResponse.getEntity());
    				}
    				consume(httpResponse);
    				httpResponse = http.execute(httpRequest);
    				status_code = httpResponse.getStatusLine().getStatusCode();
    				Log.e("QQQQ", "getHttpResult http status code return the: " + (10 - retryTimes) + " times: " + status_code);
    				retryTimes--;
    			}
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		} catch (ParseException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
		}
		return result;
	}
	
	
	
	/**
	 * marketId is appended in decimal to the comment prefix; the answer comes back through
	 * doGetFromMarketsServer as what 112.
	 */
	public static int doGetMarketsComment(final Context current, final Handler handler, final int marketId){
		return doGetFromMarketsServer(current, handler, getMarketsCommentStrUrl + marketId);
	}
	
	/**
	 * chooseArea is appended as is, so the caller must pass text already fit for a query string;
	 * the answer comes back as what 112.
	 */
	public static int doGetMarketsList(final Context current, final Handler handler, final String chooseArea){
		return doGetFromMarketsServer(current, handler, getMarketsStrUrl + chooseArea);
	}
	/**
	 * Fetches one restaurant record by index from a fixed host that is not among the constants
	 * above. A non-empty 200 body goes to the handler as what 1, and any exception sends an empty
	 * what 0 message. Returns 1 once the thread starts, or 0 without a connection.
	 */
	public static int doGetSingleStoreInfoFromServer(final Context current,
			final Handler handler, final String index) {
		int result = 0;
		if (!ErrorHelper.checkInternetConnection(current)) {
			return result;
		}
		Thread fetchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				// index is appended to the path unchanged, so it must already be valid as a path
				// segment.
				final String url = "http://203.0.113.10/api/restaurants/" + index;
				HttpParams httpParams = http.getParams();
				HttpConnectionParams.setSoTimeout(httpParams,
	    				10 * 1000);

	    		HttpGet httpRequest =new HttpGet(url);
	    		 
	    		try {
	    			// The request is given the client's parameter set, which carries the
	    			// ten-second read timeout.
	    			httpRequest.setParams(httpParams);
	    			HttpResponse httpResponse=http.execute(httpRequest);
	    			int status_code = httpResponse.getStatusLine().getStatusCode();
	    			Log.e("QQQQ", "doGetStatistic http status code return: " + status_code);
	    			int retryTimes = 10;
	    			// This local result hides the method's int result; it stays null unless a 200
	    			// body is read.
	    			String result = null;
	    			while(true){
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200){
	    					result = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = http.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				retryTimes--;
	    			}
	    			// An empty body, or null after exhausted retries, sends nothing at all, so a
	    			// receiver waiting for what 1 or what 0 gets neither message in that case.
	    			if(result != null && result.length() != 0 && handler != null){
	    				Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
	    			}
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    			if(handler != null) handler.sendEmptyMessage(0);
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    			if(handler != null) handler.sendEmptyMessage(0);
	    		} catch (Exception e) {
					e.printStackTrace();
					if(handler != null) handler.sendEmptyMessage(0);
	    		}
			}

		});
		
		fetchThread.start();
		result ++;
		return result;
	}
	/**
	 * Shared GET for the markets server, used by doGetMarketsComment and doGetMarketsList. A
	 * non-empty 200 body is sent as what 112, encoding, parse and I/O failures as an empty what 0
	 * message, and exhausted retries or an empty body send nothing. Returns 1 once the thread
	 * starts, or 0 without a connection.
	 */
	public static int doGetFromMarketsServer(final Context current, final Handler handler, final String url) {
		Log.e("QQQQ", "sending get statistic to server...");
		int result = 0;
		if (!ErrorHelper.checkInternetConnection(current)) {
			return result;
		}
		Thread fetchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpParams httpParams = http.getParams();
				HttpConnectionParams.setSoTimeout(httpParams,
	    				10 * 1000);

	    		HttpGet httpRequest =new HttpGet(url);
	    		 
	    		try {
	    			httpRequest.setParams(httpParams);
	    			HttpResponse httpResponse=http.execute(httpRequest);
	    			int status_code = httpResponse.getStatusLine().getStatusCode();
	    			Log.e("QQQQ", "doGetStatistic http status code return: " + status_code);
	    			int retryTimes = 10;
	    			String result = null;
	    			// Example: 500, 500, 200 reads the third answer after two retries, leaving
	    			// retryTimes at 8.
	    			while(true){
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200){
	    					result = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = http.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				retryTimes--;
	    			}
	    			if(result != null && result.length() != 0 && handler != null){
	    				Message msg = new Message();
						msg.what = 112;
						msg.obj = result;
						handler.sendMessage(msg);
	    			}
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    			if(handler != null) handler.sendEmptyMessage(0);
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    			if(handler != null) handler.sendEmptyMessage(0);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			if(handler != null) handler.sendEmptyMessage(0);
	    		}
			}

		});
		
		fetchThread.start();
		result ++;
		return result;
	}
	

	/**
	 * Signs in with a Facebook id and token, sending the local favorites and blog favorites with
	 * the request, each wrapped with the current time in milliseconds. There is a single request
	 * with no retries: a 200 sends what 101 with the body, and any other status or exception sends
	 * what 100. handler is used without a null check, so it must not be null.
	 */
	public static int doFBSignin(final Context context, final Handler handler,
			final String id, final String token) {
		Log.e("QQQQ", "doFBSignin to server...");
		int result = 0;
		if (!ErrorHelper.checkInternetConnection(context)) {
			return result;
		}
		Thread fetchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpConnectionParams
						.setSoTimeout(http.getParams(), 10 * 1000);
				
				HttpPost httpRequest = new HttpPost(userFBSigninUrl);
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("fbid", id);
					jObj.put("token", token);
					
					JSONObject fObj = new JSONObject();
					// The favorite data is put as a String from FavoriteManager while
					// blog_favorite data is put as a JSONArray, so in the sent JSON favorite.data
					// is a quoted string and blog_favorite.data is an array.
					String favStr = FavoriteManager.getFavJsonArrFromLocal(context);
					fObj.put("data", favStr);
					// The two timestamps come from separate currentTimeMillis calls, so they can
					// differ by a few milliseconds.
					fObj.put("timestamp", System.currentTimeMillis());
					jObj.put("favorite", fObj);
					
					JSONObject bfObj = new JSONObject();
					JSONArray blogFavObj = BlogFavoriteManager.getFavoriteFoodNoteArr(context);
					bfObj.put("data", blogFavObj);
					bfObj.put("timestamp", System.currentTimeMillis());
					jObj.put("blog_favorite", bfObj);
					
					Log.d("dd", "JSON===============");
					
					// The body is sent as UTF-8 with no content type set, unlike
					// doPostDataWithJson, which marks it application/json.
					StringEntity str_entity = new StringEntity(
							jObj.toString(), HTTP.UTF_8);
					
					httpRequest.setEntity(str_entity);
			        
					HttpResponse httpResponse = http.execute(httpRequest);

					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					Log.d("dd", "statusCode: " + statusCode);
					if (statusCode == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());

						Message message = new Message();
						message.what = 101;
						message.obj = strResult;
						handler.sendMessage(message);

					} else {
						Message message = new Message();
						message.what = 100;
						handler.sendMessage(message);
					}
				} catch (ConnectTimeoutException e) {
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				}
			}

		});

		fetchThread.start();
		result++;
		return result;
	}
	

	/**
	 * Same request shape as doFBSignin, with email, username and password in place of fbid and
	 * token. Success is what 103 with the body, and every failure is what 100; handler must not be
	 * null.
	 */
	public static int doRegister(final Context context, final Handler handler,
			final String email,
			final String name, final String password) {
		Log.e("QQQQ", "doRegister to server...");
		int result = 0;
		if (!ErrorHelper.checkInternetConnection(context)) {
			return result;
		}
		Thread fetchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpConnectionParams
						.setSoTimeout(http.getParams(), 10 * 1000);

				HttpPost httpRequest = new HttpPost(userRegisterUrl);
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("email", email);
					jObj.put("username", name);
					jObj.put("password", password);
					
					// The favorites and blog favorites go along with the registration in the same
					// two wrapped objects as in doFBSignin.
					JSONObject fObj = new JSONObject();
					String favStr = FavoriteManager.getFavJsonArrFromLocal(context);
					fObj.put("data", favStr);
					fObj.put("timestamp", System.currentTimeMillis());
					jObj.put("favorite", fObj);
					
					JSONObject bfObj = new JSONObject();
					JSONArray blogFavArr = BlogFavoriteManager.getFavoriteFoodNoteArr(context);
					bfObj.put("data", blogFavArr);
					bfObj.put("timestamp", System.currentTimeMillis());
					jObj.put("blog_favorite", bfObj);
					
					Log.d("dd", "JSON===============");
					
					StringEntity str_entity = new StringEntity(
							jObj.toString(), HTTP.UTF_8);
					
					httpRequest.setEntity(str_entity);
			        
					HttpResponse httpResponse = http.execute(httpRequest);

					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					Log.d("dd", "statusCode: " + statusCode);
					if (statusCode == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());

						Message message = new Message();
						message.what = 103;
						message.obj = strResult;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 100;
						handler.sendMessage(message);
					}
				} catch (ConnectTimeoutException e) {
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				}
			}

		});

		fetchThread.start();
		result++;
		return result;
	}
	
	/**
	 * Posts only email and password, with no favorites, in one attempt. A 200 sends what 102 with
	 * the body, any other status or exception sends what 100; handler must not be null.
	 */
	public static int doEmailLogin(final Context context, final Handler handler,
			final String email, final String password) {
		Log.e("QQQQ", "doEmailLogin to server...");
		int result = 0;
		if (!ErrorHelper.checkInternetConnection(context)) {
			return result;
		}
		Thread fetchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpConnectionParams
						.setSoTimeout(http.getParams(), 10 * 1000);

				HttpPost httpRequest = new HttpPost(userSigninUrl);
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("email", email);
					jObj.put("password", password);
					StringEntity str_entity = new StringEntity(
							jObj.toString(), HTTP.UTF_8);
					
					httpRequest.setEntity(str_entity);
			        
					HttpResponse httpResponse = http.execute(httpRequest);

					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					Log.d("dd", "statusCode: " + statusCode);
					if (statusCode == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());

						Message message = new Message();
						message.what = 102;
						message.obj = strResult;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 100;
						handler.sendMessage(message);
					}
				} catch (ConnectTimeoutException e) {
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				}
			}

		});

		fetchThread.start();
		result++;
		return result;
	}
	
	/**
	 * Posts the token to the favorite endpoint on a worker thread in a single attempt, without a
	 * handler. Returns 1 once the thread starts, or 0 without a connection; failures end silently
	 * inside the worker.
	 */
	public static int doGetUserFavoriteFromCloud(final Context current, final String token){
		Log.e("QQQQ", "sending get statistic to server...");
		int result = 0;
		if (!ErrorHelper.checkInternetConnection(current)) {
			return result;
		}
		Thread fetchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpConnectionParams
				.setSoTimeout(http.getParams(), 10 * 1000);

	    		HttpPost httpRequest = new HttpPost(getUserFavoriteUrl);
	    		try {
					JSONObject jObj = new JSONObject();
					jObj.put("token", token);
					
					StringEntity str_entity = new StringEntity(
							jObj.toString(), HTTP.UTF_8);
					
					httpRequest.setEntity(str_entity);
			        
					HttpResponse httpResponse = http.execute(httpRequest);

					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					Log.d("dd", "statusCode: " + statusCode);
					if (statusCode == 200) {
						EntityUtils.toString(httpResponse
								.getEntity());
					}
				} catch (ConnectTimeoutException e) {
				} catch (Exception e) {
				}
			}

		});
		
		fetchThread.start();
		result ++;
		return result;
	}
	
	/**
	 * Fetches url with retries and stores any non-empty body through FoodsDataOperator's shared
	 * instance. There is no handler, so the result is seen only through that store, and a failure
	 * leaves the stored value as it was.
	 */
	public static int doGetEmergency(final Context current, final String url){
		Log.e("QQQQ", "sending get emergency to server...");
		int result = 0;
		if (!ErrorHelper.checkInternetConnection(current)) {
			return result;
		}
		Thread fetchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpParams httpParams = http.getParams();
				HttpConnectionParams.setSoTimeout(httpParams,
	    				10 * 1000);

	    		HttpGet httpRequest =new HttpGet(url);
	    		 
	    		try {
	    			httpRequest.setParams(httpParams);
	    			HttpResponse httpResponse=http.execute(httpRequest);
	    			int status_code = httpResponse.getStatusLine().getStatusCode();
	    			Log.e("QQQQ", "doGetEmergency http status code return: " + status_code);
	    			int retryTimes = 10;
	    			String itemsStr = null;
	    			while(true){
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200){
	    					itemsStr = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = http.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				retryTimes--;
	    			}
	    			// A null body after exhausted retries, or an empty body, skips the write, so
	    			// the store keeps its previous content.
	    			if(itemsStr != null && itemsStr.length() != 0){
	    				Log.e("QQQQ", "saving emergency to db");
	    				FoodsDataOperator.getInstance().setEmergencyToDB(itemsStr);
	    			}
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
			}

		});
		
		fetchThread.start();
		result ++;
		return result;
	}
	
	/**
	 * Fetches the store list and passes the body to GomajiHelper twice: first to build its
	 * in-memory JSON object, then to cache the text locally through current. Returns 1 once the
	 * thread starts, or 0 without a connection.
	 */
	public static int doGetGomajiInfo(final Context current){
		Log.e("QQQQ", "sending get gomaji info to server...");
		int result = 0;
		if (!ErrorHelper.checkInternetConnection(current)) {
			return result;
		}
		Thread fetchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpParams httpParams = http.getParams();
				HttpConnectionParams.setSoTimeout(httpParams,
	    				10 * 1000);

	    		HttpGet httpRequest =new HttpGet(getAllGomajiInfoStrUrl);
	    		 
	    		try {
	    			httpRequest.setParams(httpParams);
	    			HttpResponse httpResponse=http.execute(httpRequest);
	    			int status_code = httpResponse.getStatusLine().getStatusCode();
	    			Log.e("QQQQ", "doGetGoamjiInfo http status code return: " + status_code);
	    			int retryTimes = 10;
	    			String totalGomajiInfoStr = null;
	    			while(true)
	    			{
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200)
	    				{
	    					totalGomajiInfoStr = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = http.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				retryTimes--;
	    			}
	    			// After ten failed retries totalGomajiInfoStr is still null, and that null is
	    			// what both GomajiHelper calls receive.
	    			GomajiHelper.initGomajiJSONObj(totalGomajiInfoStr);
	    			GomajiHelper.setGomajiCacheStrToLocal(current, totalGomajiInfoStr);
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		
		fetchThread.start();
		result ++;
		return result;
	}
	
	/**
	 * Posts {"_id": index} to the suggestion menu endpoint on a worker thread and sends the answer
	 * to handler as a Message whose what stays 0. Returns "" after sending an empty message if the
	 * JSON cannot be built; otherwise it returns null as soon as the thread starts, with no
	 * connectivity check first.
	 */
	public static String doGetItemMenu(final String index, final Handler handler){

		Log.e("QQQQ", "sending get menu to server...");
		JSONObject obj = new JSONObject();
		try {
			obj.put("_id", index);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
			return "";
		}
		final String postStr = obj.toString(); 
		Thread fetchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpParams httpParams = http.getParams();
				// The index is also stored under UserCommentHandler.ITEM_INDEX in the client's
				// parameters, which the request takes over at setParams below.
				httpParams.setParameter(UserCommentHandler.ITEM_INDEX, index);
				HttpConnectionParams.setSoTimeout(httpParams,
	    				10 * 1000);

	    		HttpPost httpRequest = new HttpPost(getSuggestionMenuUrl);
	    		httpRequest.getParams().setParameter("http.protocol.expect-continue", false);
	    		 
	    		try {
	    			httpRequest.setParams(httpParams);
	    			StringEntity str_entity = new StringEntity(postStr, HTTP.UTF_8);
	    			httpRequest.setEntity(str_entity);  
	    			HttpResponse httpResponse=http.execute(httpRequest);
	    			int status_code = httpResponse.getStatusLine().getStatusCode();
	    			Log.e("QQQQ", "getSuggestionMenu http status code return: " + status_code);
	    			int retryTimes = 10;
	    			String menuJSONStr = null;
	    			// Example: 502 then 200 logs one retry as "the: 0 times" and reads the second
	    			// answer, leaving retryTimes at 9.
	    			while(true)
	    			{
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200){
	    					menuJSONStr = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = http.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				Log.e("QQQQ", "getSuggestionMenu http status code return the: " + (10 - retryTimes) + " times: " + status_code);
	    				retryTimes--;
	    			}
	    			// what is 0 here as in the error messages, so obj is the only difference: the
	    			// menu body on success, null after ten failed retries or on any caught
	    			// exception.
	    			if(handler != null){
	    				Message msg = new Message();
						msg.obj = menuJSONStr;
						handler.sendMessage(msg);
	    			}
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		}
			}

		});
		
		fetchThread.start();
		return null;
	}
	
	/**
	 * Fetches the user messages for index by GET on a worker thread, without a connectivity check,
	 * and sends the body as obj with what 0. obj is null when retries run out or a caught
	 * exception occurs; the method itself always returns null.
	 */
	public static String doGetItemMsg(final String index, final Handler handler){

		Log.e("QQQQ", "sending get msg to server...");
		Thread fetchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpParams httpParams = http.getParams();
				httpParams.setParameter(UserCommentHandler.ITEM_INDEX, index);
				HttpConnectionParams.setSoTimeout(httpParams,
	    				10 * 1000);

	    		// The address is built from a literal equal to getSingleMsgUrlPrefix, with index
	    		// appended unchanged.
	    		final String msgUrl = "http://dining.example/food/get_user_messages_by_id.php?_id=" + index;
	    		HttpGet httpRequest = new HttpGet(msgUrl);
	    		httpRequest.getParams().setParameter("http.protocol.expect-continue", false);
	    		 
	    		try {
	    			httpRequest.setParams(httpParams);
	    			HttpResponse httpResponse=http.execute(httpRequest);
	    			int status_code = httpResponse.getStatusLine().getStatusCode();
	    			Log.e("QQQQ", "getMsg http status code return: " + status_code);
	    			int retryTimes = 10;
	    			String msgJSONStr = null;
	    			while(true)
	    			{
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200){
	    					msgJSONStr = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = http.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				retryTimes--;
	    			}
	    			if(handler != null){
	    				final Message msg = new Message();
						msg.obj = msgJSONStr;
						handler.sendMessage(msg);
	    			}
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		}
			}

		});
		
		fetchThread.start();
		return null;
	}
	
	/**
	 * Fetches the latest version code text on a worker thread. Success sends callBackId as what
	 * and the body as obj, so a receiver can only tell success from the what 0 error message if
	 * callBackId is not 0. After ten failed retries the message still carries callBackId, with a
	 * null obj.
	 */
	public static String doGetLatestVersionCode(final Handler handler, final int callBackId){

		Log.e("QQQQ", "sending get version code to server...");
		Thread fetchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpParams httpParams = http.getParams();
				HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

	    		HttpGet httpRequest = new HttpGet(getLatestVersionCodeUrl);
	    		httpRequest.getParams().setParameter("http.protocol.expect-continue", false);
	    		 
	    		try {
	    			httpRequest.setParams(httpParams);
	    			HttpResponse httpResponse=http.execute(httpRequest);
	    			int status_code = httpResponse.getStatusLine().getStatusCode();
	    			int retryTimes = 10;
	    			String versionCode = null;
	    			while(true)
	    			{
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200){
	    					versionCode = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = http.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				retryTimes--;
	    			}
	    			
	    			if(handler != null){
	    				final Message msg = new Message();
	    				msg.what = callBackId;
						msg.obj = versionCode;
						handler.sendMessage(msg);
	    			}
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		}
			}

		});
		
		fetchThread.start();
		return null;
	}
	
	
	
	/**
	 * Fetches the photo info for index by GET, without a connectivity check or a timeout setting,
	 * and sends the body as obj. index must hold decimal integer text, since it is parsed into
	 * arg1 for the receiver.
	 */
	public static String doGetItemInfo(final String index, final Handler handler, final String photoUrl){
		Log.e("QQQQ", "sending get photo info HTTP request to server...");
		Thread fetchThread = new Thread(new Runnable(){
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				final String photoInfoUrl = HttpHelper.getItemPhotoByIdPrefix + index;
				HttpGet httpRequest = new HttpGet(photoInfoUrl);
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					int status_code = httpResponse.getStatusLine().getStatusCode();
					Log.e("QQQQ", "http GET request get status code return: " + status_code);
					String responseStr = null;
	    			int retryTimes = 10;
	    			while(true)
	    			{
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200){
	    					responseStr = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = httpClient.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				Log.e("QQQQ", "getMsg http status code return the: " + (10 - retryTimes) + " times: " + status_code);
	    				retryTimes--;
	    			}
	    			
					if(handler != null){
	    				final Message msg = new Message();
						msg.obj = responseStr;
						// arg1 lets the receiver match the answer to its item when several fetches
						// run at once; for example, index "42" arrives as arg1 42.
						msg.arg1 = Integer.parseInt(index);
						handler.sendMessage(msg);
	    			}
				} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		}
			}
		});
		
		fetchThread.start();
		return null;
	}
	
	/**
	 * Same fetch as doGetItemInfo, but the message carries only the body and no arg1, so the
	 * receiver cannot tell concurrent answers apart by item.
	 */
	public static String doGetSinglePhoto(final String index, final Handler handler, final String photoUrl){
		Log.e("QQQQ", "sending get photo to server...");
		Thread fetchThread = new Thread(new Runnable(){
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				// The address is a literal equal to getItemPhotoByIdPrefix with index appended, so
				// it does not follow changes to that constant.
				final String photoInfoUrl = "http://dining.example/food/get_item_photo.php?_id=" + index;
				HttpGet httpRequest = new HttpGet(photoInfoUrl);
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					int status_code = httpResponse.getStatusLine().getStatusCode();
					Log.e("QQQQ", "http GET request get status code return: " + status_code);
					String responseStr = null;
	    			int retryTimes = 10;
	    			while(true)
	    			{
	    				if(retryTimes <= 0)
	    				{
	    					break;
	    				}
	    				if(status_code == 200){
	    					responseStr = EntityUtils.toString(httpResponse.getEntity());
	    					break;
	    				}
	    				consume(httpResponse);
	    				httpResponse = httpClient.execute(httpRequest);
	    				status_code = httpResponse.getStatusLine().getStatusCode();
	    				
	    				Log.e("QQQQ", "doGetSinglePhoto http status code return the: " + (10 - retryTimes) + " times: " + status_code);
	    				retryTimes--;
	    			}
	    			
					if(handler != null){
	    				final Message msg = new Message();
						msg.obj = responseStr;
						handler.sendMessage(msg);
	    			}
				} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			handler.sendEmptyMessage(0);
	    		}
			}
		});
		
		fetchThread.start();
		return null;
	}

	/** Reads what is left of an answer, so its connection can take the next request. */
	private static void consume(HttpResponse httpResponse) throws IOException {
		// An answer without an entity, such as one carrying no body, has nothing to read and is
		// skipped.
		if(httpResponse.getEntity() != null){
			httpResponse.getEntity().consumeContent();
		}
	}
}
