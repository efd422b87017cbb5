/*
 * Shows one full-size photo whose URL comes from the launching intent's "big_photo_url" extra,
 * loading it with Glide into the page's single image view.
 */
package com.pelrovel.app.delicacy.photo;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;

public class BigPhotoPage extends GAnalyticBaseActivity{
    private ImageView imgBig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_photo_page);
        getSupportActionBar().setTitle(" 美食照片");
        uiInit();
    }

    private void uiInit(){
        imgBig = (ImageView) findViewById(R.id.big_photo_page_img);
        String imgUrlStr = getIntent().getStringExtra("big_photo_url");
        // A missing or empty URL asks the activity to finish.
        if(imgUrlStr == null || imgUrlStr.length() == 0) {
            finish();
        }
        try {
            Log.e("QQQQ", "xxxxxx "+imgUrlStr);
            // Glide shows the default notes photo until the image arrives, then cross-fades to it;
            // with(this) ties the request to this activity's lifecycle.
            Glide.with(this).load(imgUrlStr)
                    .placeholder(R.drawable.list_notes_photo_default)
                    .crossFade()
                    .into(imgBig);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

}
