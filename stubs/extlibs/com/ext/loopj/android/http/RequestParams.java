// Stand-in for the ad SDK's relocated RequestParams: the real com.loopj.android.http 1.4.9 one.
package extlibs.com.ext.loopj.android.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
