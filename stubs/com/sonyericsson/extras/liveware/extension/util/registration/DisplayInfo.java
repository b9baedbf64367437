/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls:
 * one display of a watch, in pixels.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

public class DisplayInfo {
    private final int mWidth;
    private final int mHeight;

    DisplayInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean sizeEquals(int width, int height) {
        return mWidth == width && mHeight == height;
    }
}
