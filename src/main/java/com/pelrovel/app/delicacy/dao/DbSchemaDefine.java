/*
 * Names of the database file, the table and its columns, used by the queries and by the column
 * lookups in FoodsDataOperator.getItemPOJOFromCursor.
 */
package com.pelrovel.app.delicacy.dao;

public class DbSchemaDefine {

	public static final String DATABASE_NAME = "delicacy.db";
	public static final String TABLE_NAME = "delicacy";
	
	/**
	 * Android's CursorAdapter requires a column named _id.
	 */
	public static final String ITEM_INDEX = "_id";
	public static final String ITEM_COUNTY = "ITEM_COUNTY";
	public static final String ITEM_SECTION = "ITEM_SECTION";
	public static final String ITEM_NAME = "ITEM_NAME";
	public static final String ITEM_PHONE = "ITEM_PHONE";
	public static final String ITEM_ADDRESS = "ITEM_ADDRESS";
	public static final String ITEM_MENU = "ITEM_MENU";
	public static final String ITEM_OPEN_TIME = "ITEM_OPEN_TIME";
	public static final String ITEM_STAR_POINT = "ITEM_STAR_POINT";
	public static final String ITEM_REMARK = "ITEM_REMARK";
	public static final String ITEM_COMMENT = "ITEM_COMMENT";
	/**
	 * Read together with ITEM_LATITUDE and passed through StringEncrypter.decryptLong when rows
	 * become ItemPOJO.
	 */
	public static final String ITEM_LONGITUDE = "ITEM_LONGITUDE";
	public static final String ITEM_LATITUDE = "ITEM_LATITUDE";
	public static final String ITEM_FOODTYPE = "ITEM_FOODTYPE";
	public static final String ITEM_DISTANCE = "ITEM_DISTANCE";
	public static final String ITEM_REPORT_TIME = "ITEM_REPORT_TIME";
	public static final String ITEM_UNIQUE_ID = "ITEM_UNIQUE_ID";
	public static final String ITEM_STORE_SCORE = "ITEM_STORE_SCORE";
	
	public static final String ITEM_CONTACT_EMAIL = "ITEM_CONTACT_EMAIL";
	public static final String ITEM_BACKUP_CAHR = "ITEM_BACKUP_CAHR";// 預留
	public static final String ITEM_BACKUP_INT = "ITEM_BACKUP_INT";// 預留
	
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String ITEM_THUMB_NUM = "ITEM_THUMB_NUM";
}
