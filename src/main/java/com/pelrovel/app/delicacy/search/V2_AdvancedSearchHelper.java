/*
 * Turns the user's chosen search conditions into database queries and into display strings for a
 * restaurant-listing app, keeping one shared search-condition object and caching option lists from
 * resources. Selector strings for county, section, food type and source are normalised to query
 * terms, and any "全部" (or a nearby/kilometre choice) becomes an empty string, which then matches
 * everything. doQuery chooses between a plain keyword query and a geographic query that can widen
 * its range, and it writes the range it used back into the condition object. Other helpers build
 * the picker arrays, map food categories between two keyword vocabularies, and launch the
 * food-note search screen with intent extras built from the same conditions.
 */
package com.pelrovel.app.delicacy.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.favorite.BlogFavoriteManager;
import com.pelrovel.app.delicacy.foodnote.FoodNoteSearchResultActivity;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoTools;

import java.util.ArrayList;

/**
 * All members are static, so the cached arrays and the condition object are shared by every caller
 * in the process.
 */
public class V2_AdvancedSearchHelper {
    /**
     * Sort codes are passed unchanged to FoodsDataOperator, which decides how each value orders
     * the rows.
     */
    public static int SORT_TYPE_SORT_BY_GOOD_STORE=0;
    public static int SORT_TYPE_SORT_BY_THUMB=1;
    public static int SORT_TYPE_NOT_SORT=2;
    public static int SORT_TYPE_SORT_BY_DISTANCE=3;

    /**
     * Range values are compared with == elsewhere, so a range only counts as one of these if it
     * was assigned from the constant itself; -1 marks a search by county and section instead of by
     * distance.
     */
    public static double SEARCH_NEARBY_RANGE_NOT_SPECIFIED=-1;
    public static double SEARCH_NEARBY_1KM=0.0085;
    public static double SEARCH_NEARBY_3KM=0.025;
    public static double SEARCH_NEARBY_5KM=0.035;
    public static double SEARCH_NEARBY_10KM=0.07;
    public static double SEARCH_NEARBY_15KM=0.105;
    public static double SEARCH_NEARBY_LONG=0.13;

    /**
     * Lazily filled from resources on first access and then reused for the life of the process,
     * whatever Context is passed later.
     */
    public static String []countyArr=null;
    public static String [][]sectionArr=null;
    public static String []foodTypeArr=null;
    public static String [][]advancedFoodTypeArr=null;

    /**
     * The one search-condition object shared by the list titles, printPOJO and any caller of the
     * two instance getters.
     */
    private static V2_SearchConditionPojo pojo=null;


    /**
     * Creates the shared object on first use, so callers always get a non-null instance; later
     * calls return that same object with whatever conditions it holds.
     */
    public static V2_SearchConditionPojo getSearchPojoInstance(){
        if(pojo==null){
            pojo = new V2_SearchConditionPojo();
        }
        return pojo;
    }

    /**
     * Resets the existing object in place rather than replacing it, so references that callers
     * already hold see the reset values.
     */
    public static V2_SearchConditionPojo resetSearchPojoInstance(){
        if(pojo !=null){
           pojo.resetToInitValue();
        }else{
            pojo = new V2_SearchConditionPojo();
        }
        return pojo;
    }

    /**
     * An empty county, or one containing "全部" or "附近", gives "", which adds no county filter; any
     * other county goes through convertCountyForRename.
     */
    public static String convertCountyForSearch(String county){
        if(county.length()!=0 && !county.contains("全部") && !county.contains("附近") ){
            //county is specified
            county = convertCountyForRename(county);
        }else{
            county = "";
        }
        return county;
    }

    /**
     * The raw county is passed for the rename step, because the section rewrite depends on which
     * county it belongs to; "公里" entries come from the nearby-range section list and are dropped
     * here.
     */
    public static String convertSectionForSearch(String county, String section){
        if(section.length()!=0 && !section.contains("全部") && !section.contains("公里") ){
            //section is specified
            section = convertSectionForRename(county, section);
        }else{
            section = "";
        }
        return section;
    }

