/*
 * Tests how the app starts from the launcher intent: without extras it opens the main tabs, and
 * each recognised extra leads to its own screen or text. The launch helpers add extras to the
 * launcher intent, start it, and return the activity expected next. Tests that use store extras
 * launch twice, so the second launch reaches an app that is already running. The last test checks
 * that the bottom panel swaps the tab fragment and the labels' colors.
 */
package com.pelrovel.app.delicacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.dao.CommonDBHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteFragment;
import com.pelrovel.app.delicacy.landing.MainFragment;
import com.pelrovel.app.delicacy.landing.MainTabActivity;
import com.pelrovel.app.delicacy.message.UserMsgUploadActivity;
import com.pelrovel.app.delicacy.settings.SettingsFragment;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.pelrovel.app.delicacy.store_list.NewFoodListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The start: the launcher to the main tabs, each launch-extra branch, and the tab switch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Gives every test a fresh backend and a device at the shared test coordinates.
     */
    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    /**
     * Reads the extras as name and value pairs: launch("storeIndex", "1001") adds one string
     * extra. An odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Activity launch(String... extras) throws Exception {
        Intent intent = Device.launcherIntent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(intent);
    }

    private static Activity launch(Intent intent) throws Exception {
        Device.launch(intent);
        return Device.next();
    }

    @Test
    public void launcherOpensTheMainTabsWithTheDatabaseAndStatistics() throws Exception {
        Activity tabs = launch();
        assertTrue(tabs instanceof MainTabActivity);
        // The database file must exist and be non-empty after launch. The message shows its path
        // and whether it exists when the check fails.
        assertTrue(CommonDBHelper.getDBPath(tabs) + " " + new File(CommonDBHelper.getDBPath(tabs)).exists(), new File(CommonDBHelper.getDBPath(tabs)).length() > 0);
        // The statistics load in the background, so the test waits for them before reading the
        // screen.
        Backed.waitFor(() -> UserCommentHandler.isStatisticExist());
        List<String> screen = Device.screen(tabs);
        assertTrue(screen.toString(), screen.contains("冬季暖胃美食"));
        assertTrue(screen.toString(), screen.contains("附近美食"));
        assertTrue(screen.contains("優惠券"));
    }

    @Test
    public void launchFromARailAppOpensTheListAroundTheStation() throws Exception {
        // Station extras make the launch open the store list instead of the tabs. The list's title
        // is the station name and the coordinates reach the list unchanged.
        Intent intent = Device.launcherIntent().putExtra("keyStationName", "台北車站")
                .putExtra("keyLatitude", 25.0478).putExtra("keyLongitude", 121.5170);
        Activity list = launch(intent);
        assertTrue(list instanceof NewFoodListActivity);
        assertEquals("台北車站", ((NewFoodListActivity) list).getSupportActionBar().getTitle());
        assertEquals(121.5170, list.getIntent().getDoubleExtra("keyLongitude", 0), 0);
    }

    @Test
    public void storeIndexOpensThatStoresPage() throws Exception {
        // The first launch brings the app up, so the store extra is handled by a second launch.
        launch();
        Activity page = launch("storeIndex", "1001");
        assertTrue(page instanceof FoodDetailActivity);
        assertEquals("小巷牛肉麵", FoodDetailActivity.foodItem.getName());
        // The store page is told it was opened for a single pushed store.
        assertTrue(page.getIntent().getBooleanExtra("IS_PUSH_SINGLE", false));
    }

    @Test
    public void storeIndexForMsgOpensTheCommentForm() throws Exception {
        launch();
        Activity form = launch("storeIndexForMsg", "1004");
        assertTrue(form instanceof UserMsgUploadActivity);
        // A store index for a message opens the comment form with comment type 1.
        assertEquals(1, form.getIntent().getIntExtra("commentType", 0));
    }

    @Test
    public void pushTextAndBookingReminderAreShown() throws Exception {
        // Push extras given at launch make the main tabs show the alert text.
        Activity tabs = launch("push_alert", "今晚夜市美食特輯", "push_type", "1");
        assertTrue(Device.screen(tabs).contains("今晚夜市美食特輯"));
        tabs = launch("order_store_name", "信義義式廚房");
        // The booking extra shows a reminder line that puts the store's name after a fixed prefix.
        assertTrue(Device.screen(tabs).toString(), Device.screen(tabs).contains("明天有預約！ 信義義式廚房"));
    }

    @Test
    public void bottomPanelSwitchesTabs() throws Exception {
        MainTabActivity tabs = (MainTabActivity) launch();
        tabs.findViewById(R.id.favorite_view).performClick();
        Device.settle();
        assertEquals(1, tabs.getCurrentTabIndex());
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.main_tab_container) instanceof FavoriteFragment);
        // The selected tab's label takes one color and every other label another, so after the
        // switch only the favorite label has the selected color.
        assertEquals(0xffff8000, ((TextView) tabs.findViewById(R.id.tv_favorite)).getCurrentTextColor());
        assertEquals(0xff8e8e8e, ((TextView) tabs.findViewById(R.id.tv_main)).getCurrentTextColor());
        tabs.findViewById(R.id.settings_view).performClick();
        Device.settle();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.main_tab_container) instanceof SettingsFragment);
        tabs.findViewById(R.id.main_view).performClick();
        Device.settle();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.main_tab_container) instanceof MainFragment);
    }
}
