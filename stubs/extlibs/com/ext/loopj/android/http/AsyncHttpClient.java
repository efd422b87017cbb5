// Stand-in for the ad SDK's relocated copy of android-async-http (org.apache.http API): hands each
// call on to the real com.loopj.android.http 1.4.9 client, converting the org.apache.http entity
// and headers to the cz.msebera ones it takes.
package extlibs.com.ext.loopj.android.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class AsyncHttpClient {

    private final com.loopj.android.http.AsyncHttpClient client;

    public AsyncHttpClient() {
        this(new com.loopj.android.http.AsyncHttpClient());
    }

    public AsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        this(new com.loopj.android.http.AsyncHttpClient(fixNoHttpResponseException, httpPort, httpsPort));
    }

    AsyncHttpClient(com.loopj.android.http.AsyncHttpClient client) {
        this.client = client;
    }

    public void setUserAgent(String userAgent) {
        client.setUserAgent(userAgent);
    }

    public void setConnectTimeout(int value) {
        client.setConnectTimeout(value);
    }

    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        client.setMaxRetriesAndTimeout(retries, timeout);
    }

    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler.handler);
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler.handler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler.handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType,
                     AsyncHttpResponseHandler responseHandler) {
        client.post(context, url, toLoopj(entity), contentType, responseHandler.handler);
    }

    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
                     AsyncHttpResponseHandler responseHandler) {
        cz.msebera.android.httpclient.Header[] loopjHeaders = new cz.msebera.android.httpclient.Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            loopjHeaders[i] = new cz.msebera.android.httpclient.message.BasicHeader(headers[i].getName(), headers[i].getValue());
        }
        client.post(context, url, loopjHeaders, toLoopj(entity), contentType, responseHandler.handler);
    }

    private static cz.msebera.android.httpclient.HttpEntity toLoopj(HttpEntity entity) {
        try {
            return new cz.msebera.android.httpclient.entity.ByteArrayEntity(EntityUtils.toByteArray(entity));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
