// Stand-in for the ad SDK's relocated FileAsyncHttpResponseHandler: a real
// com.loopj.android.http.FileAsyncHttpResponseHandler 1.4.9 writes the answer to the file and
// calls these methods.
package extlibs.com.ext.loopj.android.http;

import java.io.File;

import org.apache.http.Header;

public abstract class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    public FileAsyncHttpResponseHandler(File file, boolean append) {
        handler = new com.loopj.android.http.FileAsyncHttpResponseHandler(file, append) {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, File file) {
                FileAsyncHttpResponseHandler.this.onSuccess(statusCode, toApache(headers), file);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, File file) {
                FileAsyncHttpResponseHandler.this.onFailure(statusCode, toApache(headers), throwable, file);
            }
        };
    }

    public abstract void onSuccess(int statusCode, Header[] headers, File file);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);
}
