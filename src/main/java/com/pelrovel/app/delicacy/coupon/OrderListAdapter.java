/*
 * Backs a list of coupon orders, showing each as a row with a name, coupon text, cover image,
 * usable date, description and a colored status line. The constructor narrows the full order array
 * to one type through CouponInfoHelper. getView reads each OrderPojo and its CouponItemPojo into
 * views cached in a CouponItemHolder, which is stored as the row's tag. The order status decides
 * the status text, its color, and whether a dark mask covers the row.
 */
package com.pelrovel.app.delicacy.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrovel.app.delicacy.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class OrderListAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Built once in the constructor. getCount, getItem and getView all read it by position.
     */
    private ArrayList<OrderPojo> orderList; //order list

    public OrderListAdapter(Context context,int typeId, JSONArray allOrders){
        mContext = context;
        orderList = CouponInfoHelper.getOrderPojoArrFromJsonArr(typeId, allOrders);
    }

    /**
     * Returns the adapter's own list rather than a copy, so any change to it also changes what the
     * adapter reports.
     */
    public ArrayList<OrderPojo> getOrderList() {
        return orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // To check if the cell is reusable
        CouponItemHolder holder = null;
        // A recycled row is reused only when it carries a holder tag. Any other row gets a freshly
        // inflated layout.
        if (convertView != null && convertView.getTag() != null) {
            holder = (CouponItemHolder) convertView.getTag();
        } else { //convertView is not reusable, to make new layout

            //to make convertView become cell's layout
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, null);

            // Each child view is looked up once per new row and kept in the holder, so reused rows
            // skip findViewById.
            holder = new CouponItemHolder();
            holder.itemNameText = (TextView) convertView.findViewById(R.id.coupon_list_item_name);
            holder.itemDistance = (TextView) convertView.findViewById(R.id.coupon_list_item_distance);
            holder.itemCouponContentText = (TextView) convertView.findViewById(R.id.coupon_list_item_coupon_content);
            holder.itemImg = (ImageView) convertView.findViewById(R.id.coupon_list_item_image);

            holder.itemCouponUsableDateText = (TextView) convertView.findViewById(R.id.coupon_list_item_coupon_usable_date);
            holder.itemCouponUsableTimeText = (TextView) convertView.findViewById(R.id.coupon_list_item_coupon_usable_time);

            holder.itemCouponOrderStatusText = (TextView) convertView.findViewById(R.id.coupon_list_item_coupon_order_status);

            holder.itemContainerMask = convertView.findViewById(R.id.coupon_list_item_container_mask);

            //To tag the convertView
            convertView.setTag(holder);
        }

        // The cast back to OrderPojo relies on the list built in the constructor holding only
        // OrderPojo items.
        OrderPojo orderPojo = (OrderPojo) getItem(position);
        CouponItemPojo couponPojo = orderPojo.getCouponPojo();
        //To change cell's content
        holder.itemNameText.setText(couponPojo.getINFO_NAME());
        holder.itemCouponContentText.setText(couponPojo.getCOUPON_NAME());
        // Glide loads the trimmed cover URL into the image and shows the no_photo drawable until
        // the image arrives.
        Glide.with(mContext)
                .load(couponPojo.getINFO_COVER().trim())
                .centerCrop()
                .placeholder(R.drawable.no_photo)
                .crossFade()
                .into(holder.itemImg);

        holder.itemCouponUsableDateText.setText("可用日：" + orderPojo.getORDER_USABLE_DATE());
        holder.itemCouponUsableTimeText.setText(couponPojo.getINFO_DES());

        // An unknown status maps to an empty string, so the line then shows only the prefix.
        holder.itemCouponOrderStatusText.setText("本券：" + getDisplayOrderStatus(orderPojo.getORDER_STATUS())); //本券

        //將disable的部分加上半透明黑色罩
        if (orderPojo.getORDER_STATUS() == 1) { //可點擊使用：此張購物券有效
            holder.itemCouponOrderStatusText.setTextColor(mContext.getResources().getColor(R.color.green_500));
            holder.itemContainerMask.setVisibility(View.GONE);
        } else if (orderPojo.getORDER_STATUS() == 3) { //已使用：此張購物券已使用完畢
            holder.itemCouponOrderStatusText.setTextColor(mContext.getResources().getColor(R.color.brown));
            holder.itemContainerMask.setVisibility(View.VISIBLE);
        } else if (orderPojo.getORDER_STATUS() == 0) { //未付款，點擊以繼續
            holder.itemCouponOrderStatusText.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.itemContainerMask.setVisibility(View.GONE);
        } else {
            // Statuses 2, 4 and -1, and any unknown value, fall here: red text with the mask
            // shown. For example, status 4 shows the transferred-to-credit text in red under the
            // dark mask.
            holder.itemCouponOrderStatusText.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.itemContainerMask.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Maps a status code from -1 to 4 to its display text. Any other value yields an empty string.
     */
    private String getDisplayOrderStatus(int orderStatus){

        String displayStatus = "";

        if(orderStatus == 0){
            displayStatus = "未付款，點擊以繼續";
        }else if(orderStatus == 1){
            displayStatus = "可點擊使用";
        }else if(orderStatus == 2){
            displayStatus = "使用時間已過，明日將轉為購物金";
        }else if(orderStatus == 3){
            displayStatus = "已使用";
        }else if(orderStatus == 4){
            displayStatus = "逾期未用，已轉為購物金";
        }else if(orderStatus == -1){
            displayStatus = "付款失敗，訂單永久失效";
        }

        return displayStatus;
    }

    /**
     * Static, so it holds no reference to the adapter. Its fields are filled once, when a row is
     * inflated.
     */
    public static class CouponItemHolder {
        ImageView itemImg = null;
        TextView itemNameText = null;
        TextView itemDistance = null;
        TextView itemCouponContentText = null;
        TextView itemCouponUsableDateText = null;
        TextView itemCouponUsableTimeText = null;

        TextView itemCouponOrderStatusText = null;

        View itemContainerMask = null;
    }
}
