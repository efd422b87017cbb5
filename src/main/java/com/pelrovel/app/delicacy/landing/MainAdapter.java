/*
 * Feeds a list view with ten rows built from the order-list item layout. CouponItemHolder caches
 * each row's child views so that a recycled row skips the findViewById lookups. Each row only gets
 * its name text set, and items and ids carry no data. A private helper maps numeric order-status
 * codes to display text.
 */
package com.pelrovel.app.delicacy.landing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrovel.app.delicacy.R;

public class MainAdapter extends BaseAdapter
{
    private Context mContext;

    public MainAdapter(Context context)
    {
        mContext = context;
    }

    @Override
    public int getCount()
    {
        // The row count is fixed at 10 and does not depend on any data.
        return 10;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        CouponItemHolder holder;

        // A recycled view is reused only when it carries a holder tag. Otherwise a fresh row is
        // inflated and its holder is attached as the tag.
        if (view != null && view.getTag() != null) {
            holder = (CouponItemHolder) view.getTag();
        }
        else {
            // Inflating with a null parent means the layout attributes on the item's root element
            // are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, null);
            holder = new CouponItemHolder();
            holder.itemNameText = (TextView) view.findViewById(R.id.coupon_list_item_name);
            holder.itemDistance = (TextView) view.findViewById(R.id.coupon_list_item_distance);
            holder.itemCouponContentText = (TextView) view.findViewById(R.id.coupon_list_item_coupon_content);
            holder.itemImg = (ImageView) view.findViewById(R.id.coupon_list_item_image);
            holder.itemCouponUsableDateText = (TextView) view.findViewById(R.id.coupon_list_item_coupon_usable_date);
            holder.itemCouponUsableTimeText = (TextView) view.findViewById(R.id.coupon_list_item_coupon_usable_time);
            holder.itemCouponOrderStatusText = (TextView) view.findViewById(R.id.coupon_list_item_coupon_order_status);
            view.setTag(holder);
        }
        holder.itemNameText.setText("TEST");
        return view;
    }

    private String getDisplayOrderStatus(int orderStatus)
    {
        // Codes map to order states: 0 unpaid (tap to continue), 1 usable, 2 usage time passed and
        // becomes shopping credit the next day, 3 used, 4 expired unused and converted to credit,
        // and -1 past the payment deadline so the order is void. Any other code yields an empty
        // string.
        String status = "";
        if (orderStatus == 0) {
            status = "未付款，點擊以繼續";
        }
        else if (orderStatus == 1) {
            status = "可使用";
        } else if (orderStatus == 2) {
            status = "使用時間已過，明日將轉為購物金";
        }
        else if (orderStatus == 3) {
            status = "已使用";
        }
        else if (orderStatus == 4) {
            status = "逾期未使用，已轉為購物金";
        }
        else if (orderStatus == -1) {
            status = "超過付款期限，訂單失效";
        }
        return status;
    }

    /**
     * Holds a row's child views. The fields stay null until getView fills them when it inflates
     * the row.
     */
    public static class CouponItemHolder
    {
        ImageView itemImg = null;
        TextView itemNameText = null;
        TextView itemDistance = null;
        TextView itemCouponContentText = null;
        TextView itemCouponUsableDateText = null;
        TextView itemCouponUsableTimeText = null;
        TextView itemCouponOrderStatusText = null;
    }
}
