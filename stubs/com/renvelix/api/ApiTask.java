// Stand-in for the offer-wall SDK's missing com.renvelix.api.ApiTask: sends one call through
// ApiClient in the background and logs the answer when asked to.
package com.renvelix.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvelix.net.ApiClient;
import com.wm.superewards.model.NameValuePair;

import java.util.ArrayList;

/**
 * Setters fill in the call; doInBackground sends it through a new ApiClient picked by method,
 * where anything but GET and POST goes as a JSON post, and onPostExecute logs the answer only when
 * openLog is set.
 */
public class ApiTask extends AsyncTask<Void, Void, ApiClient.Response> {

    private final Context context;
    private int timeout;
    private ApiClient.Method method;
    private boolean showProgressDialog;
    private boolean openLog;
    private String url;
    private ArrayList<NameValuePair> params;

    public ApiTask(Context context) {
        this.context = context;
    }

    public void setApiTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMethod(ApiClient.Method method) {
        this.method = method;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    public void setOpenLog(boolean openLog) {
        this.openLog = openLog;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    @Override
    protected ApiClient.Response doInBackground(Void... nothing) {
        ApiClient client = ApiClient.getInstance(context);
        client.setTimeout(timeout);
        if (method == ApiClient.Method.GET) {
            return client.get(url, "", params);
        } else if (method == ApiClient.Method.POST) {
            return client.post(url, "", params);
        }
        return client.postJson(url, "", params);
    }

    @Override
    protected void onPostExecute(ApiClient.Response result) {
        if (openLog) {
            Log.i("renvelix", url + ": " + result.status + " " + result.statusCode + " " + result.body);
        }
    }
}
