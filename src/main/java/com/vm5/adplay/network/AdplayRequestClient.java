/*
 * Sends the trial-ad request as a signed JSON POST to a fixed endpoint. request builds
 * authentication headers from the key, secret and cid, wraps ad id and session id in a JSON body,
 * and hands both to send. send then posts through a static client that getClient picks by whether
 * the calling thread has a Looper.
 */
package com.vm5.adplay.network;

import android.content.Context;
import android.os.Looper;

import com.vm5.adplay.utils.AdLog;
import com.vm5.adplay.utils.Utils;

import extlibs.com.ext.loopj.android.http.AsyncHttpClient;
import extlibs.com.ext.loopj.android.http.AsyncHttpResponseHandler;
import extlibs.com.ext.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AdplayRequestClient {

    private static final String TAG = "AdplayRequestClient";

    private static final String TRIAL_URL = "http://api.adserver.example/v3/trial";

    /**
     * Both clients are created once per process and shared by every request from this class; the
     * constructor arguments include ports 80 and 443 for HTTP and HTTPS.
     */
    private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
    private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    /**
     * 加载试用广告请求的主方法
     * @param key 用户id
     * @param secret 用于生成签名的key
     * @param adId 试用广告的id
     * @param cid 请求头中的cid
     * @param session session的id
     * @param handler 扩展的loopj 处理回调函数的基类
     */
    public static void request(Context context, String key, String secret, String adId, String cid,
                               String session, AsyncHttpResponseHandler handler) {

        // Headers are rebuilt on each call, so every request carries a fresh timestamp and
        // signature.
        Header[] headers = buildHeaders(key, secret, cid);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("ad_id", adId);
            jsonParams.put("sid", session);

            StringEntity entity = new StringEntity(jsonParams.toString());
            // If building the body fails, the exception is only logged and send is never called,
            // so the handler receives no callback at all.
            send(context, headers, entity, handler);
        } catch (UnsupportedEncodingException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    private static Header[] buildHeaders(String key, String secret, String cid) {
        long timestamp = System.currentTimeMillis();
        // The signature is Utils.getMd5 applied to secret, timestamp and cid joined in that order;
        // secret "s", timestamp 1000 and cid "c" give getMd5("s1000c").
        String signature = Utils.getMd5(secret + timestamp + cid);

        List<Header> headers = new ArrayList<Header>();

        // The timestamp header below carries the same value used in the signature, so the two must
        // stay in step.
        headers.add(new BasicHeader("VM5-ENV", "beta"));
        headers.add(new BasicHeader("VM5-Client-Type", "Android-SDK"));
        headers.add(new BasicHeader("VM5-Trial-Auth-Method", "Sig-v1"));
        headers.add(new BasicHeader("VM5-User-Id", key));
        headers.add(new BasicHeader("VM5-Cid", cid));
        headers.add(new BasicHeader("VM5-Timestamp", String.valueOf(timestamp)));
        headers.add(new BasicHeader("VM5-Signature", signature));

        return headers.toArray(new Header[headers.size()]);
    }

    private static void send(Context context, Header[] headers, StringEntity params, AsyncHttpResponseHandler handler) {
        // The user agent is set on the shared client before each post, so it applies to this and
        // later requests made through that client.
        getClient().setUserAgent(Utils.getUserAgent());
        params.setContentType(new BasicHeader("Content-Type", "application/json"));
        getClient().post(context, Utils.getHttpUrl(TRIAL_URL), headers, params, "application/json", handler);
    }

    private static AsyncHttpClient getClient() {
        // A thread without a Looper gets the synchronous client, which runs the request on the
        // calling thread; a thread with one gets the asynchronous client.
        return Looper.myLooper() == null ? syncClient : asyncClient;
    }
}
