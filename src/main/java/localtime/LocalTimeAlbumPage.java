/*
 * Builds the timeline page. onCreate wires a SelectionManager, the slot view and its renderer, and
 * creates an Album only when the media path resolves to a LocalTimeMergeAlbum; without one the
 * page shows no data but still handles selection and back. onResume puts the root pane on screen
 * and resumes the album and renderer, and onPause stops them, so the album reloads only while the
 * page is showing. Each pinch steps the album's time scale once. Taps either toggle selection or
 * open the photo page, and selection-bar actions go to ActionModeHelper or to the collage
 * activity.
 */
package localtime;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.ActivityState;
import com.motorola.cn.gallery.app.AlbumSetAddPage;
import com.motorola.cn.gallery.app.LocalTimeAlbumConfig;
import com.motorola.cn.gallery.jigsaw.CollageActivity;
import com.motorola.cn.gallery.ui.ActionModeHelper;
import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.SelectionManager;

import java.util.ArrayList;
import java.util.List;

import album.ItemSource;
import album.MediaSet;
import album.Path2;
import app.album.LocalTimeMergeAlbum;
import app.listlayout.LocalTimeAlbumSlotRenderer;
import app.listlayout.LocalTimeSlotView;
import app.listlayout.SlotLayout;
import app.listlayout.TimeScale;
import core.GalleryApp;
import core.SinglePhotoPage;

/**
 * The timeline: the items of a time-merged album (the "media-path" argument) grouped by day,
 * month or year under their date labels, newest first. A LocalTimeSlotView lays the groups out
 * and LocalTimeAlbumSlotRenderer draws their thumbnails from a localtime.Album that reloads while
 * the page shows. A tap selects while selecting; a long press starts selecting.
 */
public class LocalTimeAlbumPage extends ActivityState implements SelectionManager.SelectionListener {
    /**
     * Null when the path does not name a time-merged album; every use checks for that first.
     */
    protected Album album;
    /**
     * The page's SelectionManager, shared with the slot view, the renderer and the action-mode
     * helper.
     */
    protected SelectionManager timeSlotAdapter;
    protected LocalTimeSlotView slotView;
    protected LocalTimeAlbumSlotRenderer renderer;
    private ActionModeHelper actionModeHelper;

