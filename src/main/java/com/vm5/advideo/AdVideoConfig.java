/*
 * Holds constants that the fetcher, which extends this class, reads for timeouts, buffer size and
 * cache clearing.
 */
package com.vm5.advideo;

public class AdVideoConfig {
		protected static final boolean JSON_FROM_NETWORK = true;
	    protected static final int MAX_DOWNLOAD_LENGTH = 2;
	    protected static final int TIMEOUT_MILLI_SEC = 10000;
	    protected static final int IO_BUFFER_SIZE = 16 * 1024; // 16KB

	    protected static final boolean DELETE_PRE_CACHE_FILE = true;

}
