package model;

import android.view.View;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;

/**
 * What the pages need to know of the bars the activity lays over the GL view: the height of the
 * header, under which a page's slots start.
 */
public class OverlayHelper {
    private final AbstractGalleryActivity activity;

    public OverlayHelper(AbstractGalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * The header's height in pixels, or 0 while it is hidden or not laid out yet.
     */
    public int getHeight() {
        View header = activity.getHeaderView();
        // A hidden or gone header takes no room, so the slots start at the top.
        if (header == null || header.getVisibility() != View.VISIBLE) {
            return 0;
        }
        // This is 0 until the header has been laid out.
        return header.getHeight();
    }
}
