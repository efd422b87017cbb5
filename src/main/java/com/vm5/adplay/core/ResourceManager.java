/*
 * Manages ad-play images and the zipped common package, all stored under the app's private files
 * directory. It downloads files over HTTP and decodes downloaded images into a drawable cache
 * keyed by negative ids. initCommonResource compares the server's material version with the one
 * stored in version.txt, then either confirms the installed files by MD5 list or wipes the
 * directory, downloads android.zip, unzips and verifies it. Each download path ends in
 * onFetchFinished, which reports the outcome to the caller's Handler as message 100, 101 or 102.
 * getResource decodes a file on first request, and callers free bitmaps through releaseResource or
 * release.
 */
package com.vm5.adplay.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.vm5.adplay.network.FileDownloadClient;
import com.vm5.adplay.network.MaterialRequestClient;
import com.vm5.adplay.utils.AdLog;
import com.vm5.adplay.utils.Utils;

import extlibs.com.ext.loopj.android.http.FileAsyncHttpResponseHandler;
import extlibs.com.ext.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {

    public static final String TAG = "ResourceManager";

    public static final String ADPLAY_DIR = "adplay_res";

    /**
     * Sample sizes meant for the scale argument, which buildResourceFromFile passes to
     * BitmapFactory as inSampleSize: 2 decodes at half width and height, 4 at a quarter.
     */
    public final static int BITMAP_HALF = 2;
    public final static int BITMAP_ONE_QUATER = 4;

    /**
     * Each file name is paired with a negative id; the id is the drawableCache key and the arg1 of
     * the 101/102 handler messages.
     */
    public static final String CLOSE_BUTTON = "exit.png";
    public static final int CLOSE_BUTTON_RESOURCE_ID = -1;
    public static final String DOWNLOAD_BUTTON = "togoogleplay.png";
    public static final int DOWNLOAD_BUTTON_RESOURCE_ID = -2;
    public static final String BADNET_WORDING = "badnet_wording.png";
    public static final int BADNET_WORDING_RESOURCE_ID = -3;
    public static final String END_PAGE_WORDING = "endpage_wording.png";
    public static final int END_PAGE_WORDING_RESOURCE_ID = -4;
    public static final String FIRST_PAGE_WORDING = "firstpage_wording.png";
    public static final int FIRST_PAGE_WORDING_RESOURCE_ID = -5;
    public static final String INTRO_EXCEPTION_WORDING = "introexception_wording.png";
    public static final int INTRO_EXCEPTION_WORDING_RESOURCE_ID = -6;

    public static final String WIFI_ICON = "wifi.png";
    public static final int WIFI_ICON_RESOURCE_ID = -7;

    // Adplay layout
    public static final String ADPLAY_BTN = "store_progresscircle.png";
    public static final int ADPLAY_BTN_RESOURCE_ID = -8;
    public static final String ADPLAY_SHADOW_BTN = "gamebutton_shadow.png";
    public static final int ADPLAY_SHADOW_BTN_RESOURCE_ID = -9;
    public static final String GOOGLE_PLAY_BTN = "get_it_on_googleplay.png";
    public static final int GOOGLE_PLAY_BTN_RESOURCE_ID = -10;
    public static final String ADPLAY_TITLE = "upperbrand.png";
    public static final int ADPLAY_TITLE_RESOURCE_ID = -11;
    public static final String ADPLAY_WORDING = "adplay_wording.json";
    public static final int ADPLAY_WORDING_RESOURCE_ID = -98;
    public static final String RESOURCE_PACKAGE = "android.zip";
    public static final int RESOURCE_PACKAGE_RESOURCE_ID = -99;

    // 2nd skin, white layout
    public static final String ADPLAY_BTN_2 = "adplay_button.png";
    public static final int ADPLAY_BTN_2_RESOURCE_ID = -12;
    public static final String EXIT_BTN = "exit_button.png";
    public static final int EXIT_BTN_RESOURCE_ID = -13;
    public static final String PLAY_TAB = "playnow.png";
    public static final int PLAY_TAB_RESOURCE_ID = -14;
    /**
     * Same file name as CLOSE_BUTTON, so both ids resolve to the same path and decode the same
     * image into separate cache entries.
     */
    public static final String EXIT_TAB = "exit.png";
    public static final int EXIT_TAB_RESOURCE_ID = -15;

    public static final String WHITE_LAYOUT_2_PORTRAIT_WO_CD = "powerby_adplay_portrait_without_countdown.png";
    public static final int WHITE_LAYOUT_2_PORTRAIT_WO_CD_RESOURCE_ID = -16;
    public static final String WHITE_LAYOUT_2_PORTRAIT_W_CD = "powerby_adplay_portrait.png";
    public static final int WHITE_LAYOUT_2_PORTRAIT_W_CD_RESOURCE_ID = -17;
    public static final String WHITE_LAYOUT_2_LANDSCAPE_WO_CD = "powerby_adplay_landscape_without_countdown.png";
    public static final int WHITE_LAYOUT_2_LANDSCAPE_WO_CD_RESOURCE_ID = -18;
    public static final String WHITE_LAYOUT_2_LANDSCAPE_W_CD = "powerby_adplay_landscape.png";
    public static final int WHITE_LAYOUT_2_LANDSCAPE_W_CD_RESOURCE_ID = -19;

    // APK information
    public static final String APK_BG = "apk_bg.jpg";
    public static final int APK_BG_RESOURCE_ID = -100;
    public static final String APK_BLUR = "apk_blur.jpg";
    public static final int APK_BLUR_RESOURCE_ID = -101;
    public static final String APK_ICON = "apk_icon.png";
    public static final int APK_ICON_RESOURCE_ID = -102;
    public static final String APK_TUTORIAL = "apk_tutorial.gif";
    public static final int APK_TUTORIAL_RESOURCE_ID = -103;

    /**
     * Subdirectory suffixes appended to adplayResDir in the constructor.
     */
    public static final String LANDSCAPE_DIR = "/landscape";
    public static final String PORTRAIT_DIR = "/portrait";
    public static final String COMMON_DIR = "/common";

    public static final String PNG_POSTFIX = ".png";

    /**
     * Orientation codes for getFilePath; any other value, including ROOT, resolves to the root
     * resource directory.
     */
    public final static int ROOT = 0;
    public final static int PORTRAIT = 1;
    public final static int LANDSCAPE = 2;
    public final static int COMMON = 3;

    /**
     * Fixed in the constructor; the three subdirectory paths are derived from it and never
     * recomputed.
     */
    private String adplayResDir;
    private String portraitDir;
    private String landscapeDir;
    private String commonDir;

    public static final String RESOURCE_VERSION = "version.txt";
    public static final String RESOURCE_FILELIST = "filelist.txt";

    /**
     * Full path to expected MD5 string, rebuilt on each checkFileListChecksums call and used by
     * isCommonResourceValid as an existence list.
     */
    private HashMap<String, String> fileChecksums = new HashMap<String, String>();
    /**
     * Version of the package being installed, set by updateCommonResource and written to
     * version.txt only after the unzipped files pass the checksum check; 0 means nothing is
     * written.
     */
    private int commonVersion = 0;
    private Context context;

    /**
     * Keyed by id only, so a resource first built for one orientation, language or scale is
     * returned for every later request with that id.
     */
    private HashMap<Integer, Drawable> drawableCache=new HashMap<Integer, Drawable>();

    /**
     * Parallel to resourceIds: entry i here is the file name for id i there, so both arrays must
     * keep the same length and order. The APK_* ids are not listed and are handled by the switch
     * in idToName.
     */
    private String[] resourceNames = {
            CLOSE_BUTTON,
            DOWNLOAD_BUTTON,
            BADNET_WORDING,
            END_PAGE_WORDING,
            FIRST_PAGE_WORDING,
            INTRO_EXCEPTION_WORDING,
            WIFI_ICON,
            ADPLAY_BTN,
            ADPLAY_SHADOW_BTN,
            GOOGLE_PLAY_BTN,
            ADPLAY_TITLE,
            ADPLAY_WORDING,
            RESOURCE_PACKAGE,
            ADPLAY_BTN_2,
            EXIT_BTN,
            PLAY_TAB,
            EXIT_TAB,
            WHITE_LAYOUT_2_LANDSCAPE_W_CD,
            WHITE_LAYOUT_2_LANDSCAPE_WO_CD,
            WHITE_LAYOUT_2_PORTRAIT_W_CD,
            WHITE_LAYOUT_2_PORTRAIT_WO_CD
    };

    private int[] resourceIds = {
            CLOSE_BUTTON_RESOURCE_ID,
            DOWNLOAD_BUTTON_RESOURCE_ID,
            BADNET_WORDING_RESOURCE_ID,
            END_PAGE_WORDING_RESOURCE_ID,
            FIRST_PAGE_WORDING_RESOURCE_ID,
            INTRO_EXCEPTION_WORDING_RESOURCE_ID,
            WIFI_ICON_RESOURCE_ID,
            ADPLAY_BTN_RESOURCE_ID,
            ADPLAY_SHADOW_BTN_RESOURCE_ID,
            GOOGLE_PLAY_BTN_RESOURCE_ID,
            ADPLAY_TITLE_RESOURCE_ID,
            ADPLAY_WORDING_RESOURCE_ID,
            RESOURCE_PACKAGE_RESOURCE_ID,
            ADPLAY_BTN_2_RESOURCE_ID,
            EXIT_BTN_RESOURCE_ID,
            PLAY_TAB_RESOURCE_ID,
            EXIT_TAB_RESOURCE_ID,
            WHITE_LAYOUT_2_LANDSCAPE_W_CD_RESOURCE_ID,
            WHITE_LAYOUT_2_LANDSCAPE_WO_CD_RESOURCE_ID,
            WHITE_LAYOUT_2_PORTRAIT_W_CD_RESOURCE_ID,
            WHITE_LAYOUT_2_PORTRAIT_WO_CD_RESOURCE_ID
    };

    /**
     * One download of a single file to disk, ending in onFetchFinished with the id it was created
     * for.
     */
    private class FetchImageTask {

        Context context;
        String url;
        String folder;
        String fileName;
        int resId;

        public FetchImageTask(Context ctx, String url, int resId, String folder, String fileName){
            this.context = ctx;
            this.resId = resId;
            this.url = url;
            this.folder = folder;
            this.fileName = fileName;
            AdLog.d("FetchImageTask resid: " + this.resId + ", url: " + this.url);
        }

        /**
         * Without a context, url or file name, it only logs and returns, so no handler message is
         * sent for this id.
         */
        public void start() {
            if(context == null || url == null || fileName == null){
                AdLog.e(TAG, "FetchImageTask will not execute.");
                return;
            }

            // Orientation 0 means the root directory and folder is used as the language
            // subdirectory, so a null folder saves straight into adplayResDir, e.g.
            // adplayResDir/android.zip.
            final File file = new File(getFilePath(fileName, 0, this.folder));
            FileDownloadClient.get(url, new FileAsyncHttpResponseHandler(file, false) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    AdLog.e("FileDownloadClient failed: " + url + ", " + statusCode + ", " + throwable.getMessage());
                    onFetchFinished(resId, false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    AdLog.d("FileDownloadClient success: " + file.getAbsolutePath());
                    onFetchFinished(resId, true);
                }
            });
        }
    }

    /**
     * Receives the 100/101/102 messages; when null, onFetchFinished does nothing at all, not even
     * unzipping a downloaded package.
     */
    private Handler handler;

    /**
     * Resolves adplay_res under getFilesDir(). If that name is taken by a plain file, resources go
     * to the files directory itself; the result of mkdirs is not checked.
     */
    public ResourceManager(Context ctx, Handler h){
        this.handler = h;
        this.context = ctx;
        File adplayResFile = new File(this.context.getFilesDir(), ADPLAY_DIR);
        if(adplayResFile.exists()){
            if(adplayResFile.isDirectory()){
                adplayResDir = adplayResFile.getAbsolutePath();
            }else{
                // The path is taken by a plain file, fall back to the files directory
                adplayResDir = this.context.getFilesDir().getAbsolutePath();
            }
        }else{
            // No such directory, create a new one
            adplayResFile.mkdirs();
            adplayResDir = adplayResFile.getAbsolutePath();
        }
        portraitDir = adplayResDir + PORTRAIT_DIR;
        landscapeDir = adplayResDir + LANDSCAPE_DIR;
        commonDir = adplayResDir + COMMON_DIR;

        AdLog.d("ResourceManager", "mAdplayResAbsPath = " + adplayResDir);
        AdLog.d("ResourceManager", "mAdplayResAbsPortraitPath = " + portraitDir);
        AdLog.d("ResourceManager", "mAdplayResAbsLandscapePath = " + landscapeDir);
        AdLog.d("ResourceManager", "mAdplayResAbsCommonPath = " + commonDir);
    }

    /**
     * Returns the integer on the first line of version.txt, or 0 when the file is missing, empty
     * or unreadable, so any positive server version then counts as newer.
     */
    private int readLocalVersion() {
        int ver = 0;
        File file = new File(getFilePath(RESOURCE_VERSION));
        if (file != null && file.exists()) {
            FileInputStream fileIs = null;
            try {
                fileIs = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fileIs));
                String line = br.readLine();
                if (line != null) {
                    ver = Integer.parseInt(line);
                }
            } catch (FileNotFoundException e) {
                if (AdLog.isErrorLoggingEnabled()) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (AdLog.isErrorLoggingEnabled()) {
                    e.printStackTrace();
                }
            } finally {
                if (fileIs != null) {
                    try {
                        fileIs.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return ver;
    }

    /**
     * Overwrites version.txt with commonVersion; called after the package has been unzipped and
     * verified.
     */
    private void writeLocalVersion() {
        if (commonVersion == 0) {
            return;
        }
        File file = new File(getFilePath(RESOURCE_VERSION));
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(String.valueOf(commonVersion));
        } catch (IOException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String getFilePath(String fileName) {
        return getFilePath(fileName, ROOT, null);
    }

    /**
     * Builds basePath[/language]/fileName. Example: ("exit.png", PORTRAIT, "en") gives
     * adplayResDir + "/portrait/en/exit.png", while ("exit.png", 7, null) gives adplayResDir +
     * "/exit.png".
     */
    public String getFilePath(String fileName, int orientation, String language) {
        String basePath;
        String langPath;
        switch (orientation) {
            case PORTRAIT :
                basePath = portraitDir;
                break;
            case LANDSCAPE :
                basePath = landscapeDir;
                break;
            case COMMON :
                basePath = commonDir;
                break;
            default:
                basePath = adplayResDir;
        }
        if (language != null) {
            langPath = basePath + "/" + language + "/";
        } else {
            langPath = basePath;
        }
        File file = new File(langPath, fileName);
        return file.getAbsolutePath();
    }

    /**
     * The response must carry material_version and pack_url; if either is missing, the JSON error
     * is logged and latest_ver stays 0 with url null. Failures report message 102 for the package
     * id.
     */
    public void initCommonResource() {
        MaterialRequestClient.get(new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AdLog.e(TAG, "MaterialRequestClient get failed: " + statusCode);
                onFetchFinished(RESOURCE_PACKAGE_RESOURCE_ID, false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AdLog.e(TAG, "MaterialRequestClient get failed: " + responseString);
                onFetchFinished(RESOURCE_PACKAGE_RESOURCE_ID, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                AdLog.d(TAG, "MaterialRequestClient get success: " + response.toString());
                int local_ver = readLocalVersion();
                int latest_ver = 0;
                String url = null;

                try {
                    latest_ver = response.getInt("material_version");
                    url = response.getString("pack_url");
                } catch (JSONException e) {
                    if (AdLog.isErrorLoggingEnabled()) {
                        e.printStackTrace();
                    }
                }
                AdLog.d(TAG, "latest_ver: " + latest_ver + ", local_ver: " + local_ver);
                // Example: server 5 and local 3 triggers a download. Server 3 and local 3 keeps
                // the files if every MD5 in filelist.txt matches, and otherwise downloads the same
                // version again.
                if (latest_ver > local_ver) {
                    updateCommonResource(url, latest_ver);
                } else {
                    if (checkFileListChecksums()) {
                        // 100: common resources are ready
                        Message msg = handler.obtainMessage(100);
                        handler.sendMessage(msg);
                    } else {
                        updateCommonResource(url, latest_ver);
                    }
                }
            }
        });
    }

    /**
     * commonVersion is set first so that onFetchFinished can record it after a successful unzip.
     * The clean runs before the download because the zip is saved inside the same directory.
     */
    private void updateCommonResource(String url, int ver) {
        AdLog.d(TAG, "updateCommonResource: url = " + url + ", ver = " + ver);
        commonVersion = ver;
        // Remove previously downloaded resource files
        cleanResourceFiles();
        fetchResource(context, url, RESOURCE_PACKAGE_RESOURCE_ID, null, RESOURCE_PACKAGE);
    }

    /**
     * Searches the parallel arrays first, then the APK ids; an unknown id yields null.
     */
    public String idToName(int id) {

        for(int i=0; i<resourceIds.length; ++i){
            if(resourceIds[i] == id){
                return resourceNames[i];
            }
        }

        switch(id){
        case APK_BG_RESOURCE_ID:
            return APK_BG;
        case APK_BLUR_RESOURCE_ID:
            return APK_BLUR;
        case APK_ICON_RESOURCE_ID:
            return APK_ICON;
        case APK_TUTORIAL_RESOURCE_ID:
            return APK_TUTORIAL;
        case RESOURCE_PACKAGE_RESOURCE_ID:
            return RESOURCE_PACKAGE;
        }

        return null;
    }

    /**
     * A null name from idToName, i.e. an unknown id, makes new File throw NullPointerException
     * instead of returning false.
     */
    public boolean isResourceDownloaded(int id, int type, String lang) {
        String fileName = idToName(id);
        return new File(getFilePath(fileName, type, lang)).exists();
    }

    /**
     * Reports only whether a drawable is cached, not whether the file exists on disk.
     */
    public boolean hasResource(int id) {
        Drawable d = drawableCache.get(Integer.valueOf(id));
        if(d == null){
            return false;
        }
        return true;
    }

    /**
     * Scale 1 (full size), orientation 0 (root directory) and no language.
     */
    public Drawable getResource(int id) {
        return getResource(id, 1, 0, null);
    }

    public Drawable getResource(int id, int type, String lang) {
        return getResource(id, 1, type, lang);
    }

    /**
     * On a cache miss it decodes the file into the cache and reads the cache back. The result is
     * null when the file is missing or cannot be decoded, and scale, type and lang have no effect
     * once the id is cached.
     */
    public Drawable getResource(int id, int scale, int type, String lang) {

        Drawable d = null;

        // Get from the drawable cache
        if(hasResource(id)) {
            d = drawableCache.get(Integer.valueOf(id));
        } else {
            String fileName = idToName(id);
            // Not cached yet, decode it from the downloaded file
            buildResourceFromFile(this.context, getFilePath(fileName, type, lang), id, scale);
            d = drawableCache.get(Integer.valueOf(id));
        }

        return d;
    }

    /**
     * Recycles the bitmap after removing it, so any view still holding this drawable must stop
     * using it first. Entries are cast to BitmapDrawable, which holds for everything
     * buildResourceFromFile stores.
     */
    public void releaseResource(int id) {
        if (hasResource(id)) {
            BitmapDrawable removedDrawable = (BitmapDrawable)drawableCache.remove(Integer.valueOf(id));
            if(removedDrawable != null){
                Bitmap bmp = removedDrawable.getBitmap();
                if(bmp != null){
                    bmp.recycle();
                }
            }
        }
    }

    /**
     * Recycles every cached bitmap, then empties the cache, so later getResource calls decode from
     * disk again.
     */
    public void release() {
        Iterator<Map.Entry<Integer, Drawable>> iter = drawableCache.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<Integer, Drawable> entry = iter.next();
            Drawable d = entry.getValue();
            BitmapDrawable bitmapDrawable = (BitmapDrawable)d;
            if(bitmapDrawable != null){
                Bitmap bmp = bitmapDrawable.getBitmap();
                if(bmp != null){
                    bmp.recycle();
                }
            }
        }
        drawableCache.clear();
        System.gc();
    }

    /**
     * Removes the whole resource tree, including version.txt and filelist.txt, so the local
     * version reads as 0 until a new package installs.
     */
    private void cleanResourceFiles() {
        AdLog.d(TAG, "cleanResourceFiles");
        File folder = new File(adplayResDir);
        if (folder != null && folder.exists() && folder.isDirectory()) {
            Utils.deleteRecursive(folder);
        }
    }

    /**
     * A cached id counts as already fetched and reports success at once without downloading; the
     * package id is never cached, so it always downloads.
     */
    public void fetchResource(Context ctx, String url, int id, String folder, String fileName){
        Drawable d = drawableCache.get(Integer.valueOf(id));
        if(d == null){
            FetchImageTask fetchImageTask = new FetchImageTask(ctx,url,id,folder, fileName);
            fetchImageTask.start();
        }else{
            onFetchFinished(id, true);
        }
    }

    public void buildResourceFromFile(Context ctx, String filePath, int id) {
        buildResourceFromFile(ctx, filePath, id, 1);
    }

    /**
     * Decodes at 1/scale size and then treats the pixel size as dp. Example: a 100x50 image on a
     * density-2.0 screen becomes a 200x100 bitmap and the decoded original is recycled; at density
     * 1.0 the decoded bitmap is cached as is.
     */
    public void buildResourceFromFile(Context ctx, String filePath, int id, int scale) {
    File file = new File(filePath);
    if (!file.exists()) {
        AdLog.e("buildResourceFromFile non-existed: " + filePath);
        return;
    }
    
        BitmapFactory.Options btmOptions = new BitmapFactory.Options();
        btmOptions.inSampleSize = scale;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), btmOptions);
            if (bitmap != null) {
                DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
                int pureDimWidth = bitmap.getWidth();
                int pureDimHeight = bitmap.getHeight();
                // The float-to-int cast truncates, so a fractional density such as 1.5 turns 101
                // px into 151, not 152.
                int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pureDimWidth, metrics);
                int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pureDimHeight, metrics);
                // Scaling happens only when the converted size differs, which avoids an extra
                // bitmap copy on screens where one dp is one pixel.
                if ((width != pureDimWidth) || (height != pureDimHeight)) {
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(ctx.getResources(), scaleBitmap);
                    if(bitmapDrawable != null){
                        drawableCache.put(id, bitmapDrawable);
                    }

                    bitmap.recycle();
                } else {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(ctx.getResources(), bitmap);
                    if(bitmapDrawable != null){
                        drawableCache.put(id, bitmapDrawable);
                    }
                }
            }
        } catch(Exception e) {
            if (AdLog.isErrorLoggingEnabled()) {
                AdLog.e("buildResourceFromFile failed:");
                e.printStackTrace();
            }
        }
    }

    /**
     * Covers only the ids in resourceIds, so the APK_* ids report false.
     */
    private boolean isKnownResourceId(int id) {
        boolean found = false;
        for (int i = 0; i < resourceIds.length; i++) {
            if (resourceIds[i] == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * When a checksum list is already loaded, it only checks that each listed file exists;
     * otherwise it runs the full MD5 check, which also loads the list.
     */
    private boolean isCommonResourceValid() {
        if (!fileChecksums.isEmpty()) {
            Iterator<String> pathIter = fileChecksums.keySet().iterator();
            while (pathIter.hasNext()) {
                String key = pathIter.next();
                File file = new File(key);
                if (!file.exists()) {
                    return false;
                }
            }
            return true;
        } else {
            return checkFileListChecksums();
        }
    }

    /**
     * Reads filelist.txt lines of the form "name checksum", split at the first space, with each
     * name resolved under the root directory. Example: "a.png abc" stores adplayResDir/a.png
     * mapped to "abc".
     */
    private boolean checkFileListChecksums() {
        boolean okay = false;
        AdLog.d("Starting check common resource checksum...");
        fileChecksums.clear();
        String filePath = getFilePath(RESOURCE_FILELIST);
        File file = new File(filePath);
        if (!file.exists()) {
            AdLog.e("Missing File list: " + filePath);
            return okay;
        }

        FileInputStream fileIs = null;
        try {
            fileIs = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fileIs));
            String line;
            // Set before the loop, so an empty list counts as valid; the first MD5 mismatch stops
            // the scan, leaving the map holding only the lines read so far.
            okay = true;
            while ((line = br.readLine()) != null) {
                String fileName = line.substring(0, line.indexOf(' '));
                String fullPath = getFilePath(fileName);
                String checksum = line.substring(line.indexOf(' ') + 1, line.length());
                fileChecksums.put(fullPath, checksum);
                AdLog.d("filename = " + fullPath + ", checksum = " + checksum);

                if (!Utils.isMd5Matched(checksum, fullPath)) {
                    okay = false;
                    AdLog.e(TAG, "MD5 mismatch: " + fullPath);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        } finally {
            if (fileIs != null) {
                try {
                    fileIs.close();
                } catch (IOException e) {
                }
            }
        }

        return okay;
    }


    // Messages: 100 common resources ready, 101 resource available, 102 resource error
    private void onFetchFinished(int id, boolean success) {
        // Package success means unzip into adplayResDir, then verify. Only a verified package
        // sends 100, records the version and deletes the zip, so a failed check leaves version.txt
        // absent and the next initCommonResource downloads again.
        if (handler != null) {
            Message msg;
            if (success) {
                if (id == RESOURCE_PACKAGE_RESOURCE_ID) {
                    AdLog.d("Starting to unzip the " + RESOURCE_PACKAGE + "...");
                    String zipFilePath = getFilePath(RESOURCE_PACKAGE);
                    Utils.unZip(zipFilePath, adplayResDir);
                    if (checkFileListChecksums()) {
                        msg = handler.obtainMessage(100);
                        handler.sendMessage(msg);
                        writeLocalVersion();
                        Utils.deleteRecursive(new File(zipFilePath));
                        AdLog.d("CommonResourceFinished...");
                    } else {
                        // arg1 carries the id so the receiver can tell which resource failed; for
                        // a bad package it is RESOURCE_PACKAGE_RESOURCE_ID.
                        msg = handler.obtainMessage(102, id, 0);
                        handler.sendMessage(msg);
                    }
                } else {
                    // Any other downloaded file only signals availability; it is decoded later by
                    // getResource.
                    msg = handler.obtainMessage(101, id, 0);
                    handler.sendMessage(msg);
                }
            } else {
                msg = handler.obtainMessage(102, id, 0);
                handler.sendMessage(msg);
            }
        }
    }
}
