package com.pelrovel.app.delicacy.account;

import android.content.Intent;
import android.os.Bundle;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.customize.GAnalyticsFragmentActivity;

/**
 * The account screen on its own, opened by the login prompt. AccountFragment closes it after a
 * successful login.
 */
public class AccountFragmentActivity extends GAnalyticsFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_fragment_activity);
		getSupportActionBar().setTitle("會員登入");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.account_fragment_container, new AccountFragment())
					.commit();
		}
	}

	/**
	 * The Facebook login result reaches the login button's callback only through the shared
	 * CallbackManager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookLoginHelper.getSingleInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}
}
