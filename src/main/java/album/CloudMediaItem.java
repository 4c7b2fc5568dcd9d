/*
 * Cloud media item that reuses LocalVideo's cursor-based construction but reports item type 18.
 */
package album;

import android.database.Cursor;

import core.GalleryApp;

public class CloudMediaItem extends LocalVideo {
    public CloudMediaItem(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    public int getItemType() {
        return 18;
    }
}
