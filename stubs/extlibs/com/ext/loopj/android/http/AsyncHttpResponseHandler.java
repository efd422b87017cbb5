// Stand-in for the ad SDK's relocated AsyncHttpResponseHandler: the base of the handlers below,
// each of which holds a real com.loopj.android.http 1.4.9 handler (made on the creating thread,
// so answers come back on that thread's Looper, or at once where it has none) and passes its
// answers on with org.apache.http headers.
package extlibs.com.ext.loopj.android.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class AsyncHttpResponseHandler {

    com.loopj.android.http.ResponseHandlerInterface handler;

    static Header[] toApache(cz.msebera.android.httpclient.Header[] headers) {
        if (headers == null) {
            return null;
        }
        Header[] result = new Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = new BasicHeader(headers[i].getName(), headers[i].getValue());
        }
        return result;
    }
}
