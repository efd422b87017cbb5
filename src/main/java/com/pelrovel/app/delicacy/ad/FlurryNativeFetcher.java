/*
 * Keeps one shared fetcher of Flurry native ads with two pools, large and small, each paired with
 * a list of the requests that have not been destroyed. Fetching is chained: a usable fetched ad
 * starts the next request, and so does an error or an unusable ad while the shared retry budget
 * lasts, so each pool grows one ad at a time toward its cap. init must run before any fetch or
 * view call, because mContext supplies the context for requests and layout inflation. The view
 * getters take an ad from a pool, inflate a layout and load the ad's assets into it, returning
 * null when no ad is available.
 */
package com.pelrovel.app.delicacy.ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.pelrovel.app.delicacy.R;

import java.util.ArrayList;

public class FlurryNativeFetcher {
	 	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	 	/**
	 	 * Ad space names passed to FlurryAdNative. fetchLargeAds uses AD_SPACE_NAME_DETAIL_BANNER
	 	 * and fetchSmallAds uses AD_SPACE_SMALL_NAME.
	 	 */
	 	public static final String AD_SPACE_NAME_FOODNOTE_BANNER = "LandingPageBanner";
	    public static final String AD_SPACE_NAME_DETAIL_BANNER = "LargeBanner";
	    public static final String AD_SPACE_NAME_LANDING_BANNER = "LandingPageBanner";	
	    public static final String AD_SPACE_SMALL_NAME = "StoreListPage";

	    // asset names commonly used in native ads
	    public static final String AD_ASSET_VIDEO_URL = "videoUrl";
	    public static final String AD_ASSET_APP_RATING = "appRating";
	    public static final String AD_ASSET_APP_CATEGORY = "appCategory";
	    public static final String AD_ASSET_ORIG_IMAGE = "origImg";
	    public static final String AD_ASSET_HQ_IMAGE = "hqImage";
	    public static final String AD_ASSET_IMAGE = "image";
	    public static final String AD_ASSET_SECURE_ORIG_BRAND_LOGO = "secOrigImg";
	    public static final String AD_ASSET_SECURE_HQ_RATING_IMAGE = "secHqRatingImg";
	    public static final String AD_ASSET_SECURE_RATING_IMAGE = "secRatingImg";
	    public static final String AD_ASSET_SECURE_BRAND_LOGO = "secBrandingLogo";
	    public static final String AD_ASSET_SECURE_HQ_BRAND_LOGO = "secHqBrandingLogo";
	    public static final String AD_ASSET_SECURE_HQ_IMAGE = "secHqImage";
	    public static final String AD_ASSET_SECURE_IMAGE = "secImage";
	    public static final String AD_ASSET_HEADLINE = "headline";
	    public static final String AD_ASSET_SUMMARY = "summary";
	    public static final String AD_ASSET_SOURCE = "source";

	    public static final int MAX_FETCH_ATTEMPT = 10;
	    
	    /**
	     * One counter serves both large and small retries, and nothing here resets it. Because the
	     * check is <=, retries stop once 11 fetch errors or unusable ads of either kind
	     * have occurred.
	     */
	    private int mFetchAttempts = 0;

	    /**
	     * Static and set only by init. Both fetch methods and both view builders read it, so they
	     * depend on init having run.
	     */
	    private static Context mContext;

		private static FlurryNativeFetcher instance; 
		/**
		 * Cap on usable ads in largeAdPool; onFetched stops adding once the pool reaches this
		 * size.
		 */
		public static final int MAX_ADS_TO_FETCH = 5;
		/**
		 * Cap on usable ads in smallAdPool; the small listener stops adding at this size.
		 */
		public static final int MAX_SMALL_ADS_TO_FETCH = 7;
		/**
		 * Usable large ads in fetch order. It is null until fetchLargeAds first runs, which
		 * canShowLargeNativeAd treats as empty.
		 */
		private ArrayList<FlurryAdNative> largeAdPool;
		private ArrayList<FlurryAdNative> smallAdPool;
		/**
		 * Every large request made and not yet destroyed, including requests whose ads now sit in
		 * largeAdPool. fetchLargeAds caps new requests by its size.
		 */
		private ArrayList<FlurryAdNative> largeAdToFetchPool;
		private ArrayList<FlurryAdNative> smallAdToFetchPool;
		
