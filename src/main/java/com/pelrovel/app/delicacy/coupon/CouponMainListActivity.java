/*
 * Shows nearby coupons in a list. onCreate sets the layout and title, then requests coupons for
 * the device's current position over HTTP. When the answer is a JSON array, the code builds a
 * CouponListAdapter from every parsed coupon, using the unfiltered constructor. It also adds a
 * click listener that sends an analytics event and opens the detail screen with the chosen pojo.
 * The options menu opens either a text screen about coupons or the order page, and each choice
 * sends its own analytics event.
 */
package com.pelrovel.app.delicacy.coupon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.TextReader;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.main.MyApplication;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponMainListActivity extends GAnalyticBaseActivity{

    private GeoHelperInterface geoHelper;
    /**
     * Assigned in initCouponList, so it stays null until the server answers with an array.
     */
    private ListView couponList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_list_layout);
        getSupportActionBar().setTitle("食在Go購");
        getCouponListFromServer();
    }


    private void getCouponListFromServer(){
        // onSuccess(JSONArray) and every onFailure form dismiss this dialog. A 200 answer that is
        // not a JSON array reaches none of them and leaves it showing.
        LoadingHelper.showLoadingDialog(this);

        // Both coordinates come from the same shared GeoTools instance and are read when the
        // request is built.
        double longitude = GeoTools.getGeoHelperSingleInstance(getBaseContext()).getCurrentLongitude();
        double latitude = GeoTools.getGeoHelperSingleInstance(getBaseContext()).getCurrentLatitude();

        // The request always asks for the first page with an empty keyword, so the URL ends in
        // "&keyword=".
        int page =1;
        String keyword ="";

        // The doubles are written by Java's string conversion, so a longitude of 121.5 gives
        // INFO_LONGITUDE=121.5.
        String url = "https://server.example/queryNearbyCoupon?" + "INFO_LONGITUDE="+longitude+"&INFO_LATITUDE="+latitude+"&PAGE="+page+"&keyword="+keyword;
        Log.e("QQQQ", "xxxxxxx coupon url: " + url);

        HttpRestClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LoadingHelper.dismissLoadingDialog();
                Log.e("QQQQ", "xxxxxxx queryNearbyCoupon: "+ response);

                // Each successful response builds a new adapter and replaces the one the list
                // already holds.
                initCouponList(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LoadingHelper.dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LoadingHelper.dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LoadingHelper.dismissLoadingDialog();
            }
        });

    }

    private void initCouponList(JSONArray couponArr){
        // The lookup happens here rather than in onCreate, so the ListView reference exists only
        // after the first array response.
        couponList = (ListView)findViewById(R.id.coupon_list);
        final CouponListAdapter adapter = new CouponListAdapter(this, couponArr);

        couponList.setAdapter(adapter);

        // The listener reads from the adapter captured here, so a position maps to the same list
        // that the ListView displays.
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toCouponDetailPage((CouponItemPojo)adapter.getItem(position) );
            }
        });

    }


    // Sort and filter related
    public void DoShowChooseSortDialog(View view)
    {
        // The dialog offers two choices, by distance and by rating, and closes when one is tapped.
        final String items[] = {"依距離","依評分"};
        AlertDialog.Builder ab=new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        ab.setTitle("選擇排序方式");

        ab.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = ab.create();
        alert.show();
    }

    private void toCouponDetailPage(CouponItemPojo pojo){

        // GA Tracker
        Tracker mTracker  = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
        // Each visit to a detail page sends one event labelled with the store name and a value of
        // 0.
        mTracker.send(new HitBuilders.EventBuilder()
                                     .setCategory("coupon_list_page")
                                     .setAction("to_coupon_detail_page")
                                     .setLabel(pojo.getINFO_NAME())
                                     .setValue(0)
                                      .build());

        Intent couponItemActivityIntent = new Intent(this, CouponItemDetailInfoActivity.class);
        // The pojo travels as an intent extra, so CouponItemPojo must be Serializable or
        // Parcelable. The coupon id is also sent separately under coupon_index.
        couponItemActivityIntent.putExtra("coupon_pojo", pojo);
        couponItemActivityIntent.putExtra("coupon_index",pojo.getINFO_COUPON_ID());
        startActivity(couponItemActivityIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_coupon_list_page, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items handled here return true, and any other id goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_about_coupon:
                // The usage text is read again from the raw resource coupon_usage_detail on each
                // tap.
                CommonUtils.openTextActivityWithCouponSuggestion(this, "關於食在Go購", TextReader.readText(this, R.raw.coupon_usage_detail), true);
                // GA Tracker
                Tracker mTracker  = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("coupon_list_page")
                        .setAction("menu_item_about_coupon")
                        .setLabel("")
                        .setValue(0)
                        .build());
                break;
            case R.id.menu_item_order:
                CouponInfoHelper.toCouponOrderPage(this);
                // GA Tracker
                Tracker t  = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("coupon_list_page")
                        .setAction("menu_item_order")
                        .setLabel("")
                        .setValue(0)
                        .build());

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
