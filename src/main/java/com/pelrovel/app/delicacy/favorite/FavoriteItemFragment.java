/*
 * Lists one type of favourite stores, chosen by favoriteType, and shows an empty-state text
 * instead of the list when nothing matches. The list is first filled from FavoriteManager in
 * onCreateView and then reloaded on every onResume by refreshFavorite. On reload it filters by the
 * shared advanced-search conditions, but first resets them unless the static from-type is 1003,
 * the value set when search was opened from the favourites screen. Tapping a row opens that
 * store's detail page, and toMapMode sends the listed items, the current location and one visible
 * item to the map screen.
 */
package com.pelrovel.app.delicacy.favorite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.FoodListUtils;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchActivity;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.search.V2_SearchConditionPojo;
import com.pelrovel.app.delicacy.store_list.FoodsListBaseAdapter;

import java.util.ArrayList;

public class FavoriteItemFragment extends Fragment {
    private View rootView;
    private View toMapModeBtn;
    private Cursor mCursor;

    private ListView lv;
    private TextView tv;

    /**
     * Kept in the arguments too, so a page the system rebuilds with the empty constructor reads it
     * back. Without arguments it stays 0, which is FAVORITE_PLAN_TO_GO.
     */
    public int favoriteType = 0;

    public FavoriteItemFragment() {}

