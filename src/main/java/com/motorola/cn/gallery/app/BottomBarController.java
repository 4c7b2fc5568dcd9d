package com.motorola.cn.gallery.app;

import android.view.View;

import com.motorola.cn.gallery.R;

/**
 * Shows and hides the activity's footer, the bar that holds the bottom tabs, for the page on top.
 */
public class BottomBarController {

    /**
     * A page that the footer reports to.
     */
    public interface Callback {
    }

    private final AbstractGalleryActivity activity;
    private View footer;
    private Callback callback;
    /**
     * The wanted visibility is kept so that refresh applies it to a newly found footer.
     */
    private boolean visible = true;

    public BottomBarController(AbstractGalleryActivity activity) {
        this.activity = activity;
        refresh();
    }

    /**
     * Finds the footer again, after the activity inflated its bars anew.
     */
    public void refresh() {
        // Without a footer, setVisible only records the wish and getHeight is 0.
        footer = activity.findViewById(R.id.footer);
        setVisible(visible);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public int getHeight() {
        // A hidden or absent footer takes no height.
        return footer == null || !visible ? 0 : footer.getHeight();
    }

    /**
     * The footer stays while the page scrolls; it is hidden only through setVisible.
     */
    public void onScrollStateChanged(int state) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
