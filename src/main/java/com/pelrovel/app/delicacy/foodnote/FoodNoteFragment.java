/*
 * Shows one list of food notes, either fetched page by page from the food-note web API or taken
 * from locally stored favorites or a list handed in by the caller. The constructor picks the
 * endpoint from the type and stores type, coordinates and URL in the arguments bundle, and
 * appendQueryCondition may rewrite that URL for searches before the view exists. onCreateView
 * reads the arguments back and builds the view once, then either starts paged loading or redraws
 * the local list. For network types, loadNote appends the page number, and each successful
 * response goes through initFoodNoteList, which adds rows to the shared itemList and attaches or
 * updates the adapter.
 */
package com.pelrovel.app.delicacy.foodnote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.customize.EndlessScrollListener;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.favorite.BlogFavoriteManager;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.mapview.MapViewActivity;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodNoteFragment extends Fragment {
	/**
	 * Page number for the next request; it starts at 1 and loadNote raises it by one on every
	 * call, before the response is known.
	 */
	private int page = 1;
	/**
	 * These six values are tab positions in FoodNoteFragmentActivity's pager, which passes the
	 * position straight in as the type; position 3 is served by a different fragment there.
	 */
	public static final int TYPE_LATEST_POSITION = 0;
	public static final int TYPE_NEARBY_POSITION = 1;
	public static final int TYPE_WEEKLY_POSITION = 2;
	public static final int TYPE_FAVORITE_POSITION = 3;
	public static final int TYPE_GOMAJI_POSITION = 4;
	public static final int TYPE_MONTHLY_POSITION = 5;

	/**
	 * These types are not tab positions; all three take the search URL in the constructor's
	 * switch, and types 6 and 7 get their rows locally instead of from the network.
	 */
	public static final int TYPE_SEARCH_RESULT = 10;
	public static final int TYPE_FROM_FOOD_DETAIL = 7;
	public static final int TYPE_FROM_FOOD_NOTE_FAVORITE = 6;

	private int type;
	private AdView adView;
	/**
	 * Set by appendQueryCondition and passed on to every adapter built in onCreateView's network
	 * path.
	 */
	private boolean isNear = false;
	/**
	 * URL to which loadNote appends the page number, so for network types it must end in "&p=".
	 */
	private String apiPath;
	
	public static final String TAG_FOODNOTE_SEARCH_RESULT = "TAG_FOODNOTE_SEARCH_RESULT";
	public static final String TAG_FOODNOTE_LATEST = "TAG_FOODNOTE_LATEST";
	public static final String TAG_FOODNOTE_NEARBY = "TAG_FOODNOTE_NEARBY";
	public static final String TAG_FOODNOTE_HOT = "TAG_FOODNOTE_HOT";
	public static final String TAG_FOODNOTE_FAVORITE = "TAG_FOODNOTE_FAVORITE";
	public static final String TAG_FOODNOTE_GOMAJI = "TAG_FOODNOTE_GOMAJI";
	
	public static final String KEY_FOODNOTE_TYPE 		= "FOODNOTE_TYPE";
	public static final String KEY_FOODNOTE_LATITUDE 	= "FOODNOTE_LATITUDE";
	public static final String KEY_FOODNOTE_LONGITUDE 	= "FOODNOTE_LONGITUDE";
	
	private static final int MSG_LOADING_FINISHED = 999;
	private static final int MSG_LOADING_FAILED = 998;

	private ListView lv;
	private View rootView;
	private ProgressBar bar;
	private TextView noFavoriteView;

	private FoodNoteAdapter mAdapter;

	/**
	 * For network types this grows with every page loaded; for the favorite and detail types it is
	 * replaced as a whole.
	 */
	private List<FoodNoteItem> itemList;
	private double longtitude, latitude;


	/**
	 * The parameter order is (type, longitude, latitude), while the URL puts latitude first; for
	 * example, type 1 with latitude 25.0 and longitude 121.5 gives
	 * ".../blogs/near?latitude=25.0&longitude=121.5&p=".
	 */
	public FoodNoteFragment(int type, double longtitude, double latitude) {
		this.longtitude = longtitude;
		this.latitude = latitude;

		this.type = type;
		
		switch (type) {
		case TYPE_LATEST_POSITION:
			apiPath = "http://tasty-guide.example/api/blogs/latest?latitude=" + latitude + "&longitude=" + longtitude + "&p=";
			break;
		case TYPE_NEARBY_POSITION:
			apiPath = "http://tasty-guide.example/api/blogs/near?latitude=" + latitude + "&longitude=" + longtitude	+ "&p=";
			break;
		case TYPE_WEEKLY_POSITION:
			apiPath = "http://tasty-guide.example/api/blogs/weekly_hot?latitude=" + latitude + "&longitude=" + longtitude + "&p=";
			break;
		case TYPE_GOMAJI_POSITION:
			apiPath = "http://tasty-guide.example/api/blogs/gomaji_near?latitude=" + latitude + "&longitude=" + longtitude + "&p=";
			break;
		case TYPE_MONTHLY_POSITION:
			apiPath = "http://tasty-guide.example/api/blogs/monthly_hot?latitude=" + latitude + "&longitude=" + longtitude + "&p=";
			break;
		// Types 3, 6, 7, 10 and any other value land here; this URL has no coordinates and no page
		// suffix until appendQueryCondition fills the kk, cc and aa placeholders and appends
		// "&p=".
		default:
			apiPath = "http://tasty-guide.example/api/blogs/search?keyword=kk&category=cc&area=aa";
			break;
		}
		// Kept in the arguments too, so a page the system rebuilds with the empty constructor
		// reads them back.
		Bundle args = new Bundle();
		args.putInt(KEY_FOODNOTE_TYPE, type);
		args.putDouble(KEY_FOODNOTE_LONGITUDE, longtitude);
		args.putDouble(KEY_FOODNOTE_LATITUDE, latitude);
		args.putString("FOODNOTE_API_PATH", apiPath);
		setArguments(args);
	}

	/**
	 * Redraws the rows from the current list on return to the page, without refetching.
	 */
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Acts only for the two locally sourced types: the favorite type re-reads stored favorites
	 * first, while the detail type shows whatever setList supplied; every other type is left
	 * alone.
	 */
	public void refreshDetailAndFavoriteNote() {
		if (type == TYPE_FROM_FOOD_DETAIL || type == TYPE_FROM_FOOD_NOTE_FAVORITE) {
			if (type == TYPE_FROM_FOOD_NOTE_FAVORITE) {
				refetchFavoriteNote();
			}
			refreshAdapter();
		}
	}

	private void refreshAdapter() {
		// Does nothing until onCreateView has found the views and a list exists; for the detail
		// type this means setList must have been called first.
		if (itemList != null && noFavoriteView!=null && bar!=null && lv!=null) {
			// An empty list shows the text view in place of the list and hides the progress bar.
			if (itemList.size() == 0) {
				noFavoriteView.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
			} else {
				noFavoriteView.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				if (mAdapter != null) {
					mAdapter.setList(itemList);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter = new FoodNoteAdapter(getActivity(), itemList, true, isNear);
					lv.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rebuilds itemList from the stored favorite strings, one FoodNoteItem per string; when
	 * storage returns null, the list is empty, so refreshAdapter shows the empty-state view.
	 */
	private void refetchFavoriteNote() {
		ArrayList<String> itemListLocal = BlogFavoriteManager.getFavoriteFoodNoteArrayList(getActivity());
		if (itemListLocal != null) {
			List<FoodNoteItem> itemListArr = new ArrayList<FoodNoteItem>();
			for (String s : itemListLocal) {
				FoodNoteItem item = new FoodNoteItem(s);
				itemListArr.add(item);
			}
			itemList = itemListArr;
		} else {
			itemList = new ArrayList<FoodNoteItem>();
		}
	}

	/**
	 * Called on each successful page from loadNote, so the rows of successive pages are appended
	 * to the same list.
	 */
	private void initFoodNoteList(JSONArray response) {
		if (response != null) {
			try {
				for (int i = 0; i < response.length(); i++) {
					JSONObject obj = response.getJSONObject(i);
					FoodNoteItem item = new FoodNoteItem(obj);
					itemList.add(item);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}

				// This check runs after the page is appended, so the dialog appears only while
				// nothing at all has been loaded for a search.
				if (type == FoodNoteFragment.TYPE_SEARCH_RESULT && itemList.size() == 0) {
					new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
							.setTitle("查無資料")
							.setMessage("沒有符合的結果，是否新增店家？")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel closes the hosting activity, not just the dialog.
									getActivity().finish();
								}
							})
							.setPositiveButton("新增店家", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), FoodDataErrorReplyAndSuggestionActivity.class);
								// The shared static foodItem is set to null before the suggestion
								// screen is launched, and then this activity finishes.
								FoodDataErrorReplyAndSuggestionActivity.foodItem = null;
								startActivity(intent);
								getActivity().finish();
								}
							}).create().show();
				} else {
					// The first page creates the adapter and attaches it; later pages give the
					// grown list to updateData.
					if (mAdapter == null) {
						mAdapter = new FoodNoteAdapter(getActivity(), itemList, (type==FoodNoteFragment.TYPE_SEARCH_RESULT?true:false), isNear);
						lv.setAdapter(mAdapter);
					} else {
						mAdapter.updateData(itemList);
					}
					bar.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * On an HTTP failure only the spinner is hidden; page was already advanced, so the next
	 * scroll-triggered load asks for the following page.
	 */
	private void failedToLoadFoodnote() {
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Delegates with coordinates 0,0, so the chosen endpoint's URL carries latitude=0.0 and
	 * longitude=0.0.
	 */
	public FoodNoteFragment(int type) {
		this(type, 0, 0);
	}

	/**
	 * Defaults to the nearby type at coordinates 0,0.
	 */
	public FoodNoteFragment() {
		this(TYPE_NEARBY_POSITION, 0, 0);
	}

	/**
	 * Supplies the rows for the detail type; it has to be called before the view is created for
	 * them to appear there.
	 */
	public void setList(List<FoodNoteItem> list) {
		itemList = list;
	}

	private void showChooseSpotDialog() {
		final String[] itemsUserInterface = getResources().getStringArray(R.array.sort_type_show_in_dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
		builder.setTitle("選擇排序方式").setItems(itemsUserInterface, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Must run after the constructor, which creates the arguments, and before onCreateView, which
	 * reloads apiPath from them; that is why the result is written back at the end. For example,
	 * keyword "ramen" with an empty category and area and isNear false gives
	 * ".../search?keyword=ramen&category=&area=&p=".
	 */
	public void appendQueryCondition(String keyword, String category, String area, boolean isNear) {
		this.isNear = isNear;
		try {
			// placeholders are matched with their parameter names so encoded values are never rewritten
			apiPath = apiPath.replaceAll("keyword=kk", "keyword=" + (TextUtils.isEmpty(keyword) ? "" : URLEncoder.encode(keyword, "utf-8")));
			apiPath = apiPath.replaceAll("category=cc", "category=" + (TextUtils.isEmpty(category) ? "" : URLEncoder.encode(category, "utf-8")));
			apiPath = apiPath.replaceAll("area=aa", "area=" + (TextUtils.isEmpty(area) ? "" : URLEncoder.encode(area, "utf-8")));
			if (isNear) {
				apiPath = apiPath + "&latitude=" + latitude + "&longitude=" + longtitude;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		apiPath =  apiPath + "&p=";
		getArguments().putString("FOODNOTE_API_PATH", apiPath);
		Log.e("QQQQ", "xxxx food note query:" + apiPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once and reused on later calls, so the fields are restored from
		// the arguments only on that first build.
		if (rootView == null) {
			type = getArguments().getInt(KEY_FOODNOTE_TYPE);
			longtitude = getArguments().getDouble(KEY_FOODNOTE_LONGITUDE);
			latitude = getArguments().getDouble(KEY_FOODNOTE_LATITUDE);
			apiPath = getArguments().getString("FOODNOTE_API_PATH");
			rootView = inflater.inflate(R.layout.food_note_fragment, null);
			lv = (ListView) rootView.findViewById(android.R.id.list);
			noFavoriteView = (TextView) rootView.findViewById(R.id.tv);
			bar = (ProgressBar) rootView.findViewById(R.id.progress);
			lv.setVisibility(View.GONE);

			// The favorite and detail types skip the network and the endless scroll; their rows
			// come from refreshDetailAndFavoriteNote below.
			if (type == TYPE_FROM_FOOD_DETAIL || type == TYPE_FROM_FOOD_NOTE_FAVORITE) {
			} else {
				noFavoriteView.setVisibility(View.GONE);
				itemList = new ArrayList<FoodNoteItem>();
				// Each time the listener asks for more rows, the next page is requested; returning
				// true tells it that a load was started.
				lv.setOnScrollListener(new EndlessScrollListener() {
					@Override
					public boolean onLoadMore() {
						Log.e("QQQQ", "xxxxxx onLoadMore " + page);
						loadNote();
						return true;
					}

					@Override
					public int getFooterViewType() {
						return 0;
					}
				});
				// Requests the first page as soon as the view is built.
				loadNote();
			}
		}

		// The cached view may still be attached to the container of an earlier view; a view can
		// have only one parent, so it is detached before being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Runs on every view creation, so the favorites are re-read each time this page is
		// rebuilt.
		if (type == TYPE_FROM_FOOD_DETAIL || type == TYPE_FROM_FOOD_NOTE_FAVORITE) {
			refreshDetailAndFavoriteNote();
		}
		return rootView;
	}

	/**
	 * Loads a banner only when AdManager allows it; the banner is made visible once an ad has
	 * loaded and hidden if loading fails.
	 */
	private void adInit() {
		adView = (AdView) rootView.findViewById(R.id.ad_view);
		if (adView != null && AdManager.shouldShowAd(getActivity())) {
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
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * With apiPath ending "&p=" and page 1, this requests "...&p=1" and sets page to 2 at once, so
	 * calls made before a response arrives still ask for successive pages.
	 */
	private void loadNote() {

		String api = apiPath + page;
		page++;
		Log.e("QQQQ", "xxxxxx loading " + api);
		HttpRestClient.get(api, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				initFoodNoteList(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				failedToLoadFoodnote();
			}

		});

	}

	/**
	 * Sends an analytics event, then opens the map the same way as doShowNearbyOnMap.
	 */
	public void doClickMapMode() {

		TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getActivity())
				.send(new HitBuilders.EventBuilder().setCategory("food_note_page").setAction("map_mode_bar").setLabel("to_mapview").setValue(0).build());

		doShowNearbyOnMap(null);
	}

	/**
	 * The map is centred on the location GeoTools holds at the moment of the call, and the extra
	 * flag asks it to show nearby places straight away.
	 */
	public void doShowNearbyOnMap(View view) {
		double longitude = GeoTools.getGeoHelperSingleInstance(getActivity().getBaseContext()).getCurrentLongitude();
		double latitude = GeoTools.getGeoHelperSingleInstance(getActivity().getBaseContext()).getCurrentLatitude();

		Intent intent = new Intent();
		intent.setClass(getActivity(), MapViewActivity.class);

		intent.putExtra("CENTER_LONGITUDE", longitude);
		intent.putExtra("CENTER_LATITUDE", latitude);

		intent.putExtra("SHOW_NEARBY_ON_MAP_DIRECTLY", true);

		startActivity(intent);
	}

	/**
	 * Releases the banner along with the view; rootView itself stays cached for the next
	 * onCreateView.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
