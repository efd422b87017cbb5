/*
 * One store's data held as strings, plus a distance in kilometres and a group of server figures.
 * getJsonObj writes fourteen fields under the database column names, and the JSON constructor
 * reads the same fourteen keys back. Distance and the six server figures are not part of the JSON
 * form, so a round trip through JSON leaves them at 0 and "".
 */
package com.pelrovel.app.delicacy.dao;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One store. It travels in intent extras, so every field is serializable. The JSON form uses the
 * database column names, and the JSON constructor reads back what getJsonObj writes. Address,
 * open time and longitude hold the decoded values.
 */
public class ItemPOJO implements Serializable {
    /**
     * Every string field starts as "" rather than null, so getters return a non-null value unless
     * a setter passes null. FoodListUtils relies on this when it calls getIndex().equals.
     */
    private String index = "";
    private String name = "";
    private String county = "";
    private String section = "";
    private String phone = "";
    private String address = "";
    private String menu = "";
    private String openTime = "";
    private String star = "";
    private String remark = "";
    /**
     * Stored under the ITEM_COMMENT key in both JSON directions.
     */
    private String source = "";
    /**
     * Holds the decoded value, which StringEncrypter.decryptLong derives from the stored one. For
     * example, stored 121.75 with latitude 25 gives 121.75 - 0.25 = 121.5.
     */
    private String longtude = "";
    private String latitude = "";
    private String foodType = "";
    /**
     * Not read from JSON, so it stays 0 until setDistance is called after the item is built.
     */
    private double distance = 0; // km

    // Server-side figures; nothing sets them yet, so they stay "".
    private String rating = "";
    private String price = "";
    private String goodNum = "";
    private String normalNum = "";
    private String notGoodNum = "";
    private String bundleInfo = "";

    /**
     * Leaves every string "" and distance 0. A lookup that finds no row can return such a blank
     * item, and FoodListUtils detects it by the index mismatch.
     */
    public ItemPOJO() {
    }

    /** Missing keys give "". */
    public ItemPOJO(JSONObject obj) {
        // optString also turns numeric JSON values into text, so 25.03 becomes "25.03". A missing
        // key gives "".
        index = obj.optString("_id");
        name = obj.optString("ITEM_NAME");
        county = obj.optString("ITEM_COUNTY");
        section = obj.optString("ITEM_SECTION");
        phone = obj.optString("ITEM_PHONE");
        address = obj.optString("ITEM_ADDRESS");
        menu = obj.optString("ITEM_MENU");
        openTime = obj.optString("ITEM_OPEN_TIME");
        star = obj.optString("ITEM_STAR_POINT");
        remark = obj.optString("ITEM_REMARK");
        // Reads the ITEM_COMMENT key into source, the same pairing that getJsonObj writes.
        source = obj.optString("ITEM_COMMENT");
        longtude = obj.optString("ITEM_LONGITUDE");
        latitude = obj.optString("ITEM_LATITUDE");
        foodType = obj.optString("ITEM_FOODTYPE");
    }

    /**
     * A new JSONObject on each call, so changing it does not change this item.
     */
    public JSONObject getJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("_id", index);
            obj.put("ITEM_NAME", name);
            obj.put("ITEM_COUNTY", county);
            obj.put("ITEM_SECTION", section);
            obj.put("ITEM_PHONE", phone);
            obj.put("ITEM_ADDRESS", address);
            obj.put("ITEM_MENU", menu);
            obj.put("ITEM_OPEN_TIME", openTime);
            obj.put("ITEM_STAR_POINT", star);
            obj.put("ITEM_REMARK", remark);
            obj.put("ITEM_COMMENT", source);
            obj.put("ITEM_LONGITUDE", longtude);
            obj.put("ITEM_LATITUDE", latitude);
            obj.put("ITEM_FOODTYPE", foodType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLongtude() {
        return longtude;
    }

    public void setLongtude(String longtude) {
        this.longtude = longtude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getFoodType() {
        return foodType;
    }

    public void setFoodType(String foodType) {
        this.foodType = foodType;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getRating() {
        return rating;
    }

    public String getPrice() {
        return price;
    }

    public String getGoodNum() {
        return goodNum;
    }

    public String getNormalNum() {
        return normalNum;
    }

    public String getNotGoodNum() {
        return notGoodNum;
    }

    public String getBundleInfo() {
        return bundleInfo;
    }
}
