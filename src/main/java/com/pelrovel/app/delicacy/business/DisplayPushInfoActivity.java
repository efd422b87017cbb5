/*
 * Shows the push page with two buttons. DoLaunch gets the app's own launch intent, adds
 * IS_FROM_PUSH set to true, starts it and closes this page. DoFinish only closes the page.
 */
package com.pelrovel.app.delicacy.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;

public class DisplayPushInfoActivity extends GAnalyticBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_push_page);
	}

	public void DoLaunch(View view) {
		Intent i = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		i.putExtra("IS_FROM_PUSH", true);
		startActivity(i);
		finish();
	}

	public void DoFinish(View view) {
		finish();
	}
}
