/*
 * Runs an advanced search screen: a keyword field with autocomplete and a list of criteria rows
 * (area, category, source), each of which opens a picker dialog that writes into one
 * search-condition object. onCreate resets that object, reads the intent flags, loads the picker
 * arrays in dataInit and then builds the UI in uiInit; the order matters because the list adapter
 * and the wheels index into those arrays. On search, doSearch converts the keyword, adjusts the
 * nearby range and sort order, and then either opens the food-note result screen or hands control
 * back according to the static SEARCH_FROM_TYPE. A medium-rectangle ad is added only when neither
 * no-ad purchase flag is set.
 */
package com.pelrovel.app.delicacy.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.EasyCollecter;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.common.WordConverter;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.favorite.FavoriteHelper;
import com.pelrovel.app.delicacy.foodnote.FoodNoteSearchResultActivity;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class V2_AdvancedSearchActivity extends GAnalyticBaseActivity {

    /**
     * Serves both as the result code passed to setResult when returning to the list caller and as
     * the id of the "清除" menu item that triggers clearAll.
     */
    public static final int SEARCH_RESET = 1;
    /**
     * Caller kinds compared against SEARCH_FROM_TYPE in doSearch to decide where control goes
     * after a search.
     */
    public static final int SEARCH_FROM_LIST = 1001;
    public static final int SEARCH_FROM_MAIN = 1002;
    public static final int SEARCH_FROM_FAVORITE = 1003;

    private LayoutInflater inflater = null;

    /**
     * Static and taken from V2_AdvancedSearchHelper.getSearchPojoInstance() in onCreate; every
     * picker dialog writes into it, and doSearch and the list rows read from it.
     */
    private static V2_SearchConditionPojo searchPojo = null;

    /**
     * Row titles for SearchAdapter. Index 0 is area, 1 is category and 2 is source, matching the
     * onItemClick switch and getView; in food-note mode the last row is hidden.
     */
    private String[] andvancedSearch = {"找地區",
            "找分類", "找來源"};

    private ListView myListView = null;

    private BaseAdapter searchAdapter = null;

    private AutoCompleteTextView keywordText = null;

    /**
     * sectionsArr[i] lists the sections of countyArr[i]; both wheels index these together, so the
     * two arrays must stay parallel.
     */
    private String[] countyArr = null;
    private String[][] sectionsArr = null;

    /**
     * advancedFoodTypeArr[i] holds the subtypes of foodTypeArr[i], indexed the same way as the
     * county and section pair.
     */
    private String[] foodTypeArr = null;
    private String[][] advancedFoodTypeArr = null;

    /**
     * Shared by both wheel dialogs. While the first wheel is being scrolled, onChanged skips
     * rebuilding the second wheel, so it is rebuilt once when scrolling finishes.
     */
    private boolean scrolling = false;

    /**
     * Both flags come from intent extras and default to false; the favorite flag is only consulted
     * when isSearchFoodNote is true.
     */
    private boolean isSearchFoodNote = false;
    private boolean isSearchFoodNoteFavorite = false;

    /**
     * Public and static, so a caller sets it before starting this screen; its value outlives the
     * activity until something changes it.
     */
    public static int SEARCH_FROM_TYPE = SEARCH_FROM_LIST;

    /**
     * Single-entry section list shown for county index 0 when searching food notes.
     */
    private String[] myNear = {"我附近"};

    private View adContainer;
    private AdView admob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_advanced_search_page);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchPojo = V2_AdvancedSearchHelper.getSearchPojoInstance();
        searchPojo.resetToInitValue();
        if (getIntent() != null) {
            isSearchFoodNote = getIntent().getBooleanExtra("searchFoodNote", false);
            isSearchFoodNoteFavorite = getIntent().getBooleanExtra("searchFoodNoteFavorite", false);
        }
        dataInit();
        uiInit();
        // Either purchase flag being true skips adInit entirely, leaving admob null; onDestroy
        // checks for that.
        if (!EnvProperty.IS_NOAD_SERVICE_PURCHASED && !EnvProperty.IS_NOAD_SERVICE_PRO_PURCHASED) {
            adInit();
        }
    }

    /**
     * Builds the ad view in code, appends it to the ad_container group and requests an ad; the
     * listener only logs whether loading succeeded or failed.
     */
    private void adInit() {
        admob = new com.google.android.gms.ads.AdView(this);
        admob.setAdSize(AdSize.MEDIUM_RECTANGLE);
        admob.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        admob.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("QQQQ", "300x250 failed");
            }

            @Override
            public void onAdLoaded() {
                Log.e("QQQQ", "300x250 loaded");
            }
        });

        adContainer = findViewById(R.id.ad_container);
        ((ViewGroup) adContainer).addView(admob);
        admob.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Destroys the ad view before the activity goes away and clears the reference so it cannot be
     * reused.
     */
    @Override
    protected void onDestroy() {
        if (admob != null) {
            admob.destroy();
            admob = null;
        }
        super.onDestroy();
    }

    /**
     * Takes a View so it can act as a click handler; it only empties the field and does not touch
     * the keyword stored in searchPojo.
     */
    public void DoClearKeyword(View v) {
        if (keywordText != null) {
            keywordText.setText("");
        }
    }

    /**
     * Loads the county, section, base type and subtype arrays from V2_AdvancedSearchHelper; these
     * must be loaded before uiInit and before any wheel dialog opens.
     */
    private void dataInit() {
        countyArr = V2_AdvancedSearchHelper.getAllCountyArr(getBaseContext());
        sectionsArr = V2_AdvancedSearchHelper.getAllSectionArr(getBaseContext());
        foodTypeArr = V2_AdvancedSearchHelper.getBaseFoodTypeArr(getBaseContext());
        advancedFoodTypeArr = V2_AdvancedSearchHelper.getAdvancedFoodTypeArr(getBaseContext());
    }

    /**
     * Hides the soft keyboard using the window token of the given view; a null view does nothing.
     */
    public void doHideKeyboard(View v) {
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == v) ? null : v.getWindowToken(), 0);
        }
    }

    /**
     * Sets up keyword autocomplete and the criteria list, then calls refreshUIContent to show the
     * current condition values.
     */
    private void uiInit() {

        String[] autoKeywords = getResources().getStringArray(R.array.autocomplete_array);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, autoKeywords);

        keywordText = (AutoCompleteTextView) findViewById(R.id.search_keyword_textfield);
        // A threshold of 1 makes suggestions appear after the first typed character.
        keywordText.setThreshold(1);
        keywordText.setAdapter(adapter);

        // Pressing the keyboard's search action hides the keyboard and runs doSearch; any other
        // action is left unhandled so the default behaviour applies.
        keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doHideKeyboard(keywordText);
                    doSearch(null);
                    handled = true;
                }
                return handled;
            }
        });

        searchAdapter = new SearchAdapter();
        myListView = (ListView) findViewById(R.id.search_listView);
        myListView.setAdapter(searchAdapter);
        myListView.setOnItemClickListener(itemClickListener);
        refreshUIContent();
    }

    /**
     * Takes a View so it can be a click handler, and is also called with null from the keyboard
     * action.
     */
    public void doSearch(View v) {
        // The raw text is kept apart from the converted keyword; it is used as the analytics label
        // and is passed to EasyCollecter.
        String keywordOri = keywordText.getText().toString();
        String keywordStr = keywordText.getText().toString();

        // Only the converted form is stored as the search keyword.
        keywordStr = WordConverter.doConvert(this, keywordStr);

        if (keywordStr == null || keywordStr.length() == 0) {
            searchPojo.setKeyword("");
        } else {
            searchPojo.setKeyword(keywordStr);
        }


        // A nearby county with a non-distance section (no "公里") uses the 5 km range, or the 15 km
        // range with a non-empty keyword. A non-empty keyword also switches the sort to distance.
        if (searchPojo.getCounty().contains("附近") && !searchPojo.getSection().contains("公里")) {
            if (searchPojo.getKeyword() != null && searchPojo.getKeyword().length() != 0) {
                searchPojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
                searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM);
            } else {
                searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_5KM);
            }
        } else if (searchPojo.getCounty().contains("附近") && searchPojo.getSection().contains("公里")) {
            if (searchPojo.getKeyword() != null && searchPojo.getKeyword().length() != 0) {
                searchPojo.setSortType(V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
            }
        } else {
            // Any county that is not a nearby option clears the range.
            searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
        }

        // Food-note searches build keyword, category and area strings instead of relying on the
        // caller's screen, and always finish this activity.
        if (isSearchFoodNote) {
            String keyword = searchPojo.getKeyword();
            // Picks the most specific category. A base type of "全部類別" gives an empty category; a
            // subtype of "全部" gives the base type; otherwise the subtype is used. For example base
            // X with subtype "全部" gives X.
            String category = searchPojo.getBaseFoodType().equals("全部類別") ? "" : searchPojo.getAdvancedFoodType().equals("全部") ? searchPojo.getBaseFoodType() : searchPojo.getAdvancedFoodType();
            // If the category maps to a keyword, that keyword replaces the typed one and the
            // category is cleared, so the typed keyword is dropped for that search.
            if (V2_AdvancedSearchHelper.convertFoodNoteCategoryToKeyword(category).length() != 0) {
                keyword = V2_AdvancedSearchHelper.convertFoodNoteCategoryToKeyword(category);
                category = "";
            }
            // "全部縣市" and "我附近" both give an empty area; otherwise a section of "全部" gives the
            // county, and any other section is used as the area.
            String area = searchPojo.getCounty().equals("全部縣市") ? "" : searchPojo.getCounty().equals("我附近") ? "" : searchPojo.getSection().equals("全部") ? searchPojo.getCounty() : searchPojo.getSection();
            // Favorite mode filters the stored favorites through FavoriteHelper and passes the
            // matching list with type 5, instead of passing the search terms.
            if (isSearchFoodNoteFavorite) {
                Intent i = new Intent(this, FoodNoteSearchResultActivity.class);
                ArrayList<String> itemList = FavoriteHelper.getSeachedResultList(this, keyword, category, area);
                i.putExtra("type", 5);
                i.putStringArrayListExtra("itemList", itemList);

                // GA_TRACE
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext());
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("advance_search_page")
                        .setAction("search_from_note_favorite")
                        .setLabel(keywordOri)
                        .setValue(0)
                        .build());

                startActivity(i);
            } else {
                Intent i = new Intent(this, FoodNoteSearchResultActivity.class);
                i.putExtra("keyword", keyword);
                i.putExtra("category", category);
                i.putExtra("area", area);
                // The isNear flag is only added for "我附近" or "全部縣市", which are the same cases that
                // produced an empty area.
                if (searchPojo.getCounty().equals("我附近") || searchPojo.getCounty().equals("全部縣市")) {
                    i.putExtra("isNear", true);
                }

                // GA_TRACE
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext());
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("advance_search_page")
                        .setAction("search_from_note")
                        .setLabel(keywordOri)
                        .setValue(0)
                        .build());

                startActivity(i);

            }
            finish();
        } else {
            // The intent carries only the IS_FROM_MAIN flag and no search criteria.
            if (SEARCH_FROM_TYPE == SEARCH_FROM_MAIN) {
                // GA_TRACE
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext());
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("advance_search_page")
                        .setAction("search_from_main")
                        .setLabel(keywordOri)
                        .setValue(0)
                        .build());

                Intent intent = new Intent();
                intent.setClass(V2_AdvancedSearchActivity.this, NewFoodListActivity.class);
                intent.putExtra("IS_FROM_MAIN", true);
                startActivity(intent);
                finish();
            } else if (SEARCH_FROM_TYPE == SEARCH_FROM_FAVORITE) {
                // GA_TRACE
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext());
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("advance_search_page")
                        .setAction("search_from_favorite")
                        .setLabel(keywordOri)
                        .setValue(0)
                        .build());

                // Sets the refetch flag on the condition object and finishes without setting a
                // result.
                searchPojo.setNeedRefetchFavorate(true);
                finish();
            } else {
                // GA_TRACE
                Tracker t = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getBaseContext());
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("advance_search_page")
                        .setAction("search_from_list")
                        .setLabel(keywordOri)
                        .setValue(0)
                        .build());
                // Returning SEARCH_RESET tells the caller that started this screen for a result
                // that the conditions changed.
                Intent intent = new Intent();
                setResult(SEARCH_RESET, intent);
                finish();
            }

            // Runs after finish() because finish does not stop the method; it is reached only in
            // the non-food-note paths.
            EasyCollecter.getInstance(this).addEventSearch(keywordOri,
                    searchPojo.getAreaDisplayStr(),
                    searchPojo.getFoodTypeFullStr(),
                    searchPojo.getSourceDisplayStr());
        }
    }

    /**
     * Writes the stored keyword into the field only when it is non-empty, so an empty keyword
     * leaves the typed text alone; getKeyword must not return null here. It then redraws the rows
     * to show the new picks.
     */
    private void refreshUIContent() {
        if (keywordText != null && searchPojo.getKeyword().length() != 0) {
            keywordText.setText(searchPojo.getKeyword());
        }

        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Positions follow the andvancedSearch order. In food-note mode the list has only two rows, so
     * the source dialog cannot be reached.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    showCountyWheelDialog();
                    break;
                case 1:
                    showFoodTypeWheelDialog();
                    break;
                case 2:
                    showChooseSourceDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Choosing an entry from comment_list stores it as the source and redraws the rows at once;
     * there is no confirm button.
     */
    private void showChooseSourceDialog() {
        final String[] foodSourceArr = getResources().getStringArray(R.array.comment_list);
        AlertDialog alarmDialog = new AlertDialog.Builder(this).setTitle(R.string.choose_comment_dialog_title)
                .setItems(foodSourceArr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String foodSourceStr = foodSourceArr[which];
                        searchPojo.setSource(foodSourceStr);
                        refreshUIContent();
                    }
                }).create();
        alarmDialog.show();
    }

    /**
     * The choice is applied only when the neutral button is pressed. Both wheel positions are read
     * at that moment, and the section is looked up in the row of the selected county.
     */
    private void showCountyWheelDialog() {
        View wheelViewLayout = inflater.inflate(R.layout.wheel_layout, null);
        countyWheelInit(wheelViewLayout);
        final WheelView countyWheel = (WheelView) wheelViewLayout.findViewById(R.id.county);
        final WheelView sectionWheel = (WheelView) wheelViewLayout.findViewById(R.id.section);

        AlertDialog alarmDialog = new AlertDialog.Builder(this).setTitle("找地區（請滑動滾輪）")
                .setView(wheelViewLayout)
                .setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String countyStr = countyArr[countyWheel.getCurrentItem()];
                        String sectionStr = sectionsArr[countyWheel.getCurrentItem()][sectionWheel.getCurrentItem()];
                        Log.e("QQQQ", countyStr + " " + sectionStr);
                        searchPojo.setCounty(countyStr);
                        searchPojo.setSection(sectionStr);
                        // Converts a nearby section label into a range constant; for example
                        // "3公里內" becomes SEARCH_NEARBY_3KM. A nearby county whose section matches
                        // none of the five labels leaves the range as it was.
                        if (!countyStr.contains("附近"))
                            searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_RANGE_NOT_SPECIFIED);
                        else {
                            if (sectionStr.equals("1公里內"))
                                searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_1KM);
                            else if (sectionStr.equals("3公里內"))
                                searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_3KM);
                            else if (sectionStr.equals("5公里內"))
                                searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_5KM);
                            else if (sectionStr.equals("10公里內"))
                                searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_10KM);
                            else if (sectionStr.equals("15公里內"))
                                searchPojo.setRange(V2_AdvancedSearchHelper.SEARCH_NEARBY_15KM);
                        }
                        refreshUIContent();
                    }
                }).create();
        alarmDialog.show();
    }

    /**
     * Fills the first wheel with counties and ties the second wheel to it, then starts both at
     * position 0 so the sections match the first county before the dialog is shown.
     */
    private void countyWheelInit(View view) {
        final WheelView county = (WheelView) view.findViewById(R.id.county);
        county.setVisibleItems(3);
        county.setViewAdapter(new CountyAdapter(this));

        final WheelView section = (WheelView) view.findViewById(R.id.section);
        section.setVisibleItems(3);

        // Covers changes made without a drag, such as setCurrentItem; during a drag the scroll
        // listener below rebuilds the sections instead.
        county.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateCities(section, sectionsArr, newValue);
                }
            }
        });

        county.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                updateCities(section, sectionsArr, county.getCurrentItem());
            }
        });

        county.setCurrentItem(0);
        updateCities(section, sectionsArr, county.getCurrentItem());
    }

    /**
     * Replaces the section wheel's adapter with the sections of the given county and resets the
     * section wheel to 0, so a stale index cannot point past a shorter list. In food-note mode,
     * index 0 shows only myNear.
     */
    private void updateCities(WheelView section, String[][] sectionData, int index) {
        Log.e("kerker", "updateCities, index:" + index + ", index == 0 && !isSearchFoodNote:" + (index == 0 && isSearchFoodNote));
        ArrayWheelAdapter<String> adapter =
                new ArrayWheelAdapter<String>(this, index == 0 && isSearchFoodNote ? myNear : sectionData[index]);
        adapter.setTextSize(18);
        section.setViewAdapter(adapter);
        section.setCurrentItem(0);
    }

    /**
     * Shows countyArr entries in the county_name text view of wheel_item_layout; its item count
     * follows the array length.
     */
    private class CountyAdapter extends AbstractWheelTextAdapter {
        protected CountyAdapter(Context context) {
            super(context, R.layout.wheel_item_layout, NO_RESOURCE);
            setItemTextResource(R.id.county_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return countyArr.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return countyArr[index];
        }
    }

    /**
     * Reuses the area wheel layout: the county wheel holds base food types and the section wheel
     * holds their subtypes, and both are read when the button is pressed.
     */
    private void showFoodTypeWheelDialog() {
        View wheelViewLayout = inflater.inflate(R.layout.wheel_layout, null);
        foodTypeWheelInit(wheelViewLayout);
        WheelView countyWheel = (WheelView) wheelViewLayout.findViewById(R.id.county);
        WheelView sectionWheel = (WheelView) wheelViewLayout.findViewById(R.id.section);

        AlertDialog alarmDialog = new AlertDialog.Builder(this).setTitle("找分類（請滑動滾輪）")
                .setView(wheelViewLayout)
                .setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String foodTypeStr = foodTypeArr[countyWheel.getCurrentItem()];
                        String advancedFoodType = advancedFoodTypeArr[countyWheel.getCurrentItem()][sectionWheel.getCurrentItem()];
                        searchPojo.setBaseFoodType(foodTypeStr);
                        searchPojo.setAdvancedFoodType(advancedFoodType);
                        refreshUIContent();
                    }
                }).create();
        alarmDialog.show();
    }

    /**
     * Has the same wiring as countyWheelInit, but uses the food type arrays and updateFoodTypes,
     * which has no food-note special case.
     */
    private void foodTypeWheelInit(View view) {
        final WheelView county = (WheelView) view.findViewById(R.id.county);
        county.setVisibleItems(3);
        county.setViewAdapter(new FoodTypeAdapter(this));

        final WheelView section = (WheelView) view.findViewById(R.id.section);
        section.setVisibleItems(3);

        county.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateFoodTypes(section, advancedFoodTypeArr, newValue);
                }
            }
        });

        county.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                updateFoodTypes(section, advancedFoodTypeArr, county.getCurrentItem());
            }
        });

        county.setCurrentItem(0);
        updateFoodTypes(section, advancedFoodTypeArr, county.getCurrentItem());
    }

    /**
     * Rebuilds the subtype wheel for the given base type and resets it to 0, for the same reason
     * as updateCities.
     */
    private void updateFoodTypes(WheelView section, String[][] sectionData, int index) {
        ArrayWheelAdapter<String> adapter =
                new ArrayWheelAdapter<String>(this, sectionData[index]);
        adapter.setTextSize(18);
        section.setViewAdapter(adapter);
        section.setCurrentItem(0);
    }

    /**
     * Shows foodTypeArr entries in the same item layout and text view as CountyAdapter.
     */
    private class FoodTypeAdapter extends AbstractWheelTextAdapter {
        protected FoodTypeAdapter(Context context) {
            super(context, R.layout.wheel_item_layout, NO_RESOURCE);
            setItemTextResource(R.id.county_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return foodTypeArr.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return foodTypeArr[index];
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id is SEARCH_RESET, which onOptionsItemSelected checks to call clearAll.
        menu.add(0, SEARCH_RESET, 0, "清除").setIcon(R.drawable.ic_action_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SEARCH_RESET:
                clearAll();

                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets every condition to the first entry of its array, clears the keyword in both the field
     * and the object, then redraws. Only a missing resource is caught; this relies on dataInit
     * having filled the arrays.
     */
    private void clearAll() {
        try {
            keywordText.setText("");
            searchPojo.setKeyword("");
            searchPojo.setCounty(countyArr[0]);
            searchPojo.setSection(sectionsArr[0][0]);
            searchPojo.setBaseFoodType(foodTypeArr[0]);
            searchPojo.setAdvancedFoodType(advancedFoodTypeArr[0][0]);
            searchPojo.setSource(getResources().getStringArray(R.array.comment_list)[0]);
            refreshUIContent();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads searchPojo on each getView, so notifyDataSetChanged in refreshUIContent is enough to
     * show new picks.
     */
    private class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 2 in food-note mode, which drops the source row, and 3 otherwise.
            return isSearchFoodNote ? andvancedSearch.length - 1 : andvancedSearch.length;
        }

        @Override
        public Object getItem(int position) {
            return andvancedSearch[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call rather than reusing convertView; this is
            // cheap because the list holds at most three rows.
            View itemView = inflater.inflate(R.layout.v2_search_list_item, null);
            TextView titleText = (TextView) itemView.findViewById(R.id.search_list_item_text);
            TextView resultText = (TextView) itemView.findViewById(R.id.search_list_item_result_text);
            titleText.setText(andvancedSearch[position]);

            // Each row shows the display string for its condition. The source text is skipped in
            // food-note mode, although getCount already hides that row.
            if (position == 0) {
                resultText.setText(searchPojo.getAreaDisplayStr());
            } else if (position == 1) {
                resultText.setText(searchPojo.getFoodTypeDisplayStr());
            } else if (position == 2 && !isSearchFoodNote) {
                resultText.setText(searchPojo.getSourceDisplayStr());
            }

            return itemView;
        }
    }
}
