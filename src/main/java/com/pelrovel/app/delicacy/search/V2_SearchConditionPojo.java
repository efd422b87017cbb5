/*
 * Holds one search's filter settings as a Serializable object and turns them into short display
 * labels. The field defaults mean "near me", every section, every food type and every source,
 * sorted by good stores. resetToInitValue writes the same defaults as the field initializers, so
 * the two must be kept in step. The display methods match on substrings such as "全部" rather than
 * on exact values.
 */
package com.pelrovel.app.delicacy.search;

import android.util.Log;

import com.pelrovel.app.delicacy.common.EnvProperty;

import java.io.Serializable;

public class V2_SearchConditionPojo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving a new one whenever the class
	 * shape changes.
	 */
	private static final long serialVersionUID = -4797849155555917552L;

	private String keyword = "";
	private String county = "我附近";
	private String section = "全部";
	private String baseFoodType = "全部類別";
	private String advancedFoodType = "全部類別";
	private String source = "全部來源";
	private int sortType = V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE;
	private int favoriteType = EnvProperty.FAVORITE_NOT_SPECIFIED;
	/**
	 * The NOT_SPECIFIED sentinel decides whether getAreaDisplayStr builds its label from the
	 * distance or from county and section.
	 */
	private double range = V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED;

	private int lowerPrice = 0;
	private boolean isOpenOnly = false;

	public int getLowerPrice() {
		return lowerPrice;
	}

	public void setLowerPrice(int lowerPrice) {
		this.lowerPrice = lowerPrice;
	}

	public boolean isOpenOnly() {
		return isOpenOnly;
	}

	public void setIsOpenOnly(boolean isOpenOnly) {
		this.isOpenOnly = isOpenOnly;
	}

	/**
	 * Every field is reset here; a new field left out of this method would keep its old value
	 * after a reset.
	 */
	public void resetToInitValue() {
		keyword = "";
		county = "我附近";
		section = "全部";
		baseFoodType = "全部類別";
		advancedFoodType = "全部類別";
		source = "全部來源";
		lowerPrice = 0;
		isOpenOnly = false;
		sortType = V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE;
		favoriteType = EnvProperty.FAVORITE_NOT_SPECIFIED;
		range = V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public int getFavoriteType() {
		return favoriteType;
	}

	public void setFavoriteType(int favoriteType) {
		this.favoriteType = favoriteType;
	}

	public String getAreaDisplayStr() {
		// Any range other than the sentinel means nearby mode, where county is ignored: section
		// "1公里" gives "我附近/1公里", and section "全部" gives plain "我附近".
		if (range != V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
			if (section.contains("公里")) {
				return "我附近/" + section;
			}
			return "我附近";
		} else {
			// In county mode an empty county gives "", a county containing "全部" gives "全部", and a
			// section containing "全部" gives the county alone; otherwise the result is
			// "county/section".
			if (county.length() == 0) {
				return "";
			}
			if (county.contains("全部")) {
				return "全部";
			}
			if (section.contains("全部")) {
				return county;
			}
			return county + "/" + section;
		}
	}

	public String getFoodTypeDisplayStr() {
		// An empty base type gives "". A base type containing "全部" wins over the advanced type.
		// For base "A", the default advanced value gives "A", and advanced "B" gives "B".
		if (baseFoodType.length() == 0) {
			return "";
		}
		if (baseFoodType.contains("全部")) {
			return "全部";
		} else if (advancedFoodType.contains("全部")) {
			return baseFoodType;
		}
		return advancedFoodType;
	}

	public String getFoodTypeFullStr() {
		// This joins the raw values with a semicolon, so the defaults give "全部類別;全部類別".
		return baseFoodType + ";" + advancedFoodType;
	}

	public String getSourceDisplayStr() {
		// Because the check is contains, any source text holding "全部" or "網友精選" collapses to just
		// that word; other sources pass through unchanged.
		if (source.contains("全部")) {
			return "全部";
		} else if (source.contains("網友精選")) {
			return "網友精選";
		}
		return source;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getBaseFoodType() {
		return baseFoodType;
	}

	public void setBaseFoodType(String baseFoodType) {
		this.baseFoodType = baseFoodType;
	}

	public String getAdvancedFoodType() {
		return advancedFoodType;
	}

	public void setAdvancedFoodType(String advancedFoodType) {
		this.advancedFoodType = advancedFoodType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public double getRange() {
		return range;
	}

	public void setRange(double range) {
		this.range = range;
	}

	public void print() {
		// Only keyword, sortType, range, county and section are logged; the other fields are left
		// out.
		Log.e("QQQQ", "xxxxxx " + "keyword:" + keyword + "\nsortType:" + sortType + "\nrange:" + range + "\ncounty:" + county + "\nsection:" + section);
	}

}
