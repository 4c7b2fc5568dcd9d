/*
 * Drives a page's selection mode. show and hide switch the activity between its edit and normal
 * bars, the title bar mirrors the selection count, and handleAction sends the bottom bar's buttons
 * to delete, hide or share the selection. The helper keeps titleText and showing itself, so a
 * title bar inflated again is restored by attachTo and refresh. Deletes go through a MenuExecutor
 * that shares the same SelectionManager and is paused, resumed and released with the page. Delete,
 * hide and add-to-album end by leaving selection mode.
 */
package com.motorola.cn.gallery.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.AlbumSetAddPage;

import java.util.ArrayList;

import album.DataManager;
import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import album.Path2;
import core.GalleryApp;

/**
 * The action mode of a page while the user selects items or albums: the title bar that counts
 * the selection and closes it, the bottom action bar, and the actions its buttons run on the
 * selection (delete, hide, share).
 */
public class ActionModeHelper {
    private final AbstractGalleryActivity activity;
    private final SelectionManager selectionManager;
    private final MenuExecutor menuExecutor;
    private View titleBar;
    private TextView titleView;
    /**
     * Kept here so the text survives a new title bar passed to attachTo.
     */
    private String titleText = "";
    private boolean showing;

    public ActionModeHelper(AbstractGalleryActivity activity, SelectionManager selectionManager,
            ViewGroup container) {
        this.activity = activity;
        this.selectionManager = selectionManager;
        this.menuExecutor = new MenuExecutor(activity, selectionManager);
        attachTo(container);
    }