    /**
     * The advanced type is used when it is set; if the base is empty or "全部", the result is ""
     * even when an advanced type is set.
     */
    public static String convertFoodTypeForSearch(String baseFoodType, String advancedFoodType){
        String foodtype=advancedFoodType;
        if(baseFoodType.length()==0 || baseFoodType.contains("全部")){
            foodtype = "";
        }else if(advancedFoodType.length() ==0 || advancedFoodType.contains("全部") ){
            foodtype = baseFoodType; //if advanced foodtype is not specified, use base foodtype...
        }
        return foodtype;
    }

    /**
     * Maps the source picker label to the stored source value by the first substring that matches,
     * so a label containing both "精選" and "VIP" gives "精選"; any other non-empty label falls back
     * to "網友推薦".
     */
    public static String convertSourceForSearch(String source){
        String retStr=source;
        if(source.length()==0 || source.contains("全部")){
            retStr = "";
        }else{
            if(source.contains("精選")){
                retStr = "精選";
            }else if(source.contains("VIP")){
                retStr = "月費";
            }else if(source.contains("食尚")) {
                retStr = "無";
            }else if(source.contains("非凡")){
                retStr = "非凡美食";
            }else{
                retStr = "網友推薦";
            }
        }
        return retStr;
    }
    /**
     * Changes the caller's condition object before the query, so the favorite type stays set on it
     * afterward.
     */
    public static Cursor doQueryFavorite(Context context, V2_SearchConditionPojo pojo, int favoriteType){
        pojo.setFavoriteType(favoriteType);

        return doQueryLocalDB(context, pojo);
    }

    /**
     * When isLimit is true, no widening takes place; otherwise doQueryLocalDBInRange may enlarge
     * the range and write it back into pojo.
     */
    public static Cursor doQuery(Context context, V2_SearchConditionPojo pojo, boolean isLimit, LatLng specifiedGeo){
        Cursor c=null;
        // Unspecified range with no location gives a county/section query. Unspecified range with
        // a location forces 10 km and stores it in pojo, so a later call with the same object
        // takes the ranged branch.
        if(pojo.getRange()== SEARCH_NEARBY_RANGE_NOT_SPECIFIED){
            if(specifiedGeo==null){
                //與使用者當下的geo無關
                c = doQueryLocalDB(context, pojo);
            }else {
                //與使用者給定最新的geo有關
                //default range: 10公里 = 0.07
                pojo.setRange(SEARCH_NEARBY_10KM);
                c = doQueryLocalDBInRange(context, pojo, SEARCH_NEARBY_10KM, isLimit, specifiedGeo);
            }
        }else{
            //與使用者給定的geo有關
            c = doQueryLocalDBInRange(context, pojo, pojo.getRange(), isLimit, specifiedGeo);
        }
        return c;
    }