    /**
     * On each layout, the root pane gives the slot view its whole area.
     */
    private final GLView rootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            slotView.layout(0, 0, right - left, bottom - top);
        }
    };

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        // Created first because the slot view, the renderer and the action-mode helper are each
        // built on it.
        timeSlotAdapter = new SelectionManager(activity, false);
        timeSlotAdapter.setSelectionListener(this);
        LocalTimeAlbumConfig config = LocalTimeAlbumConfig.getInstance(activity);
        slotView = new LocalTimeSlotView(activity, config.slotLayout, timeSlotAdapter);
        renderer = new LocalTimeAlbumSlotRenderer(activity, slotView, timeSlotAdapter,
                config.placeholderColor, config.labelStyle);
        slotView.setDataSource(renderer);
        slotView.setSlotListener(new SlotListener());
        rootPane.addComponent(slotView);

        // A missing bundle or path leaves album null instead of failing.
        String path = data == null ? null : data.getString("media-path");
        MediaSet set = path == null ? null : activity.getDataManager().getMediaSet(path);
        if (set instanceof LocalTimeMergeAlbum) {
            album = new Album((GalleryApp) activity.getApplication(), (LocalTimeMergeAlbum) set);
            timeSlotAdapter.setDataSet(set);
            renderer.setAlbum(album);
        }
        actionModeHelper = new ActionModeHelper(activity, timeSlotAdapter,
                (ViewGroup) activity.getEditTitleBarContainer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setContentPane(rootPane);
        slotView.onAttach();
        if (album != null) {
            album.resume();
            renderer.refreshData();
        }
        actionModeHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (album != null) {
            album.pause();
            // The renderer's contents are invalidated while paused; refreshData in onResume fills
            // them again from the album.
            renderer.invalidateAll();
        }
        actionModeHelper.pause();
    }

    @Override
    protected void onDestroy() {
        actionModeHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onBackPressed() {
        // The first back press only leaves selection mode; a second press leaves the page.
        if (timeSlotAdapter.isSelectionMode()) {
            timeSlotAdapter.leaveSelectionMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onScaleChanged(int type, int scale) {
        // scale is taken as an index into TimeScale's constants in declaration order, and an
        // out-of-range index is ignored.
        TimeScale[] scales = TimeScale.values();
        if (album != null && scale >= 0 && scale < scales.length) {
            album.setTimeScale(scales[scale]);
        }
    }

    /**
     * The selection bar: delete and share act on the selection; the collage button opens the
     * selected photos in CollageActivity, which refuses fewer than two; add to album lists the
     * albums to copy or move them into.
     */
    @Override
    protected void onActionSelected(int action) {
        if (action == R.id.jigsaw_layout) {
            ArrayList<Uri> uris = new ArrayList<>();
            // Each selected path becomes a content URI. The list goes into a nested bundle under
            // media-image-paths, and the collage activity receives that bundle as
            // jigsawImagePaths.
            for (Path2 path : timeSlotAdapter.getSelectedItems(false)) {
                uris.add(activity.getDataManager().getContentUri(path));
            }
            Bundle photos = new Bundle();
            photos.putParcelableArrayList("media-image-paths", uris);
            activity.startActivity(new Intent(activity, CollageActivity.class)
                    .putExtra("jigsawImagePaths", photos).putExtra("call_by_gallery", true));
            // Selection mode is left right after the collage starts, so the page shows no
            // selection on return.
            timeSlotAdapter.leaveSelectionMode();
        } else if (action == R.id.add_layout) {
            actionModeHelper.addToAlbum(AlbumSetAddPage.localTimeAlbumPageCallKey);
        } else {
            // Delete needs prepareDeleteAction before the shared handleAction; other actions, such
            // as share, go straight to handleAction.
            if (action == R.id.ll_delete) {
                actionModeHelper.prepareDeleteAction();
            }
            actionModeHelper.handleAction(action);
        }
    }

    public SelectionManager getTimeSlotAdapter() {
        return timeSlotAdapter;
    }

    /** The date groups on screen, newest first, each with its label and item count. */
    public List<SlotLayout> getGroups() {
        return slotView.getSlots();
    }

    @Override
    public void onModeChanged(int mode) {
        // Entering selection mode shows the action bar, and leaving it clears the helper's
        // selection state; in both cases the slot view is then redrawn.
        if (timeSlotAdapter.isSelectionMode()) {
            actionModeHelper.show();
        } else {
            actionModeHelper.clearSelectionMode();
        }
        slotView.invalidate();
    }

    @Override
    public void onItemToggled(Path2 path, boolean selected) {
        // Each toggle refreshes the selected count in the bar and the activity's edit mode.
        actionModeHelper.updateCounts();
        activity.updateEditMode(timeSlotAdapter);
    }

    /** What a tap, a long press or a pinch on the slots does. */
    private class SlotListener extends LocalTimeSlotView.NoOpTimeSlotListener {
        // A pinch moves the scale one step; the next step needs a new pinch.
        private boolean pinchScaled;

        @Override
        public void onSelectItem(int position, int sourceType) {
            // A null path does nothing, whether or not selection mode is on.
            Path2 path = renderer.getItemPath(position);
            if (path != null && timeSlotAdapter.isSelectionMode()) {
                timeSlotAdapter.toggleSelection(path);
            } else if (path != null && timeSlotAdapter.getDataSet() != null) {
                // Opens the photo page on the item, with the timeline's other items to swipe to.
                Bundle data = new Bundle();
                data.putString(SinglePhotoPage.KEY_MEDIA_SET_PATH, timeSlotAdapter.getDataSet().getPath().toString());
                data.putString(SinglePhotoPage.KEY_MEDIA_ITEM_PATH, path.toString());
                data.putInt(SinglePhotoPage.KEY_INDEX_HINT, position);
                activity.getStateManager().startState(SinglePhotoPage.class, data);
            }
        }

        @Override
        public void onSelectionToggled(Path2 path, boolean forLongTap, boolean selectionStarted) {
            // A null path skips the toggle, but edit mode is still updated.
            if (path != null) {
                timeSlotAdapter.toggleSelection(path);
            }
            activity.updateEditMode(timeSlotAdapter);
        }

        @Override
        public boolean onScale(float focusX, float focusY, float scale, boolean isScaleUp) {
            if (album == null || pinchScaled) {
                return false;
            }
            TimeScale current = album.getTimeScale();
            // Scaling up goes from DAY to MONTH and from any other scale to YEAR. Scaling down
            // goes from YEAR to MONTH and from any other scale to DAY. So MONTH up gives YEAR, ALL
            // down gives DAY, and YEAR up or DAY down gives no change.
            TimeScale next = isScaleUp
                    ? (current == TimeScale.DAY ? TimeScale.MONTH : TimeScale.YEAR)
                    : (current == TimeScale.YEAR ? TimeScale.MONTH : TimeScale.DAY);
            if (next != current) {
                album.setTimeScale(next);
                pinchScaled = true;
                return true;
            }
            // When no step is possible, this returns false and leaves pinchScaled clear, so the
            // same pinch can still step in the other direction.
            return false;
        }

        @Override
        public void onScaleEnded(boolean isScaleEnded) {
            pinchScaled = false;
        }
    }
}
