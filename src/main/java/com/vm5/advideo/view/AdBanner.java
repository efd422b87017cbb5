/*
 * A FrameLayout banner ad that plays a video in a 50dp strip and, for expandable ads, animates to
 * a taller state with playback controls and a "see more" end panel. AdVideoView supplies the
 * current ad model, and it hands each prepared MediaPlayer to this class through onPrepared.
 * onStartAd calls loadAd, which resets playback, records the impression and posts layout setup to
 * the main thread based on the ad's aspect ratio and content type. A single onTouch routes taps by
 * view tag and content type to fullscreen playback, expand or collapse, mute, or opening the
 * referer link. The expanded, animating, pendingOpenVideo and savedPosition fields are shared by
 * the animation callbacks, onPrepared and the fullscreen launch.
 */
package com.vm5.advideo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vm5.adn.api.AdClickBuilder;
import com.vm5.adn.api.AdConvertBuilder;
import com.vm5.adn.api.AdHitBuilder;
import com.vm5.adn.api.AdImpressionBuilder;
import com.vm5.adn.api.AdTracker;
import com.vm5.adnsdk.R;
import com.vm5.advideo.AdVideoRequest;
import com.vm5.advideo.activity.AdActivity;
import com.vm5.advideo.animation.BannerTextAnimation;
import com.vm5.advideo.animation.BannerVideoAnimation;
import com.vm5.advideo.animation.ResizeAnimation;
import com.vm5.advideo.database.AdVideoDatabase;
import com.vm5.advideo.listener.AdBannerListener;
import com.vm5.advideo.listener.AdVideoViewListener;
import com.vm5.advideo.listener.AdViewListener;
import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.utils.Constants;
import com.vm5.advideo.utils.Utils;
import com.vm5.advideo.utils.VM5Log;

import java.io.File;

/**
 * Implements its own animation, media, touch and video-queue listeners, and registers itself as
 * that listener on its child views and on AdVideoView.
 */
public class AdBanner extends FrameLayout implements Animation.AnimationListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener, MediaPlayer.OnPreparedListener, AdVideoViewListener{
	private static final String TAG = "AdBanner";
	
	/**
	 * Filled from Utils.getScreenPixelSize; its y is used as the start offset when the end panel
	 * slides in.
	 */
	private Point screenSize;
	/**
	 * Collapsed banner size in pixels: x is the screen width when adWidth is 2, otherwise 320dp; y
	 * is always 50dp.
	 */
	private Point bannerSize;
	
	private AdVideoView videoView;
	private AdVideoRequest adRequest;
	private ImageView backgroundImage;
	private TextView titleView;
	private TextView detailView;
	private ImageView volumeButton;
	private ImageView fullscreenButton;
	
	private LayoutParams backgroundParams;
	private LayoutParams videoParams;
	
	private Context context;

	private AdViewListener viewListener;
	private AdBannerListener bannerListener;

	private MediaPlayer mediaPlayer;
	/**
	 * Playback position in ms saved when the video is paused for the fullscreen activity; -1 means
	 * nothing is saved. onPrepared seeks to it and resets it, and onAnimationEnd only restarts the
	 * player while it is -1.
	 */
	private int savedPosition;
	
	/**
	 * Only y is read: it is the 50dp height the banner resizes back to on collapse.
	 */
	private Point collapsedPosition;
	/**
	 * x is the banner width and y is the full expanded height (50dp plus expandedHeight); loadAd
	 * rebuilds it for each aspect ratio.
	 */
	private Point expandedPosition;
	
	/**
	 * True once an expand has started; toggleExpanded flips it immediately, before its animations
	 * run.
	 */
	private boolean expanded = false;
	/**
	 * Set in onAnimationStart and cleared in onAnimationEnd of the detail text animation; onTouch
	 * ignores expand and collapse taps while it is set.
	 */
	private boolean animating = false;
	/**
	 * Set when the video is tapped in the expanded state, so the fullscreen activity opens when
	 * the collapse animation starts.
	 */
	private boolean pendingOpenVideo = false;
	
	private int iconGap;
	private int iconMargin;
	private int iconSize;
	
	/**
	 * View tags read back by onTouch; they are autoboxed to Integer by setTag and compared after
	 * unboxing.
	 */
	private int TAG_VIDEO = 100;
	private int TAG_VOLUME = 101;
	private int TAG_BACK = 102;
	private int TAG_FULLSCREEN = 103;
	private int TAG_BACKGROUND = 104;
	private int TAG_PULL_UP = 105;
	private int TAG_SEE_MORE = 106;
	private int TAG_END_PANEL = 107;
	
	/**
	 * Extra height added below the 50dp strip when expanded: 300dp by default, and 360dp or 340dp
	 * for 4:3 or 3:2 ads in loadAd.
	 */
	private int expandedHeight;
	
	private ImageView backButton;
	private ImageView seeMoreButton;
	private ImageView pullIcon;
	private TextView seeMoreText;
	
	private ImageView pullUpButton;
	private TextView actionText;

	private Handler handler;	
	
	private FrameLayout endPanel;
	
	/**
	 * Collapsed text sizes in dip; the expand animation grows them to 18 and 10, and the collapse
	 * animation shrinks them back.
	 */
	private int titleTextSize = 16;
	private int detailTextSize = 9;
	
	private LayoutParams endPanelParams;
	/**
	 * Static, so every AdBanner shares whichever builder was set last; each tracking event is
	 * built from it.
	 */
	public static AdHitBuilder builder;

