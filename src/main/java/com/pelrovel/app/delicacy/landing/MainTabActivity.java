package com.pelrovel.app.delicacy.landing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ToggleButton;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.AccountFragment;
import com.pelrovel.app.delicacy.account.FacebookLoginHelper;
import com.pelrovel.app.delicacy.business.GomajiHelper;
import com.pelrovel.app.delicacy.common.AlertDialogHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.LocalCacheHandler;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.coupon.CouponInfoHelper;
import com.pelrovel.app.delicacy.customize.BottomPanel;
import com.pelrovel.app.delicacy.customize.GAnalyticsFragmentActivity;
import com.pelrovel.app.delicacy.customize.TabChangedListener;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.favorite.FavoriteFragment;
import com.pelrovel.app.delicacy.settings.SettingsFragment;

/**
 * The main screen after the splash page: four tabs switched by the BottomPanel (BottomPanel.ITEM_*
 * is the tab index). Each switch shows a new fragment of that tab, so it shows current data.
 */
public class MainTabActivity extends GAnalyticsFragmentActivity implements TabChangedListener {

    private int currentTabIndex = BottomPanel.ITEM_MAIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The panel is the parent of its tab views.
        BottomPanel bottomPanel = (BottomPanel) findViewById(R.id.main_view).getParent();
        bottomPanel.setTabChangedListener(this);
        onTabSelected(BottomPanel.ITEM_MAIN);

        // Once per launch, after the splash page has made the database ready. Gomaji info comes
        // first, because it reads the daily-cache and version marks that the two calls after it
        // write.
        GomajiHelper.initGomajiInfo(this);
        FoodsDataOperator.getInstance().initNewComingIdBound();
        LocalCacheHandler.isFirstLaunchToday(this);
        CommonUtils.storeCurrentVersionName(this);

        showPushDialog();
    }

    @Override
    public void onTabSelected(int index) {
        currentTabIndex = index;
        Fragment tab = index == BottomPanel.ITEM_FAVORITE ? new FavoriteFragment()
                : index == BottomPanel.ITEM_ACCOUNT ? new AccountFragment()
                : index == BottomPanel.ITEM_SETTINGS ? new SettingsFragment() : new MainFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_tab_container, tab)
                .commit();
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * The settings rows name this in android:onClick, which is looked up on the activity.
     */
    public void DoClickSettingsItem(View view) {
        ((SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.main_tab_container))
                .DoClickSettingsItem(view);
    }

    /**
     * The settings toggles name these in android:onClick. As the settings tab shows them, the
     * photo toggle is checked when photos are not hidden and the push toggle when push is off.
     */
    public void DoClickPhotoSwitch(View view) {
        SettingHelper.setHidePhotoFlag(this, !((ToggleButton) view).isChecked());
    }

    public void DoClickPushSwitch(View view) {
        SettingHelper.setPushEnableFlag(this, !((ToggleButton) view).isChecked());
    }

    /**
     * The Facebook login result reaches the account tab's login button only through the shared
     * CallbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookLoginHelper.getSingleInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A push message (push_alert) or a booking reminder (order_store_name, from the coupon
     * reminder notification) that started the app is shown once more here.
     */
    private void showPushDialog() {
        String pushAlert = getIntent().getStringExtra("push_alert");
        if (pushAlert != null && pushAlert.length() != 0) {
            AlertDialogHelper.showAllert(this, "最新消息", pushAlert);
        }

        String orderStoreName = getIntent().getStringExtra("order_store_name");
        if (orderStoreName != null) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle("明天有預約！ " + orderStoreName)
                    .setMessage("避免客滿，記得今天先電話訂位喔！")
                    .setPositiveButton("查看訂單", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CouponInfoHelper.toCouponOrderPage(MainTabActivity.this);
                        }
                    })
                    .setNegativeButton(getString(R.string.common_ok), null)
                    .create().show();
        }
    }
}
