/*
 * Each test opens one screen from an explicit intent and drives it with clicks, or with taps found
 * by their visible text. It then checks what the screen shows, whether it finishes, and which
 * intent it started, read from the application's queue of started activities. The backend is
 * started and the device prepared before every test. The board test opens a store page first
 * because the editor reads its store item from the static field that the store page fills.
 */
package com.pelrovel.app.delicacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.app.delicacy.billing.BoardEditActivity;
import com.pelrovel.app.delicacy.billing.BoardInfoHelper;
import com.pelrovel.app.delicacy.business.DisplayPushInfoActivity;
import com.pelrovel.app.delicacy.business.WawabankActivity;
import com.pelrovel.app.delicacy.landing.MainTabActivity;
import com.pelrovel.app.delicacy.main.AppSuggestionActivity;
import com.pelrovel.app.delicacy.main.InitPage;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.wm.superewards.Offers;
import com.wm.superewards.SRFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The screens nothing in the app starts, opened by intent as their manifest entries allow. */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest {

    @Before
    public void start() throws Exception {
        // Runs before every test, so each screen opens with the backend already started and the
        // device prepared.
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    /**
     * Builds an explicit intent for the class against the application context and returns the
     * activity that Device.launch starts from it.
     */
    private static Activity open(Class<? extends Activity> type) throws Exception {
        return Device.launch(new Intent(Device.app(), type));
    }

    /** Taps the shown view with this text. */
    private static void tap(View root, String text) {
        // The whole text must match exactly, and every matching view in the tree is clicked, not
        // only the first. When nothing matches, nothing happens, so a wrong text only shows up in
        // the assertion after the tap.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static String nextData() {
        // getNextStartedActivity removes the intent it returns from the queue, so each call sees
        // the next start. If nothing was started it returns null and this line throws a
        // NullPointerException.
        return shadowOf(Device.app()).getNextStartedActivity().getDataString();
    }

    @Test
    public void appSuggestionsLinkToTheirStorePages() throws Exception {
        Activity page = open(AppSuggestionActivity.class);
        assertTrue(Device.screen(page).contains("台灣夜市大全"));
        ListView list = (ListView) page.findViewById(R.id.app_suggestion_listview);
        // getChildAt counts laid-out rows, so child 2 is adapter position 2 only while the list
        // sits at its top.
        list.getChildAt(2).performClick();
        assertEquals("market://details?id=org.wcastudio.ren.nightmarketplus", nextData());
        tap(page.getWindow().getDecorView(), "返回");
        assertTrue(page.isFinishing());
    }

    @Test
    public void wawabankDownloadsOrOpensTheAppAndShowsTheCouponNotice() throws Exception {
        Activity page = open(WawabankActivity.class);
        page.findViewById(R.id.wawabank_download_btn).performClick();
        // The first click comes before the package is registered, so the button starts the
        // download link.
        assertEquals("https://play.google.com/store/apps/details?id=com.wawabank", nextData());
        // Once the user has installed it, the same button opens it.
        ComponentName wawabank = new ComponentName("com.wawabank", "com.wawabank.Main");
        // Registers the activity with a MAIN/LAUNCHER filter, which is what a lookup for a
        // package's launch intent matches.
        ShadowPackageManager packages = shadowOf(Device.app().getPackageManager());
        packages.addActivityIfNotPresent(wawabank);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(wawabank, launcher);
        page.findViewById(R.id.wawabank_download_btn).performClick();
        // The same button now starts the component registered above.
        assertEquals(wawabank, shadowOf(Device.app()).getNextStartedActivity().getComponent());
        tap(page.getWindow().getDecorView(), "優惠券（點此查看注意事項）");
        assertTrue(Device.screen(page).contains("注意事項"));
    }

    @Test
    public void pushInfoPageLaunchesTheAppOrCloses() throws Exception {
        Activity page = open(DisplayPushInfoActivity.class);
        tap(page.getWindow().getDecorView(), "開啟食在方便");
        assertTrue(page.isFinishing());
        // The open tap starts InitPage with the push flag set, and InitPage in turn starts the
        // main tabs, so Device.next is read twice in that order.
        Activity init = Device.next();
        assertTrue(init instanceof InitPage);
        assertTrue(init.getIntent().getBooleanExtra("IS_FROM_PUSH", false));
        assertTrue(Device.next() instanceof MainTabActivity);
        page = open(DisplayPushInfoActivity.class);
        tap(page.getWindow().getDecorView(), "關閉");
        assertTrue(page.isFinishing());
        // peekNextStartedActivity leaves the queue as it is; null shows that the close tap started
        // nothing.
        assertNull(shadowOf(Device.app()).peekNextStartedActivity());
    }

    @Test
    public void offerWallAsksItsServerAndClosesOnItsError() throws Exception {
        Activity tabs = Device.mainTabs();
        // The list is final so the anonymous listener can record each error code. Comparing its
        // toString with one bracketed code checks that exactly one error, of that kind, arrived.
        final List<Integer> errors = new ArrayList<Integer>();
        SRFactory.Connect(tabs, "offer-wall-key", new SRFactory.SRListener() {
            public void onError(int reason) {
                errors.add(reason);
            }
        });
        SRFactory.ShowOfferWall();
        Activity wall = Device.next();
        assertTrue(wall instanceof Offers);
        assertEquals("[" + SRFactory.API_SYS_ERROR + "]", errors.toString());
        assertTrue(wall.isFinishing());
    }

    @Test
    public void boardEditorKeepsTheTextAndTheOwnerCheckRefuses() throws Exception {
        Device.mainTabs();
        // The launcher intent with a storeIndex extra opens the page of store 1001. Device.next
        // takes that page, which leaves its item in FoodDetailActivity.foodItem for the editor to
        // read below.
        Intent launch = Device.launcherIntent().putExtra("storeIndex", "1001");
        Device.launch(launch);
        Device.next();
        // Opened as the store page opens it after a granted check.
        BoardEditActivity.foodItem = FoodDetailActivity.foodItem;
        // With this static flag false, the test expects the send click to post without any dialog
        // in between.
        BoardEditActivity.shouldShowConfirmDialog = false;
        Activity editor = open(BoardEditActivity.class);
        ((EditText) editor.findViewById(R.id.board_edit_board_text)).setText("本週牛肉麵買一送一");
        ((EditText) editor.findViewById(R.id.board_edit_menu_text)).setText("紅燒牛肉麵");
        editor.findViewById(R.id.board_edit_send).performClick();
        // The toast comes once the server has taken the post.
        Backed.waitFor(() -> "已送出".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(editor.isFinishing());
        // The helper returns the posted text under id 1001, showing the post was stored for that
        // store and not only toasted.
        assertEquals("本週牛肉麵買一送一", BoardInfoHelper.getBoardInfoPOJOById("1001").getBoardInfo());

        // The store page now shows the board; tapping it asks the licence server, which refuses.
        Device.launch(launch);
        // The reused launch intent opens a fresh store page, which must now show the stored board
        // text.
        Activity page = Device.next();
        assertTrue(Device.screen(page).contains("本週牛肉麵買一送一"));
        page.findViewById(R.id.detail_page_item_board_info).performClick();
        assertTrue(Device.screen(page).contains("這不是您綁定的店家，沒有編輯權限"));
        // After the refusal, no editor or other screen has been started.
        assertNull(shadowOf(Device.app()).peekNextStartedActivity());
    }
}
