/*
 * Drives the food-safety hub opened from the main tabs through Robolectric and checks what the
 * user sees against the sample backend. Before each test, start() starts a fresh backend and
 * device and leaves the newly opened hub in the hub field. list() taps a hub button by its shown
 * text and returns the black-list activity that opens, and names() reads that list's item names
 * from its adapter. The tests cover the brand and keyword lists, the empty-result dialog, the star
 * and vote row actions with re-sorting, and the hub's link, share and mail actions.
 */
package com.pelrovel.app.delicacy.foodsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.app.delicacy.Backed;
import com.pelrovel.app.delicacy.Device;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Food safety from the main page: the hub, the black lists of the sample database, their row actions and links. */
@RunWith(RobolectricTestRunner.class)
public class FoodSecurityTest {

    /**
     * The hub that every test acts on, set anew in start() before each test, so list() and the
     * link clicks always start from a freshly opened hub.
     */
    private FoodSecurityActivity hub;

    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
        // The backend is started first, then the device is placed at its default coordinates; the
        // food-safety button on the main tabs opens the hub, which Device.next() returns.
        Device.mainTabs().findViewById(R.id.main_btn_food_safety).performClick();
        hub = (FoodSecurityActivity) Device.next();
    }

    /**
     * The argument is the visible label of a hub view, such as 頂新 or 搜尋, not an id; for 搜尋 the
     * keyword field has to be filled before the call.
     */
    private BlackFoodListActivity list(String button) throws Exception {
        Device.click(hub.getWindow().getDecorView(), button);
        return (BlackFoodListActivity) Device.next();
    }

    /**
     * Names come from the adapter's items rather than the drawn rows, so rows not laid out still
     * count; every item must be an ItemPOJO or the cast fails.
     */
    private static List<String> names(Activity list) {
        ListView view = (ListView) list.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getCount(); i++) {
            names.add(((ItemPOJO) view.getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void brandAndKeywordListsShowTheirFoodSafetyRowsAndATapWarns() throws Exception {
        // The hub shows the brand buttons and the news link before anything is tapped.
        assertTrue(Device.screen(hub).containsAll(Arrays.asList("頂新", "統一", "其它", "最新食安新聞")));
        BlackFoodListActivity list = list("頂新");
        assertEquals(Arrays.asList("頂新品牌食用油", "頂新品牌泡麵"), names(list));
        assertTrue(Device.screen(list).containsAll(Arrays.asList("頂新", "依評分", "頂新品牌食用油", "食用油")));
        ListView view = (ListView) list.findViewById(android.R.id.list);
        // Tapping the first row, 頂新品牌食用油, opens a warning dialog rather than a store page.
        view.performItemClick(view.getChildAt(0), 0, 0);
        List<String> screen = Device.screen(list);
        // Device.screen() puts a "(dialog)" entry ahead of the dialog's texts; the slice takes
        // what follows it and drops the final entry, leaving only the title and the message.
        assertEquals(Arrays.asList("請注意", "此商品的上游公司曾有食安紀錄，請審慎評估是否選購"), screen.subList(screen.indexOf("(dialog)") + 1, screen.size() - 1));

        ((TextView) hub.findViewById(R.id.search_keyword_textfield)).setText("泡麵");
        // With 泡麵 in the field, 搜尋 opens the same list activity, titled with the keyword and
        // holding only the matching row.
        list = list("搜尋");
        assertEquals("[搜關鍵字: 泡麵]", Device.screen(list).get(0));
        assertEquals(Arrays.asList("頂新品牌泡麵"), names(list));
    }

    @Test
    public void blackListKeepsOnlyFoodSafetyRowsOfTheBrandOrKeyword() throws Exception {
        assertEquals(Arrays.asList("統一品牌豆漿"), names(list("統一")));
        // A search with the field as the hub opened it returns all four food-safety rows, across
        // the three brands.
        assertEquals(Arrays.asList("頂新品牌食用油", "頂新品牌泡麵", "統一品牌豆漿", "其它品牌醬油"), names(list("搜尋")));

        TextView keyword = (TextView) hub.findViewById(R.id.search_keyword_textfield);
        keyword.setText("牛肉麵");
        // The IME search action on the field opens the list in the same way as the 搜尋 button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        BlackFoodListActivity list = (BlackFoodListActivity) Device.next();
        // No row matches 牛肉麵, so the list is empty and a 查無資料 dialog appears; its positive button
        // finishes the list, which shows only after Device.settle().
        assertTrue(names(list).isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查無資料", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void starAndVoteMarkTheRowAndTheVoteReordersBadThumbsFirst() throws Exception {
        // Vote counts on a row come from the app's statistics, so the list opens only after
        // UserCommentHandler reports them present.
        Backed.waitFor(() -> UserCommentHandler.isStatisticExist());
        BlackFoodListActivity list = list("頂新");
        ListView view = (ListView) list.findViewById(android.R.id.list);

        // Row 0 is 頂新品牌食用油; item 2 of its star dialog marks it as a favourite, and a login prompt
        // follows.
        view.getChildAt(0).findViewById(R.id.foods_list_item_favorite_container).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Device.settle();
        assertEquals(View.VISIBLE, view.getChildAt(0).findViewById(R.id.foods_list_item_favorite).getVisibility());
        assertEquals("登入會員即可使用此功能，並在雲端保存您的收藏。是否現在登入？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Row 1, 頂新品牌泡麵, takes a vote through the positive button and then shows a count of 1.
        view.getChildAt(1).findViewById(R.id.food_comment_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("1", ((TextView) view.getChildAt(1).findViewById(R.id.food_list_item_comment_text)).getText().toString());
        // Opening the vote dialog again for the same row leaves its positive button disabled.
        view.getChildAt(1).findViewById(R.id.food_comment_container).performClick();
        Device.settle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // onSort is called directly with a null View; sort choice 1 moves the voted 泡麵 row ahead
        // of 食用油, the reverse of the opening order.
        list.onSort(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.settle();
        assertEquals(Arrays.asList("頂新品牌泡麵", "頂新品牌食用油"), names(list));
    }

    @Test
    public void newsArticleShareAndMailActionsStartTheirScreens() throws Exception {
        // Each link opens BrowserActivity, and the test checks the URL its WebView loaded last.
        Device.click(hub.getWindow().getDecorView(), "台灣食品安全事件列表");
        Activity page = Device.next();
        assertTrue(page instanceof BrowserActivity);
        assertEquals("https://zh.wikipedia.org/wiki/%E5%8F%B0%E7%81%A3%E9%A3%9F%E5%93%81%E5%AE%89%E5%85%A8%E4%BA%8B%E4%BB%B6%E5%88%97%E8%A1%A8",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        Device.click(hub.getWindow().getDecorView(), "最新食安新聞");
        page = Device.next();
        assertEquals("https://www.google.com.tw/search?q=食品安全 台灣&tbm=nws", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

        // Share starts a chooser wrapping a send intent whose text holds the app's store page
        // address. The two mail entries differ only in subject, and each getNextStartedActivity
        // call consumes one intent, so the clicks and reads must alternate.
        Device.click(hub.getWindow().getDecorView(), "分享給朋友");
        Intent share = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.pelrovel.app.delicacy"));
        Device.click(hub.getWindow().getDecorView(), "回報食安疑慮品牌");
        Intent mail = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals("mailto:feedback@delicacy.example", mail.getDataString());
        assertEquals("食在方便 食安疑慮品牌回報", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Device.click(hub.getWindow().getDecorView(), "建議與錯誤回報");
        assertEquals("食在方便 食安專區建議與錯誤回報", shadowOf(Device.app()).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