    /**
     * Binds to the action-mode title bar inside container, which the activity inflates again
     * after a configuration change.
     */
    public void attachTo(ViewGroup container) {
        // A missing container or one without the bar leaves no title view; setCountText and
        // refresh then only store state and skip the views.
        titleBar = container == null ? null : container.findViewById(R.id.action_mode_title_bar);
        if (titleBar == null) {
            titleView = null;
            return;
        }
        titleView = (TextView) titleBar.findViewById(android.R.id.title);
        // The close button leaves selection mode through the selection manager rather than hiding
        // the bar here.
        View close = titleBar.findViewById(R.id.action_mode_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionManager.leaveSelectionMode();
                }
            });
        }
        // Applies the stored text and visibility at once, so a bar inflated after a configuration
        // change shows the current state.
        refresh();
    }

    public void show() {
        showing = true;
        // show has no guard, so calling it again while showing switches the bars and recounts once
        // more.
        activity.showEditTitleBar();
        activity.updateEditMode(selectionManager);
        updateCounts();
    }

    public void hide() {
        // Returns early so a second hide does not restore the normal footer again.
        if (!showing) {
            return;
        }
        showing = false;
        activity.hideEditTitleBar();
        activity.showNormalFooter();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the title bar's text and visibility again, after it was attached anew.
     */
    public void refresh() {
        if (titleBar != null) {
            titleBar.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setCountText(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public String getTitleText() {
        return titleText;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Counts the selection into the title: albums on an album list, items elsewhere.
     */
    public void updateCounts() {
        int count = selectionManager.getSelectedItemCount();
        // Album lists count albums with a plural string; other pages use one string. Locale.US
        // keeps the number in ASCII digits in any device language.
        String format = selectionManager.isMergedSet()
                ? activity.getResources().getQuantityString(R.plurals.number_of_albums_selected, count)
                : activity.getResources().getString(R.string.selected_image_video);
        setCountText(String.format(java.util.Locale.US, format, count));
    }

    /**
     * An item or album was selected or deselected.
     */
    public void setFolderSelected(Path2 path, boolean selected) {
        // Recounts the whole selection from the manager rather than adjusting by one, so repeated
        // calls cannot drift.
        updateCounts();
        activity.updateEditMode(selectionManager);
    }

    /**
     * Selection mode ended: the bars go back and the title is cleared.
     */
    public void clearSelectionMode() {
        hide();
        // Cleared after hide, so refresh both hides the bar and blanks its text.
        titleText = "";
        refresh();
    }

    /**
     * The page's data loaded again, so the counts may have changed.
     */
    public void onLoadCompleted() {
        // Counts only while selection mode is shown; otherwise the cleared title stays.
        if (showing) {
            updateCounts();
        }
    }

    /**
     * Drops what a delete left behind before a new one starts.
     */
    public void prepareDeleteAction() {
        menuExecutor.reset();
    }

    public void handleAction(int action) {
        // Delete runs only after the user confirms, and the callback then leaves selection mode.
        // Ids other than these three are ignored.
        if (action == R.id.ll_delete) {
            String message = activity.getResources().getString(R.string.delete);
            menuExecutor.showConfirmDialog(R.id.ll_delete, message, new LeaveOnComplete());
        } else if (action == R.id.folder_hide) {
            hideSelectedSets();
        } else if (action == R.id.share_layout) {
            shareSelection();
        }
    }

    /**
     * Leaves selection mode and lists the albums to copy or move the selected items into; callKey
     * tells AlbumSetAddPage which page asked.
     */
    public void addToAlbum(String callKey) {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> videos = new ArrayList<>();
        // Every selected path is cast to MediaItem, so this needs a selection of items, not
        // albums, and the paths are read before selection mode is left further down.
        for (Path2 path : selectionManager.getSelectedItems(false)) {
            MediaItem item = (MediaItem) activity.getDataManager().getMediaObject(path);
            if (item.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
                images.add(item.getFilePath());
            } else {
                // Videos carry their media type after a dash, so the type travels with each path
                // in the plain string list.
                videos.add(item.getFilePath() + "-" + item.getMediaType());
            }
        }
        Bundle data = new Bundle();
        data.putBoolean("get-group-album", true);
        data.putBoolean(callKey, true);
        data.putString("media-path", activity.getDataManager().getTopSetPath(7));
        data.putStringArrayList("media-image-paths", images);
        data.putStringArrayList("media-video-paths", videos);
        selectionManager.leaveSelectionMode();
        activity.getStateManager().startState(AlbumSetAddPage.class, data);
    }

    public void pause() {
        menuExecutor.pause();
    }

    public void resume() {
        menuExecutor.resume();
    }

    public void release() {
        // Dismisses an open confirm dialog before pausing, so it does not outlive the page.
        menuExecutor.dismissDialog();
        menuExecutor.pause();
    }

    /**
     * Hides the selected albums from the album list; they stay on disk.
     */
    private void hideSelectedSets() {
        DataManager manager = activity.getDataManager();
        GalleryApp app = (GalleryApp) activity.getApplication();
        for (Path2 path : selectionManager.getSelectedItems(false)) {
            // The selected paths are taken as albums; a path with no set is skipped.
            MediaSet set = manager.getMediaSet(path);
            if (set != null) {
                // The hidden flag is keyed by the album's bucket id in the thumbnail loader.
                app.getThumbnailLoader().setAlbumHidden(set.getBucketId(), true);
            }
        }
        selectionManager.leaveSelectionMode();
    }

    /**
     * Shares the selected items, or every item of the selected albums.
     */
    private void shareSelection() {
        DataManager manager = activity.getDataManager();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // true takes every item of the selected albums; paths without a content URI are left out.
        for (Path2 path : selectionManager.getSelectedItems(true)) {
            Uri uri = manager.getContentUri(path);
            if (uri != null) {
                uris.add(uri);
            }
        }
        // With nothing to share, no chooser opens and selection mode stays.
        if (uris.isEmpty()) {
            return;
        }
        Intent intent;
        // One file goes out with ACTION_SEND, several with ACTION_SEND_MULTIPLE and a URI list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The wildcard type covers mixed images and videos; the read grant lets the chosen app
        // open the content URIs.
        intent.setType("*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * Leaves selection mode once the operation is done.
     */
    private class LeaveOnComplete implements MenuExecutor.MenuCallback {
        @Override
        public void onStart() {
        }

        @Override
        public boolean onComplete(int result) {
            // A delete reports success from its worker thread too; the action mode changes on the
            // UI thread.
            activity.runOnUiThread(selectionManager::leaveSelectionMode);
            return true;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onConfirm(boolean confirm) {
        }

        @Override
        public void onPrepare() {
        }
    }
}