    /**
     * The type goes into both the field and the arguments; onCreateView reads it back from the
     * arguments.
     */
    public FavoriteItemFragment(int favoriteType) {
        this.favoriteType = favoriteType;
        Bundle args = new Bundle();
        args.putInt("FAVORITE_TYPE", favoriteType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call reads the type before loading the list; later calls reuse the view built
        // here.
        if (this.rootView == null) {
            if (getArguments() != null) {
                favoriteType = getArguments().getInt("FAVORITE_TYPE");
            }
            this.rootView = inflater.inflate(R.layout.favorite_page, null);
            this.lv = (ListView) this.rootView.findViewById(android.R.id.list);
            this.tv = (TextView) this.rootView.findViewById(R.id.tv);
            this.toMapModeBtn = this.rootView.findViewById(R.id.to_mapview_text);

            FoodsListBaseAdapter adapter = new FoodsListBaseAdapter(getActivity(), FavoriteManager.getFavoriteArrByType(getActivity(), favoriteType));
            // The list and the empty-state text are always shown one at a time, chosen by whether
            // the adapter has any rows.
            lv.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            tv.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(itemClickListener);

            this.toMapModeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toMapMode();
                }
            });

        }

        // Do not modify the view hierarchy of an existing fragment if the fragment has been retained across configuration changes.
        // So this is a workaround for fragment retain
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return this.rootView;
    }

    ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows come from FoodsListBaseAdapter, so each item is cast to ItemPOJO.
            ItemPOJO item = (ItemPOJO) lv.getItemAtPosition(position);
            FoodListUtils.toFoodDetailActivity(getActivity(), item);
        }
    };



    @Override
    public void onStart() {
        super.onStart();
    }

    public void toMapMode() {
        //GA
        Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getActivity());
        t.send(new HitBuilders.EventBuilder()
                .setCategory("main_page")
                .setAction("main_favorite_toMapView")
                .setLabel("main_favorite_toMapView")
                .setValue(0)
                .build());

        // The map is centred on the device's current position from the shared GeoTools instance.
        double myLong = GeoTools.getGeoHelperSingleInstance(getActivity()).getCurrentLongitude();
        double myLati = GeoTools.getGeoHelperSingleInstance(getActivity()).getCurrentLatitude();

        // Uses the adapter's current array, so after a filtered refresh only the filtered stores
        // go to the map.
        ArrayList<ItemPOJO> showOnMapArr = ((FoodsListBaseAdapter)lv.getAdapter()).getCurrentArr();

        if (showOnMapArr == null || showOnMapArr.size() == 0) {
            // With no items the map is not opened; a confirm dialog is shown instead.
            CommonUtils.getCommonConfirmDialog(getActivity(), "訊息", "附近沒有收藏店家").show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(getActivity(), MapViewActivity.class);
        intent.putExtra("ITEM_LIST", showOnMapArr);            // 設定要顯示在地圖上的 item
        intent.putExtra("SEARCH_NEARBY_RANGE", V2_AdvancedSearchHelper.SEARCH_NEARBY_10KM);
        intent.putExtra("CENTER_LONGITUDE", myLong);
        intent.putExtra("CENTER_LATITUDE", myLati);
        // May be null when the list has no item at the chosen position.
        intent.putExtra("ORIGINAL_ITEM", this.getCurrentVisibleItem());

        startActivity(intent);
    }

    // 取得目前畫面上看到的一個 item
    // / 因為 mapmode 那行只需要一個, 所以只取一個即可
    private ItemPOJO getCurrentVisibleItem() {
        ItemPOJO item;
        // With more than one row it takes the row just below the first visible one: if row 4 is at
        // the top of 10 rows, it returns row 5.
        if (lv.getCount() > 1) {
            item = (ItemPOJO) lv.getItemAtPosition(lv.getFirstVisiblePosition() + 1);
        } else {
            item = (ItemPOJO) lv.getItemAtPosition(lv.getFirstVisiblePosition());
        }

        if(item == null) {
            return null;
        }
        else {
            return item;
        }
    }

    private void refreshFavorite() {
        V2_SearchConditionPojo pojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
        // Unless the user has come back from a search opened on the favourites screen, the shared
        // conditions are set back to their initial values before filtering.
        if(V2_AdvancedSearchActivity.SEARCH_FROM_TYPE != 1003) {
            pojo.resetToInitValue();
        }

        ArrayList<ItemPOJO> arr = null;

        if (pojo == null) {
            arr = FavoriteManager.getFavoriteArrByType(getActivity(), favoriteType);
            Log.e("QQQQ", "xxxxxxx favoriteType: " + favoriteType);
        } else {
            arr = FavoriteManager.getFavoriteArrBySearchCondition(getActivity(), pojo, favoriteType);
            Log.e("QQQQ", "xxxxxxx getFavoriteArrBySearchCondition: " + pojo);
        }
        ((FoodsListBaseAdapter) lv.getAdapter()).changeSourceArr(arr);
        int size = arr.size();
        lv.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        tv.setVisibility(size == 0 ? View.VISIBLE : View.GONE);

        // The text is always filled in from the current conditions but is seen only when the list
        // is empty.
        tv.setText("沒有符合條件的最愛\n\n" + "地區：" + pojo.getAreaDisplayStr() + "\n" + "分類：" + pojo.getFoodTypeDisplayStr() + "\n" +
                "來源：" + pojo.getSourceDisplayStr() + "\n\n" + "請重新搜尋");


        //如果是高機能檢索回來的
        if(V2_AdvancedSearchActivity.SEARCH_FROM_TYPE == 1003) {
            // After a return from advanced search, the list, visibility and empty text are set
            // again from the same conditions and type.
            if (pojo == null) {
                arr = FavoriteManager.getFavoriteArrByType(getActivity(), favoriteType);
            } else {
                arr = FavoriteManager.getFavoriteArrBySearchCondition(getActivity(), pojo, favoriteType);
            }
            ((FoodsListBaseAdapter) lv.getAdapter()).changeSourceArr(arr);
            size = arr.size();
            lv.setVisibility(size != 0 ? View.VISIBLE : View.GONE);
            tv.setVisibility(size != 0 ? View.GONE : View.VISIBLE);
            tv.setText("沒有符合條件的最愛\n\n" + "地區：" + pojo.getAreaDisplayStr() + "\n" + "分類：" + pojo.getFoodTypeDisplayStr() + "\n" +
                    "來源：" + pojo.getSourceDisplayStr() + "\n\n" + "請重新搜尋");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("QQQQ", "xxxxxxx onResume");
        // Reloading here lets the list pick up favourites and search conditions changed on other
        // screens.
        refreshFavorite();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
