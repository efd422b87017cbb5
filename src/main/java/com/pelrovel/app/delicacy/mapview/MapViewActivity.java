/*
 * Shows restaurant items as markers on a map, with a swipeable pager of item cards below it. The
 * start mode comes from intent extras: a fixed overview with a hint, an immediate search around a
 * given center, or a list handed over from a detail screen. setUpMap rebuilds the markers from
 * nearbyArr, applying the current filter and the open-time switch. Each kept item goes into
 * cachedFilteredArr and its marker into nearbyMarkerArr at the same index, so a pager page, a
 * marker and an item always share one position. Searches replace nearbyArr from FoodsDataOperator
 * and redraw, and every redraw needs mMap, which onMapReady sets.
 */
package com.pelrovel.app.delicacy.mapview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.PermissionHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticsFragmentActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.sort.SortHelper;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class MapViewActivity extends GAnalyticsFragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    /**
     * Full candidate list for the current map. It comes from the intent or the last search, and
     * the score and thumb filters reorder it in place.
     */
    private ArrayList<ItemPOJO> nearbyArr;
    /**
     * Items that passed the last redraw's filters, in pager order. The pager adapter reads this
     * same list, so it must stay in step with nearbyMarkerArr.
     */
    private ArrayList<ItemPOJO> cachedFilteredArr;
    /**
     * Markers added in the last redraw; index i belongs to cachedFilteredArr item i.
     */
    private ArrayList<Marker> nearbyMarkerArr;
    private ViewPager pager;
    /**
     * Most items turned into markers per redraw: 40 below Jelly Bean and 60 from Jelly Bean up.
     * The score and thumb filters lower the limit to 20.
     */
    public static final int MAP_MODE_NORMAL_BOUND = 40;
    public static final int MAP_MODE_UPPER_BOUND = 60;
    private StoreItemPagerAdapter pagerAdapter;
    //此參數為原本點進地圖前，圖釘位置
    private static double centerLng = 121.8057721;
    private static double centerLat = 25.04821;

    private LocationManager locationManager = null;
    /**
     * Center of the last search. While it is non-null, the detail-page branch of mapInit leaves
     * the camera where it is, and DoFilterReSearch recenters on it.
     */
    private LatLng cachedLatLng = null;
    private String oriItemName;
    /**
     * Item the user came from. Its name picks the pager page shown first under the "all" filter.
     */
    private ItemPOJO oriItem;

    private final int FILTER_TYPE_ALL = 0;
    private final int FILTER_TYPE_CHOOSED = 1;
    private final int FILTER_TYPE_FAVORITE = 2;
    private final int FILTER_TYPE_RESEARCH = 4;
    private final int FILTER_TYPE_SCORE = 5;
    private final int FILTER_TYPE_THUMB = 6;
    private final int FILTER_TYPE_NONE = 7;

    private final int ZOOM_LEVEL_NORMAL = 17;
    private final int ZOOM_LEVEL_TAIWAN = 8;

    /**
     * The field setUpMap actually reads when deciding how to sort and filter.
     */
    private int filterType = FILTER_TYPE_ALL;
    private TextView researchTextView;
    private LayoutInflater inflater = null;
    private Switch openTimeSwitch;


    /**
     * -1 means no marker's info window has been opened yet in this redraw.
     */
    private int lastPagerPosition = -1;
    private int currentPagerPosition = 0;
    private int lonE6, latE6;
    /**
     * True only until the first search it triggers in mapInit, which clears it so a later mapInit
     * does not search again.
     */
    private boolean showNearbyOnMapDerectly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_layout);
        getSupportActionBar().setTitle(" 美食地圖");

        // The center is read before uiInit and setUpMapIfNeeded because mapInit needs it for the
        // search or for the camera fallback.
        centerLat = getIntent().getDoubleExtra("CENTER_LATITUDE",0);
        centerLng = getIntent().getDoubleExtra("CENTER_LONGITUDE",0);
        showNearbyOnMapDerectly = getIntent().getBooleanExtra("SHOW_NEARBY_ON_MAP_DIRECTLY",false);


        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Null here selects the plain overview mode in mapInit, unless the direct-search flag is
        // set.
        nearbyArr = (ArrayList<ItemPOJO>)getIntent().getSerializableExtra("ITEM_LIST");

        oriItem = (ItemPOJO) getIntent().getSerializableExtra("ORIGINAL_ITEM");
        if(oriItem!=null){
            oriItemName = oriItem.getName();
        }
        // Views must be bound first, since mapInit and setUpMap use pager and openTimeSwitch.
        uiInit();
        setUpMapIfNeeded();

    }

    private void uiInit(){

      openTimeSwitch = (Switch)findViewById(R.id.opentime_switch);
      // Any toggle redraws every marker at once, through openTimeSwitched.
      openTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              openTimeSwitched();
          }
      });

        pager = (ViewPager) findViewById(R.id.item_pager);


        // The title follows the food type currently held by the shared search settings.
        updateTitle(V2_AdvancedSearchHelper.getSearchPojoInstance().getBaseFoodType());
    }

    private void updateTitle(String foodType) {
        // The "all categories" label and an empty type both mean no type restriction, so both show
        // the plain title.
        if(foodType.equals("全部類別") || foodType.length()==0){
            getSupportActionBar().setTitle(" 美食地圖");
        }else{
            getSupportActionBar().setTitle(" 搜尋（"+foodType+"）");
        }
    }


    @Override
    protected void onResume(){
        super.onResume();
        // After the map is ready, each resume runs mapInit again; before that, another async map
        // request is made.
        setUpMapIfNeeded();


    }

    private void mapInit(GoogleMap googleMap) {
        if (googleMap != null) {

            // Without location permission, nothing on the map is set up in this pass; only the
            // request with code 2 is made.
            if(PermissionHelper.checkLocationPermission(this)) {

                googleMap.setMyLocationEnabled(true);

                // Overview mode: no list was passed and no search was asked for. The camera goes
                // to a fixed coordinate at ZOOM_LEVEL_TAIWAN, the pager is hidden and the usage
                // hint appears.
                if(nearbyArr == null && !showNearbyOnMapDerectly){  //直接開啟台灣美食地圖
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.765237,121.00116), ZOOM_LEVEL_TAIWAN));
                    pager.setVisibility(View.GONE);
                    showHint();

                }else if(showNearbyOnMapDerectly){  //搜尋模式

                    LatLng searchMarkerPos = new LatLng(centerLat,centerLng);
                    String foodType = V2_AdvancedSearchHelper.getSearchPojoInstance().getBaseFoodType();
                    // The search call below also strips this label, so an "all categories" value
                    // always ends up as an empty type.
                    if(foodType.equals("全部類別")){
                        foodType = "";
                    }
                    // Searches at half of SEARCH_NEARBY_EXTREMELY_SHORT. doSearchSpecify stores
                    // the center and redraws markers itself.
                    doSearchSpecify(searchMarkerPos,EnvProperty.SEARCH_NEARBY_EXTREMELY_SHORT/2.0, foodType);
                    showNearbyOnMapDerectly = false;

                }else{  //item detail page 轉換過來

                    // First entry from a detail page: the camera goes to the original item. If its
                    // coordinates fail to parse or either one is 0, it goes to the intent center
                    // instead.
                    if(cachedLatLng == null) {
                        double currentVisibleItemLat = 0;
                        double currentVisibleItemLng = 0;
                        try {
                            currentVisibleItemLat = Double.parseDouble(oriItem.getLatitude());
                            currentVisibleItemLng = Double.parseDouble(oriItem.getLongtude());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if(currentVisibleItemLat != 0 && currentVisibleItemLng != 0) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentVisibleItemLat,
                                    currentVisibleItemLng), ZOOM_LEVEL_NORMAL));
                        }else{
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat,
                                    centerLng), ZOOM_LEVEL_NORMAL));
                        }
                    }
                    removeAllMarker();
                    // Draws markers from the passed list; setMapZoomSize then animates the zoom to
                    // fit the range the list was searched with.
                    setUpMap(0);
                    setMapZoomSize();
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            try {
                                // Swipes the pager to the tapped marker's item, matched by marker
                                // title, which is the item name. Returning false keeps the map's
                                // default click behavior of centering and opening the info window.
                                MapViewActivity.this.pager.setCurrentItem(getPositionInCachedArrFromName(marker.getTitle()), true);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                    {
                        public void onInfoWindowClick(Marker marker)
                        {

                            try {

                                // Opens the detail screen for the item whose name matches the info
                                // window's marker title.
                                toFoodDetailActivity(cachedFilteredArr.get(getPositionInCachedArrFromName(marker.getTitle())));

                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }

                        }
                    });
                }


            }else{
                PermissionHelper.requestPermission(this,2);
            }

        }
    }

    private void setUpMapIfNeeded() {

        // getMapAsync ends in onMapReady, which stores mMap and calls mapInit. Once mMap is known,
        // mapInit runs at once.
        if (mMap == null)
            ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(this);
        else
            mapInit(mMap);
    }

    private void setMapZoomSize() {
        // Maps the intent's search range to a zoom level, with larger ranges zooming out. Example:
        // SEARCH_NEARBY_5KM gives 15. A missing extra defaults to the 1 km value, and any unlisted
        // value falls back to 17.
        double range = getIntent().getDoubleExtra("SEARCH_NEARBY_RANGE",V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
        int zoom;
        if(range == V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM){
            zoom = 17;
        }else if(range == V2_AdvancedSearchHelper.SEARCH_NEARBY_3KM){
            zoom = 16;
        }else if(range == V2_AdvancedSearchHelper.SEARCH_NEARBY_5KM){
            zoom = 15;
        }else if(range == V2_AdvancedSearchHelper.SEARCH_NEARBY_10KM){
            zoom = 14;
        }else if(range == V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM){
            zoom = 13;
        }else{
            zoom = 17;
        }

        mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));

    }



    private void removeAllMarker() {

        if(mMap != null) {

            // Clears all markers. nearbyMarkerArr still holds the removed markers until
            // initCacheValue empties it at the next redraw.
            mMap.clear();

        }
    }

    private void showHint(){

        String msg = "步驟1. 移到想搜尋的地方（雙擊地圖可放大）\n\n"+
                "步驟2. 點擊右上角「標示餐廳」按鈕";

        AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.AlertDialogTheme).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,final int which) {

                            }
                        }).create();

        alertDialog.show();

    }


    private void showNoResultDialog(){

        AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.AlertDialogTheme).setTitle("提示")
                .setMessage("此範圍沒有符合條件的店家")
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,final int which) {
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Resets the paired item and marker lists and the pager positions before each redraw, so old
     * markers' indices are never reused. The lists are cleared in place, so the adapter built
     * earlier sees the emptied list.
     */
    private void initCacheValue(){

        if(cachedFilteredArr == null){
            cachedFilteredArr = new ArrayList<ItemPOJO>();
        }else{
            cachedFilteredArr.clear();
        }

        if(nearbyMarkerArr == null){
            nearbyMarkerArr = new ArrayList<Marker>();
        }else{
            nearbyMarkerArr.clear();
        }
        lastPagerPosition = -1;
        currentPagerPosition = 0;

    }

    private void setUpMap(int filterType){
        Log.e("QQQQ","set up map");
        initCacheValue();
        // Example: on Jelly Bean or later with the thumb filter and 12 items, the limit goes 60,
        // then 20, then 12.
        int bound = MAP_MODE_NORMAL_BOUND;
        if(DeviceUtils.getAPILevel()>= Build.VERSION_CODES.JELLY_BEAN){
            bound = MAP_MODE_UPPER_BOUND;
        }
        // With no list, the redraw falls back to the overview camera, the hint and a hidden pager.
        if(nearbyArr == null){

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.765237,121.00116), ZOOM_LEVEL_TAIWAN));
            showHint();
            pager.setVisibility(View.GONE);

        }else {
            if(this.filterType == FILTER_TYPE_THUMB){
                // The sorted result replaces nearbyArr, so later redraws with other filters also
                // keep this order.
                nearbyArr = SortHelper.orderByThumb(nearbyArr);
                bound = 20;
            }else if(this.filterType == FILTER_TYPE_SCORE){
                nearbyArr = SortHelper.orderByScore(nearbyArr);
                bound = 20;
            }

            // The limit is applied before filtering, so filters only look at the first bound
            // items. For example, with 60 as the limit, a favorite at index 70 is never drawn.
            if(nearbyArr.size() < bound){
                bound = nearbyArr.size();
            }

            for (int i = 0; i < bound; i++) {
                ItemPOJO item = nearbyArr.get(i);

                if(this.filterType == FILTER_TYPE_CHOOSED){

                    // The chosen filter keeps only items whose source contains either marker word.
                    if(!item.getSource().contains("精選") && !item.getSource().contains("月費") ){
                        continue;
                    }
                }else if(this.filterType == FILTER_TYPE_FAVORITE) {
                    // A star value of "0" means not a favorite, so the favorite filter drops the
                    // item.
                    if (item.getStar().equals("0")) {
                        continue;
                    }
                }
                // With the switch on, only items that OpenTimeHelper reports as open at this
                // moment are drawn, whatever the filter.
                if(openTimeSwitch.isChecked() && OpenTimeHelper.getOpenStatus(this,item.getOpenTime()) != EnvProperty.OPEN_TIME_STATUS_OPEN){
                        continue;
                }
                // Latitude, longitude and star must be numeric strings, because they are parsed
                // here for the position and for the favorite alpha.
                MarkerOptions markerOption = new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongtude())))
                        .title(item.getName())
                        .icon(getMarkerIcon(item))
                        .snippet(item.getFoodType())
                        .visible(true)
                        .anchor(0.5f, 0.7f)
                        .alpha(FavoriteManager.getFavImgAlpha(Integer.parseInt(item.getStar())));

                // The marker and the item are appended together, which keeps both lists
                // index-aligned for the pager and the camera moves.
                Marker addedMarker = mMap.addMarker(markerOption);
                nearbyMarkerArr.add(addedMarker);
                cachedFilteredArr.add(item);

            }

            if(cachedFilteredArr.size() == 0){
                showNoResultDialog();
                pager.setVisibility(View.GONE);
            }else{
                pager.setVisibility(View.VISIBLE);

                if(pagerAdapter != null){
                    pagerAdapter = null;
                }

                //item detail pager
                pagerAdapter = new StoreItemPagerAdapter(getSupportFragmentManager(),cachedFilteredArr);
                pager.setAdapter(pagerAdapter);

                //就近搜尋從 index=0 開始
                if(this.filterType != FILTER_TYPE_ALL){
                    pager.setCurrentItem(0);
                    moveCameraToCurrentPagerPosition(0);
                    //從詳細畫面來到地圖 index 用店家名字
                }else if(oriItemName != null && oriItemName.length()!=0){
                    // Opens the page of the item the user came from. If that item was filtered
                    // out, the index of -1 falls back to page 0. Under the "all" filter with no
                    // original name, no page is focused and the camera stays put.
                    int currentPositionInArr = getPositionInCachedArrFromName(oriItemName);
                    if(currentPositionInArr == -1){
                        currentPositionInArr = 0;
                    }
                    pager.setCurrentItem(currentPositionInArr);
                    moveCameraToCurrentPagerPosition(currentPositionInArr);
                }

                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Each swipe moves the camera to the marker at the same index.
                        moveCameraToCurrentPagerPosition(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                });

            }

        }

    }

    /**
     * Focuses the marker for a pager position: it opens that marker's info window, animates the
     * camera to it at ZOOM_LEVEL_NORMAL and closes the previously opened one. Example: with last
     * at -1, position 3 only opens marker 3; a later position 5 opens 5 and hides 3. A repeat of
     * the same position does nothing.
     */
    private void moveCameraToCurrentPagerPosition(int position) {
        position = position>=0?position:0;
        if(lastPagerPosition == position){
            return;
        }else {
            currentPagerPosition = position;
            Marker currentMarker = nearbyMarkerArr.get(currentPagerPosition);
            currentMarker.showInfoWindow();

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentMarker.getPosition().latitude,
                    currentMarker.getPosition().longitude),
                    ZOOM_LEVEL_NORMAL));
            if(lastPagerPosition != -1){
                Marker lastMarker = nearbyMarkerArr.get(lastPagerPosition);
                lastMarker.hideInfoWindow();
            }

            lastPagerPosition = position;
        }
    }


    private BitmapDescriptor getMarkerIcon(ItemPOJO item){

        BitmapDescriptor icMarker;

        // Favorites, meaning any star other than "0", get the yellow favorite pin; other items get
        // a pin colored by their source.
        icMarker = BitmapDescriptorFactory.fromBitmap(item.getStar().equals("0")?
                getPinBitmap(item):
                getSpecialBitmap(R.drawable.ic_pin_fav_yellow));

        return icMarker;
    }


    private ItemPOJO getCurrentPagerItem(int position){

        StoreItemFragment frag;
        ItemPOJO currentPagerItem = null;

        try{

            frag = (StoreItemFragment)pagerAdapter.getItem(position);
            currentPagerItem = frag.getItem();

        }catch (Exception e){
            e.printStackTrace();
        }

        return currentPagerItem;
    }

    private int getPositionInCachedArrFromName(String name){

        // Linear scan by item name. The first match wins, so duplicate names always map to the
        // earlier item. It returns -1 when nothing matches.
        for(int i=0; i<cachedFilteredArr.size(); i++){

            if(cachedFilteredArr.get(i).getName().equals(name)){
                return i;
            }
        }

        return -1;
    }



    /**
     * Pages over the same list object it is given, building a new StoreItemFragment for each
     * requested position.
     */
    private class StoreItemPagerAdapter extends FragmentStatePagerAdapter {
        private List<ItemPOJO> storesArr;



        public StoreItemPagerAdapter(FragmentManager fm, ArrayList<ItemPOJO> arr) {
            super(fm);
            storesArr = arr;

        }

        @Override
        public Fragment getItem(int position) {

            StoreItemFragment fragment = new StoreItemFragment(
                    MapViewActivity.this.getBaseContext(), storesArr.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return storesArr.size();
        }
    }





    /**
     * Renders a pin drawable into a bitmap: it inflates the pin layout, uses the drawable as the
     * text view's background, lays it out at 50 by 50 and copies the drawing cache.
     */
    private Bitmap getSpecialBitmap(int resId) {

        View view = inflater.inflate(R.layout.pin_general, null, false);
        TextView tv = (TextView) view.findViewById(R.id.pin_text);
        tv.setBackgroundResource(resId);

        tv.setDrawingCacheEnabled(true);

        tv.layout(0, 0, 50, 50);
        tv.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(tv.getDrawingCache());

        return bitmap;
    }

    private Bitmap getPinBitmap(ItemPOJO item) {
        int pinDrawableId;
        String source = item.getSource();


        // The source checks run in this order, so a source containing both the first and second
        // words gets the yellow pin.
        if (source.contains("無")) {
            pinDrawableId = R.drawable.ic_pin_yellow;
        } else if (source.contains("精選")) {
            pinDrawableId = R.drawable.ic_pin_green;
        } else if (source.contains("非凡")) {
            pinDrawableId = R.drawable.ic_pin_purple;
        } else {
            pinDrawableId = R.drawable.ic_pin_orange;
        }


        View view = inflater.inflate(R.layout.pin_general, null,false);
        TextView tv = (TextView)view.findViewById(R.id.pin_text);
        tv.setDrawingCacheEnabled(true);


        tv.setBackgroundResource(pinDrawableId);
        // A manual layout is needed because the view is never attached to a window; without it the
        // drawing cache would have no size.
        tv.layout(0, 0, 60, 90);
        view.setDrawingCacheEnabled(true);

        tv.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(tv.getDrawingCache());

        return bitmap;
    }


    private void toFoodDetailActivity(ItemPOJO item){

        Intent intent = new Intent();
        intent.setClass(this, FoodDetailActivity.class);
        // The item is handed over through a static field rather than intent extras, so it must be
        // set before startActivity.
        FoodDetailActivity.foodItem = item;
        startActivity(intent);
    }


    /**
     * Each DoFilter method clears the markers, sets the filter field, redraws and sends an
     * analytics event. The View argument is not read.
     */
    public void DoFilterAll(View v){

        removeAllMarker();
        filterType = FILTER_TYPE_ALL;
        setUpMap(filterType);

        Tracker tracker = TrackerManager.getTracker(
                MyApplication.TrackerName.APP_TRACKER, MapViewActivity.this);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("map_view_page")
                .setAction("filter")
                .setLabel("DoFilterAll") //search method
                .setValue(0) // not important
                .build());
    }

    public void DoFilterScore(View v){

        removeAllMarker();
        filterType = FILTER_TYPE_SCORE;
        setUpMap(FILTER_TYPE_SCORE);

        Tracker tracker = TrackerManager.getTracker(
                MyApplication.TrackerName.APP_TRACKER, MapViewActivity.this);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("map_view_page")
                .setAction("filter")
                .setLabel("DoFilterScore") //search method
                .setValue(0) // not important
                .build());
    }

    public void DoFilterThumb(View v){

        removeAllMarker();
        filterType = FILTER_TYPE_THUMB;
        setUpMap(FILTER_TYPE_THUMB);

        Tracker tracker = TrackerManager.getTracker(
                MyApplication.TrackerName.APP_TRACKER, MapViewActivity.this);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("map_view_page")
                .setAction("filter")
                .setLabel("DoFilterThumb") //search method
                .setValue(0) // not important
                .build());
    }

    public void DoFilterFavorite(View v){


        removeAllMarker();
        filterType = FILTER_TYPE_FAVORITE;
        setUpMap(FILTER_TYPE_FAVORITE);


        Tracker tracker = TrackerManager.getTracker(
                MyApplication.TrackerName.APP_TRACKER, MapViewActivity.this);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("map_view_page")
                .setAction("filter")
                .setLabel("DoFilterFavorite") //search method
                .setValue(0) // not important
                .build());
    }

    private void openTimeSwitched(){
        removeAllMarker();
        // setUpMap reads the filterType field, so this redraw keeps whatever filter was last
        // chosen and only applies the switch's new state.
        setUpMap(FILTER_TYPE_NONE);
        Tracker tracker = TrackerManager.getTracker(
                MyApplication.TrackerName.APP_TRACKER, MapViewActivity.this);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("map_view_page")
                .setAction("filter")
                .setLabel("openTimeSwitched") //search method
                .setValue(0) // not important
                .build());
    }

    public void DoFilterReSearch(View v){

        removeAllMarker();
        //map search icon 還是在原處
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cachedLatLng, mMap.getCameraPosition().zoom));
        filterType = FILTER_TYPE_RESEARCH;
        setUpMap(FILTER_TYPE_RESEARCH);
    }

    public void DoReSearch(View v){

        showFoodTypeWheelDialog();

    }

    /**
     * Loads items of the given type within range of a point, sorts them by distance from it and
     * redraws. Example: the dialog passes the camera target and half of
     * SEARCH_NEARBY_EXTREMELY_SHORT.
     */
    private void doSearchSpecify(LatLng specifyGeo, double range, String foodType){

        if(specifyGeo!=null) {
            double latitude = specifyGeo.latitude;
            double longitude = specifyGeo.longitude;
            if(foodType.equals("全部類別")){
                foodType = "";
            }

            nearbyArr = getFoodsDataOperator().getNearbyItemsArray(
                    foodType, "", longitude, latitude, range, false,
                    V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE, false,"");

            // A single result whose index is "0" counts as a failed search. It becomes an empty
            // list, so the redraw shows the no-result dialog and hides the pager.
            if (nearbyArr.size() == 1 && nearbyArr.get(0).getIndex().equals("0")) {
                nearbyArr = new ArrayList<ItemPOJO>(); //search fail
            } else {
                nearbyArr = SortHelper.orderByDistance(this, nearbyArr, specifyGeo);
            }

            // Stored before the redraw because DoFilterReSearch moves the camera to it.
            cachedLatLng = specifyGeo;
            DoFilterReSearch(null);
        }


    }

    private FoodsDataOperator getFoodsDataOperator() {
        return FoodsDataOperator.getInstance();
    }


    public void DoMoveToCurrentLocation(View v){

        // Before the map is ready, this only starts map setup. Without a location fix,
        // getMyLocation is null and the camera does not move.
        if(mMap == null){
            setUpMapIfNeeded();
        }else if(mMap.getMyLocation() != null){
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()),
                    ZOOM_LEVEL_NORMAL));
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mapview_page, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = false;
        switch (item.getItemId()) {
            // The reload item opens the food type dialog, which searches around the current map
            // center.
            case R.id.menu_item_reload_mapview:
                DoReSearch(null);
                bResult = true;
                break;

            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mapInit(mMap);
    }

    private void showFoodTypeWheelDialog(){

        final String[] foodTypeArr = V2_AdvancedSearchHelper.getBaseFoodTypeArr(getBaseContext());
        AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.AlertDialogTheme)
                .setTitle("標註地圖上的...")
                .setItems(foodTypeArr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {

                        // Searches around whatever point the camera is centered on when the user
                        // picks a type, then retitles the screen.
                        LatLng center = mMap.getCameraPosition().target;
                        doSearchSpecify(center, EnvProperty.SEARCH_NEARBY_EXTREMELY_SHORT/2.0,foodTypeArr[which]);
                        updateTitle(foodTypeArr[which]);
                        Tracker tracker = TrackerManager.getTracker(
                                MyApplication.TrackerName.APP_TRACKER, MapViewActivity.this);

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("map_view_page")
                                .setAction("research")
                                .setLabel(foodTypeArr[which])
                                .setValue(0) // not important
                                .build());
                    }
                }).setNegativeButton("全部類別", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        LatLng center = mMap.getCameraPosition().target;
                        // The "all categories" button searches with an empty type and resets the
                        // title to the default.
                        doSearchSpecify(center, EnvProperty.SEARCH_NEARBY_EXTREMELY_SHORT/2.0,"");
                        updateTitle("");
                        Tracker tracker = TrackerManager.getTracker(
                                MyApplication.TrackerName.APP_TRACKER, MapViewActivity.this);

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("map_view_page")
                                .setAction("research")
                                .setLabel("搜尋類別")
                                .setValue(0) // not important
                                .build());
                    }
                }).create();

            alertDialog.show();



    }

    private ArrayList<ItemPOJO> filterArrByFoodType(ArrayList<ItemPOJO> oriArr, String foodType){

        if(!foodType.equals("全部類別")) {

            ArrayList<ItemPOJO> filteredArr = new ArrayList<ItemPOJO>();
            for (ItemPOJO item : oriArr) {

                if (!item.getFoodType().contains(foodType)) {

                    filteredArr.add(item);

                }

            }
            oriArr = filteredArr;
        }

        return oriArr;

    }
}
