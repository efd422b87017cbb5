/*
 * Walks the coupon feature through the UI against the test backend, covering the nearby list, a
 * coupon's page, buying, paying, order lists, redeeming and scheduled reminders. Navigation
 * helpers return the next activity each step opens, and browse() stands in for the payment
 * WebView. It fetches each page over HTTP, reports it finished to the activity's WebViewClient,
 * and follows refresh links. Buying needs a login, so signIn() either registers a new throwaway
 * account or logs in as mei, whose server-side orders the order-list tests read. started()
 * consumes the next intent the application started, so each call checks a different launch.
 */
package com.pelrovel.app.delicacy.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.app.delicacy.Backed;
import com.pelrovel.app.delicacy.Device;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.DateTimeUtils;
import com.pelrovel.app.delicacy.landing.MainTabActivity;
import com.pelrovel.app.delicacy.main.TextOnlyActivity;
import com.pelrovel.app.delicacy.message.UserMsgUploadActivity;
import com.pelrovel.app.delicacy.payment.PaymentBrowserActivity;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Coupons: the nearby list, a coupon's page, buying and paying, the orders, redeeming, reminders. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * The card number the test payment pages accept; the failure case uses the same number with
     * its last digit changed.
     */
    private static final String GOOD_CARD = "4111111111111111";
    /**
     * Static, so it keeps counting across test instances; together with System.nanoTime it keeps
     * each new account's address unique.
     */
    private static int accounts;

    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    /** The main page's 優惠券 button: the nearby coupons. */
    private static Activity list() throws Exception {
        // The 優惠券 button sits on the main tabs screen, and it opens the list as a new activity.
        Device.mainTabs().findViewById(R.id.main_btn_coupon).performClick();
        return Device.next();
    }

    private static Activity detail(Activity list, String store) throws Exception {
        ListView rows = (ListView) list.findViewById(R.id.coupon_list);
        // Every row whose store name matches gets clicked; Device.next then returns the detail
        // activity that was opened.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((CouponItemPojo) rows.getAdapter().getItem(i)).getINFO_NAME().equals(store)) {
                rows.performItemClick(null, i, 0);
            }
        }
        return Device.next();
    }

    /** Clicks the view that shows the text. */
    private static void click(Activity activity, String text) throws Exception {
        // The message is the missing text, so a failed lookup names what was not on screen.
        assertTrue(text, Device.click(activity.getWindow().getDecorView(), text));
        Device.settle();
    }

    private static void button(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Device.settle();
    }

    private static String dialog(Activity activity) {
        List<String> screen = Device.screen(activity);
        // Everything after the (dialog) marker is the showing dialog; without the marker, indexOf
        // gives -1 and the whole screen is returned.
        return screen.subList(screen.indexOf("(dialog)") + 1, screen.size()).toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The account screen's 電子郵件, then the e-mail form: a new account registered, or mei's login. */
    private static void signIn(Activity account, boolean newAccount) throws Exception {
        account.findViewById(R.id.account_login_btn_email).performClick();
        Activity form = Device.next();
        if (newAccount) {
            form.findViewById(R.id.account_login_to_registration_text).performClick();
            // The address has the form buyer<n>.<nanoTime>@mail.example, for example
            // buyer1.<nanoTime>@mail.example on the first call.
            type(form, R.id.account_registration_email_edit, "buyer" + ++accounts + "." + System.nanoTime() + "@mail.example");
            type(form, R.id.account_registration_name_edit, "阿買");
            type(form, R.id.account_registration_pd_edit, "secret1");
            type(form, R.id.account_registration_pdcheck_edit, "secret1");
            form.findViewById(R.id.account_registration_submit_button).performClick();
        } else {
            type(form, R.id.account_login_email_edit, "mei@mail.example");
            type(form, R.id.account_login_password_edit, "tasty123");
            click(form, "登入");
        }
        // The form finishing marks a completed registration or login.
        Backed.waitFor(form::isFinishing);
    }

    /** The login prompt's 登入, then the sign-in on the account screen it opens. */
    private static void signInFromPrompt(boolean newAccount) throws Exception {
        button(AlertDialog.BUTTON_POSITIVE);
        Activity account = Device.next();
        signIn(account, newAccount);
        // The account screen opened from a login prompt closes itself after the login, returning
        // to the screen that asked.
        Backed.waitFor(account::isFinishing);
    }

    /**
     * Plays the payment WebView: loads the page (posting the form body when given), tells the
     * activity's WebViewClient it finished, and follows the page's refresh. Returns the last page.
     */
    private static String browse(Activity payment, String url, String body) throws Exception {
        WebView view = (WebView) payment.findViewById(R.id.webView1);
        String html = null;
        while (url != null) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the first request carries the form body; body is cleared at the end of each
            // pass, so redirects are fetched with GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            html = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            // Reporting the page finished runs the activity's own handling, as a real WebView
            // would, before any redirect is followed.
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
            // The next address is the text after url= up to the closing quote; a page without such
            // a refresh ends the loop.
            Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(html);
            url = next.find() ? next.group(1) : null;
            body = null;
        }
        Device.settle();
        return html;
    }

    /** The payment page as the activity loads it; returns it. */
    private static String open(Activity payment) throws Exception {
        String post = payment.getIntent().getStringExtra("postData");
        // An empty postData means the activity loads the address with a plain GET.
        return browse(payment, payment.getIntent().getStringExtra("url"), post.isEmpty() ? null : post);
    }

    /** The user fills in the card number on the payment page and sends its form. */
    private static void pay(Activity payment, String page, String card) throws Exception {
        // Without DOTALL, the dot does not cross line ends, so the form's action and its OrderID
        // field must be on one line of the page.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"OrderID\" value=\"(\\d+)\"").matcher(page);
        assertTrue(page, form.find());
        browse(payment, form.group(1), "OrderID=" + form.group(2) + "&CardNo=" + card);
    }

    /** The store's coupon bought for today by a new account; returns the payment page with its success dialog. */
    private static Activity buy(String store) throws Exception {
        Activity detail = detail(list(), store);
        click(detail, "立即購買");
        // The first 立即購買 only brings up the login prompt, so after the sign-in the button is
        // pressed again.
        signInFromPrompt(true);
        click(detail, "立即購買");
        Activity confirm = Device.next();
        click(confirm, "前往付款");
        Activity payment = Device.next();
        pay(payment, open(payment), GOOD_CARD);
        return payment;
    }

    private static ListView tab(Activity orders, int position) throws Exception {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.order_pager);
        // The settle lets the pager create the fragment for that page before its view is read.
        pager.setCurrentItem(position);
        Device.settle();
        CouponOrderListFragmentActivity.CouponOrderListFragmentAdapter adapter =
                (CouponOrderListFragmentActivity.CouponOrderListFragmentAdapter) pager.getAdapter();
        // The list comes from the adapter's fragment for that page, not from the currently shown
        // view.
        return (ListView) adapter.getItem(position).getView().findViewById(R.id.order_list);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrderPojo order = (OrderPojo) list.getAdapter().getItem(i);
            // Each row is built with the adapter's getView, so the status is the text a user sees,
            // not a raw field.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(order.getCouponPojo().getINFO_NAME() + " " + order.getORDER_USABLE_DATE() + " "
                    + ((TextView) row.findViewById(R.id.coupon_list_item_coupon_order_status)).getText());
        }
        return rows;
    }

    private static String today() {
        return DateTimeUtils.getCurrentDateForCoupon();
    }

    private static String day(int offset) {
        // Only the first ten characters, the date part, are kept; getDateForCoupon(0) itself is
        // followed by "  剩 " on the coupon screen.
        return DateTimeUtils.getDateForCoupon(offset).substring(0, 10);
    }

    private static Intent started() {
        // Reading the next started intent also removes it, so consecutive calls return consecutive
        // launches.
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    @Test
    public void nearbyCouponsOpenACouponWithItsDatesAndActions() throws Exception {
        Activity list = list();
        List<String> screen = Device.screen(list);
        assertEquals("[食在Go購]", screen.get(0));
        // Index 3 is the first store row in the screen list, after the title and the other header
        // entries.
        assertEquals(screen.toString(), "信義吃到飽餐廳", screen.get(3));
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("284m", "平日午餐吃到飽", "7折", "40說讚", "原價$880", "699", "信義義式廚房", "793m")));
        ListView rows = (ListView) list.findViewById(R.id.coupon_list);
        // Row 2 is sold out for today, so its row shows the empty indicator and hides the
        // remaining count.
        View soldOut = rows.getAdapter().getView(2, null, rows);
        assertEquals("東區日式拉麵", ((TextView) soldOut.findViewById(R.id.coupon_list_item_name)).getText().toString());
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.coupon_list_item_today_empty_container).getVisibility());
        assertEquals(View.GONE, soldOut.findViewById(R.id.coupon_list_item_today_remain_container).getVisibility());

        Activity detail = detail(list, "信義義式廚房");
        screen = Device.screen(detail);
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("[優惠內容]", "雙人義式套餐", "7折", "30人說讚", "$1200", "899", "限內用", "每桌限用一張", "食記1篇")));
        assertTrue(screen.toString(), screen.get(9).startsWith(DateTimeUtils.getDateForCoupon(0) + "  剩 "));
        click(detail, "選擇日期");
        // Day +2 is sold out; choosing it shows a message instead of selecting the date, while day
        // +1 does get selected.
        assertEquals(DateTimeUtils.getDateForCoupon(2) + "  售完", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(dialog(detail), dialog(detail).contains("售完囉，下次請早！"));
        click(detail, "選擇日期");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(DateTimeUtils.getDateForCoupon(1), ((TextView) detail.findViewById(R.id.coupon_info_choose_date_text)).getText().toString());

        detail.findViewById(R.id.coupon_info_store_address_text).performClick();
        // The address is passed Uri-encoded in the data of the map intent.
        assertTrue(started().getData().toString().contains(Uri.encode("台北市信義區忠孝東路五段41號")));
        detail.findViewById(R.id.coupon_info_phone_text).performClick();
        // The phone number asks for confirmation first, and only the positive button starts
        // ACTION_CALL.
        button(AlertDialog.BUTTON_POSITIVE);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0287861111", call.getData().toString());
        detail.findViewById(R.id.coupon_info_food_note_container).performClick();
        Intent note = started();
        assertEquals(BrowserActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("http://blog.example/note/40105", note.getStringExtra("url"));
        click(detail, "店家詳細資訊");
        assertTrue(started().getBooleanExtra("isFromCoupon", false));
        // 店家詳細資訊 sets the static FoodDetailActivity.foodItem to this coupon's store and starts the
        // detail screen marked isFromCoupon.
        assertEquals("信義義式廚房", FoodDetailActivity.foodItem.getName());
        click(detail, "關於食在Go購");
        assertEquals("關於食在Go購", started().getStringExtra(TextOnlyActivity.TEXT_ACTIVITY_TITLE));
    }

    @Test
    public void buyingAsksForALoginThenPaysOnThePaymentPages() throws Exception {
        Activity detail = detail(list(), "信義義式廚房");
        click(detail, "立即購買");
        assertTrue(dialog(detail), dialog(detail).contains("登入會員即可使用此功能，並在雲端保存您的收藏。是否現在登入？"));
        signInFromPrompt(true);
        String email = UserHelper.getSingleInstance().getLoginEmailAddress();
        click(detail, "立即購買");
        // Once logged in, 立即購買 closes the coupon page and opens the purchase confirmation.
        assertTrue(detail.isFinishing());
        Activity confirm = Device.next();
        List<String> screen = Device.screen(confirm);
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("[購買確認]", "信義義式廚房", "雙人義式套餐 1份",
                "（限量價$899）", DateTimeUtils.getDateForCoupon(0), "$899", email, "捐贈聯合勸募（建議）")));

        click(confirm, "前往付款");
        Activity payment = Device.next();
        // The body the payment screen posts holds the coupon id, the date without slashes, the
        // user's token and e-mail, empty carrier fields and the default donation code.
        assertEquals("couponID=c1&orderDate=" + today().replace("/", "") + "&token="
                + UserHelper.getSingleInstance().getUserPojo().getUserToken() + "&email=" + email
                + "&CarrierType=&CarrierNum=&LoveCode=7505", payment.getIntent().getStringExtra("postData"));
        String page = open(payment);
        assertTrue(page, page.contains("信義義式廚房 雙人義式套餐 1份") && page.contains("$899"));
        pay(payment, page, GOOD_CARD);
        assertTrue(dialog(payment), dialog(payment).contains("恭喜完成購買！") && dialog(payment).contains(DateTimeUtils.getDateForCoupon(0)));
        // After a successful payment the app reports a coupon available to use.
        assertTrue(CouponInfoHelper.hasCouponToUse(payment));

        Device.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "查看抵用券");
        Activity orders = Device.next();
        assertEquals("[購買清單]", Device.screen(orders).get(0));
        assertEquals("[信義義式廚房 " + today() + " 本券：可點擊使用]", rows(tab(orders, 0)).toString());
    }

    @Test
    public void anEmailWithAPlusReachesThePaymentAsTyped() throws Exception {
        Activity detail = detail(list(), "信義義式廚房");
        click(detail, "立即購買");
        signInFromPrompt(true);
        click(detail, "立即購買");
        assertEquals("", toPayment(Device.next(), "buyer+deals@mail.example"));
        String post = started().getStringExtra("postData");
        // The address arrives URL-encoded: a raw + would decode to a space, giving "buyer deals",
        // but the decoded value matches what was typed.
        assertEquals("buyer+deals@mail.example", URLDecoder.decode(post.split("&email=")[1].split("&")[0], "UTF-8"));
    }

    /** The account tab: mei logs in and opens her orders. */
    private static Activity meisOrders() throws Exception {
        MainTabActivity tabs = Device.mainTabs();
        tabs.findViewById(R.id.account_view).performClick();
        Device.settle();
        signIn(tabs, false);
        tabs.findViewById(R.id.account_coupon_order).performClick();
        return Device.next();
    }

    @Test
    public void ordersFromTheAccountTabSortIntoTheStatusTabs() throws Exception {
        Activity orders = meisOrders();
        // The four status tabs follow the title at screen index 0.
        assertEquals("[可使用, 已使用, 已轉購物金, 全部]", Device.screen(orders).subList(1, 5).toString());
        // The usable tab lists mei's usable orders: day +6, day +1, then today.
        assertEquals("[信義吃到飽餐廳 " + day(6) + " 本券：可點擊使用, 信義吃到飽餐廳 " + day(1) + " 本券：可點擊使用, 信義義式廚房 "
                + today() + " 本券：可點擊使用]", rows(tab(orders, 0)).toString());
        assertEquals("[信義義式廚房 " + day(-12) + " 本券：已使用]", rows(tab(orders, 1)).toString());
        assertEquals("[信義吃到飽餐廳 " + day(-20) + " 本券：逾期未用，已轉為購物金]", rows(tab(orders, 2)).toString());
        ListView all = tab(orders, 3);
        // The 全部 tab holds all seven of mei's orders, including the past-use one that converts
        // tomorrow and the unpaid day +4 order.
        assertEquals("[信義吃到飽餐廳 " + day(-20) + " 本券：逾期未用，已轉為購物金, 信義義式廚房 " + day(-12) + " 本券：已使用, "
                + "信義吃到飽餐廳 " + day(-1) + " 本券：使用時間已過，明日將轉為購物金, 信義義式廚房 " + day(4) + " 本券：未付款，點擊以繼續, "
                + "信義吃到飽餐廳 " + day(6) + " 本券：可點擊使用, 信義吃到飽餐廳 " + day(1) + " 本券：可點擊使用, 信義義式廚房 "
                + today() + " 本券：可點擊使用]", rows(all).toString());
        assertTrue(CouponInfoHelper.hasCouponToUse(orders));

        // Row 1 of 全部 is the used order, which cannot be redeemed again; the neutral button only
        // closes the dialog.
        all.performItemClick(null, 1, 0);
        assertTrue(dialog(orders), dialog(orders).contains("無法兌換"));
        button(AlertDialog.BUTTON_NEUTRAL);
        ListView usable = tab(orders, 0);
        // Row 1 of the usable tab is the day +1 order: its page hides the purchase area and
        // refuses redemption because today is not its day.
        usable.performItemClick(null, 1, 0);
        Activity detail = Device.next();
        assertEquals("可用日：\n" + day(1), ((TextView) detail.findViewById(R.id.coupon_info_order_consume_text)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.coupon_do_purchase_container).getVisibility());
        click(detail, "使用優惠券");
        assertTrue(dialog(detail), dialog(detail).contains("今天不是可用日"));

        // Row 3 of 全部 is the unpaid order; the positive button closes the orders and reopens its
        // payment page.
        tab(orders, 3).performItemClick(null, 3, 0);
        assertTrue(dialog(orders), dialog(orders).contains("付款未完成"));
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(orders.isFinishing());
        Activity payment = Device.next();
        assertTrue(payment instanceof PaymentBrowserActivity);
        String page = open(payment);
        assertTrue(page, page.contains("信義義式廚房 雙人義式套餐 1份") && page.contains("可用日 " + day(4)));
    }

    @Test
    public void theOrderPagesKeepTheirOrdersWhenTheScreenTurns() throws Exception {
        // The orders are recreated as on a rotation, and the usable list is then found among the
        // restored fragments by orderType 1 rather than through the adapter.
        Activity orders = Device.recreate(meisOrders());
        ListView usable = null;
        for (Fragment page : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
            if (page instanceof CouponOrderListFragment && ((CouponOrderListFragment) page).orderType == 1) {
                usable = (ListView) page.getView().findViewById(R.id.order_list);
            }
        }
        assertEquals("[信義吃到飽餐廳 " + day(6) + " 本券：可點擊使用, 信義吃到飽餐廳 " + day(1) + " 本券：可點擊使用, 信義義式廚房 "
                + today() + " 本券：可點擊使用]", rows(usable).toString());
        // Still on the usable tab, which has coupons to use.
        assertEquals(0, ((ViewPager) orders.findViewById(R.id.order_pager)).getCurrentItem());
        assertTrue(CouponInfoHelper.hasCouponToUse(orders));
    }

    @Test
    public void redeemingOnTheUsableDayMarksTheOrderUsedThenAsksForARating() throws Exception {
        // buy() registers a new account, so the only usable order is today's 信義吃到飽餐廳 coupon, which
        // is row 0.
        buy("信義吃到飽餐廳");
        Device.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "查看抵用券");
        tab(Device.next(), 0).performItemClick(null, 0, 0);
        Activity detail = Device.next();
        click(detail, "使用優惠券");
        Activity redeem = Device.next();
        List<String> screen = Device.screen(redeem);
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("[優惠兌換]", "信義吃到飽餐廳", "平日午餐吃到飽",
                "可用日：" + today() + "\n 可用時間：平日 11:30-14:00")));
        click(redeem, "出示給店家");
        // Showing the coupon to the store is refused until the confirmation box is ticked.
        assertTrue(dialog(redeem), dialog(redeem).contains("請確認資訊無誤，並打勾"));
        ((CheckBox) redeem.findViewById(R.id.coupon_order_consume_coupon_checkbox)).setChecked(true);
        click(redeem, "出示給店家");
        assertTrue(redeem.findViewById(R.id.coupon_order_consume_success_action_container).isShown());
        click(redeem, "確認兌換");
        // The store's 確認兌換 needs a diner count and a total before it is accepted.
        assertTrue(dialog(redeem), dialog(redeem).contains("請輸入用餐人數與總消費"));
        storeConfirms(redeem);
        Backed.waitFor(() -> dialog(redeem).contains("核銷成功！"));
        // With 1500 entered as the total, the success message gives the coupon's discount as 880.
        assertTrue(dialog(redeem), dialog(redeem).contains("可折抵總消費880元"));
        String token = UserHelper.getSingleInstance().getUserPojo().getUserToken();
        JSONArray kept = new JSONArray(new Scanner(new URL(CouponApiHandler.getUrlCouponOrderListByToken(token))
                .openStream(), "UTF-8").useDelimiter("\\A").next());
        // The server's order list for the token shows the redeemed order at ORDER_STATUS 3.
        assertEquals(3, kept.getJSONObject(0).getInt("ORDER_STATUS"));

        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(redeem.isFinishing());
        Activity feedback = Device.next();
        click(feedback, "給評價");
        assertTrue(dialog(feedback), dialog(feedback).contains("給評價 信義吃到飽餐廳"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(feedback, "分享到Facebook");
        // The Facebook share goes out as a chooser whose wrapped intent carries the text.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("發現好餐廳！信義吃到飽餐廳", share.getStringExtra(Intent.EXTRA_TEXT));

        // An hour and a half later the rating reminder: its notification opens the comment form.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm rating = alarms.peekNextScheduledAlarm();
        // The rating alarm must be due 90 minutes from now, that is 5,400,000 ms, to within one
        // minute.
        assertTrue(Math.abs(rating.triggerAtTime - System.currentTimeMillis() - 90 * 60 * 1000) < 60 * 1000);
        alarms.fireAlarm(rating);
        Notification notification = notification("今天用餐愉快嗎？ ");
        assertEquals("給信義吃到飽餐廳一個好評鼓勵！", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        // Opening the notification starts two activities, and the second is the comment form.
        Device.next();
        assertTrue(Device.next() instanceof UserMsgUploadActivity);

        // The used order shown again: the store's confirmation fails, and the e-mail button shows
        // the help actions.
        Activity again = Device.launch(redeem.getIntent());
        ((CheckBox) again.findViewById(R.id.coupon_order_consume_coupon_checkbox)).setChecked(true);
        click(again, "出示給店家");
        storeConfirms(again);
        // Redeeming the already-used order again fails on the server with 此券已使用過, and the negative
        // button reveals the help actions.
        Backed.waitFor(() -> dialog(again).contains("此券已使用過"));
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.findViewById(R.id.coupon_order_consume_failed_action_container).isShown());
    }

    /** The store picks the diners, enters 1500 元, ticks its box and confirms. */
    private static void storeConfirms(Activity redeem) throws Exception {
        redeem.findViewById(R.id.coupon_order_consume_people_count_edit_text).performClick();
        // Item 1 of the diner-count dialog is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(redeem, R.id.coupon_order_consume_amount_edit_text, "1500");
        ((CheckBox) redeem.findViewById(R.id.coupon_order_consume_success_action_checkbox)).setChecked(true);
        click(redeem, "確認兌換");
    }

    private static Notification notification(String title) throws Exception {
        Device.settle();
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification each : shadowOf(manager).getAllNotifications()) {
            if (title.equals(each.extras.getString(Notification.EXTRA_TITLE))) {
                return each;
            }
        }
        // Returns null when no notification has that title, so the caller fails at its next use.
        return null;
    }

    @Test
    public void theOrderListSetsADayBeforeReminderForEachUsableOrderToCome() throws Exception {
        meisOrders();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> reminders = alarms.getScheduledAlarms();
        // Only the two upcoming usable orders, day +1 and day +6, get reminders; today's order has
        // no day before still to come.
        assertEquals(2, reminders.size());
        SimpleDateFormat at = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // Each reminder is set for 17:00 on the day before its order: day 0 for the day +1 order
        // and day +5 for the day +6 order.
        assertEquals(day(0) + " 17:00", at.format(reminders.get(0).triggerAtTime));
        assertEquals(day(5) + " 17:00", at.format(reminders.get(1).triggerAtTime));

        alarms.fireAlarm(reminders.get(0));
        Notification notification = notification("明天有預約！ 信義吃到飽餐廳");
        assertEquals("避免客滿，記得今天先電話訂位喔！", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        Activity init = Device.next();
        // The notification's first activity carries the store name, and the one after it shows the
        // reminder as a dialog.
        assertEquals("信義吃到飽餐廳", init.getIntent().getStringExtra("order_store_name"));
        Activity opened = Device.next();
        assertTrue(dialog(opened), dialog(opened).contains("明天有預約！ 信義吃到飽餐廳"));
    }

    private static void invoice(Activity confirm, int type) throws Exception {
        ((View) confirm.findViewById(R.id.coupon_info_confirm_invoice_type_text).getParent()).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        Device.settle();
    }

    /** 前往付款 with the e-mail typed; returns the alert it gave, or "" when it went on to pay. */
    private static String toPayment(Activity confirm, String email) throws Exception {
        type(confirm, R.id.coupon_info_confirm_email_edit_text, email);
        click(confirm, "前往付款");
        // The confirm screen finishing means the checks passed and payment started.
        return confirm.isFinishing() ? "" : dialog(confirm);
    }

    @Test
    public void thePurchasePageChecksTheDateTheEmailAndTheInvoiceCarrier() throws Exception {
        Activity list = list();
        Activity detail = detail(list, "東區日式拉麵");
        // Today is sold out, so the first day left is the default.
        assertEquals(DateTimeUtils.getDateForCoupon(1) + "  剩 2 份", ((TextView) detail.findViewById(R.id.coupon_info_choose_date_text)).getText().toString());
        detail.findViewById(R.id.coupon_info_food_note_container).performClick();
        assertEquals(2, started().getStringArrayListExtra("itemList").size());
        click(detail, "立即購買");
        // mei is signed in rather than a new account, because her credit lowers the price to $130
        // with $120 deducted.
        signInFromPrompt(false);
        click(detail, "立即購買");
        Activity opened = Device.next();
        assertTrue(Device.screen(opened).contains(DateTimeUtils.getDateForCoupon(1)));
        opened.finish();

        detail = detail(list, "東區日式拉麵");
        click(detail, "選擇日期");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(detail, "立即購買");
        Activity confirm = Device.next();
        List<String> screen = Device.screen(confirm);
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList(DateTimeUtils.getDateForCoupon(1),
                "$130（購物金折抵 $120）", "mei@mail.example")));
        assertTrue(toPayment(confirm, " ").contains("輸入購買人Email"));
        assertTrue(toPayment(confirm, "mei@mail").contains("Email格式錯誤"));
        invoice(confirm, 3);
        assertTrue(confirm.findViewById(R.id.coupon_info_invoice_mobile_num_edit_text).isShown());
        // "/AB1234" is seven characters, one short of the eight the mobile carrier needs.
        type(confirm, R.id.coupon_info_invoice_mobile_num_edit_text, "/AB1234");
        assertTrue(toPayment(confirm, "mei@mail.example").contains("手機載具條碼為8碼"));
        invoice(confirm, 4);
        assertFalse(confirm.findViewById(R.id.coupon_info_invoice_mobile_num_edit_text).isShown());
        assertTrue(toPayment(confirm, "mei@mail.example").contains("請輸入自然人憑證代碼"));
        invoice(confirm, 5);
        // Type 5 asks for confirmation, and its positive button brings the label back to the
        // suggested donation.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("捐贈聯合勸募（建議）", ((TextView) confirm.findViewById(R.id.coupon_info_confirm_invoice_type_text)).getText().toString());
        invoice(confirm, 2);
        assertEquals("", toPayment(confirm, "mei@mail.example"));
        String post = started().getStringExtra("postData");
        assertTrue(post, post.startsWith("couponID=c2&orderDate=" + day(1).replace("/", "") + "&token="));
        // With type 2, CarrierType is 2, the carrier number is the buyer's e-mail, and LoveCode is
        // left empty.
        assertTrue(post, post.endsWith("&email=mei@mail.example&CarrierType=2&CarrierNum=mei@mail.example&LoveCode="));
    }

    /** The remaining counts the date dialog lists. */
    private static List<String> dates(Activity detail) throws Exception {
        click(detail, "選擇日期");
        List<String> dates = new ArrayList<String>();
        for (CharSequence date : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            dates.add(date.toString());
        }
        // The dialog is dismissed so the next step sees the coupon page, not the list.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return dates;
    }

    @Test
    public void leavingOrFailingThePaymentCancelsTheOrder() throws Exception {
        Activity list = list();
        Activity detail = detail(list, "信義吃到飽餐廳");
        List<String> before = dates(detail);
        click(detail, "立即購買");
        signInFromPrompt(true);
        // One round leaves the payment with Back (null card) and the other pays with a refused
        // card; both must cancel the order.
        for (String card : new String[] {null, "4111111111111112"}) {
            // The toast is cleared so the wait below sees this round's cancellation toast, not the
            // previous round's.
            ShadowToast.reset();
            click(detail, "立即購買");
            click(Device.next(), "前往付款");
            Activity payment = Device.next();
            String page = open(payment);
            // While the payment is open, the order holds stock, so the date list's remaining
            // counts differ from those seen before.
            assertFalse(before.equals(dates(detail(list, "信義吃到飽餐廳"))));
            if (card == null) {
                payment.onBackPressed();
                assertTrue(dialog(payment), dialog(payment).contains("放棄購買？"));
                button(AlertDialog.BUTTON_NEGATIVE);
            } else {
                pay(payment, page, card);
                assertTrue(dialog(payment), dialog(payment).contains("購買失敗"));
                button(AlertDialog.BUTTON_POSITIVE);
            }
            assertTrue(payment.isFinishing());
            Backed.waitFor(() -> "訂單已取消，可重新購買".equals(ShadowToast.getTextOfLatestToast()));
            detail = detail(list, "信義吃到飽餐廳");
            // After cancellation the counts are back exactly as before, so the held stock was
            // released.
            assertEquals(before, dates(detail));
        }
    }
}