    /**
     * Location comes from the given point or, if that is null, from the shared geo helper; if the
     * helper is null too, the query runs at longitude 0, latitude 0.
     */
    private static Cursor doQueryLocalDBInRange(Context context, V2_SearchConditionPojo pojo, double range, boolean isLimit, LatLng specifiedGeo){
        Log.e("QQQQ", "doQueryLocalDBInRange");
        String source;
        double longitude=0, latitude=0;
        if(specifiedGeo==null){
            GeoHelperInterface geoHelper = GeoTools.getGeoHelperSingleInstance(context);
            if(geoHelper !=null){
                longitude = geoHelper.getCurrentLongitude();
                latitude = geoHelper.getCurrentLatitude();
            }
        }else{
            longitude = specifiedGeo.longitude;
            latitude = specifiedGeo.latitude;
        }

        // County and section are not used here, since the distance range takes their place as the
        // area filter.
        String keyword = convertFoodTypeForSearch(pojo.getBaseFoodType(), pojo.getAdvancedFoodType());
        String name = pojo.getKeyword();
        source = convertSourceForSearch(pojo.getSource()); //無 精選 非凡美食 月費 網友推薦
        int sortType = pojo.getSortType();
        Cursor c = FoodsDataOperator.getInstance().getNearbyItems(keyword, name, longitude, latitude, range, false, sortType, isLimit, source);
        // Only unlimited queries widen. Each step below re-queries when ten or fewer rows came
        // back and the current range is narrower than the step, moving to 5, then 10, then 15 km
        // in turn. A range already at or beyond a step is never narrowed by it. The result can
        // still hold ten or fewer rows after the 15 km try.
        if (!isLimit) {
            if (c.getCount() <= 10 && range < SEARCH_NEARBY_5KM) {
                range = SEARCH_NEARBY_5KM * 1;
                c.close();
                c = FoodsDataOperator.getInstance().getNearbyItems(keyword, name, longitude, latitude, range, false, sortType, isLimit, source);
                // Writing each widened range into pojo lets getDisplayAreaStr show the distance
                // actually searched; for example, 1 km with three hits becomes 5 km, and if that
                // returns twelve rows the later steps are skipped.
                pojo.setRange(range);
            }
            if (c.getCount() <= 10 && range < SEARCH_NEARBY_10KM) {
                range = SEARCH_NEARBY_10KM * 1;
                c.close();
                c = FoodsDataOperator.getInstance().getNearbyItems(keyword, name, longitude, latitude, range, false, sortType, isLimit, source);
                pojo.setRange(range);
            }
            if (c.getCount() <= 10 && range < SEARCH_NEARBY_15KM) {
                range = SEARCH_NEARBY_15KM * 1;
                c.close();
                c = FoodsDataOperator.getInstance().getNearbyItems(keyword, name, longitude, latitude, range, false, sortType, isLimit, source);
                pojo.setRange(range);
            }
        }
        return c;
    }

    /**
     * Matches by county and section instead of distance, so the coordinates stay zero and the
     * range is passed as the unspecified marker.
     */
    private static Cursor doQueryLocalDB(Context context, V2_SearchConditionPojo pojo){
        String keyword = convertFoodTypeForSearch(pojo.getBaseFoodType(), pojo.getAdvancedFoodType());
        String name = pojo.getKeyword();
        int favoriteType = pojo.getFavoriteType();
        int sortType = pojo.getSortType();
        String source = convertSourceForSearch(pojo.getSource());
        String county = convertCountyForSearch(pojo.getCounty());
        String section = convertSectionForSearch(pojo.getCounty(), pojo.getSection());
        double longitude=0, latitude=0;
        return FoodsDataOperator.getInstance().queryByKeywords(keyword, name, favoriteType, source,
                                                               county, section, longitude, latitude, SEARCH_NEARBY_RANGE_NOT_SPECIFIED, sortType);
    }

    /**
     * Applies the same normalised conditions to an in-memory list and returns a new list in input
     * order; the input list is not changed.
     */
    public static ArrayList<ItemPOJO> getFilterArrBySearchCondition(V2_SearchConditionPojo searchPojo, ArrayList<ItemPOJO> arr){
        ArrayList<ItemPOJO> filteredArr = new ArrayList<ItemPOJO>();
        String keyword = convertFoodTypeForSearch(searchPojo.getBaseFoodType(), searchPojo.getAdvancedFoodType());
        String name = searchPojo.getKeyword();
        searchPojo.getFavoriteType();
        searchPojo.getSortType();
        String source = convertSourceForSearch(searchPojo.getSource());
        String county = convertCountyForSearch(searchPojo.getCounty());
        String section = convertSectionForSearch(searchPojo.getCounty(), searchPojo.getSection());
        // String.contains("") is true, so each condition that normalised to "" passes every item;
        // an item must pass all five checks to be kept.
        for (ItemPOJO pojo: arr){
            // The text keyword can match any of four fields. With keyword "麵", an item whose menu
            // contains it passes even if its name does not.
            if(pojo.getName().contains(name) || pojo.getAddress().contains(name) || pojo.getMenu().contains(name)
               || pojo.getFoodType().contains(name)){
               if(pojo.getAddress().contains(county)){
                  if(pojo.getAddress().contains(section)){
                     if(pojo.getFoodType().contains(keyword)){
                        if(pojo.getSource().contains(source)){
                           filteredArr.add(pojo);
                        }
                     }
                  }
               }
            }
        }
        return filteredArr;
    }

