package com.pelrovel.app.delicacy.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.EasyCollecter;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.favorite.FavoriteSyncHelper;
import com.pelrovel.app.delicacy.network.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's account: e-mail login, registration and Facebook sign-in through HttpHelper, the
 * login kept in prefs, and the cloud favourites reconciled after each sign-in. The result of a
 * request reaches the one SignInListener.
 *
 * A sign-in reply is a JSON object with "token", "username" and, when the cloud holds them,
 * "favorite" and "blog_favorite" ({"data", "timestamp"}). A refused sign-in is any other status
 * than 200.
 */
public class UserHelper {

	private static final int LOGIN_STATE_NONE = 0;
	private static final int LOGIN_STATE_EMAIL = 1;
	private static final int LOGIN_STATE_FACEBOOK = 2;

	private static final String PREF_NAME = "user_account";
	private static final String PREF_TAG_TOKEN = "token";
	private static final String PREF_TAG_USER_NAME = "user_name";
	private static final String PREF_TAG_EMAIL = "email";
	private static final String PREF_TAG_LOGIN_STATE = "login_state";

	private static UserHelper instance;
	private static SignInListener mSignInListener;

	private Context mContext;
	private UserPojo userPojo = new UserPojo();
	private String loginEmail = "";

	// The e-mail login or registration screen that sent the request; it closes on success.
	private Activity mLoginActivity;
	private String mRequestEmail;
	private String mErrorMsg;

	/**
	 * HttpHelper answers on its own thread: 102 e-mail login, 103 registration, 101 Facebook
	 * sign-in (msg.obj = reply body), 100 failure.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				onSignedIn((String) msg.obj, LOGIN_STATE_FACEBOOK);
				break;
			case 102:
			case 103:
				onSignedIn((String) msg.obj, LOGIN_STATE_EMAIL);
				break;
			default:
				onSignInError();
				break;
			}
		}
	};

	public static UserHelper getSingleInstance() {
		if (instance == null) {
			instance = new UserHelper();
		}
		return instance;
	}

	/**
	 * Loads the kept login.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		SharedPreferences pref = getPref(mContext);
		userPojo.setUserToken(pref.getString(PREF_TAG_TOKEN, ""));
		userPojo.setUserName(pref.getString(PREF_TAG_USER_NAME, ""));
		loginEmail = pref.getString(PREF_TAG_EMAIL, "");
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setSignInListener(SignInListener listener) {
		mSignInListener = listener;
	}

	public static boolean isLogin(Context context) {
		return getPref(context).getString(PREF_TAG_TOKEN, "").length() != 0;
	}

	/**
	 * LOGIN_STATE_EMAIL, LOGIN_STATE_FACEBOOK, or LOGIN_STATE_NONE when logged out.
	 */
	public static int checkLoginState(Context context) {
		return getPref(context).getInt(PREF_TAG_LOGIN_STATE, LOGIN_STATE_NONE);
	}

	/**
	 * Offers to log in; yes opens the account screen.
	 */
	public static void showPromoteLoginDialog(final Activity activity) {
		new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
				.setTitle("訊息")
				.setMessage("登入會員即可使用此功能，並在雲端保存您的收藏。是否現在登入？")
				.setPositiveButton("登入", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, AccountFragmentActivity.class));
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}

	/**
	 * True when logged in; otherwise shows the login dialog and returns false.
	 */
	public boolean isInLoginStateAndShowDialog(Activity activity) {
		if (isLogin(activity)) {
			return true;
		}
		showPromoteLoginDialog(activity);
		return false;
	}

	public UserPojo getUserPojo() {
		return userPojo;
	}

	public boolean hasUserData() {
		return userPojo.getUserToken().length() != 0;
	}

	/**
	 * The last e-mail address that logged in or registered; it stays after logout.
	 */
	public String getLoginEmailAddress() {
		return loginEmail;
	}

	public void doEmailLogin(String email, String password, Activity activity) {
		mLoginActivity = activity;
		mRequestEmail = email;
		mErrorMsg = "登入失敗，請確認帳號密碼";
		onSendRequest(activity, HttpHelper.doEmailLogin(activity, mHandler, email, password));
	}

	public void doRegister(String email, String name, String password, Activity activity) {
		mLoginActivity = activity;
		mRequestEmail = email;
		mErrorMsg = "註冊失敗，請稍後再試";
		onSendRequest(activity, HttpHelper.doRegister(activity, mHandler, email, name, password));
	}

	void doFBSignin(Activity activity, String fbId, String fbToken) {
		mLoginActivity = null;
		mErrorMsg = "Facebook登入失敗，請稍後再試";
		onSendRequest(activity, HttpHelper.doFBSignin(activity, mHandler, fbId, fbToken));
	}

	/**
	 * HttpHelper returns 0 when it sent nothing (no connection); that is reported as a failure
	 * through the handler, so it arrives after the caller has shown its loading dialog.
	 */
	private void onSendRequest(Activity activity, int result) {
		mContext = activity.getApplicationContext();
		if (result == 0) {
			mHandler.sendEmptyMessage(100);
		} else if (mSignInListener != null) {
			mSignInListener.onSendRequest();
		}
	}

	private void onSignedIn(String reply, int loginState) {
		String token;
		String name;
		try {
			JSONObject obj = new JSONObject(reply);
			token = obj.getString("token");
			name = obj.optString("username");

			SharedPreferences.Editor editor = getPref(mContext).edit();
			editor.putString(PREF_TAG_TOKEN, token);
			editor.putString(PREF_TAG_USER_NAME, name);
			editor.putInt(PREF_TAG_LOGIN_STATE, loginState);
			if (loginState == LOGIN_STATE_EMAIL) {
				editor.putString(PREF_TAG_EMAIL, mRequestEmail);
				loginEmail = mRequestEmail;
			}
			editor.commit();
			userPojo.setUserToken(token);
			userPojo.setUserName(name);

			// The newer of the cloud and local favourites wins.
			JSONObject favObj = obj.optJSONObject("favorite");
			if (favObj != null) {
				FavoriteSyncHelper.checkFavriteUpdate(mContext, favObj, token);
			}
			JSONObject blogFavObj = obj.optJSONObject("blog_favorite");
			if (blogFavObj != null) {
				FavoriteSyncHelper.checkBlogFavriteUpdate(mContext, blogFavObj, token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onSignInError();
			return;
		}

		LoadingHelper.dismissLoadingDialog();
		if (mLoginActivity != null) {
			mLoginActivity.finish();
			mLoginActivity = null;
		}
		if (mSignInListener != null) {
			mSignInListener.onCompleted();
		}
	}

	private void onSignInError() {
		LoadingHelper.dismissLoadingDialog();
		if (mSignInListener != null) {
			mSignInListener.onError(mErrorMsg);
		}
	}

	/**
	 * Sends the signed-in user's device and profile data with the token.
	 */
	public void doSendUserInfo() {
		try {
			JSONObject obj = EasyCollecter.getUserInfo(mContext);
			obj.put("token", userPojo.getUserToken());
			HttpHelper.postData(mContext, obj.toString(), HttpHelper.postUserInfoUrl, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets the login but keeps the e-mail address for the next login. The favourite sync times
	 * are cleared, so the next sign-in takes the cloud copy.
	 */
	public void doLogout() {
		getPref(mContext).edit()
				.remove(PREF_TAG_TOKEN)
				.remove(PREF_TAG_USER_NAME)
				.remove(PREF_TAG_LOGIN_STATE)
				.commit();
		userPojo = new UserPojo();
		FavoriteSyncHelper.clearFavoriteUpdateTime(mContext);
	}
}
