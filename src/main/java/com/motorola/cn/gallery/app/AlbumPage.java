/*
 * Wires a SlotView grid to an AlbumSlotRenderer that draws from an AlbumDataAdapter, and sends the
 * grid's taps and long presses through one SelectionManager, which reports back to this page as
 * its listener. Page lifecycle calls drive the renderer and the ActionModeHelper: resume starts
 * loading, pause stops it, and destroy unloads the model and releases the helper. The selection
 * callbacks keep the action bar, its counts and the activity's edit mode in step with the
 * selection. In pick mode the same selection becomes the activity's result instead.
 */
package com.motorola.cn.gallery.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.jigsaw.CollageActivity;
import com.motorola.cn.gallery.ui.ActionModeHelper;
import com.motorola.cn.gallery.ui.AlbumSlotRenderer;
import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.SelectionManager;
import com.motorola.cn.gallery.ui.SlotView;

import java.util.List;

import album.MediaItem;
import album.MediaSet;
import album.Path2;
import app.albumcache.ViewConfig;
import core.SinglePhotoPage;

/**
 * An album's contents (the set at the "media-path" argument): its items in a grid, newest first,
 * loaded by an AlbumDataAdapter and drawn by AlbumSlotRenderer. A long press starts selecting;
 * while selecting a tap toggles an item, and the action-mode bar's share and delete act on the
 * selection. Back leaves the selection first, then the page. Opened to pick ("get-content"), a
 * tap picks the item: up to the collage's count, handed back with Done or once the count is full.
 */
public class AlbumPage extends ActivityState implements SelectionManager.SelectionListener {
    private MediaSet mediaSet;
    private SelectionManager selectionManager;
    private AlbumDataAdapter albumData;
    private SlotView albumGrid;
    private AlbumSlotRenderer albumView;
    private ActionModeHelper actionModeHelper;
    private boolean getContent;

