// Stand-in for the ad SDK's relocated SyncHttpClient: the same calls, run by the real
// com.loopj.android.http.SyncHttpClient 1.4.9, which answers on the calling thread.
package extlibs.com.ext.loopj.android.http;

public class SyncHttpClient extends AsyncHttpClient {

    public SyncHttpClient() {
        super(new com.loopj.android.http.SyncHttpClient());
    }

    public SyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(new com.loopj.android.http.SyncHttpClient(fixNoHttpResponseException, httpPort, httpsPort));
    }
}
