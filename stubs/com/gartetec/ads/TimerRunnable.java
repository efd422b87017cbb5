// Stand-in for the WS ad SDK's missing com.gartetec.ads.TimerRunnable: the banner's timer tick:
// reloads the banner when a refresh was asked for.
package com.gartetec.ads;

class TimerRunnable implements Runnable {

    private final WSAdBanner banner;

    TimerRunnable(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        if (banner.refreshPending) {
            WSAdBanner.clearRefreshPending(banner);
            banner.reloadBannerIfStale();
        }
    }
}
