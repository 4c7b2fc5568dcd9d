package com.motorola.cn.gallery.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import album.ActivityState;
import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import app.albumcache.SyncListener;
import app.group.ThreadPool;
import core.GalleryApp;

/**
 * The items of one album for its grid, newest first. While resumed it reloads them off the main
 * thread whenever the album changes, then tells its data listener on the main thread how many
 * there are and that they changed.
 */
public class AlbumDataAdapter implements ActivityState {

    /** Told on the main thread when the album's items were loaded again. */
    public interface DataListener {
        void onSizeChanged(int size);

        void onContentChanged();
    }

    private final AbstractGalleryActivity activity;
    private final MediaSet mediaSet;
    private final boolean reloadOnResume;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<MediaItem> items = new ArrayList<>();
    /**
     * The version of the items now held. It starts at INVALID_DATA_VERSION before any load.
     */
    private long dataVersion = MediaSet.INVALID_DATA_VERSION;
    private DataListener dataListener;
    private SyncListener syncListener;
    private boolean active;
    private boolean loading;
    private boolean dirty;

    /**
     * reloadOnResume: the items are read again on every resume, not only when the album says it
     * changed.
     */
    public AlbumDataAdapter(AbstractGalleryActivity activity, MediaSet mediaSet, boolean reloadOnResume) {
        this.activity = activity;
        this.mediaSet = mediaSet;
        this.reloadOnResume = reloadOnResume;
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public void setSyncListener(SyncListener listener) {
        syncListener = listener;
    }

    public void resume() {
        active = true;
        // With no set, the adapter counts as active but stays empty.
        if (mediaSet == null) {
            return;
        }
        mediaSet.addContentListener(this);
        if (reloadOnResume) {
            // The next load is compared with INVALID_DATA_VERSION instead of the last seen
            // version.
            dataVersion = MediaSet.INVALID_DATA_VERSION;
        }
        reload();
    }

    public void pause() {
        active = false;
        if (mediaSet != null) {
            mediaSet.removeContentListener(this);
        }
    }

    @Override
    public void onContentDirty(MediaSet set) {
        // The reload is posted so that it runs on the main thread, the only place where loading
        // and dirty change.
        mainHandler.post(this::reload);
    }

    private void reload() {
        if (!active) {
            return;
        }
        // Only one load runs at a time. Changes that arrive during a load are merged into a single
        // reload after it ends.
        if (loading) {
            dirty = true;
            return;
        }
        loading = true;
        if (syncListener != null) {
            syncListener.onLoadingStarted();
        }
        final MediaSet set = mediaSet;
        ((GalleryApp) activity.getApplication()).getDefaultExecutor().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                long version = set.reload();
                // All items are read in one job, counted after set.reload().
                ArrayList<MediaItem> loaded = set.getMediaItems(0, set.getMediaItemCount());
                mainHandler.post(() -> onLoaded(version, loaded));
                return null;
            }
        });
    }

    /**
     * The result is applied even after a pause. A pending dirty reload then stops at the active
     * check.
     */
    private void onLoaded(long version, List<MediaItem> loaded) {
        loading = false;
        if (version != dataVersion) {
            dataVersion = version;
            // onSizeChanged fires only when the count differs; onContentChanged fires for every
            // new version.
            boolean sizeChanged = loaded.size() != items.size();
            items = loaded;
            if (dataListener != null) {
                if (sizeChanged) {
                    dataListener.onSizeChanged(items.size());
                }
                dataListener.onContentChanged();
            }
        }
        if (syncListener != null) {
            // The sync listener hears the end of every load, including one that found the version
            // unchanged.
            syncListener.onLoadingFinished(false);
        }
        if (dirty) {
            dirty = false;
            reload();
        }
    }

    public MediaSet getMediaSet() {
        return mediaSet;
    }

    /** The item at index, or null outside the loaded items. */
    public MediaItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public MediaObject getItemAt(int index) {
        return getItem(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }
}
