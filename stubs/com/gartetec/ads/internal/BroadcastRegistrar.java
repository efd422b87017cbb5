// Stand-in for the WS ad SDK's missing com.gartetec.ads.internal.BroadcastRegistrar: registers a
// banner's receivers for app-internal broadcasts whose action carries the banner's id.
package com.gartetec.ads.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class BroadcastRegistrar {

    private final Context context;
    private final int id;

    public BroadcastRegistrar(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    // Listens for "<action>.<id>"; returns the receiver for unregistering.
    public BroadcastReceiver register(String action, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(action + "." + id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }
}
