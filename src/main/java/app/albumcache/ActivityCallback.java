/*
 * A ClickCallback that keeps the GalleryHost passed to its constructor in a public final field.
 */
package app.albumcache;

import com.motorola.cn.gallery.app.GalleryHost;

import callback.ClickCallback;

public final class ActivityCallback implements ClickCallback {

    public final GalleryHost activity;

    public ActivityCallback(GalleryHost activity) {
        this.activity = activity;
    }
}
