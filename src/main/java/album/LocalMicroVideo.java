/*
 * Marks a MediaStore video as a micro video by returning 11 as its item type; loading and
 * thumbnails come from LocalVideo.
 */
package album;

import android.database.Cursor;

import core.GalleryApp;

/**
 * A micro video (shadow type 11).
 */
public class LocalMicroVideo extends LocalVideo {
    public LocalMicroVideo(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    public int getItemType() {
        return 11;
    }
}
