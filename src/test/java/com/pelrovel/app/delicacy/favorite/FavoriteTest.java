/*
 * Drives the app under Robolectric against the backend that Backed starts, to check the
 * favourite-store features end to end. Each test starts from the main tabs. star() opens the
 * nearby list once, keeps it in the nearby field, and picks a type in a row's star dialog. page()
 * switches to or resumes the favourites tab and returns one pager page, and shown() reads that
 * page's store names or its empty text. A page is read only after page() has shown the tab again,
 * so changes made on other screens reach its list.
 */
package com.pelrovel.app.delicacy.favorite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.app.delicacy.Backed;
import com.pelrovel.app.delicacy.Device;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.foodnote.FoodNoteFragmentActivity;
import com.pelrovel.app.delicacy.landing.MainTabActivity;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;
import com.pelrovel.app.delicacy.mapview.StoreItemFragment;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.pelrovel.app.delicacy.store_list.FoodsListBaseAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The favourite stores: setting a type, the favourites tab's pages, its search, map and notes. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * Store names as the backend's nearby list and the favourites pages show them; star() finds
     * its row by exact name equality.
     */
    private static final String BEEF = "小巷牛肉麵";
    private static final String VEGGIE = "松壽素食坊";
    private static final String HOTPOT = "101鍋物";
    /** The type dialog's items. */
    private static final int WANT = 0, BEEN = 1, LOVE = 2, REMOVE = 3;

    /**
     * JUnit builds a new instance per test, so nearby starts null in each test and the nearby
     * button is clicked at most once per test.
     */
    private MainTabActivity tabs;
    private ListView nearby;

    @Before
    public void start() throws Exception {
        // Order matters: the backend first, then the device at its fixed position, then the main
        // tabs that every helper clicks through.
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
        tabs = Device.mainTabs();
    }

    /** The main page's list of stores near the device. */
    private ListView nearby() throws Exception {
        if (nearby == null) {
            // The click starts a new activity, which Device.next() returns; the list fills from
            // the backend later, so waitFor polls until the adapter has rows.
            tabs.findViewById(R.id.main_btn_nearby).performClick();
            final ListView list = (ListView) Device.next().findViewById(android.R.id.list);
            Backed.waitFor(() -> list.getAdapter().getCount() > 0);
            nearby = list;
        }
        return nearby;
    }

    private static void pick(int item) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Device.settle();
    }

    /** From the main tab, picks the type in the dialog of the star on the nearby list's row of the store. */
    private void star(String store, int item) throws Exception {
        // Goes back to the main tab first, since an earlier step may have left the favourites tab
        // in front.
        tabs.findViewById(R.id.main_view).performClick();
        Device.settle();
        ListView list = nearby();
        List<ItemPOJO> stores = ((FoodsListBaseAdapter) list.getAdapter()).getCurrentArr();
        for (int i = 0; i < stores.size(); i++) {
            if (stores.get(i).getName().equals(store)) {
                // getView with a null convert view builds a fresh row for position i, so a star
                // can be pressed even on a row that is not laid out on screen.
                list.getAdapter().getView(i, null, list).findViewById(R.id.foods_list_item_favorite_container).performClick();
                pick(item);
                return;
            }
        }
        // The store was not in the loaded nearby list, so the test fails here.
        throw new AssertionError(store + " not near");
    }

    /**
     * The favourites tab at the page, as the user finds it on coming back to the tab (the host
     * resumes the tabs when a screen over them closes).
     */
    private FavoriteItemFragment page(int position) throws Exception {
        // When tab 1 is already shown, pausing and resuming the host acts like closing a screen
        // above it, which makes the tabs reload as the doc comment says.
        if (tabs.getCurrentTabIndex() != 1) {
            tabs.findViewById(R.id.favorite_view).performClick();
        } else {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        }
        Device.settle();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.favorite_pager);
        pager.setCurrentItem(position);
        Device.settle();
        return (FavoriteItemFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The store names a page lists, or its empty-page text. */
    private static List<String> shown(FavoriteItemFragment page) {
        // Each page's own view holds its list and its empty text, so two pages never share views
        // here.
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        // A hidden list means the page shows its empty text, which is added first; with an empty
        // adapter this gives a one-element result such as NONE.
        if (list.getVisibility() != View.VISIBLE) {
            names.add(((TextView) page.getView().findViewById(R.id.tv)).getText().toString());
        }
        for (ItemPOJO store : ((FoodsListBaseAdapter) list.getAdapter()).getCurrentArr()) {
            names.add(store.getName());
        }
        return names;
    }

    /**
     * The one-entry result that shown() gives for a page with no matching favourites, with the
     * default filter lines in the text.
     */
    private static final List<String> NONE = asList("沒有符合條件的最愛\n\n地區：我附近\n分類：全部\n來源：全部\n\n請重新搜尋");

    @Test
    public void listStarsSetTheTypeWhosePagesShowTheStoresByDistance() throws Exception {
        star(BEEF, WANT);
        star(VEGGIE, LOVE);
        star(HOTPOT, WANT);
        // The results show that page 0 holds every starred store and pages 1 to 3 hold one type
        // each: WANT on page 1, none of type BEEN on page 2, LOVE on page 3. Within a page stores
        // run by distance, with HOTPOT first.
        assertEquals(asList(HOTPOT, VEGGIE, BEEF), shown(page(0)));
        assertEquals(asList(HOTPOT, BEEF), shown(page(1)));
        assertEquals(NONE, shown(page(2)));
        assertEquals(asList(VEGGIE), shown(page(3)));
        // REMOVE takes the store off every page, including the all-types page 0.
        star(BEEF, REMOVE);
        assertEquals(asList(HOTPOT, VEGGIE), shown(page(0)));
        assertEquals(asList(HOTPOT), shown(page(1)));
    }

    @Test
    public void theStorePageStarSetsItsType() throws Exception {
        // BEEF is the only favourite, so it is row 0 of page 2, the BEEN page.
        star(BEEF, BEEN);
        ListView list = (ListView) page(2).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity store = Device.next();
        assertEquals(BEEF, FoodDetailActivity.foodItem.getName());
        assertEquals(View.VISIBLE, store.findViewById(R.id.food_star_img).getVisibility());
        store.findViewById(R.id.food_star_img).performClick();
        pick(LOVE);
        assertEquals(asList(BEEF), shown(page(3)));
        // Changing the type from the store page moves the store: it leaves page 2 and appears on
        // page 3.
        assertEquals(NONE, shown(page(2)));
    }

    @Test
    public void theMapIconShowsThePagesStoresWhoseCardsSetTheirType() throws Exception {
        page(0);
        // With no favourites, the first menu item shows a message on the tabs instead of opening
        // the map.
        shadowOf(tabs).clickMenuItem(0);
        assertTrue(Device.screen(tabs).contains("附近沒有收藏店家"));
        star(BEEF, WANT);
        star(HOTPOT, WANT);
        page(1);
        shadowOf(tabs).clickMenuItem(0);
        FragmentActivity map = (FragmentActivity) Device.next();
        assertTrue(map instanceof MapViewActivity);
        List<String> onMap = new ArrayList<String>();
        // The map gets the page's stores as a serialized ITEM_LIST extra, in the page's order.
        for (ItemPOJO store : (ArrayList<ItemPOJO>) map.getIntent().getSerializableExtra("ITEM_LIST")) {
            onMap.add(store.getName());
        }
        assertEquals(asList(HOTPOT, BEEF), onMap);
        for (Fragment card : map.getSupportFragmentManager().getFragments()) {
            // Only the card in view has its star pressed; the assertions below show that card is
            // BEEF's.
            if (card instanceof StoreItemFragment && card.getUserVisibleHint()) {
                card.getView().findViewById(R.id.foods_list_item_favorite_container).performClick();
            }
        }
        pick(BEEN);
        assertEquals(asList(BEEF), shown(page(2)));
        assertEquals(asList(HOTPOT), shown(page(1)));
    }

    @Test
    public void searchWithinFavouritesFiltersThePages() throws Exception {
        star(BEEF, WANT);
        star(VEGGIE, WANT);
        star(HOTPOT, LOVE);
        page(1);
        tabs.findViewById(R.id.fab).performClick();
        Activity search = Device.next();
        TextView keyword = (TextView) search.findViewById(R.id.search_keyword_textfield);
        keyword.setText("素食");
        // IME_ACTION_SEARCH runs the search, which closes the search screen and filters the
        // favourites pages by the keyword.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        // Back on the favourites tab, its pages show only what matches.
        assertEquals(asList(VEGGIE), shown(page(1)));
        assertEquals(asList(VEGGIE), shown(page(0)));
        // HOTPOT, the only LOVE store, does not match the keyword, so page 3 falls back to the
        // empty text.
        assertEquals(NONE, shown(page(3)));
    }

    @Test
    public void foodNoteFavouritesOpensTheFavouriteNotesTab() throws Exception {
        page(0);
        shadowOf(tabs).clickMenuItem(1);
        Activity notes = Device.next();
        assertTrue(notes instanceof FoodNoteFragmentActivity);
        // The notes screen opens on pager position 3, its favourite-notes tab, which is empty
        // because no note was saved.
        assertEquals(3, ((ViewPager) notes.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(Device.screen(notes).contains("還沒有收藏的食記"));
    }
}