	    /**
	     * Drives the large chain. Traced from empty: r1 is usable, so it joins the pool and r2 is
	     * requested. After r5 joins, the pool and the request list both hold 5, and fetchLargeAds
	     * still allows r6 because 5 <= 5, so the list reaches 6. When r6 arrives the pool is full,
	     * so r6 is destroyed and removed, the list drops back to 5, and the chain ends.
	     */
	    private FlurryAdNativeListener nativeLargeBannerListener = new FlurryAdNativeListener() {

	        @Override
	        public void onFetched(FlurryAdNative adNative) {
	        	Log.e("QQQQ", "xxxxx onFetched nativeLargeBannerListener");
	        	
	        	// Each usable ad triggers the next fetch, so the pool fills one ad at a time
	        	// until it holds MAX_ADS_TO_FETCH (5). An unusable ad is destroyed and dropped from
	        	// the request list, and its refetch uses the shared attempt budget. Once the pool is
	        	// full, late arrivals are destroyed and dropped from the request list.
	        	if ( largeAdPool.size() < MAX_ADS_TO_FETCH ) {
	        		if ( isAdUseable(adNative) ) {
	        			largeAdPool.add(adNative);
	        			fetchLargeAds();
	        		} else if ( dropUnusableAd(adNative, largeAdToFetchPool) ) {
	        			fetchLargeAds();
	        		}
	        		Log.e("QQQQ", "xxxxx onFetched nativeLargeBannerListener ad size:" + largeAdPool.size());
	        	} else {
	        		if ( largeAdToFetchPool.contains(adNative) ) {
		        		adNative.destroy();
		        		largeAdToFetchPool.remove(adNative);
	        		}
	        	}       	
	        }

			@Override
			public void onImpressionLogged(FlurryAdNative flurryAdNative) {
				
			}

	        @Override
	        public void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType,
	                int errorCode) {
	            // Only FETCH errors lead to a retry. Errors of any other type are ignored, so the
	            // chain stops there.
	            if (adErrorType == FlurryAdErrorType.FETCH) {
	                // retry fetching
	                if (mFetchAttempts <= MAX_FETCH_ATTEMPT) {
	                	// The failed request is destroyed and removed first, so it no longer
	                	// counts against the request cap when fetchLargeAds checks it.
	                	if ( largeAdToFetchPool.contains(adNative) ) {
	                		adNative.destroy();
	                		largeAdToFetchPool.remove(adNative);
	                	}
	                	mFetchAttempts++;
	                	fetchLargeAds();
	                }
	            }
	            if (adErrorType.equals(FlurryAdErrorType.FETCH)) {
	                Log.e("QQQQ", "xxxxxx onFetchFailed " + errorCode);
	            }
	        }

	        @Override
	        public void onShowFullscreen(FlurryAdNative adNative) {
	        	 Log.i("QQQQ", "onShowFullscreen ");
	        }

	        @Override
	        public void onCloseFullscreen(FlurryAdNative adNative) {
	        	 Log.i("QQQQ", "onCloseFullscreen ");
	        }

	        @Override
	        public void onAppExit(FlurryAdNative adNative) {
	        	Log.i("QQQQ", "onAppExit ");
	        }

	        @Override
	        public void onClicked(FlurryAdNative adNative) {
	        	Log.i("QQQQ", "onClicked ");
	        }

			@Override
			public void onCollapsed(FlurryAdNative flurryAdNative) {
				
			}

