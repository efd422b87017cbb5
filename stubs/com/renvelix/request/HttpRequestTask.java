// Stand-in for the offer-wall SDK's missing com.renvelix.request.HttpRequestTask, which only ever
// asks the offer wall's server. That server is not rebuilt: the task answers OFF_LINE when asked to
// check the connection and there is none, SERVER_ERROR otherwise.
package com.renvelix.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.renvelix.util.HttpConfig;
import com.wm.superewards.model.NameValuePair;

import java.util.ArrayList;

/**
 * Setters fill in the request; doInBackground checks the active network only when checkConnection
 * is set, giving OFF_LINE without one and SERVER_ERROR otherwise, and onPostExecute hands that
 * status to any callback, with null data and cookies and code 0.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, HttpConfig.RequestStatus> {

    private final Context context;
    private int timeout;
    private HttpConfig.RequestMethod method;
    private boolean sendCookies;
    private boolean checkConnection;
    private String url;
    private ArrayList<NameValuePair> params;
    private RequestCallback callback;

    public HttpRequestTask(Context context) {
        this.context = context;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMethod(HttpConfig.RequestMethod method) {
        this.method = method;
    }

    public void setSendCookies(boolean sendCookies) {
        this.sendCookies = sendCookies;
    }

    public void setCheckConnection(boolean checkConnection) {
        this.checkConnection = checkConnection;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    protected HttpConfig.RequestStatus doInBackground(Void... nothing) {
        if (checkConnection) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return HttpConfig.RequestStatus.OFF_LINE;
            }
        }
        return HttpConfig.RequestStatus.SERVER_ERROR;
    }

    @Override
    protected void onPostExecute(HttpConfig.RequestStatus status) {
        if (callback != null) {
            callback.RequestDone(null, null, 0, status);
        }
    }
}