	/**
	 * If adRequest is null, only a warning is logged and the field stays null when it is passed to
	 * AdVideoView.
	 */
	public AdBanner(Context context, AdVideoRequest adRequest, int adWidth) {
		super(context);

		if (adRequest != null)
			this.adRequest =  adRequest;
		else Log.w(TAG, "AdVideoRequest can not be null!");

		this.context = context;
		// Bound to the main looper so the view work posted by loadAd runs on the UI thread.
		handler = new Handler(context.getMainLooper() );
		initLayout(adWidth);
		// endPanel is still null here, so this call only builds the panel and adds it hidden;
		// later calls slide it in.
		showEndPanel();

	}

	/**
	 * Writes the static field, so this changes the builder used by all banner instances.
	 */
	public void setAdHitBuilder(AdHitBuilder builder){
		this.builder = builder;
	}
	
	/**
	 * Uses a default request and width 0, which takes the 320dp branch in initLayout.
	 */
	public AdBanner(Context context) {
		super(context);
		this.context = context;
		handler = new Handler(context.getMainLooper() );
		this.adRequest = new AdVideoRequest.Builder().build();
		initLayout(0);
		showEndPanel();
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// Only the detail text animation has this listener, so this runs once per expand or
		// collapse. Playback resumes here, except when it was paused for the fullscreen activity
		// (savedPosition set): onPrepared resumes that one when the surface comes back.
		animating = false;
		// The listener sits on the detail animation only, so this runs at the end of the expand;
		// the two-line detail is set again in case the start callback did not run.
		if (expanded){
			setPullUpVisible(false);
			detailView.setLines(2);
		}
		try {
			if (mediaPlayer != null && savedPosition == -1)
				mediaPlayer.start();
		} catch (Exception e) {
			// Playback errors are reported as INTERNAL_ERROR rather than rethrown.
			viewListener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
			e.printStackTrace();
		}

	}


	@Override
	public void onAnimationRepeat(Animation anim) {

	}

