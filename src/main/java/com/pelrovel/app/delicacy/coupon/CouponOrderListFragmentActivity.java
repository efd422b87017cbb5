/*
 * Fetches the signed-in user's coupon orders from the server and shows them in a four-tab pager,
 * or shows an alert that closes the screen when the list is empty. Both onCreate and onRestart
 * call getOrderListFromServer. Its JSON-array success callback passes the array to initOrderList,
 * which either shows the alert or calls pagerInit and records notify dates for the orders.
 * pagerInit must assign tabs before it builds the inner adapter, because the adapter's
 * constructor, titles and count all read that field. A menu item sends problem reports through
 * CouponInfoHelper.
 */
package com.pelrovel.app.delicacy.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticsFragmentActivity;
import com.pelrovel.app.delicacy.http.HttpRestClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponOrderListFragmentActivity extends GAnalyticsFragmentActivity {

    private ViewPager pager;
    /**
     * Tab titles. Null until the first successful fetch, and read by the inner adapter for its
     * size and its titles.
     */
    private String[] tabs;

    /**
     * Replaced by a new adapter, holding new fragments, on every successful fetch.
     */
    private CouponOrderListFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_order_list_parent_layout);
        getSupportActionBar().setTitle("購買清單");

        getOrderListFromServer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs the fetch again when the activity returns from being stopped, so coming back to
        // this screen rebuilds the pager from fresh server data.
        getOrderListFromServer();
    }

    private void getOrderListFromServer() {

        // The dialog stays up until one of the callbacks below dismisses it.
        LoadingHelper.showLoadingDialog(this);

        // The URL is built from the current user's token, so UserHelper must already hold a user
        // when this runs.
        String token = UserHelper.getSingleInstance().getUserPojo().getUserToken();
        String url = CouponApiHandler.getUrlCouponOrderListByToken(token);

        Log.e("QQQQ", "xxxxxx order list url requested");

        // Only the JSONArray form of onSuccess is overridden here; every onFailure form dismisses the dialog.
        HttpRestClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // Dismissed before initOrderList runs, so the loading dialog is already gone when
                // the empty-list alert or the pager appears.
                LoadingHelper.dismissLoadingDialog();

                Log.e("QQQQ", "xxxxxxx orderList: " + response);
                initOrderList(response);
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

    /**
     * A non-null array with zero entries gets the alert. Any other array, including null, goes to
     * pagerInit and then to the notify-date update.
     */
    private void initOrderList(JSONArray orderArr) {

        if (orderArr != null && orderArr.length() == 0) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage("沒有訂單紀錄")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing the alert's only button ends the activity, since there is
                            // no list to show.
                            finish();
                        }
                    })
                    .create()
                    .show();
        } else {
            pagerInit(orderArr);

            CouponNotifyHelper.setAllCouponOrdersNotifyDate(this, orderArr);
        }
    }

    /**
     * Builds the pager for the given orders and records whether the first tab holds anything.
     */
    private void pagerInit(JSONArray orderArr) {

        // Assigned before the adapter is built, because its constructor loops over tabs.length to
        // create one fragment per tab.
        tabs = new String[]{"可使用", "已使用", "已轉購物金", "全部"};

        adapter = new CouponOrderListFragmentAdapter(getSupportFragmentManager(), orderArr);
        pager = (ViewPager) findViewById(R.id.order_pager);
        pager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(pager);

        // When the first tab's fragment reports zero items, the usable-coupon flag is cleared and
        // the pager opens on the second tab. Otherwise the flag is set and the pager stays on tab
        // 0.
        if (adapter.getItem(0).getCount() == 0) {
            CouponInfoHelper.setHasCouponToUse(this, false);
            pager.setCurrentItem(1);
        } else {
            CouponInfoHelper.setHasCouponToUse(this, true);
        }
    }

    /**
     * An inner class, not static, because it reads the activity's tabs array. All fragments are
     * created up front, and getItem returns the same instance for a given position each time.
     */
    class CouponOrderListFragmentAdapter extends FragmentStatePagerAdapter {

        private List<CouponOrderListFragment> list = new ArrayList<CouponOrderListFragment>();

        public CouponOrderListFragmentAdapter(FragmentManager fm, JSONArray orderArr) {
            super(fm);
            // Each tab gets a fragment with its own type id over the same full array: tab 0 gets
            // 1, tab 1 gets 2, tab 2 gets 4 and tab 3 gets 0.
            for (int i = 0; i < tabs.length; i++) {
                Log.e("QQQQ", "CouponOrderListFragmentAdapter, index:" + i);
                if (i == 0) {
                    list.add(new CouponOrderListFragment(1, orderArr));
                } else if (i == 1) {
                    list.add(new CouponOrderListFragment(2, orderArr));
                } else if (i == 2) {
                    list.add(new CouponOrderListFragment(4, orderArr));
                } else if (i == 3) {
                    list.add(new CouponOrderListFragment(0, orderArr));
                }
            }
        }

        @Override
        public CouponOrderListFragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The count equals tabs.length, so positions run from 0 to 3 and the modulo leaves
            // them unchanged; for example, position 2 gives the third title.
            return tabs[position % tabs.length];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_coupon_order_page, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the send-problems item is handled here. Any other item goes to the superclass, and
        // its result is returned.
        switch (item.getItemId()) {
            case R.id.menu_item_send_problems:
                CouponInfoHelper.sendCouponProblems(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
