/*
 * Lists food items matching the search conditions held in one shared V2_SearchConditionPojo, and
 * lets the user re-sort them, re-centre the search and act on single items. onCreate builds the
 * views and loads the conditions. doProgramInit then picks a search from the launching Intent: a
 * main-page search, a station or market point, a typed address, or the device's own location.
 * Queries run off the main thread, either on a plain Thread that posts to MyHandler or in
 * DoSearchWithConditionTask, and both paths end in changeSourceArr, which filters the list, hands
 * it to the adapter and reacts to an empty result. updateUIDisplay and
 * updateCurrentAddressBannerStr then redraw the header labels and the address banner from the same
 * conditions.
 */
package com.pelrovel.app.delicacy.foodsecurity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.billing.BoardInfoHelper;
import com.pelrovel.app.delicacy.business.GomajiHelper;
import com.pelrovel.app.delicacy.common.AppInitHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.CursorToArrayConverter;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.dao.StringEncrypter;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.search.V2_SearchConditionPojo;
import com.pelrovel.app.delicacy.sort.SortHelper;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BlackFoodListActivity extends GAnalyticBaseActivity {
    /**
     * SEARCH_FROM_* values are compared with the static listType in showNothingFoundDialog to
     * choose the hint appended to the nothing-found message.
     */
    public static final int SEARCH_FROM_ALL = 0;
    public static final int SEARCH_FROM_NEARBY = 1;
    public static final int SEARCH_FROM_FAVORITE = 2;

    /**
     * Message.what codes for results posted to mHandler. MyHandler has cases for 1001 and 1004,
     * plus the literal 1 for an address update; any other code falls to its default branch, and
     * the header labels are still redrawn.
     */
    public static final int SEARCH_SPECIFIED_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK = 1001;
    public static final int SEARCH_NEARBY_PROGRESS_COMPLETE_CALLBACK = 1002;
    public static final int GENERAL_PROGRESS_COMPLETE_CALLBACK = 1003;
    public static final int SEARCH_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK = 1004;
    public static final int SEARCH_WITH_CONDITION_CALLBACK = 1005;

    /**
     * Search conditions shared by every query here. It is set in initData, then read and changed
     * both on the main thread and by the workers started in doSearchSpecify, doSearchMyNearby and
     * DoSearchWithConditionTask.
     */
    private V2_SearchConditionPojo pojo = null;
    private TextView currentAddressText = null;
    private View currentAddressTextContainer = null;
    private View mapModeContainer = null;
    /**
     * Set only from msg.obj in MyHandler case 1; updateCurrentAddressBannerStr shows its first
     * address line when the result count passed in is 0.
     */
    private Address currentAddress = null;
    private View searchBarContainer = null;
    private CursorAdapter cursorAdapter = null;
    /**
     * Place name shown in the banner together with the next positive result count.
     * updateCurrentAddressBannerStr clears it after one use, so a later positive count leaves the
     * banner text as it was.
     */
    private String cachedSpecifiedAddressStr = "";
    /**
     * Last point searched around, taken from an Intent or a geocoded address. The worker in
     * doSearchSpecify reads this field, and choosing distance sort reuses it instead of the device
     * location.
     */
    private LatLng cachedSpecifyGeo = null;
    private int searchNearbyType = SEARCH_FROM_NEARBY;
    /**
     * Coordinates and cursor remembered by setDistanceToDB, so the distance update can be skipped
     * when the same point is queried again with the 1 km range.
     */
    private double cachedLong = 0.0;
    private double cachedLati = 0.0;
    private int list_sort_type = 0;
    private Cursor cachedNearbyCursor = null;
    private String[] foodTypeArr = null;
    private String[][] advancedFoodTypeArr = null;
    private String[] countyArr = null;
    private String[][] sectionsArr =null;
    private boolean scrolling = false;
    private boolean isFromMarketPage = false;
    private boolean isFromRailApp = false;
    /**
     * Static, so every instance of this activity shares it and it keeps its value across launches
     * within the same process.
     */
    public static int listType = SEARCH_FROM_ALL;

    private View adContainer;
    private ListView mListView;
    private com.google.android.gms.ads.AdView adView;

    private TextView txtDistance;
    private TextView txtCategory;
    private TextView txtSort; 

    /**
     * Receives every touch through dispatchTouchEvent, so vertical flings anywhere on the screen
     * toggle the address banner.
     */
    private GestureDetectorCompat gDetect;

    /**
     * Must finish before doProgramInit, which reads pojo. FoodsDataOperator is initialised with
     * this activity here, before onCreate starts the first query.
     */
    private void initData() {
        pojo = V2_AdvancedSearchHelper.getSearchPojoInstance();

        cacheObjectInit();
        FoodsDataOperator.getInstance().init(this);
    }

    private void cacheObjectInit() {
        initBoardInfo();
    }

    /**
     * Creates the user-comment statistics only when UserCommentHandler reports that none exist, so
     * repeated calls do not load them again.
     */
    private void initStatistic() {
        if (!UserCommentHandler.isStatisticExist()) {
            UserCommentHandler.initStatistic(getApplicationContext());
        }
    }

    /**
     * Fetches board info from the server only when no cached copy exists; otherwise the cache is
     * left as it is.
     */
    private void initBoardInfo() {
        if (!BoardInfoHelper.isBoardInfoCacheExist()) {
            BoardInfoHelper.getBoardInfoFromServerAndInitBoardInfoMap(getApplicationContext());
        }
    }

    /**
     * The ad container stays hidden unless an ad actually loads. onAdLoaded shows it and
     * onAdFailedToLoad hides it, and it is hidden at once when the ad view is missing or AdManager
     * says no ad should be shown.
     */
    private void adInit() {
        adContainer = this.findViewById(R.id.ad_container);
        adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.ad_view);
        if (adView != null && AdManager.shouldShowAd(this)) {

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    adContainer.setVisibility(View.GONE);
                }
            });
            adView.loadAd(new AdRequest.Builder()
                            .build()
            );
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view that later steps write to, so it has to run before updateUIDisplay,
     * which sets text on txtDistance, txtCategory and txtSort. The list starts with an adapter
     * that holds no data; changeSourceArr fills it later.
     */
    private void initUi() {
        mListView = (ListView) findViewById(android.R.id.list);

        txtDistance = (TextView) findViewById(R.id.btn_distance);
        txtCategory = (TextView) findViewById(R.id.btn_category);
        txtSort     = (TextView) findViewById(R.id.btn_sort);

        adInit();
        searchBarContainer = findViewById(R.id.search_bar);
        currentAddressTextContainer = findViewById(R.id.current_address_container);
        currentAddressText = (TextView) findViewById(R.id.current_address_text);

        mapModeContainer = findViewById(R.id.map_mode_container);
        BlackFoodsListBaseAdapter adapter = new BlackFoodsListBaseAdapter(this, null);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setOnItemLongClickListener(longClickListener);

        gDetect = new GestureDetectorCompat(this, new GestureListener());
    }

    /**
     * The detector sees each event before normal dispatch and its result is ignored, so flings are
     * detected without taking touches away from the list or the buttons.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        gDetect.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Compares only the start and end y coordinates and ignores velocity. A purely horizontal
         * fling, with a difference of 0, takes the else branch and hides the banner.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // show the address banner when swiping down, hide it when swiping up
            if (e2.getY() - e1.getY() > 0) {
                currentAddressTextContainer.setVisibility(View.VISIBLE);
            } else {
                currentAddressTextContainer.setVisibility(View.GONE);
            }
            return true;
        }
    }

    /**
     * Combines the base and advanced food types of pojo into the single value that
     * V2_AdvancedSearchHelper.convertFoodTypeForSearch returns for a search.
     */
    private String getFoodType() {
        String foodType = V2_AdvancedSearchHelper.convertFoodTypeForSearch(pojo.getBaseFoodType(), pojo.getAdvancedFoodType());
        return foodType;
    }

    /**
     * The order matters: initUi creates the views, initData loads pojo, and only then can
     * doProgramInit draw labels and start a search. When EnvProperty.NEED_INIT_CONSTANT is set,
     * AppInitHelper.appRestart runs before the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (EnvProperty.NEED_INIT_CONSTANT) {
            AppInitHelper.appRestart(getBaseContext());
        }

        setContentView(R.layout.black_food_list);
        initUi();
        initData();
        doProgramInit();
    }

    /**
     * Labels are drawn from pojo first. The Intent extras are then checked in a fixed priority:
     * IS_FROM_MAIN, keyStationName, keyMarketName, keyAddressName. The first match starts its
     * search and returns; with no match, or no Intent, the device-location search runs. Example:
     * an Intent carrying both keyStationName and keyMarketName is handled as a station search
     * only.
     */
    private void doProgramInit() {
        updateUIDisplay(pojo);

        Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().getBooleanExtra("IS_FROM_MAIN", false)) {
                doSearchAndChangSourceArr(pojo);
                return;
            }

            if (intent.getStringExtra("keyStationName") != null) {
                isFromRailApp = true;
                searchSpecifiedStationFromRailApp();
                return;
            }

            if (intent.getStringExtra("keyMarketName") != null) {
                isFromMarketPage = true;
                searchSpecifiedMarket();
                return;
            }

            if (intent.getStringExtra("keyAddressName") != null) {
                doSearchBySpecifyAddressStr(intent.getStringExtra("keyAddressName"));
                return;
            }
        }

        doSearchMyNearby();
    }

    /**
     * Coordinates default to 0 when an extra is missing. The station name goes into
     * cachedSpecifiedAddressStr before the search starts, so the banner can show it with the
     * result count. cachedSpecifyGeo must be set before doSearchSpecify, because its worker thread
     * reads the field rather than the argument.
     */
    private void searchSpecifiedStationFromRailApp() {
        Intent intent = getIntent();
        double lat = intent.getDoubleExtra("keyLatitude", 0);
        double lon = intent.getDoubleExtra("keyLongitude", 0);
        String stationName = intent.getStringExtra("keyStationName");
        cachedSpecifiedAddressStr = stationName;

        LatLng gp = new LatLng(lat, lon);

        searchNearbyType = 2;
        cachedSpecifyGeo = gp;
        doSearchSpecify(gp);

        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                                .setCategory("main_list_page")
                                .setAction("search_from_rail_app")
                                .setLabel(stationName)
                                .setValue(0)
                                .build()
                );
    }

    /**
     * Same flow as the station search but with market extras. The distance sort set here is also
     * forced by doSearchSpecify, which in addition sets the 3 km range.
     */
    private void searchSpecifiedMarket() {
        // for market list, default is order by distance
        pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
        Intent it = getIntent();
        double lat = it.getDoubleExtra("keyMarketLat", 0);
        double lon = it.getDoubleExtra("keyMarketLon", 0);
        String marketName = it.getStringExtra("keyMarketName");
        Log.d("dd", "keyMarketName: " + marketName);
        cachedSpecifiedAddressStr = marketName;

        LatLng gp = new LatLng(lat, lon);

        searchNearbyType = 2;
        cachedSpecifyGeo = gp;
        doSearchSpecify(gp);

        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("search_from_market")
                        .setLabel(marketName)
                        .setValue(0)
                        .build()
                );
    }

    /**
     * Redraws the list rows when the activity returns from being stopped; the list contents are
     * not queried again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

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
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on resultCode, not requestCode. Result 1 reruns the search with the current pojo;
     * result 2 reads the "specified_address" extra and geocodes it. Any other result, including
     * RESULT_OK (-1) and RESULT_CANCELED (0), does nothing.
     */
    @Override
    protected void  onActivityResult (int  requestCode,int  resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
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

    private void searchSpecifiedByMap() {
        Intent intent = new Intent();
        intent.setClass(this, MapViewActivity.class);
        startActivity(intent);
    }

    /**
     * Hides the soft keyboard tied to the view's window; a null view is ignored.
     */
    public void doHideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The dialog is created before the editor listener is attached so that the listener can
     * dismiss it. Both the dialog's search button and the keyboard's search action pass the
     * trimmed text to doSearchBySpecifyAddressStr. The keyboard path hides the keyboard and
     * dismisses the dialog itself, which a dialog button would do automatically.
     */
    private void searchSpecifiedByInput() {
        final AutoCompleteTextView keywordText = new AutoCompleteTextView(this);
        keywordText.setHint("如：宜蘭市中山路，士林夜市，忠孝敦化站");
        keywordText.setTextSize(14);
        keywordText.setSingleLine(true);
        keywordText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        String[] autoKeywords = (String[]) getResources().getStringArray(R.array.search_specified_autocomplete);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, autoKeywords);
        // A threshold of 1 makes suggestions from the search_specified_autocomplete array appear
        // after the first typed character.
        keywordText.setThreshold(1);
        keywordText.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("自訂搜尋地點")
                .setMessage(getString(R.string.search_nearby_sub_dialog_msg))
                .setView(keywordText)
                .setNeutralButton("搜尋", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSearchBySpecifyAddressStr(keywordText.getText().toString().trim());
                    }
                })
                .create();
        keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action other than search returns false, so the view handles it as
                // usual.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    doHideKeyboard(keywordText);
                    dialog.dismiss();
                    doSearchBySpecifyAddressStr(keywordText.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });
        dialog.show();
    }

    /**
     * An empty string is ignored, and nothing happens when ErrorHelper.checkNetwork returns false.
     * Geocoding runs on the calling thread. The analytics event is sent before the geocoding
     * result is checked, so failed lookups are tracked as well.
     */
    private void doSearchBySpecifyAddressStr(String specifyAddressStr) {
        if (!specifyAddressStr.equals("")) {
            if (ErrorHelper.checkNetwork(this)) {
                LatLng geo = GeoTools.getLocationByName(getApplicationContext(), specifyAddressStr);

                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
                        .send(new HitBuilders.EventBuilder()
                                        .setCategory("main_list_page")
                                        .setAction("search_specify_input")
                                        .setLabel(specifyAddressStr)
                                        .setValue(0)
                                        .build()
                        );

                if (geo == null) {
                    showSearchSpecifiedErrorDialog();
                } else {
                    // cachedSpecifyGeo is set before doSearchSpecify because the worker thread
                    // reads the field. cachedSpecifiedAddressStr can safely be set after the
                    // thread starts: the result comes back through mHandler on this same main
                    // thread, which cannot handle it until this method has returned.
                    searchNearbyType = 2;
                    cachedSpecifyGeo = geo;
                    doSearchSpecify(geo);
                    cachedSpecifiedAddressStr = specifyAddressStr;
                }
            }
        }
    }

    public void DoClickMapMode(View view) {
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("map_mode_bar")
                        .setLabel("to_mapview")
                        .setValue(0)
                        .build()
                );
        doShowNearbyOnMap(null);
    }

    /**
     * Reruns the device-location search after logging the event; doSearchMyNearby itself falls
     * back to the all-areas search when no location is available.
     */
    public void DoClickRefresh(View view) {
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("main_list_page")
                        .setAction("map_mode_bar")
                        .setLabel("refresh_location")
                        .setValue(0)
                        .build()
                );
        doSearchMyNearby();
    }

    /**
     * Opens the typed-address dialog directly, not the map-or-input chooser in
     * showSearchSpecifyDialog.
     */
    public void DoShowChooseNearbyDialog(View view) {
        searchSpecifiedByInput();
    }

    /**
     * Item 0 opens MapViewActivity and item 1 opens the typed-address dialog; the indices follow
     * the order of the two-entry array built here.
     */
    private void showSearchSpecifyDialog() {
        String[] sortType = {"從地圖找", "輸入地標或地址"};
        new AlertDialog.Builder(this)
                .setTitle("自訂搜尋地點")
                .setItems(sortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            searchSpecifiedByMap();
                        } else if (which == 1) {
                            searchSpecifiedByInput();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * that thread; this is how the worker threads hand their results to the views.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * A null point does nothing. Otherwise the range is forced to 3 km and the sort to distance,
     * and the loading dialog is shown. A thread then queries around cachedSpecifyGeo, converts the
     * rows with getArrayFromCursorOnlyBlack, closes the cursor and orders the list by distance
     * from that point. The list is posted to mHandler as code 1001, where the loading dialog is
     * dismissed.
     */
    private void doSearchSpecify(final LatLng specifyGeo) {
        if (specifyGeo != null) {
            pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_3KM);
            pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
            LoadingHelper.showLoadingDialog(this);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Cursor basicSpecifiedNearbyRangeCursor = getNearbyItems(false, cachedSpecifyGeo);
                    ArrayList<ItemPOJO> specifiedNearbyArr = CursorToArrayConverter.getArrayFromCursorOnlyBlack(basicSpecifiedNearbyRangeCursor, false);
                    basicSpecifiedNearbyRangeCursor.close();
                    if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
                        specifiedNearbyArr = orderByDistance(specifiedNearbyArr, cachedSpecifyGeo);
                    } else if (pojo.getRange() != V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
                    }
                    if (mHandler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ARRAY", specifiedNearbyArr);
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
     * Holds the activity through a WeakReference so that a pending message does not keep a
     * destroyed activity alive. If the activity has already been collected, the message is dropped
     * and the loading dialog is not dismissed by it.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BlackFoodListActivity> mActivity;

        public MyHandler(BlackFoodListActivity activity) {
            mActivity = new WeakReference<BlackFoodListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BlackFoodListActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // For a point search the banner receives the result count, so it can show the
                    // place name together with the number of items.
                    case SEARCH_SPECIFIED_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK: {
                        Log.e("QQQQ", "SEARCH_SPECIFIED_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK");
                        ArrayList<ItemPOJO> orderedSpecifiedNearbyArr = (ArrayList<ItemPOJO>) msg.getData().get("ARRAY");
                        activity.changeSourceArr(orderedSpecifiedNearbyArr, null);
                        activity.updateCurrentAddressBannerStr(orderedSpecifiedNearbyArr.size());
                        LoadingHelper.dismissLoadingDialog();
                    }
                        break;

                    // Passes count 0 so that the banner shows the device's current address instead
                    // of a place name.
                    case SEARCH_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK: {
                        Log.e("QQQQ", "SEARCH_NEARBY_RANGE_PROGRESS_COMPLETE_CALLBACK");
                        ArrayList<ItemPOJO> orderedNearbyArr = (ArrayList<ItemPOJO>) msg.getData().get("ARRAY");
                        activity.changeSourceArr(orderedNearbyArr, null);
                        activity.updateCurrentAddressBannerStr(0);
                        LoadingHelper.dismissLoadingDialog();
                    }
                        break;

                    // current address updated
                    case 1: {
                        // The Address arrives in msg.obj. When the page was opened from a market
                        // or station, the banner keeps the place text, and the method returns
                        // before updateUIDisplay.
                        Toast.makeText(activity, R.string.location_update_success, Toast.LENGTH_SHORT).show();
                        activity.currentAddress = (Address) msg.obj;
                        if (!activity.isFromMarketPage && !activity.isFromRailApp) {
                            activity.updateCurrentAddressBannerStr(0);
                        } else {
                            return;
                        }
                    }
                        break;

                    default:
                        break;
                }
                // Runs after every handled case except the early return above, so the distance,
                // category and sort labels follow any change a search made to pojo, such as the 3
                // km range set by doSearchSpecify.
                activity.updateUIDisplay(activity.pojo);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates are removed whenever the activity stops being visible.
        CommonUtils.getGeoHelper(this).removeUpdate();
    }

    /**
     * Returns the list untouched when pojo is null or the open-only filter is off. Otherwise it
     * builds a new list of the items whose OpenTimeHelper status equals
     * EnvProperty.OPEN_TIME_STATUS_OPEN. Example: 10 items, of which 3 are open now, give a list
     * of 3 in their original order.
     */
    private ArrayList<ItemPOJO> filterByOpenTime(ArrayList<ItemPOJO> arr) {
        if (pojo != null) {
            if (pojo.isOpenOnly()) {
                ArrayList<ItemPOJO> filteredArr = new ArrayList<ItemPOJO>();
                for (int i = 0; i < arr.size(); i++) {
                    ItemPOJO item = arr.get(i);
                    if (OpenTimeHelper.getOpenStatus(this, item.getOpenTime()) == EnvProperty.OPEN_TIME_STATUS_OPEN) {
                        filteredArr.add(item);
                    }
                }
                arr = filteredArr;
            }
        }
        return arr;
    }

    /**
     * A null list is ignored. A list holding a single item with an empty name is emptied. The
     * open-time filter is then applied, the adapter gets the result and the list scrolls to the
     * top. checkSearchResult sees the filtered size, so an open-only filter that removes every
     * item also brings up the nothing-found dialog that closes the page.
     */
    private void changeSourceArr(ArrayList<ItemPOJO> arr, V2_SearchConditionPojo pojo) {
        if (arr != null) {
            if (arr.size() == 1 && arr.get(0).getName().equals("")) {
                arr.remove(0);
            }

            Log.e("QQQQ", "xxxxxx change source arr: " + arr.size() );

            ArrayList<ItemPOJO> filteredArr = filterByOpenTime(arr);
            Log.e("QQQQ", "xxxxxx change source filtered arr: " + filteredArr.size() );

            ((BlackFoodsListBaseAdapter) mListView.getAdapter()).changeSourceArr(filteredArr);
            mListView.setSelection(0);

            checkSearchResult(filteredArr.size());
        }
    }

    /**
     * The item is handed over through the static FoodDetailActivity.foodItem field, which is set
     * before startActivity so the new activity can read it.
     */
    private void toFoodDetailActivity(ItemPOJO item) {
        Intent intent = new Intent();
        intent.setClass(this, FoodDetailActivity.class);
        FoodDetailActivity.foodItem = item;
        startActivity(intent);
    }

    /**
     * A count of 0 switches to the all-areas search, a count from 1 to 5 shows a hint to widen the
     * range, and larger counts do nothing.
     */
    private void showOnlyFewDataInNearbyDialog(int count) {
        if (count == 0) {
            Log.e("QQQQ", "xxxxxx 5555555" );
            doSearchAll();
            return;
        } else if (count <= 5) {
            new AlertDialog.Builder(this)
                    .setTitle("搜尋附近")
                    .setMessage("若需要更多資料，請選擇更大範圍，或用縣市搜尋")
                    .setNeutralButton(getString(R.string.common_ok), null)
                    .create()
                    .show();
        }
    }

    public void onSort(View v) {
        showChooseSortTypeDialog();
    }

    /**
     * Items 0 and 1 set the score or popularity sort, save it with SettingHelper and rerun the
     * search through doSearchAndChangSourceArr. Item 2 saves the distance sort and searches again
     * around cachedSpecifyGeo when one exists, otherwise around the device location. It then
     * returns early, so the condition search is skipped. Each index is tied to the entry at that
     * position in R.array.sort_type_show_in_dialog.
     */
    private void showChooseSortTypeDialog() {
        String[] sortType = getResources().getStringArray(R.array.sort_type_show_in_dialog);
        new AlertDialog.Builder(this)
                .setTitle("選擇排序方式")
                .setItems(sortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, BlackFoodListActivity.this)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("choose_sort")
                                            .setLabel("choose_sort_score")
                                            .setValue(0)
                                            .build()
                                    );
                            pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);
                            SettingHelper.setSortTypeToLocal(getBaseContext(), V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);
                        } else if (which == 1) {
                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, BlackFoodListActivity.this)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("choose_sort")
                                            .setLabel("choose_sort_score_thumb")
                                            .setValue(0)
                                            .build()
                                    );

                            pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB);
                            SettingHelper.setSortTypeToLocal(getBaseContext(), V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB);
                        } else if (which == 2) {
                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, BlackFoodListActivity.this)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("choose_sort")
                                            .setLabel("choose_sort_score_distance")
                                            .setValue(0)
                                            .build()
                                    );

                            pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
                            SettingHelper.setSortTypeToLocal(getBaseContext(), V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
                            if (pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
                            }
                            searchNearbyType = SEARCH_FROM_NEARBY;
                            if (cachedSpecifyGeo != null) {
                                doSearchSpecify(cachedSpecifyGeo);
                            } else {
                                doSearchMyNearby();
                            }

                            updateUIDisplay(pojo);
                            return;
                        }
                        doSearchAndChangSourceArr(pojo);
                    }
        })
        .create()
        .show();
    }

    private String getCommentType() {
        return "";
    }

    /**
     * Resets pojo to no range, all counties, all sections and score sort. With no range,
     * doSearchAndChangSourceArr takes the DoSearchWithConditionTask path rather than the nearby
     * search, so this fallback cannot loop back into doSearchMyNearby.
     */
    private void doSearchAll() {
        if (pojo == null) {
            pojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
        }
        pojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
        pojo.setCounty("全部縣市");
        pojo.setSection("全部");
        pojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE);
        doSearchAndChangSourceArr(pojo);
    }

    /**
     * Without the location service, or without a current fix from the geo helper, a dialog is
     * shown and the all-areas search runs instead. Otherwise a worker thread queries with pojo and
     * no explicit point, converts and closes the cursor, moves one promoted item to the front and
     * posts the list as code 1004.
     */
    private void doSearchMyNearby() {
        Log.e("QQQQ", "xxxxxx doSearchMyNearby...");

        if (!GeoTools.isLocationServiceEnabled(this)) {
            Log.e("QQQQ", "xxxxxx 111111" );
            ErrorHelper.showNoCurrentLocationDialog(this);
            doSearchAll();

        } else if (!CommonUtils.getGeoHelper(this).hasCurrentLocation()) {
            Log.e("QQQQ", "xxxxxx 2222222" );

            ErrorHelper.showNoCurrentLocationNeedRestartDialog(this);
            doSearchAll();

        } else {
            LoadingHelper.showLoadingDialog(this);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Cursor basicNearbyRangeCursor = getNearbyItems(false, null);


                    Log.e("QQQQ", "xxxxxxx 000000 nearbyArr size:" + basicNearbyRangeCursor.getCount());
                    ArrayList<ItemPOJO> nearbyArr = CursorToArrayConverter.getArrayFromCursorOnlyBlack(basicNearbyRangeCursor, false);
                    basicNearbyRangeCursor.close();
                    Log.e("QQQQ", "xxxxxxx 111111 nearbyArr size:" + nearbyArr.size());

                    if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
                        Log.e("QQQQ", "xxxxxxx 22222 nearbyArr size:" + nearbyArr.size());
                    } else if (pojo.getRange() != V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
                    }

                    // promoteVIP reorders a non-null list in place, which is why its return value
                    // is not needed here.
                    promoteVIP(nearbyArr);

                    if (mHandler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ARRAY", nearbyArr);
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

    /**
     * A tap on any row only shows the food-safety warning. The button's listener is empty, so
     * pressing the button just closes the dialog, and no detail page opens from here.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long i) {

            final AlertDialog dialog = new AlertDialog.Builder(BlackFoodListActivity.this)
                    .setTitle("請注意")
                    .setMessage("此商品的上游公司曾有食安紀錄，請審慎評估是否選購")
                    .setNeutralButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            dialog.show();
        }
    };

    /**
     * Returning true consumes the long press, so the short-click warning is not shown as well.
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ItemPOJO item = (ItemPOJO) mListView.getItemAtPosition(position);
            showLongClickDialog(item);

            return true;
        }
    };

    /**
     * Option 0 copies the name and option 1 the address, each followed by an analytics event. The
     * dialog title joins the item's name and index.
     */
    private void showLongClickDialog(ItemPOJO item) {
        final ItemPOJO fItem = item;

        new AlertDialog.Builder(BlackFoodListActivity.this)
                .setTitle(item.getName() + " " + item.getIndex())
                .setItems(getResources().getStringArray(R.array.item_operation_array), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            copyInfo(fItem.getName(), false);

                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, BlackFoodListActivity.this)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("list_item_pressed")
                                            .setLabel("item_copyName")
                                            .setValue(0)
                                            .build()
                                    );

                        } else if (which == 1) {
                            copyInfo(fItem.getAddress(), true);

                            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, BlackFoodListActivity.this)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("main_list_page")
                                            .setAction("list_item_pressed")
                                            .setLabel("item_copyAddress")
                                            .setValue(0)
                                            .build()
                                    );
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Uses android.content.ClipboardManager.setText, which stores plain text; the toast wording
     * tells whether a name or an address was copied.
     */
    private void copyInfo(String text, boolean isAddress) {
        ClipboardManager myClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        myClipBoard.setText(text);
        Toast.makeText(getBaseContext(), isAddress ? "店家地址已複製" : "店家名稱已複製", Toast.LENGTH_SHORT).show();
    }

    /**
     * The range decides the path: any set range goes to the location-based nearby search, and no
     * range goes to the condition task. The labels are redrawn right away from pojo, before any
     * results arrive. Example: after doSearchAll sets the range to not specified, this call runs
     * DoSearchWithConditionTask.
     */
    private void doSearchAndChangSourceArr(V2_SearchConditionPojo pojo) {
        pojo.print();
        if (pojo.getRange() != V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
            doSearchMyNearby();
        } else {
            new DoSearchWithConditionTask().execute(pojo);
        }
        updateUIDisplay(pojo);
    }

    /**
     * Moves at most one item to the front of the list, in place. The first pass moves the first
     * item whose source contains "月費推薦". Only if none matched does the second pass look for the
     * first item with non-empty store info for its index. That item is moved only when its comment
     * score is at least 40, and the pass stops there either way. Example: in [A, B, C], if only B
     * has store info and its score is 35, the order stays unchanged. A null list yields a new
     * empty list.
     */
    private ArrayList<ItemPOJO> promoteVIP(ArrayList<ItemPOJO> oriArr) {
        boolean isVIPPromoted = false;
        if (oriArr != null) {
            // promote vip
            for (int i = 0; i < oriArr.size(); i++) {
                if (oriArr.get(i).getSource().contains("月費推薦")) {
                    ItemPOJO tmpItem = oriArr.get(i);
                    oriArr.remove(i);
                    oriArr.add(0, tmpItem);
                    isVIPPromoted = true;
                    break;
                }
            }

            if (!isVIPPromoted) {
                // promote Gomaji
                for (int i = 0; i < oriArr.size(); i++) {
                    String index = oriArr.get(i).getIndex();
                    String gomajiInfo = GomajiHelper.getGomajiStoreInfoById(index);
                    if (gomajiInfo.length() != 0) {
                        ItemPOJO tmpItem = oriArr.get(i);

                        int score = UserCommentHandler.getStoreScoreByIndex(index);
                        if (score >= 40) {  //skip low score store
                            oriArr.remove(i);
                            oriArr.add(0, tmpItem);
                        }

                        break;
                    }
                }
            }
        } else {
            oriArr = new ArrayList<>();
        }
        return oriArr;
    }

    /**
     * A null argument falls back to the helper's condition instance. A range value not listed
     * keeps the "1公里內" default, and a sort value not listed keeps "依評分". With no range, the area
     * label is the county when the section contains "全部", otherwise the section. The category
     * shows the base type whenever the advanced type contains "全部".
     */
    private void updateUIDisplay(V2_SearchConditionPojo pojo) {
        if  (pojo == null) {
            pojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
        }

        //update title
        if (pojo.getKeyword().length() != 0) {
            getSupportActionBar().setTitle("搜關鍵字: " + pojo.getKeyword());
        } else {
            getSupportActionBar().setTitle("食在方便");
        }

        String areaStr = "1公里內";

        if (pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED) {
            if (pojo.getSection().contains("全部"))
                areaStr = pojo.getCounty();
            else
                areaStr = pojo.getSection();

        } else if (pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM) {
            areaStr = "1公里內";
        } else if (pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_3KM) {
            areaStr = "3公里內";
        } else if (pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_5KM) {
            areaStr = "5公里內";
        } else if (pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_10KM) {
            areaStr = "10公里內";
        } else if (pojo.getRange() == V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM) {
            areaStr = "15公里內";
        }

        txtDistance.setText(areaStr);

        String foodStr = pojo.getAdvancedFoodType().contains("全部") ? pojo.getBaseFoodType() : pojo.getAdvancedFoodType();
        txtCategory.setText(foodStr);

        String sortStr = "依評分";
        if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE) {
            sortStr = "依評分";
        } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
            sortStr = "依人氣";
        } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
            sortStr = "依距離";
        } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_NOT_SORT) {
            sortStr = "依上架時間";
        }

        Log.e("kerker", "onSort:" + sortStr);
        txtSort.setText(sortStr);
    }

    /**
     * A non-empty keyword takes over the banner and returns. With count 0 the banner shows the
     * first line of currentAddress; it shows a fixed hint when no address is known, and the
     * custom-place label when that line equals "中国". With a positive count it shows
     * cachedSpecifiedAddressStr with the count, then clears the string so it is used only once.
     * Any exception, for example from comparing a missing address line, sets the custom-place
     * label.
     */
    private void updateCurrentAddressBannerStr(int count) {
        Log.d("dd", "updateCurrentAddressBannerStr, count: " + count);

        try {
            if (pojo.getKeyword().length() != 0) {
                currentAddressText.setText("搜尋關鍵字: " + pojo.getKeyword());
                return;
            }
            if (currentAddressText != null) {
                if (count == 0) {
                    if (currentAddress == null) {
                        currentAddressText.setText("無法取得地址，建議將手機重開機");
                    } else {
                        if (currentAddress.getAddressLine(0).equals("中国")) {
                            currentAddressText.setText("自訂搜尋地點");
                        } else {
                            currentAddressText.setText(currentAddress.getAddressLine(0));
                        }
                    }
                } else {
                    Log.d("dd", "cachedSpecifiedAddressStr: " + cachedSpecifiedAddressStr + ", length(): " + cachedSpecifiedAddressStr.length());
                    if (cachedSpecifiedAddressStr.length() != 0) {
                        currentAddressText.setText(cachedSpecifiedAddressStr + " 附近有" + count + "筆美食");
                        cachedSpecifiedAddressStr = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (currentAddressText != null) {
                currentAddressText.setText("自訂搜尋地點");
            }
        }
    }

    /**
     * Only a count of zero does anything: the dialog's OK button calls finish() and closes this
     * page.
     */
    private void checkSearchResult(int resultCount) {
        if (resultCount == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("查無資料")
                    .setMessage("此商品目前並未登錄上游公司，若有食安疑慮歡迎回報給我們")
                    .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    /**
     * Clears the static FoodDataErrorReplyAndSuggestionActivity.foodItem so that the page opens
     * without a preselected item; nothing opens when the network check fails.
     */
    private void toFoodSuggestionPage() {
        if (ErrorHelper.checkNetwork(this)) {
            Intent intent = new Intent();
            intent.setClass(this, FoodDataErrorReplyAndSuggestionActivity.class);
            FoodDataErrorReplyAndSuggestionActivity.foodItem = null;
            startActivity(intent);
        }
    }

    private FoodsDataOperator getFoodsDataOperator() {
        return FoodsDataOperator.getInstance();
    }

    /**
     * Builds a fresh condition object and copies only the range from pojo. The query is therefore
     * bounded by the range alone, and the new object's defaults apply to every other filter.
     */
    private Cursor getAllNearbyItem(boolean isLimit, LatLng specifiedGeo) {
        V2_SearchConditionPojo allNearbyPojo = new V2_SearchConditionPojo();
        allNearbyPojo.setRange(pojo.getRange());
        return V2_AdvancedSearchHelper.doQuery(getBaseContext(), allNearbyPojo, isLimit, specifiedGeo);
    }

    /**
     * Queries with all current conditions; the point, which may be null, is passed to
     * V2_AdvancedSearchHelper.doQuery unchanged.
     */
    private Cursor getNearbyItems(boolean isLimit, LatLng specifiedGeo) {
        return V2_AdvancedSearchHelper.doQuery(getBaseContext(), pojo, isLimit, specifiedGeo);
    }

    private ArrayList<ItemPOJO> orderByDistance(ArrayList<ItemPOJO> arr, LatLng specifiedGeo) {
        return SortHelper.orderByDistance(this, arr, specifiedGeo);
    }

    /**
     * The stored cursor is reused only when both coordinates equal the cached ones, a cursor is
     * cached and the range is 1 km; with any other range the query always runs again. On a new
     * query every row's ITEM_DISTANCE is updated inside one transaction, with one compiled UPDATE
     * per row keyed by _id. The coordinates and cursor are cached after the loop even if an
     * SQLException was caught. The returned cursor sits after its last row, so readers must move
     * it back first.
     */
    private Cursor setDistanceToDB(double myLong, double myLati, boolean isSerachMyNearby, LatLng specifiedGeo) {
        Cursor nearbyCursor;
        if (myLong != cachedLong || myLati != cachedLati || cachedNearbyCursor == null || pojo.getRange() != V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM) {

            nearbyCursor = getAllNearbyItem(false, specifiedGeo);

            double longitudeEnc, latitude, longitude;

            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            nearbyCursor.moveToFirst();
            double distance = 0;

            SQLiteDatabase db = getFoodsDataOperator().getWritableDatabase();
            try {
                db.beginTransaction();
                while (!nearbyCursor.isAfterLast()) {
                    String itemAddress = nearbyCursor.getString(nearbyCursor.getColumnIndex("ITEM_ADDRESS"));
                    String index = nearbyCursor.getString(nearbyCursor.getColumnIndex("_id"));
                    longitudeEnc = nearbyCursor.getDouble(nearbyCursor.getColumnIndex("ITEM_LONGITUDE"));
                    latitude = nearbyCursor.getDouble(nearbyCursor.getColumnIndex("ITEM_LATITUDE"));

                    longitude = StringEncrypter.decryptLong(longitudeEnc, latitude);

                    String sql = "UPDATE delicacy SET ITEM_DISTANCE = " + distance  + " WHERE _id = " + index;
                    SQLiteStatement update = db.compileStatement(sql);
                    update.execute();
                    nearbyCursor.moveToNext();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            cachedLong = myLong;
            cachedLati = myLati;
            cachedNearbyCursor = nearbyCursor;

        } else {
            nearbyCursor = cachedNearbyCursor;
        }
        return nearbyCursor;
    }

    /**
     * Returns the same cursor so that it can wrap a query inline; an empty cursor also brings up
     * the nothing-found dialog.
     */
    private Cursor checkNothingFound(Cursor cursor) {
        if (cursor.getCount() == 0) {
            showNothingFoundDialog();
        }
        return cursor;
    }

    /**
     * The appended hint depends on the static listType; with any other value only the base message
     * from R.string.nothing_found_dialog_msg is shown.
     */
    private void showNothingFoundDialog() {
        String msg = getString(R.string.nothing_found_dialog_msg);
        if (listType == SEARCH_FROM_ALL) {
            msg += "（您目前是對\"全部美食\"搜尋）";
        } else if (listType == SEARCH_FROM_FAVORITE) {
            msg += "（您目前是對\"我的最愛\"搜尋，點擊右上角星星可回到全部店家列表）";
        } else if (listType == SEARCH_FROM_NEARBY) {
            msg += "（您目前是對\"附近美食\"搜尋，若要搜尋全部，請選擇\"全部縣市\"）";
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.common_dialog_title))
                .setMessage(msg)
                .setNeutralButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    public void doShowNearbyOnMap(View view) {
    }

    /**
     * With more than one row, returns the row after the first visible one; with one row or none,
     * returns the first visible position. Example: with a count of 10 and a first visible position
     * of 4, the item at position 5 is returned.
     */
    private ItemPOJO getCurrentVisibleItem() {
        ItemPOJO currentItem = null;
        ListView itemsListView = null;

        itemsListView = mListView;

        if (itemsListView.getCount() > 1) {
            currentItem = (ItemPOJO) itemsListView.getItemAtPosition(itemsListView.getFirstVisiblePosition()+1);
        } else {
            currentItem = (ItemPOJO) itemsListView.getItemAtPosition(itemsListView.getFirstVisiblePosition());
        }

        if (currentItem == null) {
            currentItem = null;
        }

        return currentItem;
    }

    /**
     * Shown when geocoding a typed address returns no point; its button only closes the dialog.
     */
    private void showSearchSpecifiedErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.common_dialog_title))
                .setMessage(getString(R.string.search_specified_nearby_failed))
                .setNeutralButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Condition search used when no range is set. The loading dialog is shown in onPreExecute and
     * dismissed in onPostExecute after changeSourceArr, and both of these run on the main thread.
     */
    private class DoSearchWithConditionTask extends AsyncTask<V2_SearchConditionPojo, Void, ArrayList<ItemPOJO>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingHelper.showLoadingDialog(BlackFoodListActivity.this);
        }

        @Override
        protected ArrayList<ItemPOJO> doInBackground(V2_SearchConditionPojo... params) {
            // Sets the source filter on the object passed in. In the calls shown here that object
            // is the activity's pojo, so the value stays set for later searches too.
            V2_SearchConditionPojo pojo = params[0];
            pojo.setSource("食安");
            Cursor basicCursor = V2_AdvancedSearchHelper.doQuery(BlackFoodListActivity.this.getBaseContext(), pojo, false, null);
            // The rows are read in every sort mode and the cursor is closed. With distance sort
            // they keep the query's order, which is already by distance.
            ArrayList<ItemPOJO> arr = CursorToArrayConverter.getArrayFromCursorOnlyBlack(basicCursor, true);
            basicCursor.close();
            // The score and thumb sorts reorder the list through SortHelper before promoteVIP
            // runs, so the promoted item ends up first whatever the sort.
            if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE) {
                arr = SortHelper.orderByScore(arr);
            } else if (pojo.getSortType() == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
                arr = SortHelper.orderByNotGoodThumb(arr);
            }
            promoteVIP(arr);

            return arr;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemPOJO> itemPOJOs) {
            super.onPostExecute(itemPOJOs);
            // Here pojo is the activity's field, because the doInBackground local is out of scope;
            // changeSourceArr then filters by open time and updates the adapter before the loading
            // dialog is dismissed.
            changeSourceArr(itemPOJOs, pojo);
            LoadingHelper.dismissLoadingDialog();
        }
    }
}