	/**
	 * Fires at the start of the detail text animation. On expand it shows the expanded controls.
	 * On collapse, if a video tap set pendingOpenVideo, it opens the fullscreen activity: onTouch
	 * sets the flag just after toggleExpanded returns, which is before the animation starts.
	 */
	@Override
	public void onAnimationStart(Animation anim) {
		animating = true;
		if (expanded) {
			setPullUpVisible(false);
			detailView.setLines(2);
		} else if (pendingOpenVideo) {
			// toggleExpanded hides the end panel before the collapse animation starts, so this
			// check normally passes. If it fails, the flag stays set.
			if (endPanel.getVisibility() == GONE) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				
				if (mediaPlayer != null) {
					try {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							// Saved only when the video was playing; onPrepared seeks to this
							// position when the surface is recreated on return.
							savedPosition = mediaPlayer.getCurrentPosition();
						}
					} catch (IllegalStateException ex) {
						viewListener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
					}
	
				}

				VM5Log.i(TAG, "Open Video View " + AdActivity.class);
				intent.setClass(context, AdActivity.class);
				VM5Log.i(TAG, "setClass NO NO");
				
				bundle.putString(Constants.INTENT_MODE, Constants.MODE_FULL_VIDEO);

				// Any exception here, such as a null current ad, is swallowed, so the activity
				// still starts with whatever extras were added before it.
				try {
					bundle.putString(Constants.INTENT_VIDEO_URL, videoView
							.getCurrentAd().getContentDownloadedPath());
					bundle.putString(Constants.INTENT_NAME, videoView
							.getCurrentAd().getName());
					bundle.putString(Constants.INTENT_DETAIL, videoView
							.getCurrentAd().getDetail());
					bundle.putString(Constants.INTENT_REFERER, videoView
							.getCurrentAd().getReferer());
					bundle.putBoolean(Constants.INTENT_MUTE, videoView.isMute());
					bundle.putParcelable(Constants.INTENT_AD_MODEL, videoView
							.getCurrentAd());
				} catch (Exception e) {
					e.printStackTrace();
				}

				intent.putExtras(bundle);
				// NEW_TASK lets startActivity work when the stored context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
				if (viewListener != null) {
					viewListener.onAdVideoOpened();
				} else
					Log.w(TAG, "AdViewListener not set.");
				pendingOpenVideo = false;
			}
		}

	}

	/**
	 * Returns false when no ad is loaded, so the touch is not consumed. Otherwise it acts only on
	 * ACTION_UP and reports every event as consumed. The view's tag decides the action for
	 * expandable ads.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		boolean consumed = true;
		
		if (videoView.getCurrentAd() == null) return false;
		
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// content type 0: plain video, 2: expandable video, 4: referer link
			if (videoView.getCurrentAd().getContentType() == 0){
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				
				switch(videoView.getCurrentAd().getContentType()){
				case 0:
					openFullscreenVideo(view);
					// Tracking events are sent only while the banner is visible; the same rule
					// holds for the impressions and conversions below.
					if (getVisibility() == VISIBLE)
						AdTracker.send(new AdClickBuilder(builder).setLabel("fullscreen"));
					break;
				default:
					break;
				}
				
			} else if (videoView.getCurrentAd().getContentType() == 2) {
				// The background, the video and the pull-up button share expand and collapse. A
				// video tap while expanded also queues fullscreen playback, which starts when the
				// collapse animation starts.
				if (((Integer)view.getTag() == TAG_BACKGROUND) ||
					((Integer)view.getTag()== TAG_VIDEO) ||
					((Integer)view.getTag() == TAG_PULL_UP)) {
					// Taps during an animation are dropped, so the expanded flag cannot flip
					// halfway through a resize.
					if (!animating){
						if (!expanded){
							toggleExpanded();
						}
						else{
							if (((Integer)view.getTag()== TAG_VIDEO))
							{
								toggleExpanded();
								pendingOpenVideo = true;
							} else
								toggleExpanded();
						}
					}
				} else if (((Integer)view.getTag() == TAG_BACK)){
					toggleExpanded();
				} else if (((Integer)view.getTag() == TAG_VOLUME)){
					if (mediaPlayer != null) {
						// Flips the mute state: isMute true leads to setVideoVolume(true), which
						// unmutes. Without a prepared player nothing changes.
						boolean isLost = videoView.isMute();
						if (isLost)
							setVideoVolume(true);
						else
							setVideoVolume(false);
					}
				} else if (((Integer)view.getTag() == TAG_FULLSCREEN)){
					// Collapses first, because toggleExpanded hides the end panel and
					// openFullscreenVideo only launches while that panel is GONE.
					toggleExpanded();
					openFullscreenVideo(view);
				} else if (((Integer)view.getTag() == TAG_SEE_MORE)){
					openReferer();
				} else if (((Integer)view.getTag() == TAG_END_PANEL)){
					openReferer();
				}
			}else if (videoView.getCurrentAd().getContentType() == 4){
				openReferer();
			}
		}
		// Forwards the touch as a click for accessibility services, whatever the action was.
		view.performClick();
		
		return consumed;
	}
	@Override
	public void onQueue(AdVideoModel model) {
		VM5Log.i(TAG, "onQueue from banner view");
	}
	@Override
	public void onStartAd(AdVideoModel model) {
		loadAd();
	}
	
	/**
	 * Only views whose tag is handled in onTouch are bound here. pullUpButton's tag is set in
	 * initLayout, and the see-more button and end-panel circles bind themselves where they are
	 * built.
	 */
	private void bindClickListeners(){
		volumeButton.setTag(TAG_VOLUME);
		volumeButton.setOnTouchListener(this);
		backButton.setTag(TAG_BACK);
		backButton.setOnTouchListener(this);
		videoView.setTag(TAG_VIDEO);
		videoView.setOnTouchListener(this);
		videoView.setOnErrorListener(this);
		fullscreenButton.setTag(TAG_FULLSCREEN);
		fullscreenButton.setOnTouchListener(this);
		backgroundImage.setTag(TAG_BACKGROUND);
		backgroundImage.setOnTouchListener(this);
		pullUpButton.setOnTouchListener(this);
	}
	
	/**
	 * true shows the collapsed-state controls (pull-up, action text, pull icon). false shows the
	 * expanded controls (back, see more, volume, fullscreen).
	 */
	private void setPullUpVisible(boolean pullVisible){
		if (pullVisible) {
			pullUpButton.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			seeMoreButton.setVisibility(View.GONE);
			seeMoreText.setVisibility(View.GONE);
			volumeButton.setVisibility(View.GONE);
			fullscreenButton.setVisibility(View.GONE);
			actionText.setText(getResources().getString(R.string.video_bounce));
			pullIcon.setVisibility(View.VISIBLE);
		} else {
			pullUpButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.GONE);
			seeMoreButton.setVisibility(View.VISIBLE);
			seeMoreText.setVisibility(View.VISIBLE);
			volumeButton.setVisibility(View.VISIBLE);
			fullscreenButton.setVisibility(View.VISIBLE);
			actionText.setText(getResources().getString(R.string.video_watch));
			pullIcon.setVisibility(View.GONE);
		}
	}
	
	private void setWhenEndSeeMoreVisible(boolean seemoreVisible){
		if (!seemoreVisible){
			seeMoreButton.setVisibility(View.GONE);
			seeMoreText.setVisibility(View.GONE);
		} else {
			seeMoreButton.setVisibility(View.VISIBLE);
			seeMoreText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (videoView != null)
			videoView.stopPlayback();

		if (viewListener != null)
			viewListener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.VIDEO_FILE_CORRUPT);
		 else
			Log.w(TAG, "AdViewListener not set.");
		
		if (bannerListener != null)
			bannerListener.onAdBannerError(AdVideoRequest.AdVideoErrorCode.VIDEO_FILE_CORRUPT);
	
		return true;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// An expanded banner stays on this ad and shows the end panel, with the top see-more
		// control hidden.
		if (expanded){
			setWhenEndSeeMoreVisible(false);
			showEndPanel();
			videoView.requestLayout();
		} else {
			// A collapsed banner waits getNextAdWaitTime() ms on a new background thread and then
			// calls onNextAd on that thread, not on the main thread.
			Thread nextThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(adRequest.getNextAdWaitTime());
						if (bannerListener != null)
							bannerListener.onNextAd();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			
			nextThread.start();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Keeps the player so that the volume, pause and animation callbacks can control it.
		mediaPlayer = mp;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			// The mute flag lives in AdVideoView and is applied to each prepared player before it
			// starts.
			if (videoView.isMute())
				mp.setVolume(0f, 0f);
				
			mp.start();
			// Seeking after start resumes from the position saved when fullscreen opened. The
			// reset to -1 lets onAnimationEnd restart playback again.
			if (savedPosition != -1) {
				mp.seekTo(savedPosition);
				savedPosition = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		videoView.requestLayout();
	}
	
	public AdVideoView getAdVideoView(){
		return videoView;
	}
	
	/**
	 * Releases the previous player and clears the saved position, so the next onPrepared starts
	 * from the beginning. Any expanded state is collapsed first. The ad is marked played and an
	 * impression is sent only while the banner is visible.
	 */
	private void loadAd(){
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		savedPosition = -1;

		if (expanded)
			toggleExpanded();


		if (getVisibility() == VISIBLE){
			AdVideoDatabase.getInstance().setPlayed(videoView.getCurrentAd());
			AdTracker.send(new AdImpressionBuilder(builder));
		}
		

		// Posted to the main-looper handler. bannerListener.onAdPrepared is called at the end of
		// this runnable, even when there is no current ad.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (videoView.getCurrentAd() != null){
					Bitmap bitmap = null;
					String backgroundImagePath = videoView.getCurrentAd().getBackgroundDownloadPath();
					
					// Uses the downloaded background image if the file exists, otherwise a
					// thumbnail of the banner video. It is then blurred with radius 15 and tinted
					// with translucent black so the white text stays readable.
					if (new File(backgroundImagePath).exists()){
						BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
						bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
						bitmap = BitmapFactory.decodeFile(backgroundImagePath,bmpOptions);
					} else
						bitmap = ThumbnailUtils.createVideoThumbnail(videoView.getCurrentAd().getBannerDownloadedPath(), MediaStore.Images.Thumbnails.MINI_KIND);

					if (bitmap != null){
						bitmap = Utils.fastBlur(bitmap, 15);
						backgroundImage.setImageBitmap(bitmap);
						backgroundImage.setColorFilter(0x33000000);
					}
					// A single 360 ms fade-in is shared by the background and the video;
					// fill-after keeps both fully opaque afterwards.
					final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);

					animation.setDuration(360);
					animation.setFillAfter(true);
					backgroundImage.startAnimation(animation);
					videoView.startAnimation(animation);
					// A 32:5 ad fills a 640x100dp strip with no title, detail or pull-up controls,
					// and no expanded layout is set for it.
					if (videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("32:5"))
					{
						videoParams = new LayoutParams(dpToPx(640), dpToPx(100));
						videoParams.gravity  = Gravity.CENTER_HORIZONTAL;
						videoParams.setMargins(0,0,0,0);
						
						videoView.setLayoutParams(videoParams);
						videoView.requestLayout();

						titleView.setVisibility(View.GONE);
						detailView.setVisibility(View.GONE);
						pullUpButton.setVisibility(View.GONE);
						pullIcon.setVisibility(View.GONE);
						actionText.setVisibility(View.GONE);
					}
					else if (videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("16:9") ||
							 videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("4:3") ||
							 videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("3:2")
					
							)
					{
						// Each ratio sets its own expanded height, button row and text x. For
						// 16:9, expandedPosition.y = 50 + 300 = 350dp, and the buttons sit at 350
						// - 48 - 4 = 298dp. For 4:3 there is no gap: 410 - 48 = 362dp.
						if (videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("4:3")) {
							expandedHeight = dpToPx(360);
							expandedPosition = new Point(bannerSize.x, bannerSize.y + expandedHeight);
							fullscreenButton.setY(expandedPosition.y - iconSize);
							volumeButton.setY(expandedPosition.y - iconSize);
							// The collapsed text x (90, 110 or 100dp) matches the target x that
							// the collapse animation in toggleExpanded uses for the same ratio.
							detailView.setX((int)Utils.convertDpToPixel(90, context));
							titleView.setX((int)Utils.convertDpToPixel(90, context));
	
 						} else if (videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("16:9")) {
 							expandedHeight = dpToPx(300);
							expandedPosition = new Point(bannerSize.x, bannerSize.y + expandedHeight);

 							fullscreenButton.setY(expandedPosition.y - iconSize - iconGap);
 	  						volumeButton.setY(expandedPosition.y - iconSize - iconGap);
 	  						detailView.setX((int)Utils.convertDpToPixel(110, context));
 	  						titleView.setX((int)Utils.convertDpToPixel(110, context));
 	  					} else if (videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("3:2")) {
	  						expandedHeight = dpToPx(340);
	  						expandedPosition = new Point(bannerSize.x, bannerSize.y + expandedHeight);

	 						fullscreenButton.setY(expandedPosition.y - iconSize - iconGap);
	  						volumeButton.setY(expandedPosition.y - iconSize - iconGap);
	  						detailView.setX((int)Utils.convertDpToPixel(100, context));
	  						titleView.setX((int)Utils.convertDpToPixel(100, context));
	 					} else if (viewListener != null){
	 						viewListener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
 					
	 					}

						// The end panel covers the expanded area below its top 90dp; for 16:9 that
						// is 350 - 90 = 260dp.
						ViewGroup.LayoutParams params = endPanel.getLayoutParams();
						
						params.height = expandedPosition.y - dpToPx(90);
						endPanel.setLayoutParams(params);
						
						// The action label matches the tap behaviour in onTouch: 4 opens the
						// referer ("see more"), 2 expands with the pull icon shown, and 0 plays
						// fullscreen ("watch").
						if (videoView.getCurrentAd().getContentType() == 4)
						{
							actionText.setText(getResources().getString(R.string.see_more));
							pullIcon.setVisibility(View.GONE);
							FrameLayout.LayoutParams actionTextParams = (FrameLayout.LayoutParams) actionText.getLayoutParams();

							actionTextParams.setMargins(0,dpToPx(2),dpToPx(4), 0);
							actionText.setLayoutParams(actionTextParams);
						} else if (videoView.getCurrentAd().getContentType() == 2) {
							actionText.setText(getResources().getString(R.string.video_bounce));
							pullIcon.setVisibility(View.VISIBLE);
							FrameLayout.LayoutParams actionTextParams = (FrameLayout.LayoutParams) actionText.getLayoutParams();
							
							actionTextParams.setMargins(0,0,dpToPx(4), 0);
							actionText.setLayoutParams(actionTextParams);

						} else if (videoView.getCurrentAd().getContentType() == 0) {
							actionText.setText(getResources().getString(R.string.video_watch));
							pullIcon.setVisibility(View.GONE);
							FrameLayout.LayoutParams actionTextParams = (FrameLayout.LayoutParams) actionText.getLayoutParams();

							actionTextParams.setMargins(0,dpToPx(2),dpToPx(4), 0);
							actionText.setLayoutParams(actionTextParams);
						}
						if (videoView.getCurrentAd().getContentType() == 4)
							pullIcon.setVisibility(View.GONE);

						// getName() must be non-null here; the title is shown in bold upper case.
						titleView.setText(videoView.getCurrentAd().getName().toUpperCase());
						titleView.setTypeface(null, Typeface.BOLD);
						detailView.setText(videoView.getCurrentAd().getDetail());
					}

					
				}
				if (bannerListener != null)
					bannerListener.onAdPrepared();
			}
			
		});
			
			
	}

	/**
	 * Truncates the converted value toward zero, so fractional pixels are dropped.
	 */
	private int dpToPx(int dp)
	{
		return (int) Utils.convertDpToPixel(dp, context);
	}
	
	/**
	 * The order matters. bannerSize and expandedPosition are computed before the buttons that are
	 * placed from them, and every view is created before bindClickListeners attaches tags and
	 * listeners.
	 */
	private void initLayout(int adWidth){

		setPadding(0,0,0,0);
		
		savedPosition = -1;
		backgroundImage = new ImageView(context);
		titleView = new TextView(context);
		detailView = new TextView(context);
		screenSize = Utils.getScreenPixelSize(context);
		bannerSize = new Point();

		// 2 means the banner spans the full screen width
		if (adWidth == 2){
			bannerSize.x = screenSize.x;
		} else {
			bannerSize.x = dpToPx(320);
		}
		
		bannerSize.y = dpToPx(50);
		expandedHeight = dpToPx(300);

		collapsedPosition = new Point(0, dpToPx(50));
		// Default expanded geometry (300dp extra) used until loadAd applies the ad's ratio.
		expandedPosition = new Point(bannerSize.x, bannerSize.y + expandedHeight);
		
		Log.e(TAG, "x=" + bannerSize.x + " , y=" + bannerSize.y);
		
		// The banner's own layout params start at the collapsed size; ResizeAnimation changes the
		// height on expand and collapse.
		LayoutParams params = new FrameLayout.LayoutParams(bannerSize.x,
				bannerSize.y);
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		backgroundParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		backgroundParams.gravity = Gravity.CENTER;
		backgroundParams.setMargins(0, 0, 0, 0);
		backgroundImage = new ImageView(context);

		backgroundImage.setBackgroundColor(Color.GRAY);
		backgroundImage.setLayoutParams(backgroundParams);
		backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(backgroundImage, backgroundParams);

		iconMargin = (int) Utils.convertDpToPixel(12, context);
		videoParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		videoParams.gravity = Gravity.START;
		videoView = new AdVideoView(context, adRequest);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setAdVideoViewListener(this);
		addView(videoView, videoParams);


		titleView.setTextColor(Color.WHITE);
		titleView.setText("Loading...");
		titleView.setY((int)Utils.convertDpToPixel(5, context));
		titleView.setX((int)Utils.convertDpToPixel(110, context));
		titleView.setGravity(Gravity.START);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
		addView(titleView);

		// Detail width is the banner width minus 130dp, for example 320 - 130 = 190dp on a
		// standard banner.
		LayoutParams detailParam = new FrameLayout.LayoutParams(bannerSize.x - dpToPx(130), bannerSize.y);
		detailView.setText("");
		detailView.setX((int)Utils.convertDpToPixel(110, context));
		detailView.setY((int)Utils.convertDpToPixel(5, context) + (int)Utils.convertDpToPixel(26, context));
		
		detailView.setLayoutParams(detailParam);
		detailView.setLineSpacing(dpToPx(4), 1.0f);
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, detailTextSize);
		detailView.setLines(1);
		detailView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		detailView.setTextColor(Color.WHITE);
		addView(detailView);
		
		
		
		volumeButton = new ImageView(context);

		iconGap = dpToPx(4);
		int midMargin = (int)Utils.convertDpToPixel(34f, context);
		
		iconSize = (int)Utils.convertDpToPixel(48, context);
		LayoutParams fullScreenButtonParam = new FrameLayout.LayoutParams(iconSize, iconSize);
		volumeButton.setImageDrawable(Utils.getResDrawable(context,R.drawable.vm5_ic_no_volume));
		// The volume and fullscreen buttons sit 34dp either side of the horizontal centre. With a
		// 320dp banner and 48dp icons, (320 - 48) / 2 = 136dp, so they are at about 102dp and
		// 170dp.
		volumeButton.setX(((expandedPosition.x  - iconSize) / 2) - midMargin);
		volumeButton.setY(expandedPosition.y - iconSize - iconGap);
		volumeButton.setLayoutParams(fullScreenButtonParam);
		addView(volumeButton);
		
		fullscreenButton  = new ImageView(context);
		LayoutParams fullScreenButtonParam2 = new FrameLayout.LayoutParams(iconSize, iconSize);
		fullscreenButton.setX( midMargin + ((expandedPosition.x  - iconSize) / 2) );
		fullscreenButton.setY(expandedPosition.y - iconSize - iconGap);
		fullscreenButton.setLayoutParams(fullScreenButtonParam2);
		fullscreenButton.setImageDrawable(Utils.getResDrawable(context,R.drawable.vm5_ic_fullscreen));
		addView(fullscreenButton);
		
		int backButtonWidth = (int)Utils.convertDpToPixel(22, context);
		// Keeps the icon's 52:35 aspect: a 22dp width gives a height of about 14.8dp. The button
		// is inset by a third of its width on both axes.
		int backButtonHeight = backButtonWidth * 35 / 52;
		
		backButton = new ImageView(context);
		FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(backButtonWidth, backButtonHeight);
		backButton.setX(backButtonWidth / 3);
		backButton.setY(backButton.getX());
		
		backButton.setLayoutParams(params6);
		backButton.setImageDrawable(Utils.getResDrawable(context,R.drawable.vm5_ic_back));
		backButton.setVisibility(GONE);
		addView(backButton);
		
		int pullUpButtonWidth = (int)Utils.convertDpToPixel(65, context);
		// Keeps the 220:92 aspect: a 65dp width gives about 27dp of height. The action text and
		// pull icon reuse this box, end-aligned so they overlap the pull-up button.
		int pullUpButtonHeight = pullUpButtonWidth * 92 / 220;
		pullUpButton = new ImageView(context);
		pullUpButton.setTag(TAG_PULL_UP);
		pullUpButton.setImageDrawable(Utils.getResDrawable(context,R.drawable.vm5_ic_pullup));
		LayoutParams params7 = new LayoutParams(pullUpButtonWidth, pullUpButtonHeight);
		params7.setMargins(0, 0, (int)Utils.convertDpToPixel(5, context), 0);
		params7.gravity = Gravity.END;
		addView(pullUpButton,params7);
			
		actionText = new TextView(context);
		actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		actionText.setTextColor(Color.WHITE);
		actionText.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams params8 = new LayoutParams(pullUpButtonWidth, pullUpButtonHeight);
		params8.setMargins(0, 0, dpToPx(4), 0);
		params8.gravity = Gravity.END;
		addView(actionText,params8);
		
		pullIcon = new ImageView(context);
		pullIcon.setImageDrawable(Utils.getResDrawable(context,R.drawable.vm5_ic_pull));
		LayoutParams params9 = new LayoutParams(pullUpButtonWidth, pullUpButtonHeight);
		params9.setMargins(0, (int)Utils.convertDpToPixel(3, context), (int)Utils.convertDpToPixel(5, context), 0);
		params9.gravity = Gravity.END;
		addView(pullIcon,params9);
		
		// Container for the see-more image and its label at the top end, shifted 14dp right.
		FrameLayout frameLayout = new FrameLayout (context);
		LayoutParams params10 =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params10.gravity = Gravity.TOP|Gravity.END;
		frameLayout.setX(dpToPx(14));
		addView(frameLayout, params10);
		
		seeMoreButton  = new ImageView(context);
			Drawable seeMoreButton_extend = Utils.getResDrawable(context,R.drawable.vm5_ic_extend_seemore_button_extend);
		FrameLayout.LayoutParams params11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)Utils.convertDpToPixel(25, context));
		params11.gravity = Gravity.TOP;
		
		seeMoreButton.setImageDrawable(seeMoreButton_extend);
		seeMoreButton.setVisibility(GONE);
		seeMoreButton.setTag(TAG_SEE_MORE);
		seeMoreButton.setOnTouchListener(this);
		frameLayout.addView(seeMoreButton,params11);
		
		seeMoreText = new TextView(context);
		FrameLayout.LayoutParams params12 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params12.gravity = Gravity.CENTER;
		seeMoreText.setText(getResources().getText(R.string.see_more));
		seeMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		seeMoreText.setTextColor(Color.WHITE);
		
		seeMoreText.setVisibility(GONE);
		params12.setMargins(dpToPx(2),0,0,dpToPx(3));

		frameLayout.addView(seeMoreText,params12);
		
		bindClickListeners();
		
	}
	
	public void setAdViewListener(AdViewListener mListener) {
		viewListener = mListener;
	}
	
	public void setListener(AdBannerListener mListener) {
		bannerListener = mListener;
	}
	
	/**
	 * The argument's meaning is reversed from a mute flag: true sets full volume and unmutes,
	 * false silences and mutes. Without a prepared player it does nothing, and the mute flag stays
	 * as it was.
	 */
	private void setVideoVolume(boolean isLost){
		if (mediaPlayer != null){
			if (!isLost) {
				try {
					mediaPlayer.setVolume(0f, 0f);
					videoView.setMute(true);
					volumeButton.setImageDrawable(Utils.getResDrawable(context,R.drawable.vm5_ic_no_volume));
				} catch (Exception e) {
					if (bannerListener != null)
						bannerListener.onAdBannerError(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
					e.printStackTrace();
				}
					

			} else {
				try {
					mediaPlayer.setVolume(1f,1f);
					volumeButton.setImageDrawable(Utils.getResDrawable(context,R.drawable.vm5_ic_volume));
					videoView.setMute(false);
				} catch (Exception e) {
					e.printStackTrace();
					if (bannerListener != null)
						bannerListener.onAdBannerError(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
				}
				
			}
		}
	}
	/**
	 * Expanding resizes the banner from 50dp to expandedPosition.y and moves the text to 110 - 75
	 * = 35dp. The title grows from 16 to 18 and the detail from 9 to 10, and the detail widens by
	 * 70dp. Collapsing reverses this toward the ratio's x offset. Only the detail animation gets
	 * this class as its listener.
	 */
	private void toggleExpanded(){
		
		if (!expanded){
			int mDp90 = (int)Utils.convertDpToPixel(90, context);
			int mDp78 = (int)Utils.convertDpToPixel(75, context);
			int mTitleStartMarginTopDp16 = (int)Utils.convertDpToPixel(13, context);
			int mDetailStartMarginTopDp18 = (int)Utils.convertDpToPixel(16, context);
			int mDetailWidthDp70 = (int)Utils.convertDpToPixel(70, context);
			
			startAnimation(new ResizeAnimation(this, bannerSize.x, bannerSize.x, collapsedPosition.y, expandedPosition.y));
			Animation ani = new BannerVideoAnimation(videoView,0,0,0, mDp90);
			videoView.startAnimation(ani);
			ani = new BannerTextAnimation(titleView, titleView.getX(), dpToPx(110) - mDp78, titleView.getY(), titleView.getY() + mTitleStartMarginTopDp16, titleTextSize, 18, titleView.getWidth(), titleView.getWidth() );
			titleView.startAnimation(ani);
			ani = new BannerTextAnimation(detailView, detailView.getX(), dpToPx(110) - mDp78, detailView.getY(), detailView.getY() + mDetailStartMarginTopDp18,detailTextSize, 10, detailView.getWidth(), detailView.getWidth() + mDetailWidthDp70 );
			detailView.startAnimation(ani);
			ani.setAnimationListener(this);
			expanded = true;

			// Passing the negation of isMute keeps the current mute state and reapplies it to the
			// player and the icon.
			setVideoVolume(!videoView.isMute());
			if (getVisibility() == VISIBLE)
				AdTracker.send(new AdClickBuilder(builder).setLabel("fullscreen"));
		
		} else {
			int mDp90 = (int)Utils.convertDpToPixel(90, context);
			int mTitleStartMarginTopDp16 = (int)Utils.convertDpToPixel(13, context);
			int mDetailStartMarginTopDp18 = (int)Utils.convertDpToPixel(16, context);
			int mDetailWidthDp70 = (int)Utils.convertDpToPixel(70, context);
			
			startAnimation(new ResizeAnimation(this, bannerSize.x, bannerSize.x, expandedPosition.y, collapsedPosition.y));
			Animation videoAni = new BannerVideoAnimation(videoView,0,0,mDp90,0);
			
			videoView.startAnimation(videoAni);
			// For ratios other than 16:9, 4:3 and 3:2 no text animation runs, ani stays null and
			// the animation callbacks do not fire for this collapse.
			Animation ani = null;
			if (videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("16:9")) {
				Animation titleAni = new BannerTextAnimation(titleView, titleView.getX(), dpToPx(110), titleView.getY(), titleView.getY() - mTitleStartMarginTopDp16, 18, titleTextSize, titleView.getWidth(), titleView.getWidth());
				titleView.startAnimation(titleAni);
				ani = new BannerTextAnimation(detailView, detailView.getX(), dpToPx(110), detailView.getY(), detailView.getY() - mDetailStartMarginTopDp18, 10, detailTextSize, detailView.getWidth(), detailView.getWidth() - mDetailWidthDp70 );
				detailView.startAnimation(ani);

			} else if (videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("4:3")) {
				Animation titleAni = new BannerTextAnimation(titleView, titleView.getX(), dpToPx(90), titleView.getY(), titleView.getY() - mTitleStartMarginTopDp16, 18, titleTextSize, titleView.getWidth(), titleView.getWidth());
				titleView.startAnimation(titleAni);
				ani = new BannerTextAnimation(detailView, detailView.getX(), dpToPx(90), detailView.getY(), detailView.getY() - mDetailStartMarginTopDp18, 10, detailTextSize,  detailView.getWidth(), detailView.getWidth() - mDetailWidthDp70 );
				detailView.startAnimation(ani);

			} else if (videoView.getCurrentAd().getAdVideoRatio().equalsIgnoreCase("3:2")) {
				Animation titleAni = new BannerTextAnimation(titleView, titleView.getX(), dpToPx(100), titleView.getY(), titleView.getY() - mTitleStartMarginTopDp16, 18, titleTextSize, titleView.getWidth(), titleView.getWidth());
				titleView.startAnimation(titleAni);
				ani = new BannerTextAnimation(detailView, detailView.getX(), dpToPx(100), detailView.getY(), detailView.getY() - mDetailStartMarginTopDp18, 10, detailTextSize,detailView.getWidth(), detailView.getWidth() - mDetailWidthDp70 );
				detailView.startAnimation(ani);

			}
			detailView.setLines(1);
			
			if (ani != null)
				ani.setAnimationListener(this);
			expanded = false;
			
			setPullUpVisible(true);
			// Collapsing always silences the video, whatever the mute state was while expanded.
			setVideoVolume(false);

			
		
			if (endPanel != null)
				endPanel.setVisibility(GONE);

			
		}

	}

	/**
	 * The first call builds the end panel hidden, with its height set from the expanded geometry
	 * at that time; loadAd resizes it later. Later calls show it and slide it up from below the
	 * screen over 600 ms.
	 */
	private void showEndPanel(){
		if (endPanel == null){
			endPanel = new FrameLayout(context);
			endPanel.setBackgroundColor(Color.parseColor("#C0000000"));
			endPanelParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(expandedPosition.y - Utils.convertDpToPixel(90, context)));
			endPanelParams.gravity = Gravity.BOTTOM;
			
			FrameLayout endPanelBoder = new FrameLayout(context);
			LayoutParams borderParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)Utils.convertDpToPixel(3, context));
			endPanelBoder.setBackgroundColor(Color.parseColor("#00CED1"));
			borderParams.gravity = Gravity.TOP;
			endPanel.addView(endPanelBoder, borderParams);
			
			
			// Three stacked circles of 140, 130 and 120dp with alpha 0.3, 0.6 and 0.9, the largest
			// drawn first. All are tagged TAG_END_PANEL, so a tap opens the referer.
			for (int i =0;i< 3;i++) {
				ImageView endPanelCircle = new ImageView(context);
				endPanelCircle.setImageDrawable(Utils.getResDrawable(context,R.drawable.vm5_ic_end_see_more));
				int co = (int)Utils.convertDpToPixel(140 - (i*10),context);
				LayoutParams circleParams = new LayoutParams(co, co); 
				circleParams.gravity = Gravity.CENTER;
				endPanelCircle.setAlpha((i+1) * 0.3f);
				
				endPanel.addView(endPanelCircle, circleParams);
				endPanelCircle.setOnTouchListener(this);
				endPanelCircle.setTag(TAG_END_PANEL);

			}

			TextView endPanelSeeMore = new TextView(context);
			endPanelSeeMore.setText(getResources().getString(R.string.see_more));
			endPanelSeeMore.setTextColor(Color.WHITE);
			endPanelSeeMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			LayoutParams seeMoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			seeMoreParams.gravity = Gravity.CENTER;
			endPanel.addView(endPanelSeeMore, seeMoreParams);
			
			endPanel.setVisibility(GONE);
			
			addView(endPanel, endPanelParams);
		} else {
			endPanel.setVisibility(VISIBLE);
			TranslateAnimation translate = new TranslateAnimation(0f, 0f, screenSize.y + endPanel.getHeight(), 0f);
			translate.setInterpolator(new AccelerateDecelerateInterpolator());
			translate.setDuration(600);
			endPanel.startAnimation(translate);
			translate.startNow();
		}
			
	}
	
	/**
	 * Launches only while the end panel is hidden. It pauses the player and saves its position so
	 * onPrepared can resume it after return, then passes the ad's paths, texts, mute state and
	 * model to AdActivity.
	 */
	private void openFullscreenVideo(View view){
		if (endPanel.getVisibility() == GONE) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						savedPosition = mediaPlayer.getCurrentPosition();
					}
				} catch (IllegalStateException ex) {
					viewListener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
				}

			}

			VM5Log.i(TAG, "Open Video View " + AdActivity.class);
			intent.setClass(view.getContext(), AdActivity.class);
			VM5Log.i(TAG, "setClass NO NO");
			
			bundle.putString(Constants.INTENT_MODE, Constants.MODE_FULL_VIDEO);

			try {
				bundle.putString(Constants.INTENT_VIDEO_URL, videoView
						.getCurrentAd().getContentDownloadedPath());
				bundle.putString(Constants.INTENT_NAME, videoView
						.getCurrentAd().getName());
				bundle.putString(Constants.INTENT_DETAIL, videoView
						.getCurrentAd().getDetail());
				bundle.putString(Constants.INTENT_REFERER, videoView
						.getCurrentAd().getReferer());
				bundle.putBoolean(Constants.INTENT_MUTE, videoView.isMute());
				bundle.putParcelable(Constants.INTENT_AD_MODEL, videoView
						.getCurrentAd());
			} catch (Exception e) {
				e.printStackTrace();
			}

			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
			if (viewListener != null) {
				viewListener.onAdVideoOpened();
			} else
				Log.w(TAG, "AdViewListener not set.");
		}
	}
	
	/**
	 * Opens the ad's referer URL in an external viewer. It sends "see_more" click and conversion
	 * events only while the banner is visible, then tells the view listener that the user left the
	 * app.
	 */
	private void openReferer(){
		Uri uriUrl = Uri.parse(videoView.getCurrentAd().getReferer());
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchBrowser);
		if (getVisibility() == VISIBLE){
			AdTracker.send(new AdClickBuilder(builder).setLabel("see_more") );
			AdTracker.send(new AdConvertBuilder(builder));
		}
		if (viewListener != null) {
			viewListener.onAdVideoLeftApplication();
		} else
			Log.w(TAG, "AdViewListener not set.");
		
	}
}
