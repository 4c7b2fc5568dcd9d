package com.motorola.cn.gallery.filtershow.imageshow;

/**
 * An image view that draws layers over the image (with room around it) and reports its progress.
 */
public interface ProgressListener {
    /**
     * The caller decides the range; no bounds are enforced here.
     */
    void onProgress(int progress);
}
