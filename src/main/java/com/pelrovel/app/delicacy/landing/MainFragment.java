/*
 * Main tab of the app. onCreateView inflates the layout, starts fetching the banner frames on a
 * background thread, and wires every entry button to one shared click listener that starts the
 * matching screen. Two entries set static state before starting: nearby resets the shared search
 * settings to a 1 km range, and search records that it was opened from the main tab. Banner frames
 * from FrameManager.parseOnline are shown by BannerAdapter, one FrameFragment per frame.
 * toFoodNote is static and needs only a Context.
 */
package com.pelrovel.app.delicacy.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.coupon.CouponMainListActivity;
import com.pelrovel.app.delicacy.customize.FrameManager;
import com.pelrovel.app.delicacy.foodnote.FoodNoteFragmentActivity;
import com.pelrovel.app.delicacy.foodsecurity.FoodSecurityActivity;
import com.pelrovel.app.delicacy.landing.frame.FrameFragment;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;
import com.pelrovel.app.delicacy.nightmarkets.MarketsListActivity;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchActivity;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.store_list.NewFoodListActivity;
import com.pelrovel.app.delicacy.xml.Frame;

import java.util.List;

/**
 * Main tab: the banner frames from the online frame feed, and the entries to the app's main
 * screens.
 */
public class MainFragment extends Fragment {

    /**
     * Assigned in onCreateView. The background thread touches it only on the UI thread, after
     * checking that the view still exists.
     */
    private ViewPager bannerPager;

    /**
     * Opens the food notes on the tab at defaultPosition (FoodNoteFragment TYPE_* positions, e.g.
     * 0 latest, 3 favourite notes).
     */
    public static void toFoodNote(Context ctx, int defaultPosition) {
        Intent intent = new Intent(ctx, FoodNoteFragmentActivity.class);
        // The extra carries the tab position chosen by the caller. The main button passes 0.
        intent.putExtra("FOODNOTE_DEFAULT_POSITION", defaultPosition);
        ctx.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment, container, false);

        bannerPager = (ViewPager) rootView.findViewById(R.id.main_banner_pager);
        // Returns at once, because the fetch runs on its own thread. The buttons below are wired
        // while the banner is still loading.
        loadBanner();

        rootView.findViewById(R.id.main_btn_nearby).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.main_btn_search).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.main_btn_map).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.main_btn_food_note).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.main_btn_night_market).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.main_btn_food_safety).setOnClickListener(mClickListener);
        View couponBtn = rootView.findViewById(R.id.main_btn_coupon);
        couponBtn.setOnClickListener(mClickListener);
        // isCouponEnable is a compile-time true, so the button shows. Setting it to false would
        // hide it with GONE, which also frees its space in the layout.
        couponBtn.setVisibility(EnvProperty.isCouponEnable ? View.VISIBLE : View.GONE);

        return rootView;
    }

    /**
     * parseOnline reads the network, so it runs on its own thread; the pager is filled on the UI
     * thread if this tab is still showing. A failed fetch (null) leaves the banner empty.
     */
    private void loadBanner() {
        // The application context is taken here on the UI thread, while the fragment is attached.
        // The fetch can outlive the fragment, and this context does not keep the activity alive.
        final Context appContext = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Frame> frames = new FrameManager(appContext).parseOnline();
                // Returns null once the fragment has been detached during the fetch, and the
                // frames are then dropped.
                Activity activity = getActivity();
                if (frames == null || activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getView is null once this fragment's view is destroyed, for example when
                        // the user leaves the tab, so no adapter is set on a dead pager.
                        if (getView() != null) {
                            // Uses the child fragment manager because the banner pages are
                            // fragments nested inside this fragment.
                            bannerPager.setAdapter(new BannerAdapter(getChildFragmentManager(), frames));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Static, so it holds no hidden reference to the fragment. FragmentStatePagerAdapter keeps
     * only the saved state of pages that are off screen.
     */
    private static class BannerAdapter extends FragmentStatePagerAdapter {
        private List<Frame> frames;

        public BannerAdapter(FragmentManager fm, List<Frame> frames) {
            super(fm);
            this.frames = frames;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls getItem only for a position that has no live page, so each call
            // builds a fresh fragment for that position's frame.
            FrameFragment fragment = new FrameFragment();
            fragment.setFrame(frames.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            // An empty frame list gives a pager with no pages.
            return frames.size();
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context ctx = getActivity();
            switch (v.getId()) {
                case R.id.main_btn_nearby:
                    // resetSearchPojoInstance returns the freshly reset shared search object, and
                    // the 1 km range is set on it. This happens before startActivity, so the list
                    // screen opens with those settings in place.
                    V2_AdvancedSearchHelper.resetSearchPojoInstance().setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
                    startActivity(new Intent(ctx, NewFoodListActivity.class));
                    break;
                case R.id.main_btn_search:
                    // The static search origin is set before the activity starts, so it is already
                    // in place when the search screen is created.
                    V2_AdvancedSearchActivity.SEARCH_FROM_TYPE = V2_AdvancedSearchActivity.SEARCH_FROM_MAIN;
                    startActivity(new Intent(ctx, V2_AdvancedSearchActivity.class));
                    break;
                case R.id.main_btn_map:
                    startActivity(new Intent(ctx, MapViewActivity.class));
                    break;
                case R.id.main_btn_food_note:
                    // Position 0 opens the food notes on the latest-notes tab.
                    toFoodNote(ctx, 0);
                    break;
                case R.id.main_btn_night_market:
                    startActivity(new Intent(ctx, MarketsListActivity.class));
                    break;
                case R.id.main_btn_food_safety:
                    startActivity(new Intent(ctx, FoodSecurityActivity.class));
                    break;
                case R.id.main_btn_coupon:
                    startActivity(new Intent(ctx, CouponMainListActivity.class));
                    break;
                default:
                    break;
            }
        }
    };
}
