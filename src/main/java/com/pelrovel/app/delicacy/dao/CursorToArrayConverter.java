/*
 * Turns the rows of a query cursor into ItemPOJO objects through FoodsDataOperator's row mapper,
 * capped at a row count. One variant keeps every row; the other keeps only rows whose source
 * contains a fixed marker.
 */
package com.pelrovel.app.delicacy.dao;

import android.database.Cursor;

import java.util.ArrayList;

public class CursorToArrayConverter {
	public static final int MAX_ITEM_COUNT_200 = 200;
	public static final int MAX_ITEM_COUNT_1000 = 1000;
	public static final int MAX_ITEM_COUNT_10000 = 10000;

	/**
	 * A null or empty cursor gives an empty list. The cap works on cursor position: row 0 is
	 * always added, then rows are read while the position stays below maxCount. So maxCount 200
	 * yields positions 0 to 199, 200 items, and maxCount 0 still yields one item. The cursor is
	 * moved but not closed; the caller closes it.
	 */
	public static ArrayList<ItemPOJO> getArrayFromCursor(Cursor cursor,
			int maxCount) {
		if (cursor == null) {
			return new ArrayList<ItemPOJO>();
		} else {
			ArrayList<ItemPOJO> ret = new ArrayList<ItemPOJO>();
			if (!cursor.moveToFirst()) {
				return ret;
			}
			ItemPOJO pojo = FoodsDataOperator.getInstance()
					.getItemPOJOFromCursor(cursor);
			ret.add(pojo);
			while (cursor.moveToNext() && cursor.getPosition() < maxCount) {
				pojo = FoodsDataOperator.getInstance().getItemPOJOFromCursor(
						cursor);
				ret.add(pojo);
			}
			return ret;
		}

	}

	/**
	 * isLimit picks a cap of 1000 rows instead of 10000. The cap counts rows scanned, not rows
	 * kept, so fewer than limitNum items can come back even when more matching rows exist beyond
	 * the cap.
	 */
	public static ArrayList<ItemPOJO> getArrayFromCursorOnlyBlack(
			Cursor cursor, boolean isLimit) {

		int limitNum = MAX_ITEM_COUNT_10000;
		if (isLimit) {
			limitNum = MAX_ITEM_COUNT_1000;
		}

		if (cursor == null) {
			return new ArrayList<ItemPOJO>();
		} else {
			ArrayList<ItemPOJO> ret = new ArrayList<ItemPOJO>();
			if (!cursor.moveToFirst()) {
				return ret;
			}
			ItemPOJO pojo = FoodsDataOperator.getInstance()
					.getItemPOJOFromCursor(cursor);
			if (pojo.getSource().contains("食安")) {
				ret.add(pojo);
			}

			while (cursor.moveToNext() && cursor.getPosition() < limitNum) {
				pojo = FoodsDataOperator.getInstance().getItemPOJOFromCursor(
						cursor);
				if (pojo.getSource().contains("食安")) {
					ret.add(pojo);
				}

			}
			return ret;
		}

	}

}