			@Override
			public void onExpanded(FlurryAdNative flurryAdNative) {
				
			}
	    };

	    /**
	     * Same flow as the large listener, but with a cap of 7 pooled ads. fetchSmallAds allows an
	     * eighth live request when the pool is full, and that arrival is destroyed in the else
	     * branch.
	     */
	    private FlurryAdNativeListener nativeSmallBannerListener = new FlurryAdNativeListener() {

	        @Override
	        public void onFetched(FlurryAdNative adNative) {
	        	Log.e("QQQQ", "xxxxx onFetched nativeSmallBannerListener");
	        	
	        	if ( smallAdPool.size() < MAX_SMALL_ADS_TO_FETCH ) {
	        		if ( isAdUseable(adNative) ) {
	        			smallAdPool.add(adNative);
	        			fetchSmallAds();
	        		} else if ( dropUnusableAd(adNative, smallAdToFetchPool) ) {
	        			fetchSmallAds();
	        		}
	        		Log.e("QQQQ", "xxxxx onFetched nativeSmallBannerListener ad size:" + smallAdPool.size());
	        	} else {
	        		if ( smallAdToFetchPool.contains(adNative) ) {
		        		adNative.destroy();
		        		smallAdToFetchPool.remove(adNative);
	        		}
	        	}       	
	        }

			@Override
			public void onImpressionLogged(FlurryAdNative flurryAdNative) {
				
			}

	        @Override
	        public void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType,
	                int errorCode) {
	            if (adErrorType == FlurryAdErrorType.FETCH) {
	                // retry fetching
	                if (mFetchAttempts <= MAX_FETCH_ATTEMPT) {
	                	// Removing the failed request before refetching keeps smallAdToFetchPool
	                	// counting only requests that still exist.
	                	if ( smallAdToFetchPool.contains(adNative) ) {
		                	adNative.destroy();
	                		smallAdToFetchPool.remove(adNative);
	                	}
	                	mFetchAttempts++;
	                	fetchSmallAds();
	                }
	            }
	            if (adErrorType.equals(FlurryAdErrorType.FETCH)) {
	                Log.e("QQQQ", "xxxxxx onFetchFailed " + errorCode);
	            }
	        }

	        @Override
	        public void onShowFullscreen(FlurryAdNative adNative) {
	        	 Log.i("QQQQ", "onShowFullscreen ");
	        }

	        @Override
	        public void onCloseFullscreen(FlurryAdNative adNative) {
	        	 Log.i("QQQQ", "onCloseFullscreen ");
	        }

	        @Override
	        public void onAppExit(FlurryAdNative adNative) {
	        	Log.i("QQQQ", "onAppExit ");
	        }

	        @Override
	        public void onClicked(FlurryAdNative adNative) {
	        	Log.i("QQQQ", "onClicked ");
	        }

			@Override
			public void onCollapsed(FlurryAdNative flurryAdNative) {
				
			}

			@Override
			public void onExpanded(FlurryAdNative flurryAdNative) {
				
			}
	    };
	    
	    /**
	     * Restarts the small chain: it destroys the recorded small requests, empties both lists
	     * and starts one fresh fetch. It iterates smallAdToFetchPool directly, so fetchSmallAds
	     * must have run at least once before.
	     */
	    public void reFetchSmallAd() {
	    	// Destroying before clearing releases the requests instead of only dropping the
	    	// references to them.
	    	for (FlurryAdNative ad : smallAdToFetchPool) {
	    		ad.destroy();
	    	}
	    	smallAdPool.clear();
	    	smallAdToFetchPool.clear();
	    	fetchSmallAds();
	    }
	    
		/**
		 * Creates the single instance lazily and without synchronization, so it relies on being
		 * called from one thread.
		 */
		public static FlurryNativeFetcher getSingleInstance() {
			if (instance == null) {
				instance = new FlurryNativeFetcher();
			}
			return instance;
		}

		public void init(Context ctx) {
			// Stores the application context instead of ctx itself. Because mContext is static,
			// the last call to init wins.
			mContext = ctx.getApplicationContext();
		}

		/**
		 * True once at least one usable large ad is pooled, and false before fetchLargeAds has
		 * created the pool.
		 */
		public boolean canShowLargeNativeAd() {
			return largeAdPool != null && largeAdPool.size() > 0;
		}
		
		public boolean canShowSmallNativeAd() {
			return smallAdPool != null && smallAdPool.size() > 0;
		}

		/**
		 * Inflates the layout chosen by bannerType: 0 gives native_frame_item_ad, 1 gives
		 * native_foodnote_item_ad, and any other value gives native_detailpage_item_ad. It then
		 * fills the layout from adNative. A null adNative still inflates the layout but returns
		 * null.
		 */
		public View getLargeNativeAdView(int bannerType, FlurryAdNative adNative) {
			View adView = null;
	        
	        LayoutInflater inflater = LayoutInflater.from(mContext);
            if (bannerType == 0) {
            	adView = inflater.inflate(R.layout.native_frame_item_ad, null, false);
            } else if (bannerType == 1) {
            	adView = inflater.inflate(R.layout.native_foodnote_item_ad, null, false);
            } else {
            	adView = inflater.inflate(R.layout.native_detailpage_item_ad, null, false);        	
            }
            
	        ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
	        TextView adTitle = (TextView) adView.findViewById(R.id.ad_headline);
	        TextView adSummary = (TextView) adView.findViewById(R.id.ad_description);
	        TextView adFooter  = (TextView) adView.findViewById(R.id.ad_source);
	        ImageView appRatingImg = (ImageView)adView.findViewById(R.id.app_rating_image);
	        TextView action = (TextView)adView.findViewById(R.id.action_text);
	        
	        if (adNative != null) {
	            // Headline and summary are loaded without null checks. isAdUseable requires both,
	            // so every ad that reached largeAdPool has them.
	            FlurryAdNativeAsset asset = adNative.getAsset(AD_ASSET_HEADLINE); // title
	            asset.loadAssetIntoView(adTitle);
	            asset = adNative.getAsset(AD_ASSET_SUMMARY); // summary
	            asset.loadAssetIntoView(adSummary);

	            asset = adNative.getAsset(AD_ASSET_SOURCE); // publisher
	            if (asset != null) {
	                asset.loadAssetIntoView(adFooter);
	            }

	            // A video ad leaves the image view as the layout defines it. Otherwise the secure
	            // HQ image, which isAdUseable also requires, is loaded and made visible.
	            if ((adNative.isVideoAd())) {
	                // video ads are not rendered here
	            } else if ((asset = adNative.getAsset(AD_ASSET_SECURE_HQ_IMAGE)) != null) {
	                // native ad has static image, attempt to render
	                asset.loadAssetIntoView(adImage);
	                adImage.setVisibility(View.VISIBLE);
	            }
	            
	            // If a secure HQ rating image exists, the rating image is shown and the action
	            // text gets the first fixed label. If not, the rating image is hidden and the
	            // second label is used.
	            if ((asset = adNative.getAsset(AD_ASSET_SECURE_HQ_RATING_IMAGE)) != null) {
	            	appRatingImg.findViewById(R.id.app_rating_image).setVisibility(View.VISIBLE);
	           		asset.loadAssetIntoView(appRatingImg);
	           		action.setText("免費下載");
	            } else {
	               appRatingImg.findViewById(R.id.app_rating_image).setVisibility(View.GONE);
	               action.setText("了解詳情");
	            }
	            
	            // Set last, once every asset is loaded, so the finished view becomes the ad's
	            // tracking view.
	            adNative.setTrackingView(adView);
            } else {
            	adView = null;
            }
	        
	        return adView;
		}
		/**
		 * Picks an ad with getLatestLargeAdNativeAndRemoveOldest, which may destroy the oldest
		 * pooled ad and start a fetch, then builds the view. An empty pool gives a null ad and
		 * therefore a null view.
		 */
		public View getLargeNativeAdView(int bannerType) {
			Log.e("QQQQ", "xxxxxx getFoodNoteStyleAdView..." );
			FlurryAdNative adNative = getLatestLargeAdNativeAndRemoveOldest(bannerType);
			return getLargeNativeAdView(bannerType, adNative);
		}
		
		/**
		 * Applied before pooling: the ad must be ready, not expired, and carry a headline, a
		 * summary and a secure HQ image. The view builders load the headline and summary without
		 * null checks, so they depend on this.
		 */
		public static boolean isAdUseable(FlurryAdNative adNative) {
	        return  adNative.isReady() && !adNative.isExpired()
		                && (adNative.getAsset(AD_ASSET_HEADLINE) != null) 
		                && (adNative.getAsset(AD_ASSET_SUMMARY) != null) 
		                && (adNative.getAsset(AD_ASSET_SECURE_HQ_IMAGE) != null);	
		}
		
		/**
		 * Always inflates native_food_list_item, then fills it from the ad chosen by position. It
		 * returns null if the small pool is empty, and that case also triggers a fetch.
		 */
		public View getSmallNativeAdView(int position) {
			Log.e("QQQQ", "xxxxxx getFoodNoteStyleAdView..." );
			FlurryAdNative adNative = getSmallAdNativeWithPosition(position);
	        View adView = null;
	        
	        LayoutInflater inflater = LayoutInflater.from(mContext);
        	adView = inflater.inflate(R.layout.native_food_list_item, null, false);        	

	        ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
	        TextView adTitle = (TextView) adView.findViewById(R.id.ad_headline);
	        TextView adSummary = (TextView) adView.findViewById(R.id.ad_description);
	        TextView adFooter  = (TextView) adView.findViewById(R.id.ad_source);
	        
	        if (adNative != null) {
	            FlurryAdNativeAsset asset = adNative.getAsset(AD_ASSET_HEADLINE); // title
	            asset.loadAssetIntoView(adTitle);
	            
	            asset = adNative.getAsset(AD_ASSET_SUMMARY); // summary
	            asset.loadAssetIntoView(adSummary);

	            asset = adNative.getAsset(AD_ASSET_SOURCE); // publisher
	            if (asset != null) {
	                asset.loadAssetIntoView(adFooter);
	            }

	            // The image comes from the secure original brand logo, which isAdUseable does not
	            // check. An ad without the logo leaves the image view as the layout defines it.
	            if ((asset = adNative.getAsset(AD_ASSET_SECURE_ORIG_BRAND_LOGO)) != null) {
	                // native ad has static image, attempt to render
	                asset.loadAssetIntoView(adImage);
	                adImage.setVisibility(View.VISIBLE);
	            }
	            
	            adNative.setTrackingView(adView);
	            
            } else {
            	adView = null;
            }

	        
	        
	        
			return adView;	
		}
		
		/**
		 * Creates both lists on first use, then starts one request if at most MAX_ADS_TO_FETCH
		 * requests are live. Because the check is <=, the list can reach 6 live requests.
		 */
		public void fetchLargeAds () {
			if ( largeAdPool == null ) {
				largeAdPool = new ArrayList<FlurryAdNative>();
			}
			
			if ( largeAdToFetchPool == null) {
				largeAdToFetchPool = new ArrayList<FlurryAdNative>();
			}
			
			if ( largeAdToFetchPool.size() <= MAX_ADS_TO_FETCH) {
				Log.e("QQQQ", "xxxxx fetching large native ad... ");
		        FlurryAdNative nativeAdToFetch = new FlurryAdNative(mContext, AD_SPACE_NAME_DETAIL_BANNER);	
		        nativeAdToFetch.setListener(nativeLargeBannerListener);
		        // The request is recorded in the list. The listener looks it up there to destroy
		        // it on an error, on an unusable result, or when it arrives after the pool is
		        // full.
		        nativeAdToFetch.fetchAd();
		        largeAdToFetchPool.add(nativeAdToFetch);
			}
		}
		
		public void fetchSmallAds () {
			if ( smallAdPool == null ) {
				smallAdPool = new ArrayList<FlurryAdNative>();
			}
			
			if ( smallAdToFetchPool == null) {
				smallAdToFetchPool = new ArrayList<FlurryAdNative>();
			}
			
			// The same <= check applies, so the small request list can reach 8.
			if ( smallAdToFetchPool.size() <= MAX_SMALL_ADS_TO_FETCH) {
				Log.e("QQQQ", "xxxxx fetching small native ad... ");
		        FlurryAdNative nativeAdToFetch = new FlurryAdNative(mContext, AD_SPACE_SMALL_NAME);	
		        nativeAdToFetch.setListener(nativeSmallBannerListener);
		        nativeAdToFetch.fetchAd();
		        smallAdToFetchPool.add(nativeAdToFetch);
			}
		}
		
		/**
		 * Picks the large ad to show and may trim the pool. bannerType 0 returns the oldest pooled
		 * ad and starts no fetch, but only when the pool is non-empty. An empty pool falls through
		 * to the other branch, which returns null and fetches.
		 */
		private FlurryAdNative getLatestLargeAdNativeAndRemoveOldest(int bannerType) {
			FlurryAdNative finalAd = null;
			
			if ( bannerType == 0 && largeAdPool != null && largeAdPool.size() > 0) {
					finalAd = largeAdPool.get(0);	
			} else {
				Log.e("QQQQ", "xxxxxx getLargeAdNative..." );
				// With two or more ads, returns the newest one. If that ad is still in the request
				// list, the oldest ad is removed and destroyed. For example, the pool [A, B, C]
				// returns C and leaves [B, C].
				if ( largeAdPool != null && largeAdPool.size() >= 2 ) {
					finalAd = largeAdPool.get(largeAdPool.size() - 1);
					if ( largeAdToFetchPool.contains(finalAd)) {
						FlurryAdNative adToDestroy = largeAdPool.get(0);
						largeAdPool.remove(0);
						if ( largeAdToFetchPool.contains(adToDestroy)) {
							largeAdToFetchPool.remove(adToDestroy);
						}
						adToDestroy.destroy();
					}
					Log.e("QQQQ", "xxxxxx getLargeAdNative largeAdPool size refetch:" + largeAdPool.size());
				} else if ( largeAdPool != null && largeAdPool.size() == 1 ) {
					finalAd = largeAdPool.get(0);
					Log.e("QQQQ", "xxxxxx getLargeAdNative largeAdPool size:" + largeAdPool.size());
				}
				// Every call that reaches this branch tops the pool back up, within the request
				// cap.
				fetchLargeAds();
			}
			return finalAd;
		}
	
		/**
		 * Maps any position onto the pool with modulo, so list rows reuse ads in a cycle. For
		 * example, position 9 with 7 pooled ads gives index 2. An empty or missing pool returns
		 * null and starts a fetch.
		 */
		private FlurryAdNative getSmallAdNativeWithPosition(int position) {
			FlurryAdNative fan;
			if ( smallAdPool == null || smallAdPool.size() == 0) {
				fan = null;
				fetchSmallAds();
			} else {
				fan = smallAdPool.get(position % smallAdPool.size());
			}
			
			return fan;
		}
		
		/**
		 * Small counterpart of the non-zero branch of getLatestLargeAdNativeAndRemoveOldest. It
		 * returns the newest of two or more ads, destroying the oldest when the newest is still in
		 * the request list. With one ad it returns that ad, with none it returns null, and it
		 * always calls fetchSmallAds.
		 */
		private FlurryAdNative getLatestSmallAdNAtiveAndRemoveOldest () {
			FlurryAdNative finalAd = null;
			Log.e("QQQQ", "xxxxxx getLargeAdNative..." );
			if ( smallAdPool != null && smallAdPool.size() >= 2 ) {
				finalAd = smallAdPool.get(smallAdPool.size() - 1);
				if ( smallAdToFetchPool.contains(finalAd)) {
					FlurryAdNative adToDestroy = smallAdPool.get(0);
					smallAdPool.remove(0);
					if ( smallAdToFetchPool.contains(adToDestroy)) {
						smallAdToFetchPool.remove(adToDestroy);
					}
					adToDestroy.destroy();
				}
				Log.e("QQQQ", "xxxxxx getSmallAdNative smallAdPool size refetch:" + smallAdPool.size());
			} else if ( smallAdPool != null && smallAdPool.size() == 1 ) {
				finalAd = smallAdPool.get(0);
				Log.e("QQQQ", "xxxxxx getSmallAdNative smallAdPool size:" + smallAdPool.size());
			}
			fetchSmallAds();
			
			return finalAd;
		}

	    /**
	     * Destroys an unusable ad and drops it from the request list. Returns whether the shared
	     * attempt budget allows fetching another in its place, and counts that attempt.
	     */
	    private boolean dropUnusableAd(FlurryAdNative adNative, ArrayList<FlurryAdNative> toFetchPool) {
	    	if ( toFetchPool.contains(adNative) ) {
	    		adNative.destroy();
	    		toFetchPool.remove(adNative);
	    	}
	    	if (mFetchAttempts <= MAX_FETCH_ATTEMPT) {
	    		mFetchAttempts++;
	    		return true;
	    	}
	    	return false;
	    }
}