    /**
     * Puts the grid below the overlay and the navigation padding, filling the rest of the pane.
     * For example, an overlay 150 high with padding 60 puts the grid at top 210, spanning the
     * pane's full width down to its height.
     */
    private final GLView rootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int slotViewTop = activity.getOverlayHelper().getHeight() + activity.getNavigationPadding();
            albumGrid.setBounds(0, slotViewTop, right - left, bottom - top);
        }
    };

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        selectionManager = new SelectionManager(activity, false);
        selectionManager.setSelectionListener(this);

        ViewConfig config = ViewConfig.from(activity);
        albumGrid = new SlotView(activity, config.slotConfig, selectionManager);
        albumView = new AlbumSlotRenderer(activity, albumGrid, selectionManager,
                config.spacingX, config.spacingY);
        albumGrid.setSlotProvider(albumView);
        albumGrid.setListener(new SlotView.EmptySlotViewListener() {
            @Override
            public void onSlotClicked(int slotIndex, int slotCount) {
                onItemClick(slotIndex);
            }

            @Override
            public void onSlotLongPressed(int slotIndex) {
                onItemLongClick(slotIndex);
            }
        });
        rootPane.addComponent(albumGrid);

        // Without data or a "media-path", mediaSet stays null and no AlbumDataAdapter is made. The
        // later albumData null checks cover that case, and an empty grid gives no item to tap.
        getContent = data != null && data.getBoolean("get-content", false);
        String path = data == null ? null : data.getString("media-path");
        mediaSet = path == null ? null : activity.getDataManager().getMediaSet(path);
        if (mediaSet != null) {
            selectionManager.setDataSet(mediaSet);
            albumData = new AlbumDataAdapter(activity, mediaSet, false);
            albumView.setDataSource(albumData);
        }
        // The helper is made even without an album, so resume, pause and destroy call it without a
        // null check.
        actionModeHelper = new ActionModeHelper(activity, selectionManager,
                (ViewGroup) activity.getEditTitleBarContainer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setContentPane(rootPane);
        if (albumData != null) {
            albumView.resume();
        }
        actionModeHelper.resume();
        bindPageTitleBar(mediaSet == null ? null : mediaSet.getName());
        // Picking: the right side of the title bar loses its select image and becomes a Done text
        // that hands back whatever is selected so far.
        if (getContent) {
            View done = activity.getTitleBarView().findViewById(R.id.title_bar_right_container);
            done.findViewById(R.id.right_select_image).setVisibility(View.GONE);
            TextView doneText = done.findViewById(R.id.right_text);
            doneText.setText(R.string.done);
            doneText.setVisibility(View.VISIBLE);
            done.setOnClickListener(v -> finishPick());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The renderer has a data source only when albumData exists, so these calls are guarded
        // the same way as the setup in onCreate.
        if (albumData != null) {
            albumView.pauseLoading();
        }
        actionModeHelper.pause();
    }

    @Override
    protected void onDestroy() {
        if (albumData != null) {
            albumView.unloadModel();
        }
        actionModeHelper.release();
        super.onDestroy();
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
    protected void onActionSelected(int action) {
        // Add-to-album returns before handleAction, while delete first prepares its state and then
        // goes through handleAction like the other actions.
        if (action == R.id.add_layout) {
            actionModeHelper.addToAlbum(AlbumSetAddPage.albumPageCallKey);
            return;
        }
        if (action == R.id.ll_delete) {
            actionModeHelper.prepareDeleteAction();
        }
        actionModeHelper.handleAction(action);
    }

    private void onItemClick(int index) {
        MediaItem item = albumData == null ? null : albumData.getItem(index);
        // Picking toggles on a plain tap even outside selection mode. The max count comes from the
        // launching intent and defaults to 1, so without the extra the first pick returns at once;
        // with 9, the ninth selected item finishes. A second tap deselects and lowers the count.
        if (item != null && (selectionManager.isSelectionMode() || getContent)) {
            selectionManager.toggleSelection(item.getPath());
            albumGrid.invalidate();
            if (getContent && selectionManager.getSelectedItemCount()
                    >= activity.getIntent().getIntExtra(CollageActivity.pickMaxCountKey, 1)) {
                finishPick();
            }
        } else if (item != null) {
            // Opens the photo page on the item, with the album's other items to swipe to.
            Bundle data = new Bundle();
            // The photo page gets the album to swipe through, the tapped item, and its grid index
            // as a starting hint.
            data.putString(SinglePhotoPage.KEY_MEDIA_SET_PATH, mediaSet.getPath().toString());
            data.putString(SinglePhotoPage.KEY_MEDIA_ITEM_PATH, item.getPath().toString());
            data.putInt(SinglePhotoPage.KEY_INDEX_HINT, index);
            activity.getStateManager().startState(SinglePhotoPage.class, data);
        }
    }

    /**
     * Hands the picked items to the app that asked, as the data and the clip data of the result.
     */
    private void finishPick() {
        ClipData clip = null;
        // The first URI starts the clip and every later one is appended, so the clip holds each
        // picked item in selection order.
        for (Path2 path : selectionManager.getSelectedItems(false)) {
            Uri uri = activity.getDataManager().getContentUri(path);
            if (clip == null) {
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        // With nothing selected, Done does nothing and the activity stays open.
        if (clip == null) {
            return;
        }
        // The intent's data holds only the first URI, for callers that read a single item; the
        // clip holds all of them, and the flag grants the caller read access.
        Intent result = new Intent().setData(clip.getItemAt(0).getUri())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        result.setClipData(clip);
        activity.setResult(Activity.RESULT_OK, result);
        // The whole activity finishes with the result, not just this page.
        activity.finish();
    }

    /**
     * Unlike a tap, a long press toggles even outside selection mode, which is how selecting
     * begins.
     */
    private void onItemLongClick(int index) {
        MediaItem item = albumData == null ? null : albumData.getItem(index);
        if (item != null) {
            selectionManager.toggleSelection(item.getPath());
            albumGrid.invalidate();
        }
    }

    public MediaSet getMediaSet() {
        return mediaSet;
    }

    /** The album's items as last loaded, newest first. */
    public AlbumDataAdapter getAlbumData() {
        return albumData;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    @Override
    public int getSubCount() {
        // Report the current selection to the shared page code as a count and as the selected
        // paths.
        return selectionManager.getSelectedItemCount();
    }

    @Override
    public List<Path2> getSelectedPaths() {
        return selectionManager.getSelectedItems(false);
    }

    @Override
    public void onModeChanged(int mode) {
        if (getContent) {
            // Picking: the title bar's Done stays, and no action on the files is offered.
            albumGrid.invalidate();
            return;
        }
        // The action bar follows selection mode, then the activity's edit mode is updated and the
        // grid redrawn to show or clear the checks.
        if (selectionManager.isSelectionMode()) {
            actionModeHelper.show();
        } else {
            actionModeHelper.hide();
        }
        activity.updateEditMode(selectionManager);
        albumGrid.invalidate();
    }

    @Override
    public void onItemToggled(Path2 path, boolean selected) {
        // Picking shows no action bar, so there are no counts to update.
        if (getContent) {
            return;
        }
        actionModeHelper.updateCounts();
        activity.updateEditMode(selectionManager);
    }
}
