package com.pelrovel.app.delicacy.business;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-store counts of list views, detail opens and phone calls, kept in memory and flushed as a
 * JSON array.
 */
public class UserBehaviorHelper {
	
	private static UserBehaviorHelper instance;
	
	private Context context;
	
	/**
	 * key: store id, value: POJO
	 */
	private HashMap<String, ClickEventPOJO> countRecorder;	
	
	/**
	 * Lazily created; the Context from the first call is kept and later ones are ignored.
	 */
	public static UserBehaviorHelper sharedInstance(Context context){
		if (instance == null) {
			instance = new UserBehaviorHelper(context);
		}	
		return instance;
	}

	public UserBehaviorHelper(Context mContext){
		context = mContext;
	}
	
	private HashMap<String, ClickEventPOJO> getCountRecorder(){
		if (countRecorder == null) {
			countRecorder = new HashMap<String, ClickEventPOJO>();
		}
		return countRecorder;
	}
	
	/**
	 * get a POJO by the index(store id)
	 * @param index
	 */
	private ClickEventPOJO getPojoByIndex(String index){
		// An unseen store gets a fresh zeroed POJO, which is stored only by the caller's put.
		ClickEventPOJO pojo = getCountRecorder().get(index);
		if (pojo == null) {
			pojo = new ClickEventPOJO();
		}
		
		return pojo;
	}
	
	/**
	 * check if the flush operation is needed
	 * controll the number of elements in the count recorder, 
	 * basically, it should be flushed if the count is large
	 */
	private void checkIfFlushNeeded(){
		// Runs before each add, so the map holds at most 6 stores: 5 remain, the sixth is added,
		// and the next add flushes first.
		if (getCountRecorder().size() > 5) {
			flushRecorder();
		}
	}
	
	/**
	 * when user viewed the list or viewpager
	 * @param index
	 */
	public void addViewedCount(String index){
		checkIfFlushNeeded();
		ClickEventPOJO pojo = getPojoByIndex(index);
		pojo.setViewedCount(pojo.getViewedCount() + 1);
		pojo.setIndex(index);
		getCountRecorder().put(index, pojo);
	}
	
	/**
	 * when user clicked a phone call
	 * @param index
	 */
	public void addPhonedCount(String index){
		checkIfFlushNeeded();
		ClickEventPOJO pojo = getPojoByIndex(index);
		pojo.setPhonedCount(pojo.getPhonedCount() + 1);
		pojo.setIndex(index);
		getCountRecorder().put(index, pojo);
	}
	
	/**
	 * when user dig into the detail of a store
	 * @param index
	 */
	public void addDetailCount(String index){
		checkIfFlushNeeded();
		ClickEventPOJO pojo = getPojoByIndex(index);
		pojo.setDetailCount(pojo.getDetailCount() + 1);
		// Opening a detail also counts as a view, so list_view includes page_view.
		pojo.setViewedCount(pojo.getViewedCount() + 1); //add the viewed count also
		pojo.setIndex(index);
		getCountRecorder().put(index, pojo);
	}
	
	/**
	 * flush it
	 */
	public void flushRecorder(){
		if (countRecorder != null && countRecorder.size() != 0) {
			JSONArray arr = new JSONArray();
			for(ClickEventPOJO pojo : getCountRecorder().values()) {
				JSONObject obj = getPojoJsonObj(pojo);
				arr.put(obj);
			}
			
			//clear it
			countRecorder.clear();
			
			String recordJsonStr = arr.toString();
			sendFinalRecordJsonStr(recordJsonStr);
		}
	}
	
	/**
	 * log the final json string
	 * @param jsonStr
	 */
	private void sendFinalRecordJsonStr(String jsonStr){
		Log.e("QQQQ", "click count flushed: " + jsonStr);
	}
	
	/**
	 * get a JSONObject from a ClickEventPOJO
	 */
	private JSONObject getPojoJsonObj(ClickEventPOJO pojo){
		JSONObject result = new JSONObject();
		
		try {
			// Maps fields to keys: viewed to list_view, detail to page_view, phoned to phone_call.
			result.put("_id", pojo.getIndex());
			result.put("list_view", pojo.getViewedCount());
			result.put("page_view", pojo.getDetailCount());
			result.put("phone_call", pojo.getPhonedCount());
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
}
