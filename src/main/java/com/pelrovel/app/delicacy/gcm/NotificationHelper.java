/*
 * Posts a status-bar notification that opens a given Intent when tapped, behind a back stack built
 * from InitPage's parent chain, and picks the small icon by platform version.
 */
package com.pelrovel.app.delicacy.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.main.InitPage;

public class NotificationHelper
{
    public static int getNotificationIcon()
    {
        // From Lollipop on, small icons are drawn as a white silhouette, so a dedicated white icon
        // is used there and the launcher icon on earlier versions.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_restaurant_white_24dp : R.drawable.ic_launcher;
    }

    public static void showGeneralNotification(Context context, Intent resultIntent, String notificationTitle, String notificationContent)
    {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // InitPage's parents go in first and the target intent last, so Back from the target walks
        // up that chain instead of leaving the app.
        stackBuilder.addParentStack(InitPage.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call with matching intents reuse
        // this PendingIntent and replace its extras with the new ones.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationContent)
                        .setStyle(inboxStyle)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true);

        Notification notification = mBuilder.build();
        // With a fixed id, each new notification replaces the one shown before it instead of
        // adding another.
        int mNotificationId = 1;
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, notification);
    }
}
