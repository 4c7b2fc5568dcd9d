/*
 * Marks a MediaStore video as a panorama video by returning 19 as its item type; the rest comes
 * from LocalVideo.
 */
package album;

import android.database.Cursor;

import core.GalleryApp;

/**
 * A panorama video (shadow type 19).
 */
public class LocalPanoramaVideo extends LocalVideo {
    public LocalPanoramaVideo(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    public int getItemType() {
        return 19;
    }
}
