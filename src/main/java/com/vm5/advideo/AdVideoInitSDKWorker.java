/*
 * A thread that stores a context and a fetcher. Its run method is empty, so starting it does
 * nothing.
 */
package com.vm5.advideo;

import android.content.Context;

public class AdVideoInitSDKWorker extends Thread {
	
	private static final String THREAD_NAME = "InitSDKThread";
	private Context ctx;
	private AdVideoFetcher fetcher;
	
	public AdVideoInitSDKWorker(Context ctx, AdVideoFetcher fetcher){
		this.ctx = ctx;
		this.fetcher = fetcher;
		
	}

	@Override
	public void run() {
	}
}
