/*
 * Shows the detail page for one restaurant, held in the static foodItem field, and fills its
 * labels from local comment, rating, favorite, board and coupon data. It then refreshes messages,
 * photos and related blog posts from the network. onCreate calls uiInit, which binds the views and
 * wires the click listeners, and then starts background loads whose Handler and HTTP callbacks
 * write into msgArr and the image and food-note views. User actions open other activities or
 * dialogs, and most of them log an analytics event first. The caller must set foodItem before
 * starting this activity, and several target activities also receive their data through static
 * fields set just before startActivity.
 */
package com.pelrovel.app.delicacy.store_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.ad.InterAdHelper;
import com.pelrovel.app.delicacy.ad.NativeAdHelper;
import com.pelrovel.app.delicacy.billing.BoardEditActivity;
import com.pelrovel.app.delicacy.billing.BoardInfoHelper;
import com.pelrovel.app.delicacy.billing.ItemBoardInfoPOJO;
import com.pelrovel.app.delicacy.common.AlertDialogHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.MapUtils;
import com.pelrovel.app.delicacy.common.OpenTimeHelper;
import com.pelrovel.app.delicacy.common.PermissionHelper;
import com.pelrovel.app.delicacy.common.PhoneCallUtils;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.common.UserAccountHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.coupon.CouponInfoHelper;
import com.pelrovel.app.delicacy.coupon.CouponItemDetailInfoActivity;
import com.pelrovel.app.delicacy.coupon.CouponItemPojo;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.favorite.FavoriteSyncHelper;
import com.pelrovel.app.delicacy.foodnote.FoodNoteItem;
import com.pelrovel.app.delicacy.foodnote.FoodNoteSearchResultActivity;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.message.MenuActivity;
import com.pelrovel.app.delicacy.message.UserMsgActivity;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.photo.CameraActivity;
import com.pelrovel.app.delicacy.photo.GalleryActivity;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodDetailActivity extends GAnalyticBaseActivity{

    /**
     * The store shown on this page. It is static, so the launching screen assigns it before
     * startActivity and nearly every method here reads it. onCreate and onRestart finish the page
     * when it is null.
     */
    public static ItemPOJO foodItem = null;
    /**
     * Both counts are read from UserCommentHandler in onCreate. doShowMsg compares the stored
     * message count with the current one to decide whether the cached msgArr still matches what
     * the server holds.
     */
    private int originalMsgNum = 0 , originalPhotoNum = 0;
    /**
     * msgArr stays null until the message callback in doGetMsgAndPhotoInBackground delivers a
     * parsed list. onDestroy clears both lists.
     */
    private List<Map<String , String>> msgArr = null , photosInfoArr = null;
    /**
     * Error-report codes passed from showChooseErrorTypeDialog through showSendConfirmDialog to
     * sendErrorStr. Each method compares against all three, so the values must stay distinct.
     */
    private int ERROR_TYPE_DUPLICATE = 0;
    private int ERROR_TYPE_SHUTDOWN = 1;
    private int ERROR_TYPE_MAP_ERROR = 2;
    private ScrollView scrollView = null;
    /**
     * Only one of the two star views is visible at a time: gray when the store is not a favorite,
     * yellow when it is, with the yellow star's alpha set from the favorite type.
     */
    private View btnStarGray = null;
    private View btnStarYellow = null;
    private TextView btnItemBoard = null;
    private TextView textName = null , textMenu = null , textPhone = null , textOpentime = null
            , textOpentimeStatus = null
            , textRemark = null , textAddress = null , textPrice = null , textThumbNum = null
            , textPhotoNum = null , textFoodNoteTitle = null , textFoodNoteAuthor = null
            , textFoodNoteDate = null
            , textFoodNote = null
            , textUserMsgCount = null , textUserMsgContent = null , textUserMsgName = null
            , textUserMsgTime = null;
    private ImageView foodNoteImage = null;
    private ImageView titleImage = null;
    private ImageView itemImage = null;
    private View itemImageContainer = null , foodNoteView = null;
    private TextView textScore = null;
    private RatingBar userRatingBar = null;
    private View menuContainer = null , phoneContainer = null , remarkContainer = null
            , addressContainer = null
            , userMsgContainer = null
            , userMsgContentContainer = null;
    private View boardInfoContainer = null;
    private ImageView imgBg = null;
    private RatingBar ratingBar = null;
    /**
     * Mirrors which star is showing. uiInit sets it from FavoriteManager, and the favorite dialog
     * updates it after each choice.
     */
    private boolean isFavorite = false;
    private AdView adView;
    /**
     * Read from the launching intent. When true, DoShowCouponInfo finishes this page instead of
     * opening another coupon detail page.
     */
    private boolean isFromCoupon = false;
    private View foodNoteAuthorContainer = null;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message m) {
            if(m.obj != null){

            }
        }
    };
    /**
     * Logs the event and then builds a web search URL from the store name plus a fixed suffix. It
     * opens that URL in the in-app browser with FROM_TYPE 103 and closes this page. The network
     * check runs before the event, but the empty-name check runs after it, so an event can be
     * logged without any navigation.
     */
    private void doSearchMoreFoodnote(String storeName){
        if(!ErrorHelper.checkNetworkWithToast(FoodDetailActivity.this)){
            return;
        }
        Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("v2_detail_page")
                .setAction("detail_searchMoreFoodNoteOnGoogle")
                .setLabel("detail_searchMoreFoodNoteOnGoogle")
                .setValue(0)
                .build());
        if(storeName == null || storeName.length() == 0){
            return;
        }
        // Example: the name Noodle House gives the key "Noodle House 網誌". URLEncoder turns the
        // spaces into '+' and the CJK characters into percent-escaped UTF-8 bytes. Every Java
        // platform must support UTF-8, so the catch only guards the checked exception, and on
        // failure the unencoded key is used.
        String key = storeName + " 網誌";
        String encKey = key;
        try {
            encKey = URLEncoder.encode(key, "utf-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        String url = "https://www.google.com.tw/search?hl=zh-TW&q=" + encKey;
        Intent intent = new Intent(FoodDetailActivity.this, BrowserActivity.class);
        intent.putExtra("FROM_TYPE", 103);
        intent.putExtra("url", url);
        startActivity(intent);
        // Finishing removes this page from the back stack, so leaving the browser does not return
        // here.
        finish();
    }

    /**
     * Public and taking a View, which is the signature an android:onClick layout attribute needs.
     * It searches with the current store's name.
     */
    public void DoClickMoreFoodNote(View v){
        doSearchMoreFoodnote(foodItem.getName());
    }

    /**
     * Opens the related food notes. When more than one note exists, every note is serialized with
     * toString and sent to the search-result list as type 5. A single note opens directly in a
     * browser. The title check reads text that updateFoodNoteUI rewrites for promotional notes, so
     * it only works after that method has run, which holds because the click listener is set
     * there.
     */
    private void toFoodNotePage(FoodNoteItem foodNoteItem , List<FoodNoteItem> foodNoteItemList){
         if(textFoodNoteTitle.getText().toString().contains("優惠")){
             Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
             t.send(new HitBuilders.EventBuilder()
                     .setCategory("v2_detail_page")
                     .setAction("to_foodnote_page_gomaji")
                     .setLabel(foodItem.getName())
                     .setValue(0)
                     .build());
         }else{
             Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
             t.send(new HitBuilders.EventBuilder()
                     .setCategory("v2_detail_page")
                     .setAction("to_foodnote_page_normal")
                     .setLabel(foodItem.getName())
                     .setValue(0)
                     .build());
         }
        Intent searchResultIntent = null;
        // Example: three notes pass three strings to FoodNoteSearchResultActivity, and one note
        // falls to the else branch. An empty list cannot reach here, because updateFoodNoteUI
        // returns before wiring the listener when there are no notes.
        if(foodNoteItemList.size() > 1){
            searchResultIntent = new Intent(this , FoodNoteSearchResultActivity.class);
            ArrayList<String> itemList = new ArrayList<String>();
            for(FoodNoteItem item : foodNoteItemList){
                itemList.add(item.toString());
            }
            searchResultIntent.putExtra("type", 5);
            searchResultIntent.putExtra("store_name", foodItem.getName());
            searchResultIntent.putStringArrayListExtra("itemList", itemList);
        }else{
            // A promotional single note opens in the external browser through CommonUtils and
            // returns early, skipping the startActivity below.
            if(this.textFoodNoteTitle.getText().toString().contains("優惠")){
                CommonUtils.openBrowser(FoodDetailActivity.this , foodNoteItem.get("link"));
                return ;
            }else{
                // A regular single note opens in the in-app browser with FROM_TYPE 102. It carries
                // the note link, store address, restaurant and note ids, the serialized note and
                // its title.
                searchResultIntent = new Intent(this ,
                        BrowserActivity.class);
                searchResultIntent.putExtra("url", foodNoteItem.get("link"));
                searchResultIntent.putExtra("address", foodItem.getAddress());
                searchResultIntent.putExtra("id", foodNoteItem.get("restaurant_id"));
                searchResultIntent.putExtra("note_id", foodNoteItem.get("id"));
                searchResultIntent.putExtra("FROM_TYPE", 102);
                searchResultIntent.putExtra("item_str", foodNoteItem.toString());
                searchResultIntent.putExtra("note_title", foodNoteItem.get("title"));
            }
        }
        // A failed launch, such as no matching activity, is printed and ignored, so the user stays
        // on this page.
        try {
            startActivity(searchResultIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_detail_layout);
        Log.e("kerker" , "FoodDetailActivity");
        if(getIntent() != null) {
            isFromCoupon = getIntent().getBooleanExtra("isFromCoupon" , false);
        }
        ActionBar action = getSupportActionBar();
        if(action != null){
            action.setTitle( " 店家資訊");
        }
        if(foodItem == null){
            finish();
        }
        // uiInit must run before the background loads start, because their callbacks write into
        // views it binds. Any exception during setup closes the page.
        try {
            uiInit();
            originalMsgNum = UserCommentHandler.getSingleMsgNum(foodItem.getIndex());
            originalPhotoNum = UserCommentHandler.getPhotosNum(foodItem.getIndex());
            doGetMsgAndPhotoInBackground(foodItem);
        }catch(Exception ex){
            ex.printStackTrace();
            finish();
        }
        // setup facebook share
        callbackManager = CallbackManager.Factory.create();
        // The dialog's results are delivered through callbackManager, which onActivityResult
        // feeds. Success and cancel show a toast, and all three outcomes log an analytics event.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Toast.makeText(FoodDetailActivity.this , "恭喜您又攻略一間好餐廳" , Toast.LENGTH_LONG).show();
                        Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("share_on_facebook")
                                .setAction("share_on_facebook_success")
                                .setLabel(foodItem.getName())
                                .setValue(0)
                                .build());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(FoodDetailActivity.this , "已取消" , Toast.LENGTH_LONG).show();
                        Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("share_on_facebook")
                                .setAction("share_on_facebook_cancel")
                                .setLabel("good")
                                .setValue(0)
                                .build());
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("share_on_facebook")
                                .setAction("share_on_facebook_error")
                                .setLabel("good")
                                .setValue(0)
                                .build());
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Created in onCreate, which is why onActivityResult checks it for null before forwarding.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook SDK match the returning result to the callback registered
        // in onCreate. Without this call, the share callbacks would never fire.
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_page, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the four handled menu ids. Any other id is passed to the superclass,
        // whose answer is returned instead.
        boolean flag = true;
        switch(item.getItemId()) {
            case R.id.menu_item_share:
                share(foodItem);
                break ;
            case R.id.menu_item_route:
                showRouteOnGoogleMap(foodItem);
                break ;
            case R.id.menu_item_copy_name:
                CommonUtils.copyInfo(getBaseContext(), foodItem.getName());
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("detail_menu")
                        .setLabel("detail_copy_name")
                        .setValue(0)
                        .build());
                break ;
            case R.id.menu_item_copy_address:
                CommonUtils.copyInfo(getBaseContext() , foodItem.getAddress());
                Tracker t2 = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
                t2.send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("detail_menu")
                        .setLabel("detail_copy_address")
                        .setValue(0)
                        .build());
                break ;
            default:
                flag = super.onOptionsItemSelected(item);
                break ;
        }
        return flag;
    }

    /**
     * Logs the route event and hands only the address to MapUtils for directions. Coordinates are
     * not used here, unlike the address-row click.
     */
    private void showRouteOnGoogleMap(ItemPOJO foodItem) {
        Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("v2_detail_page")
                .setAction("detail_menu")
                .setLabel("detail_showRouteOnGoogleMap")
                .setValue(0)
                .build());
        MapUtils.showRouteOnGoogleMap(this , foodItem.getAddress());
    }

    private static final int MENU_ROUTE = 0;
    private static final int MENU_SHARE = 1;
    /**
     * Binds every view and fills each section. It prefers values from UserCommentHandler and falls
     * back to the fields of foodItem when those are empty or zero. Rows whose text is empty or the
     * marker 無 are hidden. It declares Exception so that onCreate's catch can close the page on
     * any failure.
     */
    private void uiInit() throws Exception{
        scrollView = (ScrollView) findViewById(R.id.detail_page_item_info_container);
        foodNoteView = findViewById(R.id.detail_page_food_note_container);
        btnItemBoard = (TextView)findViewById(R.id.detail_page_item_board_info);
        btnStarGray = findViewById(R.id.food_star_img_black);
        btnStarYellow = findViewById(R.id.food_star_img);
        textName = (TextView) findViewById(R.id.detail_page_item_info_name);
        textMenu = (TextView) findViewById(R.id.detail_page_item_info_menu);
        textPhone = (TextView) findViewById(R.id.detail_page_item_info_phone);
        textOpentime = (TextView) findViewById(R.id.detail_page_item_info_opentime);
        textOpentimeStatus = (TextView) findViewById(R.id.detail_page_item_info_opentime_status);
        textRemark = (TextView) findViewById(R.id.detail_page_item_info_remark);
        textAddress = (TextView) findViewById(R.id.detail_page_item_info_address);
        textPrice = (TextView) findViewById(R.id.detail_page_item_price);
        textThumbNum = (TextView) findViewById(R.id.detail_page_item_thumb_num);
        textPhotoNum = (TextView) findViewById(R.id.detail_page_item_info_img_photo_num);
        textScore = (TextView)this.findViewById(R.id.detail_page_item_score);
        userRatingBar = (RatingBar)this.findViewById(R.id.promote_user_ratingbar);
        textFoodNoteTitle = (TextView)this.findViewById(R.id.text_food_note);
        foodNoteImage = (ImageView)this.findViewById(R.id.img_food_note);
        textFoodNote = (TextView)this.findViewById(R.id.detail_page_item_food_note);
        textFoodNoteAuthor = (TextView)this.findViewById(R.id.tv_food_note_author);
        foodNoteAuthorContainer = this.findViewById(R.id.tv_food_note_author_container);
        textFoodNoteDate = (TextView)this.findViewById(R.id.tv_food_note_date);
        textUserMsgCount = (TextView)this.findViewById(R.id.detail_page_msg_title_text);
        textUserMsgName = (TextView)this.findViewById(R.id.detail_page_item_info_msg_name);
        textUserMsgContent = (TextView)this.findViewById(R.id.detail_page_item_info_msg_content);
        textUserMsgTime = (TextView)this.findViewById(R.id.detail_page_item_info_msg_time);
        itemImage = (ImageView)this.findViewById(R.id.detail_page_item_info_img);
        titleImage = (ImageView)this.findViewById(R.id.detail_page_title_img);
        itemImageContainer = this.findViewById(R.id.detail_page_item_info_img_container);
        menuContainer = this.findViewById(R.id.detail_page_menu_container);
        phoneContainer = this.findViewById(R.id.detail_page_phone_container);
        remarkContainer = this.findViewById(R.id.detail_page_remark_container);
        addressContainer = this.findViewById(R.id.detail_page_address_container);
        userMsgContainer = this.findViewById(R.id.detail_page_msg_container);
        userMsgContentContainer = this.findViewById(R.id.detail_page_msg_content_container);
        boardInfoContainer = this.findViewById(R.id.detail_page_item_board_info_container);
        imgBg = (ImageView)this.findViewById(R.id.detail_page_item_info_img_default);
        ratingBar = (RatingBar)this.findViewById(R.id.food_detail_info_ratingbar);
        // A local rating of 0 means none is stored, so the store's own rating string is parsed
        // instead. A non-numeric string yields 0.
        int rating = UserCommentHandler.getRatingByIndex(foodItem.getIndex());
        if(rating == 0){
            try{
                rating = Integer.parseInt(foodItem.getRating());
            }catch(NumberFormatException e){
                e.printStackTrace();
                rating = 0;
            }
        }
        // Ratings are on a scale twice the bar's, so a rating of 7 shows 3.5 stars.
        ratingBar.setRating((float)rating / 2);
        adInit();
        textName.setText(foodItem.getName());
        // The menu row is hidden when the text is empty or exactly 無. The phone check below hides
        // its row when the text merely contains 無.
        if(foodItem.getMenu().length() == 0 || foodItem.getMenu().equals("無")){
            menuContainer.setVisibility(View.GONE);
        }else {
            textMenu.setText(foodItem.getMenu());
        }
        if(foodItem.getPhone().length() == 0 || foodItem.getPhone().contains("無")){
            phoneContainer.setVisibility(View.GONE);
        }else {
            textPhone.setText(foodItem.getPhone());
        }
        // When open time is missing, both labels are cleared but the row stays visible.
        if(foodItem.getOpenTime().length() == 0 || foodItem.getOpenTime().equals("無")){
            textOpentime.setText("");
            textOpentimeStatus.setText("");
        }else {
            textOpentime.setText(foodItem.getOpenTime());
            String openTimeStr = OpenTimeHelper.getOpenStatusString(getBaseContext() , foodItem.getOpenTime());
            textOpentimeStatus.setText(openTimeStr);
            // The status colour is chosen by substring: green when the string from OpenTimeHelper
            // contains 營業中, red for any other text.
            if(openTimeStr.contains("營業中")){
                textOpentimeStatus.setTextColor(getResources().getColor(R.color.green));
            }else{
                textOpentimeStatus.setTextColor(getResources().getColor(R.color.red));
            }
        }
        if(foodItem.getRemark().length() == 0 || foodItem.getRemark().equals("無")){
            remarkContainer.setVisibility(View.GONE);
        }else {
            textRemark.setText(foodItem.getRemark());
        }
        textAddress.setText(foodItem.getAddress());
        // A locally stored price string is shown as it is. The fallback from foodItem gets the
        // unit 元 appended. Example: "150" becomes "均價：150元". When both are empty, the label is
        // hidden.
        String priceStr = UserCommentHandler.getItemPriceStr(foodItem.getIndex());
        if(priceStr.length() == 0){
            priceStr = foodItem.getPrice();
            if(priceStr.length() != 0){
                priceStr = priceStr + "元";
            }
        }
        if(priceStr.length() != 0){
            textPrice.setText("均價：" + priceStr);
        }else{
            textPrice.setVisibility(View.GONE);
        }
        // With photos, the label shows the count, for example "看 12+ 張照片". Without them, Glide
        // loads the placeholder into itemImage and shows a generic prompt. The photo callback may
        // later replace that image.
        int photoNum = UserCommentHandler.getPhotosNum(foodItem.getIndex());
        if(photoNum > 0) {
            textPhotoNum.setText("看 " + photoNum + "+ 張照片");
        }else{
            Glide.with(this)
                .load(R.drawable.no_photo)
                .centerCrop()
                .placeholder(R.drawable.no_photo)
                .crossFade()
                .into(itemImage);
            textPhotoNum.setText("點擊看更多");
        }
        // Falls back to a score built from the parsed store rating. A parse failure leaves it
        // empty, which later blanks textScore.
        String scoreStr = UserCommentHandler.getDisplayStoreScoreByIndex(foodItem.getIndex());
        if(scoreStr.length() == 0){
            try {
                scoreStr = UserCommentHandler.getDisplayStoreScore(Integer.parseInt(foodItem.getRating()));
            }catch(NumberFormatException e){
                e.printStackTrace();
                scoreStr = "";
            }
        }
        // When there are no local comments, the counts come from foodItem and are summed. Example:
        // 5, 2 and 1 give a total of 8, and the conclusion is built from the rating and 8. Any
        // parse failure zeroes all three counts and clears the conclusion.
        int totalNum = UserCommentHandler.getTotalCommentNumber(foodItem.getIndex());
        int goodNum = UserCommentHandler.getThumbsGoodNum(foodItem.getIndex());
        int normalNum = UserCommentHandler.getThumbsNormalNum(foodItem.getIndex());
        int notGoodNum = UserCommentHandler.getThumbsNotGoodNum(foodItem.getIndex());
        String conclusionStr = UserCommentHandler.getConclusionStrByIndex(foodItem.getIndex());
        if(totalNum == 0){
            try {
                goodNum = Integer.parseInt(foodItem.getGoodNum());
                normalNum = Integer.parseInt(foodItem.getNormalNum());
                notGoodNum = Integer.parseInt(foodItem.getNotGoodNum());
                totalNum = goodNum + normalNum + notGoodNum;
                conclusionStr = UserCommentHandler.getConclusionStr(Integer.parseInt(foodItem.getRating()) , totalNum);
            }catch(NumberFormatException e){
                e.printStackTrace();
                goodNum = 0;
                normalNum = 0;
                notGoodNum = 0;
                conclusionStr = "";
            }
        }
        // The score is followed by the conclusion. When the score is empty, the label is blank
        // even if a conclusion exists.
        if(scoreStr.length() == 0){
            textScore.setText("");
        }else {
            textScore.setText(scoreStr + " " + conclusionStr);
        }
        // Blank when all three counts are zero; otherwise, for example, "5讚 2普 1再加油".
        if(goodNum == 0 && normalNum == 0 && notGoodNum == 0){
            textThumbNum.setText("");
        }else {
            textThumbNum.setText(goodNum + "讚 " + normalNum + "普 " + notGoodNum + "再加油");
        }
        UserCommentHandler.updateUserRatingBar(this, foodItem.getIndex(), userRatingBar);
        // Favorite type 0 means not a favorite. Any other value shows the yellow star with an
        // alpha chosen by that type.
        int starPoint = FavoriteManager.getFavoriteType(this , foodItem.getIndex());
        if(starPoint == 0){
            // not favorite
            isFavorite = false;
            btnStarYellow.setVisibility(View.GONE);
            btnStarGray.setVisibility(View.VISIBLE);
        }else{
            // favorite
            isFavorite = true;
            btnStarYellow.setVisibility(View.VISIBLE);
            // View.setAlpha exists only from API 11, so older devices show the yellow star at full
            // opacity.
            if(DeviceUtils.getSDKVersion() >= 11) {
                btnStarYellow.setAlpha(FavoriteManager.getFavImgAlpha(starPoint));
            }
            btnStarGray.setVisibility(View.GONE);
        }

        // Board info with non-blank text takes priority and can also replace the menu text.
        // Otherwise the store's bundle info is shown when present. In any other case, the
        // container keeps the visibility set in the layout.
        ItemBoardInfoPOJO pojo = BoardInfoHelper.getBoardInfoPOJOById(foodItem.getIndex());
        if(pojo != null && !pojo.getBoardInfo().trim().isEmpty()){
            boardInfoContainer.setVisibility(View.VISIBLE);
            btnItemBoard.setText(pojo.getBoardInfo());

            if(pojo.getMenuInfo().trim().length() != 0) {
                textMenu.setText(pojo.getMenuInfo());
            }else{
                textMenu.setText(foodItem.getMenu());
            }
        } else if(foodItem.getBundleInfo().length() != 0){
            boardInfoContainer.setVisibility(View.VISIBLE);
            btnItemBoard.setText(foodItem.getBundleInfo());
        }

        // The listener is attached whether or not the board row is visible. A tap logs the store
        // index and goes through doClickBoardinfo's permission check.
        btnItemBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("do_click_boardInfo")
                        .setLabel(foodItem.getIndex())
                        .setValue(0)
                        .build());
                doClickBoardinfo();
            }
        });

        // When coupons are enabled and this store has one, the coupon row appears and the board
        // row is hidden, so the coupon takes the board's place. DoShowCouponInfo relies on the row
        // being shown only when the lookup returned a coupon.
        if(EnvProperty.isCouponEnable){
            CouponItemPojo couponPojo = CouponInfoHelper.getCouponInfoPOJOByStoreId(foodItem.getIndex());
            if(couponPojo != null){
                findViewById(R.id.coupon_container).setVisibility(View.VISIBLE);
                TextView text = (TextView)findViewById(R.id.foods_list_item_coupon_name);
                text.setText("食在Go購 " + CouponInfoHelper.getDiscountText(couponPojo));
                boardInfoContainer.setVisibility(View.GONE);
            }else {
                findViewById(R.id.coupon_container).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.coupon_container).setVisibility(View.GONE);
        }

        // Both stars open the same favorite-type dialog, which swaps their visibility after a
        // choice.
        btnStarGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSetStarPointDialog(foodItem.getIndex());
            }
        });
        btnStarYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSetStarPointDialog(foodItem.getIndex());
            }
        });
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMakePhoneCallDialog(foodItem);
            }
        });
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("detail_showMenu")
                        .setLabel("detail_showMenu")
                        .setValue(0)
                        .build());

                doShowMenu(foodItem);
            }
        });
        userMsgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message screen needs the network, so offline taps stop here with a toast and
                // log nothing.
                if (!ErrorHelper.checkNetworkWithToast(FoodDetailActivity.this)) {
                    return ;
                }
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("detail_showMsg")
                        .setLabel("detail_showMsg")
                        .setValue(0)
                        .build());
                doShowMsg(foodItem);
            }
        });
        itemImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("detail_viewPhoto")
                        .setLabel("detail_viewPhoto")
                        .setValue(0)
                        .build());
                toPhotoGridActivity(foodItem);
            }
        });
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("detail_showOnGoogleMap")
                        .setLabel("detail_showOnGoogleMap")
                        .setValue(0)
                        .build());
                // Shows the store on a map using its name, address and coordinates.
                MapUtils.showOnGoogleMap(FoodDetailActivity.this , foodItem.getName() , foodItem.getAddress() ,
                        foodItem.getLatitude() , foodItem.getLongtude());
            }
        });
        // Copies the address to the clipboard. Returning true consumes the long press, so the
        // normal click that opens the map does not also fire.
        addressContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CommonUtils.copyInfo(getBaseContext() , foodItem.getAddress());
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("detail_long_click")
                        .setLabel("detail_copy_address")
                        .setValue(0)
                        .build());
                return true;
            }
        });
    }

    /**
     * The large native ad view is a shared instance from NativeAdHelper and may still be attached
     * to another layout. A View can have only one parent, so it is detached before addView.
     * Otherwise addView would throw IllegalStateException.
     */
    private void adInit(){
        if(NativeAdHelper.shouldShowLargeNativeAd()){
            ViewGroup nativeAdViewGroup = (ViewGroup) findViewById(R.id.native_ad_frame);
            View nativeAdView = NativeAdHelper.getSingleInstance().getDetailAdView(this);
            if(nativeAdView != null) {
                ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                if (parent != null) {
                    parent.removeView(nativeAdView);
                }
                nativeAdViewGroup.addView(nativeAdView);
                findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
            }
        }
        // The banner is only requested when AdManager allows ads. Its listener shows it on load
        // and hides it on failure.
        adView = (AdView) findViewById(R.id.ad_view);
        if(adView != null) {
            if (AdManager.shouldShowAd(this)) {
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adView.setVisibility(View.GONE);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    private String getStarStr(int starStr){
        if(starStr == 0){
            return "";
        }else {
            return starStr + "";
        }
    }

    /**
     * isAccountMappingIndex decides the outcome. 0 opens the board editor without a confirmation
     * dialog, -1 opens it with one, and any other value shows a no-permission alert. The store and
     * the flag reach BoardEditActivity through its static fields, which must be set before
     * startActivity.
     */
    private void doClickBoardinfo() {
        if(!ErrorHelper.checkNetworkWithToast(this)){
            return ;
        }
        int isEditableType = BoardInfoHelper.isAccountMappingIndex(this , foodItem.getIndex()
                , UserAccountHelper.getUserGoogleAccount(this , true));
        if(isEditableType == 0){
            Intent intent = new Intent();
            intent.setClass(this, BoardEditActivity.class);
            BoardEditActivity.foodItem = foodItem;
            BoardEditActivity.shouldShowConfirmDialog = false;
            startActivity(intent);
        }else if(isEditableType == -1){
            Intent intent = new Intent();
            intent.setClass(this, BoardEditActivity.class);
            BoardEditActivity.foodItem = foodItem;
            BoardEditActivity.shouldShowConfirmDialog = true;
            startActivity(intent);
        }else{
            AlertDialogHelper.showAllert(this , "訊息" , "這不是您綁定的店家，沒有編輯權限");
        }
    }
    /**
     * Informational dialog whose OK button only dismisses it. showSendConfirmDialog shows it after
     * an error report is handed off.
     */
    private void showSendSuccessDialog(){
        new AlertDialog.Builder(this , R.style.AlertDialogTheme)
                .setTitle("訊息")
                .setMessage("已收到您的新增或修正（不會立即生效，請勿重複上傳，謝謝）").setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create().show();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if(foodItem == null){
            finish();
            return;
        }
        ItemBoardInfoPOJO pojo = BoardInfoHelper.getBoardInfoPOJOById(foodItem.getIndex());
        if(pojo != null){
            btnItemBoard.setText(pojo.getBoardInfo());
            if(pojo.getMenuInfo().trim().length() != 0) {
                textMenu.setText(pojo.getMenuInfo());
            }else{
                textMenu.setText(foodItem.getMenu());
            }
            btnItemBoard.setVisibility(View.VISIBLE);
            if(pojo.getBoardInfo().trim().length() != 0
                    && findViewById(R.id.coupon_container).getVisibility() != View.VISIBLE) {
                boardInfoContainer.setVisibility(View.VISIBLE);
            }
        }
    }
    private void checkBoardAd() {
    }
    /**
     * Maps the list position to a favorite type: 0 to 1, 1 to 2, 2 to 3 and 3 to 0, where 0
     * removes the favorite. The order of set_favorite_type_list must match this mapping. Any other
     * position also gives 0.
     */
    private void showSetStarPointDialog(final String index){
        String[] foodComment = getResources().getStringArray(R.array.set_favorite_type_list);
        new   AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("選擇最愛類型")
                .setItems(foodComment, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        int favType = 0;
                        if(which == 0){
                            favType = 1;
                        }else if(which == 1){
                            favType = 2;
                        }else if(which == 2){
                            favType = 3;
                        }else if(which == 3){
                            favType = 0;
                        }
                        // Example: position 1 gives type 2, which logs the event, shows the yellow
                        // star with the alpha for type 2 and hides the gray one. Type 0 shows the
                        // gray star and logs nothing.
                        if(favType == 0){
                            isFavorite = false;
                            btnStarYellow.setVisibility(View.GONE);
                            btnStarGray.setVisibility(View.VISIBLE);
                        }else{
                            Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDetailActivity.this);
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("v2_detail_page")
                                    .setAction("detail_setAsFavorite")
                                    .setLabel(favType + "")
                                    .setValue(0)
                                    .build());
                            isFavorite = true;
                            btnStarYellow.setVisibility(View.VISIBLE);
                            if(DeviceUtils.getSDKVersion() >= 11) {
                                btnStarYellow.setAlpha(FavoriteManager.getFavImgAlpha(favType));
                            }
                            btnStarGray.setVisibility(View.GONE);
                        }
                        // The choice is saved even when it is 0, which is how removal is stored
                        // locally.
                        FavoriteManager.setAsFavorite(FoodDetailActivity.this , foodItem , favType);
                        // For a logged-in user, the sync timestamp is set first. Then the whole
                        // local favorite list, not just this store, is uploaded with the user's
                        // token. Otherwise a login prompt appears, and the local change stays
                        // saved.
                        if(UserHelper.isLogin(getBaseContext())){
                            FavoriteSyncHelper.setFavoriteUpdateTime(FoodDetailActivity.this , "fav");
                            FavoriteSyncHelper.setUserFavoriteToCloud(FoodDetailActivity.this
                                    , FavoriteManager.getFavJsonArrFromLocal(FoodDetailActivity.this)
                                    , UserHelper.getSingleInstance().getUserPojo().getUserToken());
                        }else {
                            UserHelper.showPromoteLoginDialog(FoodDetailActivity.this);
                        }
                        Toast.makeText(getBaseContext() , "已完成" , Toast.LENGTH_SHORT).show();
                    }
                })
                .create().show();
    }
    /**
     * Returns silently when offline, unlike the toast-showing checks elsewhere. Otherwise it
     * starts three independent loads for messages, photos and food notes, which can finish in any
     * order and each update their own views. The Handlers are created on the main thread in
     * onCreate, so their handleMessage calls run on the UI thread.
     */
    private void doGetMsgAndPhotoInBackground(final ItemPOJO foodItem){
        if(!ErrorHelper.checkInternetConnection(this)) {
            return ;
        }
        UserCommentHandler.getItemMsgFromServer(foodItem.getIndex(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is expected to be the response string. The parsed list is cached in
                // msgArr for doShowMsg, then drawn, and setMsgToView calls size() on it.
                String msgJson = (String) msg.obj;
                msgArr = UserCommentHandler.parseMsgToList(msgJson);
                setMsgToView(msgArr);

            }
        });
        PhotoHandler.getItemPhotosFromServer(foodItem.getIndex(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String responseStr = (String) msg.obj;
                List<Map<String, String>> tmpPhotoArr = PhotoHandler.parsePhotosResponseToList(responseStr);
                // A null parse result, or an itemImage not yet bound, leaves the current image
                // unchanged.
                if (tmpPhotoArr == null) {
                    return;
                }
                if (FoodDetailActivity.this.itemImage == null) {
                    return;
                }
                try {
                    // Shows the first photo's small image. When the server returns an empty list,
                    // it loads a cover image from a URL built from the store index and food type.
                    // Load errors are printed and the current image stays.
                    if (tmpPhotoArr.size() > 0) {
                        String imgPath = tmpPhotoArr.get(0).get(UserCommentHandler.ITEM_SMALL_IMG);
                        Glide.with(FoodDetailActivity.this)
                            .load(imgPath)
                            .centerCrop()
                            .placeholder(R.drawable.no_photo)
                            .crossFade()
                            .into(FoodDetailActivity.this.itemImage);
                    } else {
                        String url = PhotoHandler.getLoadCoverURL(foodItem.getIndex(), foodItem
                                .getFoodType());
                        PhotoHandler.LoadPhotoIntoView(getBaseContext(),
                                FoodDetailActivity.this.itemImage, url);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        getFoodNoteFromServer();
    }

    /**
     * Requests the blog posts related to this store's index. A JSON-array response goes to
     * updateFoodNoteUI. A failure changes nothing, so the food-note section keeps its layout
     * state. Only the JSONArray overloads are overridden, so other response shapes fall to the
     * handler's defaults.
     */
    private void getFoodNoteFromServer() {
        String url = "http://foodapp.example/api/blogs/related?id=" + foodItem.getIndex();
        HttpRestClient.get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("QQQQ" , "xxxxxxx foodNoteList: " + response);
                updateFoodNoteUI(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Turns each JSON object into a FoodNoteItem and shows the first one. With no items, it loads
     * the default header image and leaves the section as it is. Any exception, from parsing or
     * from the substring below, abandons the remaining updates.
     */
    private void updateFoodNoteUI(JSONArray array){
        final List<FoodNoteItem> foodNoteItemList = new ArrayList<FoodNoteItem>();
        try {
            for(int index = 0 ; index < array.length() ; index ++){
                JSONObject o = array.getJSONObject(index);
                FoodNoteItem item = new FoodNoteItem(o);
                foodNoteItemList.add(item);
            }
            if(foodNoteItemList == null || foodNoteItemList.size() == 0){
                Glide.with(this)
                    .load(R.drawable.detail_tilte_image_defult400x200)
                    .fitCenter()
                    .crossFade()
                    .into(titleImage);
                return ;
            }
            foodNoteView.setVisibility(View.VISIBLE);
            final FoodNoteItem item = foodNoteItemList.get(0);
            // The Facebook share button is only managed when coupons are disabled. It shows for
            // stores whose source contains 月費 and shares the first note.
            if(!EnvProperty.isCouponEnable) {
                if (foodItem != null && foodItem.getSource().contains("月費")) {
                    findViewById(R.id.share_to_facebook).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_to_facebook).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showShareToFacebookDialog(item);
                        }
                    });
                } else {
                    findViewById(R.id.share_to_facebook).setVisibility(View.GONE);
                }
            }
            textFoodNote.setText(item.get("title"));
            textFoodNoteAuthor.setText(item.get("author"));
            // Keeps the first ten characters of the publish time. A shorter string throws
            // StringIndexOutOfBoundsException, which the outer catch takes, so the image and
            // click-listener setup below are skipped.
            textFoodNoteDate.setText(new String(item.get("publictime").substring(0, 10)));
            // Notes whose author contains a fixed marker get the promotional style: red title, no
            // author or date, three lines of text. toFoodNotePage later detects that style through
            // the title text set here.
            if (item.get("author").contains("GOMAJI")) {
                textFoodNoteTitle.setText("優惠中！即買即用");
                textFoodNoteTitle.setTextColor(0xffff0000);
                foodNoteAuthorContainer.setVisibility(View.GONE);
                textFoodNote.setLines(3);
                textFoodNoteDate.setVisibility(View.GONE);
            } else {
                final int foodNoteItemCount = foodNoteItemList.size();
                // Extends the title from its current text, so it assumes this runs once per page.
                // Example: four notes append "4篇".
                textFoodNoteTitle.setText(textFoodNoteTitle.getText().toString() + foodNoteItemCount + "篇");
                foodNoteAuthorContainer.setVisibility(View.VISIBLE);
                textFoodNote.setLines(2);
                textFoodNoteDate.setVisibility(View.VISIBLE);
            }
            // Loads the same note photo twice: a 160 by 160 thumbnail and a 400 by 200 header. A
            // failure is printed and leaves the placeholders.
            try {
                Glide.with(this)
                    .load(item.getPhotoUrl(160 , 160))
                    .fitCenter()
                    .placeholder(R.drawable.no_photo)
                    .crossFade()
                    .into(foodNoteImage);
                Glide.with(this)
                    .load(item.getPhotoUrl(400, 200))
                    .fitCenter()
                    .crossFade()
                    .into(titleImage);
            }catch(Exception e ){
                e.printStackTrace();
            }
            // The listener captures the first note and the full list, and toFoodNotePage chooses
            // between them by list size.
            foodNoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toFoodNotePage(item , foodNoteItemList);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The shared link is the note's URL, the title is a fixed prefix plus the store name, and the
     * description is the note title. Nothing is shown when the dialog reports it cannot share link
     * content.
     */
    private void showShareToFacebookDialog(FoodNoteItem item) {
        String link = item.get("link");
        String des = item.get("title");
        String title = "發現好餐廳！" + foodItem.getName();
        ShareLinkContent content = new ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(link))
            .setContentTitle(title)
            .setContentDescription(des)
            .build();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog.show(this, content);
        }
    }

    /**
     * An empty list hides the count and the message row. Otherwise the first message's text, time
     * and nickname are shown with the total, for example "評論3則" for three messages.
     */
    private void setMsgToView(List<Map<String , String>> msgArr){
        if(msgArr.size() == 0){
            textUserMsgCount.setVisibility(View.GONE);
            userMsgContainer.setVisibility(View.GONE);
        }else {
            userMsgContainer.setVisibility(View.VISIBLE);
            textUserMsgContent.setText(msgArr.get(0).get(UserCommentHandler.ITEM_USER_MESSAGE));
            textUserMsgTime.setText(msgArr.get(0).get(UserCommentHandler.SEND_TIME));
            textUserMsgName.setText(msgArr.get(0).get(UserCommentHandler.ITEM_USER_NICKNAME));
            String countStr = "評論" + msgArr.size() + "則";
            textUserMsgCount.setText(countStr);
        }
    }
    private void doShowMsg(ItemPOJO foodItem){
        // When no list has arrived yet, or the local message count changed since the last check,
        // the network is required and the baseline is updated. In that case
        // UserMsgActivity.msgList is not assigned here. Otherwise the cached list is handed over
        // through that static field.
        if(msgArr == null || originalMsgNum != UserCommentHandler.getSingleMsgNum(foodItem.getIndex())) {
            if (!ErrorHelper.checkNetworkWithToast(this)) {
                return;
            }
            originalMsgNum = UserCommentHandler.getSingleMsgNum(foodItem.getIndex());
        }else{
            UserMsgActivity.msgList = msgArr;
        }

        Intent intent = new Intent(this , UserMsgActivity.class);
        intent.putExtra("ITEM_POJO" , foodItem);
        startActivity(intent);
    }
    /**
     * Offline taps only produce the toast. Otherwise a loading dialog stays up until the menu
     * response arrives. The callback dismisses it before parsing and then opens the menu screen.
     */
    private void doShowMenu(final ItemPOJO foodItem){
        if(ErrorHelper.checkNetworkWithToast(this)) {
            LoadingHelper.showLoadingDialog(this);
            UserCommentHandler.getItemMenuFromServer(foodItem.getIndex(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    LoadingHelper.dismissLoadingDialog();
                    String menuJson = (String) msg.obj;
                    List<Map<String, String>> menuArr = UserCommentHandler.parseSuggestionMenuToList(menuJson);
                    showSuggestionMenu(foodItem.getIndex(), foodItem.getName(), menuArr);
                }
            });
        }
    }
    /**
     * Checks the network again, since the response may arrive after connectivity changes. The menu
     * data reaches MenuActivity through its static fields, which are set before the launch.
     */
    protected void showSuggestionMenu(String index, String item_name, List<Map<String, String>> menuList) {
        if(!ErrorHelper.checkNetworkWithToast(this)) {
            return ;
        }
        MenuActivity.index = index;
        MenuActivity.item_name = item_name;
        MenuActivity.menuList = menuList;
        Intent it = new Intent(this, MenuActivity.class);
        startActivity(it);
    }
    /**
     * Opens the camera screen with the store index, after a network check.
     */
    public void doPhotoUpload(){
        if(!ErrorHelper.checkNetworkWithToast(this)) {
            return ;
        }
        Intent intent = new Intent(this , CameraActivity.class);
        intent.putExtra("index" , foodItem.getIndex());
        startActivity(intent);
    }
    /**
     * Opens the gallery with the store index, name and address as extras, after a network check.
     */
    private void toPhotoGridActivity(ItemPOJO foodItem){
        if(!ErrorHelper.checkNetworkWithToast(this)) {
            return ;
        }
        Intent intent;
        intent = new Intent(this ,
                GalleryActivity.class);
        intent.putExtra("INDEX", foodItem.getIndex());
        intent.putExtra("STORE_NAME", foodItem.getName());
        intent.putExtra("ADDRESS", foodItem.getAddress());
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * A phone that is null, empty or equal to the common_none string after trimming gives an info
     * dialog. Otherwise a confirmation dialog appears. On OK, devices that use runtime permissions
     * either call at once when the phone permission is held, or request it with code 4, which
     * onRequestPermissionsResult handles.
     */
    private void showMakePhoneCallDialog(final ItemPOJO foodItem){
        if(foodItem != null){
            final String phoneNum = foodItem.getPhone();
            if(phoneNum == null || phoneNum.length() == 0 || phoneNum.trim().equals(getString(R.string.common_none))){
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle("訊息")
                        .setMessage("目前沒有此店家的電話資料")
                        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }
                ).create().show();
            }else{
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle("撥打電話")
                        .setMessage("確定要撥打？" + phoneNum)
                        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(PermissionHelper.needPermissionGranted()) {
                                    if (PermissionHelper.checkPhonePermission(FoodDetailActivity.this)) {
                                        doMakePhoneCall();
                                    }else {
                                        PermissionHelper.requestPermission(FoodDetailActivity.this , 4);
                                    }
                                }else{
                                    doMakePhoneCall();
                                }
                            }
                        }
                ).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create().show();
            }
        }
    }

    /**
     * Dials the static foodItem's phone through PhoneCallUtils, then logs the call event.
     */
    private void doMakePhoneCall(){
        PhoneCallUtils.makePhoneCall(this , foodItem.getPhone());
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("v2_detail_page")
                        .setAction("make_phone_call")
                        .setLabel("make_phone_call")
                        .setValue(0)
                        .build());
    }
    /**
     * Builds a plain-text share message with name, address, phone, a map link and the app's share
     * link, and passes it to the share dialog. The address is URL-encoded for the map link, so
     * spaces become '+', while the readable address stays unencoded in the text.
     */
    public void share(ItemPOJO foodItem){
        if(!ErrorHelper.checkNetworkWithToast(this)) {
            return ;
        }

        Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,  this);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("v2_detail_page")
                .setAction("detail_menu")
                .setLabel("detail_share")
                .setValue(0)
                .build());

        String storeName = foodItem.getName();
        String address = foodItem.getAddress();
        String phone = foodItem.getPhone();
        String encAddress = address;
        try {
            encAddress = URLEncoder.encode(address,"utf-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        String mapUrl = "https://www.google.com.tw/maps/place/" + encAddress;
        String description = storeName + "\n\n地址：" + address + "\n\n電話：\n" + phone + "\n\n地圖：\n"
                + mapUrl + "\n\n分享自 食在方便 " + EnvProperty.APP_SHARE_LINK  + "\n";
        CommonUtils.showShareDialog(this , description);
    }

    @Override
    public void onBackPressed(){
        Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("IS_PUSH_SINGLE" , false)){
            new AlertDialog.Builder(FoodDetailActivity.this , R.style.AlertDialogTheme)
                    .setTitle(foodItem.getName())
                    .setMessage("是否將此餐廳加入收藏？")
                    .setPositiveButton("加入收藏", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            showSetStarPointDialog(foodItem.getIndex());
                        }
                    })
                    .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    })
                    .create().show();
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        InterAdHelper.getInstance(this).showAd();
        this.photosInfoArr = null;
        this.msgArr = null;
        super.onDestroy();
    }
    /**
     * Positions 0 to 3 match the four labels. 0 opens the correction form with the store passed
     * through a static field. 1 to 3 map to the error-type codes and go through a confirmation
     * dialog. The network is checked after the user picks an option.
     */
    private void showChooseErrorTypeDialog(){
        String[] nearbyRange = {"資料更正" , "店家重複" , "已歇業" , "地圖標示有誤"};
        new AlertDialog.Builder(this , R.style.AlertDialogTheme)
                .setTitle("回報餐廳錯誤")
                .setItems(nearbyRange, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!ErrorHelper.checkNetworkWithToast(FoodDetailActivity.this)) {
                            return ;
                        }
                        switch(which){
                            case 0:
                                // to fill in error data
                                Intent intent = new Intent();
                                intent.setClass(FoodDetailActivity.this , FoodDataErrorReplyAndSuggestionActivity.class);
                                FoodDataErrorReplyAndSuggestionActivity.foodItem = foodItem;
                                startActivity(intent);
                                break ;
                            case 1:
                                // duplicate
                                showSendConfirmDialog(ERROR_TYPE_DUPLICATE);
                                break ;
                            case 2:
                                // shutdown
                                showSendConfirmDialog(ERROR_TYPE_SHUTDOWN);
                                break ;
                            case 3:
                                // map error
                                showSendConfirmDialog(ERROR_TYPE_MAP_ERROR);
                                break ;
                        }
                    }
                }).create().show();
    }
    // posts the store error report to the server; returns 0 if the report could not be built
    private int sendErrorStr(int errorType , ItemPOJO item){
        // An unknown type leaves remark null. org.json's put with a null value removes the key, so
        // the report would have no ITEM_REMARK. A return of 1 only means the post was handed to
        // HttpHelper, not that the server accepted it.
        String remark = null;
        if(errorType == ERROR_TYPE_DUPLICATE){
            remark = "店家重複";
        }else if(errorType ==ERROR_TYPE_SHUTDOWN){
            remark = "結束營業";
        }else if(errorType == ERROR_TYPE_MAP_ERROR){
            remark = "地圖錯誤";
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("ITEM_TYPE", "MODIFICATION");
            obj.put("VERSION", CommonUtils.getCurrentVersionName(this));
            obj.put("ITEM_ORIGINAL", "");
            obj.put("DEVICE_ID", DeviceUtils.getDeviceGUID(this));
            obj.put("_id", item.getIndex());
            obj.put("ITEM_COUNTY", item.getCounty());
            obj.put("ITEM_SECTION", item.getSection());
            obj.put("ITEM_NAME", item.getName());
            obj.put("ITEM_PHONE", item.getPhone());
            obj.put("ITEM_ADDRESS", item.getAddress());
            obj.put("ITEM_MENU", item.getMenu());
            obj.put("ITEM_OPEN_TIME", item.getOpenTime());
            obj.put("ITEM_REMARK", remark);
            obj.put("ITEM_COMMENT", item.getSource());
            obj.put("ITEM_FOODTYPE", item.getFoodType());
        }catch(JSONException e){
            e.printStackTrace();
            return 0;
        }
        HttpHelper.postData(this , obj.toString() , "http://foodapp.example/food/report.php" , true);
        return 1;
    }
    /**
     * The duplicate and shutdown types get their own questions, and the map-error type appends a
     * note to the default text. OK sends the report through sendErrorStr and then shows the
     * success dialog. Cancel only dismisses.
     */
    private void showSendConfirmDialog(final int type){
        String msg = "您確定要送出嗎？";
        if(type == ERROR_TYPE_DUPLICATE){
            msg = "是否確定此店家重覆？";
        }else if(type == ERROR_TYPE_SHUTDOWN){
            msg = "是否確定此店家已歇業？";
        }else if(type == ERROR_TYPE_MAP_ERROR){
            msg += "（地圖標示有誤）";
        }
        new AlertDialog.Builder(this ,R.style.AlertDialogTheme).setTitle(getString(R.string.send_confirm_dialog_title))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(type == ERROR_TYPE_DUPLICATE) {
                            sendErrorStr(ERROR_TYPE_DUPLICATE , foodItem);
                        }else if(type == ERROR_TYPE_SHUTDOWN){
                            sendErrorStr(ERROR_TYPE_SHUTDOWN , foodItem);
                        }else if(type == ERROR_TYPE_MAP_ERROR){
                            sendErrorStr(ERROR_TYPE_MAP_ERROR , foodItem);
                        }
                        showSendSuccessDialog();
                    }
                }
        ).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create().show();
    }

    /**
     * Finishes directly, bypassing onBackPressed and its favorite prompt for push launches.
     */
    public void DoGoBack(View view) {
        finish();
    }

    private void copyAddress(ItemPOJO item){
        String address = item.getAddress();
        android.text.ClipboardManager myClipBoard = (android.text.ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
        myClipBoard.setText(address);
        Toast.makeText(getBaseContext() , "店家地址已複製" , Toast.LENGTH_SHORT).show();
    }

    private void copyName(ItemPOJO item){
        String address = item.getName();
        android.text.ClipboardManager myClipBoard = (android.text.ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
        myClipBoard.setText(address);
        Toast.makeText(getBaseContext() , "店家名稱已複製" , Toast.LENGTH_SHORT).show();
    }

    /**
     * The coupon lookup is used without a null check. That works because the coupon row is only
     * visible when the same lookup in uiInit returned a coupon. The pojo and its id are passed as
     * extras.
     */
    public void DoShowCouponInfo(View view) {
        if(isFromCoupon){
            finish();
            return ;
        }else{
            Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,this);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("v2_detail_page")
                    .setAction("DoShowCouponInfo")
                    .setLabel(foodItem.getName())
                    .setValue(0)
                    .build());
            CouponItemPojo couponPojo = CouponInfoHelper.getCouponInfoPOJOByStoreId(foodItem.getIndex());
            Intent intent = new Intent(this , CouponItemDetailInfoActivity.class);
            intent.putExtra("coupon_pojo" , couponPojo);
            intent.putExtra("coupon_index" , couponPojo.getINFO_COUPON_ID());
            startActivity(intent);
        }
    }

    /**
     * The rating dialog receives textScore and userRatingBar, so it can update this page's score
     * label and user rating.
     */
    public void DoGiveComment(View view) {
        if(ErrorHelper.checkNetworkWithToast(this)) {
            Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("v2_detail_page")
                    .setAction("detail_writeMsg")
                    .setLabel("detail_writeMsg")
                    .setValue(0)
                    .build());
            UserCommentHandler.showSetThumbDialog(this, foodItem, textScore, userRatingBar,
                null , false , true);
        }
    }

    /**
     * Logs the event and opens the camera after a network check.
     */
    public void DoUploadPhoto(View view) {
        if(ErrorHelper.checkNetworkWithToast(this)) {
            Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("v2_detail_page")
                    .setAction("detail_uploadPhoto")
                    .setLabel("detail_uploadPhoto")
                    .setValue(0)
                    .build());
            doPhotoUpload();
        }
    }

    /**
     * Logs the event and opens the error-type picker after a network check.
     */
    public void DoErrorReply(View view) {
        if(ErrorHelper.checkNetworkWithToast(this)) {
            Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("v2_detail_page")
                    .setAction("detail_menu")
                    .setLabel("detail_errorReply")
                    .setValue(0)
                    .build());
            showChooseErrorTypeDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 4 matches the request made in showMakePhoneCallDialog. The call is placed only when
        // the first result is a grant. A denial or an empty result array is just logged.
        switch(requestCode){
            case 4:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("QQQQ" , "xxxxxxxx permisions granted");
                    doMakePhoneCall();
                }else{
                    Log.e("QQQQ" , "xxxxxxxx permisions deny");
                }
            break;
            default:
                break;
        }
    }
}
