/*
 * Shows food notes in a single fragment that is set up from Intent extras. The extras describe
 * either a keyword/category/area search, optionally near the device's current position, or a
 * prebuilt list of serialized FoodNoteItem strings. onCreate chooses the action-bar title and the
 * fragment mode, and records the store name. That name later decides which one menu action
 * appears: a web search for the store's blog posts in BrowserActivity, or a jump to the main
 * food-note screen. Each action finishes this activity once it goes ahead.
 */
package com.pelrovel.app.delicacy.foodnote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.AppInitHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticsFragmentActivity;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.landing.MainFragment;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.support.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class FoodNoteSearchResultActivity extends GAnalyticsFragmentActivity
{
    private FoodNoteFragment fragment;
    private GeoHelperInterface geoHelper;
    private String storeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_note_search_result);
        geoHelper = GeoTools.getGeoHelperSingleInstance(this);
        if (getIntent() != null) {
            final String key = getIntent().getStringExtra("keyword");
            final String ca = getIntent().getStringExtra("category");
            final String area = getIntent().getStringExtra("area");
            final boolean isNear = getIntent().getBooleanExtra("isNear", false);
            final int type = getIntent().getIntExtra("type", 10);

            // A missing keyword selects store food-note mode. The title is the store name, and a
            // non-empty storeName then makes the menu offer the search-more action.
            if (key == null) { // store food note
                storeName = getIntent().getStringExtra("store_name");
                getSupportActionBar().setTitle(storeName);
            } else if (area.length() == 0 && key.length() == 0 && ca.length() == 0) {
                // With all three search terms empty the screen is titled as nearby food notes.
                // Otherwise the title joins area, keyword and category after a search prefix.
                getSupportActionBar().setTitle("附近食記");
            }
            else {
                getSupportActionBar().setTitle("搜尋：" + area + " " + key + " " + ca);
            }

            final Bundle args = new Bundle();
            args.putInt("FOODNOTE_TYPE", 10);
            args.putDouble("FOODNOTE_LONGITUDE", geoHelper.getCurrentLongitude());
            args.putDouble("FOODNOTE_LATITUDE", geoHelper.getCurrentLatitude());
            // Type 10, which is also the default when the extra is absent, runs a query. Any other
            // type shows the items passed in itemList.
            if (type == 10) {
                if (!isNear) {
                    fragment = new FoodNoteFragment(10);
                }
                else {
                    // The near variant also receives the current longitude and latitude from the
                    // shared geo helper.
                    fragment = new FoodNoteFragment(10,
                            geoHelper.getCurrentLongitude(), geoHelper.getCurrentLatitude());
                }
                // A null keyword or category becomes an empty string here, while area is passed on
                // as given.
                fragment.appendQueryCondition(
                        TextUtils.isEmpty(key) ? "" : key,
                        TextUtils.isEmpty(ca) ? "" : ca, area, isNear);
            }
            else {
                args.putInt("FOODNOTE_TYPE", 5);
                fragment = new FoodNoteFragment(FoodNoteFragment.TYPE_FROM_FOOD_DETAIL);
                final List<String> list = getIntent().getStringArrayListExtra("itemList");
                if (list != null) {
                    final List<FoodNoteItem> itemList = new ArrayList<FoodNoteItem>();
                    for (String s: list) {
                        // Each string is parsed back into a FoodNoteItem through its compact
                        // key/value text form.
                        final FoodNoteItem item = new FoodNoteItem(s);
                        itemList.add(item);
                    }
                    fragment.setList(itemList);
                }
                else {
                    // With no list there is nothing to show. Finishing here also makes isFinishing
                    // true below, so the code restarts the app instead of adding the fragment.
                    finish();
                }
            }
            if (!isFinishing()) {
                // commitAllowingStateLoss lets the transaction commit even after the activity
                // state was saved, accepting that this fragment change may be lost on restore.
                getSupportFragmentManager().beginTransaction().replace(R.id.root,
                        fragment,
                        "TAG_FOODNOTE_SEARCH_RESULT").commitAllowingStateLoss();
            }
            else {
                AppInitHelper.appRestart(getBaseContext());
            }
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // storeName stays empty in search mode because it is only set when keyword is missing.
        if (storeName.length() != 0) {
            menu.add(0, 0, 0, "搜尋更多")
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else {
            menu.add(1, 1, 1, "其他食記")
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case 0:
                doSearchMoreFoodnote();
                isHandled = true;
                break;

            case 1:
                // Item 1 hands off to the main food-note screen and closes this one.
                MainFragment.toFoodNote(this, 0);
                finish();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    private void doSearchMoreFoodnote()
    {
        // Without network, or with no store name to search for, the menu tap does nothing more.
        if (!ErrorHelper.checkNetworkWithToast(this) || storeName == null || storeName.length() == 0) {
            return;
        }

        final String searchKeyword = storeName + " 網誌";
        // Uri.encode percent-encodes the query so the space and the Chinese suffix are valid in
        // the URL; for example, a space becomes %20.
        final String url = "https://www.google.com.tw/search?hl=zh-TW&q=" + Uri.encode(searchKeyword);
        final Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("FROM_TYPE", 103);
        intent.putExtra("url", url);
        startActivity(intent);
        // Finishing removes this result screen from the back stack, so leaving the browser skips
        // it.
        finish();
    }
}
