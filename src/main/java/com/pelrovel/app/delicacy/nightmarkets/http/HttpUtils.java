/*
 * Sends form-encoded POST requests to the market API and hands each outcome back to an
 * HttpCallback on the thread that owns mHandler. Each public request method packs its arguments
 * into name-value pairs, stores its callback in the shared static mCallback, and calls
 * linkToServerWithParams, which copies that callback before any work starts. The request runs on a
 * new thread per call, and its result becomes a Message whose what is a STATUS_CODE_ value.
 * sendToCallback posts that Message to mHandler's thread, restores the copied callback into
 * mCallback and dispatches, so handleMessage calls the callback that issued the request.
 */
package com.pelrovel.app.delicacy.nightmarkets.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Contains some basic config and some static method
 * to do the server connecting things
 */
public class HttpUtils {

    // Status code
    public static final int STATUS_CODE_OK = 222;
    /**
     * These four values are the msg.what codes that handleMessage switches on. Each must differ
     * from the others, or the switch has duplicate case labels and does not compile.
     */
    public static final int STATUS_CODE_TIMEOUT = 333;
    public static final int STATUS_CODE_NETWORKERROR = 111;
    public static final int STATUS_CODE_UNKNOWERROR = 444;

    // Error code
    public static final int ERROR_NETWORKERROR = 201;
    public static final int ERROR_TIMEOUT = 202;
    public static final int ERROR_UNKNOWERROR = 203;

    // Handler request code
    public static final int GET_ALL_MARKET_DATA_COMPLETE = 101;
    public static final int GET_COMMENT_WITH_MARKETID_COMPLETE = 102;
    public static final int GET_FEED_COMMENT_COMPLETE = 103;
    public static final int GET_FEED_MARKET_COMPLETE = 104;
    public static final int GET_FEED_ACTIVITY_COMPLETE = 105;
    public static final int GET_USER_DATA_COMPLETE = 106;

    // Url Config
    public static final String URL_API_TAG = "api/markets/";
    /**
     * Each endpoint below except the last is this host followed by URL_API_TAG and a script name,
     * so a change here moves all of them.
     */
    public static final String URL_HOST = "http://api.host.example/";

    /** markets */
    public static final String URL_HOST_WHOLE = URL_HOST + URL_API_TAG;
    public static final String URL_GET_MARKET_ALL = URL_HOST_WHOLE + "get_markets_all.php";
    public static final String URL_GET_MARKET_LIST_BY_PLACE = URL_HOST_WHOLE + "get_market_list_by_place.php";
    public static final String URL_GET_USER_LIKE_LIST = URL_HOST_WHOLE + "get_user_like_list.php";
    public static final String URL_GET_USER_COMMENT_LIST = URL_HOST_WHOLE + "get_user_comment_list.php";

    public static final String URL_SET_USER_COMMENT_MODIFY = URL_HOST_WHOLE + "set_user_comment_modify.php";
    public static final String URL_SET_USER_COMMENT_DELETE = URL_HOST_WHOLE + "set_user_comment_delete.php";
    public static final String URL_SET_MARKET_LIKE = URL_HOST_WHOLE + "set_market_like.php";
    public static final String URL_GET_MARKET_IS_LIKE = URL_HOST_WHOLE + "get_market_is_like.php";
    public static final String URL_SET_COMMENT_LIKE = URL_HOST_WHOLE + "set_market_comment_like.php";
    public static final String URL_SET_ADD_COMMENT = URL_HOST_WHOLE + "set_market_add_comment.php";
    public static final String URL_GET_COMMENT_WITH_MARKETID = URL_HOST_WHOLE + "get_comment_with_marketid.php";
    /**
     * Built from URL_HOST with its own literal path, so a change to URL_API_TAG does not reach
     * this value.
     */
    public static final String URL_GET_FEED_ACTIVITY_PIC = URL_HOST + "api/markets/ctivity_pic/";


