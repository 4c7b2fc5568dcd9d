/*
 * Runs keyword searches for albums off the main thread and strips out media from hidden buckets
 * before reporting. search hands a non-empty key to a pooled background task that calls the
 * subclass's load, filters the result and passes it to the listener, while an empty key only
 * clears the listener. Filtering splits each album's items by media type, asks MediaStore which
 * ids lie outside the hidden buckets, and rebuilds the album with just those items.
 */
package app.localmedia;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import app.group.GalleryUtils;
import app.label.Album;
import category.ImageRecord;

public abstract class SearchDataLoader {

    private ResultListener listener;

    /**
     * Called on a background thread with a one-element array holding the search key.
     */
    public abstract List<Album> load(String[] keywords);

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public final void search(String key) {
        if (TextUtils.isEmpty(key)) {
            if (listener != null)
                listener.clear();
        } else {
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
        }
    }

    public interface ResultListener {
        void onResult(List<Album> results, String keyword);

        void clear();
    }

    private class LoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            var results = load(params);
            results = filterHiddenBuckets(results);
            // The listener runs on the background thread, not the main thread, so it must pass any
            // UI work over itself.
            if (listener != null) {
                listener.onResult(results, params[0]);
            }
            return null;
        }
    }

    /**
     * Returns the input list itself when no bucket is hidden; otherwise a new list of rebuilt
     * albums, leaving out albums that keep no items.
     */
    public static List<Album> filterHiddenBuckets(List<Album> source) {
        var thumbnailLoader = GalleryAppImpl.getInstance().getThumbnailLoader();
        var hidden = thumbnailLoader.getHiddenBuckets();
        if (hidden.size() == 0)
            return source;
        List<Album> filtered = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        hidden.forEach((Consumer<String>) k -> appendQuoted(sb, k));
        // Drops the trailing comma left by appendQuoted; hidden is non-empty here, so there is one
        // to drop.
        sb.deleteCharAt(sb.length() - 1);
        // For example, two hidden buckets yield bucket_id not in ('id1','id2') with each id taken
        // from GalleryUtils.getBucketId of the bucket path.
        String selection = "bucket_id not in (" + sb.toString() + ") ";
        source.forEach(a -> {
            var ret = filterItem(a, selection);
            if (ret != null)
                filtered.add(ret);
        });
        return filtered;
    }

    private static void appendQuoted(StringBuilder sb, String s) {
        sb.append("'");
        sb.append(GalleryUtils.getBucketId(s));
        sb.append("',");
    }

    private static void groupByMediaType(HashMap<String, List<Long>> m, ImageRecord item) {
        if (item.getUri().toString().contains("images"))
            m.get("images").add(item.getId());
        else
            m.get("video").add(item.getId());
    }

    /**
     * Skips the query for an empty id list, so an album holding only images never queries the
     * video table.
     */
    private static void collectIds(HashSet<Long> ids, String selection, String mediaType, List<Long> temp) {
        if(temp.size() == 0)
            return;
        var matching = queryMatchingIds(mediaType, temp, selection);
        ids.addAll(matching);
    }

    private static void keepMatching(HashSet<Long> ids, Album a, ImageRecord i) {
        if (ids.contains(i.getId()))
            a.addItem(i);
    }

    /**
     * Returns null when no item passes, so the caller drops the album; the new album keeps name,
     * title and search text but only items whose ids came back.
     */
    private static Album filterItem(final Album album, String sourceFilter) {
        final HashMap<String, List<Long>> m = new HashMap<>();
        m.put("images", new ArrayList<>());
        m.put("video", new ArrayList<>());
        album.getItems().forEach(i -> {
            groupByMediaType(m, i);
        });
        final HashSet<Long> ret = new HashSet<>();
        m.forEach((k, v) -> collectIds(ret, sourceFilter, k, v));
        if (ret.size() == 0) {
            Log.d("SearchCommonDataLoader", album.getName() + "totally filter");
            return null;
        }
        var a = new Album(album.getName());
        a.setTitle(album.getTitle());
        a.setSearchText(album.getSearchText());
        album.getItems().forEach(i -> keepMatching(ret, a, i));
        Log.d("SearchCommonDataLoader", album.getName() + " " + album.getItems().size() + " filter to " + ret.size());
        return a;
    }

    private static void appendId(StringBuilder sb, Long id) {
        sb.append(id);
        sb.append(",");
    }

    /**
     * Returns the subset of ids that MediaStore reports under the given selection, querying the
     * images or the video table by mediaType.
     */
    private static HashSet<Long> queryMatchingIds(String mediaType, List<Long> ids, String stringSelection) {
        var ret = new HashSet<Long>();
        String selection = stringSelection + "  and _id in ";
        int count = ids.size();
        int splitSize = 10000;
        // The ids are queried in batches to keep the selection bounded
        int splitCount = count / splitSize + (count % splitSize != 0 ? 1 : 0);
        for (int i = 0; i < splitCount; i++) {
            int to = (i + 1) * splitSize;
            int from = i * splitSize;
            List<Long> batch;
            if (to < count)
                batch = ids.subList(from, to);
            else
                batch = ids.subList(from, count);

            StringBuilder sb = new StringBuilder();
            sb.append("(");
            batch.forEach(id -> appendId(sb, id));
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");

            // Only the _ID column is fetched; the selection ANDs the hidden-bucket filter with
            // this batch's id list.
            try (Cursor cursor = GalleryAppImpl.getInstance().getContentResolver().query("images".equals(mediaType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Files.FileColumns._ID}, selection + sb.toString(), null, null, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ret.add(cursor.getLong(0));
                    }
                }
            } catch (SQLException e) {
                Log.e("SearchCommonDataLoader", "filterHiddenPhotos " + e.toString());
                // On an SQL error the ids gathered from earlier batches are returned and later
                // batches are skipped.
                return ret;
            }
        }
        return ret;
    }

}
