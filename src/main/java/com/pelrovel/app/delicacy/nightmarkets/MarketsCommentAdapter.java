/*
 * Adapts a list of MarketCommentData to comment rows. A row is inflated once and its four text
 * views are cached in a ViewHolder tag. Every getView call then rewrites all four fields from the
 * comment at that position, so recycled rows never keep old text.
 */
package com.pelrovel.app.delicacy.nightmarkets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrovel.app.delicacy.R;

import java.util.ArrayList;

class MarketsCommentAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<MarketCommentData> mDatas;

    static class ViewHolder {
        TextView item_username;
        TextView item_comment;
        TextView item_time;
        TextView item_lieknum;
    }

    public MarketsCommentAdapter(Activity mContext, ArrayList<MarketCommentData> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // Positions map one to one to the list MarketsCommentActivity built, with no extra rows.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_dialog_list_item, null);
            holder = new ViewHolder();
            holder.item_username = (TextView) convertView
                    .findViewById(R.id.msg_dialog_item_nickname_text);
            holder.item_comment = (TextView) convertView
                    .findViewById(R.id.msg_dialog_item_msg_text);
            holder.item_time = (TextView) convertView
                    .findViewById(R.id.msg_dialog_item_send_time_text);
            holder.item_lieknum = (TextView) convertView
                    .findViewById(R.id.msg_item_thumb_text);
            convertView.setTag(holder);
        } else {
            // A recycled view is assumed to come from this adapter and to carry a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item_username.setText(mDatas.get(position).getUserName());
        holder.item_comment.setText(mDatas.get(position).getComment());
        holder.item_time.setText(mDatas.get(position).getCommentTime());
        // A zero like count sets empty text rather than leaving the view alone, so a recycled row
        // never shows a previous count. For example, 3 shows as 3 followed by the like suffix.
        if (mDatas.get(position).getLikeNum() == 0)
            holder.item_lieknum.setText("");
        else
            holder.item_lieknum.setText(mDatas.get(position).getLikeNum() + "人說讚");
        return convertView;
    }
}
