/*
 * Receives a request's response body with its request type, or its failure kind.
 */
package com.pelrovel.app.delicacy.nightmarkets.http;

public interface HttpCallback {
    public void onCompleted(Object obj, int requestType);
    public void onNoNetwork();
    public void onTimeOut();
    public void onUnknowError();
}
