// Stand-in for the WS ad SDK's missing com.gartetec.ads.common.ScreenSize: a screen width and
// height in pixels.
package com.gartetec.ads.common;

public class ScreenSize {

    private final int width;
    private final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
