/*
 * Checks the food-note screens end to end under Robolectric, against the Backed backend, with the
 * device at Device's fixed position. notes() opens the notes screen from the main tabs, and tab()
 * moves its pager and returns the list of the page in view. titles(), row(), tap() and click()
 * read and press rows that the adapter builds. Favourite notes and favourite stores are checked
 * through BlogFavoriteManager and FavoriteManager, which the star and menu actions update
 * together. Each step that opens a screen is followed by Device.next(), which returns that screen,
 * before the test acts on it.
 */
package com.pelrovel.app.delicacy.foodnote;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.app.delicacy.Backed;
import com.pelrovel.app.delicacy.Device;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.favorite.BlogFavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;
import com.pelrovel.app.delicacy.photo.CameraActivity;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The food notes: their tabs, paging, the note page, favourite notes, reports and note search. */
@RunWith(RobolectricTestRunner.class)
public class FoodNoteTest {

    /**
     * Note titles as the backend returns them: BEEF is the newest note, and NO_STORE is the second
     * and has no store.
     */
    private static final String BEEF = "小巷牛肉麵｜清甜湯頭與軟嫩牛腱";
    private static final String NO_STORE = "信義區新開的巷口滷味";
    private static final String RAMEN = "東區日式拉麵｜濃郁豚骨湯頭";

    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    /** The main page's food-note entry. */
    private static Activity notes() throws Exception {
        // Device.next() returns the notes screen that this button starts.
        Device.mainTabs().findViewById(R.id.main_btn_food_note).performClick();
        return Device.next();
    }

