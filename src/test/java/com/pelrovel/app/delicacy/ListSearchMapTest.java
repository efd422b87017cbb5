/*
 * Drives the store list, keyword and voice search, and the food map from the main tabs as a user
 * would. It then calls the search helper's query directly to pin down how the range widens and how
 * source and food-type filters apply. Dialogs are answered by index through pick, which also waits
 * for the search each answer starts. Assertions read the list adapter and the markers and
 * listeners held inside the map. Tests that depend on opening hours move the clock with at(),
 * which replaces the default time zone; restoreClock puts the zone back after every test.
 */
package com.pelrovel.app.delicacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.foodnote.FoodNoteSearchResultActivity;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchActivity;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.search.V2_SearchConditionPojo;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.pelrovel.app.delicacy.store_list.NewFoodListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

/** Store list, search and food map: each job from the launcher, then the query rules. */
@RunWith(RobolectricTestRunner.class)
public class ListSearchMapTest {

    private static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    /** Makes the local clock read the given weekday (1 = Sunday) and time (restored in @After). */
    private static void at(int dayOfWeek, int hour, int minute) {
        // Working in UTC first gives now plain UTC fields, so the difference measured below is
        // exactly the raw offset a zone needs for local time to read the target.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        Calendar then = (Calendar) now.clone();
        // Days ahead to the target weekday, from 0 to 6. From Thursday (5) to Tuesday (3) it is (3
        // - 5 + 7) % 7 = 5. For today's weekday it is 0, and a target hour earlier than now then
        // gives a negative offset.
        then.add(Calendar.DAY_OF_MONTH, (dayOfWeek - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        then.set(Calendar.HOUR_OF_DAY, hour);
        then.set(Calendar.MINUTE, minute);
        // Now Thursday 10:00 UTC with a target of Tuesday 12:30 gives 5 days 2 h 30 min =
        // 441,000,000 ms, so the local clock reads Tuesday 12:30. The seconds of now carry over.
        // An offset under a week fits the int raw offset, and SimpleTimeZone built this way has no
        // daylight saving.
        TimeZone.setDefault(new SimpleTimeZone((int) (then.getTimeInMillis() - now.getTimeInMillis()), "test"));
    }

    private static Activity mainPage() throws Exception {
        Activity tabs = Device.mainTabs();
        // Waits until store statistics exist, because list order and the score and thumb checks
        // read them through UserCommentHandler.
        Backed.waitFor(() -> UserCommentHandler.isStatisticExist());
        return tabs;
    }

    /** Waits until no loading dialog shows. */
    private static void loaded() throws Exception {
        // Loading means the latest dialog is a ProgressDialog that is still showing. Any other
        // dialog on top, or no dialog at all, ends the wait at once.
        Backed.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The main page's nearby entry. */
    private static NewFoodListActivity nearMe(Activity tabs) throws Exception {
        tabs.findViewById(R.id.main_btn_nearby).performClick();
        // Device.next returns the list screen the click started, and loaded waits out its first
        // search.
        NewFoodListActivity list = (NewFoodListActivity) Device.next();
        loaded();
        return list;
    }

    private static List<ItemPOJO> rows(Activity list) {
        // Reads items from the adapter, not from laid-out views, so rows beyond the screen count
        // too. Each item is cast to ItemPOJO.
        ListView view = (ListView) list.findViewById(android.R.id.list);
        List<ItemPOJO> rows = new ArrayList<ItemPOJO>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add((ItemPOJO) view.getAdapter().getItem(i));
        }
        return rows;
    }

    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<String>();
        for (ItemPOJO row : rows(list)) {
            names.add(row.getName());
        }
        return names;
    }

    private static View row(Activity list, int position) {
        ListView view = (ListView) list.findViewById(android.R.id.list);
        // Builds a fresh row view with nothing to reuse, so it reflects the adapter's data for
        // that position whether or not the ListView has laid it out.
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the dialog on top, then lets the search it starts finish. */
    private static void pick(int which) throws Exception {
        // Clicks by index in the latest alert dialog. When one pick opens a second dialog, the
        // next pick answers that one, as in pick(3) followed by pick(5).
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        // settle runs queued work first, and loaded then waits out any search that shows a
        // progress dialog.
        Device.settle();
        loaded();
    }

    private static String banner(Activity list) {
        return ((TextView) list.findViewById(R.id.current_address_text)).getText().toString();
    }

    @Test
    public void nearMeListsTheStoresAroundTheDevice() throws Exception {
        at(Calendar.TUESDAY, 12, 30);
        NewFoodListActivity list = nearMe(mainPage());
        assertEquals(" 美食列表", list.getSupportActionBar().getTitle());
        assertEquals("附近", text(list.getWindow().getDecorView(), R.id.btn_distance));
        // The banner equals HostGeocoder's first place, which that geocoder returns as nearest
        // when the sum of latitude and longitude differences is smallest.
        assertEquals("110台灣台北市信義區信義路五段7號", banner(list));
        // The 1 km box around the device holds eleven open stores: the VIP store first, then by score.
        List<String> names = names(list);
        // Compared as sets because the order is checked separately below.
        assertEquals(new HashSet<String>(Arrays.asList("信義義式廚房", "小巷牛肉麵", "松壽素食坊",
                "夜貓宵夜粥", "象山咖啡館", "吳興街臭豆腐", "101鍋物", "基隆路燒肉", "市府港式點心", "松仁親子餐廳",
                "信義吃到飽餐廳")), new HashSet<String>(names));
        assertEquals("信義義式廚房", names.get(0));
        List<ItemPOJO> rows = rows(list);
        // Starts at 2: position 0 holds the VIP store, out of score order, so the first pair
        // checked is positions 1 and 2.
        for (int i = 2; i < rows.size(); i++) {
            assertTrue(UserCommentHandler.getStoreScoreByIndex(rows.get(i - 1).getIndex())
                    >= UserCommentHandler.getStoreScoreByIndex(rows.get(i).getIndex()));
        }
        for (int i = 0; i < rows.size(); i++) {
            View row = row(list, i);
            // The rendered text doubles as the failure message; a distance must print as whole
            // metres followed by m.
            assertTrue(text(row, R.id.foods_list_item_distance), text(row, R.id.foods_list_item_distance).matches("\\d+m"));
            int status = OpenTimeHelper.getOpenStatus(list, rows.get(i).getOpenTime());
            // The open icon must show exactly when the helper reports open, and the closed icon
            // exactly when it reports closed; any other status must show neither.
            assertEquals(status == EnvProperty.OPEN_TIME_STATUS_OPEN,
                    row.findViewById(R.id.foods_list_item_opennow_img).getVisibility() == View.VISIBLE);
            assertEquals(status == EnvProperty.OPEN_TIME_STATUS_CLOSED,
                    row.findViewById(R.id.foods_list_item_closednow_img).getVisibility() == View.VISIBLE);
        }

        ListView view = (ListView) list.findViewById(android.R.id.list);
        // Clicking the row at position 1 starts the detail screen and leaves that row's item in
        // FoodDetailActivity.foodItem.
        view.performItemClick(row(list, 1), 1, 0);
        Intent page = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(FoodDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(rows.get(1).getName(), FoodDetailActivity.foodItem.getName());

        ClipboardManager clipboard = (ClipboardManager) Device.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The long-click listener is called directly. Its dialog's entry 0 copies the name to the
        // clipboard, and entry 1 copies the address.
        view.getOnItemLongClickListener().onItemLongClick(view, row(list, 0), 0, 0);
        pick(0);
        assertEquals("信義義式廚房", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        view.getOnItemLongClickListener().onItemLongClick(view, row(list, 0), 0, 0);
        pick(1);
        assertEquals(rows.get(0).getAddress(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The device moves to Kaohsiung; the refresh button finds it again.
        shadowOf(list).clickMenuItem(1);
        // The new fix arrives after the refresh click. (22.6260, 120.2850) lies 0.001 + 0.002 =
        // 0.003 from HostGeocoder's 鹽埕埔 point, far less than from either Taipei place, so the
        // banner takes that place's address.
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(22.6260);
        there.setLongitude(120.2850);
        shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(there);
        // The refilled list is recognised by a store near the new fix; loaded then lets the
        // progress dialog go before the banner is read.
        Backed.waitFor(() -> names(list).contains("鹽埕鴨肉飯"));
        loaded();
        assertEquals("803台灣高雄市鹽埕區大勇路1號", banner(list));
    }

    @Test
    public void launchFromARailAppListsTheStoresAroundTheStation() throws Exception {
        // The extras carry the same coordinates as HostGeocoder's station place, so distances are
        // measured from that point.
        Intent intent = Device.launcherIntent();
        intent.putExtra("keyStationName", "台北車站");
        intent.putExtra("keyLatitude", 25.0478);
        intent.putExtra("keyLongitude", 121.5170);
        Device.launch(intent);
        Activity list = Device.next();
        loaded();
        assertEquals("台北車站", ((NewFoodListActivity) list).getSupportActionBar().getTitle());
        // Three stores lie within 1 km, seven within 5 km: the range widens to 10 km.
        assertEquals("台北車站 附近有22筆美食", banner(list));
        assertEquals("10公里", text(list.getWindow().getDecorView(), R.id.btn_distance));
        assertEquals(Arrays.asList("站前便當", "北車老麵店", "南陽街早餐"), names(list).subList(0, 3));
        assertEquals("140m", text(row(list, 0), R.id.foods_list_item_distance));
    }

    @Test
    public void filterBarNarrowsAndReordersTheList() throws Exception {
        at(Calendar.TUESDAY, 12, 30);
        NewFoodListActivity list = nearMe(mainPage());
        View bar = list.findViewById(R.id.search_bar);
        // With a null view, onSelectCategory opens the category dialog, and pick(5) chooses its
        // sixth entry.
        list.onSelectCategory(null);
        pick(5);
        // One store within 1 km sells hot pot: the range widens to 15 km, where it is still the only one.
        assertEquals(Arrays.asList("101鍋物"), names(list));
        assertEquals("火鍋", text(bar, R.id.btn_category));
        assertEquals("15公里", text(bar, R.id.btn_distance));
        list.onSelectCategory(null);
        pick(0);
        // Entry 0 lifts the category, bringing back all 22 stores.
        assertEquals(22, names(list).size());

        // The filter dialog's entries are tried in turn. Entries 2 and 3 each narrow the list to a
        // fixed set, entry 0 restores all 22, and entry 1 keeps only the stores open at the set
        // Tuesday 12:30.
        list.onFilter(null);
        pick(2);
        assertEquals(Arrays.asList("松壽素食坊", "東區日式拉麵", "北車老麵店"), names(list));
        assertEquals("依距離", text(bar, R.id.btn_sort));
        assertTrue(Device.screen(list).contains("找更多"));
        list.onFilter(null);
        pick(3);
        assertEquals(Arrays.asList("吳興街臭豆腐"), names(list));
        list.onFilter(null);
        pick(0);
        assertEquals(22, names(list).size());
        list.onFilter(null);
        pick(1);
        List<ItemPOJO> open = rows(list);
        // 15 of the 22 are open at 12:30; each one is checked against OpenTimeHelper, with its
        // name as the failure message.
        assertEquals(15, open.size());
        for (ItemPOJO row : open) {
            assertEquals(row.getName(), EnvProperty.OPEN_TIME_STATUS_OPEN, OpenTimeHelper.getOpenStatus(list, row.getOpenTime()));
        }

        list.onSort(null);
        pick(1);
        assertEquals("依人氣", text(bar, R.id.btn_sort));
        List<ItemPOJO> byThumbs = rows(list);
        assertEquals(open.size(), byThumbs.size());
        // Starts at 1: sorted by thumbs, every adjacent pair must be non-increasing, with no store
        // held at the top.
        for (int i = 1; i < byThumbs.size(); i++) {
            assertTrue(UserCommentHandler.getThumbsGoodNum(byThumbs.get(i - 1).getIndex())
                    >= UserCommentHandler.getThumbsGoodNum(byThumbs.get(i).getIndex()));
        }

        list.onSelectDistance(null);
        // pick(3) opens a second list in the distance dialog, and its entry 5 is a district, whose
        // name then replaces the distance on the label.
        pick(3);
        pick(5);
        assertEquals("大安區", text(bar, R.id.btn_distance));
        // The open-now filter still holds: the steak house opens at five.
        assertEquals(Arrays.asList("東區日式拉麵", "敦南泰式小館", "大安早午餐"), names(list));
    }

    private static V2_AdvancedSearchActivity searchPage(Activity tabs) throws Exception {
        tabs.findViewById(R.id.main_btn_search).performClick();
        return (V2_AdvancedSearchActivity) Device.next();
    }

    /**
     * Sets the keyword text directly, with no key events.
     */
    private static void type(Activity page, String text) {
        ((TextView) page.findViewById(R.id.search_keyword_textfield)).setText(text);
    }

    @Test
    public void searchFromTheMainPageListsTheMatchingStores() throws Exception {
        Activity tabs = mainPage();
        V2_AdvancedSearchActivity page = searchPage(tabs);
        assertEquals(" 搜尋美食", page.getSupportActionBar().getTitle());
        // The keyword uses a variant spelling; the list title below shows it as the stores spell
        // it.
        type(page, "牛肉面");
        // In the county menu, pick(3) chooses a county and pick(7) then chooses an area within it.
        shadowOf(page).clickMenuItem(R.id.menu_item_choose_county);
        pick(3);
        pick(7);
        assertEquals("信義區", ((TextView) page.findViewById(R.id.search_page_choose_area_text)).getText().toString());
        page.doSearch((View) null);
        NewFoodListActivity list = (NewFoodListActivity) Device.next();
        loaded();
        assertEquals(" 搜關鍵字: 牛肉麵", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("小巷牛肉麵"), names(list));

        // The list's own search button: a category picked there comes back to this list.
        list.DoOpenAdvancedSearchPage(null);
        V2_AdvancedSearchActivity again = (V2_AdvancedSearchActivity) Device.next();
        ListView categories = (ListView) again.findViewById(R.id.search_listView);
        // A click on category position 4 with no view makes this search page finish with a result
        // instead of opening a list of its own.
        categories.performItemClick(null, 4, 0);
        // Robolectric does not pass results between activities, so the test reads the list's
        // request from its shadow and answers it with the search page's result code and intent.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertTrue(again.isFinishing());
        shadowOf(list).receiveResult(request.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        loaded();
        assertEquals(Arrays.asList("101鍋物"), names(list));
        assertEquals("火鍋", text(list.findViewById(R.id.search_bar), R.id.btn_category));

        // No store matches: the list hands the search on to the food notes and closes.
        page = searchPage(tabs);
        type(page, "北極熊冰淇淋");
        page.doSearch((View) null);
        list = (NewFoodListActivity) Device.next();
        // On no match, the list starts the notes screen and finishes, so the test waits until a
        // start is queued. peek leaves the intent in the queue for get to take.
        Backed.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        Intent notes = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(FoodNoteSearchResultActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("北極熊冰淇淋", notes.getStringExtra("keyword"));
        assertTrue(list.isFinishing());

        // A word in the stores' spelling inside a longer keyword: 日式拉面 is searched as 日式拉麵.
        page = searchPage(tabs);
        type(page, "日式拉面");
        page.doSearch((View) null);
        list = (NewFoodListActivity) Device.next();
        loaded();
        assertEquals(Arrays.asList("東區日式拉麵"), names(list));
    }

    /**
     * Checks that the page asked for speech recognition, then answers with the given words as the
     * only result.
     */
    private static void say(V2_AdvancedSearchActivity page, String words) throws Exception {
        page.DoVoiceTagging(null);
        ShadowActivity.IntentForResult recogniser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recogniser.intent.getAction());
        TextView field = (TextView) page.findViewById(R.id.search_keyword_textfield);
        String before = field.getText().toString();
        shadowOf(page).receiveResult(recogniser.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(words))));
        // The wait is on the field changing, so the words of each call must change the field from
        // what it held before.
        Backed.waitFor(() -> !field.getText().toString().equals(before));
    }

    @Test
    public void voiceSearchFillsTheFieldFromTheTaggingService() throws Exception {
        V2_AdvancedSearchActivity page = searchPage(mainPage());
        TextView field = (TextView) page.findViewById(R.id.search_keyword_textfield);
        // Nothing the service can tag: the field keeps what was said.
        say(page, "附近的");
        assertEquals("附近的", field.getText().toString());
        say(page, "我想吃 信義區的牛肉麵");
        // The tagged place and the dish come back joined by one space.
        assertEquals("信義區 牛肉麵", field.getText().toString());
        page.doSearch((View) null);
        Activity list = Device.next();
        loaded();
        assertEquals(Arrays.asList("小巷牛肉麵"), names(list));
    }

    /** The list's area dialog: 指定地點, typed in. */
    private static Activity typePlace(NewFoodListActivity list, String place) throws Exception {
        // In the distance dialog, pick(2) opens the place choices and pick(1) opens the
        // typed-place prompt, whose view is a TextView. Confirming it finishes the old list and
        // opens a new one for the place.
        list.onSelectDistance(null);
        pick(2);
        pick(1);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(input).getView()).setText(place);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity there = Device.next();
        assertTrue(list.isFinishing());
        loaded();
        return there;
    }

    @Test
    public void aTypedPlaceListsTheStoresAroundIt() throws Exception {
        NewFoodListActivity list = nearMe(mainPage());
        NewFoodListActivity there = (NewFoodListActivity) typePlace(list, "台北101");
        assertEquals("台北101", there.getSupportActionBar().getTitle());
        assertEquals("台北101 附近有16筆美食", banner(there));
        assertEquals("3公里", text(there.findViewById(R.id.search_bar), R.id.btn_distance));
        assertEquals("101鍋物", names(there).get(0));
        assertEquals(16, names(there).size());

        // A place the geocoder does not know: the failure message, and no search.
        NewFoodListActivity nowhere = (NewFoodListActivity) typePlace(there, "無名之地");
        // HostGeocoder returns an empty list for a name that is not among its places, so the
        // dialog shows the failure string and the new list stays empty.
        assertEquals(Device.app().getString(R.string.search_specified_nearby_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, names(nowhere).size());

        // Or picked on the map: the map opens on all of Taiwan, to be moved there (see the food map).
        nowhere.onSelectDistance(null);
        pick(2);
        pick(0);
        Intent map = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        // The intent has no extras, so the map is given no position to open on.
        assertEquals(null, map.getExtras());
    }

    private static GoogleMap map(Activity activity) throws Exception {
        // A one-element array, because the callback lambda cannot assign a local variable; waitFor
        // polls until the callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((MapViewActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        Backed.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** What the map stand-in keeps: its markers, and the listener of the given field. */
    @SuppressWarnings("unchecked")
    private static <T> T kept(GoogleMap map, String field) throws Exception {
        // Reads a private GoogleMap field by name through reflection; a name not declared there
        // throws NoSuchFieldException. T comes unchecked from the caller's target type, so a wrong
        // type fails only at the caller's assignment, as a ClassCastException.
        Field kept = GoogleMap.class.getDeclaredField(field);
        kept.setAccessible(true);
        return (T) kept.get(map);
    }

    private static List<String> markers(GoogleMap map) throws Exception {
        List<String> titles = new ArrayList<String>();
        // The explicit type argument is needed because a for-each gives no target type to infer T
        // from.
        for (Marker marker : ListSearchMapTest.<List<Marker>>kept(map, "markers")) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void foodMapFromTheMainPageMarksTheStoresAroundTheCamera() throws Exception {
        Activity tabs = mainPage();
        tabs.findViewById(R.id.main_btn_map).performClick();
        MapViewActivity page = (MapViewActivity) Device.next();
        GoogleMap map = map(page);
        // Opening the food map shows a dialog titled 提示 and places the camera at zoom 8.
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(8, map.getCameraPosition().zoom, 0);
        // The user moves the map to where the device is, then marks the restaurants there.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Device.LATITUDE, Device.LONGITUDE), 16));
        page.DoReSearch(null);
        // Presses the negative button of the dialog DoReSearch raises; settle lets the marking
        // finish before the markers are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertEquals(Arrays.asList("101鍋物", "松壽素食坊", "小巷牛肉麵", "信義吃到飽餐廳", "市府港式點心", "松仁親子餐廳"), markers(map));
        ViewPager cards = (ViewPager) page.findViewById(R.id.item_pager);
        // There is one card per marker, and the pager becomes visible once there are stores.
        assertEquals(6, cards.getAdapter().getCount());
        assertEquals(View.VISIBLE, cards.getVisibility());
        // A base type marks only its stores, and names the map.
        page.DoReSearch(null);
        // DoReSearch's dialog again: entry 7 is a base food type, which sets the title and leaves
        // only its store marked.
        pick(7);
        assertEquals(" 搜尋（火鍋類）", page.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("101鍋物"), markers(map));
    }

    @Test
    public void theListsMapShowsItsStoresWithCards() throws Exception {
        at(Calendar.TUESDAY, 12, 30);
        NewFoodListActivity list = nearMe(mainPage());
        // Tapping row 4's favourite container opens a dialog, and pick(2) marks that store, which
        // is why the favourite filter below leaves only names.get(4).
        row(list, 4).findViewById(R.id.foods_list_item_favorite_container).performClick();
        pick(2);
        List<String> names = names(list);
        list.DoClickMapMode(null);
        MapViewActivity page = (MapViewActivity) Device.next();
        GoogleMap map = map(page);
        // The map is set up when it is ready and again on resume; each set-up clears it first, so
        // every store has one marker.
        assertEquals(names, markers(map));
        ViewPager cards = (ViewPager) page.findViewById(R.id.item_pager);
        assertEquals(names.size(), cards.getAdapter().getCount());
        // The map opens on the card of the row below the list's first visible one.
        assertEquals(1, cards.getCurrentItem());

        // The markers and the listeners are read out of the map itself, so taps can be sent
        // without any views.
        List<Marker> marked = kept(map, "markers");
        GoogleMap.OnMarkerClickListener markerTap = kept(map, "markerClickListener");
        // Tapping marker 5 moves the pager to card 5: markers and cards share the list's order.
        markerTap.onMarkerClick(marked.get(5));
        assertEquals(5, cards.getCurrentItem());
        GoogleMap.OnInfoWindowClickListener infoTap = kept(map, "infoWindowClickListener");
        infoTap.onInfoWindowClick(marked.get(3));
        assertEquals(FoodDetailActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(names.get(3), FoodDetailActivity.foodItem.getName());
        Device.settle();
        // A ViewPager keeps only the pages near the current one as children, in no set position,
        // so the card is found by its name text.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (text(card, R.id.foods_list_item_name).equals(names.get(5))) {
                card.performClick();
            }
        }
        assertEquals(FoodDetailActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(names.get(5), FoodDetailActivity.foodItem.getName());

        page.DoFilterFavorite(null);
        assertEquals(Arrays.asList(names.get(4)), markers(map));
        page.DoFilterThumb(null);
        List<String> byThumbs = markers(map);
        // Starts at 1: with the thumbs filter, every adjacent pair of markers must be
        // non-increasing in thumbs, looked up by name in the list.
        for (int i = 1; i < byThumbs.size(); i++) {
            assertTrue(thumbs(list, byThumbs.get(i - 1)) >= thumbs(list, byThumbs.get(i)));
        }
        page.DoFilterAll(null);
        assertEquals(names, markers(map));
        ((Switch) page.findViewById(R.id.opentime_switch)).setChecked(true);
        // With the open-time switch on, the map keeps only the seven stores open at the set
        // Tuesday 12:30.
        assertEquals(Arrays.asList("信義義式廚房", "小巷牛肉麵", "象山咖啡館", "101鍋物", "信義吃到飽餐廳", "松仁親子餐廳", "松壽素食坊"), markers(map));
    }

    private static int thumbs(Activity list, String name) {
        // Returns the thumbs of the first row with that name, and throws an AssertionError naming
        // the store when no row has it.
        for (ItemPOJO row : rows(list)) {
            if (row.getName().equals(name)) {
                return UserCommentHandler.getThumbsGoodNum(row.getIndex());
            }
        }
        throw new AssertionError(name);
    }

    /** The ids of the stores the query finds around a point (null: the device) or in the pojo's county. */
    private static Set<String> query(V2_SearchConditionPojo pojo, boolean isLimit, LatLng point) {
        // doQuery may write the widened range back into the pojo, which the range test reads after
        // each call. A null point means the device.
        Cursor found = V2_AdvancedSearchHelper.doQuery(Device.app(), pojo, isLimit, point);
        // A TreeSet sorts and de-duplicates the ids, so comparisons ignore row order; the cursor
        // is closed once read.
        Set<String> ids = new TreeSet<String>();
        while (found.moveToNext()) {
            ids.add(found.getString(found.getColumnIndex("_id")));
        }
        found.close();
        return ids;
    }

    private static V2_SearchConditionPojo within(double range) {
        V2_SearchConditionPojo pojo = new V2_SearchConditionPojo();
        pojo.setRange(range);
        return pojo;
    }

    private static Set<String> ids(String... ids) {
        return new TreeSet<String>(Arrays.asList(ids));
    }

    @Test
    public void theRangeWidensTo5Then10Then15KmWhileTenOrFewerStoresAreFound() throws Exception {
        mainPage();
        LatLng station = new LatLng(25.0478, 121.5170);
        V2_SearchConditionPojo pojo = within(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
        // 11 stores lie within 1 km of the device, more than ten, so the range stays at 1 km.
        assertEquals(11, query(pojo, false, null).size());
        assertEquals(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM, pojo.getRange(), 0);
        // The same pojo at the station: 3 stores within 1 km and 7 within 5 km, both ten or fewer,
        // so it widens to 10 km and finds 22.
        assertEquals(22, query(pojo, false, station).size());
        assertEquals(V2_AdvancedSearchHelper.SEARCH_NEARBY_10KM, pojo.getRange(), 0);
        pojo = within(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
        // At the Kaohsiung point it widens through every step to the last, 15 km, and returns
        // these five ids.
        assertEquals(ids("1024", "1025", "1026", "1027", "1028"), query(pojo, false, new LatLng(22.6260, 120.2850)));
        assertEquals(V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM, pojo.getRange(), 0);
        // A limited query never widens; a point given with no range searches 10 km around it.
        pojo = within(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
        // With isLimit true the range stays at 1 km, giving only the three station stores.
        assertEquals(ids("1016", "1017", "1018"), query(pojo, true, station));
        assertEquals(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM, pojo.getRange(), 0);
        pojo = within(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
        assertEquals(22, query(pojo, false, station).size());
        assertEquals(V2_AdvancedSearchHelper.SEARCH_NEARBY_10KM, pojo.getRange(), 0);
    }

    @Test
    public void sourceAndFoodTypeFiltersInTheRangeAndCountyQueries() throws Exception {
        mainPage();
        // With no range and no point, the query is not bounded around the device: 1025, 1027 and
        // 1028 are among the Kaohsiung ids found above.
        String[][] sources = {{"網友精選", "1002 1011 1017 1025"}, {"食尚玩家", "1006"}, {"非凡美食", "1007 1027"},
            {"VIP", "1004 1028"}};
        for (String[] source : sources) {
            V2_SearchConditionPojo pojo = within(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
            pojo.setSource(source[0]);
            assertEquals(source[0], ids(source[1].split(" ")), query(pojo, false, null));
        }
        V2_SearchConditionPojo pojo = within(V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM);
        pojo.setSource("網友精選");
        // 15 km around the device drops 1025, one of the Kaohsiung ids.
        assertEquals(ids("1002", "1011", "1017"), query(pojo, false, null));

        // Each row sets a base and an advanced food type, then the ids expected with no range.
        String[][] types = {{"火鍋類", "全部", "1007 1026"}, {"異國料理", "義式", "1004"}, {"特殊目的", "親友聚餐", "1008 1030"},
            {"特殊目的", "吃到飽", "1007 1030"}};
        for (String[] type : types) {
            pojo = within(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
            pojo.setBaseFoodType(type[0]);
            pojo.setAdvancedFoodType(type[1]);
            assertEquals(type[1], ids(type[2].split(" ")), query(pojo, false, null));
        }
        pojo = within(V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM);
        pojo.setBaseFoodType("火鍋類");
        pojo.setAdvancedFoodType("全部");
        // At 15 km the hot-pot pair loses 1026, another of the Kaohsiung ids.
        assertEquals(ids("1007"), query(pojo, false, null));
    }

    @Test
    public void sortOrdersAndTheMonthlyFeeStoreOnTop() throws Exception {
        NewFoodListActivity list = nearMe(mainPage());
        list.onSort(null);
        // Sort entry 2 orders by ascending distance; stores at equal distance may come in either
        // order.
        pick(2);
        List<ItemPOJO> rows = rows(list);
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.get(i - 1).getDistance() <= rows.get(i).getDistance());
        }
        // All counties: no distance to sort by, so by thumbs; the first monthly-fee store goes on top.
        list.onSelectDistance(null);
        // Distance entry 1 is all counties, with 32 stores: the same count the location-off case
        // reaches below.
        pick(1);
        rows = rows(list);
        assertEquals(32, rows.size());
        assertEquals("依人氣", text(list.findViewById(R.id.search_bar), R.id.btn_sort));
        assertEquals("信義義式廚房", rows.get(0).getName());
        assertEquals("東區日式拉麵", rows.get(1).getName());
        // Starts at 2: position 0 is the monthly-fee store placed on top out of thumbs order, so
        // thumbs order is checked from positions 1 and 2 onward.
        for (int i = 2; i < rows.size(); i++) {
            assertTrue(UserCommentHandler.getThumbsGoodNum(rows.get(i - 1).getIndex())
                    >= UserCommentHandler.getThumbsGoodNum(rows.get(i).getIndex()));
        }
    }

    @Test
    public void emptyResultsAndAMissingFixFallBack() throws Exception {
        // At three in the morning nothing is open: the open-now filter empties the list, the
        // search widens to all counties, finds nothing open there either, and hands on to the
        // food notes.
        at(Calendar.WEDNESDAY, 3, 0);
        NewFoodListActivity list = nearMe(mainPage());
        list.onFilter(null);
        pick(1);
        // The list closes itself on the empty result, so the wait is on finishing; the shared
        // search pojo then names all counties.
        Backed.waitFor(() -> list.isFinishing());
        assertEquals("全部縣市", V2_AdvancedSearchHelper.getSearchPojoInstance().getCounty());
        assertEquals(FoodNoteSearchResultActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());

        // Location off: a message, and the stores of all counties.
        Activity tabs = mainPage();
        LocationManager manager = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off there is no fix. The message dialog need not be the latest, so
        // every shown dialog is searched for its title.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity all = nearMe(tabs);
        boolean told = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            told |= dialog instanceof AlertDialog && "無法定位".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        }
        assertTrue(told);
        // Without a fix, the nearby entry lists the stores of all counties: 32.
        assertEquals(32, names(all).size());
    }
}
