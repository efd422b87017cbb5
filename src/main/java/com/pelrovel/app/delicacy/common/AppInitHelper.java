/*
 * Start-up helpers: one fills global EnvProperty flags once, one starts location lookup, and one
 * relaunches the app. appGeoInit reads IS_PLAY_SERVICE_AVAILABLE, so appConstantInit should run
 * first.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoHelperWithoutGooglePlayService;

public class AppInitHelper
{
    public static void appConstantInit(Context context)
    {
        // This guard makes the block run once, until something sets NEED_INIT_CONSTANT to true
        // again.
        if(EnvProperty.NEED_INIT_CONSTANT)
        {
            // The three purchase flags are copied from the local cache into the globals.
            EnvProperty.IS_BOARD_SERVICE_PURCHASED = LocalCacheHandler.readBoardServiceEnableFlag(context);
            EnvProperty.IS_NOAD_SERVICE_PURCHASED = LocalCacheHandler.readIsNoADServiceEnableFlag(context);
            EnvProperty.IS_NOAD_SERVICE_PRO_PURCHASED = LocalCacheHandler.readIsNoADServiceProEnableFlag(context);

            // Any exception from the Play services check counts as not available, so later code
            // falls back to the non-Play location helper.
            try
            {
                Log.e("QQQQ", "xxxxxxxx mmmmmmmm");

                if(DeviceUtils.isGooglePlayServiceAvailable(context))
                {
                    EnvProperty.IS_PLAY_SERVICE_AVAILABLE = true;
                }
                else
                {
                    EnvProperty.IS_PLAY_SERVICE_AVAILABLE = false;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e("QQQQ", "xxxxxxxx nnnnnnnnn");
                EnvProperty.IS_PLAY_SERVICE_AVAILABLE = false;
            }

            // The flag is cleared only here, so a throw from the cache reads above leaves it set
            // and a later call tries again.
            EnvProperty.NEED_INIT_CONSTANT = false;
        }
    }

    public static void appGeoInit(Context context, Handler handler)
    {
        Log.e("QQQQ", "request location...");
        GeoHelperInterface geo_helper;
        // Chooses the Play services helper or the fallback, using the flag set in appConstantInit.
        if(EnvProperty.IS_PLAY_SERVICE_AVAILABLE)
            geo_helper = GeoHelper.sharedInstance(context, true);
        else
            geo_helper = GeoHelperWithoutGooglePlayService.sharedInstance(context);
        // Connects first, then fetches the address, then registers the handler for updates.
        geo_helper.doConnectLocationService();
        geo_helper.getCurrentAddress();
        geo_helper.requestUpdate(handler);
    }

    public static void appRestart(Context context)
    {
        Log.e("QQQQ", "app restarting...");
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage( context.getPackageName() );
        // CLEAR_TASK only works together with NEW_TASK. The three flags start the launch activity
        // in a new task with the old stack cleared, and NEW_TASK also lets a non-Activity context
        // start it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
