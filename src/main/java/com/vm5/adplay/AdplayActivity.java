/*
 * Runs a streamed ad full screen. onCreate reads the settings from the shared controller, fixes
 * the orientation and starts a thread that builds the player and waits on a latch for the display
 * surface. The first system-UI visibility change measures the screen, builds the views and the UI
 * flow (whose attached view supplies that surface) and starts a one-second intro clock. Player,
 * timer and UI events arrive as Messages on one Handler and are routed by code range. Starting
 * playback swaps the intro clock for a trial clock whose limit ends the ad, and a one-shot onStop
 * closes the ad with the recorded exit code.
 */
package com.vm5.adplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vm5.adplay.core.AdplayCentralController;
import com.vm5.adplay.core.ResourceManager;
import com.vm5.adplay.player.Adplayer;
import com.vm5.adplay.player.DefaultRenderBuilder;
import com.vm5.adplay.player.ReportInfo;
import com.vm5.adplay.ui.AdplayView;
import com.vm5.adplay.ui.DefaultUiFlow;
import com.vm5.adplay.ui.UiFlow;
import com.vm5.adplay.utils.AdLog;
import com.vm5.adplay.utils.Analytics;
import com.vm5.adplay.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdplayActivity extends Activity {
    
    private static final String ADPLAY_ACTIVITY_TAG = "AdplayActivity";
    private Context context;
    // information
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * A value of 2 requests landscape and any other value portrait; it also picks which screen
     * side scales the view's corner radius.
     */
    private int orientation = 1;
    /**
     * Seconds counted by the trial clock once playback starts; compared against timeLimit and
     * passed to the controller on close.
     */
    private int trialTime = 0;
    /**
     * Seconds counted by the intro clock before playback; sent with intro clock reports.
     */
    private int introTime = 0;
    /**
     * Set by the first onStop. After its latch wait the streaming thread returns instead of
     * starting the player, and later exitToStore and onStop calls do nothing.
     */
    private boolean stopped = false;
    /**
     * Reported to the controller on close: 0 when no exit path set a code, 1 top exit, 2 back key,
     * 3 store, 4 close type 6.
     */
    private int exitCode = 0;

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity; player and timer messages are handled there.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Created at the end of onCreate; both clocks run on it and onDestroy shuts it down.
     */
    private ScheduledThreadPoolExecutor executor = null;
    private ScheduledFuture<?> trialTimer = null;
    private ScheduledFuture<?> introTimer = null;
    /**
     * Wall time of the latest intro tick, used to line up the trial clock's first tick with the
     * intro clock's phase.
     */
    private long lastIntroTickTime = 0L;
    // data related
    private AdplayCentralController centralController;
    private ResourceManager resourceManager;
    private Analytics analytics;
    // streaming related
    private Adplayer adplayer;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Released when the TextureView surface exists, or when the activity stops first. The
     * streaming thread blocks on it before handing the surface to the player.
     */
    private CountDownLatch surfaceReadyLatch = new CountDownLatch(1);

    // setting related
    private int timeLimit;
    /**
     * Set by whichever store or exit message comes first, so only one of the two is acted on.
     */
    private boolean leaving = false;
    /**
     * Decides whether reports go out as intro or play clock events, and blocks a second playback
     * start.
     */
    private boolean playbackStarted = false;
    /**
     * Only the first disconnect or error is reported and handled; later ones are logged and
     * dropped.
     */
    private boolean errorHandled = false;
    private boolean engineeringMode = false;
    // UI related
    private UiFlow uiFlow;
    private AdplayView adplayView;
    private TextView engineerTextView = null;

    /**
     * Publishes the adplayView's surface to the streaming thread and forwards each new frame to
     * the player.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            AdLog.d(ADPLAY_ACTIVITY_TAG, "onSurfaceTextureAvailable: width = " + width + ", height = " + height);
            surfaceTexture = surface;
            // The Surface is built before the latch opens, so the streaming thread finds it set
            // once await returns.
            AdplayActivity.this.surface = new Surface(surfaceTexture);
            surfaceReadyLatch.countDown();

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            AdLog.d(ADPLAY_ACTIVITY_TAG, "onSurfaceTextureSizeChanged: width = " + width + ", height = "
                    + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            AdLog.d(ADPLAY_ACTIVITY_TAG, "onSurfaceTextureDestroyed");
            // Returning true lets TextureView release the SurfaceTexture itself.
            if (AdplayActivity.this.surface != null) {
                AdplayActivity.this.surface.release();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // adplayer is assigned on the streaming thread, so frames can arrive before it exists.
            if (adplayer != null) {
                adplayer.onFrameUpdated();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdLog.d("AdplayActivity onCreate enter");
        // Without extras the activity finishes without reading any settings, leaving the
        // controller fields null.
        if (getIntent().getExtras() == null) {
            AdLog.e(ADPLAY_ACTIVITY_TAG, "intent with null extras. Don't load anything");
            finish();
        } else {
            context = this;
            // The manager returns the controller only to an AdplayActivity or AdnView caller, so
            // this gets the shared controller.
            centralController = (AdplayCentralController) AdplayManager.getInstance().getObject(
                    AdplayCentralController.class.getName(), this);
            resourceManager = centralController.getResourceManager();
            timeLimit = centralController.getAdResponse().getTimeLimit();
            orientation = centralController.getAdResponse().getOrientation();
            engineeringMode = centralController.isEngineeringMode();
            analytics = centralController.getAnalytics();
            if (orientation == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            resourceManager.buildResourceFromFile(context,
                    resourceManager.getFilePath("apk_bg.jpg", 0, null), -100);
            // The visibility listener registered here is the only caller of onFullScreen, so the
            // UI is built on the first system-UI change.
            setupFullScreenFlags();
            // Streaming starts before any view exists; its thread waits on surfaceReadyLatch until
            // the view's surface is ready.
            startStreaming();
            // The intro and trial clocks are scheduled on this pool, so startIntroTimer needs it
            // set.
            executor = new ScheduledThreadPoolExecutor(5);
            AdLog.d("AdplayActivity onCreate leave");
        }
    }

    @SuppressLint("NewApi")
    private void setupFullScreenFlags() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, which here happens only later in
        // initUiFlow.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Adds the hide-navigation, fullscreen and sticky-immersive flags only on API levels that
        // define them, keeping any flags already set.
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // This fires on every visibility change; onFullScreen runs its setup only once.
                onFullScreen();
            }
        });
    }

    private void onFullScreen() {
        // A 0x0 size means the UI has not been built yet. After the first pass the decor size is
        // stored and later calls skip, unless the decor measured 0x0.
        if ((screenWidth == 0) && (screenHeight == 0)) {
            Window window = getWindow();
            this.screenWidth = window.getDecorView().getWidth();
            this.screenHeight = window.getDecorView().getHeight();
            AdLog.d("onFullScreen: " + window.getDecorView().getWidth() + ", "
                    + window.getDecorView().getHeight());
            analytics.setScreenSize(screenWidth, screenHeight);
            initUiFlow(centralController.getUiFlowClassName());
        }
    }

    @SuppressWarnings("rawtypes")
    private void initUiFlow(String uiFlowClassName) {
        // The views must exist before the flow is handed them below.
        createAdplayView();
        createEngineerView();
        Object objectFlow = null;
        try {
            Class mClass = Class.forName(uiFlowClassName);
            Constructor[] constructor = mClass.getConstructors();
            objectFlow = constructor[0].newInstance(context, screenWidth, screenHeight, orientation,
                    handler);
        } catch (ClassNotFoundException e) {
            AdLog.i("initUiFlow: ClassNotFoundException");
        } catch (IllegalAccessException e) {
            AdLog.i("initUiFlow: IllegalAccessException");
        } catch (IllegalArgumentException e) {
            AdLog.i("initUiFlow: IllegalArgumentException");
        } catch (InvocationTargetException e) {
            AdLog.i("initUiFlow: InvocationTargetException");
        } catch (Exception e) {
            AdLog.i("initUiFlow: Exception");
        }
        if (objectFlow == null) {
            AdLog.i("initUiFlow: use default ui flow");
            uiFlow = new DefaultUiFlow(context, screenWidth, screenHeight, orientation, handler);
        } else {
            AdLog.i("initUiFlow: use " + uiFlowClassName);
            uiFlow = (UiFlow) objectFlow;
        }
        uiFlow.setCentralController(centralController);
        uiFlow.setAdplayerView(adplayView);
        uiFlow.setEngineerView(engineerTextView);
        // setup returns the root view. Attaching it lets the adplayView create its surface
        // texture, which opens the streaming thread's latch.
        setContentView(uiFlow.setup());
        analytics.sendStateEvent(context, "shown");
        centralController.shownAd();
        // After 400 ms, message 2002 makes the flow run UI action 1002.
        handler.sendEmptyMessageDelayed(2002, 400);
        // Intro seconds start counting once the ad is shown.
        startIntroTimer();
    }

    private void startStreaming() {
        // Player creation and the surface wait run off the main thread; the latch is released
        // either by the surface callback or by onStop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String modeAddress = centralController.getAdResponse().getVideoStream();
                String audioAddress = centralController.getAdResponse().getAudioStream();
                String ctrlAddress = centralController.getAdResponse().getCtrlStream();
                int videoSizeWidth = centralController.getAdResponse().getVmWidth();
                int videoSizeHeight = centralController.getAdResponse().getVmHeight();
                DefaultRenderBuilder streamBuilder = new DefaultRenderBuilder(modeAddress,
                        audioAddress, ctrlAddress, buildVideoFormat(videoSizeWidth, videoSizeHeight),
                        buildAudioFormat());
                adplayer = Adplayer.Factory.newInstance(context, streamBuilder, handler);
                try {
                    // An interrupt also ends the wait; the stopped check below still applies.
                    surfaceReadyLatch.await();
                } catch (InterruptedException e) {

                }
                // onStop releases the latch without a surface, so a stopped activity must not
                // start the player.
                if (stopped) {
                    return;
                }
                // The surface is set, then the player is prepared and started; after start,
                // touches on the view are handed to the player's input renderer.
                adplayer.setSurface(surface);
                adplayer.prepare();
                adplayer.start();
                // adplayView is non-null here, since apart from onStop, handled above, the latch
                // can only be released by the listener attached to it.
                adplayView.setOnTouchListener((View.OnTouchListener) adplayer.getInputTrackRenderer());
            }
        }).start();
    }

    private void showPoorNetwork() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "showPoorNetwork");
        uiFlow.performUIAction(1009);
        analytics.sendStateEvent(context, "poornet");
    }

    private void hidePoorNetwork() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "hidePoorNetwork");
        uiFlow.performUIAction(1010);
    }

    private void showBadNetwork() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "showBadNetwork");
        uiFlow.performUIAction(1011);
    }

    // create view
    private void createAdplayView() {
        // The radius is 0.24% of the height in landscape (orientation 2) or of the width
        // otherwise; a 1080-pixel portrait width gives round(2.592) = 3.
        int radius = orientation == 2 ? (int) Math.round(screenHeight * 0.0024)
                : (int) Math.round(screenWidth * 0.0024);
        adplayView = new AdplayView(context, screenWidth, screenHeight, orientation, radius);
        // Wires up the surface callbacks that release surfaceReadyLatch.
        adplayView.setSurfaceTextureListener(surfaceTextureListener);
        adplayView.setContentDescription("game_view");
    }

    /**
     * Called only from tryToStartPlaying once the player is ready, qualified and rendering; it
     * turns audio on and replaces the intro clock with the trial clock.
     */
    private void startPlayback() {
        uiFlow.performUIAction(1008);
        adplayer.setAudioPlaying(true);
        startTrialTimer();
        analytics.sendStateEvent(context, "playing");
        playbackStarted = true;
    }

    /**
     * Only code 2005 is recorded; handleUiMessage passes msg.what, which is 2005 on that path.
     */
    private void handleIntroClick(int arg1) {
        switch (arg1) {
            case 2005:
                analytics.sendTouchEvent(context, "intro_first_click");
                break;
            default:
                break;
        }
    }

    /**
     * Ignored once stopped. Records the store exit as code 3, so a later onStop closes the ad with
     * that code, and finishes in every branch.
     */
    private void exitToStore(int type) {
        if (!stopped) {
            stopTrialTimer();
            sendToStoreEvent(type);
            exitCode = 3;
            String link = centralController.getAdResponse().getStoreUrl();
            // This one URL finishes without launching anything.
            if ((link != null) && (link.equals("http://vendor.example"))) {
                AdLog.d(ADPLAY_ACTIVITY_TAG, "Move to vendor.example, finish it.");
                finish();
            } else if ((link != null) && (link.startsWith("http") || link.startsWith("market"))) {
                String newLink = Utils.replaceGooglePlayLink(link);
                AdLog.d(ADPLAY_ACTIVITY_TAG, "mMarketLink = " + link + ", newLink = "
                        + newLink);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newLink));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(intent2);
                    } catch (ActivityNotFoundException anfe2) {
                        AdLog.d(ADPLAY_ACTIVITY_TAG, "No activity handles the store link.");
                    }
                }
                finish();
            } else {
                AdLog.d(ADPLAY_ACTIVITY_TAG, "Move to some bad link, finish it.");
                finish();
            }
        }
    }

    /**
     * Records the close type and runs the onStop teardown at once; the stopped flag keeps the
     * lifecycle's own onStop from repeating it.
     */
    private void moveToExit(int type) {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "moveToExit: " + type);
        recordCloseEvent(type);
        onStop();
    }

    /**
     * Maps the UI's store trigger type to an analytics label. Types 5 and 8 share a label, as do 4
     * and 7, and unknown types send nothing.
     */
    private void sendToStoreEvent(int type) {
        switch (type) {
            case 1:
                analytics.sendToStoreEvent(context, "top_store");
                break;
            case 3:
                analytics.sendToStoreEvent(context, "end_b_store");
                break;
            case 6:
                analytics.sendToStoreEvent(context, "end_auto_store");
                break;
            case 5:
            case 8:
                analytics.sendToStoreEvent(context, "badnet_b_store");
                break;
            case 4:
            case 7:
                analytics.sendToStoreEvent(context, "intro_exception_b_store");
                break;
        }
    }

    /**
     * arg1 selects the customer event; arg2 carries a value only for imp and intro_play.
     */
    private void handleCustomerMessage(Message msg) {
        switch (msg.arg1) {
            case 0:
                analytics.sendCustomerEvent(context, "imp", msg.arg2);
                break;
            case 1:
                analytics.sendCustomerEvent(context, "intro_play", msg.arg2);
                break;
            case 2:
                analytics.sendCustomerEvent(context, "intro_exit");
                break;
        }
    }

    /**
     * Types 1 and 10 send a close event and set exitCode to 1 or 2, and type 6 sets 4 without an
     * event. Other types leave exitCode unchanged, so the close reports the earlier value.
     */
    private void recordCloseEvent(int type) {
        switch (type) {
            case 1:
                analytics.sendCloseEvent(context, "top_exit");
                exitCode = 1;
                break;
            case 10:
                analytics.sendCloseEvent(context, "system_back");
                exitCode = 2;
                break;
            case 6:
                exitCode = 4;
                break;
        }
    }

    private void createEngineerView() {
        // The view is built only in engineering mode; otherwise the flow is given null.
        if (engineeringMode) {
            engineerTextView = new TextView(context);
            engineerTextView.setTextSize(11.0F);
            engineerTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            engineerTextView.setBackgroundColor(Constants.COLOR_TRANS_GRAY);
            engineerTextView.setTextColor(Constants.COLOR_BG_WHITE);
        }
    }

    private void updateReportInfo(ReportInfo report) {
    		// Null reports are ignored. Before playback the report goes out with the intro
    		// seconds, and afterwards with the trial seconds.
    		if (report != null) {
    			if (!playbackStarted) {
    				analytics.sendIntroTimeClockEvent(context, introTime, report.toJson());
    			} else {
    				analytics.sendPlayTimeClockEvent(context, trialTime, report.toJson());
    			}
    			if (engineeringMode && engineerTextView != null) {
    				// Video and audio byte rates are divided by 1000 for the KB/s label.
    				String line = "Latency: " + report.getLatency() +
    						" ms\t Wps: " + report.getWps() +
    						"\t Fps: " + report.getFps() +
    						"\t VBps: " + report.getVbs()/1000 + "KB/s" +
    						"\t ABps: " + report.getAbs()/1000 + "KB/s";
    				engineerTextView.setText(line);
    			}
    		}
    }
    
    private void startIntroTimer() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "startIntroTimer");
        // Ticks at once and then every second on an executor thread, incrementing introTime and
        // stamping lastIntroTickTime for startTrialTimer.
        introTimer = executor.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                try {
                    AdLog.d(ADPLAY_ACTIVITY_TAG, "mIntroTime = " + introTime);
                    lastIntroTickTime = System.currentTimeMillis();
                    introTime++;
                } catch (Exception e) {
                    AdLog.d(ADPLAY_ACTIVITY_TAG, "catch mIntroTimer exception: " + e);
                    e.printStackTrace();
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void startTrialTimer() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "startTimer: " + timeLimit);
        // The intro clock stops before the trial clock begins, so only one counter runs.
        stopIntroTimer();
        // Delays the first trial tick to where the next intro tick would have fallen, so a last
        // tick 300 ms ago gives 700 ms. If more than a second has passed the delay is negative,
        // which the executor treats as running immediately.
        long initDelay = 1000 - (System.currentTimeMillis() - lastIntroTickTime);
        AdLog.d(ADPLAY_ACTIVITY_TAG, "initDelay = " + initDelay);
        trialTimer = executor.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                AdLog.d(ADPLAY_ACTIVITY_TAG, "mTrialTime = " + trialTime);
                trialTime++;
                // Fires on every tick at or past the limit until finishAd cancels the clock. A
                // limit of 30 first sends 2006 on the 30th tick, and a limit of 0 or less sends it
                // on the first.
                if (trialTime >= timeLimit) {
                    handler.sendEmptyMessage(2006);
                }
            }
        }, initDelay, 1000, TimeUnit.MILLISECONDS);
    }

    private void stopTrialTimer() {
        // Also stops the intro clock, so each teardown path can call just this method.
        stopIntroTimer();
        if (trialTimer != null) {
            trialTimer.cancel(true);
            trialTimer = null;
            AdLog.d(ADPLAY_ACTIVITY_TAG, "stopTimer cancel mPlayTimer");
        }
    }

    private void stopIntroTimer() {
        if (introTimer != null) {
            introTimer.cancel(true);
            introTimer = null;
            AdLog.d(ADPLAY_ACTIVITY_TAG, "stopIntroTimer cancel mIntroTimer");
        }
    }

    private void finishAd() {
        // Runs on message 2006: it tells the controller, runs UI action 1016, and stops the timers
        // and the player.
        centralController.finishAd();
        analytics.sendStateEvent(context, "play_end");
        uiFlow.performUIAction(1016);
        stopTrialTimer();
        stopStreaming();
    }

    
    private void closeAdWithCode(int exitCode) {
    		// An exitCode of 0 means no exit path recorded a code, so the close is reported as
    		// system_out; the controller always gets the code and the trial seconds.
    		if (exitCode == 0) {
    			if (analytics != null) {
                analytics.sendCloseEvent(this, "system_out");
            }
        }
    		if (centralController != null) {
    			centralController.closeAd(exitCode, trialTime);
    		}
    }
    
    @Override
    public void onBackPressed() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "onBackPressed");
        // When the flow disables the back key, the press is swallowed entirely.
        if (uiFlow == null || uiFlow.isBackKeyEnabled()) {
            recordCloseEvent(10);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        AdLog.e(ADPLAY_ACTIVITY_TAG, "onDestroy");
        // Releases the flow and resources, and shutdownNow cancels both clocks still queued on the
        // pool.
        if (uiFlow != null) {
            uiFlow.release();
            uiFlow = null;
        }
        if (resourceManager != null) {
            resourceManager.release();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        resourceManager = null;
        centralController = null;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Runs once. The latch is released first so a streaming thread still waiting can return.
        // Pending playback-start and store messages are removed, and finish makes any stop end the
        // ad.
        if (!stopped) {
            stopped = true;
            surfaceReadyLatch.countDown();
            closeAdWithCode(exitCode);
            AdLog.e(ADPLAY_ACTIVITY_TAG, "onStop");
            handler.removeMessages(2004);
            handler.removeMessages(2000);
            stopStreaming();
            stopTrialTimer();
            finish();
        }
        super.onStop();
    }

    private void stopStreaming() {
        AdLog.d("stopStreaming");
        // adplayer is null if the streaming thread has not built it yet; this is reached from
        // finishAd, error handling and onStop.
        if (adplayer != null) {
            adplayer.stop();
            adplayer.release();
        }
    }

    @SuppressLint("NewApi")
    private MediaFormat buildVideoFormat(int width, int height) {
        // H.264 at the ad's stream size.
        return MediaFormat.createVideoFormat("video/avc", width, height);
    }

    @SuppressLint("NewApi")
    private MediaFormat buildAudioFormat() {
        AdLog.d(ADPLAY_ACTIVITY_TAG, "initAACAudioFormat");
        // AAC-LC, mono, 11025 Hz. The same values are set again by key, along with codec-specific
        // data and the is-adts flag that the decoder reads from the format.
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 11025, 1);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 11025);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        audioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0x15, 0x08 }));
        audioFormat.setInteger("is-adts", 1);
        return audioFormat;
    }
    
    private void tryToStartPlaying() {
    		// Triggered by message 2004; a request after playback has started is ignored.
    		if (playbackStarted) {
    			AdLog.d(ADPLAY_ACTIVITY_TAG, "tryToStartPlaying twice?");
    			return;
    		}
    		
    		// Qualification is checked only on a ready player. Ready and qualified but not
    		// rendering maps to error 1304, and not ready or not qualified maps to 1305.
    		boolean isReady = adplayer.isReady();
    		boolean isQualified = isReady && adplayer.isQualified();
    		if (isReady && isQualified) {
    			if (!adplayer.isRendering()) {
    				AdLog.d(ADPLAY_ACTIVITY_TAG, "Not rendering");
    				handleErrorCode(1304);
    			} else {
    				startPlayback();
    			}
    		} else {
    			AdLog.d(ADPLAY_ACTIVITY_TAG, "Adplayer is not ready or not qualified");
    			handleErrorCode(1305);
    		}
    }
    
    private void handleErrorCode(int code) {
    		handleDisconnect(code, null);
    }
    
    private void handleDisconnect(int code, Object obj) {
    		// The first code wins, so a 1303 followed by a 1201 reports only badnet.
    		if (errorHandled) {
    			AdLog.d(ADPLAY_ACTIVITY_TAG, "onHandleDisconnect: ignore " + code);
    			return;
    		}
        errorHandled = true;
        // Codes 1003, 1009 and 1015 carry a JSONObject detail in obj, and other known codes send
        // only the state name. Unknown codes send nothing but still run the teardown below.
        switch (code) {
            case 1305:
                analytics.sendStateEvent(context, "intro_badnet");
                break;
            case 1304:
                analytics.sendStateEvent(context, "intro_badrender");
                break;
            case 1303:
                analytics.sendStateEvent(context, "badnet");
                break;    
            case 1201:
                analytics.sendStateEvent(context, "video_codec_error");
                break;
            case 1203:
            		analytics.sendStateEvent(context, "audio_codec_error");
            		break;
            case 1003:
            		analytics.sendStateEvent(context, "error_video", (JSONObject)obj);
            		break;
            case 1009:
        			analytics.sendStateEvent(context, "error_audio", (JSONObject)obj);
        			break;
            case 1015:
            		analytics.sendStateEvent(context, "error_control", (JSONObject)obj);
            		break;
            default:
                break;
        }
        // Every handled error ends streaming and shows the bad-network UI, whatever the cause.
        showBadNetwork();
        stopTrialTimer();
        stopStreaming();
    }
    
    private void dispatchMessage(Message msg) {
    		// Routes by code range: below 300 is dropped, 300 to 1099 goes to connection, 1100 to
    		// 1299 to codec, 1300 to 1399 to render and 1400 to 2099 to UI. Codes of 2100 and
    		// above match no branch and are dropped, while 1302, for example, goes to
    		// handleRenderMessage.
    		if (msg.what < 300) {
    			ignoreMessage(msg);
    		} else if (msg.what < 1100) {
    			handleConnectionMessage(msg);
    		} else if (msg.what < 1300) {
    			handleCodecMessage(msg);
    		} else if (msg.what < 1400) {
    			handleRenderMessage(msg);
    		} else if (msg.what < 2100) {
        		handleUiMessage(msg);
        }
    }
    
    // Handle messages from avplayer
    private void handleConnectionMessage(Message msg) {
    		// Connect, get and first-frame codes are logged as state events, while 1003, 1009 and
    		// 1015 are treated as stream disconnects.
    		switch (msg.what) {
	    		case 1000:
	    			analytics.sendStateEvent(context, "connect_video");
	    			break;
	    		case 1006:
	    			analytics.sendStateEvent(context, "connect_audio");
	    			break;
	    		case 1012:
	    			analytics.sendStateEvent(context, "connect_control");
	    			break;
	    		case 1001:
	    			analytics.sendStateEvent(context, "get_video");
	    			break;
	    		case 1007:
	    			analytics.sendStateEvent(context, "get_audio");
	    			break;
	    		case 1013:
	    			analytics.sendStateEvent(context, "get_control");
	    			break;
	    		case 1002:
	    			analytics.sendStateEvent(context, "first_video");
	    			break;
	    		case 1008:
	    			analytics.sendStateEvent(context, "first_audio");
	    			break;
	    		case 1003:
	    			// no break
	    		case 1009:
	    			// no break
	    		case 1015:
	    			handleDisconnect(msg.what, msg.obj);
	    			break;
    		}
    }
    
    private void handleCodecMessage(Message msg) {
    		// Codes 1201 and 1203 end the session through handleErrorCode; 1205 only records the
    		// first touch during play.
    		switch (msg.what) {
	    		case 1201:
	    			// no break
	    		case 1203:
	    			handleErrorCode(msg.what);
	    			break;
	    		case 1205:
	    			analytics.sendTouchEvent(context, "playing_first_click");
	    			break;
    		}
    }
    
    private void handleRenderMessage(Message msg) {
    		switch (msg.what) {
    			case 1301:
    				updateReportInfo((ReportInfo)msg.obj);
    				break;
    			case 1302:
    				// An arg1 of 1 shows the poor-network notice, and any other value hides it.
    				if (msg.arg1 == 1) {
    					showPoorNetwork();
    				} else {
    					hidePoorNetwork();
    				}
    				break;
    			case 1303:
    				handleErrorCode(msg.what);
    				break;
    		}
    }
    
    private void handleUiMessage(Message msg) {
    		switch (msg.what) {
	    		case 2004:
	    			tryToStartPlaying();
	    			break;
	    		case 2002:
	    			uiFlow.performUIAction(1002);
	    			break;
	    		case 2005:
	    			handleIntroClick(msg.what);
	    			break;
	    		case 2000:
	    			AdLog.d(ADPLAY_ACTIVITY_TAG, "MSG_UI_TOSTORE: mIsLeaving = " + leaving);
	    			// leaving is shared with 2001, so a store request after an exit request, or an
	    			// exit after a store, is ignored.
	    			if (!leaving) {
	    				leaving = true;
	    				exitToStore(msg.arg1);
	    			}
	    			break;
	    		case 2006: // trial time limit reached
	    			AdLog.d(ADPLAY_ACTIVITY_TAG, "Received MSG_UI_FINISH");
	    			finishAd();
	    			break;
	    		case 2001:
	    			AdLog.d(ADPLAY_ACTIVITY_TAG, "MSG_UI_EXIT: mIsLeaving = " + leaving);
	    			if (!leaving) {
	    				leaving = true;
	    				moveToExit(msg.arg1);
	    			}
	    			break;
	    		case 2007:
	    			handleCustomerMessage(msg);
	    			break;
    		}
    }
    
    private void ignoreMessage(Message msg) {
    		
    }
    
    private static class ActivityHandler extends Handler {
    	
    		private final WeakReference<AdplayActivity> activityRef;
    		
    		public ActivityHandler(AdplayActivity activity) {
    			activityRef = new WeakReference<AdplayActivity>(activity);
    		}
    		
    		@Override
    		public void handleMessage(Message msg) {
    			// The handler holds the activity weakly so queued messages don't keep it alive;
    			// once it is collected, messages are dropped.
    			AdplayActivity activity = activityRef.get();
    			if (activity == null) {
    				return;
    			}
    			activity.dispatchMessage(msg);
    		}
    }
    
}
