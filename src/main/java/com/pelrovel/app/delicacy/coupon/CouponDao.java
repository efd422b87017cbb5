/*
 * Supplies sample coupon data: a fixed JSON-style text constant, plus a lookup that returns one
 * hard-coded coupon. getCouponItemById fills a JSONObject with string values and passes its text
 * to the CouponItemPojo constructor. The id argument is not read, so every call returns an equal
 * coupon.
 */
package com.pelrovel.app.delicacy.coupon;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDao {
	
	/**
	 * Keys and values here are unquoted, unlike the quoted text that getCouponItemById produces.
	 */
	public static final String MOCK_SINGLE_COUPON_JSONSTR = "{"
			+ "INFO_COUPON_ID:1,INFO_NAME:大目壽司店,"
			+ "INFO_PHONE:02-1234567,INFO_ADDRESS:台北市士林區中山北路七段1號,"
			+ "INFO_LONGITUDE:121.2121,INFO_LATITUDE:23.2323,INFO_DISTANCE:300,"
			+ "INFO_COVER:http://pic.example/blogger/1398655880-336803295.jpg,INFO_MAPPING_INDEX:101,"
			+ "INFO_DES:店家文字介紹,INFO_KEYWORD:日式;定食;壽司;有停車位;有網路,"
			+ "INFO_REMARK:備註,"
			+ "COUPON_NAME:200元現金抵用券,COUPON_MAX_COUNT:10,"
			+ "COUPON_RESTRICTION:遇包場活動不可使用 or 第二人低消100元,COUPON_ORI_PRICE:200元,"
			+ "COUPON_SALE_PRICE:100元,COUPON_USABLE_TIME:11:00 - 22:00,"
			+ "COUPON_USABLE_DAY:1,"
			+ "SOCIAL_GOOD_NUM:10,SOCIAL_SCORE:60,SOCIAL_MSG_NUM:4,"
			+ "SOCIAL_FOODNOTE_INFO:[],"
			+ "COUPON_TODAY_REMAIN:5,"
			+ "COUPON_FUTURE_REMAIN:[1,2,3,4,5,6,7,8,9,10,11,12,13,14]}";
	
	public static CouponItemPojo getCouponItemById(String id){
		JSONObject mockItem = new JSONObject();
		try {
			// Every value, numbers included, is put as a String, so the generated JSON text quotes
			// them all.
			mockItem.put("INFO_COUPON_ID", "1");
			mockItem.put("INFO_NAME", "大目壽司店");
			mockItem.put("INFO_PHONE","02-1234567");
			mockItem.put("INFO_ADDRESS", "台北市士林區中山北路七段1號");
			mockItem.put("INFO_LONGITUDE", "121.2121");
			mockItem.put("INFO_LATITUDE", "23.2323");
			mockItem.put("INFO_DISTANCE", "300");
			mockItem.put("INFO_COVER", "http://pic.example/blogger/1398655880-336803295.jpg");
			mockItem.put("INFO_MAPPING_INDEX", "101");
			mockItem.put("INFO_DES", "店家文字介紹");
			mockItem.put("INFO_KEYWORD", "日式;定食;壽司;有停車位;有網路");
			mockItem.put("INFO_REMARK", "旁有免費停車場 免費wify");
			mockItem.put("COUPON_NAME", "200元現金抵用券");
			mockItem.put("COUPON_MAX_COUNT", "10");
			mockItem.put("COUPON_RESTRICTION", "遇包場活動不可使用");
			mockItem.put("COUPON_ORI_PRICE", "200");
			mockItem.put("COUPON_SALE_PRICE", "100");
			mockItem.put("COUPON_USABLE_TIME", "11:00 - 22:00");
			mockItem.put("COUPON_USABLE_DAY", "1");
			mockItem.put("SOCIAL_GOOD_NUM", "10");
			mockItem.put("SOCIAL_SCORE", "60");
			mockItem.put("SOCIAL_MSG_NUM", "5");
			// The two list fields are strings shaped like arrays, so the output holds them as
			// quoted strings rather than JSON arrays.
			mockItem.put("SOCIAL_FOODNOTE_INFO", "[]");
			mockItem.put("COUPON_TODAY_REMAIN", "5");
			mockItem.put("COUPON_FUTURE_REMAIN", "[1,2,3,4,5,6,7,8,9,10,11,12,13,14]");
		} catch (JSONException e) {
			// The exception is only printed; whatever was put so far is still wrapped and
			// returned.
			e.printStackTrace();
		}
		
		CouponItemPojo couponPojo = new CouponItemPojo(mockItem.toString());
		return couponPojo;
	}


}
