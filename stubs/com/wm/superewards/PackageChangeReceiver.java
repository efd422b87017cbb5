// Stand-in for the offer-wall SDK's missing com.wm.superewards.PackageChangeReceiver: when an app
// is installed, changed or removed, tells the wall to refresh its page. (The offer server it would
// report the change to is not rebuilt.)
package com.wm.superewards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvelix.request.SimpleRequestCallback;

public class PackageChangeReceiver extends BroadcastReceiver {

    private final SimpleRequestCallback callback;

    public PackageChangeReceiver(String userId, SimpleRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.RequestDone();
    }
}
