/*
 * Queries the Android media store for photo and video folders (buckets) and for burst-shot groups,
 * and turns each result row into a BucketEntry, a bucket id, a name or a folder path. Each public
 * query method picks a content URI: the app's local media table when
 * GalleryUtils.canUseLocalMedia() allows it, or the image, video or files table. It then builds
 * either a Bundle of SQL query arguments on API 30 and later, or a selection string that splices
 * GROUP BY and HAVING clauses in through parentheses, and walks the cursor. All methods share the
 * static projections and the SDK-dependent selection strings set up when the class loads. The
 * column indexes each loop reads must stay in step with the projection it passes. BucketEntry
 * objects are equal by bucket id alone, and the deduplication in the files-table loader depends on
 * that.
 */
package album;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryContract;

import app.group.GalleryUtils;
import app.group.Logger;
import app.group.ThreadPool;
import config.AppConfig;
import checks.Assertions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static, and callers pass their own ContentResolver. Of the methods that take a
 * ThreadPool.JobContext, only loadBucketsFromFiles checks it for cancellation.
 */
public class BucketHelper {

    private static final String TAG = "BucketHelper";
    private static final String[] projectionBucketType = new String[]{
            "bucket_id",
            "media_type",
            "bucket_display_name",
    };
    /**
     * Per-bucket summary read by collectBuckets and loadBucketsFromFiles. Index 0 is the bucket
     * id, 1 the newest modification time, 2 the display name and 3 a file path from the group,
     * used to derive the folder path. Index 4 is the total size, which collectBuckets uses to drop
     * empty buckets.
     */
    private static final String[] projectionBucketMaxDate = new String[]{
            "bucket_id",
            "MAX(date_modified)",
            "bucket_display_name",
            "_data",
            "sum(_size)",
    };
    /**
     * Single column read as index 0 by queryBucketName.
     */
    private static final String[] projectionBucketName = new String[]{
            "bucket_display_name",
    };
    /**
     * Grouping passed by collectBuckets as QUERY_ARG_SQL_GROUP_BY; that Bundle path runs only on
     * API 30 and later, where this holds the plain column name.
     */
    private static final String groupBySelection;
    private static final String[] projectionBucketCount = new String[]{
            "bucket_id",
            "MAX(date_modified)",
            "bucket_display_name",
            "COUNT(_id)",
            "_data",
            "_id",
    };
    /**
     * Burst row layout shared by getContinuousBuckets and getBurstBuckets. Their loops read 0
     * display name, 1 date, 2 bucket id, 4 row count of the group, 5 path and 6 id, so reordering
     * these entries breaks both loops.
     */
    private static final String[] projectionBurst = new String[]{
            "_display_name",
            "date_modified",
            "bucket_id",
            "bucket_display_name",
            "COUNT(_id)",
            "_data",
            "_id",
    };
    private static final String burstGroupBySelection;
    private static final String editSelection;
    /**
     * Fallback selection for getBurstBuckets; it needs exactly two selectionArgs for the bucket_id
     * placeholders.
     */
    private static final String burstBucketSelection;
    /**
     * Selection used by getBucketIds on API 28 and below; it has no placeholders and is passed
     * with null selection arguments.
     */
    private static final String burstGroupByBucket;
    private static final String[] projectionBucketEntry = new String[]{
            "bucket_id",
            "bucket_display_name",
            "_data",
            "_id",
    };
    /**
     * isEditedInBucket reads index 3 (_data) from rows queried with this projection.
     */
    public static final String[] projectionImage = new String[]{
            "_id",
            "title",
            "mime_type",
            "_data",
            "bucket_id",
            "bucket_display_name",
    };
    /**
     * getAllBuckets reads from the files table only when this and AppConfig.USE_FILES_URI are both
     * true.
     */
    private static boolean fileTableEnabled = false;

