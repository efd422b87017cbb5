// Stand-in for the Valriria ad SDK's missing com.valriria.ValririaNativeAD. The ad network is not
// rebuilt: a load answers "no fill" (on the main thread) through onFailReceived, and the ad is
// never ready and has no data.
package com.valriria;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class ValririaNativeAD {

    private ValririaNativeADListener listener;

    public ValririaNativeAD(Context context, String appId, String appKey) {
    }

    public void setListener(ValririaNativeADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailReceived("no fill");
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public JSONObject getData() {
        return null;
    }
}
