/*
 * Runs the store list screen. It picks a search from the launching intent (main page, rail
 * station, market, typed address or the device's own location), queries the local food database
 * off the main thread, sorts and filters the rows, and hands them to the list adapter. Worker
 * threads report back through a weak-referenced Handler and the condition search through an
 * AsyncTask; both paths end in changeSourceArr, which filters by open time and decides what to do
 * on empty or thin results. The mutable search condition pojo, cachedSpecifyGeo and
 * searchNearbyType are shared by every dialog and search path. onCreate must build the views
 * before the data, and the data before the first search.
 */
package com.pelrovel.app.delicacy.store_list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.ad.InterAdHelper;
import com.pelrovel.app.delicacy.business.GomajiHelper;
import com.pelrovel.app.delicacy.common.AppInitHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.CursorToArrayConverter;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.dao.StringEncrypter;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;
import com.pelrovel.app.delicacy.main.MyApplication.TrackerName;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;
import com.pelrovel.app.delicacy.search.SearchSpecifiedHelper;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchActivity;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.search.V2_SearchConditionPojo;
import com.pelrovel.app.delicacy.sort.SortHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewFoodListActivity extends GAnalyticBaseActivity {
    /**
     * Message and callback codes. The handler's switch matches 1001 and 1004, plus location codes
     * 0 and 1. Any other code posted to mHandler falls to default, which only refreshes the
     * labels.
     */
    public static final int GENERAL_PROGRESS_COMPLETE_CALLBACK = 1003;
    public static final int SEARCH_WITH_CONDITION_CALLBACK = 1005;
    /**
     * The SEARCH_FROM_* values are compared against listType, only in showNothingFoundDialog, to
     * choose the hint appended to the message.
     */
    public static final int SEARCH_FROM_ALL = 0;
    public static final int SEARCH_FROM_NEARBY = 1;
    public static final int SEARCH_FROM_FAVORITE = 2;
    public static final int SEARCH_SPECIFIED_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK = 1001;
    public static final int SEARCH_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK = 1004;
    public static final int SEARCH_NEARBY_PROGRESS_COMPLETE_CALLBACK = 1002;
    /**
     * Static, so every instance of this screen shares it; within this class it is only read.
     */
    public static int listType = SEARCH_FROM_ALL;
    /**
     * The active search condition. initData fills it from
     * V2_AdvancedSearchHelper.getSearchPojoInstance(), and every dialog then mutates it in place
     * before a search runs, so it stays null until initData has run.
     */
    private V2_SearchConditionPojo pojo = null;

    private ListView mListView;
    private TextView txtDistance;
    private TextView txtCategory;
    private TextView txtSort;
    private TextView currentAddressText = null;
    private View currentAddressTextContainer = null;
    private View showMoreFoodnoteContainer = null;
    private Address currentAddress = null;
    private View searchBarContainer = null;
    private CursorAdapter cursorAdapter = null;

    /**
     * Label for the place of a specified search. It is shown once in the result banner, and
     * updateCurrentAddressBannerStr then resets it to the empty string.
     */
    private String cachedSpecifiedAddressStr = "";
    /**
     * When non-null, range searches centre on this point instead of the device; doSearchMyNearby
     * sets it back to null.
     */
    private LatLng cachedSpecifyGeo = null; // cache specified location
    private GeoHelperInterface geoHelper;
    /**
     * Set to 2 by each specified-place search; doShowNearbyOnMap then centres the map on
     * cachedSpecifyGeo instead of the device position.
     */
    private int searchNearbyType = SEARCH_FROM_NEARBY;

    /**
     * Coordinates the distance column was last filled for. A value of 0.0 means not filled yet,
     * and getCachedLong and getCachedLati then read the live location instead.
     */
    private double cachedLong = 0.0;
    private double cachedLati = 0.0;
    private int list_sort_type = 0;

    /**
     * Cursor from the last full distance refresh in setDistanceToDB, reused while the coordinates
     * match and the range is 1 km.
     */
    private Cursor cachedNearbyCursor = null;

    /**
     * Set by doProgramInit for market and rail-station launches. While either flag is true,
     * location callbacks return early and leave the banner and labels untouched.
     */
    private boolean isFromMarketPage = false;
    private boolean isFromRailApp = false;

    /**
     * Combines the base and advanced food type of the current pojo into one search value; it needs
     * initData to have set pojo.
     */
    private String getFoodType() {
        return V2_AdvancedSearchHelper.convertFoodTypeForSearch(pojo.getBaseFoodType(),
                pojo.getAdvancedFoodType());
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Re-runs app initialisation when EnvProperty.NEED_INIT_CONSTANT is set, before any helper
        // below is used.
        if (EnvProperty.NEED_INIT_CONSTANT) {
            AppInitHelper.appRestart(getBaseContext());
        }

        setContentView(R.layout.new_food_list);
        // Order matters. initUi creates the text views that updateUIDisplay writes, initData sets
        // geoHelper and pojo, and doProgramInit needs both to run the first search.
        initUi();
        initData();
        doProgramInit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("QQQQ", "xxxxxx onRestart");

        // Returning to the screen only asks the adapter to redraw the rows it already holds; no
        // new query runs.
        refreshListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private AdView adView;
    @Override
    protected void onDestroy() {
        Log.e("QQQQ", "onDestroy");

        // The interstitial ad is shown as the list closes, before the banner ad view is torn down
        // and released.
        InterAdHelper.getInstance(this).showAd();

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    /**
     * Receives worker results and location updates on the thread that created it, which is the
     * main thread because the field is initialised while the activity is constructed. It holds the
     * activity only weakly, so a closed screen can be collected; messages that arrive after that
     * are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<NewFoodListActivity> mActivity;
        public MyHandler(NewFoodListActivity activity) {
            mActivity = new WeakReference<NewFoodListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewFoodListActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0: // GeoHelperWithoutGooglePlayService.LOCATION_UPDATE_CALLBACK
                    // Location codes 0 and 1 share one path, and the new address is stored first.
                    // For ordinary launches the banner is given count 0 so it shows the address,
                    // then the labels are refreshed. Market and rail launches return early, so
                    // their titles and labels stay as set.
                    case 1: {
                        // Location complete callback
                        Toast.makeText(activity, R.string.location_update_success, Toast.LENGTH_SHORT).show();
                        activity.currentAddress = (Address) msg.obj;

                        if (!activity.isFromMarketPage && !activity.isFromRailApp) {
                            activity.updateCurrentAddressBannerStr(0);
                            break;
                        }
                        return;
                    }
                    // Result of doSearchSpecify. The item count goes to the banner, so while
                    // cachedSpecifiedAddressStr is set the banner shows the place name with the
                    // number of stores.
                    case SEARCH_SPECIFIED_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK: {
                        Log.e("QQQQ", "SEARCH_SPECIFIED_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK");

                        ArrayList<ItemPOJO> orderedSpecifiedNearbyArr = (ArrayList<ItemPOJO>) msg.getData().get("ARRAY");
                        V2_SearchConditionPojo searchSpecifiedPojo = (V2_SearchConditionPojo) msg.getData().get("SEARCH_POJO");

                        activity.changeSourceArr(orderedSpecifiedNearbyArr, searchSpecifiedPojo);
                        activity.updateCurrentAddressBannerStr(orderedSpecifiedNearbyArr.size());

                        LoadingHelper.dismissLoadingDialog();

                        break;
                    }
                    // Result of doSearchMyNearby. The banner gets 0, so it shows the device's
                    // address rather than a count.
                    case SEARCH_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK: {
                        Log.e("QQQQ", "SEARCH_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK");

                        ArrayList<ItemPOJO> orderedNearbyArr = (ArrayList<ItemPOJO>) msg.getData().get("ARRAY");
                        V2_SearchConditionPojo searchPojo = (V2_SearchConditionPojo) msg.getData().get("SEARCH_POJO");

                        activity.changeSourceArr(orderedNearbyArr, searchPojo);
                        activity.updateCurrentAddressBannerStr(0);

                        LoadingHelper.dismissLoadingDialog();

                        break;
                    }
                    default:
                        break;
                }

                // Every message not returned early ends here, including unknown codes, and
                // refreshes the distance, category and sort labels from the current pojo.
                activity.updateUIDisplay(activity.pojo);
            }
        }
    }
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Redraws the current rows without changing the data. It does nothing before initUi has set
     * the list view or an adapter.
     */
    private void refreshListView() {
        if (mListView != null) {
            BaseAdapter adp = (BaseAdapter) mListView.getAdapter();
            if (adp != null) {
                adp.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds two icon-only actions with empty titles: id 0 opens the map and id 1 refreshes the
        // location. The order argument 0 places refresh before map.
        menu.add(0, 0, 1, "").setIcon(R.drawable.ic_map_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, 1, 0, "").setIcon(R.drawable.ic_place_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case 0:
                DoClickMapMode(null);
                break;

            case 1:
                DoClickRefresh(null);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code. 1 reruns the search with the shared
        // pojo as it stands; 2 searches around the address string in the "specified_address"
        // extra.
        switch (resultCode) {
            case 1:
                doSearchAndChangSourceArr(pojo);
                break;

            case 2:
                String address = data.getStringExtra("specified_address");
                doSearchBySpecifyAddressStr(address);
                break;

            default:
                break;
        }
    }

    private void doProgramInit() {
        updateUIDisplay(pojo); // first, check from intent, if is from main page

        // Takes the address the geo helper already knows, so the banner can show it before a fresh
        // location update arrives.
        currentAddress = geoHelper.getCurrentAddress();

        // from main: true
        // from other app: KeyStationName cannot equles to null
        // user query: false
        Intent intent = getIntent();
        // Extras are checked in a fixed order: IS_FROM_MAIN wins over station, station over
        // market, and market over address. With none of them, or no intent, the screen searches
        // around the device.
        if (intent != null) {
            if (getIntent().getBooleanExtra("IS_FROM_MAIN", false)) {
                doSearchAndChangSourceArr(pojo);

                return;
            } else if (intent.getStringExtra("keyStationName") != null) {

                isFromRailApp = true;
                searchSpecifiedStationFromRailApp();
                return;
            } else if (intent.getStringExtra("keyMarketName") != null) {
                isFromMarketPage = true;
                searchSpecifiedMarket();
                return;
            } else if (intent.getStringExtra("keyAddressName") != null) {
                String specifiedAddressStr = intent.getStringExtra("keyAddressName");
                doSearchBySpecifyAddressStr(specifiedAddressStr);
                return;
            }
        }

        doSearchMyNearby();
    }

    private void searchSpecifiedStationFromRailApp() {
        Intent intent = getIntent();
        // Missing coordinate extras default to 0, which centres the search on latitude 0,
        // longitude 0.
        double keyLatitude = intent.getDoubleExtra("keyLatitude", 0);
        double keyLongitude = intent.getDoubleExtra("keyLongitude", 0);
        String keyStationName = intent.getStringExtra("keyStationName");

        // Stored so that the first result banner shows the station name with the count.
        cachedSpecifiedAddressStr = keyStationName;
        getSupportActionBar().setTitle(keyStationName);

        LatLng gp = new LatLng(keyLatitude, keyLongitude);
        // Rail launches search a 1 km radius sorted by distance from the station, overwriting the
        // range and sort the shared pojo held before.
        searchNearbyType = 2;
        cachedSpecifyGeo = gp;
        pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
        pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);

        doSearchSpecify(gp);

        TrackerManager.getTracker(TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("search_from_rail_app")
                        .setLabel(keyStationName)
                        .setValue(0)
                        .build());
    }

    /**
     * Follows the same flow as the rail search but reads the market extras; the title is the
     * market name with "附近" appended.
     */
    private void searchSpecifiedMarket() {
        Intent it = getIntent();
        double keyMarketLat = it.getDoubleExtra("keyMarketLat", 0);
        double keyMarketLon = it.getDoubleExtra("keyMarketLon", 0);
        String keyMarketName = it.getStringExtra("keyMarketName");

        Log.d("dd", "keyMarketName: " + keyMarketName);

        cachedSpecifiedAddressStr = keyMarketName;
        getSupportActionBar().setTitle(keyMarketName + "附近");

        LatLng gp = new LatLng(keyMarketLat, keyMarketLon);
        searchNearbyType = 2;
        cachedSpecifyGeo = gp;
        pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
        pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);

        doSearchSpecify(gp);

        TrackerManager.getTracker(TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("search_from_market")
                        .setLabel(keyMarketName)
                        .setValue(0)
                        .build());
    }

    private void initData() {
        // requestUpdate registers mHandler, so location results arrive as handler messages 0 or 1
        // until onStop removes the updates.
        geoHelper = GeoTools.getGeoHelperSingleInstance(this);
        geoHelper.requestUpdate(mHandler);
        pojo = V2_AdvancedSearchHelper.getSearchPojoInstance();

        cacheObjectInit();

        // Initialises the database singleton used by the queries and by setDistanceToDB.
        FoodsDataOperator.getInstance().init(this);
    }

    private void cacheObjectInit() {

    }

    private View adContainer;
    /**
     * The banner ad becomes visible only after a successful load. It is hidden on failure, or when
     * AdManager.shouldShowAd returns false.
     */
    private void adInit() {
        adContainer = (View) findViewById(R.id.ad_container);
        adView = (AdView) findViewById(R.id.ad_view);

        if (adView != null && AdManager.shouldShowAd(this)) {
            adView.setAdListener(new AdListener() {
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
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void initUi() {
        mListView = (ListView) findViewById(android.R.id.list);

        txtDistance = (TextView) findViewById(R.id.btn_distance);
        txtCategory = (TextView) findViewById(R.id.btn_category);
        txtSort = (TextView) findViewById(R.id.btn_sort);

        adInit();

        searchBarContainer = findViewById(R.id.search_bar);
        currentAddressTextContainer = findViewById(R.id.current_address_container);
        showMoreFoodnoteContainer = findViewById(R.id.search_more_container);
        currentAddressText = (TextView) findViewById(R.id.current_address_text);

        // The adapter starts with no rows; every later result arrives through its changeSourceArr.
        FoodsListBaseAdapter adapter = new FoodsListBaseAdapter(this, null);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setOnItemLongClickListener(longClickListener);

        // gDetect turns flings into the banner show and hide that GestureListener performs.
        gDetect = new GestureDetectorCompat(this, new GestureListener());
    }

    private GestureDetectorCompat gDetect;

    /**
     * Applies only when open-only is on: it keeps items whose open status equals
     * EnvProperty.OPEN_TIME_STATUS_OPEN. Otherwise it returns the same list object unchanged, and
     * an empty list yields an empty list.
     */
    private ArrayList<ItemPOJO> filterByOpenTime(ArrayList<ItemPOJO> arr) {
        if (pojo != null && pojo.isOpenOnly()) {
            ArrayList<ItemPOJO> filteredArr = new ArrayList();
            for (int i = 0; i < arr.size(); i ++) {
                if (OpenTimeHelper.getOpenStatus(this, arr.get(i).getOpenTime())
                    == EnvProperty.OPEN_TIME_STATUS_OPEN) {
                    filteredArr.add(arr.get(i));
                }
            }

            arr = filteredArr;
        }

        return arr;
    }

    /**
     * Applies only when a lower price bound is set. With a bound of 200, prices "250" and "200"
     * stay, while "150", an empty price and a non-numeric value such as "abc" are dropped. The
     * non-numeric case is dropped through the swallowed NumberFormatException.
     */
    private ArrayList<ItemPOJO> filterByPrice(ArrayList<ItemPOJO> arr) {
        if (pojo != null && pojo.getLowerPrice() > 0) {
            ArrayList<ItemPOJO> filteredArr = new ArrayList();
            for (int i = 0; i < arr.size(); i ++) {
                try {
                    if ((arr.get(i).getPrice().length() != 0) &&
                            Integer.parseInt(arr.get(i).getPrice()) >= pojo.getLowerPrice()) {
                        filteredArr.add(arr.get(i));
                    }
                } catch (NumberFormatException nfe) {
                }
            }

            arr = filteredArr;
        }

        return arr;
    }

    /**
     * Common end point of every search path. The pojo parameter shadows the field and is used only
     * for the empty-result check, while the open-time filter reads the field. A null list is
     * ignored entirely.
     */
    private void changeSourceArr(ArrayList<ItemPOJO> arr, V2_SearchConditionPojo pojo) {
        if (arr != null) {
            // for error dummy data: (notFound)
            if ((arr.size() == 1) && (arr.get(0).getName().equals(""))) {
                arr.remove(0);
            }

            Log.e("QQQQ", "xxxxxx change source arr: " + arr.size());
            ArrayList<ItemPOJO> filteredArr = filterByOpenTime(arr);
            Log.e("QQQQ", "xxxxxx change source filtered arr: " + arr.size());

            ((FoodsListBaseAdapter) mListView.getAdapter()).changeSourceArr(filteredArr);
            // Scrolls back to the top because the new rows replace the old ones entirely.
            mListView.smoothScrollToPositionFromTop(0, 0);

            if (pojo != null) {
                // Uses the size after the open-time filter. A list emptied by open-only therefore
                // counts as no result and can trigger the fallback searches.
                checkSearchResult(filteredArr.size(), pojo.getFavoriteType(), pojo.getRange());
            }
        }
    }

    // for search more foodnote
    public void DoClickSearchMoreFoodNote(View view) {
        // The action bar title is read only as the analytics label. Any exception while reading it
        // leaves the label as the empty string.
        String title = "";
        try {
            title = (String) getSupportActionBar().getTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        V2_AdvancedSearchHelper.doSearchFoodNote(this, pojo, false);

        TrackerManager.getTracker(TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("show_more_foonote")
                        .setLabel(title)
                        .setValue(0)
                        .build());
    }

    private void searchSpecifiedByMap() {
        Intent intent = new Intent();
        intent.setClass(this, MapViewActivity.class);
        startActivity(intent);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the detail page before any analytics is sent, so a failure in the tracking
            // below does not stop navigation.
            ItemPOJO item = (ItemPOJO) mListView.getItemAtPosition(position);
            toFoodDetailActivity(item);

            // 是否為gomaji的店家
            try {
                // A non-empty result from the store-info lookup by item index sends two events:
                // one labelled with the store name, one with a fixed entry label. Any other item
                // sends one entry event labelled with its source.
                String benefitStr = GomajiHelper.getGomajiStoreInfoById(item.getIndex());
                if (benefitStr.length() != 0) {
                    // 店家
                    TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("gomaji_click")
                                    .setLabel(item.getName())
                                    .setValue(0)
                                    .build());
                    // 入口
                    TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("main_toDetailPage")
                                    .setLabel("gomaji")
                                    .setValue(0)
                                    .build());
                } else {
                    // 入口
                    TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("main_toDetailPage")
                                    .setLabel(item.getSource())
                                    .setValue(0)
                                    .build());
                }

                // A source containing "月費" sends one more event, labelled with the item name, in
                // addition to the entry events above.
                if (item.getSource().contains("月費")) {
                    TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("vip_click")
                                    .setLabel(item.getName())
                                    .setValue(0)
                                    .build());
                }
            } catch (NumberFormatException e) {
                // A NumberFormatException anywhere in this block is printed, and the events not
                // yet sent are skipped.
                e.printStackTrace();
            }
        }
    };

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Returning true consumes the long press, so the item click does not also fire and the
            // detail page is not opened.
            ItemPOJO item = (ItemPOJO) mListView.getItemAtPosition(position);
            showLongClickDialog(item);
            return true;
        }
    };

    /**
     * Hides the soft keyboard attached to the given view's window; a null view is ignored.
     */
    public void doHideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An empty string does nothing, and without network only the helper's toast appears. Otherwise
     * the address is geocoded and recorded in the title and an analytics event. A point that is
     * found starts a 3 km search sorted by distance from that point.
     */
    private void doSearchBySpecifyAddressStr(String specifyAddressStr) {
        if (!specifyAddressStr.equals("")) {
            if (ErrorHelper.checkNetworkWithToast(this)) {
                    LatLng geo = GeoTools.getLocationByName(getApplicationContext(), specifyAddressStr);
                    getSupportActionBar().setTitle(specifyAddressStr);

                    TrackerManager.getTracker(TrackerName.APP_TRACKER, this)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("main_list_page")
                                    .setAction("search_specify_input")
                                    .setLabel(specifyAddressStr)
                                    .setValue(0)
                                    .build());

                    if (geo == null) {
                        showSearchSpecifiedErrorDialog();
                    } else {
                        searchNearbyType = 2;
                        cachedSpecifyGeo = geo;
                        pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_3KM);
                        pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
                        doSearchSpecify(geo);
                        // Setting the label after the worker starts is still in time. The result
                        // message is handled on this same main thread, which cannot process it
                        // until this method returns.
                        cachedSpecifiedAddressStr = specifyAddressStr;
                    }
            }
        }
    }

    public void DoClickMapMode(View view) {
        TrackerManager.getTracker(TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("action_bar_button")
                        .setLabel("to_mapview")
                        .setValue(0)
                        .build());
        // Passes null because doShowNearbyOnMap does not read its view argument.
        doShowNearbyOnMap(null);
    }

    // for the refresh GPS location
    public void DoClickRefresh(View view) {
        TrackerManager.getTracker(TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("action_bar_button")
                        .setLabel("refresh_location")
                        .setValue(0)
                        .build());
        // Runs the timed location refresh; the cast only selects the varargs call with a null
        // array.
        new ProgressPendingRefresh().execute((String[]) null);
    }

    /**
     * A null point is ignored. Otherwise a loading dialog opens and a worker thread queries with
     * the pojo around the point, reorders the rows, and posts them as
     * SEARCH_SPECIFIED_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK. The handler closes the dialog.
     */
    private void doSearchSpecify(LatLng specifyGeo) {
        if (specifyGeo != null) {
            LoadingHelper.showLoadingDialog(this);

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<ItemPOJO> specifiedNearbyArr = CursorToArrayConverter
                            .getArrayFromCursor(getNearbyItems(false, specifyGeo), 10000);

                    // A distance sort measures from the specified point. For other sorts with a
                    // range set, distances are attached from the device's own position and the
                    // rows are then ordered by score or thumb. With no range and no distance sort,
                    // the query order is kept.
                    if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
                        specifiedNearbyArr = orderByDistance(specifiedNearbyArr,
                                specifyGeo);
                    } else if (pojo.getRange() != V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED){
                        specifiedNearbyArr = SortHelper.setDistanceToArr(NewFoodListActivity.this, specifiedNearbyArr, geoHelper.getCurrentLatLng());

                        if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE) {
                            specifiedNearbyArr = SortHelper.orderByScore(specifiedNearbyArr);
                        } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
                            specifiedNearbyArr = SortHelper.orderByThumb(specifiedNearbyArr);
                        }
                    }

                    if (mHandler != null) {
                        Bundle bundle = new Bundle();
                        // The list and the pojo travel in the message bundle, and the handler
                        // reads them back under the same keys "ARRAY" and "SEARCH_POJO".
                        bundle.putSerializable("ARRAY", specifiedNearbyArr);
                        bundle.putSerializable("SEARCH_POJO", pojo);

                        Message msg = new Message();
                        msg.what = SEARCH_SPECIFIED_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * The item is passed through the static FoodDetailActivity.foodItem. It must be set before
     * startActivity so the new screen finds it.
     */
    private void toFoodDetailActivity(ItemPOJO item) {
        Intent intent = new Intent();
        intent.setClass(this, FoodDetailActivity.class);
        FoodDetailActivity.foodItem = item;
        startActivity(intent);
    }

    /**
     * checkSearchResult calls this with a positive count. From 1 to 5 results a hint dialog
     * appears, and above 5 nothing is shown. A count of 0 falls back to searching everything.
     */
    private void showOnlyFewDataInNearbyDialog(int count) {
        if (count == 0) {
            doSearchAll();
        } else if (count <= 5) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle("\u627e\u66f4\u591a")
                    .setMessage("\u82e5\u9700\u8981\u66f4\u591a\u8cc7\u6599\uff0c\u8acb\u7528\u7e23\u5e02\u641c\u5c0b\uff0c\u6216\u5230\u98df\u8a18\u627e\u4e00\u627e")
                    .setPositiveButton(getString(R.string.common_ok), null)
                    .create()
                    .show();
        }
    }

    public void onSelectDistance(View v) {
        showChooseAreaDialog();
    }

    /**
     * Second step of the advanced category choice. The picked sub-type and its base type are
     * written to pojo before the search reruns.
     */
    private void showChooseAdvanceFoodTypeDialog(final String baseFoodType) {
        final String[] advanceFoodTypeArr = V2_AdvancedSearchHelper.getSubFoodTypeArr(this, baseFoodType);

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("選細分類別")
                .setItems(advanceFoodTypeArr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("main_list_page")
                                        .setAction("choose_foodtype_advance")
                                        .setLabel(baseFoodType + "_" + advanceFoodTypeArr[which])
                                        .setValue(0)
                                        .build());

                        pojo.setBaseFoodType(baseFoodType);
                        pojo.setAdvancedFoodType(advanceFoodTypeArr[which]);

                        doSearchAndChangSourceArr(pojo);
                    }
                })
                .create()
                .show();
    }

    /**
     * First step of the advanced category choice. The advanced type is reset to "全部", so a base
     * type containing "全部" searches at once, while any other base type opens its sub-type list.
     */
    private void showChooseBaseFoodTypeDialog() {
        final String[] foodTypeArr = V2_AdvancedSearchHelper.getBaseFoodTypeArr(this);

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("選主類別")
                .setItems(foodTypeArr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("main_list_page")
                                        .setAction("choose_foodtype_base")
                                        .setLabel(foodTypeArr[which])
                                        .setValue(0)
                                        .build());

                        pojo.setBaseFoodType(foodTypeArr[which]);
                        pojo.setAdvancedFoodType("全部");
                        if (foodTypeArr[which].contains("全部")) {
                            doSearchAndChangSourceArr(pojo);
                        } else {
                            showChooseAdvanceFoodTypeDialog(foodTypeArr[which]);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Lists the sections of one county. A county without "附近" is a city search: it clears the
     * range and forces thumb sort unless score or thumb is already chosen. Under a "附近" county the
     * section label picks the radius, for example "5公里內" sets SEARCH_NEARBY_5KM. A label that
     * matches none leaves the range as it was.
     */
    private void showChooseSectionDialog(final String county) {
        final String[] sectionArr = V2_AdvancedSearchHelper.getSectionArrByCounty(this, county);

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(county + "的...")
                .setItems(sectionArr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("main_list_page")
                                        .setAction("choose_area_section")
                                        .setLabel(county + "_" + sectionArr[which])
                                        .setValue(0)
                                        .build());

                        pojo.setCounty(county);
                        pojo.setSection(sectionArr[which]);
                        String sectionStr = sectionArr[which];
                        if (!county.contains("附近")) {
                            pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
                            if (pojo.getSortType() != V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE &&
                                    pojo.getSortType() != V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
                                pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB);
                            }
                        } else if (sectionStr.equals("1公里內")) {
                            pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
                        } else if (sectionStr.equals("3公里內")) {
                            pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_3KM);
                        } else if (sectionStr.equals("5公里內")) {
                            pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_5KM);
                        } else if (sectionStr.equals("10公里內")) {
                            pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_10KM);
                        } else if (sectionStr.equals("15公里內")) {
                            pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM);
                        }

                        doSearchAndChangSourceArr(pojo);
                    }
                })
                .create()
                .show();
    }

    /**
     * Top-level area choice. "指定地點" hands over to SearchSpecifiedHelper without touching pojo. A
     * county containing "全部" searches everywhere with no range. Any other county opens its section
     * list, after the section is reset to "全部".
     */
    private void showChooseAreaDialog() {
        final String[] countyArr = V2_AdvancedSearchHelper.getAllCountyArr(this);

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("選地區")
                .setItems(countyArr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("main_list_page")
                                        .setAction("choose_area_county")
                                        .setLabel(countyArr[which])
                                        .setValue(0)
                                        .build());

                        if (countyArr[which].contains("指定地點")) {
                            SearchSpecifiedHelper.searchSpecified(NewFoodListActivity.this);
                        } else {
                            pojo.setCounty(countyArr[which]);
                            pojo.setSection("全部");
                            if (countyArr[which].contains("全部")) {
                                pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
                                if (pojo.getSortType() != V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE &&
                                        pojo.getSortType() != V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
                                    pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB);
                                }

                                doSearchAndChangSourceArr(pojo);
                            } else {
                                showChooseSectionDialog(countyArr[which]);
                            }
                        }
                    }
                })
                .create()
                .show();
    }

    public void onSelectCategory(View v) {
        showChooseFoodTypeDialog();
    }

    public void onFilter(View v) {
        showChooseFilterTypeDialog();
    }

    /**
     * Simple categories become keywords. "不分類" clears the keyword and the types. "進階分類" clears the
     * keyword and opens the two-step choice, returning without a search until that choice
     * finishes. Anything else resets both types and searches by the converted keyword.
     */
    private void showChooseFoodTypeDialog() {
        final String[] foodTypeArr = getResources().getStringArray(R.array.search_page_foodtype_list_for_main_list);

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("選分類")
                .setItems(foodTypeArr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("main_list_page")
                                        .setAction("choose_foodtype")
                                        .setLabel(foodTypeArr[which])
                                        .setValue(0)
                                        .build());

                        // 類別
                        if (foodTypeArr[which].equals("不分類")) {
                            pojo.setBaseFoodType("\u5168\u90e8\u985e\u5225");
                            pojo.setAdvancedFoodType("\u5168\u90e8");
                            pojo.setKeyword("");
                        } else {
                            if (foodTypeArr[which].contains("進階分類")) {
                                pojo.setKeyword("");
                                showChooseBaseFoodTypeDialog();

                                return;
                            } else {
                                pojo.setBaseFoodType("\u5168\u90e8\u985e\u5225");
                                pojo.setAdvancedFoodType("\u5168\u90e8");
                                pojo.setKeyword(V2_AdvancedSearchHelper.convertSimpleFoodTypeToKeyword(foodTypeArr[which]));
                            }
                        }

                        doSearchAndChangSourceArr(pojo);
                    }
                })
                .create()
                .show();
    }

    /**
     * The which values map to positions in R.array.filter_type_show_in_dialog, so reordering that
     * array changes what each branch means. Choice 1 keeps any source filter, and choice 3 keeps
     * open-only. Choice 2 also switches to distance sort and saves it through SettingHelper.
     */
    private void showChooseFilterTypeDialog() {
        final String filterType[] = getResources().getStringArray(R.array.filter_type_show_in_dialog);

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("選篩選方式")
                .setItems(filterType, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear first
                        if (which == 0) {
                            pojo.setSource("");
                            pojo.setIsOpenOnly(false);
                        } else if (which == 1) {
                            pojo.setIsOpenOnly(true);
                        } else if (which == 2) { // show all 網友精選 stores
                            pojo.setSource("網友精選");

                            pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
                            SettingHelper.setSortTypeToLocal(getBaseContext(), V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
                        } else if (which == 3) {
                            pojo.setSource("食尚玩家");
                        }

                        TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("main_list_page")
                                        .setAction("choose_filter")
                                        .setLabel(filterType[which])
                                        .setValue(0)
                                        .build());

                        doSearchAndChangSourceArr(pojo);
                    }
                })
                .create()
                .show();
    }

    public void onSort(View v) {
        showChooseSortTypeDialog();
    }

    /**
     * Sort choices 0, 1 and 2 map to score, thumb and distance, and each is saved through
     * SettingHelper; any other index keeps the current sort. doSortOnly then reorders the rows
     * already shown instead of re-querying.
     */
    private void showChooseSortTypeDialog() {
        final String[] sortType = getResources().getStringArray(R.array.sort_type_show_in_dialog);

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("選排序方式")
                .setItems(sortType, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("choose_sort")
                                            .setLabel("choose_sort_score")
                                            .setValue(0)
                                            .build());

                            pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);
                            SettingHelper.setSortTypeToLocal(getBaseContext(), V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);
                        } else if (which == 1) {
                            TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("choose_sort")
                                            .setLabel("choose_sort_score_thumb")
                                            .setValue(0)
                                            .build());

                            pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB);
                            SettingHelper.setSortTypeToLocal(getBaseContext(), V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB);
                        } else if (which == 2) {
                            TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("choose_sort")
                                            .setLabel("choose_sort_score_distance")
                                            .setValue(0)
                                            .build());

                            pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
                            SettingHelper.setSortTypeToLocal(getBaseContext(), V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
                        }

                        doSortOnly();
                    }
                })
                .create()
                .show();
    }

    private String getCommentType() {
        return "";
    }

    /**
     * A cached value of exactly 0.0 means nothing is cached, so the live longitude is returned
     * instead.
     */
    private double getCachedLong() {
        return cachedLong == 0.0 ? geoHelper.getCurrentLongitude() : cachedLong;
    }

    private double getCachedLati() {
        return cachedLati == 0.0 ? geoHelper.getCurrentLatitude() : cachedLati;
    }

    /**
     * Widens the search to all counties with no range and forces score sort. Because the range
     * becomes unspecified, an empty result here goes to checkSearchResult's food-note branch
     * instead of calling doSearchAll again, so this fallback cannot repeat itself.
     */
    private void doSearchAll() {
        if (pojo == null) {
            pojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
        }

        pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
        pojo.setCounty("全部縣市");
        pojo.setSection("全部");

        // force change to all shop can be found
        pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);

        doSearchAndChangSourceArr(pojo);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops location updates whenever the screen leaves view. In this class they are requested
        // again only by initData and by the refresh action.
        GeoTools.getGeoHelperSingleInstance(this).removeUpdate();
    }

    /**
     * Clears cachedSpecifyGeo first so later range searches centre on the device. Without location
     * service, without a current location, or with a longitude of exactly 0.0, a dialog appears
     * and the search widens to all stores. Otherwise a worker thread queries around the device.
     */
    private void doSearchMyNearby() {
        Log.e("QQQQ", "xxxxxx doSearchMyNearby...");
        cachedSpecifyGeo = null;

        // check if location setting is enabled
        if (!GeoTools.isLocationServiceEnabled(this)) {
            ErrorHelper.showNoCurrentLocationDialog(this);

            doSearchAll();
        } else {
            if (!GeoTools.getGeoHelperSingleInstance(this).hasCurrentLocation()) {
                ErrorHelper.showNoCurrentLocationNeedRestartDialog(this);

                doSearchAll();
            } else {
                if (geoHelper.getCurrentLongitude() == 0.0) {
                    ErrorHelper.showNoCurrentLocationNeedRestartDialog(this);

                    doSearchAll();
                } else {
                    LoadingHelper.showLoadingDialog(this);

                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            ArrayList<ItemPOJO> nearbyArr = CursorToArrayConverter
                                    .getArrayFromCursor(getNearbyItems(false, null), 10000);

                            // Applies the same ordering rules as doSearchSpecify, with every
                            // distance measured from the device position.
                            if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
                                nearbyArr = orderByDistance(nearbyArr, geoHelper.getCurrentLatLng());
                            } else if (pojo.getRange() != V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
                                nearbyArr = SortHelper.setDistanceToArr(NewFoodListActivity.this, nearbyArr, geoHelper.getCurrentLatLng());

                                if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE) {
                                    nearbyArr = SortHelper.orderByScore(nearbyArr);
                                } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
                                    nearbyArr = SortHelper.orderByThumb(nearbyArr);
                                }
                            }

                            // Moves the first row whose source contains "月費推薦" to the top. The
                            // list changes in place, so the return value is not needed.
                            promoteVIP(nearbyArr);

                            if (mHandler != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ARRAY", nearbyArr);
                                bundle.putSerializable("SEARCH_POJO", pojo);

                                Message msg = new Message();
                                msg.what = SEARCH_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        }
                    });

                    thread.start();
                }
            }
        }
    }

    private ArrayList<ItemPOJO> orderByDistance(ArrayList<ItemPOJO> arr, LatLng specifiedGeo) {
        return SortHelper.orderByDistance(this, arr, specifiedGeo);
    }

    /**
     * Fills the ITEM_DISTANCE column for every row of the range-only query inside one transaction,
     * then remembers the cursor and the coordinates. The cache is reused only when the coordinates
     * equal the cached ones and the range is 1 km; any other range recomputes. Longitude is stored
     * encrypted and is decrypted with the row's latitude. isSerachMyNearby picks the device or
     * specifiedGeo as the origin.
     */
    private Cursor setDistanceToDB(double myLong, double myLati, boolean isSerachMyNearby, LatLng specifiedGeo) {
        Cursor nearbyCursor;
        // check if original location is the same (if same, then use cache)
        if (myLong == cachedLong && myLati == cachedLati && cachedNearbyCursor != null &&
                pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM) {
            nearbyCursor = cachedNearbyCursor;
        } else {
            nearbyCursor = getAllNearbyItem(false, specifiedGeo);
            nearbyCursor.moveToFirst();
            SQLiteDatabase db = getFoodsDataOperator().getWritableDatabase();

            try {
                db.beginTransaction();

                while (nearbyCursor.isAfterLast() == false) {
                    String address = nearbyCursor.getString(nearbyCursor
                            .getColumnIndex("ITEM_ADDRESS"));
                    String index = nearbyCursor.getString(nearbyCursor
                            .getColumnIndex("_id"));
                    double longitudeEnc = nearbyCursor.getDouble(nearbyCursor
                            .getColumnIndex("ITEM_LONGITUDE"));
                    double latitude = nearbyCursor.getDouble(nearbyCursor
                            .getColumnIndex("ITEM_LATITUDE"));
                    double longitude = StringEncrypter.decryptLong(longitudeEnc, latitude);
                    double distance;
                    if (isSerachMyNearby) {
                        distance = geoHelper.getDistanceInfloat(address, longitude, latitude);
                    } else {
                        distance = geoHelper.getDistanceFromSpecifiedInfloat(address, longitude, latitude, specifiedGeo);
                    }

                    // Distance and id are written straight into the statement text, with one
                    // compiled statement per row.
                    String sql = "UPDATE delicacy SET ITEM_DISTANCE = " + distance + " WHERE _id = " + index;
                    SQLiteStatement update = db.compileStatement(sql);
                    update.execute();
                    nearbyCursor.moveToNext();
                }
                // A thrown SQLException skips this call and is only printed. The coordinates and
                // cursor below are cached either way.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
            cachedLong = myLong;
            cachedLati = myLati;

            cachedNearbyCursor = nearbyCursor;
        }

        return nearbyCursor;
    }

    /**
     * Shows the nothing-found dialog for an empty cursor and returns the cursor unchanged, so it
     * can wrap a query call.
     */
    private Cursor checkNothingFound(Cursor cursor) {
        if (cursor.getCount() == 0) {
            showNothingFoundDialog();
        }

        return cursor;
    }

    /**
     * Appends a hint chosen by the static listType; any other value leaves the base message as it
     * is.
     */
    private void showNothingFoundDialog() {
        String msg = getString(R.string.nothing_found_dialog_msg);

        if (listType == SEARCH_FROM_ALL) {
            msg += "（您目前是對\"全部美食\"搜尋）";
        } else if (listType == SEARCH_FROM_FAVORITE) {
            msg += "（您目前是對\"我的最愛\"搜尋，點擊右上角星星可回到全部店家列表）";
        } else if (listType == SEARCH_FROM_NEARBY) {
            msg += "（您目前是對\"附近美食\"搜尋，若要搜尋全部，請選\"全部縣市\"）";
        }

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.common_dialog_title)).setMessage(msg)
                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Long-press menu. Positions 0 and 1 of R.array.item_operation_array copy the name and the
     * address; other positions do nothing.
     */
    private void showLongClickDialog(final ItemPOJO item) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(item.getName() + " " + item.getIndex())
                .setItems(getResources().getStringArray(R.array.item_operation_array),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    CommonUtils.copyInfo(getBaseContext(), item.getName());
                                    TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                            .send(new HitBuilders.EventBuilder()
                                                    .setCategory("main_list_page")
                                                    .setAction("list_item_pressed")
                                                    .setLabel("item_copyName")
                                                    .setValue(0)
                                                    .build());
                                } else if (which == 1) {
                                    CommonUtils.copyInfo(getBaseContext(), item.getAddress());
                                    TrackerManager.getTracker(TrackerName.APP_TRACKER, NewFoodListActivity.this)
                                            .send(new HitBuilders.EventBuilder()
                                                    .setCategory("main_list_page")
                                                    .setAction("list_item_pressed")
                                                    .setLabel("item_copyAddress")
                                                    .setValue(0)
                                                    .build());
                                }
                            }
                        }).create().show();
    }

    /**
     * Routes by range. With no range it runs the condition query on an AsyncTask; otherwise it
     * runs a nearby search around cachedSpecifyGeo or the device. The labels update at once,
     * before results arrive, and the handler updates them again for the nearby paths.
     */
    private void doSearchAndChangSourceArr(V2_SearchConditionPojo pojo) {
        pojo.print();

        // no --nearby-- search or city search
        if (pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
            new DoSearchWithConditionTask().execute(pojo);
        } else {
            // do search nearby
            if (cachedSpecifyGeo != null) {
                doSearchSpecify(cachedSpecifyGeo);
            } else {
                doSearchMyNearby();
            }
        }

        updateUIDisplay(pojo);
    }

    // re-sort the items currently shown, without a new query
    private void doSortOnly() {
        // Reorders the adapter's current rows in memory. The distance branch passes no point and
        // leaves the origin to SortHelper. The result goes through changeSourceArr again, so the
        // open-time filter and the few-results check apply once more.
        updateUIDisplay(pojo);

        ArrayList<ItemPOJO> arr = ((FoodsListBaseAdapter)mListView.getAdapter()).getCurrentArr();

        if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
            arr = orderByDistance(arr, null);
        } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE){
            arr = SortHelper.orderByScore(arr);
        } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB){
            arr = SortHelper.orderByThumb(arr);
        }

        changeSourceArr(arr, pojo);
    }

    /**
     * Moves only the first row whose source contains "月費推薦" to index 0, then stops. For [A, B, V,
     * C] where V matches, the list becomes [V, A, B, C]. A null list gives a new empty list.
     */
    private ArrayList<ItemPOJO> promoteVIP(ArrayList<ItemPOJO> oriArr) {
        if (oriArr != null) {
            for (int i = 0; i < oriArr.size(); i ++) {
                if (oriArr.get(i).getSource().contains("月費推薦")) {
                    ItemPOJO tmpItem = oriArr.get(i);
                    oriArr.remove(i);
                    oriArr.add(0, tmpItem);

                    return oriArr;
                }
            }
        } else {
            oriArr = new ArrayList<>();
        }

        return oriArr;
    }

    /**
     *
     * @param myPojo: can be null, then the shared search pojo is used
     */
    private void updateUIDisplay(V2_SearchConditionPojo myPojo) {
        // Null is replaced with the instance from getSearchPojoInstance, the same source initData
        // uses for the field.
        if (myPojo == null) {
            myPojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
        }

        // A keyword that getDisplayFoodTypeStr shows as "不分類" is treated as a free keyword and
        // named in the title. A specified-place search keeps the place title set earlier, and
        // everything else gets the default title.
        if (!(myPojo.getKeyword().length() == 0) &&
                (V2_AdvancedSearchHelper.getDisplayFoodTypeStr(myPojo.getKeyword()).equals("不分類"))) {
            // keyword search, update title
            getSupportActionBar().setTitle(" 搜關鍵字: " + myPojo.getKeyword());
        } else if (cachedSpecifyGeo == null) {
            getSupportActionBar().setTitle(" 美食列表");
        }

        txtDistance.setText(V2_AdvancedSearchHelper.getDisplayAreaStr(myPojo));
        // The category label is the advanced type, or the base type when the advanced type
        // contains "全部". When the base type itself contains "全部", the label comes from the
        // keyword's display string instead.
        txtCategory.setText(myPojo.getAdvancedFoodType().contains("全部") ? myPojo.getBaseFoodType() :
                myPojo.getAdvancedFoodType());
        if (myPojo.getBaseFoodType().contains("全部")) {
            txtCategory.setText(V2_AdvancedSearchHelper.getDisplayFoodTypeStr(myPojo.getKeyword()));
        }

        // Unknown sort types fall back to the score label.
        String sortStr = "依評分";
        if (myPojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE) {
            sortStr = "依評分";
        } else if (myPojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
            sortStr = "依人氣";
        } else if (myPojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
            sortStr = "依距離";
        } else if (myPojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_NOT_SORT) {
            sortStr = "依上架時間";
        }
        Log.e("kerker", "onSort:" + sortStr);

        txtSort.setText(sortStr);
    }

    /**
     * @param count:
     *            number of found items, 0 to show the current address
     */
    private void updateCurrentAddressBannerStr(int count) {
        // A keyword search overrides the banner. Otherwise count 0 shows the current address, or a
        // fallback text when none is known or its first line equals "中国". A positive count shows
        // the cached place name with the count, for example name X and count 12 give "X 附近有12筆美食".
        // The name is then cleared, so later calls with a count leave the text unchanged.
        Log.d("dd", "updateCurrentAddressBannerStr, count: " + count);

        try {
            if (!(pojo.getKeyword().length() == 0)) {
                currentAddressText.setText("搜尋關鍵字: " + pojo.getKeyword());
            } else {
                if (currentAddressText != null) {
                    if (count == 0) {
                        if (currentAddress == null) {
                            currentAddressText.setText("無法取得地址，建議將手機重開機");
                        } else if (currentAddress.getAddressLine(0).equals("中国")) {
                            currentAddressText.setText("自訂搜尋地點");
                        } else {
                            currentAddressText.setText(currentAddress.getAddressLine(0));
                        }
                    } else {
                        Log.d("dd", "cachedSpecifiedAddressStr: " + cachedSpecifiedAddressStr + ", length(): " + cachedSpecifiedAddressStr.length());

                        if (cachedSpecifiedAddressStr.length() == 0) {
                        } else {
                            currentAddressText.setText(cachedSpecifiedAddressStr + " 附近有" + count + "筆美食");
                            cachedSpecifiedAddressStr = "";
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception, such as from a null pojo or a null address line, falls back to a
            // fixed text.
            e.printStackTrace();

            if (currentAddressText != null) {
                currentAddressText.setText("\u81ea\u8a02\u641c\u5c0b\u5730\u9ede");
            }
        }
    }

    /**
     * With zero results and no favourite filter, a range search falls back to doSearchAll. A
     * search that already had no range opens the food-note search and closes this screen. With a
     * favourite filter only a dialog appears. Positive counts show the few-results hint unless a
     * keyword is set.
     */
    private void checkSearchResult(int resultCount, int favoriteType, double searchRnage) {
        if (resultCount == 0) {
            if (favoriteType == EnvProperty.FAVORITE_NOT_SPECIFIED) { // search all db
                if (searchRnage != V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
                    doSearchAll();
                } else {
                    V2_AdvancedSearchHelper.doSearchFoodNote(this, pojo, false);
                    finish();
                }
            } else {
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle("查無資料")
                        .setMessage("您的最愛中沒有符合的結果")
                        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        } else {
            if (pojo.getKeyword().length() == 0) { // is located search
                showOnlyFewDataInNearbyDialog(resultCount);
            }
        }
    }

    /**
     * Clears the static foodItem so the suggestion screen opens without a store filled in; without
     * network nothing opens.
     */
    private void toFoodSuggestionPage() {
        if (ErrorHelper.checkNetworkWithToast(this)) {
            Intent intent = new Intent();
            intent.setClass(this, FoodDataErrorReplyAndSuggestionActivity.class);
            FoodDataErrorReplyAndSuggestionActivity.foodItem = null;
            startActivity(intent);
        }
    }

    /**
     * Timed refresh. It asks for a location update, waits 2 seconds in the background while
     * updates arrive as handler messages, then closes the cancelable dialog. It then searches
     * around whatever location the helper holds by that point.
     */
    private final class ProgressPendingRefresh extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(NewFoodListActivity.this, null, "更新位置中...", true, true);

            geoHelper.requestUpdate(mHandler);
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String me) {

            pd.dismiss();
            doSearchMyNearby();
        }

    }

    /**
     * A downward fling, where the second event is lower on screen, shows the address banner; an
     * upward or flat fling hides it. From y 400 to y 520 the difference is +120, so the banner
     * appears.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) { // 必須重寫以下方法
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (event2.getY() - event1.getY() > 0) {
                currentAddressTextContainer.setVisibility(View.VISIBLE);
            } else {
                currentAddressTextContainer.setVisibility(View.GONE);
            }

            return true;
        }
    }

    private FoodsDataOperator getFoodsDataOperator() {
        return FoodsDataOperator.getInstance();
    }

    /**
     * Builds a fresh condition with only the range copied, so the current food type, keyword and
     * other fields of pojo are not part of this query.
     */
    private Cursor getAllNearbyItem(boolean isLimit, LatLng specifiedGeo) {
        V2_SearchConditionPojo allNearbyPojo = new V2_SearchConditionPojo();
        allNearbyPojo.setRange(pojo.getRange());

        return V2_AdvancedSearchHelper.doQuery(getBaseContext(), allNearbyPojo, isLimit, specifiedGeo);
    }

    /**
     * Queries with the full current pojo. doSearchMyNearby passes null as the point, and
     * doSearchSpecify passes its own point.
     */
    private Cursor getNearbyItems(boolean isLimit, LatLng specifiedGeo) {
        return V2_AdvancedSearchHelper.doQuery(getBaseContext(), pojo, isLimit, specifiedGeo);
    }

    /**
     * Runs the condition query for searches without a range. The query uses the passed pojo while
     * the sort choice is read from the field; every caller in this class passes the field itself.
     */
    private class DoSearchWithConditionTask extends AsyncTask<V2_SearchConditionPojo, Void, ArrayList<ItemPOJO>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LoadingHelper.showLoadingDialog(NewFoodListActivity.this);
        }

        @Override
        protected ArrayList<ItemPOJO> doInBackground(V2_SearchConditionPojo... params) {
            Cursor cursor = V2_AdvancedSearchHelper.doQuery(getBaseContext(), params[0], false, null);

            ArrayList<ItemPOJO> arr;
            // Rows are converted with 1000 as the converter's second argument, where the nearby
            // paths pass 10000. A distance sort orders from the device. Other sorts still attach
            // distances from the device before ordering by score or thumb.
            if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
                arr = orderByDistance(CursorToArrayConverter.getArrayFromCursor(cursor, 1000),
                        geoHelper.getCurrentLatLng());
            } else {
                arr = SortHelper.setDistanceToArr(
                        NewFoodListActivity.this, CursorToArrayConverter.getArrayFromCursor(cursor, 1000), geoHelper.getCurrentLatLng());
                if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE) {
                    arr = SortHelper.orderByScore(arr);
                } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
                    arr = SortHelper.orderByThumb(arr);
                }
            }

            promoteVIP(arr);

            return arr;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemPOJO> itemPOJOs) {
            super.onPostExecute(itemPOJOs);
            // Back on the main thread, the rows go through changeSourceArr and the loading dialog
            // opened in onPreExecute is closed.
            changeSourceArr(itemPOJOs, pojo);

            LoadingHelper.dismissLoadingDialog();
        }

    }

    /**
     * Sets the static V2_AdvancedSearchActivity.SEARCH_FROM_TYPE to 1001 before launch. The answer
     * comes back through onActivityResult, which reads only the result code.
     */
    public void DoOpenAdvancedSearchPage(View view) {
        TrackerManager.getTracker(TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("float_action_button")
                        .setLabel("advance_search")
                        .setValue(0)
                        .build());
        V2_AdvancedSearchActivity.SEARCH_FROM_TYPE = 1001;

        Intent i = new Intent(this, V2_AdvancedSearchActivity.class);
        startActivityForResult(i, 1);
    }

    /**
     * Sends at most the first 60 list rows to the map, along with the range and a reference item:
     * 25 rows all go, while from 200 rows only 60 go. An empty list shows a message instead. The
     * centre is cachedSpecifyGeo after a specified-place search, or the device position otherwise.
     * A specified search without a stored point shows the error dialog and does not open the map.
     */
    public void doShowNearbyOnMap(View view) {
        double myLong = geoHelper.getCurrentLongitude();
        double myLati = geoHelper.getCurrentLatitude();

        ArrayList<ItemPOJO> nearbyArr = new ArrayList<>();
        int bound = 60;
        if (mListView.getCount() < bound) {
            bound = mListView.getCount();
        }
        for (int i = 0; i < bound; i ++) {
            nearbyArr.add((ItemPOJO) mListView.getItemAtPosition(i));
        }

        if (nearbyArr == null || nearbyArr.size() == 0) {
            CommonUtils.getCommonConfirmDialog(this, "訊息", "附近沒有店家").show();
            return;
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MapViewActivity.class);
            intent.putExtra("ITEM_LIST", nearbyArr);
            intent.putExtra("SEARCH_NEARBY_RANGE", pojo.getRange());
            intent.putExtra("ORIGINAL_ITEM", getCurrentVisibleItem());

            if (searchNearbyType == 2) {
                if (cachedSpecifyGeo == null) {
                    showSearchSpecifiedErrorDialog();
                    return;
                } else {
                    double longitude = cachedSpecifyGeo.longitude;
                    double latitude = cachedSpecifyGeo.latitude;
                    intent.putExtra("CENTER_LONGITUDE", longitude);
                    intent.putExtra("CENTER_LATITUDE", latitude);
                }
            } else {
                intent.putExtra("CENTER_LONGITUDE", myLong);
                intent.putExtra("CENTER_LATITUDE", myLati);
            }

            startActivity(intent);
        }
    }

    /**
     * Picks the row just below the first visible one when the list has more than one row, else the
     * first visible row. With row 4 first visible in a 20-row list, row 5 is returned.
     */
    private ItemPOJO getCurrentVisibleItem() {
        ItemPOJO currentItem;

        if (mListView.getCount() > 1) {
            currentItem = (ItemPOJO) mListView.getItemAtPosition(mListView.getFirstVisiblePosition() + 1);
        } else {
            currentItem = (ItemPOJO) mListView.getItemAtPosition(mListView.getFirstVisiblePosition());

        }
        if (currentItem == null) {
            currentItem = null;
        }

        return currentItem;
    }

    /**
     * Shown when a typed address cannot be geocoded, or when a specified map view has no stored
     * point; OK only closes it.
     */
    private void showSearchSpecifiedErrorDialog () {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.common_dialog_title))
                .setMessage(getString(R.string.search_specified_nearby_failed))
                .setPositiveButton(getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
    }
}
