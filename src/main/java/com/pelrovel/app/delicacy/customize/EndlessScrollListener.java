package com.pelrovel.app.delicacy.customize;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end. The first
 * page is loaded by the caller, so nothing is asked for until the list has grown once.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private int previousTotalItemCount = 0;
    private boolean loading = true;

    /** Starts loading the next page; returns whether a load is now running. */
    public abstract boolean onLoadMore();

    public abstract int getFooterViewType();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
