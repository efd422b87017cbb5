package com.vm5.advideo;

import android.content.Context;
import android.os.Environment;

import com.vm5.advideo.utils.Utils;
import com.vm5.advideo.utils.VM5Log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Cache directory named uniqueName under the external or internal cache root. Clearing removes
 * only files starting with CACHE_FILENAME_PREFIX.
 */
public class AdVideoFileCache {

	private static final String TAG = "AdVideoFileCache";

	/**
	 * 1024 * 1024 * 50 = 52,428,800 bytes. findOrCreateCache needs more usable space than
	 * diskCacheSize.
	 */
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 50; // 50MB

	// Constants to easily toggle various caches
	private static final boolean DISK_CACHE_ENABLED_DEFAULT = true;

	private static final boolean CLEAR_ON_START_DEFAULT = false;

	private static final boolean USE_EXTERNAL_STORAGE_DEFAULT = false;

	public final static String CACHE_FILENAME_PREFIX = "advideo_";

	private static Context appContext;

	private final File cacheDir;

	/**
	 * Advanced cache parameters class for AdVideoFileCache.
	 */
	public static class FileCacheParams {
		public int diskCacheSize;
		public boolean diskCacheEnabled;
		public boolean clearDiskCacheOnStart;
		public boolean diskCacheUseExternalStorage;
		public String uniqueName;

		public FileCacheParams(String name) {
			diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
			diskCacheEnabled = DISK_CACHE_ENABLED_DEFAULT;
			clearDiskCacheOnStart = CLEAR_ON_START_DEFAULT;
			diskCacheUseExternalStorage = USE_EXTERNAL_STORAGE_DEFAULT;
			uniqueName = name;
		}
	}

	/**
	 * When clearDiskCacheOnStart is set, building the cache deletes existing prefixed files.
	 */
	public AdVideoFileCache(Context context, FileCacheParams cacheParams) {
		appContext = context;
		cacheDir = AdVideoFileCache.getDiskCacheDir(context, cacheParams.uniqueName);
		VM5Log.v(TAG, "Cache Directory = " + cacheDir);
		initCache(context, cacheParams);
	}

	private void initCache(Context context, FileCacheParams cacheParams) {
		AdVideoFileCache.appContext = context;

		if (cacheParams.clearDiskCacheOnStart) {
			clearCache();
		}
	}

	public static AdVideoFileCache findOrCreateCache(Context context, String uniqueName) {
		return findOrCreateCache(context, new FileCacheParams(uniqueName));
	}
	/**
	 * Find or create the cache directory and return a cache for it.
	 * 
	 * @param context
	 * @param cacheParams
	 * @return the cache, or null if the directory is not usable
	 */
	public static AdVideoFileCache findOrCreateCache(Context context, FileCacheParams cacheParams) {

		// Returns null unless external storage is requested and the directory is writable with
		// more usable space than diskCacheSize.
		if (cacheParams.diskCacheUseExternalStorage) {
			File cacheDir = AdVideoFileCache.getDiskCacheDir(context, cacheParams.uniqueName);
			if (!cacheDir.exists()) {
				// mkdir creates only the last directory level, so the cache root must already
				// exist.
				cacheDir.mkdir();
			}
			if (cacheDir.isDirectory() && cacheDir.canWrite()
					&& Utils.getUsableSpace(cacheDir) > cacheParams.diskCacheSize) {
				return new AdVideoFileCache(context, cacheParams);
			}
		}

		return null;
	}

	/**
	 * Clears the file cache.
	 * 
	 */
	public void clearCache() {
		deleteCacheFiles(cacheDir);
	}

	public static void clearCache(Context context, String uniqueName) {
		File cacheDir = getDiskCacheDir (context, uniqueName);		deleteCacheFiles (cacheDir);
	}

	private static final FilenameFilter CACHE_FILE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			// The prefix filter limits clearing to files the fetcher writes, which carry this
			// prefix.
			return filename.startsWith(CACHE_FILENAME_PREFIX);
		}
	};

	private static void deleteCacheFiles(File cacheDir) {
		File[]	cachedFiles = cacheDir.listFiles(CACHE_FILE_FILTER);
		if (cachedFiles == null) {
			return;
		}
		for (int i = 0; i < cachedFiles.length; i++) {
			VM5Log.e(TAG, "Deleting cache file = "+cachedFiles[i].getName());
			cachedFiles[i].delete();
		}
	}

	/**
	 * Get a usable cache directory (external if available, internal otherwise).
	 * 
	 * @param context
	 *            The context to use
	 * @param uniqueName
	 *            A unique directory name to append to the cache dir
	 * @return The cache dir
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir
		// otherwise use internal cache dir
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Utils.isExternalStorageRemovable() ? 
						Utils.getExternalCacheDir(context).getPath() : context.getCacheDir().getPath();

				// The fetcher, stale-file cleanup and clearCache all resolve the directory through
				// here, so it must produce the same path for all of them.
				return new File(cachePath + File.separator + uniqueName);
	}

}
