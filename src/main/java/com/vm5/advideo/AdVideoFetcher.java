/*
 * Downloads the files for a playlist of video ads into a disk cache and reports progress through a
 * listener. fetchVideo sets up the database and cache directory, builds a fixed thread pool and
 * starts a fetch thread. That thread parses the playlist, syncs it to the database and queues one
 * download task per needed file for each ad. It waits for the pool to finish, reports the list and
 * deletes cache files not used this round. Each finished task records its path in onDownloaded,
 * which calls onAdReady once every file the ad's content type needs is present. setContext must
 * come before fetchVideo, since cache and database setup only happen with a context.
 */
package com.vm5.advideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.vm5.advideo.database.AdVideoDatabase;
import com.vm5.advideo.listener.AdVideoFetcherListener;
import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.utils.Connectivity;
import com.vm5.advideo.utils.Utils;
import com.vm5.advideo.utils.VM5Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdVideoFetcher extends AdVideoConfig {

	private static final String TAG = "AdVideoFetcher";
	/**
	 * Futures for the current fetch round. The fetch thread captures this list so it can cancel
	 * the round if it is interrupted.
	 */
	private List<FutureTask<Integer>> mDownloadTaskTags;
	/**
	 * Absolute paths of files downloaded or found valid this round. deleteStaleFiles keeps only
	 * these. Pool threads add to it under the fetcher's lock.
	 */
	private ArrayList<String> mPlaylistNamePaths;
	private AdVideoFetcherListener mListener;
	private AdVideoRequest mRequest;

	private ArrayList<AdVideoModel> mPlaylist;

	/**
	 * Thread of the latest fetch round. A new fetchVideo call interrupts the previous one.
	 */
	private Thread mFetchThread = null;

	private Context mContext;
	private ExecutorService mExecutor;

	/*********** file cache ********************/
	private String mCacheDir  ;
	/**
	 * Package name, used as the name of the cache subdirectory.
	 */
	private static String mPackageName  ;
	private AdVideoFileCache.FileCacheParams mCacheParams;
	/**
	 * Fetch time of the most recently scheduled model. onAdReady uses it to drop results from
	 * older rounds.
	 */
	private long mFetchTime;

	
	private static AdVideoFetcher instance = null;
	/**
	 * Creates the single instance lazily, at most once, under the class lock.
	 */
	public static AdVideoFetcher getInstance() {
		if (instance == null) {
			synchronized (AdVideoFetcher.class) {
				if (instance == null) {
					instance = new AdVideoFetcher();
				}
			}
		}

		return instance;
	}

	
	public void fetchVideo() {
		fetchVideo(null);
	}
	
	/**
	 * Synchronized so that two calls cannot interleave while replacing the pool, task list and
	 * fetch thread. With a null argument the playlist parsed by an earlier call is reused.
	 */
	public synchronized void fetchVideo(final JSONObject cacheJsonObject) {

		// Falls back to a request built with the Builder's defaults when setRequest was never
		// called.
		if (mRequest == null) {
			mRequest = new AdVideoRequest.Builder().build();
		}
		/************    file	 	****************/
		mPlaylistNamePaths = new ArrayList<String>();
		mDownloadTaskTags = new ArrayList<FutureTask<Integer>>();
		if (mContext != null) {
			
			// The database is opened on every call that has a context before the fetch thread uses
			// it.
			AdVideoDatabase.getInstance().setContext(mContext);
			AdVideoDatabase.getInstance().open();
			
			mPackageName = mContext.getPackageName();

			mCacheParams = new AdVideoFileCache.FileCacheParams(mPackageName);

			// Evaluates to false, so creating the cache does not wipe it. Old files are instead
			// removed after downloading, by deleteStaleFiles.
			mCacheParams.clearDiskCacheOnStart = !DELETE_PRE_CACHE_FILE;

			// Required, because findOrCreateCache only creates the directory when this flag is
			// set.
			mCacheParams.diskCacheUseExternalStorage = true;
						AdVideoFileCache.findOrCreateCache(mContext, mCacheParams);
					// Computed directly, whether or not findOrCreateCache returned a cache object.
					mCacheDir = AdVideoFileCache.getDiskCacheDir (mContext, mPackageName).getAbsolutePath();
		}

		/************    executor	 	****************/

		VM5Log.d(TAG, "mExecutor = Executors.newFixedThreadPool("+mRequest.getDownloadPoolSize()+");");
		// Builds a new pool for each call. The previous round's thread keeps its own captured
		// pool.
		mExecutor = Executors.newFixedThreadPool( mRequest.getDownloadPoolSize() );

		if (mFetchThread != null) {
			mFetchThread.interrupt();
		}


		mFetchThread = null;
		mFetchThread = new Thread () {
			boolean interrupted = false;
			// The pool and task list are captured at creation, so stopping this round never shuts
			// down or cancels the pool or tasks of a newer call.
			final ExecutorService executor = mExecutor;
			final List<FutureTask<Integer>> taskTags = mDownloadTaskTags;

			// Sets a flag before the standard interrupt. The loop checks this flag, so scheduling
			// stops even if the thread's interrupt status is cleared elsewhere.
			@Override
			public void interrupt() {
				interrupted = true;
				super.interrupt();
			};

			@Override
			public void run() {
				if(mRequest.isTestDevice()){
					
					SharedPreferences devociDPrefernce = mContext.getSharedPreferences("vm5_dev_advideo_prefernce.key", 0);
					String ammId = devociDPrefernce.getString("vm5_dev_advideo_generated.cid",
							"");
					// A new CID is generated and saved on every test-device run, replacing the
					// value just read.
					ammId = Utils.generateFakeCID();
					devociDPrefernce.edit().putString("vm5_dev_advideo_generated.cid",
							ammId).commit();
					
					mRequest.setCid(ammId);
				}
				AdVideoRequestWorker mworker = new AdVideoRequestWorker(mContext, mRequest);
				mworker.setAdVideoFetcherListener(mListener);

				try {
					if(Connectivity.checkConnectivity(mContext, mRequest)){
						if(cacheJsonObject != null)
							mPlaylist = mworker.parseData(cacheJsonObject.toString());

						VM5Log.e("queueTask", "mPlaylist size = " + mPlaylist.size());

						// The playlist is synced to the database before any download starts.
						AdVideoDatabase.getInstance().syncList(mPlaylist);
						
						for(int i = 0 ; i < mPlaylist.size() ; i ++){
							
							
							// A request type other than -1 forces that content type onto every
							// model. This decides which tasks scheduleTasks creates.
							if(mRequest.getType() != -1){
								VM5Log.e(TAG, "override content type = " + mRequest.getType());

								mPlaylist.get(i).setContentType(mRequest.getType());
							}
							VM5Log.e(TAG, "Request Content type = " + mPlaylist.get(i).getContentType());

							if(!interrupted){
								synchronized (AdVideoFetcher.this) {
								// Checked again while holding the lock, so no tasks are queued
								// after an interrupt that arrived while waiting for the lock.
								if(!interrupted){
								// Set before scheduling, so onAdReady compares each finished ad
								// against the newest scheduled fetch time.
								mFetchTime = mPlaylist.get(i).getFetchTime(); 
								scheduleTasks(mPlaylist.get(i));						        

								}
								}
							}
							else{
								// Stops the pool and cancels every future of this round.
								// cancel(true) interrupts running downloads, which then stop their
								// read loops.
								executor.shutdownNow();
								if (executor != null) {
									try {
										//force stop
										executor.shutdownNow();
										Iterator<FutureTask<Integer>> iterator = taskTags.iterator();
										while (iterator.hasNext()) {

											iterator.next().cancel(true);
											iterator.remove();

										}
										
										// Waits only briefly and then carries on, whether or not
										// the pool has stopped.
										if (!executor.awaitTermination(100, TimeUnit.MICROSECONDS)) {
											VM5Log.v(TAG, "Executor Waiting");

										}
										VM5Log.v(TAG, "Executor exit normally");


									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}


						}


						// shutdown lets already queued downloads finish. The loop below spins
						// until all of them have ended, so the list callback and the cleanup see
						// the final results.
						executor.shutdown();

						while(true){
							
							if(executor.isTerminated()) break;
						}
						

						// The list is reported only when it is non-empty and this round was not
						// interrupted.
						if(mPlaylist.size() > 0){
							if (!interrupted && mListener != null) {
								mListener.onListDownloadComplete(mPlaylist);
							}
						}
						//remove old & useless cache
						synchronized (AdVideoFetcher.this) {
							// Runs under the lock, after all downloads have ended, so
							// mPlaylistNamePaths is complete. Any cache file not in it is deleted.
							if (!interrupted) deleteStaleFiles();
						}
					} else {
						if (mListener != null) {
							mListener.onFail(AdVideoRequest.AdVideoErrorCode.NETWORK_CONNECTIVITY_ERROR);
						}
					}


				} catch (Exception e) {
					// Any exception in the round, including one from parsing or the database, is
					// reported as INTERNAL_ERROR.
					e.printStackTrace();
					if (mListener != null) {
						mListener.onFail(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
					}
				}

			}
		};

		// Without a network the thread is never started and the listener gets no callback. Only a
		// log entry is written.
		if(Utils.isNetworkAvailable(mContext))
			mFetchThread.start();
		else
			VM5Log.e(TAG,"Error isNetworkAvailable = false ");

	}


	/**
	 * Adds this model's tasks to the round's list and then submits every task in the list. A
	 * FutureTask that has already run, or is running, does not run its callable again, so only the
	 * new tasks download.
	 */
	private void scheduleTasks(AdVideoModel avm) {
		VM5Log.v("queueTask", "queueTask add " + avm.getCtv_id() + " type=" + avm.getContentType());
		// Type 0 needs banner and content files, type 2 only content, type 4 only banner. Any
		// other type gets no file task.
		switch(avm.getContentType()){
		case 0 : // type video
			FutureTask<Integer> DownloadTaskFile1 = new FutureTask<Integer>(new DownloadTask(avm, 0) );

			mDownloadTaskTags.add(DownloadTaskFile1);
			VM5Log.v(TAG, "type Video, add banner task " + avm.getBannerVideoUrl());
			FutureTask<Integer> typeExtendDownloadTaskFile = new FutureTask<Integer>(new DownloadTask(avm, 1) );

			mDownloadTaskTags.add(typeExtendDownloadTaskFile);
			VM5Log.e(TAG, "type Video, add content task " + avm.getContentVideoUrl());
			break;
		case 2 : // type extend
			FutureTask<Integer> typeExtendDownloadTaskFile2 = new FutureTask<Integer>(new DownloadTask(avm, 1) );

			mDownloadTaskTags.add(typeExtendDownloadTaskFile2);
			VM5Log.v(TAG, "type Extend, add content task " + avm.getContentVideoUrl());
			break;
		case 4 : // type referral
			FutureTask<Integer> typeRedirectDownloadTaskFile = new FutureTask<Integer>(new DownloadTask(avm, 0) );

			mDownloadTaskTags.add(typeRedirectDownloadTaskFile);
			VM5Log.v(TAG, "type Referer, add banner task " + avm.getBannerDownloadedPath());
			break;
		default : 
		}


		// A background task is added for any content type whenever the model has a background URL.
		if(avm.getBackgroundUrl()!= null){
			FutureTask<Integer> backgroundDownloadTask = new FutureTask<Integer>(new DownloadTask(avm, 2));
			mDownloadTaskTags.add(backgroundDownloadTask);
			VM5Log.v(TAG, "Add banner Background task " + avm.getBackgroundDownloadPath());
		}



		for(FutureTask<Integer> tag : mDownloadTaskTags){
			VM5Log.e(TAG, "summit download task");

			mExecutor.submit(tag);
		}

	}

	/**
	 * Deletes every file in the cache directory whose absolute path was not recorded this round.
	 * Files without the cache prefix are deleted too.
	 */
	private void deleteStaleFiles(){
		
		File cacheDir = new File(mCacheDir);
		File[]	Files = cacheDir.listFiles();
		// listFiles returns null when the directory is missing or unreadable. In that case nothing
		// is deleted.
		if (Files == null) return;
		VM5Log.d("Files", "Size: "+ Files.length);

		for (int i = 0; i < Files.length; i++) {
			VM5Log.d("Files", "FileName:" + Files[i].getName());
			boolean delete = true;

			for(String path : mPlaylistNamePaths){
				if(Files[i].getAbsolutePath().equals(path)){
					delete = false;
				}
			}
			if(delete)
				if(Files[i].delete()){
					VM5Log.i(TAG, "Successful deleted file : " + Files[i].getName());
				}
		}
	}


	/**
	 * Removes only files carrying the cache prefix, in the cache directory named after the
	 * package.
	 */
	public void clearCache() {
		if (mContext != null) {
			AdVideoFileCache.clearCache(mContext, mPackageName);
		}
	}

	public AdVideoFileCache.FileCacheParams getCacheParams() {
		return mCacheParams;
	}


	// Perform background downloading operations 
	class DownloadTask implements Callable {
		private AdVideoModel model;
		private int type;
		private long fetchTime ;
		private String url;

		@Override
		public Object call() throws Exception {
			return download();
		}


		/**
		 * urlType picks the URL: 0 is banner, 1 is content, 2 is background. The same value later
		 * tells onDownloaded which path to set.
		 */
		public DownloadTask(AdVideoModel model, int urlType) {
			this.model = model;
			switch(urlType){

			case 0: // banner
				this.url = model.getBannerVideoUrl();
				break;
			case 1: // content
				this.url = model.getContentVideoUrl();
				break;
			case 2: // background
				this.url = model.getBackgroundUrl();
				break;
			// An unknown type reports INTERNAL_ERROR and leaves url null, so download returns -1
			// at once.
			default : 
				if (mListener != null) {
					mListener.onFail(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
				}
				break;

			}
			this.type = urlType ;
		}

		/*
		 * download single ad video
		 */
		public Integer download() throws Exception
														{

			// Every early exit returns -1. The fetcher only waits for the tasks to finish and does
			// not read these results.
			if(Utils.isNetworkAvailable(mContext)){
			}else{
				if (mListener != null) {
					mListener.onFail(AdVideoRequest.AdVideoErrorCode.NETWORK_NOT_AVAILABLE);
				}
				return -1;
			}

			if(url == null)
				return -1;

			// current content type is type not support
			if(model.getContentType() == -1){
				if (mListener != null) {
					mListener.onFail(AdVideoRequest.AdVideoErrorCode.CONTENT_TYPE_NOT_SUPPORT);
				}
				return -1;
			}
			InputStream  input = null;
			OutputStream output = null;
			HttpURLConnection conn = null;
			HttpURLConnection headConn = null;
			long total = 0;

			try {
				// Example: a URL ending in clip.mp4 gives the cache path
				// mCacheDir/advideo_clip.mp4. The prefix lets the cache's prefix filter find the
				// file.
				String filenameExt  = MimeTypeMap.getFileExtensionFromUrl(url);
				String fileName = URLUtil.guessFileName(url, null , filenameExt);
				// An empty background URL counts as done without any request. This lets ads
				// without a background still become ready.
				if(type == 2 && url !=null && url.equals("")){
					onDownloaded(model, type, fileName);

					return -1;
				}
				URL downloadURL = new URL(url);
				// A HEAD request first gets the file size, so a cached copy can be checked without
				// downloading it.
				headConn = (HttpURLConnection) downloadURL.openConnection();
				headConn.setRequestMethod("HEAD");
				int response = headConn.getResponseCode();
				int responseFileSize = -1;
				if (response == HttpURLConnection.HTTP_OK) {
					//use (conn.getContentLength)fileSize to check if the file already exist in cache.

					responseFileSize = headConn.getContentLength();

					// When the server sends no length (-1) the cached copy cannot be checked, so
					// the file is skipped.
					if(responseFileSize == -1)
						return -1;

					headConn.getInputStream().close();
					/******    Get videopath Name **********/

					//check if cache has video
					final String videoPath = mCacheDir + "/" +AdVideoFileCache.CACHE_FILENAME_PREFIX + fileName;
					File file = new File(videoPath);
					// A cached file is reused only if its byte length equals the server's length.
					// A partial file left by an interrupted download therefore fails this check
					// and is fetched again.
					if(file.exists() && file.length() == responseFileSize){

						VM5Log.i(TAG, "# File "+ fileName +" already downloaded!");
						if(!Thread.currentThread().isInterrupted()){
							onDownloaded(model, type, videoPath);
						}


						return -1;
					}

					// Only models with priority 0 or 1 (below 2) are downloaded. Others are
					// neither fetched nor marked as downloaded.
					if(model.getPriority() < 2){
						VM5Log.i(TAG,"DownloadTask = "+fileName +" videoPath = "+videoPath );

						conn = (HttpURLConnection) downloadURL.openConnection();
						conn.setConnectTimeout(TIMEOUT_MILLI_SEC);
						conn.setReadTimeout(TIMEOUT_MILLI_SEC);


						input = conn.getInputStream();
						output = new FileOutputStream(videoPath);

						final byte[] data = new byte[IO_BUFFER_SIZE];
						int count;

						// Checks for an interrupt after each 16KB read, so cancel(true) stops a
						// download between reads.
						while ((count = input.read(data)) != -1) {
							if(Thread.currentThread().isInterrupted()){
								break;
							}else{
								total += count;

								output.write(data, 0, count);
							}

						}

						// An interrupted download is not recorded as finished. The
						// RuntimeException below ends in the general catch, which reports
						// INTERNAL_ERROR and returns null.
						if(!Thread.currentThread().isInterrupted()){
							onDownloaded(model, type, videoPath);
						}

						if(Thread.currentThread().isInterrupted())
							throw new RuntimeException();
						VM5Log.i(TAG, "New file! = "+videoPath +", size = " + total + " / "+responseFileSize);
					}else{
						input = null;
						output = null;
					}


				} 
				// response is not HTTP 200
				else {
					// A non-200 HEAD response returns null without any listener callback.
					return null;
				}
			}catch (MalformedURLException e) {
				if (mListener != null){
					mListener.onFail(AdVideoRequest.AdVideoErrorCode.MALFORMED_URL);
				}
				VM5Log.i(TAG, " MalformedURLException downloadURL = " + url);
				e.printStackTrace();
				return -1;
			}catch (ConnectException e){
				if (mListener != null) {
					mListener.onFail(AdVideoRequest.AdVideoErrorCode.CONNECTION_ERROR);
				}
				e.printStackTrace();
				return -1;
			} 
			catch(Exception e){
				if (mListener != null) {
					mListener.onFail(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
				}
				e.printStackTrace();
				return null;
			}
			finally {
				// Streams are closed and both connections disconnected on every exit path,
				// including the early returns inside the try.
				try {
					if(output != null)
						output.close();
					if(input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (conn != null) {
					conn.disconnect();
				}
				if (headConn != null) {
					headConn.disconnect();
				}
			}


			return -1;

		}

	}


	/**
	 * Called from pool threads. The shared path list is guarded by the fetcher's lock.
	 */
	private void onDownloaded(AdVideoModel avm, int type, String path){

		VM5Log.e("AdVideoFetcher", "setDownloaded ! "+ avm.getCtv_id() + "type = " + type + " path = " + path);

		synchronized (this) {
			mPlaylistNamePaths.add(path);
		}
		switch(type){
		case 0: // banner
			avm.setBannerDownloaded(path);
			break;
		case 1: // content
			avm.setContentDownloaded(path);
			break;
		case 2: // background
			avm.setBackgroundDownloaded(path);
			break;
		default : 
		}

		// Readiness depends on content type. For example, a type 0 ad becomes ready only when the
		// last of its background, banner and content files arrives.
		switch(avm.getContentType()){

		//TYPE_VIDEO (0): banner + ad video
		case 0 :
			if(avm.isBackgroundDownloaded() && avm.isBannerDownloaded() && avm.isContentDownloaded()){
				onAdReady(avm);
			} 
			break;

			//TYPE_EXTEND (2): no banner + ad video
		case 2:
			if(avm.isBackgroundDownloaded() && avm.isContentDownloaded()){
				// Type 2 has no banner file, so the content path is also used as the banner path.
				avm.setBannerDownloaded(avm.getContentDownloadedPath());
				onAdReady(avm);
			} 
			break;

			//TYPE_REFERRAL (4): banner only
		case 4:
			if(avm.isBackgroundDownloaded() && avm.isBannerDownloaded()){
				onAdReady(avm);
			} 
			break;


		default : 
		}
	}


	/**
	 * The ad is stored in the database and marked ready whether or not the listener is told.
	 */
	private void onAdReady(AdVideoModel avm){

		//add to database 
		AdVideoDatabase.getInstance().addAdVideo(avm);
		VM5Log.i(TAG, avm.getName()+"#"+avm.getPriority() + " AdReady!");
		avm.setAdReady(true);
		// Only ads whose fetch time equals mFetchTime are reported. Ads carrying a different fetch
		// time are logged and ignored.
		if (avm.getFetchTime() == mFetchTime){
			if (mListener != null) {

				mListener.onAdDownloadComplete(avm);
			}
		}else{
			VM5Log.v(TAG, "old fetchTask ignoring");
		}
	}


	public void setRequest(AdVideoRequest request) {
		this.mRequest = request;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}


	public void setOnFetchedListener(AdVideoFetcherListener listener) {
		this.mListener = listener;
	}

}
