/*
 * Screen with a download button that works with WawabakHelper: on each click it opens Wawabank if
 * the helper reports it present, or asks the helper to download it otherwise. Either way it sends
 * one Google Analytics event, and the label tells which path ran. A second handler shows a fixed
 * coupon notice in an alert dialog. onCreate only wires the button, and both handlers take a View,
 * the signature a layout's android:onClick attribute needs.
 */
package com.pelrovel.app.delicacy.business;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.WawabakHelper;
import com.pelrovel.app.delicacy.common.AlertDialogHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.main.MyApplication;

public class WawabankActivity extends GAnalyticBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wawabank_layout);
        // The layout must contain this id, or findViewById returns null and the next call throws.
        Button btn = (Button) findViewById(R.id.wawabank_download_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null is fine because DoDownloadWawabank never reads its View argument.
                DoDownloadWawabank(null);
            }
        });
    }

    public void DoDownloadWawabank(View view)
    {
        // The same button both opens and downloads, so the branch depends on the helper's check at
        // click time.
        if(WawabakHelper.isWawaBankExist(this))
        {
            WawabakHelper.openWawaBank(this);
            // A tracker is looked up on every click rather than kept in a field.
            Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
            // Both branches send the same category, action and value 0, so reports can tell the
            // outcomes apart only by the label.
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ad_business")
                            .setAction("wawabak_large_banner_click")
                            .setLabel("open")
                            .setValue(0)
                            .build()
            );
        }
        else
        {
            // Used when the helper reports Wawabank absent; the event below is labelled download.
            WawabakHelper.downloadWawaBank(this);
            Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ad_business")
                            .setAction("wawabak_large_banner_click")
                            .setLabel("download")
                            .setValue(0)
                            .build()
            );
        }
    }

    /**
     * Shows only fixed text; nothing here depends on the app's state or the clicked view.
     */
    public void DoShowCouponAlert(View view)
    {
        String title = "注意事項";
        // The message is one literal joined with +, and its \n breaks shape the dialog's
        // paragraphs.
        String message = "不用懷疑，出示這張圖就可以兌換！\n\n開學獨享餐:1個咔啦雞腿堡+1份點心盒(上校雞塊+香酥脆薯)+1杯冰紅茶(小)=NT$100(原價156元)\n" +
                "注意事項：\n" +
                "1.本優惠可至全國肯德基餐廳使用，結帳前請出示實體優惠券或手機圖檔，如使用紙券應回收。\n" +
                "2.本優惠限正餐時段(10:30AM起供應)使用。優惠期限：2016/9/1~2016/12/15\n" +
                "3.訂購時請告知優惠代碼40020。本優惠不適用外送，且不得與其他優惠併用。圖片僅供參考，產品以實物為準。\n" +
                "4.如遇不可抗力或原物料短缺等因素，以致門市無法提供相關產品，肯德基有權利更換等值商品，詳情請以店內公告為主。肯德基保有修改活動的權利。\n" +
                "5.歡迎至www.kfcorder.com.tw> 點選預訂快取> 選擇餐廳與日期時段> 於選擇餐點頁，點選左邊分類的活動專區(EVENT)> 輸入代碼40020> 選購優惠餐點。\n" +
                "P.S.優惠券餐點金額恐不併入網路滿額優惠的金額門檻累計，單筆訂單限用一張優惠券代碼，不得與其他優惠券併用。\n\n" +
                " 同樂歡聚餐:1個大比薩(限定630元(含)以下口味)+6塊BBQ烤雞(三腿三翅)+20顆薯星星+1.25L可樂一瓶=NT$499(最高原價865元)\n" +
                "注意事項:\n" +
                "1.限外帶，結帳時請出示此優惠券或手機圖檔，如使用紙券應回收。\n" +
                "2.優惠期限:2016/9/1~2016/11/30日止，此優惠不得與其它優惠同時併用\n" +
                "3.訂購時請告知優惠代碼16728，必勝客保留調整活動辦法及內容之權利，產品依店內實物為準。\n" +
                "4.比薩為鬆厚 (限620元(含)以下)比薩，餅皮升等需依店內規訂另外加價。\n" +
                "5.為節省等待的時間，可先撥打412-9889訂購專線訂購餐點（手機直播請加02）\n" +
                "6.歡迎至必勝客官網兌換優惠www.pizzahut.com.tw進入訂購頁面後點選優惠券專區再輸入兌換代號訂購。";

        // The helper decides how the dialog looks and is dismissed.
        AlertDialogHelper.showAllert(this, title, message);
    }
}
