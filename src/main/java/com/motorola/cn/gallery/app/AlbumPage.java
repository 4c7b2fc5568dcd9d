package com.motorola.cn.gallery.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.SelectionManager;

import java.util.ArrayList;
import java.util.List;

import album.ActivityState;
import album.MediaItem;
import album.MediaSet;
import album.Path2;
import app.group.ThreadPool;
import core.GalleryApp;

/**
 * An album's contents: the items of the set at the "media-path" argument, newest first, reloaded
 * off the main thread while the page shows and the set changes. A long press starts selecting;
 * back leaves the selection first, then the page.
 */
public class AlbumPage extends com.motorola.cn.gallery.app.ActivityState
        implements ActivityState, SelectionManager.SelectionListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GLView rootPane = new GLView();
    private MediaSet mediaSet;
    private SelectionManager selectionManager;
    private List<MediaItem> items = new ArrayList<>();
    private long dataVersion = MediaSet.INVALID_DATA_VERSION;
    private boolean reloading;
    private boolean dirty;

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        String path = data == null ? null : data.getString("media-path");
        mediaSet = path == null ? null : activity.getDataManager().getMediaSet(path);
        selectionManager = new SelectionManager(activity, false);
        selectionManager.setSelectionListener(this);
        if (mediaSet != null) {
            selectionManager.setDataSet(mediaSet);
        }
        setContentPane(rootPane);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaSet != null) {
            mediaSet.addContentListener(this);
            reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaSet != null) {
            mediaSet.removeContentListener(this);
        }
    }

    @Override
    protected void onBackPressed() {
        if (selectionManager.isSelectionMode()) {
            selectionManager.leaveSelectionMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onContentDirty(MediaSet set) {
        mainHandler.post(this::reload);
    }

    private void reload() {
        if (reloading) {
            dirty = true;
            return;
        }
        reloading = true;
        final MediaSet set = mediaSet;
        ((GalleryApp) activity.getApplication()).getDefaultExecutor().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                long version = set.reload();
                ArrayList<MediaItem> loaded = set.getMediaItems(0, set.getMediaItemCount());
                mainHandler.post(() -> onLoaded(version, loaded));
                return null;
            }
        });
    }

    private void onLoaded(long version, List<MediaItem> loaded) {
        reloading = false;
        if (version != dataVersion) {
            dataVersion = version;
            items = loaded;
            rootPane.invalidate();
        }
        if (dirty) {
            dirty = false;
            reload();
        }
    }

    /** A long press on the item at index selects it. */
    public void onSlotLongTap(int index) {
        if (index >= 0 && index < items.size()) {
            selectionManager.toggleSelection(items.get(index).getPath());
        }
    }

    public MediaSet getMediaSet() {
        return mediaSet;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    @Override
    public int getSubCount() {
        return selectionManager.getSelectedItemCount();
    }

    @Override
    public List<Path2> getSelectedPaths() {
        return selectionManager.getSelectedItems(false);
    }

    @Override
    public void onModeChanged(int mode) {
        activity.updateEditMode(selectionManager);
    }

    @Override
    public void onItemToggled(Path2 path, boolean selected) {
        activity.updateEditMode(selectionManager);
    }
}
