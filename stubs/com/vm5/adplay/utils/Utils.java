// Stand-in for the ad SDK's missing com.vm5.adplay.utils.Utils: device, network, file and hash
// helpers of the playable-ad module.
package com.vm5.adplay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.vm5.adplay.Constants;
import com.vm5.advideo.utils.Connectivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

    // The first IPv4 address of an interface other than loopback, or "" when there is none.
    public static String getIpAddr(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // "wifi", "mobile" and so on, or "none" without a network.
    public static String getNetworkType(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return info == null ? "none" : info.getTypeName().toLowerCase(Locale.ENGLISH);
    }

    // A Google Play web link becomes a market:// link for the store app; other links stay as
    // they are.
    public static String replaceGooglePlayLink(String link) {
        return link.replaceFirst("^https?://play\\.google\\.com/store/apps/", "market://");
    }

    // A blurred copy, scaled by scale (e.g. 0.25F gives a quarter of the size).
    public static Bitmap fastblur2(Bitmap bitmap, float radius, float scale) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap blurred = com.vm5.advideo.utils.Utils.fastBlur(scaled, Math.round(radius));
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return blurred;
    }

    public static String getHttpUrl(String url) {
        return Constants.ENABLE_HTTPS ? url.replaceFirst("^http://", "https://") : url;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    // Lower-case hex MD5 of the UTF-8 text.
    public static String getMd5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isMd5Matched(String md5, String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return toHex(digest.digest()).equalsIgnoreCase(md5);
        } catch (IOException e) {
            return false;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            close(in);
        }
    }

    // Unpacks every entry of the zip file under destDir.
    public static void unZip(String zip, String destDir) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        } finally {
            close(in);
        }
    }

    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    // The advertising id, or null when Google Play services cannot give one. Not for the main
    // thread.
    public static String getGoogleAdId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            AdLog.e("getGoogleAdId: " + e);
            return null;
        }
    }

    // e.g. "zh_TW"
    public static String getSystemLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // The player needs MediaCodec, which came with Android 4.1.
    public static boolean isAndroidSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isNetworkAvailable(Context context) {
        return Connectivity.isConnected(context);
    }

    public static boolean isFastNetwork(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return info != null && info.isConnected() && !Connectivity.isConnectionSlow(info.getType(), info.getSubtype());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
