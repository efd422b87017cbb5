// Stand-in for the Facebook SDK's LoginButton. Facebook can't be reached here, so a click signs in
// as a local test identity: it makes that user the current Profile and hands a LoginResult with a
// fresh token for it to the registered callback, so the app's own sign-in path runs.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_NAME = "Test User";

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The test identity is granted whatever is asked.
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        Profile.setCurrentProfile(new Profile(TEST_USER_ID, TEST_USER_NAME));
        if (callback != null) {
            callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), TEST_USER_ID)));
        }
        return super.performClick();
    }
}
