package album;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import app.group.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The albums that the user hides in settings. They are kept as folder paths in the app's
 * preferences; the album lists, the search results and the cloud "all" album leave them out.
 */
public class ThumbnailLoader {
    private static final String PREFS = "hidden_albums";
    private static final String KEY_PATHS = "paths";
    // BucketHelper's media type bits for images and videos.
    private static final int IMAGES_AND_VIDEOS = 2 | 4;

    private final Context context;

    public ThumbnailLoader(Context context) {
        // Keeps the application context when there is one, so a long-held loader does not keep an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * MediaStore's bucket id of a folder: the hash of its lower-cased path.
     */
    private static int bucketIdOf(String path) {
        // Locale.ROOT keeps the lower-casing the same in every device language. A locale-dependent
        // result would change the hash and miss the bucket.
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Every album folder on the device, hidden or not, by bucket id.
     */
    public HashMap<Integer, BucketHelper.BucketEntry> getAllBuckets() {
        HashMap<Integer, BucketHelper.BucketEntry> result = new HashMap<>();
        BucketHelper.BucketEntry[] entries = BucketHelper.getAllBuckets(ThreadPool.EMPTY_CONTEXT,
                context.getContentResolver(), IMAGES_AND_VIDEOS);
        if (entries != null) {
            for (BucketHelper.BucketEntry entry : entries) {
                // When a bucket id repeats, the last entry wins.
                result.put(entry.bucketId, entry);
            }
        }
        return result;
    }

    /**
     * The folder paths of the hidden albums.
     */
    public synchronized HashSet<String> getHiddenAlbums() {
        // Copied, because the set SharedPreferences returns must not be modified. It is empty when
        // nothing is hidden.
        return new HashSet<>(prefs().getStringSet(KEY_PATHS, new HashSet<>()));
    }

    /**
     * The bucket ids of the hidden albums, as strings.
     */
    public HashSet<String> getHiddenBuckets() {
        HashSet<String> ids = new HashSet<>();
        for (String path : getHiddenAlbums()) {
            ids.add(String.valueOf(bucketIdOf(path)));
        }
        return ids;
    }

    /**
     * Hides or shows the album of the given bucket, then tells the media observers so that the
     * album lists reload. An unknown bucket changes nothing.
     */
    public void setAlbumHidden(int bucketId, boolean hidden) {
        // The bucket query runs before the lock is taken, so it does not hold up other calls.
        BucketHelper.BucketEntry entry = getAllBuckets().get(bucketId);
        if (entry == null || entry.path == null) {
            return;
        }
        // Read, change and write happen under one lock, so two calls on this loader cannot
        // overwrite each other's change.
        synchronized (this) {
            HashSet<String> paths = getHiddenAlbums();
            boolean changed = hidden ? paths.add(entry.path) : paths.remove(entry.path);
            // Hiding a hidden album or showing a shown one writes nothing and notifies no one.
            if (!changed) {
                return;
            }
            // Stores a fresh set rather than the instance preferences returned, and apply writes
            // it in the background.
            prefs().edit().putStringSet(KEY_PATHS, paths).apply();
        }
        // Both image and video observers are told, since an album can hold either kind.
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        context.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * The entries whose bucket is not hidden, in their order; null stays null.
     */
    public BucketHelper.BucketEntry[] filterBucketEntries(BucketHelper.BucketEntry[] entries) {
        if (entries == null) {
            return null;
        }
        // Ids are compared as strings, the form getHiddenBuckets gives them in.
        Set<String> hidden = getHiddenBuckets();
        if (hidden.isEmpty()) {
            // With nothing hidden, the same array is returned, not a copy.
            return entries;
        }
        List<BucketHelper.BucketEntry> kept = new ArrayList<>(entries.length);
        for (BucketHelper.BucketEntry entry : entries) {
            if (!hidden.contains(String.valueOf(entry.bucketId))) {
                kept.add(entry);
            }
        }
        return kept.toArray(new BucketHelper.BucketEntry[0]);
    }
}
