/*
 * Presents several MediaSet sources as one album whose items are merged in the order of a supplied
 * comparator. It also builds day, month and year entries that count the photos, videos, cloud
 * items and burst buckets in each period. Items are read through per-source BlockCache windows and
 * a k-way merge in loadItemRange, which records the position of every source each BLOCK_SIZE
 * merged items in blockStarts and keeps each merged item in loadedItems. reload reloads every
 * source; on a change, a date change or a forced reload it resets the caches and submits a
 * TimeEntryLoader, which queries per-day counts, merges them, folds in bucket entries and hands
 * BurstAlbums to the last source. onFutureDone stores the loader's lists and notifies listeners,
 * and the next reload publishes them and bumps the data version, so the entry lists stay null
 * between those two calls.
 */
package app.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.database.GalleryContract;

import album.ActivityState;
import album.MediaItem;
import album.BucketHelper;
import album.BurstAlbum;
import album.CloudAlbum;
import album.DataManager;
import album.EmptyMediaItem;
import album.ImageItem;
import album.ItemSource;
import album.LocalAlbum;
import album.LocalAlbumSet;
import album.LocalVideo;
import album.MediaObject;
import album.MediaSet;
import album.Path2;

import app.group.Constants;
import app.group.Future;
import app.group.FutureListener;
import app.group.GalleryUtils;
import app.group.Logger;
import app.group.ThreadPool;
import app.listlayout.TimeScale;

import config.AppConfig;
import core.GalleryApp;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Listens to its own sources as an ActivityState and receives the TimeEntryLoader result as a
 * FutureListener; both paths end in notifyContentChanged.
 */
