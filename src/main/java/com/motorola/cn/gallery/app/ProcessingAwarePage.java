package com.motorola.cn.gallery.app;

import album.MediaObject;

/**
 * A page that may show an item the camera is still processing: the full-screen photo pages. While
 * sProcessing is set, the photo view ignores gestures that would leave the item.
 */
public abstract class ProcessingAwarePage extends ActivityState {
    public static volatile boolean sProcessing;
    private static volatile boolean contentFlipped;

    /**
     * Told which editor the user chose for the item.
     */
    public interface EditorCallback {
        void onPhotosEditorChosen();
    }

    /**
     * Whether the content is shown flipped, on the outer screen of a folded device.
     */
    public static boolean isContentFlipped() {
        return contentFlipped;
    }

    /**
     * The item the page shows, or null while there is none.
     */
    public MediaObject getCurrentMediaObject() {
        return null;
    }

    public boolean isProcessing() {
        return sProcessing;
    }

    /**
     * The activity is pausing while this page is on top.
     */
    public void onActivityPause() {
    }
}