    static {
        // On API 29 and later these strings go into query arguments or carry two bucket_id
        // placeholders. Below 29 they rely on the provider wrapping the selection in parentheses.
        // "1) GROUP BY 1,(1) having (sum(_size)>0" thus becomes WHERE (1) GROUP BY 1,(1) having
        // (sum(_size)>0), grouping by the first projected column.
        if(GalleryUtils.isSdkAtLeast(29)) {
            groupBySelection = "bucket_id";
            // ESCAPE '/' makes "/_" a literal underscore, so this matches display names containing
            // "_EDIT_" anywhere.
            editSelection = "_display_name like '%/_EDIT/_%' ESCAPE '/' and bucket_id in (?,?)";
        }
        else {
            groupBySelection = "1) GROUP BY 1,(1) having (sum(_size)>0";
            editSelection = "1) and _data like '%/_EDIT/_%' ESCAPE '/'  GROUP BY (1";
        }
        if(GalleryUtils.isSdkAtLeast(30)) {
            burstGroupBySelection = "1) and _display_name like '%/_BURST%' ESCAPE '/' and bucket_id in (?,?) GROUP BY (substr(_display_name,1,"+GalleryUtils.getDefaultScaleRatio() + ")";
        }
        else {
            burstGroupBySelection = "1) and bucket_display_name like 'continuous/_IMG/_%' ESCAPE '/'  GROUP BY (1";
        }
        // The number of leading _display_name characters that define a burst group comes from
        // GalleryUtils.getDefaultScaleRatio() and is fixed when the class loads.
        burstBucketSelection = "1) and _display_name like '%/_BURST%' ESCAPE '/' and bucket_id in (?,?) GROUP BY (substr(_display_name,1,"+GalleryUtils.getDefaultScaleRatio() + ")";
        burstGroupByBucket = "1) and _display_name like '%/_BURST%' ESCAPE '/' and bucket_id GROUP BY (substr(_display_name,1,"+GalleryUtils.getDefaultScaleRatio() + ")";
    }
    /**
     * Returns burst groups across all buckets except hidden ones. It returns null when the cursor
     * cannot be opened, when no rows match, or when reading throws, since the exception is logged
     * and swallowed.
     */
    public static BucketEntry[] getContinuousBuckets(ThreadPool.JobContext jc, ContentResolver resolver) {
        Logger.debug(TAG, "getAllContinuousBucketEntry start");
        Cursor cursor;

        boolean useScopedStorage = GalleryUtils.canUseLocalMedia();
        Uri uri = useScopedStorage ? GalleryContract.LocalMediaContract.localMediaUri :
                Images.Media.EXTERNAL_CONTENT_URI;
        // Stays empty when there are no hidden buckets, and then no exclusion term is added to
        // either query.
        String excludeBuckets = "";
        Set<String> buckets = GalleryAppImpl. getInstance() .getThumbnailLoader().getHiddenBuckets();
        if (buckets.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Each hidden id is quoted, escaped and followed by a comma, and deleting the last
            // character drops the final comma. Hidden ids 5 and 9 give bucket_id not in ('5','9'),
            // in the set's iteration order.
            buckets.forEach(s -> appendQuoted(sb, s));
            sb.deleteCharAt(sb.length() - 1);
            excludeBuckets = "bucket_id not in (" + sb.toString() + ")";
        }

        // On API 30 and later against the system image table, the query uses Bundle arguments. The
        // local media table and older releases take the spliced selection string instead.
        if (GalleryUtils.isSdkAtLeast(30) && !useScopedStorage) {
            Bundle queryArgs = new Bundle();
            if (excludeBuckets.length() > 0) {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, excludeBuckets);
            }
            // Rows whose _data values are equal once the last seven characters are dropped form
            // one group. /d/A_BURST001.jpg and /d/A_BURST002.jpg both reduce to /d/A_BURST and
            // count as one burst.
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, "substr(_data,1, length(_data)-7)");
            String burstSelection = "_display_name like '%/_BURST%' ESCAPE '/' ";
            // This put replaces the selection set just above, joining the hidden-bucket exclusion
            // and the "_BURST" name filter with "and".
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, excludeBuckets.length() > 0 ?
                    excludeBuckets + " and " + burstSelection : burstSelection);
            // While the tip is visible, groups are ordered by name descending; otherwise newest
            // first, with the larger _id breaking ties.
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, GalleryAppImpl.getInstance().isTipVisible() ?
                    "MIN(_display_name) desc " : "MIN(date_modified) desc ,MAX(_id) desc ");
            cursor = resolver.query(uri, projectionBurst, queryArgs, null);
        } else {
            StringBuilder selection = new StringBuilder();
            if (excludeBuckets.length() > 0) {
                selection.append(excludeBuckets);
                selection.append(" and ");
            }
            // The leading "1)" and the unclosed "(substr(" depend on the provider's surrounding
            // parentheses, which close the GROUP BY expression.
            selection.append("1) and _display_name like '%/_BURST%' ESCAPE '/'");
            selection.append(" GROUP BY (substr(_data,1,length(_data)-7)");
            cursor = resolver.query(uri, projectionBurst, selection.toString(), null, "MIN(date_modified) desc");
        }
        if (cursor == null) {
            Logger.warning(TAG, "cannot open media database: " + uri);
            return null;
        } else {
            BucketEntry[] continuousEntries = null;

            try {
                if (cursor.getCount() > 0) {
                    String key;
                    long date;
                    int bucketId, count, cover;
                    String cover_path, bucketName;
                    // Keyed by burst prefix plus bucket id, with LinkedHashMap keeping cursor
                    // order, so the SQL sort survives into the result. Group rows for the same
                    // prefix in the same bucket land in one list.
                    Map<String, List<BucketEntry>> mapping = new LinkedHashMap<>();
                    List<BucketEntry> entries;
                    while (cursor.moveToNext()) {
                        bucketName = cursor.getString(0);
                        // A row without a display name yields no burst prefix and is skipped.
                        if (bucketName == null || bucketName.isEmpty()) {
                            continue;
                        }
                        key = GalleryUtils.getBurstPrefixOfName(cursor.getString(0));
                        date = cursor.getLong(1);
                        bucketId = cursor.getInt(2);
                        count = cursor.getInt(4);
                        cover_path = cursor.getString(5);
                        cover = cursor.getInt(6);
                        BucketEntry bucketEntry = new BucketEntry(bucketId,
                                cursor.getString(2));
                        // date_modified is in seconds, so it is multiplied by 1000 to milliseconds
                        // before ItemSource.getStartOfDay.
                        bucketEntry.date = ItemSource.getStartOfDay(1000 * date);
                        bucketEntry.count = count;
                        bucketEntry.coverId = cover;
                        bucketEntry.key = key;
                        // When the path contains the entry name, it is cut at its last slash so
                        // the entry keeps a folder path; otherwise the full path is stored.
                        if (cover_path != null && cover_path.contains(bucketEntry.name)) {
                            cover_path = cover_path.substring(0, cover_path.lastIndexOf("/"));
                        }
                        bucketEntry.path = cover_path;
                        String normalizeKey = key + bucketId;
                        if (!mapping.containsKey(normalizeKey)) {
                            mapping.put(normalizeKey, new ArrayList<>());
                        }
                        entries = mapping.get(normalizeKey);
                        entries.add(bucketEntry);
                    }
                    List<BucketEntry> result = new ArrayList<>();
                    // Each prefix-and-bucket list is collapsed to at most one entry by
                    // mergeBucketEntries.
                    mapping.values().forEach(list ->
                            mergeBucketEntries(result, list));
                    continuousEntries = result.toArray(new BucketEntry[0]);
                }
            } catch (Exception e) {
                Logger.error(TAG, "getAllContinuousBucketEntry", e);
            } finally {
                Assertions.closeQuietly(cursor);
            }
            Logger.debug(TAG, "getAllContinuousBucketEntry end");
            return continuousEntries;
        }
    }

    /**
     * With AppConfig.USE_FILES_URI set, only the files table is asked. Otherwise the image (or
     * local media) table is tried first, then the video table, and "" is returned when neither has
     * a row for the id.
     */
    public static String getBucketDisplayName(ContentResolver resolver, int bucketId) {
        String bucketName;
        if (AppConfig.USE_FILES_URI) {
            bucketName = queryBucketName(resolver, getFilesContentUri(), bucketId);
            if (bucketName != null) {
                return bucketName;
            }
            return "";
        }
        boolean useScopedStorage = GalleryUtils.canUseLocalMedia();
        Uri uri = useScopedStorage? GalleryContract.LocalMediaContract.localMediaUri :
                Images.Media.EXTERNAL_CONTENT_URI;

        bucketName = queryBucketName(resolver, uri, bucketId);
        if (bucketName != null) {
            return bucketName;
        }

        bucketName = queryBucketName(resolver, Video.Media.EXTERNAL_CONTENT_URI, bucketId);
        if (bucketName != null) {
            return bucketName;
        }
        return "";
    }

    /**
     * Asks for at most one row through the limit query parameter and returns its column 0. A null
     * cursor, no matching row or a null name all return null, and callers treat that as a miss and
     * try the next table.
     */
    private static String queryBucketName(ContentResolver resolver, Uri uri, int bucketId) {
        Cursor cursor = resolver.query(uri.buildUpon()
                .appendQueryParameter("limit", "1")
                .build(), projectionBucketName, "bucket_id = ?",
                new String[]{String.valueOf(bucketId)}, null);
        if (cursor == null) {
            return null;
        }
        String bucketName;
        try {
            if (cursor.moveToNext()) {
                bucketName = cursor.getString(0);
                return bucketName;
            }
            bucketName = null;
        } finally {
            Assertions.closeQuietly(cursor);
        }
        return bucketName;
    }

    /**
     * Same fallback order as getBucketDisplayName, without a files-table branch: image or local
     * media table first, then video, then "".
     */
    public static String getBucketDirectory(ContentResolver resolver, int bucketId) {
        boolean useScopedStorage = GalleryUtils.canUseLocalMedia();
        Uri uri = useScopedStorage? GalleryContract.LocalMediaContract.localMediaUri :
                Images.Media.EXTERNAL_CONTENT_URI;
        String directory = queryBucketDirectory(resolver, uri, bucketId);
        if (directory != null) {
            return directory;
        } else {
            directory = queryBucketDirectory(resolver, Video.Media.EXTERNAL_CONTENT_URI, bucketId);
            if (directory != null) {
                return directory;
            } else {
                return "";
            }
        }
    }

    /**
     * Returns the folder of the first matching file with its trailing slash, so /a/b/c.jpg gives
     * /a/b/. A null path or a path without any slash yields null.
     */
    private static String queryBucketDirectory(ContentResolver resolver, Uri uri, int bucketId) {
        Cursor cursor = resolver.query(uri.buildUpon()
                .appendQueryParameter("limit", "1")
                .build(), new String[]{"_data"}, "bucket_id = ?",
                new String[]{String.valueOf(bucketId)}, null);
        if (cursor == null) {
            return null;
        }

        String result;
        try {
            if (!cursor.moveToNext()) {
                result = null;
                return result;
            }
            String filePath = cursor.getString(0);
            int end = filePath != null ? filePath.lastIndexOf("/") : -1;
            if (end == -1) {
                result = null;
                return result;
            }
            String directory = filePath.substring(0, end + 1);
            result = directory;
        } finally {
            Assertions.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Returns burst groups inside the buckets named by selectionArgs, which must hold two values
     * for the bucket_id in (?,?) placeholders. The video table is never swapped for local media.
     * Returns null for a null or empty cursor; exceptions from reading propagate after the cursor
     * is closed.
     */
    public static BucketEntry[] getBurstBuckets(String[] selectionArgs, ThreadPool.JobContext jc, ContentResolver resolver, int mediaTypes) {
        Uri uri;
        boolean useScopedStorage;
        // bit 4 selects video buckets
        if ((mediaTypes & 4) != 0) {
            uri = Video.Media.EXTERNAL_CONTENT_URI;
            useScopedStorage = false;
        }
        else {
            useScopedStorage = GalleryUtils.canUseLocalMedia();
            uri = useScopedStorage? GalleryContract.LocalMediaContract.localMediaUri :
                    Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor cursor;

        if (GalleryUtils.isSdkAtLeast(30) && !useScopedStorage) {

            // Display names that agree in their first lengthV30 characters form one group.
            int lengthV30 = GalleryUtils.getDefaultScaleRatio();

            String group_by = "substr(_display_name,1,"+ lengthV30 + ")";
            // With location enabled, the getScanLog() string follows "_id in" verbatim, so it must
            // already be a parenthesised SQL list.
            String id_selection = GalleryAppImpl. getInstance().isLocationEnabled() ? "_display_name like '%/_BURST%' ESCAPE '/'"
                    +" and bucket_id in (?,?)"
                    + " and _id in " + GalleryAppImpl. getInstance().getScanLog() :
                    "_display_name like '%/_BURST%' ESCAPE '/' and bucket_id in (?,?)";
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, group_by);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, id_selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, GalleryAppImpl.getInstance().isTipVisible() ?
                    "MIN(_display_name) desc " : "MIN(date_modified) desc ,MAX(_id) desc ");
            cursor = resolver.query(uri, projectionBurst, queryArgs, null);
        }
        else {
            // burstBucketSelection uses the parenthesis splice and the same prefix length as the
            // Bundle branch.
            cursor = resolver.query(uri, projectionBurst,
                    burstBucketSelection, selectionArgs,
                    "MIN(date_modified) desc");
        }
        if (cursor == null) {
            Logger.warning(TAG, "cannot open media database: " + uri);
            return null;
        }
        else {
            BucketEntry[] bucketEntries = null;
            try {
                if (cursor.getCount() <= 0) {
                    return bucketEntries;
                } else {
                    String key;
                    long date;
                    int bucketId, count, cover;
                    String cover_path, bucketName;
                    List<BucketEntry> entries = new ArrayList<>();
                    BucketEntry[] finalEntry = new BucketEntry[cursor.getCount()];

                    while(cursor.moveToNext()) {
                        bucketName = cursor.getString(0);
                        if (bucketName == null || bucketName.isEmpty()) {
                            continue;
                        }

                        key = GalleryUtils.getBurstPrefixOfName(cursor.getString(0));
                        date = cursor.getLong(1);
                        bucketId = cursor.getInt(2);
                        count = cursor.getInt(4);
                        cover_path = cursor.getString(5);
                        cover = cursor.getInt(6);
                        BucketEntry bucketEntry = new BucketEntry(bucketId,
                                cursor.getString(2));
                        bucketEntry.date = ItemSource.getStartOfDay(1000 * date);
                        bucketEntry.count = count;
                        bucketEntry.coverId = cover;
                        bucketEntry.key = key;
                        if (cover_path != null && cover_path.contains(bucketEntry.name)) {
                            cover_path = cover_path.substring(0, cover_path.lastIndexOf("/"));
                        }

                        bucketEntry.path = cover_path;
                        // Unlike getContinuousBuckets, no merging happens here; each group row
                        // becomes its own entry, in cursor order.
                        entries.add(bucketEntry);
                    }
                    finalEntry = entries.toArray(new BucketEntry[entries.size()]);
                    bucketEntries = finalEntry;
                }
            } finally {
                Assertions.closeQuietly(cursor);
            }
            return bucketEntries;
        }
    }

    /**
     * Returns the ids of buckets holding burst files. It is a set, so ids repeated across several
     * bursts collapse, and it is never null: a failed query gives an empty set.
     */
    public static Set<Integer> getBucketIds(ContentResolver resolver, int mediaTypes) {
        Set<Integer> bucketIds = new HashSet<>();

        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        if ((mediaTypes & 4) != 0) {
            uri = Video.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor cursor = null;
        // On API 30 and later, the bare "bucket_id" term keeps rows whose bucket id is non-zero
        // and non-null under SQLite's truth rules.
        if (GalleryUtils.isSdkAtLeast(30)) {
            String id_selection = GalleryAppImpl. getInstance().isLocationEnabled() ? "_display_name like '%/_BURST%' ESCAPE '/'"
                    + " and bucket_id"
                    + " and _id in " + GalleryAppImpl. getInstance().getScanLog() :
                    "_display_name like '%/_BURST%' ESCAPE '/' and bucket_id";
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, "substr(_data,1,  length(_data) - 7)");
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, id_selection);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, GalleryAppImpl.getInstance().isTipVisible() ?
                    "MIN(_display_name) desc " : "MIN(date_modified) desc ,MAX(_id) desc ");
            cursor = resolver.query(uri, new String[]{Images.ImageColumns.BUCKET_ID}, queryArgs, null);
        }
        else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            cursor = resolver.query(uri, new String[]{Images.ImageColumns.BUCKET_ID},burstGroupByBucket, null,
                    "MIN(date_modified) desc");
        }
        if (cursor == null) {
            Logger.warning(TAG, "cannot open media database: " + uri);
            return bucketIds;
        }
        else {
            try {
                if (cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                        bucketIds.add(cursor.getInt(0));
                    }
                }
            } finally {
                Assertions.closeQuietly(cursor);
            }
            return bucketIds;
        }
    }

    /**
     * Counts burst members in Java instead of SQL, keyed by burst prefix only. The first row of a
     * prefix supplies bucket, date, cover id and path, and each later row raises count by one.
     * Rows with prefixes p, p and q give entries with counts 2 and 1. The same prefix in both
     * selected buckets merges into one entry.
     */
    public static BucketEntry[] getBurstBucketsByIds(String[] selectionArgs, ThreadPool.JobContext jc, ContentResolver resolver, int mediaTypes) {
        Cursor cursor = null;
        String[] projection = new String[]{
                "_display_name",
                "date_modified",
                "bucket_id",
                "bucket_display_name",
                "_data",
                "_id",
        };
        BucketEntry[] finalEntry = null;
        boolean useScopedStorage = GalleryUtils.canUseLocalMedia();
        Uri uri = useScopedStorage? GalleryContract.LocalMediaContract.localMediaUri :
                Images.Media.EXTERNAL_CONTENT_URI;
        // The video bit overrides the image or local media choice made just above.
        if ((mediaTypes & 4) != 0) {
            uri = Video.Media.EXTERNAL_CONTENT_URI;
        }
        cursor = resolver.query(uri, projection,
                "_display_name like '%/_BURST%' ESCAPE '/' and bucket_id in (?,?)",
                selectionArgs,
                null);
        // HashMap iteration has no fixed order and the query has no sort order, so the returned
        // array is unordered.
        Map<String,BucketEntry> entrymap = new HashMap<String,BucketEntry>();
        List<BucketEntry> entries = new ArrayList<BucketEntry>();
        // A null or empty cursor leaves finalEntry null.
        if (cursor != null && cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                String displayName = cursor.getString(0);
                if (displayName == null || displayName.isEmpty()) {
                    continue;
                }
                String keyname = GalleryUtils.getBurstPrefixOfName(cursor.getString(0));
                long dateTaken = cursor.getLong(1);
                int bucketId = cursor.getInt(2);

                String cover_path = cursor.getString(4);
                int cover_id = cursor.getInt(5);
                if (!entrymap.containsKey(keyname)) {
                    BucketEntry bucketEntry  = new BucketEntry(bucketId,
                            cursor.getString(2));
                    bucketEntry.date = ItemSource.getStartOfDay(1000 * dateTaken);
                    bucketEntry.count = 1;
                    bucketEntry.coverId = cover_id;
                    bucketEntry.key = keyname;
                    if (cover_path != null && cover_path.contains(bucketEntry.name)) {
                        cover_path = cover_path.substring(0, cover_path.lastIndexOf("/"));
                    }

                    bucketEntry.path = cover_path;
                    entrymap.put(keyname,bucketEntry);
                }
                else {
                    BucketEntry bucketEntry = entrymap.get(keyname);
                    bucketEntry.count = bucketEntry.count + 1;
                    entrymap.put(keyname,bucketEntry);
                }
            }
            Set<String> entryset = entrymap.keySet();
            for(String keyname : entryset) {
                entries.add(entrymap.get(keyname));
            }
            finalEntry = entries.toArray(new BucketEntry[entries.size()]);
            cursor.close();
        }
        return finalEntry;
    }

    /**
     * URI of the external volume's files table, which holds images and videos together with a
     * media_type column.
     */
    @TargetApi(11)
    private static Uri getFilesContentUri() {
        return Files.getContentUri("external");
    }

    /**
     * Reports whether addPath is among the rows matched by editSelection, comparing _data
     * case-insensitively. Bit 4 of mediaType selects the video table.
     */
    public static boolean isEditedInBucket(ContentResolver resolver, int mediaType, String addPath, int bucketId) {

        boolean useScopedStorage;
        Uri uri;
        if ((mediaType & 4) != 0) {
            uri = Video.Media.EXTERNAL_CONTENT_URI;
            useScopedStorage = false;
        }
        else {
            useScopedStorage = GalleryUtils.canUseLocalMedia();
            uri = useScopedStorage? GalleryContract.LocalMediaContract.localMediaUri :
                    Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cur = null;
        // On API 29 and later, editSelection filters by _display_name and its first placeholder
        // receives bucketId. Below 29 it filters by _data, has no placeholders and is given no
        // arguments, so bucketId does not narrow that query.
        if (GalleryUtils.isSdkAtLeast(29) && !useScopedStorage) {
            String[] selArgs = new String[]{String.valueOf(bucketId),""};
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, editSelection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selArgs);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, null);
            cur = resolver.query(uri, projectionImage, queryArgs, null);
        }
        else {
            cur = resolver.query(uri, projectionImage, editSelection,
                    GalleryUtils.isSdkAtLeast(29) ? new String[]{String.valueOf(bucketId),""} : null, null);
        }

        // A null cursor is only logged here; the try block below then returns false.
        if (cur == null) {
            Logger.warning(TAG, "cannot open media database: " + uri);
        }
        try {
            if (cur == null || cur.getCount() <= 0) {
                return false;
            }

            String filePath;
            // Walks rows until one's _data equals addPath ignoring case. Running out of rows
            // returns false, and a null addPath never matches, so it also ends in false.
            do {
                if (!cur.moveToNext()) {
                    return false;
                }

                filePath = cur.getString(3);
            } while(addPath == null || !(addPath.equalsIgnoreCase(filePath)));

            return true;
        } finally {
            Assertions.closeQuietly(cur);
        }
    }

    /**
     * Queries the files table for the distinct bucket ids of files whose _data is in imgSet,
     * grouped by the first column through the splice. Returns true as soon as one of those ids,
     * read as a string, is in pics. imgSet follows "in" verbatim and must be a parenthesised SQL
     * list.
     */
    public static boolean hasFileInList(ContentResolver resolver, String imgSet, List<String> pics) {

        String[] projection = new String[]{
                Images.ImageColumns.BUCKET_ID
        };
        String selection = "1) and _data in " + imgSet + " GROUP BY (1";
        Cursor cursor = resolver.query(Files.getContentUri("external"), projection
                , selection, null, null);
        if(cursor == null ) {
            Logger.info(TAG, "query file curosr is null");
            return false;
        }
        boolean isFind = false;
        while(cursor.moveToNext()) {
            if(pics.contains(cursor.getString(0))) {
                isFind = true;
                break;
            }
        }
        cursor.close();
        return isFind;
    }

    /**
     * Appends the item quoted, escaped by GalleryUtils.escapeSqlLiteral, with a trailing comma
     * that getContinuousBuckets strips after the last item.
     */
    private static void appendQuoted(StringBuilder sb, String item) {
        sb.append("'").append(GalleryUtils.escapeSqlLiteral(item)).append("',");
    }

    /**
     * A single row is added as is. Two rows become one entry: the first whose path contains
     * "_COVER", or else the first row, carrying the summed count, so counts 3 and 4 give 7. Lists
     * of any other size add nothing.
     */
    private static void mergeBucketEntries(List<BucketEntry> entries, List<BucketEntry> values) {
        if (values.size() == 1) {
            entries.add(values.get(0));
        } else if (values.size() == 2) {
            BucketEntry entry = null;
            int count = 0;
            for (BucketEntry e : values) {
                if (entry == null && e.path.contains("_COVER")) {
                    entry = e;
                }
                count += e.count;
            }
            if (entry == null) {
                entry = values.get(0);
            }
            entry.count = count;
            entries.add(entry);
        }
    }

    /**
     * get all buckets
     */
    public static BucketEntry[] getAllBuckets(ThreadPool.JobContext jc, ContentResolver resolver, int mediaTypes) {
        // Both flags must be true for the files-table path. Otherwise images and videos are read
        // from their own tables and merged by bucket id.
        if (AppConfig.USE_FILES_URI && fileTableEnabled) {
            //only load bucket from file table
            Logger.debug("kugoubug", "load all bucket from file table ");
            return loadBucketsFromFiles(jc, resolver, mediaTypes);
        } else {
            //load all buckets from image and video tables
            Logger.debug("kugoubug", "load all bucekt from image and video table");
            return loadBucketsFromMedia(jc, resolver, mediaTypes);
        }
    }

    /**
     * Reads one grouped row per bucket from the files table, filtered by media type: bit 2 for
     * images (media_type 1) and bit 4 for videos (media_type 3). Both bits or neither mean both.
     * Returns an empty array for a null cursor and null if jc is cancelled partway through.
     */
    private static BucketEntry[] loadBucketsFromFiles(ThreadPool.JobContext jc, ContentResolver resolver, int mediaTypes) {
        Uri uri = getFilesContentUri();
        boolean includeImage = (mediaTypes & 2) != 0;
        boolean includeVideo = (mediaTypes & 4) != 0;
        String typeSelection;
        if (includeImage && includeVideo) {
            typeSelection = " 1) and media_type in (1,3) GROUP BY 1,(1";
        } else if (includeImage) {
            typeSelection = " 1) and media_type='1' GROUP BY 1,(1";
        } else if (includeVideo) {
            typeSelection = " 1) and media_type='3' GROUP BY 1,(1";
        } else {
            typeSelection = " 1) and media_type in (1,3) GROUP BY 1,(1";
        }
        Cursor cursor = resolver.query(uri, projectionBucketMaxDate, typeSelection, null, "MAX(date_modified) DESC");

        if (cursor == null) {
            Logger.warning("kugoubug", "cannot open local database: " + uri);
            return new BucketEntry[0];
        }
        List<BucketEntry> entryList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int bucketId = cursor.getInt(0);
                String bucketName = cursor.getString(2);
                Logger.debug("kugoubug", "loadBucketEntriesFromFilesTable bucket_id:" + bucketId + " bucket_name:" + bucketName);
                long date = cursor.getLong(1);
                String coverPath = cursor.getString(3);
                // The cover path is cut before its last slash, so /a/b/c.jpg gives /a/b with no
                // trailing slash, unlike queryBucketDirectory.
                if (coverPath != null) {
                    int index = coverPath.lastIndexOf("/");
                    if (index > -1) {
                        coverPath = coverPath.substring(0, index);
                    }
                }
                BucketEntry entry = new BucketEntry(bucketId, bucketName);
                entry.path = coverPath;
                entry.date = ItemSource.getStartOfDay(date * 1000);
                // contains relies on BucketEntry.equals, which compares bucket ids only, so a
                // repeated bucket id keeps the first row's name, path and date.
                if (!entryList.contains(entry)) { // add entry
                    entryList.add(entry);
                }
                // Cancellation is checked after each row, and the cursor is still closed by the
                // finally block.
                if (jc.isCancelled()) return null;
            }
        } finally {
            Assertions.closeQuietly(cursor);
        }
        return entryList.toArray(new BucketEntry[entryList.size()]);
    }

    /**
     * Images (bit 2) and videos (bit 4) go into one map keyed by bucket id, so a folder holding
     * both yields one entry. The array is then sorted newest first. With neither bit set, the
     * result is an empty array.
     */
    private static BucketEntry[] loadBucketsFromMedia(ThreadPool.JobContext jc, ContentResolver resolver, int mediaTypes) {
        HashMap<Integer, BucketEntry> buckets = new HashMap<>(64);

        if ((mediaTypes & 2) != 0) {
            boolean useScopedStorage = GalleryUtils.canUseLocalMedia();
            Uri uri = useScopedStorage? GalleryContract.LocalMediaContract.localMediaUri :
                    Images.Media.EXTERNAL_CONTENT_URI;
            collectBuckets(jc,resolver, uri, buckets);
        }
        if ((mediaTypes & 4) != 0) {
            collectBuckets(jc, resolver, Video.Media.EXTERNAL_CONTENT_URI, buckets);
        }
        BucketEntry[] result = buckets.values().toArray(new BucketEntry[buckets.size()]);
        Set<Integer> buckenIds = buckets.keySet();
        if (buckenIds != null && buckenIds.size() > 0) {
            for (int id : buckenIds
                    ) {
                Logger.debug("kugoubug", "load all bucket from file table :" + id);
            }
        }
        try {
            // Comparing e2 before e1 gives descending date order. A Throwable from sorting is
            // logged, and the array is returned as the sort left it.
            Arrays.sort(result, new Comparator<BucketEntry>() {
                @Override
                public int compare(BucketEntry e1, BucketEntry e2) {
                    return Long.compare(e2.date, e1.date);
                }
            });
        } catch (Throwable t) {
            Logger.error(TAG, "compare exception ", t);
        }
        return result;
    }

    /**
     * Adds or updates one entry per bucket from uri in the shared map. API 30 and later on a
     * system table uses Bundle grouping with HAVING sum(_size)>0. The local media table and older
     * releases use the spliced string, which yields the same grouping by bucket id and the same
     * HAVING.
     */
    private static void collectBuckets(ThreadPool.JobContext jc, ContentResolver resolver, Uri uri, HashMap<Integer, BucketEntry> buckets) {
        Cursor cursor;
        if (GalleryUtils.isSdkAtLeast(30) && !GalleryContract.LocalMediaContract.localMediaUri.equals(uri)) {
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, groupBySelection);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, null);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_HAVING, "sum(_size)>0");
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, null);
            cursor = resolver.query(uri, projectionBucketMaxDate, queryArgs, null);
        }
        else {
            cursor = resolver.query(uri, projectionBucketMaxDate, "1) GROUP BY 1,(1) having (sum(_size)>0",
                    null, null);
        }
        if (cursor == null) {
            Logger.warning(TAG, "cannot open media database: " + uri);
            return;
        }
        try {
            while (cursor.moveToNext()) {
                int bucketId = cursor.getInt(0);
                String bucketName = cursor.getString(2);
                long dateTaken = cursor.getLong(1);
                String cover_path = cursor.getString(3);
                // Column 4 is sum(_size), so this count is a byte total; a bucket totalling zero
                // or less is skipped.
                long count = cursor.getLong(4);
                if (count <= 0) {
                    Logger.info(TAG, "bucked " + bucketName + " is empty");
                    continue;
                }
                // A missing bucket name falls back to the name of the file's parent folder, so
                // /a/Camera/x.jpg gives Camera.
                if (TextUtils.isEmpty(bucketName) && cover_path != null) {
                    File parent = new File(cover_path).getParentFile();
                    if (parent != null) {
                        bucketName = parent.getName();
                    }
                }
                if (cover_path != null) {
                    int index = cover_path.lastIndexOf("/");
                    if (index > -1) {
                        cover_path = cover_path.substring(0, index);
                    }
                }
                // For a bucket already seen from an earlier table, only the date changes, to the
                // later of the two; name and path stay from the first table. An image row on day A
                // and a video row on a later day B leave the date at day B.
                BucketEntry entry = buckets.get(bucketId);
                long newDate;
                if (entry == null) {
                    entry = new BucketEntry(bucketId, bucketName);
                    entry.path = cover_path;
                    entry.date = ItemSource.getStartOfDay(dateTaken * 1000);
                    buckets.put(bucketId, entry);
                    newDate = ItemSource.getStartOfDay(dateTaken * 1000);
                } else {
                    newDate = Math.max(entry.date,
                            ItemSource.getStartOfDay(dateTaken * 1000));
                }
                entry.date = newDate;
            }
        } finally {
            Assertions.closeQuietly(cursor);
        }
    }

    /**
     * One album or burst group as shown in the UI. In the queries above, count, coverId and key
     * are set only by the burst methods, while the bucket loaders fill name, path and date.
     */
    public static class BucketEntry {
        public String name;
        public int bucketId;
        /**
         * Milliseconds returned by ItemSource.getStartOfDay for the row's modification time.
         */
        public long date;
        public int count; // picture count
        public String path;// the path of the bucket
        public String sourceName;
        public boolean shared = false;
        public int score = -1;

        /**
         * _id of the row the burst query returned for the group, used as its cover.
         */
        public int coverId;

        /**
         * Burst name prefix from GalleryUtils.getBurstPrefixOfName, used to group burst rows.
         */
        public String key;
        // The group's system id (group entries), or the "more" slot's type.
        public String title;
        // The app type shown for the folder.
        public int position;
        // True for a folder the user picked to show among the albums.
        public boolean selected;
        // The name prefix of a burst group.
        public String bucketKey;

        /**
         * The second argument is stored as name, not path, after passing through
         * Assertions.ensureNotNull.
         */
        public BucketEntry(int bucketId, String path) {
            this.bucketId = bucketId;
            name = Assertions.ensureNotNull(path);
        }

        /**
         * Equality and hashCode use bucketId alone, so entries for different burst groups in the
         * same bucket are equal. A list's contains or a set treats them as duplicates.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof BucketEntry)) {
                return false;
            }
            BucketEntry entry = (BucketEntry) object;
            return entry.bucketId == bucketId;
        }

        @Override
        public int hashCode() {
            return bucketId;
        }
    }

}
