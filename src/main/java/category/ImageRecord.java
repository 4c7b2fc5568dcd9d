package category;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A MediaStore image as the classification store knows it: its id and content uri.
 */
public class ImageRecord {
    private final long id;
    private final Uri uri;

    /** An image of the external MediaStore images table, by id. */
    public ImageRecord(long id) {
        this(id, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
    }

    /**
     * This constructor is for images whose uri does not follow from the id.
     */
    public ImageRecord(long id, Uri uri) {
        this.id = id;
        this.uri = uri;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }
}