    /**
     * Writes the shared condition object to the error log.
     */
    public static void printPOJO(){
        if(pojo ==null){
            Log.e("QQQQ", "pojo is null");
        }else {
            Log.e("QQQQ", "range:"+ pojo.getRange()+
                    "\nfoodType:"+ pojo.getFoodTypeDisplayStr() +
                    "\nkeyword:"+ pojo.getKeyword() +
                    "\nsortType:" + pojo.getSortType() +
                    "\nfavoriteType:" + pojo.getFavoriteType() +
                    "\nsource:" + pojo.getSourceDisplayStr() +
                    "\ncounty:" + pojo.getCounty() +
                    "\nsection" + pojo.getSection()
            );
        }
    }

    /**
     * "附近" is tested before any county name, so a label containing it always gets the nearby-range
     * list. Unmatched names keep the all-sections list.
     */
    public static int getSectionIdByCounty(String county){
        int sectionId=R.array.section_list_all;
        if(county.contains("附近")) {
            sectionId = R.array.section_list_nearby_range;
        }else if(county.contains("全部")){
            // all counties: keep the list of all sections
        }else{
            if(county.contains("台北")){
                sectionId = R.array.section_list_taipei;
            }else if(county.contains("新北")){
                sectionId = R.array.section_list_new_taipei;
            }else if(county.contains("台中")){
                sectionId = R.array.section_list_taichung;
            }else if(county.contains("台南")){
                sectionId = R.array.section_list_tainan;
            }else if(county.contains("高雄")){
                sectionId = R.array.section_list_ks;
            }else if(county.contains("基隆")){
                sectionId = R.array.section_list_kl;
            }else if(county.contains("宜蘭")){
                sectionId = R.array.section_list_il;
            }else if(county.contains("花蓮")){
                sectionId = R.array.section_list_hl;
            }else if(county.contains("台東")){
                sectionId = R.array.section_list_tt;
            }else if(county.contains("桃園")){
                sectionId = R.array.section_list_ty;
            }else if(county.contains("新竹縣")){
                sectionId = R.array.section_list_sj;
            }else if(county.contains("新竹市")) {
                sectionId = R.array.section_list_sjs;
            }else if(county.contains("苗栗")){
                sectionId = R.array.section_list_ml;
            }else if(county.contains("彰化")){
                sectionId = R.array.section_list_jh;
            }else if(county.contains("南投")){
                sectionId = R.array.section_list_nt;
            }else if(county.contains("嘉義縣")){
                sectionId = R.array.section_list_cy;
            }else if(county.contains("嘉義市")){
                sectionId = R.array.section_list_cys;
            }else if(county.contains("雲林")){
                sectionId = R.array.section_list_ul;
            }else if(county.contains("屏東")){
                sectionId = R.array.section_list_pt;
            }else if(county.contains("連江")) {
                sectionId = R.array.section_list_lc;
            }else if(county.contains("澎湖")){
                sectionId = R.array.section_list_ph;
            }else if(county.contains("金門")){
                sectionId = R.array.section_list_km;
            }else if(county.contains("港澳")){
                sectionId = R.array.section_list_china;
            }else if(county.contains("日本")){
                sectionId = R.array.section_list_japon;
            }
        }
        return sectionId;
    }

