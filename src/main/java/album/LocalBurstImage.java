package album;

import android.database.Cursor;

import core.GalleryApp;

/**
 * A burst shot recorded in the shadow video table (type 8).
 */
public class LocalBurstImage extends LocalVideo {
    public LocalBurstImage(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    public int getItemType() {
        return 8;
    }
}
