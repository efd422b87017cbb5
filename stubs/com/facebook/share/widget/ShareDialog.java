// Stand-in for the Facebook SDK's ShareDialog. Facebook can't be reached here, so a link is handed
// to Android's share chooser (ACTION_SEND, the title as subject, the title, description and link
// as text). The chooser reports no outcome, so a registered callback is never called.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        StringBuilder text = new StringBuilder();
        for (Object part : new Object[] {content.getContentTitle(), content.getContentDescription(), content.getContentUrl()}) {
            if (part != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
