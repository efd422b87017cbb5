/*
 * Drives the account tab end to end through the UI against the test backend, covering
 * registration, e-mail and Facebook sign-in, logout, password reset and cloud favourites. Small
 * helpers chain the steps each test needs: tabs() opens the account tab, login() and
 * registration() open the e-mail screen, and register() and logout() complete a whole step before
 * returning. cloud() signs in over plain HTTP and returns the server's copy of a user's data, so
 * tests can check what was uploaded without going through the app. Backed.waitFor is given the
 * condition that marks the end of each asynchronous step.
 */
package com.pelrovel.app.delicacy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.pelrovel.app.delicacy.Backed;
import com.pelrovel.app.delicacy.Device;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.FoodListUtils;
import com.pelrovel.app.delicacy.favorite.BlogFavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteSyncHelper;
import com.pelrovel.app.delicacy.landing.MainTabActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** The account tab: registration, e-mail and Facebook login, logout, forgotten password, cloud favourites. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A food-note record in the app's comma-separated key**^^value form; the cloud check later
     * expects this exact string back as the first blog favourite.
     */
    private static final String NOTE = "id**^^9002,uid**^^9002,title**^^夜市小吃,author**^^阿吃,publictime**^^2026-06-01 10:00:00,total_hit**^^3";

    /**
     * Runs before every test, so each test's screens talk to the started backend and see the
     * device placed at Device.LATITUDE and Device.LONGITUDE.
     */
    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    /**
     * Callers look up account views such as the login buttons and the logout view on the returned
     * activity, so the account tab must already be selected.
     */
    private static MainTabActivity tabs() throws Exception {
        MainTabActivity tabs = Device.mainTabs();
        tab(tabs, R.id.account_view);
        return tabs;
    }

    private static void tab(MainTabActivity tabs, int id) throws Exception {
        // The settle after the click lets the tab's content appear before the caller reads the
        // screen.
        tabs.findViewById(id).performClick();
        Device.settle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the button showing the text, as its android:onClick binds it. */
    /** 電子郵件 on the account screen, then the login form filled and sent; returns the login screen. */
    private static Activity login(Activity account, String email, String password) throws Exception {
        // The e-mail button opens a separate login activity, which Device.next hands back.
        account.findViewById(R.id.account_login_btn_email).performClick();
        Activity login = Device.next();
        type(login, R.id.account_login_email_edit, email);
        type(login, R.id.account_login_password_edit, password);
        // The login button is found by its shown text on the whole window rather than by id.
        Device.click(login.getWindow().getDecorView(), "登入");
        return login;
    }

    private static Activity registration(Activity account) throws Exception {
        // No Device.next follows the registration link, so the registration ids are then looked up
        // on this same login activity: the link swaps the form in place.
        account.findViewById(R.id.account_login_btn_email).performClick();
        Activity form = Device.next();
        form.findViewById(R.id.account_login_to_registration_text).performClick();
        return form;
    }

    /**
     * Nothing waits here, so field-check toasts can be read straight after the call, while server
     * results need a Backed.waitFor.
     */
    private static void submit(Activity form, String email, String name, String password, String again) {
        type(form, R.id.account_registration_email_edit, email);
        type(form, R.id.account_registration_name_edit, name);
        type(form, R.id.account_registration_pd_edit, password);
        type(form, R.id.account_registration_pdcheck_edit, again);
        form.findViewById(R.id.account_registration_submit_button).performClick();
    }

    private static void register(MainTabActivity tabs, String email) throws Exception {
        Activity form = registration(tabs);
        // The name 阿新 and password secret1 are fixed; the cloud() calls in later tests sign in
        // with that same password.
        submit(form, email, "阿新", "secret1", "secret1");
        // The form finishing marks a successful registration; a refused one keeps it open, as the
        // ordered-checks test shows.
        Backed.waitFor(form::isFinishing);
    }

    private static void logout(MainTabActivity tabs) throws Exception {
        tabs.findViewById(R.id.account_logout_view).performClick();
        // Logout asks for confirmation first, and its positive button is what actually logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** What the backend keeps for the user, as another device signing in gets it. */
    private static JSONObject cloud(String email, String password) throws Exception {
        // Signing in outside the app shows what the server keeps, independent of the app's local
        // copy.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://dining.example/api/auth/signin").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(new JSONObject().put("email", email).put("password", password).toString().getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes the Scanner return the whole response body as one token, which is
        // then parsed as JSON.
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The favourites tab's first row: its star opens the favourite types; returns that dialog. */
    private static AlertDialog favouriteTypes(MainTabActivity tabs) throws Exception {
        tab(tabs, R.id.favorite_view);
        // findViewById returns the first matching view, which is the first row's star container.
        tabs.findViewById(R.id.foods_list_item_favorite_container).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void registrationLogsInAndTheTabShowsTheUser() throws Exception {
        MainTabActivity tabs = tabs();
        register(tabs, "new.user@mail.example");
        List<String> screen = Device.screen(tabs);
        assertTrue(screen.toString(), screen.contains("阿新"));
        assertTrue(screen.contains("帳號：new.user@mail.example"));
        assertTrue(screen.contains("已在雲端保存您的收藏"));
        // The shopping-credit line arrives after the other account lines, so it gets its own wait;
        // a newly registered account shows 0 元.
        Backed.waitFor(() -> Device.screen(tabs).contains("我的購物金：0 元"));
    }

    @Test
    public void registrationChecksItsFieldsInOrderAndRefusesAKnownAddress() throws Exception {
        Activity form = registration(tabs());
        // Each row passes every check before the one it targets, so the toasts show the order of
        // the checks: blank name, bad address, a password of six characters ending in a space that
        // still fails the length check, then mismatched passwords.
        String[][] cases = {
                {"mei", " ", "123", "456", "請輸入完整資料"},
                {"mei", "小美", "123", "456", "Email格式錯誤"},
                {"a@mail.example", "小美", "12345 ", "54321", "密碼長度需6字數以上"},
                {"a@mail.example", "小美", "123456", "654321", "密碼輸入不相同"}};
        for (String[] each : cases) {
            submit(form, each[0], each[1], each[2], each[3]);
            assertEquals(each[4], ShadowToast.getTextOfLatestToast());
        }
        // The address already belongs to mei, so the server refuses it: the form stays open and no
        // login is recorded.
        submit(form, "mei@mail.example", "小美", "123456", "123456");
        Backed.waitFor(() -> "註冊失敗，請稍後再試".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertFalse(UserHelper.isLogin(form));
    }

    @Test
    public void emailLoginShowsTheUserAndPointsAndLogoutReturnsToTheLogin() throws Exception {
        MainTabActivity tabs = tabs();
        Activity login = login(tabs, "mei@mail.example", "wrong1");
        Backed.waitFor(() -> "登入失敗，請確認帳號密碼".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Only the password is retyped; the e-mail typed by login() stays in its field.
        type(login, R.id.account_login_password_edit, "tasty123");
        Device.click(login.getWindow().getDecorView(), "登入");
        Backed.waitFor(login::isFinishing);
        // mei's account carries 120 in shopping credit, and it appears after the login screen
        // closes.
        Backed.waitFor(() -> Device.screen(tabs).contains("我的購物金：120 元"));
        List<String> screen = Device.screen(tabs);
        assertTrue(screen.toString(), screen.contains("小美"));
        assertTrue(screen.contains("帳號：mei@mail.example"));
        assertTrue(screen.contains("已在雲端保存您的收藏"));
        logout(tabs);
        screen = Device.screen(tabs);
        // After logout the tab shows the 電子郵件 sign-in button again, and no name or credit line.
        assertTrue(screen.toString(), screen.contains("電子郵件"));
        assertFalse(screen.contains("小美"));
        assertFalse(screen.toString().contains("我的購物金"));
        assertFalse(UserHelper.isLogin(tabs));
    }

    /** 忘記密碼, the address typed into its dialog and sent; waits for the answer. */
    private static void forgotten(Activity login, String email) throws Exception {
        Device.click(login.getWindow().getDecorView(), "忘記密碼");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.edittext_email)).setText(email);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends once the latest dialog is neither the address dialog nor a progress dialog
        // still showing, so a reply dialog or a closed progress dialog both count as the answer.
        Backed.waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != ask && !(latest instanceof ProgressDialog && latest.isShowing());
        });
    }

    @Test
    public void forgottenPasswordConfirmsTheMailOnlyForAKnownAddress() throws Exception {
        MainTabActivity tabs = tabs();
        tabs.findViewById(R.id.account_login_btn_email).performClick();
        Activity login = Device.next();
        forgotten(login, "nobody@mail.example");
        // For an unknown address, no confirmation message appears on the login screen.
        assertFalse(Device.screen(login).toString().contains("重設密碼email已寄出"));
        forgotten(login, "mei@mail.example");
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(sent).getMessage().toString().contains("請至 mei@mail.example收信"));
        // Confirming the reply copies the address into the login screen's e-mail field.
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("mei@mail.example", ((EditText) login.findViewById(R.id.account_login_email_edit)).getText().toString());
    }

    @Test
    public void facebookLoginSignsInThroughTheBackend() throws Exception {
        MainTabActivity tabs = tabs();
        tabs.findViewById(R.id.account_login_btn_fb).performClick();
        Backed.waitFor(() -> Device.screen(tabs).contains("Test User"));
        List<String> screen = Device.screen(tabs);
        assertTrue(screen.contains("已在雲端保存您的收藏"));
        // A Facebook sign-in shows the profile name, but no 帳號： line, unlike an e-mail account.
        assertFalse(screen.toString(), screen.toString().contains("帳號："));
        assertEquals(2, UserHelper.checkLoginState(tabs));
    }

    @Test
    public void loginOnAFreshInstallBringsBackTheCloudFavourites() throws Exception {
        MainTabActivity tabs = tabs();
        Backed.waitFor(login(tabs, "mei@mail.example", "tasty123")::isFinishing);
        tab(tabs, R.id.favorite_view);
        // mei's cloud favourites include 松壽素食坊, shop 1002 at favourite type 3, and note 9001. All
        // of them appear locally right after login.
        assertTrue(Device.screen(tabs).toString(), Device.screen(tabs).contains("松壽素食坊"));
        assertEquals(3, FavoriteManager.getFavoriteType(tabs, "1002"));
        assertTrue(BlogFavoriteManager.isInArr("9001", BlogFavoriteManager.getFavoriteFoodNoteArrayList(tabs)));
    }

    @Test
    public void favouriteChangesAreSentWhileLoggedInAndAskForALoginOtherwise() throws Exception {
        MainTabActivity tabs = tabs();
        Context app = Device.app();
        // Before any login, shop 1001 is favourited locally at type 1 and the note is added
        // locally.
        FavoriteManager.setAsFavorite(app, FoodListUtils.getSpecificShopItem("1001"), 1);
        BlogFavoriteManager.addFavoriteFoodNoteToLocal(app, NOTE, true);
        shadowOf(favouriteTypes(tabs)).clickOnItem(1);
        // While logged out, changing the favourite type still goes through, but a dialog asks the
        // user to log in.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("登入會員"));
        tab(tabs, R.id.account_view);
        register(tabs, "fav.user@mail.example");
        JSONObject cloud = cloud("fav.user@mail.example", "secret1");
        // The cloud holds star point 2 right after registration, so the change made while logged
        // out was kept locally and uploaded when the account was created.
        assertTrue(cloud.getJSONObject("favorite").getString("data").contains("\"ITEM_STAR_POINT\":\"2\""));
        assertEquals(NOTE, cloud.getJSONObject("blog_favorite").getJSONArray("data").getString(0));

        shadowOf(favouriteTypes(tabs)).clickOnItem(2);
        // While logged in, picking item 2 reaches the server as star point 3 without any new
        // login.
        Backed.waitFor(() -> cloud("fav.user@mail.example", "secret1").getJSONObject("favorite").getString("data").contains("\"ITEM_STAR_POINT\":\"3\""));
        shadowOf(tabs).clickMenuItem(1);
        Activity notes = Device.next();
        ((View) notes.findViewById(R.id.food_note_item_star_img).getParent()).performClick();
        Backed.waitFor(() -> cloud("fav.user@mail.example", "secret1").getJSONObject("blog_favorite").getJSONArray("data").length() == 0);
    }

    @Test
    public void atLoginTheNewerSideOfTheFavouritesWins() throws Exception {
        MainTabActivity tabs = tabs();
        Context app = Device.app();
        FavoriteManager.setAsFavorite(app, FoodListUtils.getSpecificShopItem("1001"), 1);
        register(tabs, "sync.user@mail.example");
        logout(tabs);
        // The local copy changed before the cloud's last change: the cloud copy replaces it.
        FavoriteManager.setAsFavorite(app, FoodListUtils.getSpecificShopItem("1001"), 2);
        // An update time of 1 ms after the epoch makes the local change older than anything on the
        // server, so login takes the cloud's type 1 over the local 2.
        FavoriteSyncHelper.setFavoriteUpdateTime(app, FavoriteSyncHelper.FAVORITE, 1);
        Backed.waitFor(login(tabs, "sync.user@mail.example", "secret1")::isFinishing);
        assertEquals(1, FavoriteManager.getFavoriteType(app, "1001"));
        logout(tabs);
        // The local copy is newer: it stays and is sent up.
        FavoriteManager.setAsFavorite(app, FoodListUtils.getSpecificShopItem("1001"), 3);
        // Stamping the local change with the current time makes it newer, so login keeps the local
        // type 3 and uploads it.
        FavoriteSyncHelper.setFavoriteUpdateTime(app, FavoriteSyncHelper.FAVORITE, System.currentTimeMillis());
        Backed.waitFor(login(tabs, "sync.user@mail.example", "secret1")::isFinishing);
        assertEquals(3, FavoriteManager.getFavoriteType(app, "1001"));
        Backed.waitFor(() -> cloud("sync.user@mail.example", "secret1").getJSONObject("favorite").getString("data").contains("\"ITEM_STAR_POINT\":\"3\""));
    }

    @Test
    public void theCouponOrdersAskToLogInAndTheLoginClosesTheAccountScreen() throws Exception {
        MainTabActivity tabs = tabs();
        tabs.findViewById(R.id.account_coupon_order).performClick();
        // While logged out, the coupon orders ask for a login; the positive button opens
        // AccountFragmentActivity instead of the orders.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity account = Device.next();
        assertTrue(account instanceof AccountFragmentActivity);
        Backed.waitFor(login(account, "mei@mail.example", "tasty123")::isFinishing);
        // A successful login from that screen closes both the login form and
        // AccountFragmentActivity itself.
        Backed.waitFor(account::isFinishing);
        assertEquals("已成功登入", ShadowToast.getTextOfLatestToast());
    }
}
