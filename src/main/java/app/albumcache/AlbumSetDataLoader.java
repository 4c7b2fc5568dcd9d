/*
 * Keeps a ring buffer of albums and their cover items for a window of positions in a media set. A
 * low-priority background thread fills the buffer and publishes each result on the UI handler.
 * When woken, the thread reloads the source. It then repeatedly runs a CacheQueryTask on the UI
 * thread to find the first cached position whose checked version lags the pending one, resolves
 * that album's cover off the UI thread, and hands the result back through a CacheUpdateTask that
 * fills the slot and notifies the CacheListener. Covers and counts are also committed to default
 * SharedPreferences, so a later pass can rebuild a cover from its stored path. startLoader and
 * stop attach and detach the content listener and create or cancel the thread.
 */
package app.albumcache;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.AlbumSetPage;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.cloud.CloudManager;
import com.motorola.cn.gallery.cloud.ThumbnailType;
import com.motorola.cn.gallery.database.GalleryProvider2;
import com.motorola.cn.gallery.ui.AlbumSetDataSource;
import com.motorola.cn.gallery.ui.UiHandler;

import album.ActivityState;
import album.AlbumData;
import album.ImageItem;
import album.LocalAlbumSet;
import album.LocalAlbumSetMore;
import album.LocalVideo;
import album.MediaItem;
import album.MediaSet;
import album.Path2;
import album.VideoItem;

import checks.Assertions;
import app.group.GalleryUtils;
import app.group.Logger;
import gallery.trace.SpeedLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 相册集数据加载器：在后台线程按缓存区间加载相册及其封面，
 * 并把封面信息写入SharedPreferences，供之后直接读取。
 */
public class AlbumSetDataLoader {

    /**
     * Handler message codes: loading started, loading finished, and run the Runnable carried in
     * obj, which is how executeAndWait reaches the UI thread.
     */
    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;

    /**
     * Query and update tasks run on this handler, so the loader thread never touches the slot
     * arrays directly; it reaches them only through callables posted here.
     */
    private final Handler handler;
    private AbstractGalleryActivity activity;
    private CacheLoaderThread loaderThread;
    /**
     * Each slot holds the album's media count copied from CacheItemInfo.itemCount, and getItemType
     * returns that count.
     */
    private final int[] itemTypes;

    /**
     * Carries one result between threads: the position, the version it was checked at, the album,
     * its cover items, its media count (itemCount), and the source count and album entries seen at
     * query time.
     */
    private static class CacheItemInfo {
        public long version;
        public int index;
        public MediaSet item;
        public MediaItem thumb;
        public MediaItem smallThumb;
        public MediaItem largeThumb;

        public int totalCount;
        public int itemCount;

        public List<AlbumData> sourceTypes;
    }
    /**
     * Parallel ring buffers of cacheSize slots: absolute position i lives in slot i % cacheSize
     * and is meaningful only while cacheStart <= i < cacheEnd.
     */
    private final MediaSet[] items;
    /**
     * Data version of the album held in each slot; -1 marks an empty slot, and CacheUpdateTask
     * skips rewriting a slot whose album version is unchanged.
     */
    private final long[] itemVersions;
    /**
     * Source version each slot was last checked against; findChangedIndex picks the first cached
     * slot that differs from the pending version, so resetting to -1 forces a recheck.
     */
    private final long[] itemVersionsLoaded;
    private final MediaItem[] thumbs;
    private final MediaItem[] smallThumbs;
    private final MediaItem[] largeThumbs;
    /**
     * Set to 1 once any album is resolved and used as the number of stored covers per album; a
     * positive value enables the one-time end-of-pass reset in the loader loop.
     */
    private int resCount = 0;

    private SyncListener callback;
    private CacheListener listener;

    /**
     * Sub-set count last published by CacheUpdateTask; setRange requires its end to stay within
     * it.
     */
    private int totalCount;