public class LocalTimeMergeAlbum extends MediaSet implements ActivityState,
        FutureListener<List<List<ItemSource.ItemInfo>>> {
    private static final String TAG = "LocalTimeMergeAlbum";
    /**
     * Size of one source read window in BlockCache and the spacing of merge checkpoints in
     * blockStarts, so one checkpoint is stored every 64 merged positions.
     */
    private static int BLOCK_SIZE = 64;
    /**
     * Decides which source head is emitted next in loadItemRange: the head that compares lowest
     * wins, and ties go to the lowest source index because the test is a strict less-than.
     */
    private final Comparator<MediaItem> itemComparator;

    /**
     * The last element is cast to LocalTimeContinuousAlbumSet in the constructor and in
     * TimeEntryLoader, so that slot must always hold one; reload may swap other slots for camera
     * albums.
     */
    private MediaSet sources[];
    /**
     * Parallel to sources by index; a slot stays null when its source is null, and loadItemRange
     * then never reads a head for it.
     */
    private BlockCache caches[];

    private LocalTimeContinuousAlbumSet localSource;
    /**
     * Only the future stored here is accepted by onFutureDone; a reload that submits a new loader
     * makes any earlier result be ignored.
     */
    private Future<List<List<ItemSource.ItemInfo>>> loadTask;
    /**
     * Written by onFutureDone on the executor's callback and consumed and reset to null by reload;
     * index 0 holds days, 1 months and 2 years.
     */
    private List<List<ItemSource.ItemInfo>> loadedEntries;

    /**
     * Set by initCaches to -1 when there are sources and 0 when there are none; only read through
     * getCursorIndex.
     */
    private int cursorIndex;
    /**
     * Maps a merged index that is a multiple of BLOCK_SIZE to the read position of every source at
     * that index; key 0 always maps to all zeros after a reset, which lets loadItemRange start a
     * merge anywhere without replaying from the start.
     */
    private TreeMap<Integer, int[]> blockStarts = new TreeMap<>();
    /**
     * Merged index to item for every position loadItemRange has passed, including positions before
     * the requested start; getMediaItems serves a leading run of these without merging again.
     */
    private HashMap<Integer, MediaItem> loadedItems = new HashMap<>();
    /**
     * Guards reads and the onFutureDone write of loading, so isLoading sees the end of a load.
     */
    private Object lock = new Object();
    private volatile boolean loading;
    private boolean mYearGrouping = true;
    private int bucketId;
    private GalleryApp context;

    private final Handler mainHandler;
    /**
     * Folded into every bucket_id filter in the SQL selections; stays -1 until reload first sees
     * an external sdcard path and derives it from that path's DCIM/Camera folder.
     */
    private volatile int cameraBucketId = -1;
    private volatile int panoramaBucketId = -1;
    private String name;
    /**
     * Last external sdcard path seen by reload; a different path (compared ignoring case) triggers
     * the camera bucket recomputation and source swap.
     */
    private String sdcardPath;

    /**
     * Requires a non-empty sources array whose last element is a LocalTimeContinuousAlbumSet,
     * otherwise the cast below throws; the main-looper handler is built from the given context.
     */
    public LocalTimeMergeAlbum(Path2 path, Comparator<MediaItem> comparator, MediaSet[] sources, int bucketId,
            GalleryApp context) {
        super(path, -1L);
        Logger.info(TAG, "LocalTimeMergeAlbum onCreate ********************************");
        this.itemComparator = comparator;
        this.sources = sources;
        this.localSource = (LocalTimeContinuousAlbumSet) sources[sources.length - 1];
        this.bucketId = bucketId;
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
        // The album observes every source, and it forwards source changes through onContentDirty.
        for (MediaSet source : this.sources) {
            source.addContentListener(this);
        }
    }

    /**
     * One-shot flag: reload treats it as a change, then clears it through setForceReload(false)
     * before starting the loader.
     */
    private boolean forceReload = false;

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Looks up the shared "empty" child of the image item path in the DataManager and only
     * constructs a new EmptyMediaItem when none is registered there, so getCoverItem always
     * returns a non-null item.
     */
    private MediaItem createEmptyItem() {
        Path2 emptyItemPath = ImageItem.ITEM_PATH.getChild("empty");
        MediaItem emptyItem = (MediaItem) context.getDataManager().getMediaObject(emptyItemPath);
        if (emptyItem == null) {
            emptyItem = new EmptyMediaItem(emptyItemPath);
        }
        return emptyItem;
    }

    /**
     * Uses the equals of the second argument, which in containsAllSources is the album's own
     * source, so that source's equality rule decides.
     */
    private static boolean isSameSource(MediaSet source1, MediaSet source2) {
        return source2.equals(source1);
    }

    //按天对比，比较时取了每一天的起始时间，按降序排列
    private static class TimeEntryComparator implements Comparator<TimeBucket> {
        /**
         * Returns 1 when o1 starts earlier, so a sort puts later days first; two buckets with the
         * same start still get -1, and their relative order then comes from the sort itself.
         */
        @Override
        public int compare(TimeBucket o1, TimeBucket o2) {
            return o1.startTime < o2.startTime ? 1 : -1;
        }
    }
    private  final Comparator<TimeBucket> entryComparator = new TimeEntryComparator();

    /**
     * Holds one softly referenced window of up to BLOCK_SIZE items from one source, so a
     * sequential merge reads each source in blocks rather than item by item; the garbage collector
     * may drop the window, which simply forces a refetch.
     */
    private static class BlockCache {
        private MediaSet source;
        private int blockStart;
        private SoftReference<ArrayList<? extends MediaItem>> cachedBlock;

        public BlockCache(MediaSet source) {
            this.source = source;
        }

        /**
         * Returns the source item at absolute position pos, or null when the source has no item
         * there, which is how loadItemRange learns that a source is exhausted.
         */
        public synchronized MediaItem getItem(int pos, MediaSet.CancelSignal cancelSignal) {
            boolean stale = true;
            ArrayList<? extends MediaItem> items = null;
            // A hit needs pos strictly after blockStart and inside the window: with blockStart 64,
            // positions 65 to 127 come from memory, while 64 itself or 128 refetch a window
            // starting at pos.
            if (cachedBlock != null && pos > blockStart && pos < blockStart + BLOCK_SIZE) {
                items = cachedBlock.get();
                if (items != null) {
                    stale = false;
                }
            }

            // In landscape mode a cloud source yields no items at all, so the merge runs over
            // local sources only; getTotalMediaItemCount and getCloudItemCount leave cloud counts
            // out under the same flag.
            if (GalleryAppImpl.getInstance().isLandscapeFlag() && source instanceof CloudAlbum) {
                return null;
            }

            // The new window always starts at the requested position, so after a refetch the
            // offset below is 0.
            if (stale) {
                items = source.getMediaItems(pos, LocalTimeMergeAlbum.BLOCK_SIZE, cancelSignal);
                cachedBlock = new SoftReference<ArrayList<? extends MediaItem>>(items);
                blockStart = pos;
            }
            // Converts to an index inside the window; a short last block (fewer than BLOCK_SIZE
            // items) yields null past its end.
            pos -= blockStart;
            if (pos < 0 || pos >= items.size()) {
                return null;
            }
            return items.get(pos);
        }

        public synchronized void clear() {
            cachedBlock = null;
        }
    }

    /**
     * Returns one TimeBucket per local day with the row count, the concatenated ids and display
     * names, using one grouped SQL query and, for videos, a second per-row query for rows without
     * a time.
     */
    private synchronized ArrayList<TimeBucket> queryTimeEntries(boolean isPhoto, boolean isLocalAlbum) {
        //filter specified bucket
        ContentResolver resolver = context.getContentResolver();
        // Photos group on date_modified, which is in seconds, and videos on datetaken, which is in
        // milliseconds; TIME_PARAM divides the video value by 1000 so both feed SQLite date() as
        // unix seconds.
        String timeParamName = isPhoto ? "date_modified" : "datetaken";
        String saveTimeParamName = isPhoto ? "datetaken" : "date_modified";
        Uri imageUri = isLocalAlbum ? GalleryContract.LocalMediaContract.localMediaUri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = isPhoto ? imageUri : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // On Android R and later the count is over _id rather than *.
        String COUNT = (GalleryUtils.isSdkAtLeast(Build.VERSION_CODES.R)) ? "_id" : "*";
        // For a photo the grouping key is date(date_modified,'unixepoch','localtime'), one value
        // per local calendar day, also used for the descending sort.
        String TIME_PARAM = (isPhoto) ?
                "date(" + timeParamName + ",'unixepoch', 'localtime')" :
                "date(" + timeParamName + "/1000,'unixepoch', 'localtime')";
        // Columns read below: 0 the row count, 1 the earliest time, 2 the ids, 3 the display
        // names; column 4 is never read.
        final String[] COUNT_PROJECTION = {
                "count(" + COUNT + ")", "min(" + timeParamName + ")", "group_concat(_id)", "group_concat(_display_name)",
                "min(" + (isPhoto ? timeParamName : saveTimeParamName) + ")"
        };

        String selection_android_r = "_size>0" +
                "  and _data not like '%/_BURST%' ESCAPE '/'" +
                " and bucket_id in (" + Constants.SPECIAL_BUCKET_1 + "," + cameraBucketId +
                "," + Constants.SPECIAL_BUCKET_2 + "," + Constants.SPECIAL_BUCKET_3 +
                "," + Constants.SPECIAL_BUCKET_4 + "," + Constants.SPECIAL_BUCKET_5 + ")";

        String selection;
        // On Android R and later for MediaStore the GROUP BY goes in query arguments; otherwise
        // the grouping is spliced into the selection string, which ends in "group by (" and gets
        // TIME_PARAM appended in the query call.
        if (GalleryUtils.isSdkAtLeast(Build.VERSION_CODES.R) && !isLocalAlbum) {
            selection = selection_android_r;
        } else {
            // closes the provider's selection and appends the grouping expression
            selection = "1 ) and _size>0" +
                    "  and _data not like '%/_BURST%' ESCAPE '/'" +
                    " and bucket_id in (" + Constants.SPECIAL_BUCKET_1 + "," + cameraBucketId +
                    "," + Constants.SPECIAL_BUCKET_2 + "," + Constants.SPECIAL_BUCKET_3 +
                    "," + Constants.SPECIAL_BUCKET_4 + "," + Constants.SPECIAL_BUCKET_5 + ") group by (";
        }
        String sortOrder = TIME_PARAM + " desc";
        Cursor cursor;

        if (GalleryUtils.isSdkAtLeast(Build.VERSION_CODES.R) && !isLocalAlbum) {
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, TIME_PARAM);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            cursor = resolver.query(uri, COUNT_PROJECTION, queryArgs, null);
        } else {
            cursor = resolver.query(uri, COUNT_PROJECTION, selection + TIME_PARAM, null, sortOrder);
        }

        ArrayList<TimeBucket> entries = new ArrayList<>();
        boolean hasNullTime = false;
        int countToatal = 0;
        ArrayList<Long> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int countIns = cursor.getInt(0);
                long time = cursor.getLong(1);
                // Converts the earliest time to milliseconds before taking the start of day: a
                // photo time of 1700000000 seconds becomes 1700000000000 ms, while a video time is
                // already in milliseconds and is multiplied by 1.
                long startTime = ItemSource.getStartOfDay(time * (isPhoto ? 1000 : 1));
                String latlongTemp = cursor.getString(2);
                String displayName = cursor.getString(3);
                if (time == 0) { // rows without a time value
                    hasNullTime = true;
                } else {
                    //如果不包含当前时间，则添加
                    if (!list.contains(startTime)) {
                        list.add(startTime);
                        TimeBucket timeEntry = new TimeBucket(startTime, countIns);
                        timeEntry.ids = latlongTemp;
                        timeEntry.displayNames = displayName;
                        entries.add(timeEntry);
                        countToatal += timeEntry.count;
                        Logger.debug("timeCountdisplayname", "displayNames : " + displayName );
                        Logger.debug("timeCountdisplayname", "countToatal : " + countToatal + " time : " + startTime);
                    } else {
                        // Two SQL groups can map to the same start of day; their counts are added
                        // to the bucket already created, and that bucket keeps its first ids and
                        // display names.
                        for (TimeBucket t : entries) {
                            if (t.startTime == startTime) {
                                t.count += countIns;
                                break;
                            }
                        }
                    }

                }
            }
            cursor.close();
            Log.d(TAG, "getTimeEntryCount total: " + countToatal);
        }

        // Video rows with no datetaken form a group whose min is read as 0; those rows are fetched
        // one by one and each adds 1 to the bucket of its own day.
        if (!isPhoto && hasNullTime) {
            String latlongTemp;
            String displayName;

            String selection2 = "_size>0" +
                    "  and " + timeParamName + " is null" +
                    " and _data not like '%/_BURST%' ESCAPE '/'" +
                    " and bucket_id in (" + Constants.SPECIAL_BUCKET_1 + "," + cameraBucketId +
                    "," + Constants.SPECIAL_BUCKET_2 + "," + Constants.SPECIAL_BUCKET_3 +
                    "," + Constants.SPECIAL_BUCKET_4 + "," + Constants.SPECIAL_BUCKET_5 + ")";

            Cursor cursor2 = resolver.query(uri, LocalVideo.PROJECTION, selection2, null, null);
            if (cursor2 != null) {
                while (cursor2.moveToNext()) {
                    // Column 7 of LocalVideo.PROJECTION is taken as a time in seconds, scaled to
                    // milliseconds, and column 16 as the display name.
                    long time = cursor2.getLong(7);
                    long startTime = ItemSource.getStartOfDay(time * 1000);
                    latlongTemp = cursor2.getString(0);
                    displayName = cursor2.getString(16);
                    if (!list.contains(startTime)) {
                        list.add(startTime);
                        TimeBucket timeEntry = new TimeBucket(startTime, 1);
                        timeEntry.ids = latlongTemp;
                        timeEntry.displayNames = displayName;
                        entries.add(timeEntry);
                        countToatal += timeEntry.count;
                        Logger.debug("timeCountdisplayname", "displayNames1 : " + displayName);
                        Logger.debug("timeCountdisplayname", "countToatal1 : " + countToatal + " time : " + startTime);

                    } else {
                        for (TimeBucket t : entries) {
                            if (t.startTime == startTime) {
                                t.count += 1;
                                countToatal += 1;
                                Logger.debug("timeCountdisplayname", "displayNames2 : " + displayName);
                                Logger.debug("timeCountdisplayname", "countToatal2 : " + countToatal + " time : " + startTime);
                                break;
                            }
                        }
                    }
                }
                cursor2.close();
                Log.d(TAG, "getTimeEntryCount total video: " + countToatal);
            }
        }
        return entries;

    }

    /**
     * Variant for SDK 29 that reads date_modified, _id and _display_name for every matching row
     * and counts rows per start of day in memory instead of grouping in SQL.
     */
    private ArrayList<TimeBucket> queryTimeEntriesApi29(boolean isPhoto) {
        //filter specified bucket
        String selection_android_r = "_size>0" +
                "  and _data not like '%/_BURST%' ESCAPE '/'" +
                " and (bucket_id=" + Constants.SPECIAL_BUCKET_1 +
                " or bucket_id=" + cameraBucketId +
                " or bucket_id=" + Constants.SPECIAL_BUCKET_2 +
                " or bucket_id=" + Constants.SPECIAL_BUCKET_3 +
                " or bucket_id=" + Constants.SPECIAL_BUCKET_4 +
                " or bucket_id=" + Constants.SPECIAL_BUCKET_5 + ")";

        ContentResolver resolver = context.getContentResolver();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = isPhoto ? imageUri : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = resolver.query(uri, IMAGE_PROJECTION_MODIFY_TIME, selection_android_r, null, null);

        ArrayList<TimeBucket> entries = new ArrayList<>();
        HashMap<Long, TimeBucket> hashMap = new HashMap<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long time = cursor.getLong(0);
                long startTime = ItemSource.getStartOfDay(time * 1000);
                String id = cursor.getString(1);
                String displayname = cursor.getString(2);
                // The first row of a day sets the bucket's single id and name; later rows of that
                // day only raise the count.
                if (!hashMap.containsKey(startTime)) {
                    TimeBucket timeEntry = new TimeBucket(startTime, 1);
                    timeEntry.displayNames = displayname;
                    timeEntry.ids = id;
                    hashMap.put(startTime, timeEntry);

                } else {
                    TimeBucket t = hashMap.get(startTime);
                    t.count += 1;
                    hashMap.put(startTime, t);
                }
            }
            // HashMap order is unspecified, so the list is unsorted here; mergeTimeEntries sorts
            // it before use.
            for (Long t : hashMap.keySet()) {
                entries.add(hashMap.get(t));
            }
            cursor.close();
        }

        return entries;
    }

    private static final String[] IMAGE_PROJECTION_MODIFY_TIME = {
            "date_modified",
            "_id",
            "_display_name"
    };

    /**
     * Chooses the per-row SDK 29 query, the local media provider when it can be used, or the
     * grouped MediaStore image query.
     */
    private ArrayList<TimeBucket> getImageTimeEntries() {
        if (Build.VERSION.SDK_INT == 29) {
            return queryTimeEntriesApi29(true);
        } else {
            if (GalleryUtils.canUseLocalMedia()) {
                return queryTimeEntries(true, true);
            } else {
                return queryTimeEntries(true, false);
            }
        }
    }

    /**
     * Videos never use the local media provider; they use the SDK 29 per-row query or the grouped
     * MediaStore video query.
     */
    private ArrayList<TimeBucket> getVideoTimeEntries() {
        if (Build.VERSION.SDK_INT == 29) {
            return queryTimeEntriesApi29(false);
        } else {
            return queryTimeEntries(false, false);
        }
    }


    /**
     * Empties every block window and restarts the merge state: one checkpoint at index 0 with
     * every source at position 0, and no merged items remembered.
     */
    private void clearCaches() {
        int length = sources.length;
        for (int k = 0; k < length; k++) {
            if (caches[k] != null) {
                caches[k].clear();
            }
        }
        blockStarts.clear();
        blockStarts.put(0, new int[sources.length]);
        loadedItems.clear();
    }

    /**
     * Adds count (or 1 when count is 0 or less) to the month entry keyed by year plus month and,
     * when year grouping is on, to the year entry, creating either entry on first use with a time
     * span and a display name.
     */
    private void accumulateEntry(Calendar calendar, final long startTime, String[] dateParts,
                                 Map<String, ItemSource.ItemInfo> timeEntryMap,
                                 Map<String, ItemSource.ItemInfo> yearTimeEntryMap,
                                 int count,
                                 boolean mYearGrouping,
                                 String ids) {
        // Expects exactly four date parts, read as year, month, day and one more part; anything
        // else, or a missing map, leaves both maps unchanged.
        if (dateParts == null || dateParts.length != 4 ||
                timeEntryMap == null || yearTimeEntryMap == null) {
            return;
        }

        boolean bFakeTime = startTime <= 1526400000L; // within the first days of 1970
        String unknownText = context.getResources().getString(R.string.unknown);
        // The month key joins the first two parts and drops one trailing "/", so parts "2023/" and
        // "05/" give the key "2023/05".
        String monthTimeEntryName = dateParts[0] + dateParts[1];
        if (monthTimeEntryName.endsWith("/")) {
            monthTimeEntryName = monthTimeEntryName.substring(0, monthTimeEntryName.length() - 1);
        }

        ItemSource.ItemInfo monthTimeEntry = timeEntryMap.get(monthTimeEntryName);
        if (monthTimeEntry == null) {
            int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // getMaximum is the calendar's overall maximum (31 for the Gregorian calendar), not
            // the length of this month, so every month entry spans that many days.
            int currentDayOfMonthMaximum = calendar.getMaximum(Calendar.DAY_OF_MONTH);
            // Steps back to the first of the month: for a start of day on the 15th, monthStart is
            // startTime minus 14 days and monthEnd is monthStart plus 31 days minus 1 ms.
            long monthStart = startTime - (currentDayOfMonth - 1) * 86400000L;
            long monthEnd = currentDayOfMonthMaximum * 86400000L + monthStart - 1L;
            monthTimeEntry = new ItemSource.ItemInfo(monthStart, monthEnd, monthTimeEntryName, count > 0 ? count : 1);
            String monthTimeName;
            // Months of the current year get a month name under an English-language locale and the
            // bare month part otherwise; older months get a formatted month and year under
            // English, and keep the key as name otherwise.
            if (ItemSource.isInThisYear(monthTimeEntry)) {
                Locale currLocal = Locale.getDefault();
                if (currLocal.getLanguage().equals(Locale.US.getLanguage())) {
                    monthTimeName = ItemSource.getMonthName(monthTimeEntryName);
                } else {
                    monthTimeName = bFakeTime ? unknownText : dateParts[1];
                }
            } else {
                monthTimeName = monthTimeEntry.name;
                Locale currLocal = Locale.getDefault();
                if (currLocal.getLanguage().equals(Locale.US.getLanguage())) {
                    monthTimeName = ItemSource.formatMonthYear(calendar.getTime());
                } else {
                    if (bFakeTime) {
                        monthTimeName = unknownText;
                    }
                }
            }

            monthTimeEntry.name = monthTimeName;
            // Only the first non-empty ids value is kept, so the entry's ids come from the first
            // (latest) day that supplied them.
            if (TextUtils.isEmpty(monthTimeEntry.ids)) {
                monthTimeEntry.ids = ids;
            }
            timeEntryMap.put(monthTimeEntryName, monthTimeEntry);
        } else {
            monthTimeEntry.count = monthTimeEntry.count + (count > 0 ? count : 1);
            if (TextUtils.isEmpty(monthTimeEntry.ids)) {
                monthTimeEntry.ids = ids;
            }
        }

        // Uses the parameter, not the field of the same name.
        if (!mYearGrouping) {
            return;
        }

        String yearTimeEntryName = dateParts[0];
        ItemSource.ItemInfo yearTimeEntry = yearTimeEntryMap.get(yearTimeEntryName);
        if (yearTimeEntry == null) {
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int maxDayOfYear = calendar.getMaximum(Calendar.DAY_OF_YEAR);
            // Steps back to 1 January with DAY_OF_YEAR; the year end adds getMaximum(DAY_OF_YEAR)
            // minus 1 days, which is 365 days for the Gregorian calendar.
            long yearStart = startTime - (dayOfYear - 1)
                    * 86400000L;
            long yearEnd = yearStart + (maxDayOfYear - 1)
                    * 86400000L - 1L;
            yearTimeEntry = new ItemSource.ItemInfo(
                    yearStart, yearEnd, yearTimeEntryName, count > 0 ? count : 1);
            if (!bFakeTime) {
                yearTimeEntry.name = ItemSource.trimTrailingSlash(yearTimeEntryName);
            } else {
                yearTimeEntry.name = unknownText;
            }
            if (TextUtils.isEmpty(yearTimeEntry.ids)) {
                yearTimeEntry.ids = ids;
            }
            yearTimeEntryMap.put(yearTimeEntryName, yearTimeEntry);
            Logger.info(TAG, "|WF23 |dayOfYear = " + dayOfYear + " |maxDayOfYear = " + maxDayOfYear + " |yearStart = " + yearStart + " |yearEnd = " + yearEnd + " |yearTimeEntry.timeName = " + yearTimeEntry.name + " |yearTimeEntry.latlong = " + yearTimeEntry.ids + " |yearTimeEntryMap.size = " + yearTimeEntryMap.size() + " |");
        } else {
            yearTimeEntry.count = yearTimeEntry.count + (count > 0 ? count : 1);
            if (TextUtils.isEmpty(yearTimeEntry.ids)) {
                yearTimeEntry.ids = ids;
            }
        }

    }

    /**
     * One day of the timeline: startTime is the start of that day in milliseconds, count the
     * number of items, ids and displayNames the strings gathered for it.
     */
    public static class TimeBucket {
        public long startTime;
        public int count;
        public String ids;
        public String displayNames;

        public TimeBucket(long time, int count) {
            this.startTime = time;
            this.count = count;
        }
    }

    //合并图片和视频的时间数量统计，参考简单的归并算法
    private ArrayList<TimeBucket> mergeTimeEntries(
            ArrayList<TimeBucket> timeEntries1, ArrayList<TimeBucket> timeEntries2) {

        // Sorts both inputs in place, latest day first, which the merge below requires; callers
        // see their lists reordered.
        Collections.sort(timeEntries1, entryComparator);
        Collections.sort(timeEntries2, entryComparator);

        Iterator<TimeBucket> iterator1 = timeEntries1.iterator();
        Iterator<TimeBucket> iterator2 = timeEntries2.iterator();
        ArrayList<TimeBucket> mergedArray = new ArrayList<>();
        TimeBucket first = iterator1.hasNext() ? iterator1.next() : null;
        TimeBucket second = iterator2.hasNext() ? iterator2.next() : null;
        // Standard two-list merge on startTime: [day3:2, day1:1] and [day3:4, day2:5] give
        // [day3:6, day2:5, day1:1].
        while (first != null && second != null) {
            if (first.startTime > second.startTime) {
                mergedArray.add(first);
                first = iterator1.hasNext() ? iterator1.next() : null;
            } else if (first.startTime < second.startTime) {
                mergedArray.add(second);
                second = iterator2.hasNext() ? iterator2.next() : null;
            } else {
                // Same day in both lists: a new bucket sums the counts and takes the first list's
                // ids; displayNames are not carried over.
                TimeBucket timeEntry = new TimeBucket(first.startTime, first.count + second.count);
                timeEntry.ids = first.ids;
                mergedArray.add(timeEntry);
                first = iterator1.hasNext() ? iterator1.next() : null;
                second = iterator2.hasNext() ? iterator2.next() : null;
            }
        }

        // Whichever list is left over is appended as is, already in descending order.
        while (first != null) {
            mergedArray.add(first);
            first = iterator1.hasNext() ? iterator1.next() : null;
        }
        while (second != null) {
            mergedArray.add(second);
            second = iterator2.hasNext() ? iterator2.next() : null;
        }

        return mergedArray;
    }

    private void initCaches() {
        //用以记录当前从启示位置，
        int k = sources.length == 0 ? 0 : -1;
        // Builds fresh BlockCache objects for the non-null sources only and resets the checkpoints
        // and remembered items; reload calls this before clearCaches.
        caches = new BlockCache[sources.length];
        for (int i = 0, n = caches.length; i < n; ++i) {
            if (sources[i] != null) {
                caches[i] = new BlockCache(sources[i]);
            }
        }
        cursorIndex = k;
        blockStarts.clear();
        blockStarts.put(0, new int[sources.length]);
        loadedItems.clear();
    }

    /**
     * Counts only cloud sources, via their own item count.
     */
    public int getAlbumCount() {
        int ret = 0;
        if (sources != null && sources.length > 0) {
            for (MediaSet source : sources) {
                if (source instanceof CloudAlbum) {
                    ret += ((CloudAlbum) source).getMediaItemCount();
                }
            }
        }
        return ret;
    }

    /**
     * Synchronized wrapper so two callers do not run a merge at once; loadItemRange also locks
     * this object, which Java monitors allow to re-enter.
     */
    public synchronized ArrayList<MediaItem> getItemsSync(int start, int count, MediaSet.CancelSignal cancelSignal) {
        return loadItemRange(start, count, cancelSignal);
    }

    //获取封面
    @Override
    public MediaItem getCoverItem(MediaSet.CancelSignal cancelSignal) {
        // The first merged item is the cover; no items or a null item gives the shared empty item.
        ArrayList<MediaItem> list = getMediaItems(0, 1, cancelSignal);
        if (list.size() == 0) {
            return createEmptyItem();
        }
        MediaItem item = list.get(0);
        return item != null ? item : createEmptyItem();
    }

    /**
     * Number of merged positions remembered so far, not the album's item count.
     */
    public int getCachedCount() {
        return loadedItems.size();
    }


    /**
     * Returns null for every scale until a load has finished and a following reload has published
     * the lists.
     */
    public List<ItemSource.ItemInfo> getTimeEntries(TimeScale timeScale) {
        switch (timeScale) {
            case DAY:
                return dayTimeEntries;
            case MONTH:
                return monthTimeEntries;
            case YEAR:
                return yearTimeEntries;
            default:
                throw new IllegalArgumentException("get TimeEntry exception");
        }
    }

    private List<ItemSource.ItemInfo> dayTimeEntries;
    private List<ItemSource.ItemInfo> monthTimeEntries;
    private List<ItemSource.ItemInfo> yearTimeEntries;

    /**
     * Adds image LocalAlbum counts and all cloud counts; non-image local albums are counted by
     * getPrimaryItemCount instead.
     */
    @Override
    public int getVisibleCount() {
        int ret = 0;
        if (sources != null && sources.length > 0) {
            for (MediaSet source : sources) {
                if (source instanceof LocalAlbum) {
                    if (((LocalAlbum) source).isImageAlbum()) {
                        ret += ((LocalAlbum) source).getMediaItemCount();
                    }
                } else if (source instanceof CloudAlbum) {
                    ret += source.getMediaItemCount();
                }
            }
        }
        return ret;
    }

    /**
     * Builds the day entries list and the month and year entry maps from the merged
     * image, video and cloud time counts.
     */
    public Object[] buildTimeEntries(BucketHelper.BucketEntry[] bucketEntries) {
        // Slot 0 holds the day list, slots 1 and 2 the month and year maps keyed by name;
        // LinkedHashMap keeps the order in which keys first appeared, which follows the day order
        // below.
        Object[] entries = new Object[3];
        ArrayList<ItemSource.ItemInfo> dayTimeEntriesTemp = new ArrayList<>();
        LinkedHashMap<String, ItemSource.ItemInfo> monthTimeEntriesTemp = new LinkedHashMap<>();
        LinkedHashMap<String, ItemSource.ItemInfo> yearTimeEntriesTemp = new LinkedHashMap<>();
        entries[0] = dayTimeEntriesTemp;
        entries[1] = monthTimeEntriesTemp;
        entries[2] = yearTimeEntriesTemp;

        long startTime = SystemClock.uptimeMillis();
        ArrayList<TimeBucket> imageTimeEntries = getImageTimeEntries();
        ArrayList<TimeBucket> videoTimeEntries = getVideoTimeEntries();
        ArrayList<TimeBucket> htmpTimeEntries;

        //图片和视频合并 起来，方便生成时间索引封面图片
        if (context.getCloudManager().isLogin()) {
            // Cloud counts are merged with the local image and video merge; CloudUtils is given
            // the image and video lists before mergeTimeEntries re-sorts them in place.
            ArrayList<TimeBucket> cloudTimeEntries = CloudUtils.getTimeEntryCount(context, imageTimeEntries, videoTimeEntries,bucketEntries);
            ArrayList<TimeBucket> localMergeArray = mergeTimeEntries(imageTimeEntries, videoTimeEntries);
            htmpTimeEntries = mergeTimeEntries(localMergeArray, cloudTimeEntries);
        } else {
            htmpTimeEntries = mergeTimeEntries(imageTimeEntries, videoTimeEntries);
        }
        Logger.info(TAG, "getTimeEntryCount spend time = " + (SystemClock.uptimeMillis() - startTime));

        Calendar calendar = Calendar.getInstance();
        String unknownText = context.getResources().getString(R.string.unknown);
        // Days are visited from latest to earliest, so each month and year entry is created by its
        // latest day.
        int entryCount = htmpTimeEntries.size();
        //htmpTimeEntries 递减
        for (int bucketIndex = 0; bucketIndex < entryCount; ++bucketIndex) {
            TimeBucket timeBucket = htmpTimeEntries.get(bucketIndex);
            long startDay = timeBucket.startTime;

            // timestamps in the first days of 1970 are shown as unknown
            boolean bFakeTime = startDay <= 1526400000L;
            // The calendar is moved to this day so accumulateEntry can read its day of month and
            // day of year.
            calendar.setTimeInMillis(startDay);
            String latlong = timeBucket.ids;
            String[] dateParts = ItemSource.getDateParts(calendar);
            accumulateEntry(calendar, startDay, dateParts, monthTimeEntriesTemp, yearTimeEntriesTemp, timeBucket.count, mYearGrouping, timeBucket.ids);
            ItemSource.ItemInfo entry;

            //构建年月日的时间
            if (bFakeTime) {
                // Each day entry spans start of day to start plus one day minus 1 ms; a day in the
                // first days of 1970 is named with the unknown text.
                entry = new ItemSource.ItemInfo(startDay, 86400000L + startDay - 1L,
                        unknownText, timeBucket.count);
            } else {
                entry = new ItemSource.ItemInfo(startDay, 86400000L + startDay - 1L,
                        dateParts[0] + dateParts[1] + dateParts[2] + dateParts[3], timeBucket.count);
            }
            // Naming depends on locale and year: a current-year day gets a month and day name,
            // possibly replaced by getLocalTimeName, and an older day also shows its year.
            boolean bThisYear = ItemSource.isInThisYear(entry);

            if (ItemSource.isChineseLocale()) {
                //如果是中文的话,timeName 为月日拼接的名称
                if (bThisYear) {
                    if (bFakeTime) { //bFakeTime表示的是时间数是假的时间
                        entry.name = unknownText;
                    } else {
                        entry.name = dateParts[1] + dateParts[2];
                    }
                    String entryName = ItemSource.getLocalTimeName(entry);
                    if (!TextUtils.equals(entry.name, entryName)) {
                        entry.name = entryName;
                    }
                } else { //今年之前的日期年月日拼接
                    String dateTemp = bFakeTime ? unknownText : dateParts[0] + dateParts[1] + dateParts[2];
                    entry.name = dateTemp;
                }
                Logger.info(TAG, " |isChineseLanguage |timeName = " + entry.name + " |bThisYear = " + bThisYear);

            } else {//如果是英文的话,timeName 为月日拼接的名称 或者为英文月日
                Date date = calendar.getTime();
                if (bThisYear) {
                    entry.name = ItemSource.formatMonthDay(date);
                    String entryName = ItemSource.getLocalTimeName(entry);
                    if (!TextUtils.equals(entry.name, entryName)) {
                        entry.name = entryName;
                    }
                } else {
                    String englishDatePrompt = ItemSource.formatMonthDayYear(date);
                    entry.name = englishDatePrompt;
                }
                Logger.info(TAG, " |isEnglishLanguage |timeName = " + entry.name + " |bThisYear = " + bThisYear + " |");
            }
            entry.ids = latlong;
            dayTimeEntriesTemp.add(entry);
        }
        return entries;
    }

    /**
     * Serves the leading run of already merged positions from memory and merges only the rest: for
     * start 10 and count 5 with 10 and 11 remembered, it asks getItemsSync for 3 items from 12.
     */
    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count, MediaSet.CancelSignal cancelSignal) {
        ArrayList<MediaItem> ret = new ArrayList<>();

        // serve already merged items from the memory cache first, then load the rest
        if (!GalleryAppImpl.getInstance().isLandscapeFlag()) {
            // In landscape mode the memory cache is skipped, because cloud sources yield nothing
            // in that mode and the remembered positions may come from a merge that included them.
            for (int i = start; i < start + count; i++) {
                MediaItem album = loadedItems.get(i);
                if (album != null) {
                    ret.add(loadedItems.get(i));
                } else {
                    break;
                }
            }
        }
        ret.addAll(getItemsSync(start + ret.size(), count - ret.size(), cancelSignal));
        return ret;
    }

    /**
     * True only when the list is six shorter than sources and each of its sets equals some source.
     */
    public boolean containsAllSources(List<MediaSet> mediaSets) {
        if (mediaSets.size() != sources.length - 6) {
            return false;
        }

        for (MediaSet mediaSet : mediaSets) {
            if (!Arrays.stream(sources).anyMatch(p -> LocalTimeMergeAlbum.this.isSameSource(mediaSet, p))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as getMediaItems, but it always uses the memory cache and calls loadItemRange without
     * the synchronized wrapper.
     */
    public ArrayList<MediaItem> getItemsFromSources(int start, int count, MediaSet.CancelSignal cancelSignal) {
        ArrayList<MediaItem> ret = new ArrayList<>();
        for (int i = start; i < start + count; i++) {
            MediaItem album = loadedItems.get(i);
            if (album != null) {
                ret.add(loadedItems.get(i));
            } else {
                break;
            }
        }
        ArrayList<MediaItem> sourcesItems = loadItemRange(start + ret.size(), count - ret.size(), cancelSignal);
        ret.addAll(sourcesItems);
        return ret;
    }


    @Override
    public int getMediaItemCount() {
        return getTotalMediaItemCount();
    }

    /**
     * An explicit name set through setName wins; otherwise the first source's name, or an empty
     * string when there is none.
     */
    @Override
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (sources == null) return "";
        if (sources.length == 0) return "";
        return sources[0] != null ? sources[0].getName() : "";
    }

    @Override
    public int getTotalMediaItemCount() {
        int total = 0;
        for (MediaSet source : sources) {
            // Cloud sources are left out only in landscape mode; null sources count as 0.
            if (!GalleryAppImpl.getInstance().isLandscapeFlag() || !(source instanceof CloudAlbum)) {
                total += source == null ? 0 : source.getTotalMediaItemCount();
            }
        }
        Logger.debug(TAG, "get totalMediaItemCount " + total);
        return total;
    }

    /**
     * Counts only local albums that are not image albums.
     */
    @Override
    public int getPrimaryItemCount() {
        int ret = 0;
        if (sources != null && sources.length > 0) {
            for (MediaSet source : sources) {
                if (source instanceof LocalAlbum && !((LocalAlbum) source).isImageAlbum()) {
                    ret += ((LocalAlbum) source).getMediaItemCount();
                }
            }
        }
        return ret;
    }

    @Override
    public boolean hasContent() {
        // An album with an explicit name always reports content, even if every source is empty.
        if (name != null) {
            return true;
        }
        if (sources.length == 0) {
            return false;
        }
        for (MediaSet source : sources) {
            if (source.hasContent()) {
                return true;
            }
        }
        return false;
    }

    public boolean isReloadable() {
        return true;
    }


    /**
     * Reads loading under the lock that onFutureDone uses when it clears it.
     */
    @Override
    public boolean isLoading() {
        synchronized (lock) {
            return loading;
        }
    }

    // called when the time entry loader has finished
    @Override
    public void onFutureDone(Future<List<List<ItemSource.ItemInfo>>> future) {
        // A result from a loader that reload has since replaced is dropped, so it cannot overwrite
        // newer entries.
        if (loadTask != future) {
            return;
        }
        // The result is only stored here. reload moves it into the day, month and year
        // lists on its next call.
        loadedEntries = future.get();
        synchronized (lock) {
            loading = false;
        }
        notifyContentChanged(this);
    }

    /**
     * Any source change is passed on to this album's listeners, tagged with the source that
     * changed.
     */
    @Override
    public void onContentDirty(MediaSet source) {
        notifyContentChanged(source);
    }


    /**
     * Invalidates every source; this album's own entries are rebuilt only by the next reload that
     * sees a change.
     */
    @Override
    public void invalidate() {
        for (MediaSet source : sources) {
            source.invalidate();
        }
    }

    //通过初始化参数，获取Uri
    @Override
    public Uri getContentUri() {
        // The bucket id rides as a query parameter on the files or images collection URI, chosen
        // by AppConfig.USE_FILES_URI.
        String id = String.valueOf(bucketId);
        Uri baseUri = AppConfig.USE_FILES_URI ? MediaStore.Files.getContentUri("external") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return baseUri.buildUpon().appendQueryParameter("bucketId", id).build();
    }

    /**
     * Returns the data version, which moves forward when a finished load is published or a source
     * reports a version above the current one.
     */
    @Override
    public synchronized long reload() {
        String sdcardMountExternalPath = context.getExternalSdCardPath();
        // Runs only for a non-null path that differs, ignoring case, from the last one; the first
        // path seen also passes because sdcardPath starts null.
        if (sdcardMountExternalPath != null && !sdcardMountExternalPath.equalsIgnoreCase(sdcardPath)) {
            String oldSdcardPath = sdcardPath;
            boolean isSdcardPathChange = oldSdcardPath != null && oldSdcardPath.length() > 0;
            Logger.debug(TAG, "external sdcard path is to " + sdcardMountExternalPath
                    + "  sdcard path changed " + isSdcardPathChange + " mSources.length " + sources.length);
            sdcardPath = sdcardMountExternalPath;
            final String DIR_PATH_MCROS_CAMERA = sdcardPath + File.separator + "DCIM/Camera";
            final String DIR_PATH_MCROS_PANORAMA = sdcardPath + File.separator + "DCIM/Camera/Panorama";
            // Both bucket ids are derived from folders under the new sdcard path and change the
            // SQL filters of every later query.
            cameraBucketId = GalleryUtils.getBucketId(DIR_PATH_MCROS_CAMERA);
            panoramaBucketId = GalleryUtils.getBucketId(DIR_PATH_MCROS_PANORAMA);

            // Replace the available local albums with the camera albums of the new sdcard path.
            DataManager dm = context.getDataManager();
            // peekMediaObject only looks up existing objects; if either camera album is not yet
            // loaded, no source is replaced.
            MediaSet cameraAlbum = (MediaSet) dm.peekMediaObject(LocalAlbumSet.imagePath.getChild(cameraBucketId));
            MediaSet mCameraVideoAlbum = (MediaSet) dm.peekMediaObject(LocalAlbumSet.videoPath.getChild(cameraBucketId));

            if (cameraAlbum != null && mCameraVideoAlbum != null) {
                cameraAlbum.setMerged(true);
                mCameraVideoAlbum.setMerged(true);
            cameraAlbum.addContentListener(this);
            mCameraVideoAlbum.addContentListener(this);
            int i = 0;
            // Available local sources are swapped in place: image albums for the camera image
            // album and others for the camera video album, with listeners moved; i still advances
            // past null or unavailable slots so indexes stay aligned.
            for (MediaSet source : sources) {
                if (source == null || !source.isAvailable()) {
                    i++;
                    continue;
                }
                if (source instanceof LocalAlbum) {
                    if (((LocalAlbum) source).isImageAlbum()) {
                        cameraAlbum.addContentListener(this);
                        ((LocalAlbum) source).removeContentListener(this);
                        sources[i] = cameraAlbum;
                    } else {
                        mCameraVideoAlbum.addContentListener(this);
                        ((LocalAlbum) source).removeContentListener(this);
                        sources[i] = mCameraVideoAlbum;
                    }
                }
                i++;
            }
            }
        }

        boolean changed = false;
        if (sources != null) {
            for (int i = 0, length = sources.length; i < length; i++) {
                if (sources[i] == null) continue;
                // A source whose reload returns a version above this album's current version
                // counts as a change; every source is reloaded even after the first change is
                // found.
                if (sources[i].reload() > dataVersion) {
                    changed = true;
                }
            }
        }
        // Also rebuilds when ItemSource reports it needs a refresh, so day names such as those for
        // the current week or year stay current.
        boolean dateChangeNeedReload = ItemSource.getInstance(context.getContext()).refreshIfNeeded();
        Logger.info(TAG, "forceReload:" + forceReload + " changed " + changed);
        if (changed || dateChangeNeedReload || forceReload) {
            setForceReload(false);
            dayTimeEntries = null;
            monthTimeEntries = null;
            yearTimeEntries = null;
            // Cancels the previous loader so its late result is not used; onFutureDone ignores it
            // too, since loadTask is replaced below.
            if (loadTask != null) {
                loadTask.cancel();
            }
            // Caches must be reset before the loader starts, because positions counted against the
            // old source contents would no longer line up.
            initCaches();
            clearCaches();
            // The loader runs on the default executor and reports to onFutureDone on this object;
            // the entry lists remain null until a later reload.
            loadTask = context.getDefaultExecutor().submit(new TimeEntryLoader(), this);
            loading = true;
        }
        //如果加载完毕, 则进行赋值操作,并设置数据版本
        if (loadedEntries != null) {
            // Publishes a finished load and clears it so it is applied only once.
            dayTimeEntries = loadedEntries.get(0);
            if (dayTimeEntries != null)
                Logger.info(TAG, "mDayTimeEntries.size : " + dayTimeEntries.size());
            monthTimeEntries = loadedEntries.get(1);
            yearTimeEntries = loadedEntries.get(2);
            loadedEntries = null;
            dataVersion = MediaObject.nextVersionNumber();
        } else if (changed) {
            dataVersion = MediaObject.nextVersionNumber();
        }
        return dataVersion;
    }

    @Override
    public void removeContentListener(ActivityState o) {
        super.removeContentListener(o);
    }

    @Override
    public int getBucketId() {
        return bucketId;
    }

    @Override
    public void addContentListener(ActivityState o) {
        super.addContentListener(o);
    }

    public int getCursorIndex() {
        return cursorIndex;
    }

    // merges the items of all sources in comparator order and returns count of them from start
    public ArrayList<MediaItem> loadItemRange(int start, int count, MediaSet.CancelSignal cancelSignal) {
        // Nothing to merge for a non-positive count or before initCaches has built the caches.
        if (count <= 0 || caches == null || blockStarts.size() == 0) {
            return new ArrayList<>();
        }

        //1. get the i-th item in the sorted union set.
        int segmentBaseIndex;
        int k;
        int[] segments;

        synchronized (this) {
            // get the segments array of i-th element
            SortedMap<Integer, int[]> searchMap = blockStarts.headMap(start + 1);
            // headMap(start + 1).lastKey is the greatest checkpoint at or below start: with
            // checkpoints 0, 64 and 128, start 150 resumes from 128; an empty head map is caught
            // and leaves k at 0.
            k = 0;
            try {
                k = searchMap.lastKey().intValue();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
            segments = searchMap.get(k);
            segmentBaseIndex = k;
        }
        if (segments == null) {
            return new ArrayList<>();
        }
        // Advancing the copy keeps the stored checkpoint valid for later calls that start in the
        // same block.
        segments = segments.clone(); // we don't want to update things in blockStarts
        MediaSet[] sources = this.sources;
        // heads[i] is the next unread item of source i, or null when that source is exhausted or
        // has no cache.
        MediaItem[] heads = new MediaItem[sources.length];

        int n = sources.length;
        //获取缓存的本地数据
        for (int i = 0; i < n; ++i) {
            if (caches[i] != null) {
                if (cancelSignal != null && cancelSignal.isCancelled()) {
                    return new ArrayList<>();
                }
                heads[i] = caches[i].getItem(segments[i], cancelSignal);
            }
        }
        ArrayList<MediaItem> result = new ArrayList<>();
        // Replays from the checkpoint: for start 150 it merges 22 items that are only remembered,
        // then returns count items from 150 on.
        for (k = segmentBaseIndex;
             k < start + count; ++k) { // begin with segmentBaseIndex, but only produces from start
            int m = -1;
            for (int i = 0; i < n; ++i) {
                // Picks the source whose head compares lowest; if all heads are null the merge
                // ends early and fewer than count items come back.
                if (heads[i] != null && (m == -1 || itemComparator.compare(heads[i], heads[m]) < 0)) {
                    m = i;
                }
            }
            if (m == -1) {
                break;
            }

            // get the item at segments[m].
            // Note that segments[m] keep increasing, so heads[m] will finally turn to null
            ++segments[m];
            // Items before start are consumed to advance the source positions but not returned.
            if (k >= start) {
                result.add(heads[m]);
            }

            // Every merged position is remembered, so later getMediaItems calls can skip merging
            // up to here.
            loadedItems.put(k, heads[m]);

            // A cancel mid-merge returns an empty list, not the partial result; items already
            // remembered stay in loadedItems.
            if (cancelSignal != null && cancelSignal.isCancelled()) {
                return new ArrayList<>();
            }
            //从最左侧源，开始读取，直到左侧源为空，再跳转到下一个右侧源
            if (caches[m] != null) {
                heads[m] = caches[m].getItem(segments[m], cancelSignal);
            }
            //每64个记录一次各源的位置
            if ((k + 1) % BLOCK_SIZE == 0) { // the next segments belongs to next block
                // After merged index 191, (191 + 1) % 64 is 0, so the positions of all sources are
                // stored under key 192 for the next block.
                synchronized (this) {
                    blockStarts.put(k + 1, segments.clone());
                }
            }
        }
        return result;
    }

    /**
     * Item count of the continuous album set held in the last source slot.
     */
    public int getLocalItemCount() {
        return localSource != null ? localSource.getMediaItemCount() : 0;
    }


    @Override
    public int getCloudItemCount() {
        int count = 0;
        // In landscape mode cloud items are hidden, so this reports 0 without asking the sources.
        if (GalleryAppImpl.getInstance().isLandscapeFlag()) { // no cloud item
            return count;
        }
        for (MediaSet source : sources) {
            if (source instanceof CloudAlbum) {
                count += source.getTotalMediaItemCount();
            }
        }
        return count;
    }

    /**
     * SDK 29 looks up burst buckets by the given ids; otherwise merged device or cloud paths get
     * every continuous bucket, and any other path gets burst buckets for the given selections.
     */
    public BucketHelper.BucketEntry[] getBucketEntries(ThreadPool.JobContext jc, String[] selections) {
        BucketHelper.BucketEntry[] bucketEntries;

        if (Build.VERSION.SDK_INT == 29) {
            bucketEntries = BucketHelper.getBurstBucketsByIds(selections, jc, context.getContentResolver(), 2);
        } else {
            boolean isReservedLocation = mPath.toString().contains("merge/device") || mPath.toString().contains("merge/cloud");
            if (isReservedLocation) {
                Logger.info(TAG, mPath.toString() + " getAllContinuousBucketEntry");
                bucketEntries = BucketHelper.getContinuousBuckets(jc, context.getContentResolver());
            } else {
                bucketEntries = BucketHelper.getBurstBuckets(selections, jc, context.getContentResolver(), 2);
            }
        }

        return bucketEntries;
    }

    /**
     * Builds the day, month and year entries off the main thread, adds one count per burst or
     * continuous bucket, and gives the buckets as BurstAlbums to the continuous album set.
     */
    private class TimeEntryLoader implements ThreadPool.Job<List<List<ItemSource.ItemInfo>>> {
        @Override
        public List<List<ItemSource.ItemInfo>> run(ThreadPool.JobContext jc) {

            Logger.info(TAG, "LocalTimeMergeAlbum TimeEntryLoader start");
            long t1 = System.currentTimeMillis();

            // A cancelled job returns null; onFutureDone then stores null and reload publishes
            // nothing.
            if (jc.isCancelled()) {
                return null;
            }
            // The result list always holds day, month and year lists, in that order.
            // reload reads them back by index 0, 1 and 2.
            List<List<ItemSource.ItemInfo>> entries = new ArrayList<>(3);
            // These lists start empty and sit in entries at once; they are filled from the month
            // and year maps only at the end.
            ArrayList<ItemSource.ItemInfo> myMonthTimeEntries = new ArrayList<>();
            ArrayList<ItemSource.ItemInfo> myYearTimeEntries = new ArrayList<>();
            // Buckets are looked up for the first special bucket and the current camera bucket id.
            BucketHelper.BucketEntry[] bucketEntries =
                    getBucketEntries(jc, new String[]{"" + Constants.SPECIAL_BUCKET_1, "" + cameraBucketId});
            Object[] timeEntries = buildTimeEntries(bucketEntries);
            ArrayList<ItemSource.ItemInfo> entry1 = (ArrayList<ItemSource.ItemInfo>) timeEntries[0];
            Map<String, ItemSource.ItemInfo> entry2 = (Map<String, ItemSource.ItemInfo>) timeEntries[1];
            Map<String, ItemSource.ItemInfo> entry3 = (Map<String, ItemSource.ItemInfo>) timeEntries[2];
            entries.add(entry1);
            entries.add(myMonthTimeEntries);
            entries.add(myYearTimeEntries);
            if (jc.isCancelled()) {
                return null;
            }

            if (bucketEntries != null && bucketEntries.length > 0) {
                Calendar calendar = Calendar.getInstance();
                MediaSet[] continuousAlbums = new MediaSet[bucketEntries.length];
                // day entry index where the search for the next bucket starts
                int searchStart = 0;
                int continuousIndex = 0;//新建的子相册cursor位置，

                // Each bucket adds 1 to the day that contains its date, or creates a day, so a
                // burst counts as one item in the timeline.
                for (BucketHelper.BucketEntry item : bucketEntries) {
                    boolean isExist = false;

                    //遍历day级别的条目，如果不符合，就插入新的条目
                    for (int i1 = searchStart; i1 < entry1.size(); i1++) {
                        ItemSource.ItemInfo itemInfo = entry1.get(i1);
                        // Day entries are ordered latest first; a bucket inside this day's span
                        // raises the day count and the matching month and year counts, if those
                        // exist.
                        if (item.date >= itemInfo.start && item.date <= itemInfo.end) {
                            isExist = true;
                            itemInfo.count++;
                            Logger.info("timeCountdisplayname", "bucketid1 : " + item.bucketKey + " startTime : " + itemInfo.start + " name : " + itemInfo.name);

                            calendar.setTimeInMillis(item.date);
                            String[] dateParts = ItemSource.getDateParts(calendar);
                            String monthTimeEntryName = dateParts[0] + dateParts[1];
                            if (monthTimeEntryName.endsWith("/")) {
                                monthTimeEntryName = monthTimeEntryName.substring(0, monthTimeEntryName.length() - 1);
                            }

                            ItemSource.ItemInfo monthTimeEntry = entry2.get(monthTimeEntryName);
                            if (monthTimeEntry != null) {
                                monthTimeEntry.count += 1;
                            }

                            if (mYearGrouping) {
                                ItemSource.ItemInfo yearTimeEntry = entry3.get(dateParts[0]);
                                if (yearTimeEntry != null) {
                                    yearTimeEntry.count += 1;
                                }
                            }
                            // The next bucket's scan starts at this day, so earlier days are not
                            // scanned again.
                            searchStart = i1;
                            break;
                        } else {
                            if (jc.isCancelled()) {
                                return null;
                            }

                            // A bucket dated at or before this day's end but not inside it is
                            // older, so the scan moves on to earlier days.
                            if (item.date <= itemInfo.end) {
                                continue;
                            }

                            // The bucket is later than this day and matched none before it, so a
                            // new day is made for it and inserted in front of this one, keeping
                            // the list ordered latest first.
                            calendar.setTimeInMillis(item.date);
                            long todayStart = item.date - ItemSource.getTimeOfDayMillis(calendar);
                            String[] dateParts = ItemSource.getDateParts(calendar);
                            ItemSource.ItemInfo newEntry = new ItemSource.ItemInfo(todayStart,
                                    todayStart + 86400000L - 1L, dateParts[1] + dateParts[2], 1);
                            // The week check looks at the neighbouring day entry and the year
                            // check at the new one; other days are named with year, month and day.
                            if (ItemSource.isInThisWeek(itemInfo) || ItemSource.isInThisYear(newEntry)) {
                                ItemSource.getLocalTimeName(newEntry);
                            } else {
                                String dataTemp = dateParts[0] + dateParts[1] + dateParts[2];
                                newEntry.name = dataTemp;
                            }
                            entry1.add(i1, newEntry);
                            isExist = true;
                            Logger.info("timeCountdisplayname", "bucketid2 : " + item.bucketKey + " startTime : " + todayStart + " name : " + dateParts[1] + dateParts[2]);

                            // Passing count 0 makes accumulateEntry add 1 to the month and year,
                            // matching the single new day item; ids come from the neighbouring
                            // day.
                            accumulateEntry(calendar, todayStart, dateParts, entry2, entry3, 0, mYearGrouping, itemInfo.ids);
                            searchStart = i1;
                            break;
                        }
                    }

                    // A bucket older than every day is appended at the end as a new one-item day;
                    // only the month map is updated in this branch.
                    if (!isExist) {
                        calendar.setTimeInMillis(item.date);
                        long todayStart = item.date - ItemSource.getTimeOfDayMillis(calendar);
                        String[] dateParts = ItemSource.getDateParts(calendar);
                        ItemSource.ItemInfo itemInfo = new ItemSource.ItemInfo(todayStart,
                                todayStart + 86400000L - 1L, dateParts[1] + dateParts[2], 1);
                        if (ItemSource.isInThisWeek(itemInfo) || ItemSource.isInThisYear(itemInfo)) {
                            ItemSource.getLocalTimeName(itemInfo);
                        } else {
                            String dataTemp = dateParts[0] + dateParts[1] + dateParts[2];
                            itemInfo.name = dataTemp;
                        }
                        // Points the next scan at the day about to be appended.
                        searchStart = entry1.size();
                        entry1.add(itemInfo);
                        String monthTimeEntryName = dateParts[0] + dateParts[1];
                        ItemSource.ItemInfo monthTimeEntry = entry2.get(monthTimeEntryName);
                        if (monthTimeEntry == null) {
                            int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                            int currentDayOfMonthMaximum = calendar.getMaximum(Calendar.DAY_OF_MONTH);
                            long monthStart = todayStart - (currentDayOfMonth - 1) * 86400000L;
                            long monthEnd = currentDayOfMonthMaximum * 86400000L + monthStart - 1L;
                            monthTimeEntry = new ItemSource.ItemInfo(monthStart, monthEnd, monthTimeEntryName, 1);
                            if (ItemSource.isInThisYear(monthTimeEntry)) {
                                monthTimeEntry.name = !ItemSource.hasOwnName(monthTimeEntry)
                                        ? ItemSource.getMonthName(dateParts[1]) : ItemSource.unknownLabel;
                            }

                            entry2.put(monthTimeEntryName, monthTimeEntry);
                        } else {
                            monthTimeEntry.count += 1;
                        }
                    }
                    // path is unique for every bucket
                    Path2 continuousAlbumPath = localSource.getPath().getChild(item.bucketKey + "_" + item.bucketId);

                    context.getDataManager();
                    // One BurstAlbum per bucket, with the bucket date as data version and the
                    // bucket's path set on it.
                    BurstAlbum burstAlbum = new BurstAlbum(continuousAlbumPath, context,
                            item.bucketId, cameraBucketId, true, "", item.bucketKey);
                    burstAlbum.setDataVersion(item.date);
                    burstAlbum.setPath(item.path);
                    continuousAlbums[continuousIndex++] = burstAlbum;
                }

                // The same LocalTimeContinuousAlbumSet that the constructor cast from the last
                // slot gets all buckets with their albums in the same order.
                LocalTimeContinuousAlbumSet localTimeContinuousAlbumSet = (LocalTimeContinuousAlbumSet) sources[sources.length - 1];
                localTimeContinuousAlbumSet.setItemsAndSubSets(bucketEntries, continuousAlbums);
            } else {
                // With no buckets the continuous set is cleared with nulls.
                LocalTimeContinuousAlbumSet localTimeContinuousAlbumSet = (LocalTimeContinuousAlbumSet) sources[sources.length - 1];
                localTimeContinuousAlbumSet.setItemsAndSubSets(null, null);
            }

            if (jc.isCancelled()) {
                return null;
            }

            Logger.warn(TAG, "timeEntry count:" + entry1.size());
            // Copies map values in insertion order, so months and years come out latest first,
            // like the day list.
            for (Map.Entry<String, ItemSource.ItemInfo> item : entry2.entrySet()) {
                myMonthTimeEntries.add(item.getValue());
            }
            for (Map.Entry<String, ItemSource.ItemInfo> item : entry3.entrySet()) {
                myYearTimeEntries.add(item.getValue());
            }
            long t2 = System.currentTimeMillis();
            Logger.info(TAG, "localtime reload spend time " + (t2 - t1));
            return entries;
        }
    }

}
