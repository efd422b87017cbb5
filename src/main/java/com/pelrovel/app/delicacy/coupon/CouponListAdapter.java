/*
 * Turns a JSON array of coupons into CouponItemPojo rows and binds each one to a recycled row view
 * for a ListView. Both constructors fill couponList once. The second one also filters the coupons
 * and sets isSimpleView, which picks the smaller row layout in getView. getView inflates a layout
 * only when it has no tagged view to reuse, and keeps the child views in a CouponItemHolder stored
 * as the view's tag. It then rewrites every bound field from the pojo at that position, so no
 * value from a recycled row is left on screen.
 */
package com.pelrovel.app.delicacy.coupon;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.location.GeoHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponListAdapter extends BaseAdapter {

    /**
     * Filled only in the constructors. getCount, getItem and getView all read it by position.
     */
    private ArrayList<CouponItemPojo> couponList = new ArrayList<CouponItemPojo>();
    private Context mContext;
    /**
     * Only the filtering constructor sets this to true, and getView then inflates
     * simple_coupon_list_item instead of coupon_list_item.
     */
    private boolean isSimpleView =false;

    public CouponListAdapter(Context context,JSONArray couponArr) {
        mContext = context;
        for(int i=0; i< couponArr.length(); i++){
            try{
                // An element that fails to parse is logged and skipped, so the list can be shorter
                // than couponArr and its positions can differ from the array's indexes.
                CouponItemPojo pojo = new CouponItemPojo(couponArr.getJSONObject(i));
                couponList.add(pojo);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only coupons inside COUPON_MAX_RANGE that still have stock today. The size test runs
     * before each add, so the list holds at most maxCount entries.
     */
    public CouponListAdapter(Context context,JSONArray couponArr, int maxCount) {
        mContext = context;
        for(int i=0; i< couponArr.length(); i++){
            try{
                CouponItemPojo pojo = new CouponItemPojo(couponArr.getJSONObject(i));
                // The distance is scaled by 1000 before it is compared with COUPON_MAX_RANGE, so a
                // value of 0.8 becomes 800.0. A coupon whose remain count is the string "0" is
                // dropped, and so is any coupon that parses after the list is already full.
                double distanceM = 1000 * pojo.getINFO_DISTANCE();
                if((distanceM < EnvProperty.COUPON_MAX_RANGE) && (couponList.size() < maxCount) && !pojo.getCOUPON_TODAY_REMAIN().equals("0")){
                    couponList.add(pojo);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // Set after the loop, so every adapter built this way uses the compact row layout.
        isSimpleView = true;
    }
    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = null;
        // a. Check whether exists reusable ViewObj.
        // a.1. If not, inflate XML from Layout and return.
        if(convertView == null || convertView.getTag() == null) {
            // A convertView without a tag is treated as not reusable, because the binding below
            // needs the holder taken from the tag.
            LayoutInflater lif = LayoutInflater.from(mContext);
            if(isSimpleView){
                rootView = lif.inflate(R.layout.simple_coupon_list_item, null);
            }
            else{
                rootView = lif.inflate(R.layout.coupon_list_item, null);
            }

            CouponItemHolder holder = new CouponItemHolder();
            holder.itemNameText = (TextView)rootView.findViewById(R.id.coupon_list_item_name);
            holder.itemDistance = (TextView)rootView.findViewById(R.id.coupon_list_item_distance);
            holder.itemCouponContentText = (TextView)rootView.findViewById(R.id.coupon_list_item_coupon_content);
            holder.itemImg = (ImageView) rootView.findViewById(R.id.coupon_list_item_image);
            holder.itemGoodCountText = (TextView) rootView.findViewById(R.id.coupon_list_item_store_good_count);
            holder.itemDiscountText = (TextView) rootView.findViewById(R.id.coupon_item_discount_tag);
            holder.itemFinalPriceText = (TextView) rootView.findViewById(R.id.coupon_list_item_final_price);
            holder.itemOriPriceText = (TextView) rootView.findViewById(R.id.coupon_list_item_ori_price);
            // The strike-through flag is OR-ed into the existing paint flags once, when the row is
            // created, so recycled rows keep it without setting it again.
            holder.itemOriPriceText.setPaintFlags( holder.itemOriPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.ratingBar = (RatingBar) rootView.findViewById(R.id.coupon_list_item_info_ratingbar);
            holder.itemTodayRemain = (TextView) rootView.findViewById(R.id.coupon_list_item_today_remain);
            holder.itemTodayRemainContainer = rootView.findViewById(R.id.coupon_list_item_today_remain_container);
            holder.itemTodayEmptyContainer = rootView.findViewById(R.id.coupon_list_item_today_empty_container);
            // Storing the holder as the tag lets later calls skip all the findViewById lookups.
            rootView.setTag(holder);
        }
        // a.2. If yes, reuse that obj.
        else {
            rootView = convertView;
        }
        // b. Bind data
        CouponItemHolder holder = (CouponItemHolder) rootView.getTag();

        CouponItemPojo couponPojo = (CouponItemPojo) getItem(position);
        holder.itemNameText.setText(couponPojo.getINFO_NAME());
        // The numeric distance is turned into a string by appending an empty string, and GeoHelper
        // then formats it for display.
        holder.itemDistance.setText(GeoHelper.getDistanceDisplayStr(couponPojo.getINFO_DISTANCE()+""));
        holder.itemCouponContentText.setText(couponPojo.getCOUPON_NAME());
        // The cover URL is trimmed before Glide loads it, and no_photo shows until the image
        // arrives.
        Glide.with(mContext).load(couponPojo.getINFO_COVER().trim()).centerCrop().placeholder(R.drawable.no_photo).crossFade().into(holder.itemImg);

        // A like count of exactly "0" shows "New!" instead of a number.
        if(couponPojo.getSOCIAL_GOOD_NUM().equals("0")) {
            holder.itemGoodCountText.setText("New!");
        }else{
            holder.itemGoodCountText.setText(couponPojo.getSOCIAL_GOOD_NUM() + "說讚");
        }
        holder.itemDiscountText.setText( CouponInfoHelper.getDiscountText(couponPojo));
        holder.itemFinalPriceText.setText(couponPojo.getCOUPON_SALE_PRICE());
        holder.itemOriPriceText.setText("原價$"+ couponPojo.getCOUPON_ORI_PRICE());

        // SOCIAL_SCORE must parse as an integer. The rating from UserCommentHandler is halved for
        // the bar, so a rating of 7 shows 3.5 stars.
        int rating = UserCommentHandler.getRatingByScore(Integer.parseInt(couponPojo.getSOCIAL_SCORE()));
        holder.ratingBar.setRating((float)rating/2);
        holder.itemTodayRemain.setText(couponPojo.getCOUPON_TODAY_REMAIN());

        // Set empty view status
        if(couponPojo.getCOUPON_TODAY_REMAIN().equals("0")){
            // Both containers are set on every bind, in both branches, because a recycled view may
            // still carry the other state.
            holder.itemTodayRemainContainer.setVisibility(View.GONE);
            holder.itemTodayEmptyContainer.setVisibility(View.VISIBLE);
        }
        else{
            holder.itemTodayRemainContainer.setVisibility(View.VISIBLE);
            holder.itemTodayEmptyContainer.setVisibility(View.GONE);
        }


        return rootView;
    }


    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, so callers identify a row by its position.
        return 0;
    }

    /**
     * Holds a row's child views. One is created for each inflated row and kept as that row's tag,
     * and its package-private fields are filled directly in getView.
     */
    public static class CouponItemHolder {
        ImageView itemImg = null;
        TextView itemNameText = null;
        TextView itemDistance = null;
        TextView itemCouponContentText = null;
        TextView itemGoodCountText = null;
        TextView itemDiscountText = null;
        TextView itemFinalPriceText = null;
        TextView itemOriPriceText = null;
        TextView itemTodayRemain = null;
        View itemTodayEmptyContainer = null;
        View itemTodayRemainContainer = null;
        RatingBar ratingBar = null;

    }
}
