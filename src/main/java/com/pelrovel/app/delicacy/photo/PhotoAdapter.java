/*
 * Backs the gallery list. Each row is a photo record map, shown as a Glide-loaded thumbnail with
 * its description, price, poster nickname and post time. Tapping a row opens BigPhotoPage with the
 * record's big image URL and index when the network check passes. A long press composes a report
 * mail about the photo. itemName, given at construction, is used only in that mail.
 */
package com.pelrovel.app.delicacy.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;

import java.util.List;
import java.util.Map;

public class PhotoAdapter extends BaseAdapter {
    private Context context = null;
    private List<Map<String,String>> photosInfoArr = null;
    private String itemName = null;

    public PhotoAdapter(Context c, String itemName, List<Map<String,String>> photosInfoArr) {
        this.context = c;
        this.photosInfoArr = photosInfoArr;
        this.itemName = itemName;
    }

    /**
     * The list given to the constructor must be non-null, since its size is read here.
     */
    public int getCount() {
        return photosInfoArr.size();
    }

    public Object getItem(int position) {
        return photosInfoArr.get(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Inflates a new row from photo_page_grid_item, fills it from the record at position and
     * returns that new row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_page_grid_item, null);
        }

        View itemView = inflater.inflate(R.layout.photo_page_grid_item, null);

        final ImageView gridViewImageView = (ImageView)itemView.findViewById(R.id.grid_item_image);
        final ImageView demoImg = (ImageView)itemView.findViewById(R.id.photo_dialog_item_medal_img);
        final TextView desText = (TextView)itemView.findViewById(R.id.grid_item_des);
        final TextView priceText = (TextView)itemView.findViewById(R.id.grid_item_price);
        final TextView posterNickNameText = (TextView)itemView.findViewById(R.id.grid_item_poster);
        final TextView postTimeText = (TextView)itemView.findViewById(R.id.grid_item_post_time);

        // Record keys are the UserCommentHandler constants. The nickname and price entries must be
        // present, because length() is called on them.
        Map<String, String> itemMap = photosInfoArr.get(position);

        String smallImgUrl = itemMap.get(UserCommentHandler.ITEM_SMALL_IMG);

        // Glide loads the small image asynchronously, centre-cropped, showing the placeholder
        // until it arrives. An exception thrown while starting the load is only printed.
        try {
            Glide.with(context).load(smallImgUrl)
            .centerCrop()
            .placeholder(R.drawable.no_photo)
            .crossFade()
            .into(gridViewImageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        final String des = itemMap.get(UserCommentHandler.ITEM_IMG_DES);
        String price = itemMap.get(UserCommentHandler.ITEM_PRICE);
        String posterNickname = itemMap.get(UserCommentHandler.ITEM_USER_NICKNAME);
        final String postTime = itemMap.get(UserCommentHandler.SEND_TIME);
        
        final String bigPhotoUrlStr = itemMap.get(UserCommentHandler.ITEM_BIG_IMG);
        final String index = itemMap.get(UserCommentHandler.ITEM_INDEX);

        // An empty nickname is replaced by a default string resource.
        if (posterNickname.length() == 0) {
            posterNickname = context.getString(R.string.user_message_leave_message_no_nickname);
        }

        desText.setText(des);

        // A non-empty price gets a prefix from resources, so "120" is shown as the prefix followed
        // by "120". An empty price stays empty.
        if (price.length() != 0) {
            price = context.getString(R.string.camera_page_price_info_prefix) + price;
        }
        priceText.setText(price);
        posterNickNameText.setText(posterNickname);
        postTimeText.setText(postTime);
        
        // The medal image is shown for the one exact nickname, or for any nickname containing the
        // given phrase. It is hidden for all others.
        if (posterNickname.equals("食在方便美食考察團") || posterNickname.contains("食在方便精選")) {
            demoImg.setVisibility(View.VISIBLE);
        } else {
            demoImg.setVisibility(View.GONE);
        }

        // The listeners capture this row's final locals, so each row acts on its own record.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ErrorHelper.checkNetworkWithToast(context)) {
                    Intent toBigPhotoIntent = new Intent(context, BigPhotoPage.class);
                    toBigPhotoIntent.putExtra("big_photo_url", bigPhotoUrlStr);
                    toBigPhotoIntent.putExtra("index", index);
                    context.startActivity(toBigPhotoIntent);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showPhotoReportPage(index, itemName, des, postTime);
                // Returning true consumes the long press, so the click handler does not fire
                // afterwards.
                return true;
            }
        });

        return itemView;
    }

    /**
     * Composes a mail whose subject carries the app version name and whose body lists the store
     * name, id, message and time, then hands it to CommonUtils.sendMail. Nothing happens without
     * network.
     */
    private void showPhotoReportPage(String storeId, String storeName, String message, String time) {
        if (ErrorHelper.checkNetworkWithToast(context)) {
            String subject = "食在方便 不當照片檢舉 " + CommonUtils.getCurrentVersionName(context);
            String msg = "店家名稱: " + storeName + "\n" + "店家序號: " + storeId + "\n" + "留言內容:\n\n " + message + "\n\n留言時間: " + time + "\n\n您可以在此略作說明，或點右上角直接送出";

            // Debug info is assembled but not included in the mail
            String debugInfo = "Debug-infos:";
            debugInfo += "\n OS API Level: " + Build.VERSION.SDK;
            debugInfo += "\n Model: " + Build.MODEL;

            CommonUtils.sendMail(context, subject, "\n" + msg);
        }
    }
}
