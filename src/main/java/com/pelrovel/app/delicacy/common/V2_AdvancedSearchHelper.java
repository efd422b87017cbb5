/*
 * Builds restaurant searches from a search-condition object and runs them against the local foods
 * database. It also supplies the county, section and food-type lists that the search screens
 * choose from. doQuery picks a keyword/area query or a distance query, depending on whether the
 * range equals SEARCH_NEARBY_RANGE_NOT_SPECIFIED and whether a center point is given. Both paths
 * first turn display labels into filter values through the convert methods. The distance path can
 * widen its range and writes the wider range back into the condition. The label arrays are read
 * from resources once and cached in static fields, and the section and sub-type tables are built
 * row by row so they line up with the county and base food-type arrays.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.main.V2_SearchConditionPojo;
import com.pelrovel.app.delicacy.map.GeoHelperInterface;

public class V2_AdvancedSearchHelper {

	/**
	 * Sort codes are read back from the condition by getSortType and handed unchanged to
	 * FoodsDataOperator, so what each one does is decided there.
	 */
	public static int SORT_TYPE_SORT_BY_GOOD_STORE = 0;
	public static int SORT_TYPE_SORT_BY_THUMB = 1;
	public static int SORT_TYPE_NOT_SORT = 2;
	public static int SORT_TYPE_SORT_BY_DISTANCE = 3;

	/**
	 * The widening steps in doQueryLocalDBInRange compare ranges with <, so these values must stay
	 * in increasing order. -1 marks a search with no distance limit, which doQuery sends to the
	 * keyword/area query instead.
	 */
	public static double SEARCH_NEARBY_RANGE_NOT_SPECIFIED = -1;
	public static double SEARCH_NEARBY_1KM = 0.0085;
	public static double SEARCH_NEARBY_3KM = 0.0250;
	public static double SEARCH_NEARBY_5KM = 0.0350;
	public static double SEARCH_NEARBY_10KM = 0.0700;
	public static double SEARCH_NEARBY_15KM = 0.1050;
	public static double SEARCH_NEARBY_LONG = 0.1300;

	/**
	 * These caches are filled on first use by the getAll, getBase and getAdvanced methods below
	 * and are never reloaded, so the Context of the first call decides which resource strings they
	 * hold.
	 */
	public static String[] countyArr = null;
	public static String[][] sectionArr = null;
	public static String[] foodTypeArr = null;
	public static String[][] advancedFoodTypeArr = null;

	/**
	 * This is the single shared condition that the title and print methods read. doQuery and
	 * doQueryFavorite work on whatever condition they are passed, which need not be this one.
	 */
	private static V2_SearchConditionPojo pojo = null;

	public static V2_SearchConditionPojo getSearchPojoInstance() {
		if (pojo == null) {
			pojo = new V2_SearchConditionPojo();
		}

		return pojo;
	}

	/**
	 * An existing object is reset in place, so any caller still holding the reference from
	 * getSearchPojoInstance also sees the initial values.
	 */
	public static V2_SearchConditionPojo resetSearchPojoInstance() {
		if (pojo != null) {
			pojo.resetToInitValue();
		} else {
			pojo = new V2_SearchConditionPojo();
		}

		return pojo;
	}

	/**
	 * An empty label, or one containing 全部 or 附近, becomes an empty string before it reaches
	 * queryByKeywords. A null argument throws NullPointerException.
	 */
	public static String convertCountyForSearch(String countyStr) {
		if (countyStr.length() == 0 || countyStr.contains("全部")
				|| countyStr.contains("附近")) {
			countyStr = "";
		}

		return countyStr;
	}

	/**
	 * Labels containing 公里 are emptied like the 全部 ones, so a distance choice never reaches the
	 * query as a section name.
	 */
	public static String convertSectionForSearch(String sectionStr) {
		if (sectionStr.length() == 0 || sectionStr.contains("全部")
				|| sectionStr.contains("公里")) {
			sectionStr = "";
		}

		return sectionStr;
	}

	// 一開始是秀basefoodtype，使用者點展開選項時，secondlayer的東西要是advancedType
	public static String convertFoodTypeForSearch(String foodTypeStr,
			String advancedFoodTypeStr) {
		// The advanced choice wins only when the base label is a real choice and the advanced one
		// is neither empty nor 全部. For example, base 中式料理 with advanced 全部 returns 中式料理, while any
		// other advanced label returns that advanced label.
		if (foodTypeStr.length() == 0 || foodTypeStr.contains("全部")) {
			foodTypeStr = "";
		} else {
			if (advancedFoodTypeStr.length() == 0
					|| advancedFoodTypeStr.contains("全部")) {
				foodTypeStr = foodTypeStr;
			} else {
				foodTypeStr = advancedFoodTypeStr;
			}
		}
		
		return foodTypeStr;
	}

	/**
	 * The checks run in order and the first substring match wins. Any non-empty label that matches
	 * none of them falls through to 網友推薦; a label containing VIP, for example, returns 月費.
	 */
	public static String convertSourceForSearch(String sourceStr) {
		if (sourceStr.length() == 0 || sourceStr.contains("全部")) {
			sourceStr = "";
		} else if (sourceStr.contains("精選")) {
			sourceStr = "精選";
		} else if (sourceStr.contains("VIP")) {
			sourceStr = "月費";
		} else if (sourceStr.contains("食尚")) {
			sourceStr = "無";
		} else if (sourceStr.contains("非凡")) {
			sourceStr = "非凡美食";
		} else {
			sourceStr = "網友推薦";
		}
		return sourceStr;
	}

	/**
	 * The favorite type is set on the passed condition and stays there after the call. This path
	 * always runs the keyword/area query, never the distance one.
	 */
	public static Cursor doQueryFavorite(Context context,
			V2_SearchConditionPojo pojo, int favoriteType) {
		Cursor mCursor;

		pojo.setFavoriteType(favoriteType);

		mCursor = V2_AdvancedSearchHelper.doQueryLocalDB(context, pojo);

		return mCursor;
	}

	/**
	 * bMinMaxMode is passed to the distance query and also turns off its range widening; on the
	 * keyword/area path it is ignored.
	 */
	public static Cursor doQuery(Context context, V2_SearchConditionPojo pojo,
			boolean bMinMaxMode, LatLng specifiedGeo) {
		Cursor mCursor;
		double range = pojo.getRange();

		if (range == SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
			// 如果不是搜尋附近的話，就直接去查DB
			// 但如果使用者有指定搜尋中心點，
			// 直接把搜尋距離設定為十公里，再去把搜尋中心點設到欲搜尋位置即可
			if (specifiedGeo != null) {
				// The range is written into the condition, so later calls to getRange return 10KM.
				// From this start only the 15KM widening step can still run; for example, a 10KM
				// query that returns 8 rows is re-run once at 15KM.
				pojo.setRange(SEARCH_NEARBY_10KM);
				mCursor = doQueryLocalDBInRange(context, pojo,
						SEARCH_NEARBY_10KM, bMinMaxMode, specifiedGeo);
			} else {
				mCursor = doQueryLocalDB(context, pojo);
			}
		} else {
			mCursor = doQueryLocalDBInRange(context, pojo, range, bMinMaxMode,
					specifiedGeo);
		}

		return mCursor;
	}

	// 搜尋附近
	private static Cursor doQueryLocalDBInRange(Context context,
			V2_SearchConditionPojo pojo, double range, boolean bMinMaxMode,
			LatLng specifiedGeo) {
		Cursor mCursor;
		double lastKnownLongitude = 0;
		double lastknownLatitude = 0;

		Log.e("QQQQ", "doQueryLocalDBInRange");

		// 如果沒有指定中心點，則用使用者現在所在地為中心點
		// 反之如果有指定中心點，取出該點的經緯度即可
		if (specifiedGeo == null) {
			GeoHelperInterface geoHelper = CommonUtils
					.getGeoHelper(context);

			// Without a geo helper both coordinates stay 0, and the query is centered on that
			// point.
			if (geoHelper != null) {
				lastKnownLongitude = geoHelper.getCurrentLongitude();
				lastknownLatitude = geoHelper.getCurrentLatitude();
			}
		} else {
			lastKnownLongitude = specifiedGeo.longitude;
			lastknownLatitude = specifiedGeo.latitude;
		}

		String foodTypeStr = convertFoodTypeForSearch(pojo.getBaseFoodType(),
				pojo.getAdvancedFoodType());
		String keyword = pojo.getKeyword();
		String sourceStr = convertSourceForSearch(pojo.getSource());
		int sortType = pojo.getSortType();

		// The first query uses the range it was handed, unchanged; only the steps below can
		// replace it.
		mCursor = FoodsDataOperator.getInstance(context).getNearbyItems(
				foodTypeStr, keyword, lastKnownLongitude, lastknownLatitude,
				range, false, sortType, bMinMaxMode, sourceStr);

		// 如果不是找最大值(bMinMaxMode)，就想辦法弄出些東西來
		if (!bMinMaxMode) {
			// From here each retry closes the previous cursor before replacing it, and stops once
			// a query returns more than ten rows. The retry ranges are fixed and only widen: a
			// search that got ten rows or fewer is re-run at 5KM, then 10KM, then 15KM, skipping
			// any that is not wider than the range already used. After 15KM the cursor is
			// returned however few rows it has.
			if (mCursor.getCount() <= 10 && range < SEARCH_NEARBY_5KM) {
				mCursor.close();
				range = SEARCH_NEARBY_5KM;
				mCursor = FoodsDataOperator.getInstance(context)
						.getNearbyItems(foodTypeStr, keyword,
								lastKnownLongitude, lastknownLatitude, range,
								false, sortType, bMinMaxMode, sourceStr);

				// Recording the widened range keeps the condition in step with the rows actually
				// returned.
				pojo.setRange(range);
			}

			if (mCursor.getCount() <= 10 && range < SEARCH_NEARBY_10KM) {
				mCursor.close();
				range = SEARCH_NEARBY_10KM;
				mCursor = FoodsDataOperator.getInstance(context)
						.getNearbyItems(foodTypeStr, keyword,
								lastKnownLongitude, lastknownLatitude, range,
								false, sortType, bMinMaxMode, sourceStr);

				pojo.setRange(range);
			}

			if (mCursor.getCount() <= 10 && range < SEARCH_NEARBY_15KM) {
				mCursor.close();
				range = SEARCH_NEARBY_15KM;
				mCursor = FoodsDataOperator.getInstance(context)
						.getNearbyItems(foodTypeStr, keyword,
								lastKnownLongitude, lastknownLatitude, range,
								false, sortType, bMinMaxMode, sourceStr);

				pojo.setRange(range);
			}
		}

		return mCursor;
	}

	/**
	 * Keyword/area query with no center point: coordinates 0, 0 and the not-specified range are
	 * passed, and county, section and favorite type do the filtering instead.
	 */
	private static Cursor doQueryLocalDB(Context context,
			V2_SearchConditionPojo pojo) {
		Cursor mCursor;

		String foodTypeStr = convertFoodTypeForSearch(pojo.getBaseFoodType(),
				pojo.getAdvancedFoodType());
		String keyword = pojo.getKeyword();
		int favoriteType = pojo.getFavoriteType();
		int sortType = pojo.getSortType();
		String sourceStr = convertSourceForSearch(pojo.getSource());
		String countyStr = convertCountyForSearch(pojo.getCounty());
		String sectionStr = convertSectionForSearch(pojo.getSection());

		mCursor = FoodsDataOperator.getInstance(context).queryByKeywords(
				foodTypeStr, keyword, favoriteType, sourceStr, countyStr,
				sectionStr, 0, 0, SEARCH_NEARBY_RANGE_NOT_SPECIFIED, sortType);

		return mCursor;
	}

	/**
	 * Logs only the shared condition, not one that was passed to doQuery.
	 */
	public static void printPOJO() {
		if (pojo == null) {
			Log.e("QQQQ", "pojo is null");
			return;
		}

		Log.e("QQQQ", "range:" + pojo.getRange() + "\nfoodType:"
				+ pojo.getFoodTypeDisplayStr() + "\nkeyword:"
				+ pojo.getKeyword() + "\nsortType:" + pojo.getSortType()
				+ "\nfavoriteType:" + pojo.getFavoriteType() + "\nsource:"
				+ pojo.getSourceDisplayStr() + "\ncounty:" + pojo.getCounty()
				+ "\nsection" + pojo.getSection());
	}

	/**
	 * The first match wins, so 附近 and 全部 are tested before the county names. The pairs 新竹縣/新竹市 and
	 * 嘉義縣/嘉義市 are matched on their full names because each pair shares a prefix. A county that
	 * matches nothing falls back to section_list_all.
	 */
	private static int getSectionIdByCounty(String countyStr) {
		int id = R.array.section_list_all;

		if (countyStr.contains("附近")) {
			id = R.array.section_list_nearby_range;
		} else if (countyStr.contains("全部")) {
			id = R.array.section_list_all;
		} else {
			if (countyStr.contains("台北")) {
				id = R.array.section_list_taipei;
			} else if (countyStr.contains("新北")) {
				id = R.array.section_list_new_taipei;
			} else if (countyStr.contains("台中")) {
				id = R.array.section_list_taichung;
			} else if (countyStr.contains("台南")) {
				id = R.array.section_list_tainan;
			} else if (countyStr.contains("高雄")) {
				id = R.array.section_list_ks;
			} else if (countyStr.contains("基隆")) {
				id = R.array.section_list_kl;
			} else if (countyStr.contains("宜蘭")) {
				id = R.array.section_list_il;
			} else if (countyStr.contains("花蓮")) {
				id = R.array.section_list_hl;
			} else if (countyStr.contains("台東")) {
				id = R.array.section_list_tt;
			} else if (countyStr.contains("桃園")) {
				id = R.array.section_list_ty;
			} else if (countyStr.contains("新竹縣")) {
				id = R.array.section_list_sj;
			} else if (countyStr.contains("新竹市")) {
				id = R.array.section_list_sjs;
			} else if (countyStr.contains("苗栗")) {
				id = R.array.section_list_ml;
			} else if (countyStr.contains("彰化")) {
				id = R.array.section_list_jh;
			} else if (countyStr.contains("南投")) {
				id = R.array.section_list_nt;
			} else if (countyStr.contains("嘉義縣")) {
				id = R.array.section_list_cy;
			} else if (countyStr.contains("嘉義市")) {
				id = R.array.section_list_cys;
			} else if (countyStr.contains("雲林")) {
				id = R.array.section_list_ul;
			} else if (countyStr.contains("屏東")) {
				id = R.array.section_list_pt;
			} else if (countyStr.contains("連江")) {
				id = R.array.section_list_lc;
			} else if (countyStr.contains("澎湖")) {
				id = R.array.section_list_ph;
			} else if (countyStr.contains("金門")) {
				id = R.array.section_list_km;
			} else if (countyStr.contains("港澳")) {
				id = R.array.section_list_china;
			} else if (countyStr.contains("日本")) {
				id = R.array.section_list_japon;
			}
		}

		return id;
	}

	public static String[] getAllCountyArr(Context context) {
		if (countyArr == null) {
			countyArr = context.getResources().getStringArray(
					R.array.v2_county_list);
		}

		return countyArr;
	}

	/**
	 * Rows line up by index with countyArr. getAllCountyArr must run before the loop, because the
	 * loop reads the field that call fills.
	 */
	public static String[][] getAllSectionArr(Context context) {
		if (sectionArr == null) {
			sectionArr = new String[getAllCountyArr(context).length][];

			for (int i = 0; i <= countyArr.length - 1; i++) {
				sectionArr[i] = getSectionArrByCounty(context, countyArr[i]);
			}
		}

		return sectionArr;
	}

	/**
	 * This is not cached; each call reads the resource again.
	 */
	public static String[] getSectionArrByCounty(Context context,
			String countyStr) {
		String[] sectionArrTemp;

		sectionArrTemp = context.getResources().getStringArray(
				getSectionIdByCounty(countyStr));

		return sectionArrTemp;
	}

	public static String[] getBaseFoodTypeArr(Context context) {
		if (foodTypeArr == null) {
			foodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_first_layer);
		}

		return foodTypeArr;
	}

	/**
	 * Rows line up by index with foodTypeArr, and getBaseFoodTypeArr must fill that field before
	 * the loop reads it.
	 */
	public static String[][] getAdvancedFoodTypeArr(Context context) {
		if (advancedFoodTypeArr == null) {
			advancedFoodTypeArr = new String[getBaseFoodTypeArr(context).length][];

			for (int i = 0; i <= foodTypeArr.length - 1; i++) {
				advancedFoodTypeArr[i] = getSubFoodTypeArr(context,
						foodTypeArr[i]);
			}
		}

		return advancedFoodTypeArr;
	}

	/**
	 * Matching uses exact equals, unlike the substring checks elsewhere, so a base label must
	 * match exactly. 下午茶 gets a built-in array, and any unknown label gets a one-entry array
	 * holding 全部.
	 */
	public static String[] getSubFoodTypeArr(Context context,
			String baseFoodTypeStr) {
		String[] subFoodTypeArr;

		if (baseFoodTypeStr.equals("素食")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_vg);
		} else if (baseFoodTypeStr.equals("中式料理")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_chinese);
		} else if (baseFoodTypeStr.equals("中式麵食")) {
			subFoodTypeArr = context
					.getResources()
					.getStringArray(
							R.array.filter_food_type_list_second_layer_chinese_noodle);
		} else if (baseFoodTypeStr.equals("台灣小吃")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_taiwan_only);
		} else if (baseFoodTypeStr.equals("異國料理")) {
			subFoodTypeArr = context
					.getResources()
					.getStringArray(
							R.array.filter_food_type_list_second_layer_other_country);
		} else if (baseFoodTypeStr.equals("燒烤類")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_bbq);
		} else if (baseFoodTypeStr.equals("火鍋類")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_fire_dish);
		} else if (baseFoodTypeStr.equals("冰品飲料")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_drink);
		} else if (baseFoodTypeStr.equals("點心類")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_snack);
		} else if (baseFoodTypeStr.equals("咖啡館")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_coffee);
		} else if (baseFoodTypeStr.equals("西點糕餅")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_bread);
		} else if (baseFoodTypeStr.equals("特殊時段")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_opentime);
		} else if (baseFoodTypeStr.equals("特殊目的")) {
			subFoodTypeArr = context.getResources().getStringArray(
					R.array.filter_food_type_list_second_layer_purpose);
		} else if (baseFoodTypeStr.equals("下午茶")) {
			String[] subFoodTypeArr2 = { "", "下午茶", "咖啡館" };

			subFoodTypeArr = subFoodTypeArr2;
		} else {
			String[] subFoodTypeArr3 = { "全部" };
			subFoodTypeArr = subFoodTypeArr3;
		}

		return subFoodTypeArr;
	}

	// 主list用輸入的關鍵字search的都秀出來
	public static String getSearchConditionTitleForMainList() {
		String title = "店家列表";

		if (pojo != null) {
			if (pojo.getKeyword().length() != 0) {
				title = title + "：" + pojo.getKeyword();
			}
		}

		return title;
	}

	// 我的最愛用縣市keyword的都秀出來
	public static String getSearchConditionTitleForFavoriteList() {
		String title = "我的最愛";

		if (pojo != null) {
			title = title + "：" + pojo.getCounty() + " " + pojo.getKeyword();
		}

		return title;
	}

	/**
	 * The checks run in order and the first substring match wins; a category containing both 鍋 and
	 * 早餐, for example, returns 鍋. Some results differ from the text matched, such as 燒烤 giving 燒肉.
	 * A category that matches nothing returns an empty string.
	 */
	public static String convertFoodNoteCategoryToKeyword(String categoryStr) {
		String result = "";

		if (categoryStr.contains("鍋")) {
			result = "鍋";
		} else if (categoryStr.contains("早餐")) {
			result = "早午餐";
		} else if (categoryStr.contains("咖啡")) {
			result = "咖啡";
		} else if (categoryStr.contains("下午茶")) {
			result = "下午茶";
		} else if (categoryStr.contains("日韓")) {
			result = "日式";
		} else if (categoryStr.contains("居酒屋")) {
			result = "居酒屋";
		} else if (categoryStr.contains("素食")) {
			result = "素食";
		} else if (categoryStr.contains("燒烤")) {
			result = "燒肉";
		} else if (categoryStr.contains("東南亞")) {
			result = "泰式";
		} else if (categoryStr.contains("美式")) {
			result = "美式";
		} else if (categoryStr.contains("小吃")) {
			result = "小吃";
		} else if (categoryStr.contains("義式")) {
			result = "義式";
		} else if (categoryStr.contains("點心")) {
			result = "甜點";
		} else if (categoryStr.contains("聚餐")) {
			result = "聚餐";
		} else if (categoryStr.contains("吃到飽")) {
			result = "吃到飽";
		} else {
			result = "";
		}

		return result;
	}
}
