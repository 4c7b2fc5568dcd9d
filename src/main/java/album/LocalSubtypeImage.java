package album;

import android.database.Cursor;

import core.GalleryApp;

/**
 * An item of a special subtype (shadow type 6).
 */
public class LocalSubtypeImage extends LocalVideo {
    public LocalSubtypeImage(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    public int getItemType() {
        // 6 is also the value of MEDIA_TYPE_ALL, so a test against that matches this type.
        return 6;
    }
}
