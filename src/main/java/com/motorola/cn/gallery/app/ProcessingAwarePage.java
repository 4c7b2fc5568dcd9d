package com.motorola.cn.gallery.app;

import album.MediaObject;

import com.motorola.cn.gallery.ui.PageStateHost;

/**
 * A page that may show an item the camera is still processing: the full-screen photo pages. While
 * sProcessing is set, the photo view ignores gestures that would leave the item.
 */
public abstract class ProcessingAwarePage extends ActivityState {
    /**
     * Static, so one flag covers every page, and isProcessing reports it for all of them.
     */
    public static volatile boolean sProcessing;
    /**
     * Static: one value for all pages.
     */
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
        // Null here. Pages that show an item return it.
        return null;
    }

    public boolean isProcessing() {
        return sProcessing;
    }

    /**
     * Told when the page has drawn its first screen; a page that shows nothing first needs no one.
     */
    public void setFirstScreenListener(PageStateHost.FirstScreenListener listener) {
    }

    /**
     * The processing page shown over this one while the camera finishes the item, or null.
     */
    public void setProcessingPage(ActivityState page) {
    }

    /**
     * The activity is pausing while this page is on top.
     */
    public void onActivityPause() {
    }
}
