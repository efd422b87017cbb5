package com.pelrovel.app.delicacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.ad.NativeAdHelper;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.pelrovel.app.delicacy.store_list.FoodsListBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The ad slots with the no-ad purchase flags as a new install has them (never set, unpaid): ads
 * are allowed, and the banner, native and interstitial slots handle their networks' "no fill".
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    @Test
    public void slotsAskAndShowNothingWithoutFill() throws Exception {
        Device.mainTabs().findViewById(R.id.main_btn_nearby).performClick();
        Activity list = Device.next();
        assertTrue(AdManager.shouldShowAd(list));
        // The banner stays hidden, and no ad row is spliced into a list long enough for one.
        assertEquals(View.GONE, list.findViewById(R.id.ad_view).getVisibility());
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        FoodsListBaseAdapter adapter = (FoodsListBaseAdapter) listView.getAdapter();
        assertTrue(adapter.getCurrentArr().size() > 5);
        assertEquals(adapter.getCurrentArr().size(), adapter.getCount());
        assertFalse(NativeAdHelper.shouldShowSmallNativeAd());

        // The store page: no native ad, no banner; leaving it shows no interstitial.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        ActivityController<FoodDetailActivity> page = Robolectric.buildActivity(FoodDetailActivity.class, intent).setup();
        Device.settle();
        assertEquals(View.GONE, page.get().findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.GONE, page.get().findViewById(R.id.ad_view).getVisibility());
        page.pause().stop().destroy();
        Device.settle();
        assertNull(shadowOf(Device.app()).peekNextStartedActivity());
    }
}
