package com.pelrovel.app.delicacy.account;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

/**
 * Holds the one Facebook CallbackManager that the login button registers with; the host activity
 * hands it its activity results. A Facebook login is then signed in on the app's server.
 */
public class FacebookLoginHelper {

	private static FacebookLoginHelper instance;

	private CallbackManager callbackManager = CallbackManager.Factory.create();

	public static FacebookLoginHelper getSingleInstance() {
		if (instance == null) {
			instance = new FacebookLoginHelper();
		}
		return instance;
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * Sends the Facebook user id and token to the server's fb_signin; UserHelper keeps the reply
	 * and tells the SignInListener.
	 */
	public static void registerFbToServer(Activity activity, AccessToken accessToken) {
		UserHelper.getSingleInstance().doFBSignin(activity, accessToken.getUserId(), accessToken.getToken());
	}
}
