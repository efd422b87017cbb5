/*
 * Tests push handling from end to end with Robolectric: each push is a broadcast carrying the push
 * service's JSON extra, and the test then checks the notification the app posts. The helpers
 * chain: data builds the JSON, push clears earlier notifications, sends it and reports whether
 * exactly one was posted, and open fires that notification's content intent. The tests then check
 * the activity that intent starts, the text it shows, and which pushes the user's flag, the
 * device's place and the county let through. Each test starts from the backend and device state
 * prepared in start.
 */
package com.pelrovel.app.delicacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.landing.MainTabActivity;
import com.pelrovel.app.delicacy.main.InitPage;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push messages: Parse delivers a push, the app posts a notification, the user opens it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs before every test so each one gets a fresh backend and a device placed at the shared
     * test coordinates.
     */
    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a push payload whose location fields are all zero and whose content is fixed. An
     * empty title makes the app use its own name, so the first test expects that name as the
     * notification title. The index chooses what the tap opens: "0" opens the main tabs and "1001"
     * opens that store's page.
     */
    private static JSONObject data(String title, String index) throws Exception {
        return new JSONObject().put("title", title).put("content", "冬季限定").put("type", "1")
                .put("alert", "今晚夜市美食特輯").put("lat", 0).put("lng", 0).put("range", 0).put("index", index);
    }

    /** The broadcast Parse's push service sends the app; true when a notification is posted. */
    private static boolean push(JSONObject data) throws Exception {
        // Clears notifications left by an earlier push in the same test, so the count of one below
        // counts only this push.
        notifications().cancelAll();
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        intent.setPackage(Device.app().getPackageName());
        intent.putExtra("com.parse.Data", data.toString());
        Device.app().sendBroadcast(intent);
        // Lets the receiver and any work it queues finish before the notification count is read.
        Device.settle();
        return shadowOf(notifications()).size() == 1;
    }

    /** The user taps the notification: Android sends its content intent. */
    private static Activity open() throws Exception {
        // Fires the pending intent of the notification posted under id 1, the id the receiver's
        // notification is expected to use.
        shadowOf(notifications()).getNotification(1).contentIntent.send();
        return Device.next();
    }

    @Test
    public void pushIsNotifiedAndOpensTheMainTabsWithItsText() throws Exception {
        // A push without a store index opens the launch page first and only then the main tabs,
        // which show the push's alert text.
        assertTrue(push(data("", "0")));
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("食在方便", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("冬季限定", notification.extras.getString(Notification.EXTRA_TEXT));
        Activity init = open();
        assertTrue(init instanceof InitPage);
        Activity tabs = Device.next();
        assertTrue(tabs instanceof MainTabActivity);
        assertTrue(Device.screen(tabs).toString(), Device.screen(tabs).contains("今晚夜市美食特輯"));
        // The app records in this static flag that it was entered from a push.
        assertTrue(EnvProperty.IS_FROM_PUSH);
    }

    @Test
    public void pushWithAStoreOpensThatStoresPage() throws Exception {
        // Opens the main tabs first, so the store push arrives while the app is already running.
        Device.mainTabs();
        assertTrue(push(data("本週推薦", "1001")));
        assertEquals("本週推薦", shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // The activity the tap starts is skipped, and the test expects the store page to come
        // next.
        open();
        Activity page = Device.next();
        assertTrue(page instanceof FoodDetailActivity);
        assertTrue(Device.screen(page).contains("小巷牛肉麵"));
    }

    @Test
    public void pushFlagsAndPlaceDecideWhetherItIsShown() throws Exception {
        // The near push uses a range of 1 around a point expected to cover the device fix, and the
        // far one a range of 50 around a point expected to miss it. Changing either set of
        // coordinates or ranges changes which assertions hold.
        JSONObject near = data("", "0").put("lat", 25.0330).put("lng", 121.5654).put("range", 1);
        JSONObject far = data("", "0").put("lat", 22.6273).put("lng", 120.3014).put("range", 50);
        // The first push starts the location updates; until a fix arrives the place is unknown,
        // and a push meant for a place is not shown.
        assertFalse(push(near));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Device.LATITUDE);
        fix.setLongitude(Device.LONGITUDE);
        // Sends the fix at the same coordinates the device was prepared with, so from here on the
        // receiver knows where the device is.
        shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(push(near));
        assertFalse(push(far));
        // A county in the payload also limits who sees the push: only the matching county is
        // shown.
        assertTrue(push(data("", "0").put("county", "台北市")));
        assertFalse(push(data("", "0").put("county", "高雄市")));
        // The user has turned push off.
        SettingHelper.setPushEnableFlag(Device.app(), false);
        // Even a push with no place rule is dropped once the flag is off, so the flag is read on
        // every push.
        assertFalse(push(data("", "0")));
    }
}
