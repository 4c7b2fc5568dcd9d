/*
 * Represents a MediaStore image row; the cursor loading is ImageItem2's, and this class fixes the
 * images table as base URI, the image media type and the /local/image/item path its items sit
 * under.
 */
package album;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import core.GalleryApp;

/**
 * A photo on this device (a MediaStore images row), at /local/image/item/<id>.
 */
public class ImageItem extends ImageItem2 {
    public static final Path2 ITEM_PATH = Path2.fromString("/local/image/item");
    public static final String[] PROJECTION = COLUMNS;

    public ImageItem(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    protected Uri getBaseUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }
}
