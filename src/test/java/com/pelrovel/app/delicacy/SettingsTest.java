/*
 * Tests the settings tab of the main tabs: its two toggles, each row's page or outside intent, the
 * coupon text page, and the offline database update with its once-per-day rule. Rows that start
 * another app are checked through the intent Robolectric records, and rows inside the app through
 * the next activity. Dialogs are awaited by their exact message and confirmed with the positive
 * button, so each step waits on what the one before it shows. The push helper calls the receiver
 * directly, so the toggle tests see at once whether a notification was posted.
 */
package com.pelrovel.app.delicacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrovel.app.delicacy.billing.DbUpdateActivty;
import com.pelrovel.app.delicacy.business.CooperationActivity;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.FoodListUtils;
import com.pelrovel.app.delicacy.common.TextReader;
import com.pelrovel.app.delicacy.coupon.CouponMainListActivity;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.gcm.CustomParseBroadcastReceiver;
import com.pelrovel.app.delicacy.landing.MainTabActivity;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;
import com.pelrovel.app.delicacy.main.TextOnlyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab: its toggles and rows, the pages they open, and the database update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    /**
     * Opens the main tabs and switches to the settings tab. Each test starts here, because the
     * rows are looked up on the tabs activity.
     */
    private static MainTabActivity settingsTab() throws Exception {
        MainTabActivity tabs = Device.mainTabs();
        tabs.findViewById(R.id.settings_view).performClick();
        Device.settle();
        return tabs;
    }

    /** The intent the app starts when the user taps the view (the host's app is not run). */
    private static Intent started(View view) {
        view.performClick();
        // Returns the intent recorded for the click, or null when the click started no activity,
        // as the remove-ad row shows.
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    private static View withText(Activity activity, String text) {
        return Device.find(activity.getWindow().getDecorView(), text);
    }

    private static AlertDialog dialogSaying(final String text) throws Exception {
        // Polls until the latest alert dialog is showing with exactly this message. An equal
        // message is needed, not one that only contains it, so a longer or shorter text does not
        // match.
        Backed.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).equals(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the dialog with this message and presses its positive button. */
    private static void confirm(String text) throws Exception {
        dialogSaying(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued tasks so that whatever the button starts happens before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMail(Intent mail, String subject, String textPart) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is matched by containment because it also carries device details; the full text
        // serves as the failure message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains(textPart));
    }

    private static int notifications() {
        return shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private static void push() {
        // A fixed push with no place rule and store index "0", so only the push flag decides
        // whether it is shown.
        Intent intent = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
                "{\"title\":\"食在方便\",\"content\":\"新店上架\",\"type\":\"1\",\"alert\":\"新店上架\","
                        + "\"lat\":0,\"lng\":0,\"range\":0,\"index\":\"0\"}");
        // Calls the receiver directly instead of broadcasting, so the notification count can be
        // read right after this returns.
        new CustomParseBroadcastReceiver().onReceive(Device.app(), intent);
    }

    @Test
    public void togglesSaveTheFlagsThatTheListsAndThePushReceiverRead() throws Exception {
        MainTabActivity tabs = settingsTab();
        ToggleButton photos = (ToggleButton) tabs.findViewById(R.id.switchbutton);
        ToggleButton pushOff = (ToggleButton) tabs.findViewById(R.id.push_switchbutton);
        // Defaults: photos are shown, and the push toggle is unchecked. Checking the push toggle
        // turns push off, as the count of zero below shows.
        assertTrue(photos.isChecked());
        assertFalse(pushOff.isChecked());
        photos.performClick();
        pushOff.performClick();

        push();
        assertEquals(0, notifications());
        // Leaving the tab and coming back rebuilds the toggles from the saved flags, which proves
        // the clicks were saved and not only shown.
        tabs.findViewById(R.id.main_view).performClick();
        Device.settle();
        tabs.findViewById(R.id.settings_view).performClick();
        Device.settle();
        assertFalse(((ToggleButton) tabs.findViewById(R.id.switchbutton)).isChecked());
        assertTrue(((ToggleButton) tabs.findViewById(R.id.push_switchbutton)).isChecked());
        // Unchecking turns push back on. The earlier push posted nothing, so the count becomes
        // exactly one without clearing.
        tabs.findViewById(R.id.push_switchbutton).performClick();
        push();
        assertEquals(1, notifications());

        tabs.findViewById(R.id.main_view).performClick();
        Device.settle();
        tabs.findViewById(R.id.main_btn_nearby).performClick();
        final ListView list = (ListView) Device.next().findViewById(android.R.id.list);
        Backed.waitFor(() -> list.getChildCount() > 1);
        View row = Device.find(list, "小巷牛肉麵");
        // The matched text sits inside the row's layout, so the loop climbs to the list's direct
        // child to reach the whole row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // With the photo toggle off, the list hides each row's image.
        assertEquals(View.GONE, row.findViewById(R.id.food_list_item_image).getVisibility());
    }

    @Test
    public void foodSuggestionOpensTheNewStoreFormThatFillsTheAddressFromTheLocation() throws Exception {
        settingsTab().findViewById(R.id.food_suggestion).performClick();
        Activity form = Device.next();
        assertTrue(form instanceof FoodDataErrorReplyAndSuggestionActivity);
        // A null static food item means the form is for a new store, not a correction to an
        // existing one.
        assertNull(FoodDataErrorReplyAndSuggestionActivity.foodItem);
        assertTrue(Device.screen(form).toString(), Device.screen(form).contains("推薦美食"));

        // Fills the county, district and address from the device's location, set in start. The
        // three fields below must match that place.
        form.findViewById(R.id.btn_get_address).performClick();
        Device.settle();
        assertEquals("台北市", ((Spinner) form.findViewById(R.id.data_upload_choose_county)).getSelectedItem().toString());
        assertEquals("信義區", ((Spinner) form.findViewById(R.id.data_upload_choose_section)).getSelectedItem().toString());
        assertEquals("信義路五段", ((EditText) form.findViewById(R.id.data_upload_address)).getText().toString());
    }

    @Test
    public void aboutShowsTheLicenseWithTheVersion() throws Exception {
        MainTabActivity tabs = settingsTab();
        tabs.findViewById(R.id.about).performClick();
        Activity about = Device.next();
        assertTrue(about instanceof TextOnlyActivity);
        String version = CommonUtils.getCurrentVersionName(tabs);
        // The first text on the page joins the license heading with the installed version name.
        assertEquals("[使用條款 版本：" + version + "]", Device.screen(about).get(0));
        assertEquals(TextReader.readText(about, R.raw.license), ((TextView) about.findViewById(R.id.main_text)).getText().toString());
        // The about page hides the coupon action buttons that the coupon text page shows.
        assertEquals(View.GONE, about.findViewById(R.id.coupon_action_container).getVisibility());
    }

    @Test
    public void fanPageMailShareAndRatingOpenTheHostsApps() throws Exception {
        MainTabActivity tabs = settingsTab();
        Intent fanPage = started(tabs.findViewById(R.id.click_like));
        assertEquals(Intent.ACTION_VIEW, fanPage.getAction());
        assertEquals("http://www.facebook.com/sample.fanpage", fanPage.getDataString());

        assertMail(started(tabs.findViewById(R.id.send_mail_to_us)),
                "食在方便 問題回報 版本" + CommonUtils.getCurrentVersionName(tabs),
                "Debug-infos:\nOS API Level: " + android.os.Build.VERSION.SDK_INT + "\nModel: " + android.os.Build.MODEL
                        + "\n\n請在這裡描述您遇到的問題：");

        Intent chooser = started(tabs.findViewById(R.id.share));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("一起用「食在方便」找美食！ https://play.google.com/store/apps/details?id=com.pelrovel.app.delicacy\n",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Intent market = started(tabs.findViewById(R.id.rating));
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.pelrovel.app.delicacy", market.getDataString());

        // Remembers the latest dialog so the test can check that the remove-ad row neither starts
        // an activity nor shows a new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNull(started(tabs.findViewById(R.id.remove_ad)));
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cooperationPageOpensTheStoreFormAndTheYearlyMail() throws Exception {
        settingsTab().findViewById(R.id.cooperation_rule).performClick();
        Activity page = Device.next();
        assertTrue(page instanceof CooperationActivity);
        assertTrue(Device.screen(page).toString().contains("● 年費 NT$8800"));

        withText(page, "填寫店家資料").performClick();
        // A confirm dialog comes between the button and the store form, and the form opens only
        // after its positive button.
        confirm("接下來請您填妥店家資料，並選擇「是」餐廳業者，即可購買VIP服務");
        assertTrue(Device.next() instanceof FoodDataErrorReplyAndSuggestionActivity);
        assertNull(FoodDataErrorReplyAndSuggestionActivity.foodItem);

        assertMail(started(withText(page, "來信洽詢半年與年費")), "食在方便VIP - 年費服務洽詢", "若想購買半年或整年的VIP服務");
    }

    @Test
    public void updateDatabaseDownloadsTheStoresTheBundledCopyLacks() throws Exception {
        MainTabActivity tabs = settingsTab();
        // Store "1035" is absent from the bundled data before the update, so its name afterwards
        // proves the download added it.
        assertNull(FoodListUtils.getSpecificShopItem("1035"));
        int before = FoodsDataOperator.getInstance().getDataCount();
        tabs.findViewById(R.id.update_database).performClick();
        assertTrue(Device.next() instanceof DbUpdateActivty);
        confirm("更新離線美食資料庫？");
        // The message reports the number of stores added, which must match the growth in the row
        // count below.
        dialogSaying("美食資料庫已更新，此次新增 3 筆");
        assertEquals(before + 3, FoodsDataOperator.getInstance().getDataCount());
        assertEquals("松高拉麵屋", FoodListUtils.getSpecificShopItem("1035").getName());
    }

    @Test
    public void updateRunsOncePerDayAndCountsOnlyAddedStores() throws Exception {
        MainTabActivity tabs = settingsTab();
        tabs.findViewById(R.id.update_database).performClick();
        Activity update = Device.next();
        confirm("更新離線美食資料庫？");
        // Confirming the result dialog finishes the update activity.
        confirm("美食資料庫已更新，此次新增 3 筆");
        assertTrue(update.isFinishing());

        tabs.findViewById(R.id.update_database).performClick();
        update = Device.next();
        // A second update on the same day is refused with an up-to-date message.
        confirm("您的美食資料為最新版本，目前不需更新");
        assertTrue(update.isFinishing());

        // Writing an older date into the saved last-update setting makes the next update ask
        // again, quoting that date.
        CommonUtils.saveSettingsToLocal(tabs, "2016-05-03", "cloud_database_update_time");
        tabs.findViewById(R.id.update_database).performClick();
        Device.next();
        confirm("上次更新時間為2016-05-03 ，是否更新？");
        // This time the message must equal the text without the added-store count seen in the
        // first update.
        dialogSaying("美食資料庫已更新");
    }

    @Test
    public void couponTextPageButtonsMailAndShowTheUsage() throws Exception {
        MainTabActivity tabs = settingsTab();
        tabs.findViewById(R.id.main_view).performClick();
        Device.settle();
        tabs.findViewById(R.id.main_btn_coupon).performClick();
        Activity coupons = Device.next();
        assertTrue(coupons instanceof CouponMainListActivity);
        // The coupon list's menu opens its about text in the same text-only activity the about row
        // uses.
        shadowOf(coupons).clickMenuItem(R.id.menu_item_about_coupon);
        Activity text = Device.next();
        assertTrue(text instanceof TextOnlyActivity);
        assertEquals("[關於食在Go購]", Device.screen(text).get(0));
        assertEquals(View.VISIBLE, text.findViewById(R.id.coupon_action_container).getVisibility());

        // The expected subject ends with a space, and it must match exactly.
        assertMail(started(withText(text, "推薦店家")), "食在Go購-餐廳推薦 ", "寫下您推薦的店家與老闆聯絡方式");
        assertMail(started(withText(text, "客服回報")), "食在Go購-問題詢問 " + CommonUtils.getCurrentVersionName(text), "描述您的問題");
        // The usage button opens the same page title again, but with the action buttons hidden.
        withText(text, "使用說明").performClick();
        Activity usage = Device.next();
        assertEquals("[關於食在Go購]", Device.screen(usage).get(0));
        assertEquals(View.GONE, usage.findViewById(R.id.coupon_action_container).getVisibility());
    }
}
