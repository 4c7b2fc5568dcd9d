package saving;

import android.content.Context;
import android.net.Uri;

import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;

import render.RenderParams;

/**
 * Restores an earlier edit of the photo: the photo it was made from and its filter stack, where
 * the photo carries them.
 */
public class EditStateLoader {
    /**
     * This is a plain holder; nothing here fills it or checks its fields for null.
     */
    public static class Result {
        public Uri uri;
        public RenderParams preset;
    }

    /**
     * The photo's stored edit state, or null when it has none. This editor saves plain JPEGs with
     * no edit state in them, so photos it saved open as they are.
     */
    public static Result load(Context context, FilterPreviewHolder host, Uri uri) {
        // Always returns null whatever the arguments; none of them is read.
        return null;
    }
}