    // Argument Key
    public static final String ARG_MARKET_ID = "MARKET_ID";
    /**
     * The request methods write these key names as string literals, not through these constants,
     * so renaming a key here does not change what is sent.
     */
    public static final String ARG_USER_ID = "USER_ID";
    public static final String ARG_USER_NAME = "USER_NAME";
    public static final String ARG_COMMENT = "COMMENT";
    public static final String ARG_COMMENT_ID = "COMMENT_ID";
    public static final String ARG_PLACE = "PLACE";
    public static final String ARG_GET_ALL = "GET_ALL";
    public static final String ARG_GET_CHAPTERL = "CHAPTER";

    // Handler
    static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Maps the status code to one HttpCallback method. A what outside the four
            // STATUS_CODE_ values is ignored, and a null mCallback drops the message without any
            // call.
            switch(msg.what) {
                case STATUS_CODE_OK:
                    if (mCallback != null) {
                        // obj holds the response body as a String, and arg1 holds the requestType
                        // the caller passed, so one callback can tell several requests apart.
                        mCallback.onCompleted(msg.obj, msg.arg1);
                    }
                    break;
                case STATUS_CODE_NETWORKERROR:
                    if (mCallback != null) {
                        mCallback.onNoNetwork();
                    }
                    break;
                case STATUS_CODE_TIMEOUT:
                    if (mCallback != null) {
                        mCallback.onTimeOut();
                    }
                    break;
                case STATUS_CODE_UNKNOWERROR:
                    if (mCallback != null) {
                        mCallback.onUnknowError();
                    }
                    break;
            }
            // Returning false lets Handler also run its own handleMessage, which this Handler does
            // not override, so nothing further happens.
            return false;
        }
    });
    /**
     * Shared by all request methods. Each method sets it just before linkToServerWithParams, which
     * copies it at once. sendToCallback then sets it again on the handler thread right before
     * handleMessage reads it.
     */
    static HttpCallback mCallback;

    public static void getMarketListByPlace(Context context, HttpCallback callback, int requestType,
                                            String place, String userId) {
        Log.d("REECE", "HttpUtils getMarketListByPlace");

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("PLACE", place));
        pairs.add(new BasicNameValuePair("USER_ID", userId));

        // Must be set before linkToServerWithParams runs, because that method reads mCallback as
        // the callback for this request; the same order holds in every request method below.
        mCallback = callback;
        linkToServerWithParams(context, URL_GET_MARKET_LIST_BY_PLACE, pairs, requestType);
    }

    public static void getCommentWithMarketId(Context context, HttpCallback callback, int requestType, String userId, int marketId) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));
        // Concatenating with an empty string gives the decimal text, e.g. 37 becomes "37", the
        // same result as the String.valueOf calls in the other methods.
        pairs.add(new BasicNameValuePair("MARKET_ID", "" + marketId));

        mCallback = callback;
        linkToServerWithParams(context, URL_GET_COMMENT_WITH_MARKETID, pairs, requestType);
    }

    public static void getUserLikeList(Context context, HttpCallback callback, int requestType, String userId) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));

        mCallback = callback;
        linkToServerWithParams(context, URL_GET_USER_LIKE_LIST, pairs, requestType);
    }

    public static void getUserCommentList(Context context, HttpCallback callback, int requestType, String userId) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));

        mCallback = callback;
        linkToServerWithParams(context, URL_GET_USER_COMMENT_LIST, pairs, requestType);
    }

    public static void setUserCommentDelete(Context context, HttpCallback callback, int requestType,
                                            String userId, int commentId, int marketId) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));
        pairs.add(new BasicNameValuePair("COMMENT_ID", String.valueOf(commentId)));
        pairs.add(new BasicNameValuePair("MARKET_ID", String.valueOf(marketId)));

        mCallback = callback;
        linkToServerWithParams(context, URL_SET_USER_COMMENT_DELETE, pairs, requestType);
    }

    /**
     * Sends the new comment text together with the comment's id; unlike setUserCommentDelete, it
     * sends no MARKET_ID.
     */
    public static void setUserCommentModify(Context context, HttpCallback callback, int requestType,
                                            String userId, int commentId, String sComment) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));
        pairs.add(new BasicNameValuePair("COMMENT", sComment));
        pairs.add(new BasicNameValuePair("COMMENT_ID", String.valueOf(commentId)));

        mCallback = callback;
        linkToServerWithParams(context, URL_SET_USER_COMMENT_MODIFY, pairs, requestType);
    }

    public static void setMarketLike(Context context, HttpCallback callback, int requestType,
                                     String userId, String username, int marketId) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));
        pairs.add(new BasicNameValuePair("USER_NAME", username));
        pairs.add(new BasicNameValuePair("MARKET_ID", String.valueOf(marketId)));

        mCallback = callback;
        linkToServerWithParams(context, URL_SET_MARKET_LIKE, pairs, requestType);
    }

    public static void getMarketIsLike(Context context, HttpCallback callback, int requestType,
                                       String userId, int marketId) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));
        pairs.add(new BasicNameValuePair("MARKET_ID", String.valueOf(marketId)));

        mCallback = callback;
        linkToServerWithParams(context, URL_GET_MARKET_IS_LIKE, pairs, requestType);
    }

    /**
     * Same pairs as setMarketLike, except that COMMENT_ID takes the place of MARKET_ID.
     */
    public static void setCommentLike(Context context, HttpCallback callback, int requestType,
                                       String userId, String username, int commentId) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));
        pairs.add(new BasicNameValuePair("USER_NAME", username));
        pairs.add(new BasicNameValuePair("COMMENT_ID", String.valueOf(commentId)));

        mCallback = callback;
        linkToServerWithParams(context, URL_SET_COMMENT_LIKE, pairs, requestType);
    }

    /**
     * The four pairs go into the form body in this order: USER_ID, USER_NAME, MARKET_ID, COMMENT.
     */
    public static void setAddComment(Context context, HttpCallback callback, int requestType,
                                      String userId, String username, int marketId, String comment) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("USER_ID", userId));
        pairs.add(new BasicNameValuePair("USER_NAME", username));
        pairs.add(new BasicNameValuePair("MARKET_ID", String.valueOf(marketId)));
        pairs.add(new BasicNameValuePair("COMMENT", comment));

        mCallback = callback;
        linkToServerWithParams(context, URL_SET_ADD_COMMENT, pairs, requestType);
    }

    public static void getFeedComment(Context context, Handler handler) {
    }

    public static void getFeedMarket(Context context, Handler handler) {
    }

    public static void getFeedActivity(Context context, Handler handler) {
    }

    public static void getUserData(Context context, Handler handler, String userId, String userName, String userPhoto) {
    }


    // Check whether the network is OK
    public static boolean isNetworkOK(Context context) {
        // Returns false when there is no active network. Otherwise it returns true only if that
        // network is both available and connected. The null check must come first, because the two
        // later calls dereference the same result.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();
    }

    // Dispatch the message on the handler to the callback of the request that produced it
    private static void sendToCallback(final HttpCallback callback, final Message msg) {
        // Posting, rather than dispatching here, moves the callback onto mHandler's thread. It
        // also makes the no-network callback run after the request method has returned, not inside
        // it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Restores this request's callback just before dispatch. Both steps run in one
                // Runnable on one thread, so no other posted result can change mCallback between
                // them.
                mCallback = callback;
                // Calls handleMessage above right away on this thread, instead of queuing the
                // Message.
                mHandler.dispatchMessage(msg);
            }
        });
    }

    // Link to server with params, return back the response body through the handler
    private static void linkToServerWithParams(Context context, final String url, final List<NameValuePair> postList, final int requestType) {
        Log.d("REECE_NET", "a");
        // Copied on the calling thread before a later request can overwrite mCallback. The worker
        // thread and every result path use this copy.
        final HttpCallback callback = mCallback;

        // Reports the failure without starting a thread. The error Message comes from
        // Message.obtain with only what set, so arg1 is 0 and the callback gets no request type.
        if (!isNetworkOK(context)){
            Log.d("REECE_NET", "b");
            sendToCallback(callback, Message.obtain(mHandler, STATUS_CODE_NETWORKERROR));
        } else {

            // Each call gets one new thread and one DefaultHttpClient, with nothing pooled between
            // calls. The finally block below shuts the client down.
            Thread thread = new Thread (new Runnable() {
                @Override
                public void run() {
                    Log.d("REECE_NET", "c");
                    HttpPost httpPost = new HttpPost(url);
                    HttpParams httpParams = new BasicHttpParams();
                    // Allows up to 10 seconds to connect, which raises ConnectTimeoutException,
                    // and up to 60 seconds without data while reading, which raises
                    // SocketTimeoutException. Both become STATUS_CODE_TIMEOUT.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                    HttpConnectionParams.setSoTimeout(httpParams, 60000);

                    Log.d("REECE_NET", "d");

                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);


                    Log.d("REECE_NET", "e");

                    try {
                        // Encodes the pairs as a URL-encoded form body in UTF-8, e.g.
                        // PLACE=...&USER_ID=... for getMarketListByPlace. An
                        // UnsupportedEncodingException lands in its catch below as an unknown
                        // error.
                        httpPost.setEntity(new UrlEncodedFormEntity(postList, "UTF-8"));

                        Log.d("REECE_NET", "f");

                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        Log.d("REECE_NET", "g"+httpResponse.getStatusLine().getStatusCode());
                        // Only an exact 200 counts as success. Any other status, including other
                        // 2xx codes, reports STATUS_CODE_UNKNOWERROR without reading the body.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            Log.d("REECE_NET", "h");
                            // parser data
                            StringBuilder stringBuilder = new StringBuilder();
                            BufferedReader bufferedReader = null;
                            try {
                                // Decodes the body with the platform default charset, not with the
                                // UTF-8 named for the request body.
                                bufferedReader = new BufferedReader(new InputStreamReader(
                                        httpResponse.getEntity().getContent()), 65728);
                                String line = null;
                                // readLine strips line terminators and they are not added back, so
                                // a body with the two lines "a" and "b" arrives as "ab".
                                while ((line = bufferedReader.readLine()) != null) {
                                    stringBuilder.append(line);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Rethrown after logging, so the outer IOException catch reports
                                // STATUS_CODE_UNKNOWERROR; the finally block still closes the
                                // reader first.
                                throw e;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The reader is null if opening the stream failed, so only a
                                // reader that was created is closed. A failure to close is logged
                                // and does not change the result.
                                if (bufferedReader != null) {
                                    try {
                                        bufferedReader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            Log.d("REECE_NET", "i");
                            // package it
                            Message msg = new Message();
                            msg.what = STATUS_CODE_OK;
                            msg.obj = stringBuilder.toString();
                            // Carries the caller's requestType to onCompleted; the error Messages
                            // leave arg1 at 0.
                            msg.arg1 = requestType;
                            Log.d("REECE_NET", "j");
                            Log.d("REECE_NET", "k " + stringBuilder.toString());
                            sendToCallback(callback, msg);
                        } else {
                            sendToCallback(callback, Message.obtain(mHandler, STATUS_CODE_UNKNOWERROR));
                        }

                    } catch (ConnectTimeoutException e) {
                        e.getStackTrace();
                        sendToCallback(callback, Message.obtain(mHandler, STATUS_CODE_TIMEOUT));
                        Log.d("REECE_NET", "ConnectTimeoutException "+e);
                    } catch (SocketTimeoutException e) {
                        e.getStackTrace();
                        sendToCallback(callback, Message.obtain(mHandler, STATUS_CODE_TIMEOUT));
                        Log.d("REECE_NET", "SocketTimeoutException "+e);
                    } catch (UnsupportedEncodingException e) {
                        e.getStackTrace();
                        sendToCallback(callback, Message.obtain(mHandler, STATUS_CODE_UNKNOWERROR));
                        Log.d("REECE_NET", "UnsupportedEncodingException "+e);
                    } catch (ClientProtocolException e) {
                        e.getStackTrace();
                        sendToCallback(callback, Message.obtain(mHandler, STATUS_CODE_UNKNOWERROR));
                        Log.d("REECE_NET", "ClientProtocolException "+e);
                    } catch (IOException e) {
                        e.getStackTrace();
                        sendToCallback(callback, Message.obtain(mHandler, STATUS_CODE_UNKNOWERROR));
                        Log.d("REECE_NET", "IOException "+e);
                    } finally {
                        // Runs on success and after every caught failure, shutting down the
                        // connections this request's client opened.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            });

            thread.start();
        }

    }
}
