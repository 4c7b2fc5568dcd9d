/*
 * Reads every image id from the external MediaStore in a single query and returns them in cursor
 * order, each paired with the content URI built from that id. The cursor is closed by
 * try-with-resources on every path, including the exception.
 */
package app.classify;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import category.ImageRecord;

/**
 * Lists the images of the external MediaStore.
 */
public final class MediaStoreQuery {

    private MediaStoreQuery() {
    }

    /**
     * Every image in MediaStore, by id and content uri.
     * @throws IllegalStateException if MediaStore gives no cursor
     */
    public static List<ImageRecord> query(Context context) {
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(base, new String[]{MediaStore.Images.Media._ID},
                null, null, null)) {
            if (cursor == null) {
                throw new IllegalStateException("no cursor for " + base);
            }
            // getCount only sizes the list up front.
            List<ImageRecord> images = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Id 42 yields the external images content URI with /42 appended.
                images.add(new ImageRecord(id, ContentUris.withAppendedId(base, id)));
            }
            return images;
        }
    }
}
