/*
 * Shows one banner frame. getFrameView inflates the frame layout, loads the frame's icon into the
 * image view with Glide, and shows or hides the title strip. It also wires a click listener that
 * sends an analytics event and opens the frame's URL. addNativeAd then sets which of the ad and
 * frame containers is visible, based on the frame's priority. setFrame must be called before the
 * view is created, because binding reads the frame during onCreateView.
 */
package com.pelrovel.app.delicacy.landing.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.NativeAdHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.xml.Frame;

public class FrameFragment extends Fragment {

    private String titleStr;
    private String subTitleStr;
    private ImageView iv;
    private TextView title;
    private View titleContainer;
    /**
     * Supplies the image URL, title, click URL and priority. With no frame the image still shows
     * and takes clicks, but the listener does nothing.
     */
    private Frame frame;
    private int id;

    /**
     * Kept so loadNativeAd can rerun the container visibility logic after the view exists. It is
     * null until onCreateView runs.
     */
    private View rootView;

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public String getSubTitleStr() {
        return subTitleStr;
    }

    public void setSubTitleStr(String subTitleStr) {
        this.subTitleStr = subTitleStr;
    }

    public void setFrame(Frame f) {
        frame = f;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate and bind first, so the containers exist before addNativeAd looks them up.
        rootView = getFrameView(inflater);
        addNativeAd(rootView);

        return rootView;
    }

    /**
     * Reapplies addNativeAd to the existing view. It does nothing before onCreateView, and any
     * exception from the view lookups is logged and swallowed.
     */
    public void loadNativeAd() {

        try {
            if (rootView != null) {
                addNativeAd(rootView);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps the frame's priority string to a sequence: "101" gives 1 and "102" gives 2. Any other
     * number, an unparsable or null string, or a null frame gives -1.
     */
    private int getNativeAdSequence() {
        int i = -1;
        if (frame != null) {
            int pri = -1;
            try {
                pri = Integer.parseInt(frame.getPriority());
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (pri == 101) {
                i = 1;
            }
            else if (pri == 102) {
                i = 2;
            }
        }

        return i;
    }

    /**
     * Acts only when the frame has a sequence and NativeAdHelper says the large native ad should
     * not be shown. It then hides the ad container and shows the frame container; in every other
     * case the layout's own visibility is left as it is.
     */
    private void addNativeAd(View rootView) {

        int nativeAdSequence = getNativeAdSequence();

        if (rootView != null && nativeAdSequence != -1 && !NativeAdHelper.shouldShowLargeNativeAd()) {
            ViewGroup adContainer = (ViewGroup)rootView.findViewById(R.id.native_ad_container);
            View frameContainer = rootView.findViewById(R.id.frame_container);

            adContainer.setVisibility(View.GONE);
            frameContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebinds the image, title and click listener on an already inflated root view, using the same
     * steps as getFrameView. A null root does nothing.
     */
    private void refreshFrameView(View rootView) {
        if (rootView != null) {

                iv = (ImageView) rootView.findViewById(R.id.image);
                titleContainer = rootView.findViewById(R.id.banner_text_container);
                title = (TextView) rootView.findViewById(R.id.text_title);

                if (frame != null) {
                    try {
                        Glide.with(this).load(frame.getNormalIcon()).placeholder(R.drawable.main_default_banner).centerCrop().crossFade().into(iv);
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // for frame with empty title (title only is supported)
                    if (frame.getTitle().length() == 0) {
                        titleContainer.setVisibility(View.GONE);
                    }
                    else {
                        titleContainer.setVisibility(View.VISIBLE);
                        title.setText(frame.getTitle());
                    }
                }

                iv.setVisibility(View.VISIBLE);
                iv.setOnClickListener(mListener);
        }
    }

    /**
     * Inflates frame_layout with no parent and caches the image, title container and title views
     * in fields, then binds them from the frame.
     */
    private View getFrameView(LayoutInflater inflater) {
        View v = null;

        v = inflater.inflate(R.layout.frame_layout, null);

        iv = (ImageView) v.findViewById(R.id.image);
        titleContainer = v.findViewById(R.id.banner_text_container);
        title = (TextView) v.findViewById(R.id.text_title);

        if (frame != null) {
            try {
                // Any error while starting the Glide request is logged, so the title and click
                // listener are still bound.
                Glide.with(this).load(frame.getNormalIcon()).placeholder(R.drawable.main_default_banner).centerCrop().crossFade().into(iv);
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // for frame with empty title (title only is supported)
            if (frame.getTitle().length() == 0) {
                titleContainer.setVisibility(View.GONE);
            }
            else {
                titleContainer.setVisibility(View.VISIBLE);
                title.setText(frame.getTitle());
            }
        }

        // The image stays visible and clickable even when no frame is set.
        iv.setVisibility(View.VISIBLE);

        iv.setOnClickListener(mListener);

        return v;
    }

    /**
     * Acts only when a frame with a non-empty URL is set. The event label is the title, or a fixed
     * prefix when the title is empty, followed by "_position_" and the raw priority string. For
     * example, title "Sale" with priority "101" gives "Sale_position_101". The event is sent
     * before the browser opens.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (frame != null && frame.getUrl().length() != 0) {
                String periority = frame.getPriority();

                String s = (frame.getTitle().length() == 0) ? ("無標題廣告_position_" + periority) : (frame.getTitle() + "_position_" + periority);
                TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, getActivity()).send(new HitBuilders.EventBuilder()
                        .setCategory("business")
                        .setAction("big_banner_click")
                        .setLabel(s)
                        .setValue(0)
                        .build());

                CommonUtils.openBrowser(getActivity(), frame.getUrl());
            }
        }
    };

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
