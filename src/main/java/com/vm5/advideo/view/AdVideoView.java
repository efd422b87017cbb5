/*
 * Plays video ads inside a VideoView. queue adds new models to an in-memory priority queue and
 * calls nextAd, which replaces that queue with the database's loaded queue and plays its head.
 * play stops current playback and sets the video URI on the main thread before telling the
 * listener. The one-argument constructor leaves the queue, handler, request and preferences null,
 * so these methods need the two-argument constructor.
 */
package com.vm5.advideo.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.VideoView;

import com.vm5.advideo.AdVideoRequest;
import com.vm5.advideo.database.AdVideoDatabase;
import com.vm5.advideo.listener.AdVideoViewListener;
import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.utils.VM5Log;

import java.util.ArrayList;
import java.util.PriorityQueue;

public class AdVideoView extends VideoView {
    private static final String TAG = "AdVideoView";

    /**
     * Static, so every two-argument construction overwrites it for all views with its request's
     * minimum interval.
     */
    public static int AD_VIDEO_MINIMUM_INTERVAL = 0;
    SharedPreferences prefs;
    private boolean mute = false;

    private AdVideoRequest request;
    private Context context;
    private Handler mainHandler;

    private AdVideoViewListener listener;

    private boolean enabled = true;
    /**
     * A raw PriorityQueue with no comparator, so it orders ads by their own compareTo.
     */
    private PriorityQueue adQueue;
    private AdVideoModel currentAd;

    public AdVideoModel getCurrentAd() {
        return currentAd;
    }

    public AdVideoView(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public AdVideoView(Context context, AdVideoRequest request) {
        super(context);

        adQueue = new PriorityQueue();
        mute = true;

        this.context = context;
        mainHandler = new Handler(this.context.getMainLooper());

        this.request = request;

        AD_VIDEO_MINIMUM_INTERVAL = this.request.getAdMinimumInterval();
        prefs = context.getSharedPreferences("vm5_dev_advideo_prefernce.key", Context.MODE_PRIVATE);
    }

    /**
     * currentAd is set at once, but the URI and the onStartAd callback run on the main looper,
     * after stopPlayback.
     */
    public void play(final AdVideoModel ad) {
        currentAd = ad;
        VM5Log.i(TAG, currentAd.getName() + " priority = " + currentAd.getPriority() + " Banner download path = " + ad.getBannerDownloadedPath());

        stopPlayback();

        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                setVideoURI(Uri.parse(currentAd.getBannerDownloadedPath()));

                if (listener != null) {
                    listener.onStartAd(currentAd);
                }

            }
        });
    }

    @SuppressWarnings("unchecked")
    public void queue(ArrayList<AdVideoModel> ads) {
        if (adQueue != null) {
            for (AdVideoModel ad : ads) {
                if (!adQueue.contains(ad)) {
                    adQueue.offer(ad);
                }
            }

            nextAd();
        }
    }

    /**
     * The stored key is read only for the log line. An empty queue polls null and nothing is
     * played.
     */
    public void nextAd() {
        adQueue = AdVideoDatabase.getInstance().getLoadedAdVideoQueue();

        String currentKey = prefs.getString("vm5_dev_advideo_current_video.ctv_id", "");

        VM5Log.v(TAG, "remaining " + (System.currentTimeMillis() - AdVideoDatabase.getInstance().getPlayedTime(currentKey)) + " milli seconds." + "mAdVideoQueue.size() = " + adQueue.size() + " db data = "
                + AdVideoDatabase.getInstance().getPlayedTime(currentKey));

        AdVideoModel dlAd = (AdVideoModel) adQueue.poll();
        if (dlAd != null) {
            play(dlAd);
        }

    }

    public void cleanQueue() {
        adQueue = new PriorityQueue();
    }

    public void setAdVideoViewListener(AdVideoViewListener l) {
        listener = l;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

}
