/*
 * Opens stores from the nearby list and drives their detail page, comments, dishes, photos and
 * report forms, then checks both the screen and what reached the sample backend. openStore, click,
 * pick, press and select and the row helpers work the UI, while fetch, statistic, entry and
 * lastReport read the backend over HTTP. Backend writes are awaited through Backed.waitFor
 * conditions, and statistics are compared as 19-digit strings laid out as the score test's comment
 * describes. Two tests call app code directly: UserCommentHandler's statistics cache and
 * CameraActivity's image sizing.
 */
package com.pelrovel.app.delicacy.store_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrovel.app.delicacy.Backed;
import com.pelrovel.app.delicacy.Device;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;
import com.pelrovel.app.delicacy.message.UserMsgUploadActivity;
import com.pelrovel.app.delicacy.photo.BigPhotoPage;
import com.pelrovel.app.delicacy.photo.CameraActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** The store page and what a user does there: votes, comments, dishes, photos, reports. */
@RunWith(RobolectricTestRunner.class)
public class StorePageTest {

    @Before
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
    }

    /** Launcher, main page 附近美食, the range 3公里內 (these stores lie within it), the store's row. */
    private static Activity openStore(String id) throws Exception {
        // Opens 附近美食 and sets the distance through onSelectDistance(null): item 0 of the latest
        // dialog is clicked, then item 1 of whatever dialog is latest after that.
        Device.mainTabs().findViewById(R.id.main_btn_nearby).performClick();
        NewFoodListActivity nearby = (NewFoodListActivity) Device.next();
        nearby.onSelectDistance(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.settle();
        ListView list = (ListView) nearby.findViewById(android.R.id.list);
        // Rows that are not ItemPOJO are skipped, and the first row whose index equals id is
        // clicked with a null view and its position. If no row matches, an AssertionError naming
        // the id is thrown.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof ItemPOJO && ((ItemPOJO) row).getIndex().equals(id)) {
                list.performItemClick(null, i, 0);
                return Device.next();
            }
        }
        throw new AssertionError("no row " + id);
    }

    private static void click(Activity activity, String text) throws Exception {
        // The view is looked up by its shown text, such as 給評價, and settle lets the click's work
        // finish before the next check.
        Device.find(activity.getWindow().getDecorView(), text).performClick();
        Device.settle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void pick(String item) throws Exception {
        // The item is chosen by its label; a label not in the dialog gives indexOf -1.
        List<CharSequence> items = Arrays.asList(shadowOf(dialog()).getItems());
        shadowOf(dialog()).clickOnItem(items.indexOf(item));
        Device.settle();
    }

    private static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        Device.settle();
    }

    private static String fetch(String url) throws Exception {
        return fetch(url, null);
    }

    /** The backend's answer to a GET, or to a POST of the body. */
    private static String fetch(String url, String body) throws Exception {
        // setDoOutput(true) turns the request into a POST carrying the UTF-8 body; without a body
        // it stays a GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        InputStream in = connection.getInputStream();
        // The \A delimiter makes the whole stream a single token, so next() returns the full
        // answer; an empty answer makes next() throw NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }

    /** The backend's statistics string of the store. */
    private static String statistic(String id) throws Exception {
        // The answer is one JSON object keyed by store id; getString throws JSONException for a
        // store that is not in it.
        return new JSONObject(fetch("http://service.example/food/api/get_all_statics_x.php")).getString(id);
    }

    /** The first entry of the JSON array whose key has the value; null when none. */
    private static JSONObject entry(String array, String key, String value) throws Exception {
        JSONArray entries = new JSONArray(array);
        for (int i = 0; i < entries.length(); i++) {
            // An entry without the key makes getString throw JSONException instead of being
            // skipped.
            if (entries.getJSONObject(i).getString(key).equals(value)) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    /** The list's row at the position, laid out as the user sees it. */
    private static View row(Activity activity, int list, int position) {
        ListView view = (ListView) activity.findViewById(list);
        // populateItems lays out the list's children so that getChildAt finds the row; position
        // counts laid-out children.
        shadowOf(view).populateItems();
        return view.getChildAt(position);
    }

    /** The like count of a row bound afresh, as when it scrolls back into view. */
    private static String rebound(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.msg_page_listview);
        // A null convertView makes the adapter bind a new row, so the count shown reflects the
        // adapter's data and not only the tapped view.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.msg_item_thumb_text)).getText().toString();
    }

    /** The texts of the given views in each row of the list, row by row. */
    private static List<String> rowTexts(Activity activity, int list, int... ids) {
        List<String> texts = new ArrayList<String>();
        // Texts come row by row and then id by id; for example, two rows and two ids give row 0's
        // two texts followed by row 1's.
        for (int i = 0; i < ((ListView) activity.findViewById(list)).getCount(); i++) {
            for (int id : ids) {
                texts.add(((TextView) row(activity, list, i).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    private static JSONObject lastReport() throws Exception {
        // Takes the newest report, the array's last entry; on an empty array getJSONObject(-1)
        // throws JSONException.
        JSONArray reports = new JSONArray(fetch("http://reports.example/food/report.php"));
        return reports.getJSONObject(reports.length() - 1);
    }

    /** The user picks the item with the text from the spinner. */
    private static void select(Activity activity, int spinner, String item) throws Exception {
        Spinner view = (Spinner) activity.findViewById(spinner);
        // Every matching item is selected in turn, so the last match stays; with no match the
        // spinner is left as it was. settle lets the selection take effect.
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).toString().equals(item)) {
                view.setSelection(i);
            }
        }
        Device.settle();
    }

    /** The size of the big or the small image CameraActivity makes of the photo. */
    private static String size(File photo, boolean big) {
        // big picks the large output; the last test shows the sizes each choice yields.
        Bitmap image = CameraActivity.getCorrectlyOrientedImage(Device.app(), Uri.fromFile(photo), big);
        return image.getWidth() + "x" + image.getHeight();
    }

    /** A JPEG of the given size, as a camera app writes it. */
    private static void jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // A plain black image is enough because only its size is measured; mkdirs creates the
        // parent folder first.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** Android destroys a finished activity. */
    private static void destroy(Activity activity) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        Device.settle();
    }

    private static Intent started() {
        // Takes the oldest started intent not yet taken, so each call consumes one, and calls must
        // follow the order in which the page starts them.
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    @Test
    public void storePageShowsTheStoreOpenedFromItsListRow() throws Exception {
        Activity page = openStore("1001");
        List<String> screen = Device.screen(page);
        for (String text : new String[] {"小巷牛肉麵", "牛肉麵;滷味", "02-2720-1234", "每日/11:00-14:00,17:00-21:00;週一公休",
                "湯頭清甜", "台北市信義區松仁路12號", "均價：200元", "32分 努力學習中", "4讚 1普 1再加油",
                "評論2則", "麵條有嚼勁。", "愛吃客", "點擊看更多"}) {
            // Each text must appear somewhere on the screen; their order is not checked.
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        TextView status = (TextView) page.findViewById(R.id.detail_page_item_info_opentime_status);
        // The open-time status must be green when it reads 營業中 and red otherwise, so the check
        // holds at any hour.
        assertEquals(page.getResources().getColor(status.getText().toString().equals("營業中") ? R.color.green : R.color.red),
                status.getCurrentTextColor());
    }

    @Test
    public void storePageActionsCallMapShareCopyAndReport() throws Exception {
        Activity page = openStore("1001");
        // Call: the user confirms, Android asks for the permission, the user grants it.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        // With the permission denied, confirming the call starts a permission request instead of
        // the call.
        page.findViewById(R.id.detail_page_phone_container).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered by hand with request code 4; only then does the call start,
        // dialling 02-2720-1234 with the dashes removed.
        page.onRequestPermissionsResult(4, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0227201234", call.getDataString());
        // Map, route, share, copy name and address.
        page.findViewById(R.id.detail_page_address_container).performClick();
        // The map intent is a geo query at 0,0 whose query begins with the store's latitude,
        // 25.0352.
        assertTrue(started().getDataString().startsWith("geo:0,0?q=25.0352,"));
        shadowOf(page).clickMenuItem(R.id.menu_item_route);
        assertTrue(started().getDataString().contains("daddr="));
        shadowOf(page).clickMenuItem(R.id.menu_item_share);
        // Share wraps a send intent in a chooser; its text starts with the name, then the address
        // and the phone, separated by blank lines.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("小巷牛肉麵\n\n地址：台北市信義區松仁路12號\n\n電話：\n02-2720-1234"));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        shadowOf(page).clickMenuItem(R.id.menu_item_copy_name);
        assertEquals("小巷牛肉麵", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A long click on the address copies it, replacing the name copied before.
        page.findViewById(R.id.detail_page_address_container).performLongClick();
        assertEquals("台北市信義區松仁路12號", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Error reports reach the backend; 資料更正 opens the correction form for this store.
        String before = fetch("http://reports.example/food/report.php");
        // One report per type; each pass opens the 資料修正 chooser anew and confirms.
        for (String type : new String[] {"店家重複", "已歇業", "地圖標示有誤"}) {
            click(page, "資料修正");
            pick(type);
            press(AlertDialog.BUTTON_POSITIVE);
        }
        // sent is kept in its own variable because the lambda can capture only effectively final
        // locals; the wait ends when exactly three reports have been added.
        int sent = new JSONArray(before).length() + 3;
        Backed.waitFor(() -> new JSONArray(fetch("http://reports.example/food/report.php")).length() == sent);
        JSONArray reports = new JSONArray(fetch("http://reports.example/food/report.php"));
        for (int i = 0; i < 3; i++) {
            // Reports are read by position in send order; the remark for 已歇業 reads 結束營業, for
            // 地圖標示有誤 it reads 地圖錯誤, and for 店家重複 it is unchanged.
            JSONObject report = reports.getJSONObject(sent - 3 + i);
            assertEquals(new String[] {"店家重複", "結束營業", "地圖錯誤"}[i] + " 1001 小巷牛肉麵",
                    report.getString("ITEM_REMARK") + " " + report.getString("_id") + " " + report.getString("ITEM_NAME"));
        }
        click(page, "資料修正");
        pick("資料更正");
        assertEquals(FoodDataErrorReplyAndSuggestionActivity.class.getName(), started().getComponent().getClassName());
        // The correction form takes its store from the static foodItem, which must hold this
        // store.
        assertEquals("小巷牛肉麵", FoodDataErrorReplyAndSuggestionActivity.foodItem.getName());
    }

    @Test
    public void voteIsStoredAndShownAndTheGivenVoteIsDisabled() throws Exception {
        Activity page = openStore("1011");
        assertTrue(Device.screen(page).contains("54分 值得一試"));
        // Store 1011 starts at 54分; the neutral vote raises it to 58分, fills all five stars and
        // opens the comment form.
        click(page, "給評價");
        assertTrue(dialog().getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("58分 值得一試", ((TextView) page.findViewById(R.id.detail_page_item_score)).getText().toString());
        assertEquals(5f, ((android.widget.RatingBar) page.findViewById(R.id.promote_user_ratingbar)).getRating(), 0);
        assertEquals(UserMsgUploadActivity.class.getName(), started().getComponent().getClassName());
        // The vote given is disabled; a new one replaces it.
        click(page, "給評價");
        // Only the vote already given is disabled; the other buttons stay usable.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        assertTrue(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("47分 評價中等", ((TextView) page.findViewById(R.id.detail_page_item_score)).getText().toString());
        // Read in the field order of the score test's comment: price 0290, not good 001, normal
        // 001, photos 000, comments 000, good 007.
        Backed.waitFor(() -> statistic("1011").equals("0290001001000000007"));
        // A start on a later day, when the app's daily statistics cache has expired.
        Device.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("pref_tag_current_date", "2026-01-01").commit();
        // After the device is prepared again, reopening 1011 must show the stored vote: 47分 with
        // 7讚 1普 1再加油.
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
        List<String> screen = Device.screen(openStore("1011"));
        assertTrue(screen.toString(), screen.contains("47分 評價中等") && screen.contains("7讚 1普 1再加油"));
    }

    @Test
    public void commentsListNewestFirstWithLikesAndAWrittenCommentAppears() throws Exception {
        Activity page = openStore("1014");
        page.findViewById(R.id.detail_page_msg_container).performClick();
        Activity comments = Device.next();
        // Comments come newest first; the older one has no likes and shows an empty like text.
        assertEquals(Arrays.asList("肋眼油花漂亮，服務親切。", "11人說讚", "五分熟剛好，配菜普通。", ""),
                rowTexts(comments, R.id.msg_page_listview, R.id.msg_dialog_item_msg_text, R.id.msg_item_thumb_text));
        // A like shows at once and is sent when the user leaves the list (here, to write).
        View newest = row(comments, R.id.msg_page_listview, 0);
        // The like raises 11 to 12 at once, both on the row and in the adapter's data, as rebound
        // shows.
        newest.findViewById(R.id.msg_item_thumb_container).performClick();
        assertEquals("12人說讚", ((TextView) newest.findViewById(R.id.msg_item_thumb_text)).getText().toString());
        assertEquals("12人說讚", rebound(comments, 0));
        click(comments, "寫評論");
        // destroy() stands in for the system on the finished comments page, and the backend check
        // below expects the like to have gone out by then.
        destroy(comments);
        Activity form = Device.next();
        ((EditText) form.findViewById(R.id.user_message_nickname)).setText("阿德");
        ((EditText) form.findViewById(R.id.user_message_edittext)).setText("牛排熟度剛好，醬汁濃郁。");
        ((EditText) form.findViewById(R.id.user_message_price)).setText("650");
        form.findViewById(R.id.normal).performClick();
        click(form, "送出");
        // Sending asks for confirmation, and only the positive button sends and closes the form.
        assertEquals("確定送出您的分享？", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        String messages = "http://service.example/food/get_user_messages_by_id.php?_id=1014";
        // All three must hold at once: 阿德's comment exists, the liked comment has 12 likes, and
        // 1014 reads price 0650, one normal vote and three comments.
        Backed.waitFor(() -> entry(fetch(messages), "ITEM_USER_NICKNAME", "阿德") != null
                && entry(fetch(messages), "ITEM_USER_MESSAGE", "肋眼油花漂亮，服務親切。").getString("THUMB").equals("12")
                && statistic("1014").equals("0650000001000003000"));
        page.findViewById(R.id.detail_page_msg_container).performClick();
        comments = Device.next();
        // Reopened, the list shows the new comment first, with its nickname.
        assertEquals(Arrays.asList("牛排熟度剛好，醬汁濃郁。", "阿德"), rowTexts(comments, R.id.msg_page_listview,
                R.id.msg_dialog_item_msg_text, R.id.msg_dialog_item_nickname_text).subList(0, 2));
    }

    @Test
    public void dishesListWithLikesSentAtOnceAndARecommendedDishAppears() throws Exception {
        Activity page = openStore("1001");
        page.findViewById(R.id.detail_page_menu_container).performClick();
        Activity dishes = Device.next();
        assertEquals(Arrays.asList("滷牛筋", "3人說讚", "紅燒牛肉麵", "12人說讚"),
                rowTexts(dishes, R.id.msg_page_listview, R.id.msg_dialog_item_msg_text, R.id.msg_item_thumb_text));
        assertTrue(row(dishes, R.id.msg_page_listview, 1).findViewById(R.id.msg_dialog_item_medal_img).isShown());
        row(dishes, R.id.msg_page_listview, 0).findViewById(R.id.msg_item_thumb_container).performClick();
        // A dish like reaches the backend while the page stays open: 滷牛筋 goes from 3 to 4 on
        // screen, in the adapter and, after the wait, in the menu answer for a POST naming 1001.
        assertEquals("4人說讚", ((TextView) row(dishes, R.id.msg_page_listview, 0).findViewById(R.id.msg_item_thumb_text)).getText().toString());
        assertEquals("4人說讚", rebound(dishes, 0));
        String menu = "http://service.example/food/api/get_suggestion_menu_by_id.php";
        Backed.waitFor(() -> entry(fetch(menu, "{\"_id\":\"1001\"}"), "MENU_NAME", "滷牛筋").getString("THUMB").equals("4"));
        // A recommended dish closes the page and is listed first, with 0 likes, when the menu
        // opens again.
        click(dishes, "我來推薦");
        ((EditText) dialog().findViewById(R.id.suggestion_menu_editext)).setText("蔥油餅");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dishes.isFinishing());
        Backed.waitFor(() -> entry(fetch(menu, "{\"_id\":\"1001\"}"), "MENU_NAME", "蔥油餅") != null);
        page.findViewById(R.id.detail_page_menu_container).performClick();
        assertEquals(Arrays.asList("蔥油餅", "0人說讚"), rowTexts(Device.next(), R.id.msg_page_listview,
                R.id.msg_dialog_item_msg_text, R.id.msg_item_thumb_text).subList(0, 2));
    }

    @Test
    public void photoUploadedFromTheCameraIsShownInTheGallery() throws Exception {
        Activity page = openStore("1012");
        click(page, "上傳照片");
        Activity camera = Device.next();
        click(camera, "上傳");
        // Uploading before any photo is taken only shows camera_no_pic_dialog_msg.
        assertEquals(camera.getString(R.string.camera_no_pic_dialog_msg), shadowOf(dialog()).getMessage().toString());
        // The camera app (the host's part) writes its photo where it was asked to.
        camera.findViewById(R.id.btn_camera_page_take_pic).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // The capture intent names an output URI; the test writes a 1200x900 JPEG there and
        // returns RESULT_OK, as a camera app would.
        Intent capture = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        OutputStream output = camera.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", output);
        output.close();
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        ((EditText) camera.findViewById(R.id.camera_page_photo_poster)).setText("小安");
        ((EditText) camera.findViewById(R.id.camera_page_photo_des)).setText("招牌班尼迪克蛋");
        ((EditText) camera.findViewById(R.id.camera_page_photo_item_price)).setText("320");
        click(camera, "上傳");
        // With poster, description and price filled in, upload closes the camera page, and 1012's
        // photos field then reads 001.
        assertTrue(camera.isFinishing());
        Backed.waitFor(() -> statistic("1012").equals("0000000000001000000"));
        page.findViewById(R.id.detail_page_item_info_img_container).performClick();
        Activity gallery = Device.next();
        // Each gallery cell shows the poster, the description and the price as 價格：320.
        assertEquals(Arrays.asList("小安", "招牌班尼迪克蛋", "價格：320"), rowTexts(gallery, R.id.photo_page_gridview,
                R.id.grid_item_poster, R.id.grid_item_des, R.id.grid_item_price));
        row(gallery, R.id.photo_page_gridview, 0).performClick();
        Intent big = started();
        assertEquals(BigPhotoPage.class.getName(), big.getComponent().getClassName());
        // The big photo URL serves a 600x450 image, which is the 1200x900 capture halved, matching
        // the sizes in the last test.
        BufferedImage image = ImageIO.read(new URL(big.getStringExtra("big_photo_url")));
        assertEquals("600x450", image.getWidth() + "x" + image.getHeight());
        assertTrue(Device.screen(Device.launch(big)).contains("[ 美食照片]"));
    }

    @Test
    public void correctionAndSuggestionAreCheckedNormalisedAndKept() throws Exception {
        Activity page = openStore("1001");
        click(page, "資料修正");
        pick("資料更正");
        Activity form = Device.next();
        assertEquals("資料修正", ((TextView) form.findViewById(R.id.title_item_name)).getText().toString());
        // The address field starts without the 台北市信義區 prefix that the store's address has.
        assertEquals("松仁路12號", ((EditText) form.findViewById(R.id.data_upload_address)).getText().toString());
        ((EditText) form.findViewById(R.id.data_upload_phone)).setText("(02)_2720 5678");
        ((EditText) form.findViewById(R.id.data_upload_address)).setText("台北市信義區松仁路（12號）");
        ((EditText) form.findViewById(R.id.data_upload_remark)).setText("");
        ((EditText) form.findViewById(R.id.data_upload_name)).setText("");
        // The phone and address are messy and the remark and name are empty; the missing name
        // blocks sending and shows the need-input message.
        click(form, "送出");
        assertEquals(form.getString(R.string.food_suggestion_need_input_dialog_mesasge), shadowOf(dialog()).getMessage().toString());
        ((EditText) form.findViewById(R.id.data_upload_name)).setText("小巷牛肉麵");
        click(form, "送出");
        assertEquals("成功送出", shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // After a successful send, the report holds the address with full-width brackets made
        // ASCII, the phone as 02-27205678 with brackets, underscore and space removed, and the
        // empty remark as 無.
        Backed.waitFor(() -> lastReport().getString("ITEM_ADDRESS").equals("台北市信義區松仁路(12號)"));
        assertEquals("MODIFICATION 1001 02-27205678 無", lastReport().getString("ITEM_TYPE") + " " + lastReport().getString("_id")
                + " " + lastReport().getString("ITEM_PHONE") + " " + lastReport().getString("ITEM_REMARK"));
        // A new store, suggested from the settings tab.
        Activity tabs = Device.mainTabs();
        // The settings tab has to be shown and settled before its food_suggestion entry can be
        // tapped.
        tabs.findViewById(R.id.settings_view).performClick();
        Device.settle();
        tabs.findViewById(R.id.food_suggestion).performClick();
        form = Device.next();
        assertEquals("推薦美食", ((TextView) form.findViewById(R.id.title_item_name)).getText().toString());
        select(form, R.id.data_upload_choose_county, "台北市");
        select(form, R.id.data_upload_choose_section, "大安區");
        select(form, R.id.data_upload_food_type, "中式料理");
        ((EditText) form.findViewById(R.id.data_upload_name)).setText("巷口蔥油餅");
        ((EditText) form.findViewById(R.id.data_upload_menu)).setText("蔥油餅");
        ((EditText) form.findViewById(R.id.data_upload_address)).setText("大安區和平東路（二段） 96巷5號");
        // Required checks come one at a time: first the owner checkbox, then a contact.
        click(form, "送出");
        assertEquals("請勾選是否為餐廳業者欄位", shadowOf(dialog()).getMessage().toString());
        ((CheckBox) form.findViewById(R.id.data_upload_is_boss_checkbox)).setChecked(true);
        click(form, "送出");
        assertEquals("請填寫聯絡人欄位", shadowOf(dialog()).getMessage().toString());
        ((EditText) form.findViewById(R.id.data_upload_contact_email)).setText("owner@mail.example");
        click(form, "送出");
        Backed.waitFor(() -> lastReport().getString("ITEM_NAME").equals("巷口蔥油餅"));
        JSONObject report = lastReport();
        // The empty _id leaves two spaces in the joined string. The address gains the 台北市 prefix
        // without repeating 大安區, loses its space and gets ASCII brackets. The empty phone becomes
        // 無, and the checked owner box appends (店家推薦) to the contact email.
        assertEquals("SUGGESTION  台北市大安區和平東路(二段)96巷5號 無 中式料理 owner@mail.example(店家推薦)",
                report.getString("ITEM_TYPE") + " " + report.getString("_id") + " " + report.getString("ITEM_ADDRESS") + " "
                + report.getString("ITEM_PHONE") + " " + report.getString("ITEM_FOODTYPE") + " " + report.getString("ITEM_CONTACT_EMAIL"));
    }

    @Test
    public void scoreRatingAndConclusionFromTheStatisticsString() {
        // price, not good, normal, photos, comments, good: 6 good, 3 normal, 2 not good.
        UserCommentHandler.setTotalStatisticToCache("{\"1\":\"0150002003004005006\",\"2\":\"0000000000000000030\","
                + "\"3\":\"0000000000000000002\",\"4\":\"0000003000000000000\",\"5\":\"0000000000000000000\"}");
        // Four price digits come first, then three digits per count: 0150|002|003|004|005|006
        // gives 150元, 2 not good, 3 normal, 4 photos, 5 comments and 6 good.
        assertEquals("150元 6 3 2 4 5", UserCommentHandler.getItemPriceStr("1") + " " + UserCommentHandler.getThumbsGoodNum("1")
                + " " + UserCommentHandler.getThumbsNormalNum("1") + " " + UserCommentHandler.getThumbsNotGoodNum("1")
                + " " + UserCommentHandler.getPhotosNum("1") + " " + UserCommentHandler.getSingleMsgNum("1"));
        // Stores 2 to 5 decode to 30 good, 2 good, 3 not good, and nothing at all; the last two
        // show no score.
        String[] expected = {"35分 努力學習中 5", "98分 非去不可 10", "40分 新上架，成長中 5", " 新上架，成長中 3", " 新上架，成長中 0"};
        for (int i = 0; i < expected.length; i++) {
            String id = String.valueOf(i + 1);
            assertEquals(expected[i], UserCommentHandler.getDisplayStoreScoreByIndex(id) + " "
                    + UserCommentHandler.getConclusionStrByIndex(id) + " " + UserCommentHandler.getRatingByIndex(id));
        }
        // A zero price gives an empty price text, not 0元.
        assertEquals("", UserCommentHandler.getItemPriceStr("2"));
        // A price given for a store with no statistics yet is kept, with no comment counted.
        UserCommentHandler.updatePriceToCache("6", 300);
        assertEquals("300元 0", UserCommentHandler.getItemPriceStr("6") + " " + UserCommentHandler.getSingleMsgNum("6"));
    }

    @Test
    public void commentTextPriceAndDishChecks() throws Exception {
        Activity page = openStore("1013");
        click(page, "給評價");
        press(AlertDialog.BUTTON_NEUTRAL);
        Activity form = Device.next();
        EditText text = (EditText) form.findViewById(R.id.user_message_edittext);
        text.setText("好吃好吃");
        click(form, "送出");
        // 好吃好吃 is refused, and the format warning under the field is shown.
        assertTrue(form.findViewById(R.id.user_message_edittext_format_wrong).isShown());
        text.setText("老闆是白痴嗎");
        click(form, "送出");
        // A bad word is refused, and the warning names it.
        assertEquals("為了保護您與店家，請修正留言用詞，勿包含不恰當的字眼: 白痴",
                ((TextView) form.findViewById(R.id.user_message_edittext_content_wrong)).getText().toString());
        // An empty text sends the rating alone; a price that is not a whole number above 0 is not sent.
        text.setText("");
        ((EditText) form.findViewById(R.id.user_message_price)).setText("0");
        click(form, "送出");
        assertEquals("評論為空白，是否只送出評價？", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // The neutral vote lands in the last (good) field and the price stays 0000, so the 0 was
        // not sent.
        Backed.waitFor(() -> statistic("1013").equals("0000000000000000001"));
        click(page, "給評價");
        press(AlertDialog.BUTTON_NEGATIVE);
        form = Device.next();
        ((EditText) form.findViewById(R.id.user_message_price)).setText("350");
        click(form, "送出");
        press(AlertDialog.BUTTON_POSITIVE);
        // The second vote, given with the negative button and price 350, replaces the first: price
        // 0350, normal 001, good back to 000.
        Backed.waitFor(() -> statistic("1013").equals("0350000001000000000"));
        // A dish with a bad word is asked for again.
        page.findViewById(R.id.detail_page_menu_container).performClick();
        Activity dishes = Device.next();
        click(dishes, "我來推薦");
        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.suggestion_menu_editext)).setText("白痴麵");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dishes.isFinishing());
        // A dish name containing a bad word keeps the dishes page open and shows a new dialog in
        // place of the one just answered.
        assertTrue(dialog() != ask && dialog().isShowing());
    }

    @Test
    public void photosAreSizedAndTurnedAsTakenBeforeUpload() throws Exception {
        // The big image aims at 500 px, the small at 200 px, by decoding every n-th pixel.
        File photo = new File(Device.app().getCacheDir(), "photo.jpg");
        // For the big image 400x300 stays whole, and for the small one it is halved to 200x150; a
        // 1200x900 photo is halved to 600x450 for the big image.
        jpeg(photo, 400, 300);
        assertEquals("400x300", size(photo, true));
        assertEquals("200x150", size(photo, false));
        jpeg(photo, 1200, 900);
        assertEquals("600x450", size(photo, true));
        jpeg(photo, 2000, 1500);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Decoding every fourth pixel turns 2000x1500 into 500x375, and the 90-degree EXIF
        // orientation then turns it into 375x500.
        assertEquals("375x500", size(photo, true));
    }
}
