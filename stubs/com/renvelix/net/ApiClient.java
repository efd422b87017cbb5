// Stand-in for the offer-wall SDK's missing com.renvelix.net.ApiClient, which only ever asks the
// offer wall's server. That server is not rebuilt: every call answers SERVER_ERROR with no body.
package com.renvelix.net;

import android.content.Context;

import com.wm.superewards.model.NameValuePair;

import java.util.ArrayList;

/**
 * getInstance makes a new client on each call, and every request answers SERVER_ERROR with
 * statusCode 0 and null body and cookies.
 */
public class ApiClient {

    public enum Method {
        GET,
        POST,
        JSON_POST
    }

    public enum RequestStatus {
        OK,
        ID_NULL,
        OFF_LINE,
        SERVER_ERROR,
        OTHER_EXP,
        CONNECTION_TIMEOUT
    }

    public static class Response {
        public int statusCode;
        public RequestStatus status;
        public String body;
        public String cookies;
    }

    private int timeout;

    private ApiClient() {
    }

    public static ApiClient getInstance(Context context) {
        return new ApiClient();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Response get(String url, String cookies, ArrayList<NameValuePair> params) {
        return noServer();
    }

    public Response post(String url, String cookies, ArrayList<NameValuePair> params) {
        return noServer();
    }

    public Response postJson(String url, String cookies, ArrayList<NameValuePair> params) {
        return noServer();
    }

    private static Response noServer() {
        Response response = new Response();
        response.status = RequestStatus.SERVER_ERROR;
        return response;
    }
}