    public static String[] getAllCountyArr(Context context){
        if(countyArr==null) {
            countyArr = context.getResources().getStringArray(R.array.v2_county_list);
        }
        return countyArr;
    }

    /**
     * getAllCountyArr fills countyArr before the loop reads it, so the section rows line up by
     * index with the county list.
     */
    public static String[][] getAllSectionArr(Context context){
        if(sectionArr ==null) {
            sectionArr = new String[getAllCountyArr(context).length][];
            for(int i = 0; i<= countyArr.length -1; i++) {
                sectionArr[i] = getSectionArrByCounty(context, countyArr[i]);
            }
        }
        return sectionArr;
    }

    /**
     * Each call reads from resources with no caching; the cached copy is kept only by
     * getAllSectionArr.
     */
    public static String[] getSectionArrByCounty(Context context, String county){
        String []strArr;
        strArr = context.getResources().getStringArray(getSectionIdByCounty(county));
        return strArr;
    }

    public static String[] getBaseFoodTypeArr(Context context){
        if(foodTypeArr==null){
            foodTypeArr = context.getResources().getStringArray(R.array.filter_food_type_list_first_layer);
        }
        return foodTypeArr;
    }

    /**
     * Row i holds the sub-types of foodTypeArr[i], which getBaseFoodTypeArr has filled before the
     * loop runs.
     */
    public static String[][] getAdvancedFoodTypeArr(Context context){
        if(advancedFoodTypeArr ==null) {
            advancedFoodTypeArr = new String[V2_AdvancedSearchHelper.getBaseFoodTypeArr(context)
                                             .length][];
            for(int i = 0; i<= foodTypeArr.length -1; i++) {
                advancedFoodTypeArr[i] = getSubFoodTypeArr(context, foodTypeArr[i]);
            }
        }
        return advancedFoodTypeArr;
    }

