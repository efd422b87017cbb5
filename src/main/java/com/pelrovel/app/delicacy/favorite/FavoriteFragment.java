/*
 * Shows the favourites screen as a tab strip over a ViewPager of four FavoriteItemFragment pages,
 * with tab titles taken from the favorite_tabs string array. The root view, adapter and pages are
 * created only on the first onCreateView; later calls detach that same view from its old parent
 * and return it again. The floating button logs an analytics event, sets the static from-type that
 * the pages read on resume, and opens the advanced search. The action bar's map item asks the
 * current page to switch to map mode, and its text item opens the food-note screen.
 */
package com.pelrovel.app.delicacy.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.landing.MainFragment;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment {
    /**
     * Favourite type passed to each page to choose which stored favourites it lists; the fourth
     * page uses the plain value 3.
     */
    public final static int FAVORITE_PLAN_TO_GO         = 0;
    public final static int FAVORITE_NORMAL_COLLECTION  = 1;
    public final static int FAVORITE_SUPER_COLLECTION   = 2;

    /**
     * Loaded in onCreateView before the adapter is built, and read by getPageTitle and getCount.
     */
    private String[] tabs;
    private View rootView;
    private ViewPager pager;
    private FavoriteFragmentAdapter adapter;

    /**
     * Creates all four pages up front in its constructor, and getItem hands back those same
     * instances rather than making new ones.
     */
    class FavoriteFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> list = new ArrayList<Fragment>();

        public FavoriteFragmentAdapter(FragmentManager fm) {
            super(fm);
            // Runs for index 0 to 3, so the list always holds four pages in the order plan-to-go,
            // normal, super, then type 3.
            for (int index = 0; index <= 3; index++) {
                Log.e("kerker", "FavotiteFragmentAdapter, index:" + index);
                if (index == 0) {
                    list.add(new FavoriteItemFragment(FAVORITE_PLAN_TO_GO));
                }
                else if (index == 1) {
                    list.add(new FavoriteItemFragment(FAVORITE_NORMAL_COLLECTION));
                }
                else if (index == 2) {
                    list.add(new FavoriteItemFragment(FAVORITE_SUPER_COLLECTION));
                }
                else if (index == 3) {
                    list.add(new FavoriteItemFragment(3));
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The page count comes from tabs, so favorite_tabs must have no more than four entries
            // or this lookup runs past the list.
            return list.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the lookup inside the tabs array for any position.
            return tabs[position % tabs.length];
        }


        @Override
        public int getCount() {
            return tabs.length;
        }

    }

    /**
     * Kept empty so the framework can recreate the fragment by reflection.
     */
    public FavoriteFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("=====>", "AppleFragment onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("=====>", "AppleFragment onCreateView");

        // Without this, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);

        // The tabs, adapter and listeners are set up only with the first view; a returning call
        // reuses them as they are.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.favorite_layout, null);

            this.tabs = getActivity().getResources().getStringArray(R.array.favorite_tabs);
            // The adapter is given this fragment's child fragment manager, so the page fragments
            // are added to this fragment rather than to the activity.
            this.adapter = new FavoriteFragmentAdapter(getChildFragmentManager());
            this.pager = (ViewPager) this.rootView.findViewById(R.id.favorite_pager);
            this.pager.setAdapter(this.adapter);

            // Give the TabLayout the ViewPager
            TabLayout tabLayout = (TabLayout) this.rootView.findViewById(R.id.tablayout);
            // Builds one tab per adapter page, titled by getPageTitle, and keeps the tabs and
            // pages selected together.
            tabLayout.setupWithViewPager(pager);

            //高機能檢索
            this.rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoOpenAdvancedSearchPage(null);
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=====>", "AppleFragment onActivityCreated");
    }


    public void DoOpenAdvancedSearchPage(View view) {

        //GA
        Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getActivity());
        t.send(new HitBuilders.EventBuilder()
                .setCategory("main_page")
                .setAction("main_page")
                .setLabel("search_from_favorite")
                .setValue(0)
                .build());

        // FavoriteItemFragment.refreshFavorite checks this static field on resume; 1003 makes it
        // filter by the search conditions instead of resetting them first.
        V2_AdvancedSearchActivity.SEARCH_FROM_TYPE = 1003;
        Intent i = new Intent(getActivity(), V2_AdvancedSearchActivity.class);
        startActivity(i);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item ids 0 and 1 given here are the cases handled in onOptionsItemSelected.
        menu.add(0, 0, 1, "").setIcon(R.drawable.ic_map_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, 1, 2, "").setTitle("食記收藏").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Asks the adapter for the fragment at the pager's current position; the
                // instanceof check keeps the cast from failing.
                Fragment frag = (Fragment) adapter.instantiateItem(pager, pager.getCurrentItem());
                if (frag instanceof FavoriteItemFragment) {
                    ((FavoriteItemFragment) frag).toMapMode();
                }
                return true;
            case 1:
                // Passes 3 to MainFragment.toFoodNote to open the food-note screen.
                MainFragment.toFoodNote(getContext(), 3);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
