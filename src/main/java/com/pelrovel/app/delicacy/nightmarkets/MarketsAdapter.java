/*
 * Binds a list of MarketData to night-market list rows, optionally mixing in native ad rows. When
 * NativeAdHelper enables large native ads at construction, getCount, getItem and getView translate
 * list positions through NativeAdHelper with the same 4 and 6 arguments, so ad slots and data
 * indices agree. Each data row stores its data index as the ID of its distance and comment
 * containers. Two shared click listeners read that ID back to search the map for the market's
 * coordinates or to open the comment screen for its ID, and each logs an analytics event.
 */
package com.pelrovel.app.delicacy.nightmarkets;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.NativeAdHelper;
import com.pelrovel.app.delicacy.common.MapUtils;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.main.MyApplication;

import java.util.ArrayList;

class MarketsAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<MarketData> mDatas;
    /**
     * Decided once in the constructor. getCount, getItem and getView all depend on it staying the
     * same.
     */
    private boolean isNativeAdEnable = false;
    static class ViewHolder {
        LinearLayout item_layout;
        TextView item_name;
        TextView item_address;
        ImageView item_istodayopen;
        TextView item_businessday;
        TextView item_distance;
        View item_distance_layout;
        TextView item_like;
        View item_like_layout;
        TextView item_comment;
        View item_comment_layout;
    }

    public MarketsAdapter(Activity mContext, ArrayList<MarketData> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        isNativeAdEnable = NativeAdHelper.shouldShowLargeNativeAd();
    }

    public ArrayList<MarketData> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // Ad rows are added to the count only when ads are enabled and there are more than four
        // markets; otherwise the count equals the data size.
        return  isNativeAdEnable && mDatas.size() > 4 ?
                NativeAdHelper.getListCountWithAD(mDatas.size(), 4, 6) :
                mDatas.size() ;
    }

    @Override
    public Object getItem(int position) {
        // Maps a list position that may include ad rows back to an index into mDatas.
        int finalPosition = isNativeAdEnable ? NativeAdHelper.getNativeConsideredListPosition(position, 4, 6) : position;
        return mDatas.get(finalPosition);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ad positions take their view from the shared NativeAdHelper instance and skip the holder
        // and binding code.
        if(isNativeAdEnable && NativeAdHelper.isAdPosition(position, 4, 6)){
            return NativeAdHelper.getSingleInstance().getFoodnoteAdView(mContext);
        }else {
          ViewHolder holder;
          // A recycled view is reused only if it carries a ViewHolder tag; any other view leads to
          // a fresh inflate.
          if (convertView != null && convertView.getTag() != null) {
              holder = (ViewHolder) convertView.getTag();
          } else {
              convertView = LayoutInflater.from(mContext).inflate(R.layout.markets_list_item, null);
              holder = new ViewHolder();
              holder.item_name = (TextView) convertView.findViewById(R.id.markets_list_item_name);
              holder.item_address = (TextView) convertView.findViewById(R.id.markets_list_item_addr);
              holder.item_businessday = (TextView) convertView.findViewById(R.id.markets_list_item_bd);
              holder.item_istodayopen = (ImageView) convertView.findViewById(R.id.markets_list_item_istodayopen);
              holder.item_distance = (TextView) convertView.findViewById(R.id.markets_list_item_distance);
              holder.item_distance_layout = convertView.findViewById(R.id.markets_list_item_distance_container);
              holder.item_like = (TextView) convertView.findViewById(R.id.markets_list_item_like);
              holder.item_like_layout = convertView.findViewById(R.id.markets_list_item_like_container);
              holder.item_comment = (TextView) convertView.findViewById(R.id.markets_list_item_comment);
              holder.item_comment_layout = convertView.findViewById(R.id.markets_list_item_comment_container);
              convertView.setTag(holder);
          }

          int finalPosition = isNativeAdEnable ?
                  NativeAdHelper.getNativeConsideredListPosition(position, 4, 6) : position;

          // Whatever setDistance last stored on this market, or 0.0 if it was never called.
          double distance = mDatas.get(finalPosition).getMarketLocation().getDistance();

          holder.item_name.setText(mDatas.get(finalPosition).getMarketName());
          holder.item_address.setText(mDatas.get(finalPosition).getMarketLocation().getAddress());
          holder.item_businessday.setText(mDatas.get(finalPosition).getMarketBussinessDay().getBusinessDayString());
          holder.item_istodayopen.setImageResource(mDatas.get(finalPosition).getMarketBussinessDay().isOpenToday() ? R.drawable.ic_list_open : R.drawable.ic_list_closed);

          // Rank is 0 unless setRank was called, so the text then reads No.0.
          holder.item_like.setText("人氣No." + mDatas.get(finalPosition).getRank());
          holder.item_comment.setText(String.valueOf(mDatas.get(finalPosition).getMarketCommentNum()));

          // Zero means no distance was computed, so both views are hidden. The other branch must
          // set them back to VISIBLE because a recycled row may have been hidden earlier.
          if (distance == 0) {
              holder.item_distance.setVisibility(View.GONE);
              holder.item_distance_layout.setVisibility(View.GONE);
          } else {
              holder.item_distance.setText(String.valueOf(distance) + "km");
              // The view ID is reused to carry the data index, so one shared showOnMapListener can
              // find this row's market.
              holder.item_distance_layout.setId(finalPosition);
              holder.item_distance_layout.setOnClickListener(showOnMapListener);
              holder.item_distance.setVisibility(View.VISIBLE);
              holder.item_distance_layout.setVisibility(View.VISIBLE);
          }
          // Same index-in-ID scheme as the distance container, read back by showCommentListener.
          holder.item_comment_layout.setId(finalPosition);
          holder.item_comment_layout.setOnClickListener(showCommentListener);
      }
        return convertView;
    }

    private View.OnClickListener showOnMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looks up the market by the index stored in the clicked view's ID and searches the
            // map with a "lat, lon" text.
            MarketData md = mDatas.get(v.getId());
            String keyWord = md.getMarketLocation().getLat() + ", " + md.getMarketLocation().getLon();
            MapUtils.searchAddressOnGoogleMap(mContext, keyWord);
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext)
                    .send(new HitBuilders.EventBuilder()
                    .setCategory("markets_list_item")
                    .setAction("show_on_map")
                    .setLabel("show_on_map")
                    .setValue(0)
                    .build());
        }
    };
    private View.OnClickListener showCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MarketData md = mDatas.get(v.getId());
            // MARKETID is the extra key MarketsCommentActivity reads in initProgram.
            Intent it = new Intent(mContext, MarketsCommentActivity.class);
            it.putExtra("MARKETID", md.getMarketId());
            mContext.startActivity(it);
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, mContext)
                    .send(new HitBuilders.EventBuilder()
                    .setCategory("markets_list_item")
                    .setAction("show_comment")
                    .setLabel("show_comment")
                    .setValue(0)
                    .build());
        }
    };
}