    /**
     * Base types are matched with exact equals, unlike the contains checks used elsewhere, so a
     * label with extra text falls to the default.
     */
    public static String [] getSubFoodTypeArr(Context context, String foodTypeStr){
        String [] foodTypeListSecondLayer;
        if(foodTypeStr.equals("素食")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_vg);
        }else if(foodTypeStr.equals("中式料理")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_chinese);
        }else if(foodTypeStr.equals("中式麵食")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_chinese_noodle);
        }else if(foodTypeStr.equals("台灣小吃")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_taiwan_only);
        }else if(foodTypeStr.equals("異國料理")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_other_country);
        }else if(foodTypeStr.equals("燒烤類")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_bbq);
        }else if(foodTypeStr.equals("火鍋類")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_fire_dish);
        }else if(foodTypeStr.equals("冰品飲料")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_drink);
        }else if(foodTypeStr.equals("點心類")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_snack);
        }else if(foodTypeStr.equals("咖啡館")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_coffee);
        }else if(foodTypeStr.equals("西點糕餅")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_bread);
        }else if(foodTypeStr.equals("特殊時段")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_opentime);
        }else if(foodTypeStr.equals("特殊目的")){
            foodTypeListSecondLayer = context.getResources().getStringArray(R.array.filter_food_type_list_second_layer_purpose);
        }else if(foodTypeStr.equals("下午茶")){
            // Built inline instead of read from resources; its first entry is empty.
            String[] afternoonTeaArr = {"","下午茶","咖啡館"};
            foodTypeListSecondLayer = afternoonTeaArr;
        }else{
            // A base type with no sub-list, such as the "全部" entry, still gets a one-item array so
            // its row is never null.
            String[] arr = {"全部"};
            foodTypeListSecondLayer = arr;
        }
        return foodTypeListSecondLayer;
    }

    /**
     * The keyword is added only when the shared object exists and its keyword is non-empty.
     */
    public static String getSearchConditionTitleForMainList(){
        if(pojo!=null && pojo.getKeyword().length()!=0 ){
            return "店家列表："+pojo.getKeyword();
        }else{
            return "店家列表";
        }
    }

    /**
     * Adds county and keyword whenever the object exists, even if both are empty.
     */
    public static String getSearchConditionTitleForFavoriteList(){
        String ret;
        if(pojo!=null){
            ret = "我的最愛："+pojo.getCounty()+" "+pojo.getKeyword();
        }else{
            ret = "我的最愛";
        }
        return ret;
    }



    /**
     * Reverses convertSimpleFoodTypeToKeyword, and the first matching substring wins, so order
     * matters: "火鍋吃到飽" gives "吃到飽". Example: "甜點" becomes "點心類 or 豆花", which this method turns
     * back into "甜點".
     */
    public static String getDisplayFoodTypeStr(String finalKeyword) {
        String keyword="";
        if (finalKeyword.contains("吃到飽")){
            keyword = "吃到飽";
        }else if(finalKeyword.contains("火鍋")) {
            keyword = "火鍋";
        }else if(finalKeyword.contains("早餐")) {
            keyword = "早餐";
        }else if(finalKeyword.contains("牛排")) {
            keyword = "牛排";
        }else if(finalKeyword.contains("聚餐")) {
            keyword = "聚餐";
        }else if(finalKeyword.contains("咖啡館")) {
            keyword = "咖啡館";
        }else if(finalKeyword.contains("小吃")) {
            keyword = "小吃";
        }else if(finalKeyword.contains("素食")) {
            keyword = "素食";
        }else if(finalKeyword.contains("麵食")) {
            keyword = "麵食";
        }else if(finalKeyword.contains("燒烤")) {
            keyword = "燒烤";
        }else if(finalKeyword.contains("宵夜")) {
            keyword = "宵夜";
        }else if(finalKeyword.contains("親子餐廳")) {
            keyword = "親子餐廳";
        } else if(finalKeyword.contains("美式")){
            keyword = "美式";
        }else if(finalKeyword.contains("港式")){
            keyword = "港式";
        }else if(finalKeyword.contains("拉麵")){
            keyword = "拉麵";
        }else if(finalKeyword.contains("鐵板燒")){
            keyword = "鐵板燒";
        }else if(finalKeyword.contains("日韓料理")){
            keyword = "日韓料理";
        }else if(finalKeyword.contains("中式料理")){
            keyword = "中式料理";
        }else if(finalKeyword.contains("異國料理")){
            keyword = "異國料理";
        }else if(finalKeyword.contains("牛排")){
            keyword = "牛排";
        }else if(finalKeyword.contains("冰品飲料")){
            keyword = "冰品飲料";
        }else if(finalKeyword.contains("點心類 or 豆花")){
            keyword = "甜點";
        }else if(finalKeyword.contains("西點 or 麵包")){
            keyword = "麵包";
        }else if(finalKeyword.contains("熱炒 or 海鮮 or 合菜 or 客家")){
            keyword = "中式合菜";
        }else if(finalKeyword.contains("早午餐 or 輕食 or brunch")){
            keyword = "早午餐";
        }else if(finalKeyword.contains("下午茶 or 鬆餅 or 咖啡 or 茶館")){
            keyword = "下午茶";
        }else if(finalKeyword.contains("泰國 or 泰式")){
            keyword = "泰式";
        }else if(finalKeyword.contains("義大利 or 義式")){
            keyword = "義式";
        }else if(finalKeyword.contains("聚餐")){
            keyword = "聚餐 合菜 義式 熱炒";
        }else {
            keyword = "不分類";
        }
        return keyword;
    }

    /**
     * Exact-match lookup; any label not listed, including one already in keyword form, is returned
     * unchanged.
     */
    public static String convertSimpleFoodTypeToKeyword(String foodType) {
        if(foodType.equals("日式/韓式料理")){
            foodType = "日韓料理";
        }else if(foodType.equals("所有中式料理")){
            foodType = "中式料理";
        }else if(foodType.equals("所有異國料理")){
            foodType = "異國料理";
        }else if(foodType.equals("牛排")){
            foodType = "牛排";
        }else if(foodType.equals("冰/飲料")){
            foodType = "冰品飲料";
        }else if(foodType.equals("甜點")){
            foodType = "點心類 or 豆花";
        }else if(foodType.equals("麵包")) {
            foodType = "西點 or 麵包 or 烘焙";
        }else if(foodType.equals("中式合菜")) {
            foodType = "熱炒 or 海鮮 or 合菜 or 客家";
        }else if(foodType.equals("早午餐")) {
            foodType = "早午餐 or 輕食 or brunch";
        }else if(foodType.equals("下午茶")){
            foodType = "下午茶 or 鬆餅 or 咖啡 or 茶館";
        }else if(foodType.equals("泰式")){
            foodType = "泰國 or 泰式";
        }else if(foodType.equals("義式")){
            foodType = "義大利 or 義式";
        }else if(foodType.equals("咖哩")){
            foodType = "咖哩 or 咖喱";
        }
        return foodType;
    }

    /**
     * Maps a category or keyword to the food-note keyword set by the first substring that matches,
     * and returns "" when nothing matches, which callers use as a no-match signal. "鍋" is tested
     * first, so "火鍋類" gives "鍋".
     */
    public static String convertToFoodNoteKeyword(String category) {
        Log.e("QQQQ", "xxxxxxx convertToFoodNoteKeyword " + category);
        String keyword="";
        if(category.contains("鍋")){
            keyword = "鍋";
        }else if(category.contains("早餐")){
            keyword = "早午餐";
        }else if(category.contains("咖啡")){
            keyword = "咖啡";
        }else if(category.contains("下午茶")){
            keyword = "下午茶";
        }else if(category.contains("日韓")){
            keyword = "日式";
        }else if(category.contains("居酒屋")){
            keyword = "居酒屋";
        }else if(category.contains("素食")){
            keyword = "素食";
        }else if(category.contains("燒烤")){
            keyword = "燒肉";
        }else if(category.contains("東南亞")){
            keyword = "泰式";
        }else if(category.contains("美式")){
            keyword = "美式";
        }else if(category.contains("小吃")){
            keyword = "小吃";
        }else if(category.contains("義式")){
            keyword = "義式";
        }else if(category.contains("點心")){
            keyword = "甜點";
        }else if(category.contains("聚餐")){
            keyword = "聚餐";
        }else if(category.contains("吃到飽")){
            keyword = "吃到飽";
        }else if(category.contains("中式料理")){
            keyword = "中式料理";
        }else if(category.contains("冰品")){
            keyword = "冰";
        }
        return keyword;
    }

    /**
     * Only Taoyuan county names are shortened, to "桃園", for matching; other counties pass through
     * as given.
     */
    private static String convertCountyForRename(String countyStr) {
        String retStr=countyStr;
        if(countyStr.contains("桃園")){
            retStr = "桃園";
        }
        return retStr;
    }

    /**
     * For Taoyuan, the section is cut to its first two characters, so "中壢區" becomes "中壢"; a
     * section shorter than two characters makes substring throw StringIndexOutOfBoundsException.
     */
    private static String convertSectionForRename(String countyStr, String sectionStr) {
        String retStr=sectionStr;
        if(countyStr.contains("桃園")){
            Log.e("QQQQ","xxxxxxx "+ sectionStr.substring(0,2));
            retStr = sectionStr.substring(0,2);
        }
        return retStr;
    }

    /**
     * Returns the section or county label for area searches, or a distance label for ranged
     * searches.
     */
    public static String getDisplayAreaStr(V2_SearchConditionPojo mPojo) {
        String areaStr="附近";
        // A section containing "全部" means no single section was picked, so the county name is
        // shown instead.
        if(mPojo.getRange()==SEARCH_NEARBY_RANGE_NOT_SPECIFIED ){
            //顯示行政區
            if(mPojo.getSection().contains("全部")){
                areaStr = mPojo.getCounty();
            }else{
                areaStr = mPojo.getSection();
            }
        }else{
            //顯示附近XXX公里
            if(mPojo.getRange()==SEARCH_NEARBY_1KM){
                areaStr = "附近";
            }else if(mPojo.getRange()==SEARCH_NEARBY_3KM) {
                areaStr = "3公里";
            }else if(mPojo.getRange()==SEARCH_NEARBY_5KM) {
                areaStr = "5公里";
            }else if(mPojo.getRange()==SEARCH_NEARBY_10KM) {
                areaStr = "10公里";
            }else if(mPojo.getRange()==SEARCH_NEARBY_15KM) {
                areaStr = "15公里";
            }
        }
        return areaStr;
    }

    /**
     * Builds the food-note search from the same condition object and starts
     * FoodNoteSearchResultActivity; it does not change pojo.
     */
    public static void doSearchFoodNote(Context context, V2_SearchConditionPojo pojo, boolean isSearchFavorite) {
        String keyword = pojo.getKeyword();
        // Only the first space-separated word of the keyword is sent.
        if(keyword.trim().contains(" ")) keyword = keyword.split(" ")[0];

        String category;
        // Base and advanced types are compared by exact string here, not by contains as in
        // convertFoodTypeForSearch.
        if(pojo.getBaseFoodType().equals("全部類別")){
            category="";
        }else if(pojo.getAdvancedFoodType().equals("全部")){
            category=pojo.getBaseFoodType();
        }else{
            category=pojo.getAdvancedFoodType();
        }

        // When the category maps to a food-note keyword, that keyword replaces the typed keyword
        // and the category is cleared. Example: base "火鍋類" with advanced "全部" gives category
        // "火鍋類", so the keyword becomes "鍋" and the category becomes "".
        if(convertToFoodNoteKeyword(category).length()!=0){
            keyword = convertToFoodNoteKeyword(category);
            category="";
        }
        // A keyword that maps (including one just set from the category) is converted again and
        // clears the category; an unmapped keyword is kept as typed.
        if(convertToFoodNoteKeyword(keyword).length()!=0){
            keyword = convertToFoodNoteKeyword(keyword);
            category="";
        }

        String area;
        // Both the all-counties label and the nearby label give an empty area, so no area filter
        // is applied.
        if(pojo.getCounty().equals("全部縣市")){
            area="";
        }else if(pojo.getCounty().equals("我附近")){
            area="";
        }else{
            if(pojo.getSection().equals("全部")){
                area = pojo.getCounty();
            }else{
                area = pojo.getSection();
            }
        }

        // In favorite mode the matching items are looked up before launch and passed as the
        // "itemList" extra, with type 5.
        if(isSearchFavorite){
                Intent i = new Intent(context, FoodNoteSearchResultActivity.class);
                ArrayList<String> itemList = BlogFavoriteManager.getSeachedResultList(context, keyword, category, area);
                i.putExtra("keyword",keyword);
                i.putExtra("category",category);
                i.putExtra("area",area);
                i.putExtra("type", 5);//search favor
                i.putStringArrayListExtra("itemList", itemList);
                context.startActivity(i);
        }else {
            Intent i = new Intent(context, FoodNoteSearchResultActivity.class);
            i.putExtra("keyword", keyword);
            i.putExtra("category", category);
            i.putExtra("area", area);
            // The nearby flag is sent for the same two county labels that produced an empty area,
            // so the result screen can handle the missing area itself.
            if (pojo.getCounty().equals("我附近") || pojo.getCounty().equals("全部縣市")) {
                i.putExtra("isNear", true);
            }
            context.startActivity(i);
        }
    }

}