    /**
     * Visible window [activeStart, activeEnd); the getters return null or 0 outside it.
     */
    private int activeStart = 0;
    private int activeEnd = 0;

    /**
     * Cache window [cacheStart, cacheEnd), never longer than the ring and clamped to totalCount
     * when the count shrinks.
     */
    private int cacheStart = 0;
    private int cacheEnd = 0;
    /**
     * Version of the most recently applied update; the query ends a pass when nothing is stale and
     * this equals the pending version.
     */
    private long lastVersion = -1;

    private final DataChangeListener changeListener = new DataChangeListener();
    private final MediaSet dataSource;
    private List<AlbumData> sourceTypes = null;

    /**
     * cacheSize fixes the ring length and therefore the widest window setRange accepts.
     */
    public AlbumSetDataLoader(AbstractGalleryActivity activity,
                       MediaSet source, int cacheSize) {
        SpeedLogger.getInstance().reset("GallerySpeedSwitch","+");
        this.activity = activity;
        this.dataSource = Assertions.checkNotNull(source);

        thumbs = new MediaItem[cacheSize];
        smallThumbs = new MediaItem[cacheSize];
        largeThumbs = new MediaItem[cacheSize];
        items = new MediaSet[cacheSize];
        itemTypes = new int[cacheSize];
        itemVersions = new long[cacheSize];
        itemVersionsLoaded = new long[cacheSize];
        // Starting every slot at -1 makes the first query find position cacheStart stale.
        Arrays.fill(itemVersions, -1);
        Arrays.fill(itemVersionsLoaded, -1);
        // Cleared here; the MSG_RUN_OBJECT branch sets it again once the first visible albums are
        // filled.
        GalleryProvider2.getInstance().setPendingRefresh(false);
        handler = new UiHandler(activity.getGlRootView()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_START: {
                        if (callback != null) {
                            callback.onLoadingStarted();
                        }
                        return;
                    }
                    case MSG_LOAD_FINISH: {
                        if (callback != null) {
                            callback.onLoadingFinished(false);
                        }
                        return;
                    }
                    // The posted object is a FutureTask, so running it also releases the loader
                    // thread blocked in executeAndWait.
                    case MSG_RUN_OBJECT: {
                        ((Runnable) message.obj).run();
                        // After each task, raise the pending-refresh flag once the album-set page
                        // is on top and slot min(count, 8) - 1 is filled. For example, 20 albums
                        // waits for slot 7 and 3 albums waits for slot 2.
                        if(!GalleryProvider2.getInstance().isPendingRefresh()
                                && items != null && dataSource instanceof LocalAlbumSet && dataSource.getSubMediaSetCount()>0
                                && items[Math.max(0, Math.min(dataSource.getSubMediaSetCount(), 8) - 1)] != null
                                && activity.getStateManager().getTopState() instanceof AlbumSetPage) {
                            GalleryProvider2.getInstance().setPendingRefresh(true);
                        }
                        return;
                    }
                }
            }
        };
        SpeedLogger.getInstance().reset("GallerySpeedSwitch","-");
    }

    /**
     * Applies only to a LocalAlbumSet source shown on the album-set page. It lists the current
     * sub-sets, lets the adapter reorder its data for the cache window, then moves cached entries
     * so each album follows its new position.
     */
    private void adjustDataPosition(AlbumSetDataSource albumSetDataAdapter) {
        if (!(dataSource instanceof LocalAlbumSet && activity.getStateManager().getTopState()
                instanceof AlbumSetPage)) {
            return;
        }
        Logger.debug("AlbumSetDataAdapter","----------adjustDataPosition---------");
        LocalAlbumSet localAlbumSet = (LocalAlbumSet) dataSource;
        StringBuilder builder = new StringBuilder();
        List<MediaSet> entries = new ArrayList<>(dataSource.getSubMediaSetCount());
        for(int i = 0; i < localAlbumSet.getSubMediaSetCount(); i++) {
            MediaSet albumSet = localAlbumSet.getSubMediaSet(i);
            entries.add(albumSet);
            builder.append(albumSet.getName());
            builder.append(", ");
        }
        Logger.debug("AlbumSetDataAdapter","albums " + builder.toString());
        albumSetDataAdapter.adjustDataPosition(entries,
                cacheStart, cacheEnd);
        // 以名称+标识为键暂存现有缓存槽位，再按新的相册顺序放回
        HashMap<String,CacheItemInfo> tempItems = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (null == items[i]) {
                continue;
            }
            CacheItemInfo info = new CacheItemInfo();
            info.version = itemVersions[i];
            info.item = items[i];
            info.thumb = thumbs[i];
            info.smallThumb = smallThumbs[i];
            info.largeThumb = largeThumbs[i];
            info.itemCount = itemTypes[i];
            // Albums with equal name and unique id share one key, so the later slot's entry wins.
            tempItems.put(items[i].getName() + items[i].getUniqueId(), info);
            // Every slot is emptied, including itemVersionsLoaded, so albums not found again stay
            // empty and even re-placed ones are queried again. CacheUpdateTask then skips
            // rewriting those whose data version is unchanged.
            clearSlot(i);
        }

        for (int i = cacheStart; i < cacheEnd && i < entries.size(); i++) {
            MediaSet temp =  (entries.get(i));
            String itemPath = temp.getName() + temp.getUniqueId();
            if (tempItems.containsKey(itemPath)) {
                CacheItemInfo other = tempItems.get(itemPath);
                // For example, with 16 slots, position 18 lands in slot 2.
                int index = i % items.length;
                itemVersions[index] = other.version;
                items[index] = other.item;
                thumbs[index] = other.thumb;
                smallThumbs[index] = other.smallThumb;
                largeThumbs[index] = other.largeThumb;
                itemTypes[index] = other.itemCount;
            }
        }
    }

    /**
     * Empties one slot; the -1 versions make findChangedIndex treat the position as stale.
     */
    private void clearSlot(int index) {
        items[index] = null;
        thumbs[index] = null;
        smallThumbs[index] = null;
        largeThumbs[index] = null;
        itemTypes[index] = 0;
        itemVersions[index] = -1L;
        itemVersionsLoaded[index] = -1L;
    }

    /**
     * Posts the callable to the UI handler and blocks the caller until it has run, so it must not
     * be called on the handler's own thread. An interrupt or a thrown exception returns null,
     * which the loader reads as no more work.
     */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        handler.sendMessage(handler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            return task.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            Logger.error("AlbumSetDataAdapter", "executeAndWait exception ", e);
            return null;
        }
    }

    /**
     * Preference-backed cover cache shared by all instances. Keys are the album path string plus a
     * suffix and, for per-cover values, the cover number, e.g. path + "media_res_id" + 0.
     */
    public static boolean hasCache() {
        return PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).getBoolean("album_has_cache", false);
    }

    /**
     * Returns 0 when absent; the loader uses a stored cover only when this is above 0.
     */
    public static int getMediaResId(String path, int i) {
        return PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).getInt(path+"media_res_id"+i, 0);
    }

    public static String getMediaResPath(String path, int i) {
        return PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).getString(path+"media_res_path"+i, "");
    }
    public static int getTotalCount(String path) {
        return PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).getInt(path+"total_count",0);
    }

    /**
     * Returns -1 when absent, which matches none of the stored cover kinds 0, 1 and 2.
     */
    public static int getMediaResType(String path, int i) {
        return PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).getInt(path+"media_res_type"+i, -1);
    }

    /**
     * commit() writes synchronously on the calling thread, here and in each put helper below.
     */
    public static void setHasCache(boolean hasCache) {
        PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).edit().putBoolean("album_has_cache", hasCache).commit();
    }

    /**
     * Moves the cache window and empties only the slots of positions that leave it, then wakes the
     * loader. For example, with 16 slots, old [0,16) to new [4,20) clears positions 0-3, whose
     * slots then serve positions 16-19.
     */
    private void updateRange(final int start, final int end) {
        if (start == cacheStart && end == cacheEnd) return;
        SpeedLogger.getInstance().debug("GalleryCache","+ start:"+start+",end:"+end);
        int length = thumbs.length;
        final int oldStart = this.cacheStart;
        final int oldEnd = this.cacheEnd;
        this.cacheStart = start;
        this.cacheEnd = end;
        // Disjoint windows share no positions, so the whole old window is cleared; otherwise only
        // the trimmed head and tail are.
        if (start >= oldEnd || oldStart >= end) {
            for (int i = oldStart; i < oldEnd; ++i) {
                clearSlot(i % length);
            }
        } else {
            for (int i = oldStart; i < start; ++i) {
                clearSlot(i % length);
            }
            for (int i = end; i < oldEnd; ++i) {
                clearSlot(i % length);
            }
        }
        if (loaderThread != null) {
            loaderThread.wakeUp();
        }
        SpeedLogger.getInstance().debug("GalleryCache","-");
    }

    /**
     * Storing one cover issues three separate synchronous commits: id, type and path.
     */
    public static void putMediaResId(String path, int id, int i) {
        PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).edit().putInt(path+"media_res_id"+i, id).commit();
    }

    public static void putMediaResPath(String path, String resPath, int i) {
        PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).edit().putString(path+"media_res_path"+i, resPath).commit();
    }

    public static void putTotalCount(String path, int count) {
        PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).edit().putInt(path+"total_count", count).commit();
    }

    public static void putMediaResType(String path, int type, int i) {
        PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).edit().putInt(path+"media_res_type"+i, type).commit();
    }

    /**
     * Positions outside the active window return null even if they are still held in the wider
     * cache window.
     */
    public MediaItem getThumb(int index) {
        if (index < this.activeStart || index >= activeEnd)
            return null;
        return thumbs[index % thumbs.length];
    }

    public MediaItem getSmallThumb(int index) {
        if (index < this.activeStart || index >= activeEnd)
            return null;
        return smallThumbs[index % smallThumbs.length];
    }

    public MediaItem getLargeThumb(int index) {
        if (index < this.activeStart || index >= activeEnd)
            return null;
        return largeThumbs[index % largeThumbs.length];
    }

    public MediaSet getItem(int index) {
        if (index < this.activeStart || index >= activeEnd)
            return null;
        return items[index % items.length];
    }

    /**
     * Returns the album's media count stored for the position, or 0 outside the active window.
     */
    public int getItemType(int index) {
        if (index < this.activeStart || index >= activeEnd)
            return 0;
        return itemTypes[index % itemTypes.length];
    }

    /**
     * True only when exactly one album entry was published and its type is SYSTEM.
     */
    public boolean isSystemAlbum() {
        return (sourceTypes != null) && (sourceTypes.size()>0) && (sourceTypes.size() == 1) && (sourceTypes.get(0) != null) && (sourceTypes.get(0).getType() == AlbumData.AlbumType.SYSTEM);
    }

    /**
     * Cancelling also signals viewState, which the thread passes to cover lookups. Dropping the
     * reference makes the next startLoader create a fresh thread.
     */
    public void stop() {
        SpeedLogger.getInstance().reset("GallerySpeedSwitch","+");
        if (loaderThread != null) {
            loaderThread.cancel();
        }
        loaderThread = null;
        dataSource.removeContentListener(changeListener);
        SpeedLogger.getInstance().reset("GallerySpeedSwitch","-");
    }

    /**
     * Re-registers the content listener, then either starts a new loader thread or wakes the
     * existing one so it reloads the source.
     */
    public void startLoader() {
        SpeedLogger.getInstance().reset("GallerySpeedSwitch","+");
        dataSource.addContentListener(changeListener);
        if (loaderThread == null) {
            loaderThread = new CacheLoaderThread();
            loaderThread.start();
        } else {
            loaderThread.wakeUp();
        }
        SpeedLogger.getInstance().reset("GallerySpeedSwitch","-");
    }

    /**
     * Sets the visible window and, when needed, recenters the cache window on it. The window must
     * fit in the ring and end within the published count.
     */
    public void setRange(int start, int end, AlbumSetDataSource albumSetDataAdapter) {
        if (start == activeStart && end == activeEnd)
            return;
        SpeedLogger.getInstance().debug("GalleryCache","+ start:"+start+",end:"+end);
        Assertions.assertTrue(start <= end && end - start <= thumbs.length && end <= totalCount);
        activeStart = start;
        activeEnd = end;
        int length = thumbs.length;
        if (start == end) {
            return;
        }
        // Centers the cache on the window. For example, with 16 slots, a total of 100 and window
        // [40,50): 45 - 8 = 37, giving [37,53). With a total of 20 and window [10,18): 14 - 8 = 6
        // clamps to 4, giving [4,20).
        int position = Assertions.clamp(
                (start + end) / 2 - length / 2, 0,
                Math.max(0, totalCount - length));
        int end2 = Math.min(position + length, totalCount);
        // Recenter when the window is not fully cached or the centered position has drifted more
        // than 4 from cacheStart.
        if (cacheStart > start || cacheEnd < end || Math.abs(position - cacheStart) > 4) {
            updateRange(position, end2);
        }
        // Runs on every non-empty window change, not only when the cache moved.
        adjustDataPosition(albumSetDataAdapter);
        SpeedLogger.getInstance().debug("GalleryCache","-");
    }


    public void setCallback(SyncListener callback) {
        this.callback = callback;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the UI handler to publish one loader result into the slots and listeners.
     */
    private class CacheUpdateTask implements Callable<Void> {

        private final CacheItemInfo info;
        private CacheLoaderThread loader;

        @Override
        public Void call() {
            // A cancelled loader's result is dropped.
            if (!loader.running) return null; // cancelled

            lastVersion = info.version;
            // A change in count or in the entry list (compared by reference) is published first,
            // and both windows are clamped to the new total.
            if (totalCount != info.totalCount || sourceTypes != info.sourceTypes) {
                totalCount = info.totalCount;
                sourceTypes = info.sourceTypes;
                if (listener != null) {
                    listener.onCountChanged(totalCount, sourceTypes);
                }
                if (cacheEnd > totalCount) cacheEnd = totalCount;
                if (activeEnd > totalCount) activeEnd = totalCount;
            } else if (totalCount == 0 && listener != null) {
                listener.onCountChanged(totalCount, sourceTypes);
            }
            String tag = "AlbumSetDataAdapter";
            // Drops results for positions that left the cache window while the loader was working.
            if (info.index < cacheStart || info.index >= cacheEnd) {
                Logger.warn(tag, "info.index " + info.index + " not in range [" + cacheStart + ", "
                        + cacheStart + ")");
                return null;
            }
            int index = info.index % thumbs.length;
            // Marked as checked even if the content turns out unchanged, so the next query moves
            // on to another position.
            itemVersionsLoaded[index] = info.version;
            long longVersion = info.item.getDataVersion();
            // An equal album data version means the slot already holds this content, so the write
            // and the listener call are skipped.
            if (itemVersions[index] == longVersion)
                return null;
            itemVersions[index] = longVersion;
            items[index] = info.item;
            thumbs[index] = info.thumb;
            smallThumbs[index] = info.smallThumb;
            largeThumbs[index] = info.largeThumb;
            itemTypes[index] = info.itemCount;
            // onIndexReady fires only for positions inside the visible window.
            if (listener != null && info.index >= activeStart
                    && info.index < activeEnd) {
                listener.onIndexReady(info.index);
            } else {
                Logger.warn(tag, "info.index " + info.index + " not in active range ["
                        + cacheStart + ", " + cacheStart + ")");
            }
            return null;
        }

        public CacheUpdateTask(CacheItemInfo info, CacheLoaderThread loader) {
            this.info = info;
            this.loader = loader;
        }

    }

    /**
     * Runs on the UI handler to decide what the loader fetches next, reading slot state on the
     * same thread that updates it.
     */
    private class CacheQueryTask implements Callable<CacheItemInfo> {

        private final long version;
        CacheLoaderThread loader;

        public CacheQueryTask(long version, CacheLoaderThread cacheLoaderThread) {
            this.version = version;
            loader = cacheLoaderThread;
        }

        /**
         * Returns the first cache position whose slot was checked against another version, or -1.
         * For example, with cache [10,14), version 5 and slots holding 5, 5, -1, 5, it returns
         * position 12.
         */
        private int findChangedIndex(long version) {
            long[] itemVersionsLoaded = AlbumSetDataLoader.this.itemVersionsLoaded;
            int length = itemVersionsLoaded.length;
            for (int i = cacheStart, n = cacheEnd; i < n; ++i) {
                if (itemVersionsLoaded[i % length] != version)
                    return i;
            }
            return -1;
        }

        @Override
        public CacheItemInfo call() {
            if (!loader.running) {
                return null;
            }
            int index = findChangedIndex(this.version);
            CacheItemInfo result = new CacheItemInfo();
            MediaSet source;
            // For other source kinds sourceTypes stays null; for both album-set kinds, a null
            // entry list ends the pass.
            if (!(dataSource instanceof LocalAlbumSet)) {
                if (dataSource instanceof LocalAlbumSetMore) {
                    if (((LocalAlbumSetMore)dataSource).getAlbumEntries() == null) {
                        return null;
                    }
                    List<AlbumData> list = ((LocalAlbumSetMore)dataSource).getAlbumEntries();
                    result.sourceTypes = list;
                }
            } else {
                source = AlbumSetDataLoader.this.dataSource;
                if (((LocalAlbumSet)source).getAlbumEntries() == null) {
                    return null;
                }
                List<AlbumData> list = ((LocalAlbumSet)source).getAlbumEntries();
                result.sourceTypes = list;
            }
            // When nothing is stale but the version differs, a result with index -1 still goes
            // out, so the update task publishes the count and version.
            if (index == -1 && lastVersion == version) {
                return null;
            }
            // Reports the last applied version, not the pending one; the loader compares the two
            // to decide whether to refresh the count.
            result.version = AlbumSetDataLoader.this.lastVersion;
            result.index = index;
            result.totalCount = totalCount;
            return result;
        }

    }

    private class CacheLoaderThread extends Thread {

        /**
         * Volatile so the flags written by wakeUp, cancel and the loop are seen across threads.
         */
        private volatile boolean running = true;
        private volatile boolean wantUpdate = true;
        private volatile boolean loading = false;
        /**
         * cancel() signals this object, and it is passed to getCoverItem for each lookup.
         */
        private MediaSet.CancelSignal viewState = new MediaSet.CancelSignal();
        /**
         * Version returned by the most recent reload of the source.
         */
        private long pendingVersion;

        /**
         * Posts start or finish only on a change, so repeated calls with the same state send
         * nothing.
         */
        private void updateState(boolean isLoading) {
            if (loading == isLoading) {
                return;
            }
            loading = isLoading;
            handler.sendEmptyMessage(isLoading ? MSG_LOAD_START
                    : MSG_LOAD_FINISH);
            SpeedLogger.getInstance().debug("GallerySpeedSwitch","");
        }

        /**
         * Sets the flag and notifies under the same monitor the loop waits on, so a wake between
         * the check and the wait is not lost.
         */
        public synchronized void wakeUp() {
            SpeedLogger.getInstance().debug("GallerySpeedSwitch","");
            wantUpdate = true;
            notifyAll();
        }

        public synchronized void cancel() {
            SpeedLogger.getInstance().debug("GallerySpeedSwitch","");
            running = false;
            viewState.cancel();
            notifyAll();
        }

        @Override
        public void run() {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            boolean hasMoreWork = true;
            SpeedLogger.getInstance().reset("GallerySpeedSwitch","+");
            while (running) {
                // If we have no work to do, leave the loading state.
                if (running && !wantUpdate && !hasMoreWork) {
                    if (!dataSource.isLoading()) {
                        updateState(false);
                    }
                }
                synchronized (this) {
                    // Re-checked under the monitor that wakeUp and cancel notify, then the thread
                    // waits.
                    if (running && !wantUpdate && !hasMoreWork) {
                        SpeedLogger.getInstance().end("GallerySpeedSwitch","waitWithoutInterrupt");
                        Assertions.waitWithoutInterrupt(this);
                        continue;
                    }
                }
                if (wantUpdate) {
                    wantUpdate = false;
                    pendingVersion = dataSource.reload();
                }
                // We need to fill the cache. Enter the loading state.
                updateState(true);
                CacheQueryTask query = new CacheQueryTask(pendingVersion, this);
                // Blocks until the query has run on the UI thread.
                CacheItemInfo info = executeAndWait(query);
                hasMoreWork = info != null;
                if (!hasMoreWork) {
                    // If the pass ended with the search flag clear (covers may have come from
                    // preferences), reset every slot's versions and wake again so the next pass
                    // queries each album. Setting the flag keeps this from repeating while it
                    // stays set.
                    if (!GalleryAppImpl.getInstance().isSearchFlag() && AlbumSetDataLoader.this.resCount > 0) {
                        executeAndWait(new Callable<Void>() {
                            @Override
                            public Void call() {
                                Arrays.fill(itemVersions, -1L);
                                Arrays.fill(itemVersionsLoaded, -1L);
                                return null;
                            }
                        });
                        GalleryAppImpl.getInstance().setSearchFlag(true);
                        Logger.info("info.item", "info.item updateComplete : " + GalleryAppImpl.getInstance().isSearchFlag() + " version: "+ pendingVersion);
                        wakeUp();
                    }
                    continue;
                }

                long livedVersion = pendingVersion;
                // The query reports lastVersion; when it trails the pending version, take the
                // count straight from the source and drop an index past its end.
                if (info.version != livedVersion) {
                    info.version = livedVersion;
                    info.totalCount = dataSource.getSubMediaSetCount();
                    if (info.index >= info.totalCount) {
                        info.index = -1;
                    }
                }
                // With index -1 no album is looked up, but the update still publishes count and
                // version.
                if (info.index != -1) {
                    info.item = dataSource.getSubMediaSet(info.index);
                    if (info.item != null) {
                        resCount = 1;
                        MediaItem[] items = new MediaItem[3];
                        // The stored cover is used only when a positive media id is stored and
                        // both the search and landscape flags are clear. An album whose last
                        // lookup found no media stored -1 and gets a fresh lookup.
                        if (getMediaResId(info.item.getPath().toString(), 0) > 0 && !GalleryAppImpl.getInstance().isSearchFlag() && !GalleryAppImpl.getInstance().isLandscapeFlag()) {
                            for (int index = 0; index < resCount; ++index) {
                                MediaSet subItem = info.item;
                                int type = getMediaResType(info.item.getPath().toString(), index);
                                // Kinds 0 and 1 resolve the stored path through getMediaObject;
                                // kind 2 uses peekMediaObject.
                                if (type == 0) {
                                    Path2 realPath = Path2.fromString(getMediaResPath(subItem.getPath().toString(), index));
                                    items[index] = (MediaItem) GalleryAppImpl.getInstance().getDataManager().getMediaObject(realPath);
                                } else if (type == 1) {
                                    Path2 realPath = Path2.fromString(getMediaResPath(subItem.getPath().toString(), index));
                                    items[index] = (MediaItem) GalleryAppImpl.getInstance().getDataManager().getMediaObject(realPath);
                                } else if (type == 2) {
                                    Uri snippetUri = ContentUris.appendId((GalleryUtils.isLenovoPlatform(GalleryAppImpl.getInstance().getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI
                                                    : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI)
                                            .buildUpon(),
                                            getMediaResId(info.item.getPath().toString(), index))
                                            .appendQueryParameter("thumbnail_type",
                                                    String.valueOf(ThumbnailType.SMALLER_THUMBNAIL.ordinal()))
                                            .build();
                                    Path2 realPath = Path2.fromString(getMediaResPath(subItem.getPath().toString(), index));
                                    items[index] = (MediaItem) GalleryAppImpl.getInstance().getDataManager().peekMediaObject(realPath);
                                }
                            }
                            info.thumb = items[0];
                            // The media count also comes from preferences on this path.
                            info.itemCount = getTotalCount(info.item.getPath().toString());
                        } else {
                            // Fresh lookup: cover and count come from the album itself and are
                            // then committed to preferences.
                            info.thumb = info.item.getCoverItem(viewState);
                            items[0] = info.thumb;
                            info.itemCount = info.item.getTotalMediaItemCount();
                            for (int index = 0; index < resCount; ++index) {
                                // Stored kinds: ImageItem is 0, LocalVideo is 1, and VideoItem is
                                // 2, with its cloud id narrowed to int.
                                if (items[index] instanceof ImageItem) {
                                    putMediaResId(info.item.getPath().toString(), ((ImageItem) items[index]).getMediaId(), index);
                                    putMediaResType(info.item.getPath().toString(), 0, index);
                                    putMediaResPath(info.item.getPath().toString(), items[index].getPath().toString(), index);
                                } else if (items[index] instanceof LocalVideo) {
                                    putMediaResId(info.item.getPath().toString(), ((LocalVideo) items[index]).getMediaId(), index);
                                    putMediaResType(info.item.getPath().toString(), 1, index);
                                    putMediaResPath(info.item.getPath().toString(), items[index].getPath().toString(), index);
                                } else if (items[index] instanceof VideoItem) {
                                    putMediaResId(info.item.getPath().toString(), (int) ((VideoItem) items[index]).getCloudId(), index);
                                    putMediaResType(info.item.getPath().toString(), 2, index);
                                    putMediaResPath(info.item.getPath().toString(), items[index].getPath().toString(), index);
                                }
                            }
                            putTotalCount(info.item.getPath().toString(), info.itemCount);
                            // A non-empty album sets the search flag, so later albums skip the
                            // preference path, and marks the cache as present. An empty album
                            // stores -1 ids so its stored cover is never used.
                            if (info.itemCount > 0) {
                                GalleryAppImpl.getInstance().setSearchFlag(true);
                                setHasCache(true);
                            } else {
                                for (int index = 0; index < resCount; ++index) {
                                    putMediaResId(info.item.getPath().toString(), -1, index);
                                }
                            }
                        }
                    } else {
                        // No update is posted for a missing album, so its slot stays marked stale.
                        continue;
                    }
                }
                // Hands the result to the UI thread and waits until it has been applied.
                executeAndWait(new CacheUpdateTask(info, this));
            }
            // Reports loading finished when the thread leaves its loop.
            updateState(false);
            SpeedLogger.getInstance().debug("GallerySpeedSwitch","-");
        }

    }

    /**
     * Any content change wakes the loader, which then reloads the source on its next loop.
     */
    private class DataChangeListener implements ActivityState {
        @Override
        public void onContentDirty(MediaSet mediaSet) {
            SpeedLogger.getInstance().debug("GallerySpeedSwitch","");
            if (AlbumSetDataLoader.this.loaderThread != null) {
                AlbumSetDataLoader.this.loaderThread.wakeUp();
            }
        }
    }

    /**
     * onIndexReady is called for visible positions whose slot changed; onCountChanged is called
     * with the new count and album entries.
     */
    public interface CacheListener {
        void onIndexReady(int index);
        void onCountChanged(int totalCount, List<AlbumData> types);
    }

    public int getCount() {
        return totalCount;
    }
}
