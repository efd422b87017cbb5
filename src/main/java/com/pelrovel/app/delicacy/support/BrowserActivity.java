/*
 * Shows a web page in an in-app WebView, picking the start URL and toolbar title from the intent's
 * FROM_TYPE extra: a Google search for a keyword, a note article, a photo search page, or any
 * given URL. onCreate reads the intent, sets up the WebView with JavaScript off, and clears cache,
 * history and cookies before the first load; onDestroy clears them again and frees the WebView.
 * The WebViewClient and onKeyDown share the isBackClicked flag and the view's tag, which holds the
 * last finished URL, so a blank page reached by going back is skipped. The options menu depends on
 * fromType, and its items lead to sharing, map directions, a store detail screen, favorite marking
 * or a follow-up search.
 */
package com.pelrovel.app.delicacy.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DbHelper;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.FoodListUtils;
import com.pelrovel.app.delicacy.common.MapUtils;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.favorite.BlogFavoriteManager;
import com.pelrovel.app.delicacy.foodnote.FoodNoteHelper;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.photo.CameraActivity;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;

public class BrowserActivity
        extends GAnalyticBaseActivity {

    private String LOG_TAG = "AndroidWebViewActivity";
    private WebView myWebView;
    private ProgressBar horizontalProgress;
    /**
     * Set by onKeyDown just before goBack and reset at the end of every onPageFinished, so it
     * marks only the load caused by one back press.
     */
    private boolean isBackClicked = false;
    /**
     * Filled only in note mode; when empty, the note button is shown and the detail-info menu item
     * is left out.
     */
    private String restaurantId = "";
    private String noteId = "";
    private String noteItemStr = "";
    private String url = "http://google.com";
    public static final int FROM_TYPE_DETAIL = 101;
    public static final int FROM_TYPE_NOTE = 102;
    public static final int FROM_TYPE_NORMAL = 103;
    public static final int FROM_TYPE_MORE_PHOTO = 104;
    /**
     * Starts as FROM_TYPE_NORMAL, but onCreate falls back to FROM_TYPE_DETAIL when the intent
     * lacks the extra, so NORMAL stays only when there is no intent at all.
     */
    private int fromType = FROM_TYPE_NORMAL;
    private AdView adView = null;
    /**
     * itemName and index are set only in photo mode when the URL is an image search;
     * doSearchMoreFoodnote and DoUploadImage read them.
     */
    private String itemName = "";
    private String index = "";
    /**
     * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    public static final int BROWSER_MENU_ID_SHARE = 1;
    public static final int BROWSER_MENU_ID_DIRECTION = 2;
    public static final int BROWSER_MENU_ID_DETAILINFO = 3;
    public static final int BROWSER_MENU_ID_FAV_FOODNOTE = 4;
    public static final int BROWSER_MENU_ID_MORE_FOODNOTE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_page);

        Intent data = getIntent();
        if (data != null) {
            fromType = data.getIntExtra("FROM_TYPE", FROM_TYPE_DETAIL);
        }
        if (fromType == FROM_TYPE_DETAIL) {
            String searchKeyword = getIntent().getStringExtra("SEARCH_KEYWORD");
            // Uri.encode percent-encodes the keyword so spaces and CJK characters survive in the
            // query, e.g. "a b" becomes "a%20b".
            url = "https://www.google.com.tw/search?hl=zh-TW&q=" + Uri.encode(searchKeyword);
            getSupportActionBar().setTitle(" 更多食記");
        } else if (fromType == FROM_TYPE_NOTE) {
            try {
                url = getIntent().getStringExtra("url");
                restaurantId = getIntent().getStringExtra("id");
                noteId = getIntent().getStringExtra("note_id");
                noteItemStr = getIntent().getStringExtra("item_str");
                // The floating button appears only for notes not linked to a store; tapping it
                // opens a dialog to set the store name for noteId.
                if (restaurantId == null || restaurantId.length() == 0) {
                    findViewById(R.id.note_fab).setVisibility(View.VISIBLE);
                    findViewById(R.id.note_fab).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FoodNoteHelper.showUpdateStoreNameDialog(BrowserActivity.this, noteId);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            getSupportActionBar().setTitle(" 美食文章");
        } else if (fromType == FROM_TYPE_MORE_PHOTO) {
            url = getIntent().getStringExtra("url");
            // "&tbm=isch" marks a Google image search; only then are the hint toast, item extras
            // and add-photo button used.
            if (url != null && url.contains("&tbm=isch")) {
                Toast.makeText(this, "點擊圖片可看食記", Toast.LENGTH_LONG).show();
                itemName = getIntent().getStringExtra("item_name");
                index = getIntent().getStringExtra("item_index");
                findViewById(R.id.fab_add_photo).setVisibility(View.VISIBLE);
            }
            getSupportActionBar().setTitle(" 更多照片");
        } else {
            // else normal way
            url = getIntent().getStringExtra("url");
        }

        horizontalProgress = (ProgressBar) this.findViewById(R.id.horizontal_progressbar);
        myWebView = (WebView) findViewById(R.id.webView1);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // With JavaScript off, pages cannot run scripts, and script-opened windows are refused
        // too.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);


        // setDisplayZoomControls exists from API 11; pinch zoom stays on while the on-screen zoom
        // buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            myWebView.getSettings().setBuiltInZoomControls(true);
            myWebView.getSettings().setDisplayZoomControls(false);
        }

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("QQQQ", "xxxxxxx 1111111 " + url);
                // URLs containing this error path are dropped by returning true, so the view stays
                // on the current page; any other URL is loaded in this same WebView.
                if (url.contains("member.pixnet.cc/error")) {
                    Log.e("QQQQ", "xxxxxxx 222222 " + url);
                    return true;
                } else {
                    view.loadUrl(url);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start shows the bar again and resets it to 0, since hideProgress hid
                // it after the previous page.
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reload the last real page when a blank page appears without a back press
                if ("about:blank".equals(url) && view.getTag() != null && !isBackClicked) {
                    view.loadUrl(view.getTag().toString());
                }

                // After a back press lands on about:blank, go back one more step; e.g. history A,
                // about:blank, B: back from B reaches about:blank with the flag set, so goBack
                // moves on to A. Any other finished URL is saved in the tag for the reload above.
                if ("about:blank".equals(url) && isBackClicked) {
                    view.goBack();
                } else {
                    view.setTag(url);
                }
                // Reset so later loads are not treated as back navigation.
                isBackClicked = false;

                hideProgress();
            }
        });

        myWebView.setWebChromeClient(new MyWebChromeClient());
        // Clearing before the first load means each opening starts without pages, history or
        // cookies from earlier sessions.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        clearCookies(getBaseContext());
        myWebView.loadUrl(url);
    }

    private void hideProgress() {
        if (horizontalProgress != null) {
            horizontalProgress.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (horizontalProgress != null) {
            horizontalProgress.setVisibility(View.VISIBLE);
            horizontalProgress.setProgress(0);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // progress runs 0 to 100 as reported by the WebView.
            horizontalProgress.setProgress(progress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(LOG_TAG, message);
            // The alert text only goes to the log; confirming lets the page's script go on, and
            // returning true stops the default dialog.
            result.confirm();
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            isBackClicked = true;
            myWebView.goBack();

            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to
        // the default system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes a View so it can serve as a click handler; it closes the activity whatever the WebView
     * history holds.
     */
    public void doGoBack(View view) {
        finish();
    }

    private void doSearchMoreFoodnote() {
        // Does nothing unless photo mode stored an item name; e.g. name "X" searches for "X" plus
        // a fixed suffix, encoded into the Google query.
        if (itemName != null && itemName.length() != 0) {
            String searchKeyword = itemName + " 網誌";
            url = "https://www.google.com.tw/search?hl=zh-TW&q=" + Uri.encode(searchKeyword);
            if (myWebView != null) {
                myWebView.loadUrl(url);
            }
        }
    }

    public void doShare(View view) {


        String title = "";
        try {

            // Only detail and note modes give a title; other modes share an empty one.
            if (fromType == FROM_TYPE_DETAIL) {
                title = getIntent().getStringExtra("SEARCH_KEYWORD");
            } else if (fromType == FROM_TYPE_NOTE) {
                title = getIntent().getStringExtra("note_title");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Uses the page now shown, not the start URL, so the shared link follows the user's
        // navigation.
        String des = title + "\n\n食記介紹：\n " + myWebView.getUrl() +
                "\n\n地址：\n " + getIntent().getStringExtra("address") +
                "\n\n分享自 食在方便 " + EnvProperty.APP_SHARE_LINK + "\n";
        CommonUtils.showShareDialog(this, des);

    }

    private void adInit() {
        adView = (AdView) findViewById(R.id.ad_view);
        // An ad is requested only if the layout has the view and AdManager allows it; the view is
        // shown on load and hidden on failure.
        if (adView != null && AdManager.shouldShowAd(this)) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Items depend on mode: detail gets share only, note gets favorite, directions and share,
        // photo gets the more-notes search, and normal mode adds none.
        if (fromType == FROM_TYPE_DETAIL) {
            menu.add(0, BROWSER_MENU_ID_SHARE, 0, "").setIcon(R.drawable.ic_share_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (fromType == FROM_TYPE_NOTE) {
            menu.add(0, BROWSER_MENU_ID_FAV_FOODNOTE, 0, "").setIcon(R.drawable.ic_favorite_border_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, BROWSER_MENU_ID_DIRECTION, 1, "").setIcon(R.drawable.ic_directions_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, BROWSER_MENU_ID_SHARE, 2, "").setIcon(R.drawable.ic_share_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // Detail info needs a store id to look up, so it is added only for notes linked to a
            // store.
            if (restaurantId != null && restaurantId.length() != 0) {
                menu.add(1, BROWSER_MENU_ID_DETAILINFO, 3, "").setIcon(R.drawable.ic_info_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        } else if (fromType == FROM_TYPE_MORE_PHOTO) {
            menu.add(0, BROWSER_MENU_ID_MORE_FOODNOTE, 0, "更多食記").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case BROWSER_MENU_ID_DETAILINFO: {
                // A null item means the local data lacks this store, so the user is offered a
                // database update instead of the detail screen.
                ItemPOJO foodItem = FoodListUtils.getSpecificShopItem(restaurantId);
                if (foodItem == null) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme).
                            setTitle("更新資料庫")
                            .setMessage("請更新離線資料庫，即可取得此店家資訊")
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The analytics event is sent before DbHelper starts the
                                    // update.
                                    TrackerManager.getTracker(
                                            MyApplication.TrackerName.APP_TRACKER, getBaseContext())
                                            .send(new HitBuilders.EventBuilder()
                                            .setCategory("setting_page")   // category
                                            .setAction("update_database_success")    // action
                                            .setLabel("update_database_success_from_note")   // label
                                            .setValue(0L)
                                            .build());

                                    DbHelper.doUpdateDb(BrowserActivity.this);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();

                    alertDialog.show();

                } else {
                    // The item is handed over through a static field, set before startActivity,
                    // rather than through the intent.
                    FoodDetailActivity.foodItem = foodItem;
                    Intent intent = new Intent(this, FoodDetailActivity.class);
                    startActivity(intent);
                }

                break;
            }
            case BROWSER_MENU_ID_DIRECTION: {
                MapUtils.searchAddressOnGoogleMap(this, getIntent().getStringExtra("address"));
                break;
            }
            case BROWSER_MENU_ID_SHARE: {
                // doShare ignores its View argument, so null is passed.
                doShare(null);
                break;
            }
            case BROWSER_MENU_ID_FAV_FOODNOTE: {
                showAddToFavFoodNoteDialog();
                break;
            }
            case BROWSER_MENU_ID_MORE_FOODNOTE: {
                doSearchMoreFoodnote();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }

        // Returning true marks every handled id as consumed; unknown ids go to the superclass
        // above.
        return true;
    }

    private void showAddToFavFoodNoteDialog() {

        // Row 0 adds the note to favorites and row 1 removes it; the boolean passed to
        // addFavoriteFoodNoteToLocal chooses which, and noteItemStr comes from the note-mode
        // intent.
        String[] sortType = {
                "收藏",
                "取消收藏"
        };

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme).
                setTitle("收藏食記")
                .setItems(sortType, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            BlogFavoriteManager.addFavoriteFoodNoteToLocal(getBaseContext(), noteItemStr, true);
                            Toast.makeText(getBaseContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                        } else if (which == 1) {
                            BlogFavoriteManager.addFavoriteFoodNoteToLocal(getBaseContext(), noteItemStr, false);
                            Toast.makeText(getBaseContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create();

        alertDialog.show();

    }

    /**
     * Wraps this activity so closeMyActivity can finish it; it keeps the given context in
     * mContext.
     */
    public class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Close the browser activity
         */
        public void closeMyActivity() {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The try makes sure super.onDestroy still runs if any teardown call throws.
        try {
            if (myWebView != null) {
                myWebView.clearCache(true);
                myWebView.clearHistory();
                clearCookies(getBaseContext());
                // Child views are removed before destroy, and the field is nulled so later code
                // sees the WebView is gone.
                myWebView.removeAllViews();
                myWebView.destroy();
                myWebView = null;
            }
            if (adView != null) {
                // Released here and nulled so no reference stays after the activity is gone.
                adView.destroy();
                adView = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Passes the photo index to the camera screen and finishes this one, so back does not return
     * to the photo page.
     */
    public void DoUploadImage(View view) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
        finish();
    }


    /**
     * Static so any caller with a context can clear the WebView cookie store. From API 22,
     * removeAllCookies with no callback plus flush writes the change; older versions go through
     * CookieSyncManager, whose sync makes the removal persist.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
