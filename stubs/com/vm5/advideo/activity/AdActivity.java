// Stand-in for the ad SDK's missing com.vm5.advideo.activity.AdActivity: plays the downloaded ad
// video full screen (muted if the banner was), opens the ad's referer link when touched, and
// closes when the video ends.
package com.vm5.advideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.vm5.advideo.utils.Constants;

public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (extras.getBoolean(Constants.INTENT_MUTE)) {
                    mp.setVolume(0f, 0f);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String referer = extras.getString(Constants.INTENT_REFERER);
                if (event.getAction() == MotionEvent.ACTION_UP && referer != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referer)));
                    finish();
                }
                return true;
            }
        });
        videoView.setVideoPath(extras.getString(Constants.INTENT_VIDEO_URL));
        videoView.start();
    }
}
