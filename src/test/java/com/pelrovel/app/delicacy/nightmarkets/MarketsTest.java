/*
 * Exercises the night-market list reached from the main tabs, with a sample backend started and
 * the device placed at fixed coordinates before each test. openMarkets() opens the list, rows()
 * renders each adapter position into its visible texts plus an open or closed mark, and choose()
 * drives the area, business-day and sort dialogs. openToday() recomputes the expected open mark
 * from a seven-character day string, so checks that depend on the real weekday accept either
 * branch. Tests cover ranking and distances, the filters and sort, MarketData's day texts, and how
 * the device's location picks the area.
 */
package com.pelrovel.app.delicacy.nightmarkets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.app.delicacy.Backed;
import com.pelrovel.app.delicacy.Device;
import com.pelrovel.app.delicacy.HostGeocoder;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.store_list.NewFoodListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Night markets from the main page: the list of the device's area, its choices, a market's stores and comments. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    /**
     * Each call taps the main tab again and returns the list that opens, so a test calls it again
     * after each new Device.prepare().
     */
    private static MarketsListActivity openMarkets() throws Exception {
        Device.mainTabs().findViewById(R.id.main_btn_night_market).performClick();
        return (MarketsListActivity) Device.next();
    }

    /** Each market row as the user sees it: its texts and whether it is marked open today. */
    private static List<String> rows(Activity list) {
        ListView view = (ListView) list.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        // Every adapter position except the last is read; each row is bound afresh through getView
        // with no recycled view, so rows off screen count too.
        for (int i = 0; i < view.getCount() - 1; i++) {
            View row = view.getAdapter().getView(i, null, view);
            List<String> texts = new ArrayList<String>();
            texts(row, texts);
            // The mark is read from the resource the drawable was created from: ic_list_open gives
            // " open", and any other drawable gives " closed".
            int mark = shadowOf(((ImageView) row.findViewById(R.id.markets_list_item_istodayopen)).getDrawable()).getCreatedFromResId();
            // A row reads like "[士林夜市, 台北市士林區基河路101號, 每日營業, 人氣No.1, 7.3km, 留言 , 2] open": the
            // list's toString followed by the mark.
            rows.add(texts + (mark == R.drawable.ic_list_open ? " open" : " closed"));
        }
        return rows;
    }

    /**
     * Depth-first walk that collects only visible TextViews and skips hidden groups entirely, so
     * no text from a GONE or INVISIBLE view reaches the row string.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The label view opens a choice dialog and item is a position in it; settle lets the reloaded
     * list bind before it is read.
     */
    private static void choose(Activity list, int label, int item) throws Exception {
        list.findViewById(label).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Device.settle();
    }

    private static boolean openToday(String days) {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so Monday maps to index 0 and Sunday to
        // 6. For example, on a Tuesday day is 3, the index is 1, and "0101111" gives '1', open.
        return days.charAt(day == Calendar.SUNDAY ? 6 : day - 2) == '1';
    }

    @Test
    public void listRanksTheAreasMarketsAndOpensTheirStoresAndComments() throws Exception {
        MarketsListActivity list = openMarkets();
        List<String> screen = Device.screen(list);
        assertEquals("[ 夜市資訊]", screen.get(0));
        assertTrue(screen.contains("台北市"));
        List<String> rows = rows(list);
        // Six 台北市 markets in popularity order; 松仁路夜市 has no business days, so its day text is
        // empty and it is marked closed.
        assertEquals(6, rows.size());
        assertEquals("[士林夜市, 台北市士林區基河路101號, 每日營業, 人氣No.1, 7.3km, 留言 , 2] open", rows.get(0));
        assertEquals("[饒河街觀光夜市, 台北市松山區饒河街, 每日營業, 人氣No.2, 2.3km, 留言 , 1] open", rows.get(1));
        assertTrue(rows.get(4), rows.get(4).startsWith("[信義週末市集, 台北市信義區松壽路, 週六、週日營業, 人氣No.5, 0.3km"));
        assertEquals("[松仁路夜市, 台北市信義區松仁路, , 人氣No.6, 0.4km, 留言 , 0] closed", rows.get(5));

        ListView view = (ListView) list.findViewById(android.R.id.list);
        // Tapping a market opens the nearby-store list for it, with the market's longitude passed
        // as the keyMarketLon extra.
        view.performItemClick(view.getChildAt(1), 1, 0);
        Activity stores = Device.next();
        assertTrue(stores instanceof NewFoodListActivity);
        assertEquals("[饒河街觀光夜市附近]", Device.screen(stores).get(0));
        assertEquals(121.5775, stores.getIntent().getDoubleExtra("keyMarketLon", 0), 1e-9);

        ((MarketsAdapter.ViewHolder) view.getChildAt(0).getTag()).item_comment_layout.performClick();
        // The first row's comment area, reached through the ViewHolder in the row's tag, opens
        // that market's comments page; screen entries 1 to 5 are the first comment's texts and the
        // next author.
        Activity page = Device.next();
        assertEquals(Arrays.asList("夜貓子", "2026-11-08 21:40:00", "人很多，建議平日來。", "3人說讚", "小明"),
                Device.screen(page).subList(1, 6));
        // A written comment closes the page with a 已送出 toast; reopening shows it first, under the
        // name 食在方便使用者, ahead of 夜貓子's.
        Device.click(page.getWindow().getDecorView(), "寫留言");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.user_comment_edit)).setText("好吃好逛");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(page.isFinishing());
        assertEquals("已送出", ShadowToast.getTextOfLatestToast());
        ((MarketsAdapter.ViewHolder) view.getChildAt(0).getTag()).item_comment_layout.performClick();
        screen = Device.screen(Device.next());
        assertEquals(Arrays.asList("食在方便使用者", "好吃好逛", "夜貓子"), Arrays.asList(screen.get(1), screen.get(3), screen.get(4)));
    }

    @Test
    public void areaBusinessDayAndSortChoicesChangeTheList() throws Exception {
        MarketsListActivity list = openMarkets();
        // Area item 14 is 高雄市, which has three markets; distances are still measured from the
        // Taipei coordinates, so 六合夜市 is 295.6km away, and 瑞豐夜市's mark depends on today's weekday.
        choose(list, R.id.choose_area_textview, 14);
        assertEquals("高雄市", ((TextView) list.findViewById(R.id.choose_area_textview)).getText().toString());
        List<String> rows = rows(list);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("[六合夜市, 高雄市新興區六合二路, 每日營業, 人氣No.1, 295.6km"));
        assertTrue(rows.get(1), rows.get(1).startsWith("[瑞豐夜市, 高雄市左營區裕誠路, 週二、週四、週五、週六、週日營業, 人氣No.2"));
        assertTrue(rows.get(1), rows.get(1).endsWith(openToday("0101111") ? " open" : " closed"));

        choose(list, R.id.choose_area_textview, 0);
        // After area item 0 (台北市), sort item 1 puts the six markets in the order of their
        // distances from the first test: 0.3km, 0.4km, then on up to 2.3km and finally 7.3km.
        choose(list, R.id.choose_sort_textview, 1);
        List<String> ranks = new ArrayList<String>();
        for (String row : rows(list)) {
            // The name is the text between '[' and the first comma, and the rank is split(",
            // ")[3]. An empty day text still leaves an empty field, so "[松仁路夜市, 台北市信義區松仁路, ,
            // 人氣No.6" gives "松仁路夜市 人氣No.6".
            ranks.add(row.substring(1, row.indexOf(',')) + " " + row.split(", ")[3]);
        }
        assertEquals(Arrays.asList("信義週末市集 人氣No.5", "松仁路夜市 人氣No.6", "臨江街觀光夜市 人氣No.4",
                "饒河街觀光夜市 人氣No.2", "寧夏夜市 人氣No.3", "士林夜市 人氣No.1"), ranks);

        // Business-day item 1, 今日營業, keeps only markets marked open today, in the sort order
        // chosen before. 信義週末市集 ("0000011") stays only on a weekend, giving five rows instead of
        // four.
        choose(list, R.id.choose_businessday_textview, 1);
        assertEquals("今日營業", ((TextView) list.findViewById(R.id.choose_businessday_textview)).getText().toString());
        rows = rows(list);
        assertEquals(openToday("0000011") ? 5 : 4, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith(openToday("0000011") ? "[信義週末市集" : "[臨江街觀光夜市"));
        for (String row : rows) {
            assertTrue(row, row.endsWith(" open"));
        }
    }

    @Test
    public void businessDaysGiveTheDaysTextAndTodaysMark() {
        // Day strings run Monday first, each paired with the text MarketData builds: all seven
        // days give 每日營業, and none gives an empty text.
        String[] strings = {"1010000", "1111111", "0000000", "0101111", "0000011"};
        String[] texts = {"週一、週三營業", "每日營業", "", "週二、週四、週五、週六、週日營業", "週六、週日營業"};
        for (int i = 0; i < strings.length; i++) {
            boolean[] days = new boolean[7];
            for (int d = 0; d < 7; d++) {
                days[d] = strings[i].charAt(d) == '1';
            }
            MarketData.MarketBusinessDay day = new MarketData(1, "", "", 0, 0, days, 0, 0).getMarketBussinessDay();
            assertEquals(texts[i], day.getBusinessDayString());
            assertEquals(strings[i], openToday(strings[i]), day.isOpenToday());
        }
    }

    @Test
    public void theDevicesAreaPicksTheListAndWithoutAFixNoDistanceShows() throws Exception {
        // At coordinates inside 高雄市, the list opens on that area with 六合夜市 0.3km away.
        Device.prepare(22.6300, 120.3030);
        List<String> rows = rows(openMarkets());
        assertTrue(rows.get(0), rows.get(0).startsWith("[六合夜市, 高雄市新興區六合二路, 每日營業, 人氣No.1, 0.3km"));

        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
        // A geocoded area written 臺北市, with 臺, still selects the list's 台北市.
        HostGeocoder.adminArea = "臺北市";
        MarketsListActivity list = openMarkets();
        assertEquals("台北市", ((TextView) list.findViewById(R.id.choose_area_textview)).getText().toString());
        assertTrue(rows(list).get(0).startsWith("[士林夜市"));

        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
        LocationManager manager = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off there is no location; all six markets still
        // appear, but none shows a distance.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        rows = rows(openMarkets());
        assertEquals(6, rows.size());
        for (String row : rows) {
            assertFalse(row, row.contains("km"));
        }
    }
}
