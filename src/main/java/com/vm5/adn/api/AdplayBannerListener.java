package com.vm5.adn.api;

import com.vm5.adplay.ui.AdplayBanner;

/**
 * <code>AdplayBannerListener</code> defines a listener interface for receiving
 * notifications about ad fetching events.
 *
 */
public interface AdplayBannerListener {
    /**
     * <p/>
     * Called when an {@code AdplayBanner} is loaded successfully
     *
     * @param banner the {@code AdplayBanner} for which an ad has been loaded
     */
    public void onAdplayBannerLoaded(AdplayBanner banner);

    /**
     * <p/>
     * Called when an {@code AdplayBanner} encounters some error
     *
     * @param code An {@link AdRequest.AdnErrorCode} specifying the error
     */
    public void onAdplayBannerFailedToLoad(AdRequest.AdnErrorCode code);

    /**
     * <p/>
     * Called when an {@code AdplayBanner} leaves the application.
     */
    public void onAdplayBannerLeftApplication();

    /**
     * Called when no ad available to load
     */
    public void onAdExhausted();
}
