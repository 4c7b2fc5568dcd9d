/*
 * Keeps a window of media items from a time-merged album, along with the album's time entries for
 * one scale, and refreshes them with a background job. setContentWindow, setTimeScale, resume and
 * content-dirty notices all lead to requestReload, which runs at most one job at a time and
 * records a pending reload when a job is already running. The job captures the window, scale and
 * known version, reads the source, then posts apply to the main thread. apply writes the results
 * into whatever window is current and starts the pending reload, if there is one.
 */
package localtime;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import album.ActivityState;
import album.ItemSource;
import album.MediaItem;
import album.MediaSet;
import app.album.LocalTimeMergeAlbum;
import app.group.ThreadPool;
import app.listlayout.TimeScale;
import core.GalleryApp;

/**
 * The timeline's data: the items of a LocalTimeMergeAlbum in a window [start, end) the view asks
 * for, and its day, month or year entries. While resumed it reloads off the main thread whenever
 * the album changes, and tells its listener on the main thread what changed.
 */
public class Album implements ActivityState {
    public interface DataListener {
        /** The item at index changed. */
        void onContentChanged(int index);

        /** The number of items, or the entries of the current time scale, changed. */
        void onEntriesChanged(int totalCount, List<ItemSource.ItemInfo> entries, TimeScale scale);
    }

    private final GalleryApp mApplication;
    private final LocalTimeMergeAlbum mSource;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DataListener mListener;
    private TimeScale mTimeScale = TimeScale.DAY;
    /**
     * Slot i holds the item at index mContentStart + i. The array length equals mContentEnd -
     * mContentStart, or 0 for an empty or inverted window.
     */
    private MediaItem[] mItems = new MediaItem[0];
    private int mContentStart;
    private int mContentEnd;
    private int mTotalCount;
    /**
     * An invalid version makes the next load count as changed, so the listener is sent the entries
     * again.
     */
    private long mSourceVersion = MediaSet.INVALID_DATA_VERSION;
    private boolean mActive;
    private boolean mReloading;
    private boolean mDirty;

    public Album(GalleryApp application, LocalTimeMergeAlbum source) {
        mApplication = application;
        mSource = source;
    }

    public void setListener(DataListener listener) {
        mListener = listener;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public TimeScale getTimeScale() {
        return mTimeScale;
    }

    public void setTimeScale(TimeScale scale) {
        if (mTimeScale != scale) {
            mTimeScale = scale;
            mSourceVersion = MediaSet.INVALID_DATA_VERSION;
            requestReload();
        }
    }

    public LocalTimeMergeAlbum getMediaSet() {
        return mSource;
    }

    /** The item at index while it is inside the content window and loaded; otherwise null. */
    public MediaItem getItem(int index) {
        if (index < mContentStart || index >= mContentEnd) {
            return null;
        }
        return mItems[index - mContentStart];
    }

    public void setContentWindow(int start, int end) {
        if (start == mContentStart && end == mContentEnd) {
            return;
        }
        MediaItem[] items = new MediaItem[Math.max(0, end - start)];
        // Items in the overlap of the old and new windows move to their new slots. For example,
        // moving from [10,20) to [15,25) copies indexes 15 to 19 into slots 0 to 4, and slots 5 to
        // 9 stay null until the reload fills them.
        for (int i = Math.max(start, mContentStart), n = Math.min(end, mContentEnd); i < n; i++) {
            items[i - start] = mItems[i - mContentStart];
        }
        mItems = items;
        mContentStart = start;
        mContentEnd = end;
        requestReload();
    }

    public void resume() {
        mActive = true;
        mSource.addContentListener(this);
        mSourceVersion = MediaSet.INVALID_DATA_VERSION;
        requestReload();
    }

    public void pause() {
        mActive = false;
        mSource.removeContentListener(this);
    }

    @Override
    public void onContentDirty(MediaSet mediaSet) {
        // Posting makes requestReload run on the main thread, the same thread where apply clears
        // and checks the reload flags.
        mMainHandler.post(this::requestReload);
    }

    private void requestReload() {
        if (!mActive) {
            return;
        }
        // A request made during a load only sets mDirty. apply then starts one more load at its
        // end, so any number of requests collapse into one.
        if (mReloading) {
            mDirty = true;
            return;
        }
        mReloading = true;
        final int start = mContentStart;
        final int end = mContentEnd;
        final TimeScale scale = mTimeScale;
        final long knownVersion = mSourceVersion;
        mApplication.getDefaultExecutor().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                long version = mSource.reload();
                boolean changed = version != knownVersion;
                int total = mSource.getMediaItemCount();
                List<ItemSource.ItemInfo> entries = scale == TimeScale.ALL ? null : mSource.getTimeEntries(scale);
                // An empty or inverted window skips the item query and posts an empty list.
                ArrayList<MediaItem> items = end > start
                        ? mSource.getMediaItems(start, end - start, null) : new ArrayList<>();
                mMainHandler.post(() -> apply(version, changed, total, entries, scale, start, items));
                return null;
            }
        });
    }

    private void apply(long version, boolean changed, int total, List<ItemSource.ItemInfo> entries,
                       TimeScale scale, int start, ArrayList<MediaItem> items) {
        mReloading = false;
        // A scale set while this load ran keeps the version unknown, so the next load reports it.
        mSourceVersion = scale == mTimeScale ? version : MediaSet.INVALID_DATA_VERSION;
        if (changed && mListener != null) {
            mTotalCount = total;
            mListener.onEntriesChanged(total, entries, scale);
        } else {
            mTotalCount = total;
        }
        for (int i = 0; i < items.size(); i++) {
            int index = start + i;
            // The window may have moved while the job ran, so items that fall outside the current
            // window are dropped.
            if (index < mContentStart || index >= mContentEnd) {
                continue;
            }
            MediaItem item = items.get(i);
            MediaItem old = mItems[index - mContentStart];
            // After a version change, each non-null item in the window is reported, even when the
            // same object comes back.
            if (old != item || (item != null && changed)) {
                mItems[index - mContentStart] = item;
                if (mListener != null) {
                    mListener.onContentChanged(index);
                }
            }
        }
        if (mDirty) {
            mDirty = false;
            requestReload();
        }
    }
}
