/*
 * Removes from an array of folder entries those whose bucket id appears in whites table rows
 * marked from_lesafe=1 and is_white=1. It makes one content resolver query per call and returns a
 * new array that keeps the original order.
 */
package lesafe;

import android.content.ContentResolver;
import android.database.Cursor;

import com.motorola.cn.gallery.database.GalleryContract;

import java.util.ArrayList;
import java.util.HashSet;

import album.BucketHelper;

/**
 * Leaves out of a folder list the folders that the Lesafe private space has taken in: rows of
 * the whites table with from_lesafe=1 that are still white.
 */
public class LesafeFilter {
    private LesafeFilter() {
    }

    public static BucketHelper.BucketEntry[] filterLesafeItems(ContentResolver resolver,
                                                               BucketHelper.BucketEntry[] entries) {
        // Null or empty input comes back as the same object, and no query is made.
        if (entries == null || entries.length == 0) {
            return entries;
        }
        HashSet<Integer> hidden = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryContract.WhitesContract.whitesUri, new String[]{"bucket_id"},
                    "from_lesafe=1 and is_white=1", null, null);
            while (cursor != null && cursor.moveToNext()) {
                hidden.add(cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no hidden ids, the input array itself is returned, not a copy.
        if (hidden.isEmpty()) {
            return entries;
        }
        ArrayList<BucketHelper.BucketEntry> kept = new ArrayList<>();
        for (BucketHelper.BucketEntry entry : entries) {
            if (!hidden.contains(entry.bucketId)) {
                kept.add(entry);
            }
        }
        return kept.toArray(new BucketHelper.BucketEntry[0]);
    }
}
