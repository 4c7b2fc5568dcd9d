package com.motorola.cn.gallery.ui;

/**
 * How the full-screen photo is laid out before its full picture is decoded: the size of its
 * screennail (the quick, screen-sized picture) and the colour drawn while there is none yet.
 * GalleryUtils sets both from the display when the app starts.
 */
public class ScreenLayout {
    /**
     * volatile makes the start-up writes visible to other threads without locking.
     */
    private static volatile int screennailSize;
    private static volatile int placeholderColor;

    private ScreenLayout() {
    }

    public static void setScreennailSize(int size) {
        screennailSize = size;
    }

    public static void setPlaceholderColor(int color) {
        placeholderColor = color;
    }
}
