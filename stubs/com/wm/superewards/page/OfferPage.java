// Stand-in for the offer-wall SDK's missing com.wm.superewards.page.OfferPage, the base of the
// wall's pages. The offer wall's server is not rebuilt, so a page has no offers to show, track or
// refresh; going back closes the wall.
package com.wm.superewards.page;

import android.support.v4.app.Fragment;

public class OfferPage extends Fragment {

    public enum TrackType {
    }

    public void goBack() {
        getActivity().finish();
    }

    public void resetLanguage() {
    }

    public void onRequestDone() {
    }

    public void track(TrackType type, String name) {
    }
}
