// Stand-in for the ad SDK's relocated JsonHttpResponseHandler: a real
// com.loopj.android.http.JsonHttpResponseHandler 1.4.9 parses the answer and calls these methods.
package extlibs.com.ext.loopj.android.http;

import org.apache.http.Header;
import org.json.JSONObject;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public JsonHttpResponseHandler() {
        handler = new com.loopj.android.http.JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                JsonHttpResponseHandler.this.onSuccess(statusCode, toApache(headers), response);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                JsonHttpResponseHandler.this.onFailure(statusCode, toApache(headers), throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                JsonHttpResponseHandler.this.onFailure(statusCode, toApache(headers), responseString, throwable);
            }
        };
    }

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
