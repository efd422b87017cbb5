// Stand-in for the Valriria ad SDK's missing com.valriria.ValririaNativeADView: the layout that
// holds a native ad's views (usable in layout XML) and the ad shown in it.
package com.valriria;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ValririaNativeADView extends FrameLayout {

    private ValririaNativeAD ad;

    public ValririaNativeADView(Context context) {
        super(context);
    }

    public ValririaNativeADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(ValririaNativeAD ad) {
        this.ad = ad;
    }
}
