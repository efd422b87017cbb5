/*
 * Holds one search's filters (keyword, county and section, base and advanced food type, source,
 * sort type, favorite filter, nearby range) as a serializable bean and turns them into short
 * display labels. The field initializers and resetToInitValue set the same defaults, so the two
 * lists must change together. The display getters work by substring checks on the stored strings
 * rather than exact matches. A range other than the "not specified" constant switches the area
 * label to the nearby form; otherwise county and section are combined.
 */
package com.pelrovel.app.delicacy.main;

import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.V2_AdvancedSearchHelper;

import java.io.Serializable;

public class V2_SearchConditionPojo implements Serializable{
    private static final long serialVersionUID = -4797849155555917552L;
	private String keyword ="";
	private String county = "我附近";
	private String section ="全部";
	private String baseFoodType="全部類別";
	private String advancedFoodType="全部類別";
	private String source="全部來源";
	private int sortType =  V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE;
	private int favoriteType = EnvProperty.FAVORITE_NOT_SPECIFIED;
	private double range = V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED;
	public V2_SearchConditionPojo(){
	}

	/**
	 * Only stored and cleared here; resetToInitValue sets it back to false along with the filters.
	 */
	private boolean needRefetchFavorate=false;

	public boolean isNeedRefetchFavorate() {
		return needRefetchFavorate;
	}

	public void setNeedRefetchFavorate(boolean needRefetchFavorate) {
		this.needRefetchFavorate = needRefetchFavorate;
	}

	/**
	 * Mirrors the field initializers one by one; a field added to the class but not reset here
	 * would keep its old value across a reset.
	 */
	public void resetToInitValue(){
		keyword ="";
		county = "我附近";
		section ="全部";
		baseFoodType="全部類別";
		advancedFoodType="全部類別";
		source="全部來源";
		sortType =  V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE;
		favoriteType = EnvProperty.FAVORITE_NOT_SPECIFIED;
		range = V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED;
		needRefetchFavorate = false;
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

    /**
     * Range takes precedence over county: with a range set and section "3公里" the result is
     * "我附近/3公里", and a section without "公里" gives just "我附近". With no range, an empty county gives
     * "", a county containing "全部" gives "全部", and otherwise the county is returned alone when the
     * section contains "全部", else "county/section".
     */
    public String getAreaDisplayStr(){
		if(range!= V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED){
			if(section.contains("公里")){
				return "我附近/"+section;
			}else{
				return "我附近";
			}
		}else{
			if(county.length()==0){
				return "";
			}else if(county.contains("全部")){
				return  "全部";
			}else{
				if(section.contains("全部")){
					return  county;
				}else{
					return county+"/"+section;
				}
			}
		}
	}

	/**
	 * An advanced type wins over the base type unless it contains "全部"; a base type containing
	 * "全部" hides the advanced type entirely.
	 */
	public String getFoodTypeDisplayStr(){
		if(baseFoodType.length()==0){
			return "";
		}else if(baseFoodType.contains("全部")){
			return  "全部";
		}else{
			if(advancedFoodType.contains("全部")){
				return  baseFoodType;
			}else{
				return advancedFoodType;
			}
		}
	}

	/**
	 * Both parts are joined with ";" even when either is a "全部" default.
	 */
	public String getFoodTypeFullStr(){
		return baseFoodType+";"+advancedFoodType;
	}

	/**
	 * Any source containing "網友精選" collapses to exactly that label, dropping the rest of the
	 * string.
	 */
	public String getSourceDisplayStr(){
		if(source.contains("全部")){
			return "全部";
		}else if(source.contains("網友精選")){
			return "網友精選";
		}else{
			return source;
		}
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
}
