/*
 * A black TextureView that is sized for portrait but rotated 270 degrees when orientation is 2, or
 * left to wrap its content in any other orientation.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.TextureView;
import android.widget.FrameLayout;

public class AdplayView extends TextureView {
    public AdplayView(Context context, int windowWidth, int windowHeight,
                      int orientation, int border) {
        super(context);
        setBackgroundColor(Color.BLACK);

        if (orientation == 2) {
            int layerSize;
            // Uses the same 1.66 screen-ratio test as the card size check. For example, 1920x1080
            // gives (int)(1080 * 0.906) = 978, while 1920x1200 gives (int)(1152 * 0.906) = 1043.
            if (windowWidth < windowHeight * 1.66) {
                layerSize = (int) (windowWidth * 3 / 5 * 0.906);
            } else {
                layerSize = (int) (windowHeight * 0.906);
            }
            setPivotX((float) ((layerSize - border * 2) * 0.5));
            setPivotY((float) ((layerSize - border * 2) * 0.5));
            setRotation(270f);
        } else {
            // Let's define size directly by layout params.
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
