/*
 * Lists night markets for a chosen area, fetched from a server, and lets the user show only
 * markets open today, sort them by likes or by distance, and open a market's food list. onCreate
 * shows a loading dialog, resolves the device position and area in initGPS, then asks HttpHelper
 * to fetch that area's list. The reply arrives as a message on mHandler, which parses the JSON
 * into mMarketDatas, ranks it by likes, applies the business-day filter and the sort, and attaches
 * a fresh adapter. The three choice dialogs update the shared fields mChooseArea,
 * mChooseBusinessday and mChooseSort. An area change clears the list and fetches again, while day
 * and sort changes rebuild the adapter from data already held.
 */
package com.pelrovel.app.delicacy.nightmarkets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.ad.InterAdHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.store_list.NewFoodListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketsListActivity extends GAnalyticBaseActivity{

    /**
     * Message.what value that mHandler treats as a completed fetch whose obj holds the JSON text;
     * a what of 0 marks a failed request.
     */
    public static final int GET_MARKET_FROM_SERVER_PROGRESS_COMPLETE_CALLBACK = 112;

    private GeoHelperInterface geoHelper;
    private ProgressDialog progressDialog;

    /**
     * Read in parseJsonToArrayList: when false, no market gets a distance computed from mLat and
     * mLon.
     */
    private boolean isGpsOk = true; // If can't get gps or don't enable, set false.

    /**
     * Index from the business-day dialog: 0 shows all markets, 1 only those open today; it is kept
     * across area reloads and reapplied when new data arrives.
     */
    private int mChooseBusinessday = 0;
    /**
     * Index from the sort dialog, passed to doSort: 0 orders by likes, 1 by distance.
     */
    private int mChooseSort = 0;
    /**
     * Area name sent with the request; initGPS replaces it with the device's admin area only when
     * that area appears in markets_area_array.
     */
    private String mChooseArea = "台北市";
    private double mLat,mLon; // for current position
    private Address currentArea;

    /**
     * Master list for the current area; parseJsonToArrayList appends to it, so it must be cleared
     * before a new fetch or entries would repeat.
     */
    private ArrayList<MarketData> mMarketDatas = new ArrayList<>();
    private ListView mListView;
    /**
     * Replaced by a new instance on every filter or sort change; the list view shows the new one
     * only after setListView.
     */
    private MarketsAdapter mMarketsAdapter;
    private AdView adView = null;

    private TextView currentSortText,currentAreaText,currentBusinessDayText;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.markets_list_layout);
        InterAdHelper.getInstance(this).showAd();
        getSupportActionBar().setTitle(" 夜市資訊");

        // Order matters: initUI must run before doGetMarketData, which writes currentAreaText, and
        // initGPS must also run first so the request uses the resolved area and parsing can use
        // mLat and mLon.
        showLoadingDialog();
        initUI();
        initGPS();
        doGetMarketData();
    }

    private void adInit() {
        adView = (AdView) findViewById(R.id.ad_view);
        if (adView != null && AdManager.shouldShowAd(this)) {
            AdListener mAdListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                }
            };
            adView.setAdListener(mAdListener);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    private void initUI() {
        mListView = (ListView) findViewById(android.R.id.list);

        currentAreaText = (TextView) findViewById(R.id.choose_area_textview);
        currentBusinessDayText = (TextView) findViewById(R.id.choose_businessday_textview);
        currentSortText = (TextView) findViewById(R.id.choose_sort_textview);

        // Add Footer
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.markets_list_footer, null, false);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketHelper.openMarketApp(MarketsListActivity.this);
            }
        });

        mListView.addFooterView(footerView);
    }

    private void initGPS() {

        geoHelper = GeoTools.getGeoHelperSingleInstance(this);
        // Three checks can mark the position unusable after showing an error dialog: location
        // services off, no fix yet, or a longitude of exactly 0, which is treated as no fix. In
        // each of these cases mChooseArea keeps its default and no distances are computed.
        if (!GeoTools.isLocationServiceEnabled(MarketsListActivity.this)) {
            ErrorHelper.showNoCurrentLocationDialog(MarketsListActivity.this);
            isGpsOk = false;
        } else if (!GeoTools.getGeoHelperSingleInstance(this).hasCurrentLocation()) {
            ErrorHelper.showNoCurrentLocationNeedRestartDialog(MarketsListActivity.this);
            isGpsOk = false;
        } else if(geoHelper.getCurrentLongitude()==0){
            ErrorHelper.showNoCurrentLocationNeedRestartDialog(MarketsListActivity.this);
            isGpsOk = false;
        } else {
            currentArea = geoHelper.getCurrentAddress();
            if(currentArea!=null)
                mChooseArea = currentArea.getAdminArea();

            // A null address leaves the default in place, and an admin area missing from
            // markets_area_array is reset to the default, so only supported area names reach the
            // request.
            if(!withinArea(mChooseArea)) {
                mChooseArea = "台北市";
            }

            mLat = geoHelper.getCurrentLatitude();
            mLon = geoHelper.getCurrentLongitude();
        }
    }

    // check whether the current area is one of the market areas
    private boolean withinArea(String mChooseArea) {
        // Exact string match against each entry of markets_area_array; a null name returns false,
        // which makes the caller fall back to the default area.
        if(mChooseArea != null) {
            String[] areas = getResources().getStringArray(R.array.markets_area_array);
            for (int i = 0; i < areas.length; i++) {
                if(mChooseArea.equals(areas[i]))
                    return true;
            }
        }
        return false;
    }

    // start from default choose area
    private void doGetMarketData() {
        // 載入資料
        HttpHelper.doGetMarketsList(this,mHandler,mChooseArea);
        // The label changes as soon as the request is sent, so it shows the requested area even if
        // the fetch then fails.
        currentAreaText.setText(mChooseArea);
    }

    /*
    * callback from HttpHelper.doGetMarketsList
    * */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created without an explicit looper, so it binds to the thread that
            // constructs the activity and handleMessage runs on that thread, where views can be
            // updated.
            switch (msg.what) {
                // Steps must run in this order: ranks are set on the full list before any
                // filtering, and doChooseBusinessday builds the adapter that setListView then
                // attaches.
                case GET_MARKET_FROM_SERVER_PROGRESS_COMPLETE_CALLBACK:
                    // -- Parse JSON to ArrayList --
                    parseJsonToArrayList(msg.obj);

                    // -- add rank number --
                    addRank();

                    // -- do choose business day ---
                            /*
                            * 1.Sort
                            * 2.Set Adapter
                            * */
                    doChooseBusinessday(mChooseBusinessday);

                    // -- Set ListView --
                    setListView();

                    // -- dismiss Loading Dialog --
                    dismissLoadingDialog();
                    break;
                case 0:
                    // The request failed.
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void parseJsonToArrayList(Object obj) {

        // Any parse failure, such as a missing key or a non-numeric coordinate, ends the loop and
        // is only logged; markets added before it stay in the list.
        try {
            JSONArray jArray = new JSONArray(String.valueOf(obj));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);// 遍歷 jarray 陣列，把每一個物件轉成 json 物件

                double tmpLat = Double.parseDouble(json.getString("market_latitude"));
                double tmpLon = Double.parseDouble(json.getString("market_longtitude"));
                // The shown address is market_area and market_address joined with no separator.
                MarketData md = new MarketData(json.getInt("market_id"),
                        json.getString("market_name"),
                        json.getString("market_area") + json.getString("market_address") ,
                        tmpLat,
                        tmpLon,
                        MarketsListActivity.this.transStringToBds(json.getString("market_businessday")),
                        json.getInt("market_like_num"),
                        json.getInt("market_comment_num"));

                // The distance is computed once here from the position captured in initGPS; a
                // later sort by distance reads this stored value.
                if(isGpsOk) {
                    md.getMarketLocation().setDistance(mLat, mLon);
                }

                mMarketDatas.add(md);
            }
        } catch (Exception e) {
            Log.e("Json", e.toString());
        }
    }

    private boolean[] transStringToBds(String bdString) {
        char[] s = bdString.toCharArray();
        boolean[] bds = new boolean[s.length];
        // Each character becomes one flag: only the character 1 gives true, so "1101" yields true,
        // true, false, true; an empty string yields an empty array.
        for (int i = 0; i < s.length; i++) {
            if(String.valueOf(s[i]).equals("1"))
                bds[i] = true;
            else
                bds[i] = false;
        }
        return bds;
    }

    private ArrayList<MarketData> doSort(ArrayList<MarketData> datas,final int sortType) {

        try {
            // Sorts the given list in place and returns the same reference, so when
            // doChooseBusinessday passes mMarketDatas itself, the master list is reordered too.
            if (!datas.isEmpty()) {
                Collections.sort(datas, new Comparator<MarketData>() {

                    @Override
                    public int compare(MarketData l, MarketData r) {
                        int results;
                        switch (sortType) {
                            case 0:
                                // Likes descending: r is compared against l, so with likes 5 and 9
                                // the market with 9 comes first.
                                results = Integer.valueOf(r.getMarketLikeNum()).compareTo(Integer.valueOf(l.getMarketLikeNum()));
                                break;
                            case 1:
                                // Distance ascending, nearest market first.
                                results = Double.valueOf(l.getMarketLocation().getDistance()).compareTo(Double.valueOf(r.getMarketLocation().getDistance()));
                                break;
                            default:
                                results = 1;
                                break;
                        }
                        return results;
                    }
                });
            }
        }catch (Exception e) {

        }

        return datas;
    }

    private void addRank() {
        try {
            if (!mMarketDatas.isEmpty()) {
                // Ranks always follow likes, whatever filter or sort is shown later: the list is
                // sorted by likes descending and numbered from 1. Collections.sort is stable, so
                // ties keep their JSON order and still get distinct ranks; likes 9, 5, 5 give
                // ranks 1, 2, 3.
                Collections.sort(mMarketDatas, new Comparator<MarketData>() {

                    @Override
                    public int compare(MarketData l, MarketData r) {
                        int results = Integer.valueOf(r.getMarketLikeNum()).compareTo(Integer.valueOf(l.getMarketLikeNum()));
                        return results;
                    }
                });
                int i=1;
                for(MarketData md : mMarketDatas){
                    md.setRank(i++);
                }
            }
        }catch (Exception ex){

        }
    }

    private void setListView() {

        // Needed after every filter or sort change, because those build a new adapter instead of
        // updating the attached one.
        mListView.setAdapter(mMarketsAdapter);
        mListView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition goes through the list's adapter, so the position maps into
            // whichever filtered and sorted list is currently shown.
            MarketData md = (MarketData) parent.getItemAtPosition(position);

            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext())
                    .send(new HitBuilders.EventBuilder()
                    .setCategory("markets_page")
                    .setAction("market_selected")
                    .setLabel(md.getMarketName())
                    .setValue(0L)
                    .build());

            // Only the market's coordinates and name are passed on, under the string keys below.
            Intent intent = new Intent(MarketsListActivity.this,NewFoodListActivity.class);
            intent.putExtra("keyMarketLat",md.getMarketLocation().getLat());
            intent.putExtra("keyMarketLon",md.getMarketLocation().getLon());
            intent.putExtra("keyMarketName",md.getMarketName());
            startActivity(intent);
        }
    };

    private void showLoadingDialog() {
        // Each call creates a new dialog and replaces the field, so dismissLoadingDialog can only
        // close the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("讀取中，請稍候...");
        progressDialog.show();
    }

    private void dismissLoadingDialog() {
        try {
            // The isShowing check makes a repeated dismissal do nothing, and any exception thrown
            // while dismissing is printed rather than propagated.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * For choose area
    * */
    public void DoShowChooseAreaDialog(View v) {
        final String[] areas = getResources().getStringArray(R.array.markets_area_array);
        AlertDialog.Builder builder = new AlertDialog.Builder(MarketsListActivity.this, R.style.AlertDialogTheme);
        builder.setTitle("選擇地區")
        .setItems(areas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext())
                        .send(new HitBuilders.EventBuilder()
                        .setCategory("markets_page")
                        .setAction("choose_area")
                        .setLabel(areas[which])
                        .setValue(0L)
                        .build());

                // The area changes only when a network is available; otherwise the old area and
                // list stay. The list is cleared because parsing appends, and the current
                // business-day and sort choices are reapplied when the reply arrives.
                if(ErrorHelper.checkNetworkWithToast(MarketsListActivity.this)){
                    mChooseArea = areas[which];
                    showLoadingDialog();
                    mMarketDatas.clear();
                    doGetMarketData();
                }

            }
        })
                .show();
    }

    /*
    * For choose business day
    * */
    public void DoShowChooseBusinessdayDialog(View v) {
        final String[] businessdays = {"全部夜市","今日營業"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MarketsListActivity.this, R.style.AlertDialogTheme);
        builder.setTitle("選擇營業日")
                .setItems(businessdays, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext())
                                .send(new HitBuilders.EventBuilder()
                                .setCategory("markets_page")
                                .setAction("choose_businessday")
                                .setLabel(businessdays[which])
                                .setValue(0L)
                                .build());

                        // Stored before filtering so that a later area reload applies the same
                        // choice.
                        mChooseBusinessday = which;
                        currentBusinessDayText.setText(businessdays[which]);

                        doChooseBusinessday(which);

                        setListView();
                    }
                })
                .show();
    }

    private void doChooseBusinessday(final int which) {

        if(mMarketsAdapter!=null)
            mMarketsAdapter.notifyDataSetChanged();

        ArrayList<MarketData> results = new ArrayList<>();

        // which : 0 -> default, 1 -> 今日營業
        switch (which) {
            case 0:
                results = mMarketDatas;
                break;
            case 1:
                results = getTodayOpenMarket();
                break;
            default:
                results = mMarketDatas;
                break;
        }

        // Set Adapter
        mMarketsAdapter = new MarketsAdapter(MarketsListActivity.this,doSort(results, mChooseSort));
    }

    private ArrayList<MarketData> getTodayOpenMarket() {
        ArrayList<MarketData> results = new ArrayList<>();
        // Keeps markets in master-list order, with each market's isOpenToday deciding inclusion;
        // the result can be empty.
        for(MarketData md : mMarketDatas) {
            if(md.getMarketBussinessDay().isOpenToday()) {
                results.add(md);
            }
        }
        return results;
    }

    /*
    * For choose sort
    * */
    public void DoShowChooseSortDialog(View v) {
        final String[] sorts = {"依人氣","依距離"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MarketsListActivity.this, R.style.AlertDialogTheme);
        builder.setTitle("選擇規模").setItems(sorts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // set TV text
                MarketsListActivity.this.currentSortText.setText(sorts[which]);

                // Saved so that area reloads and business-day changes sort the same way.
                mChooseSort = which;
                doChooseSort(mChooseSort);

                setListView();
            }
        }).show();
    }

    private void doChooseSort(int sortType) {

        // no adapter yet while the market list hasn't been loaded
        if(mMarketsAdapter==null)
            return;

        mMarketsAdapter.notifyDataSetChanged();

        // Set Adapter
        ArrayList<MarketData> results = mMarketsAdapter.getDatas();
        mMarketsAdapter = new MarketsAdapter(MarketsListActivity.this,doSort(results, sortType));
    }

    @Override
    protected void onDestroy() {
        // Releases the banner view and drops the reference before the base class tears the
        // activity down.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
