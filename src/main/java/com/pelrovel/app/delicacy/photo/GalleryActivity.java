/*
 * Shows the photos posted for one item in a list, with the item name above it and an optional
 * banner ad. onCreate runs uiInit, dataInit and adInit in that order, because dataInit writes to
 * the views that uiInit looks up. Photos come either from the static photosInfoArr, handed over by
 * the launcher, or from PhotoHandler's server fetch, whose Handler callback binds them to a
 * PhotoAdapter. When there are no photos, or the user picks the menu entry, it tries to open an
 * image search for the name and address in BrowserActivity, and then closes itself.
 */
package com.pelrovel.app.delicacy.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryActivity extends GAnalyticBaseActivity {

    /**
     * The caller fills this before starting the activity. Null means photos are fetched by index,
     * and an empty list means no photos. It is cleared once read, so a launch that did not fill it
     * fetches by index.
     */
    public static List<Map<String,String>> photosInfoArr = null;

    private PhotoAdapter adapter = null;
    private ListView gridView = null;
    private TextView noPhotoText = null;
    /**
     * Read from the launching Intent in dataInit. index is passed on to the camera and browser
     * screens, and name and address make up the search query.
     */
    private String index = null;
    private String name = null;
    private String address = null;
    private TextView nameText = null;
    /**
     * Kept so onDestroy can release it. It is null when the layout has no ad view.
     */
    private AdView adView = null;
    /**
     * Item id of the single options menu entry, matched in onOptionsItemSelected.
     */
    private final int MENU_MORE_PHOTO = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.photo_page);
        getSupportActionBar().setTitle(" 美食照片");

        uiInit();
        dataInit();
        adInit();
    }

    /**
     * Fetches the item's photo records as a JSON array and passes them to initPhotos. The loading
     * dialog is shown first and dismissed when a success response arrives.
     */
    private void getPhotosFromServer(String index) {
        LoadingHelper.showLoadingDialog(this);

        // The index is appended to the query string as is, without URL encoding.
        String url = "http://localfood.example/food/get_item_photo.php?_id=" + index;
        HttpRestClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LoadingHelper.dismissLoadingDialog();
                Log.e("QQQQ", "xxxxxxx getItemPhotoByIdPrefix: " + response);
                initPhotos(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Reads the ITEM_SMALL_IMG field of each object into a local list. A JSONException stops the
     * loop at the first bad entry and keeps the entries read before it.
     */
    private void initPhotos(JSONArray photoArr) {
        ArrayList<String> imageUrls = new ArrayList<String>();

        try {
            for (int i = 0; i < photoArr.length(); i++) {
                String smallImgUrl = photoArr.getJSONObject(i).getString("ITEM_SMALL_IMG");
                imageUrls.add(smallImgUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a banner only when the layout has the ad view and AdManager allows ads for this
     * context. The view is made visible once an ad loads and is hidden on failure.
     */
    private void adInit() {
        adView = (AdView)findViewById(R.id.ad_view);

        if (adView != null && AdManager.shouldShowAd(GalleryActivity.this)) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Takes a View so it can be bound as a layout onClick handler. It finishes the activity
     * without any other cleanup.
     */
    public void doBack(View view) {
        finish();
    }

    /**
     * Puts the name in the header and binds a new PhotoAdapter over the given list, replacing any
     * earlier adapter.
     */
    private void setValueToUI(String name, List<Map<String,String>> photosInfoArr) {
        nameText.setText(name);
        adapter = new PhotoAdapter(this, name, photosInfoArr);
        gridView.setAdapter(adapter);
    }

    private void uiInit() {
        gridView = (ListView)findViewById(R.id.photo_page_gridview);
        nameText = (TextView)findViewById(R.id.photo_page_item_name_text);
        noPhotoText = (TextView)findViewById(R.id.photo_page_no_photo_text);
    }

    private void dataInit() {
        // The extras bundle must exist, or getExtras() returns null and this throws. Callers spell
        // the keys either index/name/address or INDEX/STORE_NAME/ADDRESS.
        index = getIntent().getExtras().getString("index", getIntent().getExtras().getString("INDEX"));
        // For example, extras that hold only INDEX="12" give index "12": the lowercase key is
        // missing, so getString returns the default read under the uppercase key.
        name = getIntent().getExtras().getString("name", getIntent().getExtras().getString("STORE_NAME"));
        address = getIntent().getExtras().getString("address", getIntent().getExtras().getString("ADDRESS"));

        // An empty handed-over list shows the no-photo text and the name, then goes straight to
        // the image search. A non-empty list is shown directly.
        if (photosInfoArr != null) {
            if (photosInfoArr.size() == 0) {
                noPhotoText.setVisibility(View.VISIBLE);
                nameText.setText(name);
                DoShowMorePhotos(null);
            } else {
                noPhotoText.setVisibility(View.GONE);
                setValueToUI(name, photosInfoArr);
            }
            // The adapter still holds the list, so clearing the static field does not empty the
            // screen.
            photosInfoArr = null;
        } else {
            LoadingHelper.showLoadingDialog(this);

            // The Handler is created on the main thread in onCreate, so handleMessage runs there
            // and may touch views. msg.obj is read as the response text.
            PhotoHandler.getItemPhotosFromServer(index, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    final String response = (String)msg.obj;
                    // This local list shadows the static field, which this path leaves untouched.
                    List<Map<String,String>> photosInfoArr = PhotoHandler.parsePhotosResponseToList(response);
                    // An empty parse result takes the same route as an empty handed-over list,
                    // dismissing the dialog before leaving for the search.
                    if (photosInfoArr.size() == 0) {
                        noPhotoText.setVisibility(View.VISIBLE);
                        LoadingHelper.dismissLoadingDialog();
                        DoShowMorePhotos(null);
                    } else {
                        noPhotoText.setVisibility(View.GONE);
                        setValueToUI(name, photosInfoArr);
                        LoadingHelper.dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Opens CameraActivity for the same index and finishes this screen, so it is not kept behind
     * the camera.
     */
    public void DoTakePhoto(View v) {
        Intent takePhotoIntent = new Intent(this, CameraActivity.class);
        takePhotoIntent.putExtra("index", index);
        startActivity(takePhotoIntent);
        finish();
    }

    /**
     * Builds an image-search URL from the encoded name, adding "+" and the encoded address when
     * the address is non-null, then opens it in BrowserActivity and finishes. With no network, the
     * check shows a toast and this screen stays. For example, name "A B" with a null address gives
     * q=A%20B&tbm=isch.
     */
    public void DoShowMorePhotos(View view) {


        if (ErrorHelper.checkNetworkWithToast(this)) {
            String query = Uri.encode(name) + (address != null ? "+" + Uri.encode(address) : "");
            String targetUrl = "https://www.google.com.tw/search?q=" + query + "&tbm=isch";
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("FROM_TYPE", 104);
            intent.putExtra("url", targetUrl);
            intent.putExtra("item_name", name);
            intent.putExtra("item_index", index);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Releases the ad view's resources before super.onDestroy and drops the reference.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    private void releaseBitmaps() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the single menu entry, shown as an action when there is room.
        MenuItem mapItem = menu.add(0, MENU_MORE_PHOTO, 0, "更多照片");
        mapItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Leads to the same image search as the no-photo path.
            case MENU_MORE_PHOTO:
                DoShowMorePhotos(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }
}
