// Stand-in for the Valriria ad SDK's missing com.valriria.core.Connection, its link to the ad
// server. That server is not rebuilt: every connection fails (on the main thread) with no status
// and no content.
package com.valriria.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Connection {

    private ConnectionFactory.ConnectionListener listener;

    public Connection(Context context) {
    }

    public void setConnectionListener(ConnectionFactory.ConnectionListener listener) {
        this.listener = listener;
    }

    public int getStatusCode() {
        return 0;
    }

    public String getContent() {
        return null;
    }

    public void execute(String agent, String params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionFail(Connection.this);
                }
            }
        });
    }
}
