/*
 * Callbacks reporting that a sign-in request was sent, completed, or failed with a message.
 */
package com.pelrovel.app.delicacy.account;

public interface SignInListener {
    void onSendRequest();
    void onCompleted();
    void onError(String msg);
}