    /** Shows the tab at position and gives its list once its first page is there. */
    private static ListView tab(Activity notes, int position) throws Exception {
        ((ViewPager) notes.findViewById(R.id.pager)).setCurrentItem(position);
        // Settling lets the pager create and show the page before the fragments are searched.
        Device.settle();
        for (Fragment page : ((FragmentActivity) notes).getSupportFragmentManager().getFragments()) {
            // getUserVisibleHint picks the pager's current page, and pages with no view yet are
            // skipped; if no page matches, tab() returns null.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return (ListView) page.getView().findViewById(android.R.id.list);
            }
        }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // A list with no adapter yet gives an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a FoodNoteItem whose fields are read by key.
            titles.add(((FoodNoteItem) list.getAdapter().getItem(i)).get("title"));
        }
        return titles;
    }

    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row, so rows that are off screen can
        // be read too.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Taps the cell of a note's row that holds the child with this id (the adapter gives the cells
     * themselves the row's position as id).
     */
    private static void tap(ListView list, int position, int childId) {
        ((View) row(list, position).findViewById(childId).getParent()).performClick();
    }

    /** Clicks the view whose text this is. */
    private static void click(View root, String text) {
        // Depth-first walk: every TextView whose text equals text is clicked, not only the first
        // one, so a label that repeats is pressed more than once.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static String loaded(Activity browser) {
        // Robolectric's WebView shadow records the last URL that was loaded.
        return shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void eachTabListsItsOwnNotesFromTheBackend() throws Exception {
        Activity notes = notes();
        // All six tab titles appear in the screen's visible text.
        assertTrue(Device.screen(notes).containsAll(asList("最新食記", "附近食記", "本週熱門", "食記收藏", "GOMAJI附近", "本月熱門")));
        // Newest first, ten a page.
        List<String> latest = titles(tab(notes, 0));
        // A page holds ten notes, so the first load gives 10.
        assertEquals(asList(BEEF, NO_STORE), latest.subList(0, 2));
        assertEquals(10, latest.size());
        // Nearest first, and only notes around the device (none from Kaohsiung).
        List<String> near = titles(tab(notes, 1));
        assertEquals("101鍋物｜麻辣鍋吃到飽", near.get(0));
        assertFalse(near.contains("鹽埕鴨肉飯｜高雄早餐吃鴨肉飯"));
        // The week's nine notes by hits, and the month's.
        List<String> weekly = titles(tab(notes, 2));
        assertEquals(asList(RAMEN, "101鍋物｜麻辣鍋吃到飽"), weekly.subList(0, 2));
        assertEquals(9, weekly.size());
        tab(notes, 3);
        // The favourites tab starts empty and shows its empty text instead of notes.
        assertTrue(Device.screen(notes).contains("還沒有收藏的食記"));
        assertEquals(asList("信義吃到飽餐廳｜平日午餐88折", "信義義式廚房｜雙人套餐85折"), titles(tab(notes, 4)));
        assertEquals(asList(RAMEN, "永吉冰果室｜夏天就要吃芒果冰"), titles(tab(notes, 5)).subList(0, 2));
    }

    @Test
    public void aTabBuiltAgainAfterTheScreenTurnsListsItsOwnNotes() throws Exception {
        Activity notes = notes();
        tab(notes, 2);
        // Device.recreate builds the activity again, as after the screen turns, and tab 2 must
        // still list the weekly notes.
        List<String> weekly = titles(tab(Device.recreate(notes), 2));
        assertEquals(asList(RAMEN, "101鍋物｜麻辣鍋吃到飽"), weekly.subList(0, 2));
        assertEquals(9, weekly.size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNone() throws Exception {
        final ListView latest = tab(notes(), 0);
        // Each scroll to the last row loads the next page: 10 rows become 20, then 26, because
        // only 6 notes are left after the second page.
        for (final int size : new int[] {20, 26}) {
            latest.setSelection(latest.getCount() - 1);
            Backed.waitFor(() -> latest.getCount() == size);
        }
        // One more scroll after the last partial page loads nothing, so the count stays 26.
        latest.setSelection(latest.getCount() - 1);
        Device.settle();
        assertEquals(26, latest.getCount());
    }

    @Test
    public void aNoteOpensInTheBrowserWithItsMenu() throws Exception {
        Activity notes = notes();
        click(row(tab(notes, 0), 0), BEEF);
        Activity browser = Device.next();
        assertEquals("[ 美食文章]", Device.screen(browser).get(0));
        // The browser loads the link of the backend's note 40101.
        assertEquals("http://blog.example/note/40101", loaded(browser));
        // The report button stays hidden for this note, which has a store, unlike the NO_STORE
        // note in a later test.
        assertEquals(View.GONE, browser.findViewById(R.id.note_fab).getVisibility());
        shadowOf(browser).clickMenuItem(2);
        // Menu item 2 hands another app a geo URI built from the store's encoded address.
        assertEquals(Uri.parse("geo:0,0?q=" + Uri.encode("台北市信義區松仁路12號")), shadowOf(Device.app()).getNextStartedActivity().getData());
        shadowOf(browser).clickMenuItem(1);
        // Menu item 1 starts an intent that wraps the share intent in EXTRA_INTENT; unwrapping it
        // gives the shared text, which lists the title, then the link, then the address.
        String shared = shadowOf(Device.app()).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith(BEEF + "\n\n食記介紹：\n http://blog.example/note/40101\n\n地址：\n 台北市信義區松仁路12號"));
        shadowOf(browser).clickMenuItem(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first item of menu item 4's dialog saves note 40101 as a favourite note.
        assertTrue(BlogFavoriteManager.isInArr("40101", BlogFavoriteManager.getFavoriteFoodNoteArrayList(browser)));
        // Kept once when saved again.
        shadowOf(browser).clickMenuItem(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, BlogFavoriteManager.getFavoriteFoodNoteArrayList(browser).size());
        shadowOf(browser).clickMenuItem(3);
        assertTrue(Device.next() instanceof FoodDetailActivity);
        // Menu item 3 opens the note's store page, whose item has index 1001.
        assertEquals("1001", FoodDetailActivity.foodItem.getIndex());
    }

    @Test
    public void theStarTogglesTheFavouriteNoteAndItsStoresFavourite() throws Exception {
        Activity notes = notes();
        ListView latest = tab(notes, 0);
        tap(latest, 0, R.id.food_note_item_star_img);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Starring a note also makes its store, index 1001, a favourite of type 1.
        assertEquals(1, FavoriteManager.getFavoriteType(notes, "1001"));
        assertEquals(View.VISIBLE, row(latest, 0).findViewById(R.id.food_note_item_star_img).getVisibility());
        // A note without a store keeps no store favourite.
        tap(latest, 1, R.id.food_note_item_star_img);
        assertEquals(1, FavoriteManager.getFavoriteMap(notes).size());
        // The favourites tab lists them, the latest first; its star takes one off again.
        ListView favourites = tab(notes, 3);
        assertEquals(asList(NO_STORE, BEEF), titles(favourites));
        tap(favourites, 1, R.id.food_note_item_star_img);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // Removing the star also clears the store's favourite type to 0, and a dialog is left
        // showing.
        assertEquals(0, FavoriteManager.getFavoriteType(notes, "1001"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tab(notes, 0);
        // Leaving tab 3 and coming back reloads it without BEEF.
        assertEquals(asList(NO_STORE), titles(tab(notes, 3)));
    }

    @Test
    public void aStoresNotesStarOnlyTheFavouriteNoteItself() throws Exception {
        ListView latest = tab(notes(), 0);
        tap(latest, 0, R.id.food_note_item_star_img);
        FoodNoteItem favourite = (FoodNoteItem) latest.getAdapter().getItem(0);
        FoodNoteItem other = (FoodNoteItem) latest.getAdapter().getItem(2);
        // A note whose id the favourite's id starts with.
        String shorter = other.toString().replace("id**^^" + other.get("id"), "id**^^" + favourite.get("id").substring(0, 4));
        // The result screen is launched directly, with the two note strings as itemList and the
        // store name as its title.
        Intent storeNotes = new Intent(Device.app(), FoodNoteSearchResultActivity.class).putExtra("type", 5)
                .putExtra("store_name", "小巷牛肉麵").putStringArrayListExtra("itemList", new ArrayList<String>(asList(favourite.toString(), shorter)));
        ListView list = (ListView) Device.launch(storeNotes).findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.food_note_item_star_img).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.food_note_item_star_img).getVisibility());
    }

    @Test
    public void restaurantInfoOpensTheStorePageWhoseNotesOpenAsAList() throws Exception {
        ListView latest = tab(notes(), 0);
        // The note of a store missing from the database offers no restaurant info.
        assertEquals("松菸旁新開的早午餐", titles(latest).get(5));
        // A missing store leaves the row's info text empty.
        assertEquals("", ((TextView) row(latest, 5).findViewById(R.id.info_text)).getText().toString());
        tap(latest, 0, R.id.info_text);
        Activity store = Device.next();
        assertEquals("小巷牛肉麵", FoodDetailActivity.foodItem.getName());
        // The store page shows its notes entry only after it has loaded, so the test waits for it.
        Backed.waitFor(() -> store.findViewById(R.id.detail_page_food_note_container).isShown());
        store.findViewById(R.id.detail_page_food_note_container).performClick();
        Activity list = Device.next();
        assertEquals("[小巷牛肉麵]", Device.screen(list).get(0));
        ListView notes = (ListView) list.findViewById(android.R.id.list);
        assertEquals(asList(BEEF, "小巷牛肉麵｜下班後的一碗熱湯", "信義區牛肉麵比一比：小巷牛肉麵"), titles(notes));
        // 搜尋更多: the store's notes on Google.
        shadowOf(list).clickMenuItem(0);
        assertEquals("https://www.google.com.tw/search?hl=zh-TW&q=" + Uri.encode("小巷牛肉麵 網誌"), loaded(Device.next()));
    }

    @Test
    public void aNoteWithoutRestaurantLetsTheUserReportItsName() throws Exception {
        // Clicking the title text opens the NO_STORE note in the browser, where the report button
        // is shown.
        click(row(tab(notes(), 0), 1), NO_STORE);
        Activity browser = Device.next();
        browser.findViewById(R.id.note_fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext_store_name)).setText("巷口滷味");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The report is sent to the backend, so the test waits until the confirmation toast
        // appears.
        Backed.waitFor(() -> "已送出".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noteSearchListsMatchingNotesOrOffersToAddTheStore() throws Exception {
        Activity notes = notes();
        // click() presses every view labelled with that text on the notes screen, which opens the
        // note search.
        click(notes.getWindow().getDecorView(), "搜尋");
        Activity search = Device.next();
        assertEquals("[ 搜尋食記]", Device.screen(search).get(0));
        ((TextView) search.findViewById(R.id.search_keyword_textfield)).setText("拉麵");
        click(search.getWindow().getDecorView(), "搜尋");
        Activity found = Device.next();
        assertEquals("[搜尋： 拉麵 ]", Device.screen(found).get(0));
        // Exactly two notes match the keyword, listed in this order.
        assertEquals(asList(RAMEN, "東區日式拉麵｜排隊也值得"), titles((ListView) found.findViewById(android.R.id.list)));
        // Nothing found: the user may add the store.
        click(notes.getWindow().getDecorView(), "搜尋");
        search = Device.next();
        ((TextView) search.findViewById(R.id.search_keyword_textfield)).setText("漢堡");
        click(search.getWindow().getDecorView(), "搜尋");
        assertTrue(Device.screen(Device.next()).contains("沒有符合的結果，是否新增店家？"));
        // The dialog's positive button opens the suggestion screen with no store filled in, so its
        // static foodItem stays null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.next() instanceof FoodDataErrorReplyAndSuggestionActivity);
        assertNull(FoodDataErrorReplyAndSuggestionActivity.foodItem);
    }

    @Test
    public void imageSearchOffersMoreNotesAndThePhotoUpload() throws Exception {
        tap(tab(notes(), 0), 0, R.id.info_text);
        Device.next().findViewById(R.id.detail_page_item_info_img_container).performClick();
        Activity gallery = Device.next();
        // A store without photos goes straight to the image search; one with photos asks for more.
        if (!gallery.isFinishing()) {
            // Menu item 1111 leads on to the same image search.
            shadowOf(gallery).clickMenuItem(1111);
        }
        Activity browser = Device.next();
        // The image search query joins the encoded name and address with '+', and tbm=isch asks
        // Google for images.
        assertEquals("https://www.google.com.tw/search?q=" + Uri.encode("小巷牛肉麵") + "+" + Uri.encode("台北市信義區松仁路12號") + "&tbm=isch", loaded(browser));
        // Menu item 5 loads the store's note search in the same browser instead of opening a new
        // screen.
        shadowOf(browser).clickMenuItem(5);
        assertEquals("https://www.google.com.tw/search?hl=zh-TW&q=" + Uri.encode("小巷牛肉麵 網誌"), loaded(browser));
        browser.findViewById(R.id.fab_add_photo).performClick();
        Intent camera = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen gets the store's index, 1001, as its index extra.
        assertEquals("1001", camera.getStringExtra("index"));
    }
}
