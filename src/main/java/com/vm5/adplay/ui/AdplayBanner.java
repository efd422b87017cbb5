/*
 * Downloads a banner image into a files-directory folder, decides from its first bytes whether it
 * is a GIF, and shows it as an animated GifView or a static ImageView. fetchImageWithPath starts
 * downloadBanner, which deletes the old file and fetches the new one. The download callback posts
 * MSG_SHOW_DYNAMIC, MSG_SHOW_STATIC or MSG_LOAD_FAILED to BannerHandler, which calls
 * setupBannerImage or reports failure to the listener. On a successful display the parent handler
 * gets message 11 and the listener gets onAdplayBannerLoaded; taps afterwards send message 10. The
 * view must have layout params before a download finishes, because setupBannerImage reads their
 * width.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vm5.adn.api.AdRequest;
import com.vm5.adn.api.AdplayBannerListener;
import com.vm5.adplay.network.FileDownloadClient;
import com.vm5.adplay.utils.AdLog;
import com.vm5.advideo.utils.VM5Log;

import extlibs.com.ext.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.Header;

public class AdplayBanner extends FrameLayout implements View.OnClickListener{
    /**************************************************************************
     *
     * Constant values and static variables
     *
     **************************************************************************/
    public static final String TAG = "AdplayBanner";

    /**
     * Height over width; a 640-pixel-wide banner is 100 pixels tall.
     */
    private static final float BANNER_ASPECT_RATIO = 100f / 640f;
    private static final String BANNER_FILE_NAME = "banner";

    /**
     * These codes double as the staticOrGif argument of setupBannerImage, where 0 and 1 select the
     * static and GIF paths.
     */
    private static final int MSG_LOAD_FAILED  =-1;
    private static final int MSG_SHOW_STATIC  = 0;
    private static final int MSG_SHOW_DYNAMIC = 1 ;

    /**************************************************************************
     *
     * Variables
     *
     **************************************************************************/
    private ImageView imageView;
    private GifView gifView;
    private Context context;
    private String resPath;
    private Handler parentHandler;
    private AdplayBannerListener listener;
    /**
     * Built with the default Handler constructor, so it binds to the Looper of the thread that
     * constructs the banner, and all view updates run there.
     */
    private Handler messageHandler = new BannerHandler(this);

    /**************************************************************************
     *
     * Initialization
     *
     **************************************************************************/
    public AdplayBanner(Context context, Handler parentHandler) {
        super(context);

        setBackgroundColor(Color.BLACK);
        // Kept hidden until a banner has been decoded and added.
        setVisibility(GONE);
        this.context = context;
        this.parentHandler = parentHandler;

        // All banner downloads share this one folder under the app's private files directory.
        File externalFile = new File(this.context.getFilesDir(), "adplay_res");
        if (!externalFile.exists()) externalFile.mkdirs();
        this.resPath = externalFile.getAbsolutePath();

        AdLog.d(TAG, "mAdplayResAbsPath = \"" + this.resPath + "\"");
    }

    public void setPlayBannerListener(AdplayBannerListener listener) {
        this.listener = listener;
    }


    /**************************************************************************
     *
     * Public functions
     *
     **************************************************************************/
    private void clearBannerFiles() {
        // Deletes the downloaded file and clears both view fields, without removing any child view
        // from the layout.
        File image = new File(resPath, BANNER_FILE_NAME);
        if (image.exists()) image.delete();

        imageView = null;
        gifView = null;
    }

    /**
     * Frees the GIF player and the image view's drawing cache; both views stay attached as
     * children until the next setupBannerImage call removes them.
     */
    public void release() {
        if (gifView != null) {
            gifView.release();
            gifView = null;
        }

        if (imageView != null) {
            imageView.setDrawingCacheEnabled(false);
            imageView = null;
        }
    }


    private void setupBannerImage(int staticOrGif) {
        // Removes the earlier banner first, so the layout holds at most one banner view after each
        // load.
        removeAllViews();

        int width = getLayoutParams().width;
        AdLog.d(TAG, "width = " + width);
        // Integer height from the same 100:640 ratio; a width of 720 gives 72000 / 640 = 112.5,
        // truncated to 112.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width * 100 / 640, Gravity.CENTER_HORIZONTAL);
        String imagePath = resPath + "/" + BANNER_FILE_NAME;

        Bitmap tempBitmap;

        switch (staticOrGif) {
            case MSG_SHOW_DYNAMIC:
                VM5Log.d(TAG, "Open dynamic banner");
                // One GifView is reused across loads, while the static path creates a new
                // ImageView each time.
                if (gifView == null) {
                    gifView = new GifView(context);
                }
                // The float ratio gives the same size as the layout params; 720 * 0.15625 = 112.5,
                // cast to 112.
                gifView.loadGifFile(imagePath, width, (int) (width * BANNER_ASPECT_RATIO));
                // The click listener is only attached after a banner is actually shown.
                setOnClickListener(this);
                addView(gifView, lp);
                setVisibility(VISIBLE);
                if (parentHandler != null) {
                    //Notify to parent that banner is loaded
                    parentHandler.sendMessage(parentHandler.obtainMessage(11));
                }
                if (listener != null) {
                    listener.onAdplayBannerLoaded(this);
                }
                break;
            case MSG_SHOW_STATIC:
            // Any code other than 1 falls through to the static path.
            default:
                VM5Log.d(TAG, "Open static banner");
                // A file that does not decode gives a null bitmap, which is reported as a failed
                // load.
                tempBitmap = BitmapFactory.decodeFile(imagePath);
                if (tempBitmap == null) {
                    // The earlier banner's views are already removed; hide the empty box.
                    setVisibility(GONE);
                    if (listener != null) {
                        listener.onAdplayBannerFailedToLoad(AdRequest.AdnErrorCode.NETWORK_CONNECTIVITY_ERROR);
                    }
                    break;
                }
                imageView = new ImageView(context);
                imageView.setImageBitmap(tempBitmap);
                setOnClickListener(this);
                addView(imageView, lp);
                setVisibility(VISIBLE);
                if (parentHandler != null) {
                    parentHandler.sendMessage(parentHandler.obtainMessage(11));
                }
                if (listener != null) {
                    listener.onAdplayBannerLoaded(this);
                }
                break;
        }
    }

    // Call this method to start banner downloading
    public void fetchImageWithPath(String uri) {
        // An empty suffix makes the target file exactly "banner", which is the path
        // setupBannerImage reads back.
        downloadBanner(uri, "");
    }

    private void downloadBanner(String url, String suffix) {
        File image = new File(resPath, BANNER_FILE_NAME + suffix);
        // Deleting first means the file on disk only ever holds the latest response.
        if (image.exists()) {
            AdLog.d(TAG, "banner file exists -> delete it.");
            image.delete();
        }

        FileDownloadClient.get(url, new FileAsyncHttpResponseHandler(image, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                AdLog.d(TAG, "Successfully save the file to \"" + file.getAbsolutePath() + "\"");
                AdLog.d(TAG, "File size: " + file.length());

                FileInputStream fs = null;
                try {
                    fs = new FileInputStream(file.getAbsolutePath());

                    // Checks the GIF signature in the first three bytes. Anything else is shown as
                    // a static image. Files under three bytes are reported as a failed load.
                    if (fs.available() >= 3) {
                        String tag = "";

                        for (int i = 0; i < 3; i++) {
                            tag += ((char) fs.read());
                        }

                        // The match ignores case, so both "GIF" and "gif" signatures select the
                        // animated view.
                        if (tag.equalsIgnoreCase("gif")) {
                            // The result is posted instead of handled here, so the view work runs
                            // on the handler's Looper thread.
                            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_DYNAMIC));
                        } else {
                            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_STATIC));
                        }
                    } else {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_LOAD_FAILED));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // On a failed download the listener hears NETWORK_CONNECTIVITY_ERROR through the
                // handler, the same report as a file that is too short.
                AdLog.d(TAG, "Failed to save the file to \"" + file.getAbsolutePath() + "\"");


                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_LOAD_FAILED));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (parentHandler != null) {
            parentHandler.sendMessage(parentHandler.obtainMessage(10));
        }
    }

    private static class BannerHandler extends Handler{
        /**
         * A weak reference keeps queued messages from holding the view in memory after it is
         * dropped.
         */
        private WeakReference<AdplayBanner> bannerRef;

        private BannerHandler(AdplayBanner banner){
            bannerRef = new WeakReference<AdplayBanner>(banner);
        }

        @Override
        public void handleMessage(Message msg) {
            AdplayBanner banner = bannerRef.get();
            // If the banner has already been collected, the message is ignored.
            if(banner!=null)
                switch (msg.what) {
                    case MSG_LOAD_FAILED:
                        if(banner.listener!=null){
                            banner.listener.onAdplayBannerFailedToLoad(AdRequest.AdnErrorCode.NETWORK_CONNECTIVITY_ERROR);
                        }
                        break;
                    case MSG_SHOW_STATIC:
                        banner.setupBannerImage(0);
                        break;
                    case MSG_SHOW_DYNAMIC:
                        banner.setupBannerImage(1);
                        break;
                    default:
                        break;
                }
        }
    }
}
