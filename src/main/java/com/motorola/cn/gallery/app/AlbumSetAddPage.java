/*
 * Shows a GL-rendered grid of album sets so the user can pick a target album and copy, move or
 * merge media into it. onCreate builds the slot view, data loader, title bar and a UI-thread
 * Handler. onResume starts loading and a sync, and their completions clear bits in pendingFlags so
 * finishIfEmpty can tell when the set is really empty. A tap goes through onItemClicked, a delayed
 * MSG_PICK_ALBUM and onAlbumPicked, which asks copy or move, asks to confirm a merge, or opens a
 * child page. Worker threads do the file and cloud work and post MSG_SHOW_PROGRESS and
 * MSG_FINISH_COPY back to the handler, which closes the page; per-album item selections live in
 * the static selectedItems map.
 */
package com.motorola.cn.gallery.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.cloud.CloudManager;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.ui.ActionModeHelper;
import com.motorola.cn.gallery.ui.SelectionManager;

import album.AlbumNameCache;
import album.BucketHelper;
import album.VideoItem;
import album.DataManager;
import album.GroupBucketHelper;
import album.LocalAlbum;
import album.LocalAlbumSet;
import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import album.Path2;

import analytics.Analytics;

import app.albumcache.AlbumSetDataLoader;
import app.albumcache.SyncListener;
import core.GalleryApp;
import model.OverlayHelper;
import app.albumcache.SelectState;

import checks.Assertions;

import app.dialog.BottomDialog;
import app.dialog.ProgressDialog2;
import app.dialog.ResponsiveDialog;

import gl.GLCanvas;

import app.group.Constants;
import app.group.Future;
import app.group.ActivityStateUtils;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ToastUtil;
import app.group.WidgetUpdater;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements three listener interfaces: selection toggles arrive in onItemToggled and
 * onModeChanged, gesture offsets in onGestureUpdate, and sync results in onSyncDone.
 */
public class AlbumSetAddPage extends ActivityState implements SelectionManager.SelectionListener,
        SendHelper.Listener, MediaSet.SyncListener {
    private static final String TAG = "AlbumSetAddPage";
    /**
     * Handler message codes. Worker code posts the literal values 4 and 2, which match
     * MSG_SHOW_PROGRESS and MSG_FINISH_COPY, so the numbers must stay in step with the switch in
     * the handler.
     */
    private static final int MSG_PICK_ALBUM = 1;
    private static final int MSG_FINISH_COPY = 2;
    private static final int MSG_REFRESH_UI = 3;
    private static final int MSG_SHOW_PROGRESS = 4;
    /**
     * Bits ORed into pendingFlags; the page counts as empty only once both the loader and the sync
     * have cleared their bit.
     */
    private static final int FLAG_DATA_LOAD = 1;
    private static final int FLAG_FINISH_SYNC = 2;
    /**
     * Static, so it is shared by every instance for the life of the process. Each album path maps
     * to the set of item paths picked in it, and the map is emptied only by clearAllSelections.
     */
    public static Map<Path2, Set<Path2>> selectedItems = new HashMap<>();
    /**
     * Bundle keys read in onCreate; the subtitle becomes the main title text in the pick and merge
     * modes.
     */
    public static String subtitleKey = "add-to-group-subtitle";
    public static String albumPageCallKey = "is_albumpage_call";
    public static String localTimeAlbumPageCallKey = "is_local_time_album_page_call";
    /**
     * While true, onResume skips loadAlbumSets; MSG_REFRESH_UI resets it to false and loads.
     */
    private static boolean needGroupAlbumSync = false;
    protected SelectionManager albumSelection;
    protected boolean isGroupAlbumPick;
    protected OverlayHelper headerHelper;
    /**
     * Holds the isCopy argument of the last copyToGroupAlbum call; MSG_FINISH_COPY returns it to
     * the caller as the "moving" extra.
     */
    boolean isMoving = false;
    private boolean isMediaMerge;
    private AlbumSetDataLoader albumSetData;
    private AlbumSetConfig pageLayout;
    private com.motorola.cn.gallery.ui.AlbumSetSlotView albumSetView;
    private com.motorola.cn.gallery.ui.AlbumSetView albumSetDisplay;
    private ActionModeHelper bottomBar;
    private boolean isActive = false;
    /**
     * Future of the sync started in loadAlbumSets; onPause cancels it and clears FLAG_FINISH_SYNC.
     */
    private Future<Integer> pendingTask = null;
    private int pendingFlags = 0;
    /**
     * Set once a sync reports result code 0; after that, loadAlbumSets stops asking for more
     * syncs.
     */
    private boolean syncSucceeded = false;
    /**
     * True while the empty-album toast is shown on a root page, so that a later non-empty load
     * cancels that toast.
     */
    private boolean emptyToastPending = false;
    private MediaSet targetAlbum;
    private String setTitle;
    private int addGroupId;
    private SendHelper controller;
    private ProgressDialog2 progressDialog = null;
    private boolean mShouldShowProgress = false;
    private boolean isAlbumPageCall = false;
    private boolean isLocalTimeAlbumPageCall = false;
    /**
     * Set by moveCloudImages when the target cloud album does not auto-sync; showMergeToast then
     * appends a hint to turn sync on.
     */
    private boolean needsAutoSync = false;
    /**
     * Gesture transform written by onGestureUpdate under the render lock and read by
     * renderRoot.onDraw.
     */
    private float offsetX;
    private float offsetY;
    private float scale;

    /**
     * Root GL view of the page: it draws its children through a scale matrix and lays out the
     * single album slot view between the header and the bottom padding.
     */
    private final com.motorola.cn.gallery.ui.GLView renderRoot = new com.motorola.cn.gallery.ui.GLView() {
        private final float matrix[] = new float[16];

        @Override
        protected void onDraw(GLCanvas canvas) {
            // Saves canvas state so that the scale multiplied in below is undone by restore once
            // the children have drawn.
            canvas.save(2);
            // The pivot is the view centre moved by the gesture offset; for example a 1080x1920
            // view with zero offset scales about (540, 960).
            GalleryUtils.setScaleMatrix(matrix, getWidth() / 2 + offsetX, getHeight() / 2 + offsetY, scale);
            canvas.multiplyMatrix(matrix, 0);
            super.onDraw(canvas);
            canvas.restore();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The controller's position is reset on every layout pass, before the slot view gets
            // its new bounds.
            controller.resetPosition();
            int headerHeight = headerHelper.getHeight();
            int projectionOffset = activity.getNavigationPadding() + headerHeight;
            // This is the bottom edge of the slot view, not a padding: with t=0, b=2000 and
            // paddingBottom 200 the grid ends at y=1800.
            int bottomPadding = (b - t) - pageLayout.paddingBottom;
            // Drops any selected path on each layout pass, so a selection drawn against the old
            // geometry does not survive.
            albumSetDisplay.setSelectedPath(null);
            // The grid starts below the navigation padding plus the header; with padding 0 and a
            // header 150 high, its top is y=150.
            albumSetView.layout(0, projectionOffset, r - l, bottomPadding);
        }
    };

    /**
     * Weak, so the toast can be collected; showEmptyToast reshows a live instance instead of
     * stacking new toasts, and cancelEmptyToast cancels it.
     */
    WeakReference<Toast> lastToast = null;
    /**
     * Created in onCreate and package-visible, because worker threads and FolderMergeClickListener
     * post through it to reach the UI thread.
     */
    Handler handler;

    @Override
    protected int getThemeColor(Bundle savedState) {
        return R.color.default_background;
    }

    /**
     * Only mode codes 1, 2 and 3 are handled: 1 shows the bottom bar and, on tablets, sets page
     * mode 0; 2 hides the bar; 3 clears its selection mode. The last two redraw the grid, and any
     * other code is ignored.
     */
    @Override
    public void onModeChanged(int mode) {
        switch (mode) {
            case 1:
                bottomBar.show();
                if (ActivityStateUtils.isTabletMode(activity)) {
                    setPageMode(0);
                }
                break;
            case 2:
                bottomBar.hide();
                renderRoot.invalidate();
                break;
            case 3:
                bottomBar.clearSelectionMode();
                renderRoot.invalidate();
                break;
        }
    }

    /**
     * Must run before initFromArguments, which hands the data set to albumSelection and
     * albumSetDisplay created here.
     */
    private void initSelectionViews() {
        albumSelection = new SelectionManager(activity, true);
        albumSelection.setSelectionListener(this);
        pageLayout = AlbumSetConfig.getInstance(activity);
        albumSetView = new com.motorola.cn.gallery.ui.AlbumSetSlotView(activity, pageLayout.slotLayout, albumSelection);
        albumSetDisplay = new com.motorola.cn.gallery.ui.AlbumSetView(activity, albumSelection, albumSetView, pageLayout.labelStyle, pageLayout.placeholderColor, null);
        albumSetView.setAdapter(albumSetDisplay);
        // A press highlights its slot, a cancelled press clears the highlight and a release only
        // resets it, a tap goes to onItemClicked, and a long press does nothing.
        albumSetView.setSlotListener(new com.motorola.cn.gallery.ui.AlbumSetSlotView.NoOpSlotListener() {

            @Override
            public void onPressCancelled(boolean cancelled) {
                updateSelectionDisplay(cancelled);
            }

            @Override
            public void onSlotPressed(int index) {
                highlightItem(index);
            }

            @Override
            public void onSlotSelected(int index) {
                onItemClicked(index);
            }

            @Override
            public void onSlotLongPressed(int index, Rect bounds) {
            }

        });
        // The action bar is attached to the activity root layout and driven by albumSelection.
        bottomBar = new ActionModeHelper(activity, albumSelection, (ViewGroup) activity.getRootLayout());
        // The slot view becomes a child of renderRoot, so renderRoot's onLayout and onDraw
        // position and scale it.
        renderRoot.addComponent(albumSetView);
    }

    /**
     * Copies or moves the current state's selected media into group groupId. Paths are gathered
     * and the batch copies run on a new thread, and MSG_FINISH_COPY carrying groupId in arg1 is
     * posted after a short delay so the handler can close the page.
     */
    private void copyToGroupAlbum(final int groupId, final boolean isCopy) {
        // Selected paths come from whatever state is on top of the state manager; with no state,
        // nothing is copied and no message is posted.
        ActivityState state = activity.getStateManager().getCurrentState();
        if (null == state) {
            return;
        }
        // With more than one sub item the progress dialog is requested right away; the thread asks
        // again, and the handler only shows the dialog if it is not already showing.
        if (state.getSubCount() > 1) {
            handler.sendEmptyMessage(4);
        }
        new Thread() {
            @Override
            public void run() {
                ArrayList<String> imagePath = new ArrayList<>();
                ArrayList<String> videoPath = new ArrayList<>();
                ArrayList<String> cloudImages = new ArrayList<>();
                // The thread captures state, so it reads the selection as it stands when the
                // thread runs.
                collectSelectedPaths(state.getSelectedPaths(), imagePath, videoPath, cloudImages);

                handler.sendEmptyMessage(4);
                isMoving = isCopy;
                GroupUtils.batchCopyToGroup(activity, activity.getContentResolver(), imagePath, videoPath, groupId, isCopy);
                CloudUtils.batchCopy2Album((GalleryApp) activity.getApplication(),
                        cloudImages, groupId, isCopy, handler);

                Logger.error(TAG, "insertGroupAlbum groupId:" + groupId);
                Message msg = handler.obtainMessage();
                msg.what = MSG_FINISH_COPY;
                msg.arg1 = groupId;
                // Wait before finishing: 500 ms normally, or 3000 ms when more than one cloud id
                // was sent, for example two cloud images give 3000.
                int waitms = 500;
                if (cloudImages.size() > 1) {
                    waitms = 3000;
                }
                handler.sendMessageDelayed(msg, waitms);
            }
        }.start();
    }

    /**
     * Cloud albums cannot receive merged folders; every other album can.
     */
    private boolean canAddToGroup(MediaSet targetAlbum) {
        if (targetAlbum.isCloudAlbum()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false for every bucket, so deleteAlbums deletes each set it resolves.
     */
    private boolean isExcludedAlbum(int bucketId) {
        return false;
    }

    /**
     * Two albums count as the same when their bucket ids are equal, whatever their paths or names.
     */
    private static boolean isSameAlbum(MediaSet sourceAlbum, MediaSet targetAlbum) {

        return targetAlbum.getBucketId() == sourceAlbum.getBucketId();
    }

    /**
     * Moves cloud item ids into the cloud album named after bucketId's group. The title is tried
     * from the bucket display name, then the group id, then the album id, and the cloud album is
     * found by name or created and waited on. Returns false if any of these steps fails.
     */
    private boolean moveCloudImages(GalleryApp galleryApp, List<String> selectedCloudImageList, int bucketId) {
        // Reset on every call, so after mergeAlbums the flag reflects only the last source album;
        // an empty or null list returns true with the flag false.
        needsAutoSync = false;
        if (selectedCloudImageList != null && selectedCloudImageList.size() > 0) {
            String groupTitle = BucketHelper.getBucketDisplayName(activity.getContentResolver(), bucketId);
            if (TextUtils.isEmpty(groupTitle)) {
                groupTitle = GroupUtils.getGroupTitleById(activity.getContentResolver(), bucketId);
            }
            if (TextUtils.isEmpty(groupTitle)) {
                groupTitle = GroupUtils.findGroupTitleByAlbumId(activity.getContentResolver(), bucketId);
            }
            if (TextUtils.isEmpty(groupTitle)) {
                return false;
            }
            long cloudAlbumId = CloudUtils.getCloudAlbumIdByName(galleryApp.getContext(),
                    groupTitle);
            // A negative id means no cloud album has that name; createCloudAlbumSync blocks this
            // thread until the service answers.
            if (cloudAlbumId < 0) {
                cloudAlbumId = createCloudAlbumSync(galleryApp, groupTitle);
            }
            if (cloudAlbumId < 0) {
                return false;
            }
            needsAutoSync = !galleryApp.getCloudManager().isAlbumAutoSync(groupTitle);
            Logger.info(TAG, "moveCloud target cloudAlbumId:" + cloudAlbumId + "  cloudImages.size():" + selectedCloudImageList.size());
            // The ids are moved in chunks of 5000: 12000 ids become 0-5000, 5000-10000 and
            // 10000-12000. A failed chunk returns false at once, and the chunks before it stay
            // moved.
            for (int index = 0; index < selectedCloudImageList.size(); index += 5000) {
                List<String> subImages = selectedCloudImageList.subList(
                        index, Math.min(index + 5000, selectedCloudImageList.size()));
                if (!galleryApp.getCloudManager().cutCloudImagesSync(subImages, String.valueOf(cloudAlbumId))) {
                    return false;
                }
            }
        }
        return true;
    }

    private void highlightItem(int index) {
        albumSetDisplay.setPressedSlot(index);
    }

    /**
     * A cancelled press clears the pressed slot with -1; a completed press only resets the press
     * animation.
     */
    private void updateSelectionDisplay(boolean cancelled) {
        if (cancelled) {
            albumSetDisplay.setPressedSlot(-1);
        } else {
            albumSetDisplay.resetPress();
        }
    }

    /**
     * Starts or restarts loading for the page. pendingFlags gets FLAG_DATA_LOAD before the loader
     * starts and FLAG_FINISH_SYNC before the sync request, so each flag is present by the time its
     * completion clears it.
     */
    private void loadAlbumSets() {
        isActive = true;

        setContentPane(renderRoot);

        addPendingFlag(FLAG_DATA_LOAD);
        albumSetData.startLoader();

        albumSetDisplay.resumeLoading();

        controller.resume();

        bottomBar.resume();

        // A sync is requested on every resume until one has reported success; this page receives
        // the result in onSyncDone.
        if (!syncSucceeded) {
            addPendingFlag(FLAG_FINISH_SYNC);
            pendingTask = targetAlbum.requestSync(this);
        }
    }


    /**
     * Handles a tap delivered through MSG_PICK_ALBUM. In group-pick mode it resolves a group id
     * and asks copy or move. With merge paths in the arguments it asks to confirm a merge. An
     * empty album shows a toast; any other album opens a child page for picking.
     */
    private void onAlbumPicked(int slotIndex) {
        // The message is delayed, so the page may have paused in between; inactive pages ignore
        // it.
        if (!isActive) return;

        MediaSet targetSet = albumSetData.getItem(slotIndex);
        if (targetSet == null) return;
        String mediaPath = targetSet.getPath().toString();
        Logger.debug(TAG, "pickAlbum, mediaPath = " + mediaPath);
        if (isGroupAlbumPick) {
            boolean isCloudAlbum = targetSet.isCloudAlbum();
            boolean isLocalGroup = targetSet.isGroupAlbum();
            boolean isGroupAlbum = targetSet.isGroupAlbum();
            // Camera albums are recognised only by the "/local/camera" path prefix.
            boolean isCameraAlbum = mediaPath.startsWith("/local/camera");
            // Picking the source album itself, matched by name and then by "src-bucket-id", is
            // refused with a toast.
            if (!TextUtils.isEmpty(bucketName) && bucketName.equals(targetSet.getName())) {
                if (targetSet.getBucketId() == getData().getInt("src-bucket-id", -1)) {
                    ToastUtil.showToast(activity, R.string.cannot_add_to_albums);
                    return;
                }
            }
            if (isGroupAlbum) {
                Logger.debug(TAG, "is not group album, please choose another!");
                Toast.makeText(activity, R.string.not_support_add_to_group, Toast.LENGTH_LONG).show();
            } else {
                // In this branch isGroupAlbum is false, and isLocalGroup comes from the same call,
                // so the middle case reduces to camera albums. Cloud non-camera albums use the
                // numeric path id; the rest look the id up by title and fall back to the path id
                // when the lookup is negative.
                int groupId;

                if (isCloudAlbum && !isGroupAlbum && !isCameraAlbum) {
                    // Integer.parseInt throws NumberFormatException if the path id is not numeric.
                    groupId = Integer.parseInt(targetSet.getPath().getId());
                } else if ((isLocalGroup && !isCameraAlbum)
                        || (!isGroupAlbum && !isLocalGroup && isCameraAlbum)) {
                    groupId = GroupUtils.getGroupIdByTitle(activity.getContentResolver(),
                            targetSet.getName());
                } else {
                    groupId = GroupUtils.getGroupIdByTitle(activity.getContentResolver(), targetSet.getName());
                    if (groupId < 0) {
                        groupId = Integer.parseInt(targetSet.getPath().getId());
                    }
                }
                showMoveWayDialog(groupId);
            }
            return;
        }

        // Merge mode is chosen by the presence of "media-merge-paths" in the arguments, not by the
        // isMediaMerge flag.
        ArrayList<String> mediaMergePaths = getData().getStringArrayList("media-merge-paths");
        if (mediaMergePaths != null) {
            showMergeDialog(targetSet);
            return;
        }

        // Show empty album toast
        if (targetSet.getTotalMediaItemCount() == 0) {
            Logger.debug(TAG, "pickAlbum, targetSet count = 0, return!");
            showEmptyToast(Toast.LENGTH_SHORT);
            return;
        }
        cancelEmptyToast();
        // The child receives a copy of this page's arguments plus the slot centre and the media
        // path.
        Bundle data = new Bundle(getData());
        int[] center = new int[2];
        computeCenterPosition(slotIndex, center);
        data.putIntArray("set-center", center);
        int subAlbumCount = targetSet.getSubMediaSetCount();
        data.putString("media-path", mediaPath);
        // Albums that have sub sets open another instance of this page; leaf albums open
        // AlbumAddPage to pick items from.
        if (subAlbumCount > 0) {
            // Request code 1; the child's result, for example an "empty-album" flag, comes back
            // through onActivityResult.
            activity.getStateManager().startStateForResult(AlbumSetAddPage.class, 1, data);
        } else {
            // Show pages according to the targetSet type
            boolean isAlbumAction = activity.getStateManager().hasState(AlbumPage.class);
            Logger.debug(TAG, "pickAlbum, inAlbum = " + isAlbumAction);
            // "cluster-menu" is true only when no AlbumPage is in the state stack.
            data.putBoolean("cluster-menu", !isAlbumAction);
            data.putInt("addGroupId", addGroupId);
            activity.getStateManager().startStateForResult(AlbumAddPage.class, 1, data);
        }
    }

    /**
     * Builds the copy-success toast. When the target does not auto-sync it appends a hint naming
     * mergeTargetName, and in that case it also clears isMediaMerge.
     */
    private void showMergeToast() {
        String toastStr = activity.getString(R.string.copy_success);
        if (needsAutoSync) {
            toastStr = toastStr
                    + ", " + activity.getString(R.string.merge_need_open_sync, mergeTargetName);
            isMediaMerge = false;
        }
        Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reshows the progress dialog if it is dismissed while work is still running. MSG_FINISH_COPY
     * clears mShouldShowProgress before dismissing, so the normal close does not reopen it.
     */
    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Logger.info(TAG, "dialog dismissed, mShouldShowProgress:" + mShouldShowProgress);
            if (mShouldShowProgress) {
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            }
        }
    };

    private void addPendingFlag(int flag) {
        // Bits accumulate until finishIfEmpty clears them with its mask.
        pendingFlags = pendingFlags | flag;
    }

    /**
     * Asks for a new group album name, creates the group row and folder, and then asks whether to
     * copy or move the selection into it. The full-screen dialog stays up until a button is
     * pressed.
     */
    private void showNewGroupDialog() {
        final ResponsiveDialog.Builder builder = new ResponsiveDialog.Builder(
                activity, GalleryUtils.getActionDialogTheme(activity));
        builder.setSubtitleId(R.string.album_add_title);
        builder.setFullScreenContent(true);
        builder.setLayoutMode(2);
        builder.setMessageId(R.string.album_set_add_group_hint);

        builder.setNeutralButton(this.activity.getResources().getString(R.string.complete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The "complete" button does nothing for a null or empty name; a name
                        // containing "/" is refused with a toast.
                        final CharSequence title = newAlbumDialog.getMessageText();
                        if (title != null) {
                            String name = title.toString();
                            if (!TextUtils.isEmpty(name)) {
                                Toast toast;
                                if (name.contains("/")) {
                                    toast = Toast.makeText(activity,
                                            activity.getString(R.string.album_set_add_group_toast),
                                            Toast.LENGTH_LONG);
                                    toast.show();
                                    return;
                                }
                                String addName = name;
                                // A name that is taken is reused only when a group with that name
                                // exists, has a folder and has a cached rename, and the cache does
                                // not already use the name as a new name. The group then gets a
                                // deduplicated name, and every other clash is refused.
                                if (GroupUtils.isGroupNameTaken(activity.getContentResolver(), name)
                                        || CloudUtils.isSystemAlbum(name)
                                        || AlbumNameCache.getInstance().isNewNameUsed(name)) {
                                    String folderPath = GroupUtils.getGroupFolderPath(name);
                                    if (!GroupUtils.isGroupNameTaken(activity.getContentResolver(), name)
                                            || !GroupUtils.hasGroupFolder(name)
                                            || TextUtils.isEmpty(AlbumNameCache.getInstance().getRename(
                                            GalleryUtils.getBucketId(folderPath)))
                                            || AlbumNameCache.getInstance().isNewNameUsed(name)) {
                                        toast = Toast.makeText(activity, R.string.cloud_duplicate_name_album, Toast.LENGTH_SHORT);
                                        toast.show();
                                        return;
                                    }
                                    addName = GroupUtils.getRenamedDupName(activity.getContentResolver(), name);
                                }
                                // The group row is inserted before the folder is made; a null uri
                                // skips to the else branch, which finishes the page.
                                Uri uri = GroupBucketHelper.insertGroup(activity.getContentResolver(), addName);
                                GroupUtils.makeGroupDir(addName);

                                // When the stored name differs from the typed one, the cache maps
                                // the new folder's bucket id back to the typed name for display.
                                if (!name.equals(addName)) {
                                    AlbumNameCache.getInstance().putRename(
                                            GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(addName)),
                                            name
                                    );
                                    Logger.info(TAG, "new Group " + addName + " with rename to " + name);
                                }

                                if (uri != null) {
                                    // With a cloud login and auto-sync on, a cloud album of the
                                    // same name is created, and auto-sync is enabled for it once
                                    // creation reports back.
                                    if (activity.getCloudManager().isLogin()
                                            && activity.getCloudManager().isAutoSyncOn()) {
                                        final String groupName = addName;
                                        activity.getCloudManager().createCloudAlbum(addName, new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.getCloudManager().setAlbumAutoSync(
                                                        groupName, GroupUtils.galleryGroupDir + groupName, true);
                                            }
                                        });
                                    }
                                    // The new group id is the last segment of the insert uri; it
                                    // is parsed with Integer.valueOf when the user picks copy or
                                    // move.
                                    String id = uri.getLastPathSegment();
                                    // Select-state subclasses also reset the new id in the
                                    // white-bucket tables, deleting it and then updating it with
                                    // false.
                                    if (AlbumSetAddPage.this instanceof SelectState) {
                                        ArrayList<String> ids = new ArrayList<String>(1);
                                        ids.add(id);
                                        GroupBucketHelper.batchDeleteWhiteBuckets(
                                                activity.getContentResolver(), ids);
                                        GroupBucketHelper.batchUpdateWhiteBuckets(activity.getContentResolver(),
                                                ids, false);
                                    }
                                    // In merge mode creating the group is enough; the merge dialog
                                    // drives the rest.
                                    if (isMediaMerge) {
                                        return;
                                    }

                                    new BottomDialog.Builder(activity,
                                            GalleryUtils.getActionDialogTheme(activity))
                                            .setMessageResNotCancelable(R.string.cloud_select_move_way)
                                            .setItems(activity.getResources().getStringArray(R.array.select_move_ways),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            int groupId = Integer.valueOf(id);
                                                            // Item 0 copies and any other item moves, matching
                                                            // the move flag copyToGroupAlbum receives.
                                                            boolean isCopy = (which == 0);
                                                            copyToGroupAlbum(groupId, isCopy);
                                                            dialog.dismiss();
                                                        }
                                                    }, 1
                                            )
                                            .setPositiveButtonRes(android.R.string.cancel, null)
                                            .show();
                                } else {
                                    activity.getStateManager().finishState(AlbumSetAddPage.this);
                                }
                            }
                        }
                    }
                });
        builder.setPositiveButton(this.activity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        this.newAlbumDialog = builder.show();
        newAlbumDialog.setCanceledOnTouchOutside(false);
        // The keyboard is asked to show along with the dialog; on SDK 30 and below in landscape it
        // is also opened explicitly below.
        newAlbumDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        newAlbumDialog.getInputField().requestFocus();
        if (Build.VERSION.SDK_INT <= 30 &&
                this.activity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            GalleryUtils.showKeyboard(newAlbumDialog.getInputField());
        }
        newAlbumDialog.getInputField().setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Input containing invalid file-name characters is dropped by returning "", and
                // the dialog message explains why; returning null accepts the input unchanged.
                if (GalleryUtils.hasInvalidFileChars(source, true)) {
                    newAlbumDialog.setMessage(activity.getResources().getString(
                            R.string.album_set_add_group_toast));
                    return "";
                }
                return null;
            }
        }
        });
        // The button in the positive slot starts disabled and follows the text: enabled when
        // non-empty, disabled when empty.
        final Button positiveButton = newAlbumDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setEnabled(false);
            newAlbumDialog.addTextWatcher(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            positiveButton.setEnabled(true);
                            int length = activity.getResources().getInteger(R.integer.album_new_folder_name_length);
                            // Over-long text is cut to the configured length with the cursor
                            // clamped: with a limit of 20, pasting 25 characters keeps the first
                            // 20 and moves a cursor at 25 to 20.
                            if (s.length() > length) {
                                int selection = Selection.getSelectionEnd(s);
                                String newStr = s.subSequence(0, length).toString();
                                EditText editText = newAlbumDialog.getInputField();
                                editText.setText(newStr);
                                Editable newEditable = editText.getText();
                                int newLen = newEditable.length();
                                Selection.setSelection(newEditable,
                                        selection > newLen ? newLen : selection);
                                newAlbumDialog.setMessage(activity.getString(R.string.album_add_error_message, length));
                            }
                        } else {
                            positiveButton.setEnabled(false);
                        }
                    } else {
                        positiveButton.setEnabled(true);
                    }
                }
            });
        }
    }


    /**
     * Kept so dismissNewGroupDialog and onConfigurationChanged can close it.
     */
    private ResponsiveDialog newAlbumDialog;
    /**
     * Cached copy-or-move sheet; cancel, onConfigurationChanged and onDestroy set it back to null.
     */
    private BottomDialog moveWayDialog;
    private int moveWayGroupId;

    /**
     * Any exception from styling the window is swallowed, so onCreate continues.
     */
    private void applyWindowStyle() {
        try {
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.default_background));
            activity.onWindowFocusChanged(true);
        } catch (Exception e) {
        }

    }

    /**
     * Reuses the last toast while it is still referenced, and that toast keeps the length it was
     * created with; toastLength only applies to a new toast.
     */
    private void showEmptyToast(int toastLength) {
        if (null != lastToast) {
            Toast toast = lastToast.get();
            if (null != toast) {
                toast.show();
                return;
            }
        }
        Toast toast = Toast.makeText(activity, R.string.empty_album, toastLength);
        lastToast = new WeakReference<Toast>(toast);
        toast.show();
    }

    /**
     * Written by showMergeDialog and read by showMergeToast after the merge completes.
     */
    private String mergeTargetName;

    /**
     * Confirms merging the folders in "media-merge-paths" into targetSet. The merge is refused if
     * any source has the target's bucket id or the target is a cloud album. The OK button hands
     * albums, target and paths to FolderMergeClickListener.
     */
    private void showMergeDialog(final MediaSet targetSet) {
        final ArrayList<String> mediaMergePaths = data.getStringArrayList("media-merge-paths");
        if (mediaMergePaths == null || mediaMergePaths.size() == 0) {
            return;
        }

        final ArrayList<MediaSet> albums = new ArrayList<>(mediaMergePaths.size());
        final ArrayList<Path2> paths = new ArrayList<>();
        for (String eachPath : mediaMergePaths) {
            Path2 path = Path2.fromString(eachPath);
            MediaSet selectedAlbum = activity.getDataManager().getMediaSet(path);
            albums.add(selectedAlbum);
            paths.add(path);
        }

        // Any single source matching the target's bucket id blocks the whole merge.
        if (albums.stream().anyMatch(e -> isSameAlbum(targetSet, e))) {
            ToastUtil.showToast(activity, R.string.cannot_add_to_albums);
            return;
        }

        if (!canAddToGroup(targetSet)) {
            Logger.debug(TAG, "is not group album, please choose another!");
            Toast.makeText(activity, R.string.not_support_add_to_group, Toast.LENGTH_LONG).show();
            return;
        }
        String targetName = GroupUtils.getDisplayName(targetSet);
        this.mergeTargetName = targetName;
        String messageString;
        // One source names both albums in the message; three sources give a message built from the
        // count 3 and the target name.
        if (albums.size() == 1) {
            messageString = String.format(activity.getString(R.string.folder_merger_one_message),
                    GroupUtils.getDisplayName(albums.get(0)), targetName);
        } else {
            messageString = String.format(activity.getString(R.string.folder_merger_many_message),
                    albums.size(), targetName);
        }

        // OK sits in the negative slot and starts the merge; cancel in the positive slot only
        // closes.
        BottomDialog dialog = GalleryUtils.createDialogBuilder(activity, messageString)
                .setNegativeButtonRes(R.string.ok, new FolderMergeClickListener(this, albums, targetSet, paths))
                .setPositiveButtonRes(R.string.cancel, null)
                .create();
        dialog.show();

        // Window attributes are changed after show, so the sheet sits at the bottom raised by the
        // dialog_height_relative_bottom dimension.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.y = (int) activity.getResources().getDimension(R.dimen.dialog_height_relative_bottom);
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * The dialog is cached until cancel or a configuration change clears it; the latest groupId is
     * kept in moveWayGroupId, which the item listener reads.
     */
    private void showMoveWayDialog(final int groupId) {
        moveWayGroupId = groupId;
        if (null == moveWayDialog) {
            BottomDialog.Builder builder = GalleryUtils.createDialogBuilder(activity,
                    activity.getResources().getString(R.string.cloud_select_move_way));
            // Cancel drops the cache, so the next call builds a new sheet.
            builder.setPositiveButtonRes(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (moveWayDialog != null) {
                        moveWayDialog = null;
                    }
                }
            });
            builder.setItems(activity.getResources().getStringArray(R.array.select_move_ways),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            boolean isCopy = (which == 0);
                            copyToGroupAlbum(moveWayGroupId, isCopy);
                            dialog.dismiss();
                        }
                    }, 1
            );
            moveWayDialog = builder.show();
        }
        moveWayDialog.show();
    }

    /**
     * Creates the album's set on first use and flips the item's membership. An album whose items
     * are all toggled off keeps an empty set, which still counts in selectedItems.size().
     */
    public static void toggleSelection(Path2 albumPath, Path2 itemPath) {
        Set<Path2> selectionSet = selectedItems.get(albumPath);
        if (selectionSet == null) {
            selectionSet = new HashSet<Path2>();
            selectedItems.put(albumPath, selectionSet);
        }

        if (selectionSet.contains(itemPath)) {
            selectionSet.remove(itemPath);
        } else {
            selectionSet.add(itemPath);
        }
    }

    private void resetState() {
    }

    private TextView subTitleText;
    private TextView mainTitleText;
    private LinearLayout leftContainer;
    private ImageButton leftIcon;
    private LinearLayout rightContainer;
    private ImageButton rightSwitchButton;
    private ImageButton rightSelectButton;
    private TextView rightText;
    private ImageButton rightSettingButton;
    private ImageButton detailInfoButton;
    private Animation fadeInAnimation;

    /**
     * Rebuilds the title bar for the current mode and orientation. Pick and merge modes get a
     * cancel icon, the subtitle and, in group pick only, an add button that opens
     * showNewGroupDialog. The add mode gets an "add to" title and a Done button.
     */
    private void updateTitleBar() {
        int currentOrientation = activity.getOrientation();
        activity.refreshLayouts();
        // Portrait adds 16 dp before the left icon and 12 dp before the title; landscape removes
        // both.
        if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
            GalleryUtils.setPaddingDp(activity, leftIcon, 16, 0, 0, 0);
            GalleryUtils.setPaddingDp(activity, mainTitleText, 12, 0, 0, 0);
        } else {
            GalleryUtils.setPaddingDp(activity, leftIcon, 0, 0, 0, 0);
            GalleryUtils.setPaddingDp(activity, mainTitleText, 0, 0, 0, 0);
        }
        final TextView subText = subTitleText;
        rightSettingButton.setVisibility(View.GONE);
        rightText.setClickable(false);
        rightText.setTextColor(activity.getResources().getColor(R.color.right_text_color));

        if (isGroupAlbumPick || isMediaMerge) {

            rightSwitchButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_normal));
            rightSwitchButton.setVisibility(isGroupAlbumPick ? View.VISIBLE : View.GONE);
            leftContainer.setVisibility(View.VISIBLE);
            mainTitleText.setText(subtitle);
            mainTitleText.setTextColor(activity.getResources().getColor(R.color.title_text_color));
            mainTitleText.getPaint().setFakeBoldText(false);
            subText.setVisibility(View.GONE);
            rightSelectButton.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            rightText.setText(R.string.cancel);

            rightSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewGroupDialog();
                }
            });
            leftIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cancel));
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumSetAddPage.this.onBackPressed();
                    AlbumSetAddPage.this.activity.onWindowFocusChanged(true);
                }
            });
        } else {
            rightSwitchButton.setVisibility(View.GONE);
            rightSelectButton.setVisibility(View.GONE);
            leftIcon.setVisibility(View.GONE);

            String title = activity.getString(R.string.add_to_group_album, setTitle);

            mainTitleText.setText(title);
            rightText.setVisibility(View.VISIBLE);
            rightContainer.setEnabled(true);
            rightContainer.setClickable(true);
            rightText.setText(R.string.done);

            // When WidgetUpdater says to hide, the Done container is removed and there is no way
            // to confirm from the title bar.
            if (WidgetUpdater.shouldHideWidget()) {
                rightContainer.setVisibility(View.GONE);
            } else {
                rightContainer.setVisibility(View.VISIBLE);
                rightContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Done with selections chooses by addGroupId: the group stored for system
                        // id 1 toggles favourites, the group for getScanProgress() + 1000 toggles
                        // the widget group, and any other group asks copy or move.
                        if (selectedItems.size() > 0) {
                            if (addGroupId ==
                                    GroupBucketHelper.getGroupIdBySystemId(
                                            GalleryAppImpl.getInstance().getContentResolver(),
                                            1)) {
                                addSelectedToFavorites();
                            } else if (addGroupId ==
                                    GroupBucketHelper.getGroupIdBySystemId(
                                            GalleryAppImpl.getInstance().getContentResolver(),
                                            GalleryAppImpl.getInstance().getScanProgress() + 1000)) {
                                addSelectedToWidget();
                            } else {
                                new BottomDialog.Builder(activity,
                                        GalleryUtils.getActionDialogTheme(activity))
                                        .setMessageResNotCancelable(R.string.cloud_select_move_way)
                                        .setItems(activity.getResources().getStringArray(R.array.select_move_ways),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        GalleryAppImpl.getInstance().setLandscapeFlag(false);
                                                        addSelectedToGroup(which == 0);
                                                        clearAllSelections();
                                                        dialog.dismiss();
                                                    }
                                                }, 1
                                        )
                                        .setPositiveButtonRes(android.R.string.cancel, null)
                                        .show();
                            }
                        } else {
                            // With nothing selected no copy runs; MSG_FINISH_COPY, with arg1 0,
                            // only closes the page.
                            GalleryAppImpl.getInstance().setLandscapeFlag(false);
                            clearAllSelections();
                            handler.sendEmptyMessage(MSG_FINISH_COPY);
                        }

                    }
                });
            }
        }
        updateRightContainer();
    }

    /**
     * Toggles rather than adds, so items already in the favourite group are removed from it; then
     * it clears all selections and closes the page.
     */
    private void addSelectedToFavorites() {
        for (Map.Entry<Path2, Set<Path2>> album : selectedItems.entrySet()) {
            for (Path2 media : album.getValue()) {
                toggleFavorite(media);
            }
        }
        clearAllSelections();
        handler.sendEmptyMessage(MSG_FINISH_COPY);
        ToastUtil.showToast(activity, activity.getString(R.string.add_to_favo_succ));
    }

    /**
     * Flips favourite membership. Sets are keyed by set key and items by file path. A null media
     * object is skipped, as in toggleWidget.
     */
    private void toggleFavorite(Path2 itemPath) {
        MediaObject mediaObject = activity.getDataManager().getMediaObject(itemPath);
        if (mediaObject == null) {
            return;
        }
        String bucketId;
        if (mediaObject.isSet()) {
            bucketId = ((MediaSet) mediaObject).getFolderPath();
        } else {
            bucketId = ((MediaItem) mediaObject).getFilePath();
        }
        // Membership is looked up again for each item, so each one flips on its own.
        boolean inFavoriteGroup = GroupBucketHelper.isInFavoriteGroup(
                activity.getContentResolver(), bucketId);
        ContentResolver contentResolver = activity.getContentResolver();
        if (inFavoriteGroup) {
            GroupBucketHelper.deleteFromFavoriteGroup(contentResolver, bucketId);
        } else {
            GroupBucketHelper.addToFavoriteGroup(contentResolver, bucketId,
                    mediaObject.getMediaType());
        }
    }

    /**
     * Sorts the selected items into image paths, video keys and cloud ids, then copies or moves
     * them into addGroupId on a new thread. A set contributes its cover image, a VideoItem its
     * cloud id, type 2 a de-duplicated image path, and other media types a path-type key.
     */
    private void addSelectedToGroup(final boolean isCopy) {
        final ArrayList<String> imagePath = new ArrayList<>();
        final ArrayList<String> videoPath = new ArrayList<>();
        final ArrayList<String> cloudImages = new ArrayList<>();

        for (Map.Entry<Path2, Set<Path2>> album : selectedItems.entrySet()) {
            for (Path2 media : album.getValue()) {
                MediaObject item = activity.getDataManager().getMediaObject(media);
                if (item.isSet()) {
                    imagePath.add(((LocalAlbum) item).getCoverItem().getFilePath());
                    continue;
                }
                MediaItem mItem = (MediaItem) item;
                int type = mItem.getMediaType();
                String path = mItem.getFilePath();
                if (mItem instanceof VideoItem) {
                    cloudImages.add(String.valueOf(((VideoItem) mItem).getCloudId()));
                    continue;
                }
                if (type == 2) {
                    if (!imagePath.contains(path)) {
                        imagePath.add(path);
                    }
                    continue;
                }
                if (MediaObject.isMediaType(type) && !videoPath.contains(path)) {
                    videoPath.add(path + "-" + type);
                }
            }
        }
        // The progress dialog is shown only for more than one entry; for example one image and one
        // video give 2.
        if (imagePath.size() + videoPath.size() + cloudImages.size() > 1) {
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
        new Thread() {
            @Override
            public void run() {
                GroupUtils.batchCopyToGroup(activity, activity.getContentResolver(),
                        imagePath,
                        videoPath,
                        addGroupId,
                        isCopy);
                CloudUtils.batchCopy2Album((GalleryApp) activity.getApplication(),
                        cloudImages, addGroupId, isCopy, handler);
                // More than one cloud id delays the finish by 3000 ms; otherwise the page closes
                // at once.
                if (cloudImages.size() > 1)
                    handler.sendEmptyMessageDelayed(MSG_FINISH_COPY, 3000);
                else
                    handler.sendEmptyMessage(MSG_FINISH_COPY);
            }
        }.start();
    }

    /**
     * Same flow as addSelectedToFavorites, but the items flip in and out of the system group used
     * for the widget.
     */
    private void addSelectedToWidget() {
        for (Map.Entry<Path2, Set<Path2>> album : selectedItems.entrySet()) {
            for (Path2 media : album.getValue()) {
                toggleWidget(media);
            }
        }
        clearAllSelections();
        handler.sendEmptyMessage(MSG_FINISH_COPY);
        ToastUtil.showToast(activity, activity.getString(R.string.add_to_widget_succ));
    }

    private void toggleWidget(Path2 itemPath) {
        MediaObject mediaObject = activity.getDataManager().getMediaObject(itemPath);
        if (mediaObject == null) {
            return;
        }
        String bucketId;
        if (mediaObject.isSet()) {
            bucketId = ((MediaSet) mediaObject).getFolderPath();
        } else {
            bucketId = ((MediaItem) mediaObject).getFilePath();
        }
        // Sets are keyed by folder path and items by file path, and the system-group lookup
        // decides whether to delete or add.
        boolean inWidgetGroup = GroupBucketHelper.isInSystemGroup(
                activity.getContentResolver(), bucketId);
        ContentResolver contentResolver = activity.getContentResolver();
        if (inWidgetGroup) {
            GroupBucketHelper.deleteFromSystemGroup(contentResolver, bucketId);
        } else {
            GroupBucketHelper.addToSystemGroup(contentResolver, bucketId,
                    mediaObject.getMediaType());
        }
    }

    public static void clearSelection(Path2 albumPath) {
        Set<Path2> selectionSet = selectedItems.get(albumPath);
        if (selectionSet != null) {
            selectionSet.clear();
        }
    }

    /**
     * Each set is cleared before the map, so a set obtained from selectedItems turns empty too;
     * sets from getSelectionCopy are separate copies and keep their items.
     */
    public static void clearAllSelections() {
        for (Map.Entry<Path2, Set<Path2>> album : selectedItems.entrySet()) {
            album.getValue().clear();
        }
        selectedItems.clear();
    }

    /**
     * Clears the mask bits and acts once nothing is pending. Example: pendingFlags 3 with mask 1
     * leaves 2, so the page waits for the sync. A page with zero albums then either returns to its
     * parent or shows an empty toast; otherwise a pending empty toast is cancelled.
     */
    private void finishIfEmpty(int mask) {
        pendingFlags &= ~mask;
        if (pendingFlags == 0 && isActive && albumSetData.getCount() == 0) {
            // A stacked page finishes with "empty-album", and the parent shows the toast in
            // onActivityResult; a root page shows it itself.
            if (activity.getStateManager().getStateCount() > 1) {
                Intent intent = new Intent();
                intent.putExtra("empty-album", true);
                setResult(Activity.RESULT_OK, intent);
                activity.getStateManager().finishState(this);
            } else {
                emptyToastPending = true;
                showEmptyToast(Toast.LENGTH_LONG);
                albumSetView.invalidate();
            }
            return;
        }
        if (emptyToastPending) {
            emptyToastPending = false;
            cancelEmptyToast();
        }
    }

    private void dismissNewGroupDialog() {
        // The reference is dropped only when the dialog was showing.
        if (null != newAlbumDialog && newAlbumDialog.isShowing()) {
            newAlbumDialog.dismiss();
            newAlbumDialog = null;
        }
    }

    /**
     * Creates a cloud album and blocks the calling thread until the service callback notifies. It
     * returns the album id looked up by name on success, and -1 on a missing service, a
     * RemoteException or a failed result. The one-element array lets the callback write the
     * result.
     */
    private long createCloudAlbumSync(GalleryApp galleryApp, String groupTitle) {
        com.syteza.cloudservice.lpcs.ILpcsManager iLpcsManager = galleryApp.getCloudManager().getiBinder();
        if (iLpcsManager == null) {
            Logger.error(TAG, "createCloudAlbumSync ilpcsManager null");
            return -1;
        }
        final long[] result = {-1};
        CloudManager.CloudSyncObject cloudSyncObject = new CloudManager.CloudSyncObject("createCloudAlbumSync");
        try {
            // cloudSyncObject is linked to the service binder for the duration of the call and
            // unlinked on both exit paths.
            cloudSyncObject.linkToDeath(iLpcsManager.asBinder());
            iLpcsManager.createAlbum(groupTitle, "", new com.syteza.cloudservice.lpcs.ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(com.syteza.cloudservice.lpcs.CloudResult lpcsResult) {
                    if (lpcsResult.isSuccess()) {
                        result[0] = CloudUtils.getCloudAlbumIdByName(galleryApp.getContext(),
                                groupTitle);
                    }
                    cloudSyncObject.customNotify();
                }
            });
        } catch (RemoteException e) {
            Logger.error(TAG, "createCloudAlbumSync RemoteException");
            cloudSyncObject.unLinkToDeath(iLpcsManager.asBinder());
            return -1;
        }
        cloudSyncObject.customWait();
        cloudSyncObject.unLinkToDeath(iLpcsManager.asBinder());
        return result[0];
    }

    /**
     * Deletes each source album set through the data manager; null paths and unresolved sets are
     * skipped.
     */
    final void deleteAlbums(ArrayList<Path2> paths) {
        DataManager dataManager = activity.getDataManager();
        if (dataManager == null) {
            return;
        }
        for (Path2 each : paths) {
            if (each != null) {
                MediaSet ms = dataManager.getMediaSet(each);
                if (ms != null) {
                    int bucketId = ms.getBucketId();
                    if (!isExcludedAlbum(bucketId)) {
                        dataManager.delete(each);
                    }
                }
            }
        }
    }

    /**
     * Deletes the group rows of merged source albums, classifying each one as onAlbumPicked does.
     * Albums that fall outside the cloud case and the group-or-camera case are skipped rather than
     * looked up.
     */
    final void removeFromGroupAlbums(ArrayList<MediaSet> albums) {
        for (MediaSet each : albums) {
            boolean isCloudAlbum = each.isCloudAlbum();
            boolean isLocalGroup = each.isGroupAlbum();
            boolean isGroupAlbum = each.isGroupAlbum();
            boolean isCameraAlbum = each.getPath().toString().startsWith("/local/camera");
            final int groupId;
            if (isCloudAlbum && !isGroupAlbum && !isCameraAlbum) {
                groupId = Integer.parseInt(each.getPath().getId());
            } else if ((isLocalGroup && !isCameraAlbum) || (!isGroupAlbum && !isLocalGroup && isCameraAlbum)) {
                groupId = GroupUtils.getGroupIdByTitle(activity.getContentResolver(),
                        each.getName());
            } else {
                continue;
            }
            Logger.error(TAG, "groupId " + groupId + " groupName " + each.getName());
            GroupUtils.deleteGroup(activity.getContentResolver(), groupId);
        }
    }

    /**
     * For each source album, reads all its items, sorts them the way collectSelectedPaths does,
     * then moves local files and then cloud ids into the target's bucket. Each album's lists are
     * fresh, so failures stay per album.
     */
    final void mergeAlbums(ArrayList<MediaSet> sourceAlbums, MediaSet targetAlbum) {
        ArrayList<String> imagePath;
        ArrayList<String> videoPath;
        ArrayList<String> cloudPath;
        for (MediaSet each : sourceAlbums) {
            imagePath = new ArrayList<>();
            videoPath = new ArrayList<>();
            cloudPath = new ArrayList<>();
            ArrayList<MediaItem> items = each.getMediaItems(0, each.getMediaItemCount());
            int count = items.size();
            for (int i = 0; i < count; i++) {
                MediaObject item = items.get(i);
                MediaItem mItem;
                if (item.isSet()) {
                    mItem = ((LocalAlbum) item).getCoverItem();
                } else {
                    mItem = (MediaItem) item;
                    int mType = mItem.getMediaType();
                    if (mItem instanceof VideoItem) {
                        cloudPath.add(String.valueOf(((VideoItem) mItem).getCloudId()));
                        continue;
                    }
                    if (mType != 2) {
                        if (MediaObject.isMediaType(mType)) {
                            videoPath.add(mItem.getFilePath() + "-" + mType);
                        }
                        continue;
                    }
                    // A type-2 item that came from the cloud expands to all its burst file paths;
                    // when none are found, it adds nothing.
                    if (mItem.fromCloud()) {
                        List<String> paths = GalleryUtils.getBurstFilePaths(mItem, activity.getDataManager());
                        if (paths.size() > 0) imagePath.addAll(paths);
                        continue;
                    }
                }
                // Reached by set covers and by local type-2 images; each adds its own file path.
                imagePath.add(mItem.getFilePath());
            }
            moveLocalFiles(imagePath, videoPath, targetAlbum.getBucketId());
            moveCloudImages((GalleryApp) activity.getApplication(), cloudPath, targetAlbum.getBucketId());
        }
    }

    /**
     * Returns a new set, empty when the album has no selection, so callers can change it without
     * touching selectedItems.
     */
    public static Set<Path2> getSelectionCopy(Path2 albumPath) {
        Set<Path2> selectionSet = new HashSet<Path2>();
        Set<Path2> selectionedSet = selectedItems.get(albumPath);
        if (selectionedSet != null && selectionedSet.size() > 0) {
            selectionSet.addAll(selectionedSet);
        }
        return selectionSet;
    }

    /**
     * Collects the image, video and cloud paths of the selected items.
     */
    private void collectSelectedPaths(List<Path2> selectedPaths,
                                      ArrayList<String> imagePaths,
                                      ArrayList<String> videoPaths,
                                      ArrayList<String> cloudPaths) {
        // Keys have the form path + "-" + type, for example "/x/clip.mp4-t" for a file of type t.
        String key;
        for (Path2 media : selectedPaths) {
            MediaObject mediaObject = activity.getDataManager().getMediaObject(media);
            MediaItem item;
            if (mediaObject.isSet()) {
                item = ((LocalAlbum) mediaObject).getCoverItem();
            } else {
                item = (MediaItem) mediaObject;
                int mediaType = item.getMediaType();
                if (item instanceof VideoItem) {
                    cloudPaths.add(String.valueOf(((VideoItem) item).getCloudId()));
                    continue;
                }
                if (mediaType != 2) {
                    if (MediaObject.isMediaType(mediaType)) {
                        key = item.getFilePath() + "-" + mediaType;
                        videoPaths.add(key);
                    }
                    continue;
                }
                if (item.fromCloud()) {
                    List<String> paths = GalleryUtils.getBurstFilePaths(item, activity.getDataManager());
                    if (paths.size() > 0) {
                        imagePaths.addAll(paths);
                    }
                    continue;
                }
            }
            imagePaths.add(item.getFilePath());
        }
        // With no selected paths, the lists come from the "media-image-paths", "media-video-paths"
        // and "cloud-item-ids" arguments instead.
        if (selectedPaths.size() == 0) {
            Bundle data = getData();
            ArrayList<String> tmpPaths = data.getStringArrayList("media-image-paths");
            if (tmpPaths != null) {
                imagePaths.addAll(tmpPaths);
            }
            tmpPaths = data.getStringArrayList("media-video-paths");
            if (tmpPaths != null) {
                videoPaths.addAll(tmpPaths);
            }
            tmpPaths = data.getStringArrayList("cloud-item-ids");
            if (tmpPaths != null) {
                cloudPaths.addAll(tmpPaths);
            }
        }
    }


    private String getSelectedCountText() {
        int count = albumSelection.getSelectedItemCount();
        String quantity = this.activity.getResources().getQuantityString(R.plurals.number_of_albums_selected, count);
        // Locale.US keeps the count in ASCII digits whatever the device locale.
        String string = String.format(Locale.US, quantity, count);

        return string;
    }

    /**
     * Turns a slot index into a centre point in root coordinates. Example: grid bounds at (0,150),
     * slot rect (100,200)-(300,400) and scroll (0,100) give x = 0 + 200 - 0 = 200 and y = 150 +
     * 300 - 100 = 350.
     */
    private void computeCenterPosition(int index, int[] pt) {
        Rect bounds = new Rect();
        renderRoot.getBoundsOf(albumSetView, bounds);
        Rect boundsInRoot = albumSetView.getSlotRect(index);
        int x = albumSetView.getScrollX();
        int y = albumSetView.getScrollY();
        pt[0] = bounds.left + (boundsInRoot.left + boundsInRoot.right) / 2 - x;
        pt[1] = bounds.top + (boundsInRoot.top + boundsInRoot.bottom) / 2 - y;
    }

    private void cancelEmptyToast() {
        if (null != lastToast) {
            Toast toast = lastToast.get();
            if (null != toast) toast.cancel();
        }
    }

    /**
     * Caches the activity's title bar views and hides the logo, the detail button and the layered
     * right container. onConfigurationChanged runs it again before updateTitleBar.
     */
    private void initTitleBarViews() {
        View titleBarView = activity.getTitleBarView();
        subTitleText = (TextView) titleBarView.findViewById(R.id.title_bar_center_sub_text);
        mainTitleText = (TextView) titleBarView.findViewById(R.id.title_bar_center_main_text);
        leftContainer = (LinearLayout) titleBarView.findViewById(R.id.title_bar_left_container);
        leftIcon = (ImageButton) titleBarView.findViewById(R.id.left_icon);
        rightContainer = (LinearLayout) titleBarView.findViewById(R.id.title_bar_right_container);
        rightSwitchButton = (ImageButton) titleBarView.findViewById(R.id.right_switch_and_new_folder_image);
        rightSelectButton = (ImageButton) titleBarView.findViewById(R.id.right_select_image);
        rightText = (TextView) rightContainer.findViewById(R.id.right_text);
        rightSettingButton = (ImageButton) rightContainer.findViewById(R.id.right_setting_image);
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.actionbar_fade_in);
        mainTitleText.setText("");
        mainTitleText.setAlpha(1f);
        mainTitleText.setVisibility(View.VISIBLE);
        detailInfoButton = (ImageButton) titleBarView.findViewById(R.id.btn_detail_info);
        View headBottomLine = activity.getHeaderView();
        headBottomLine.setBackgroundColor(Color.TRANSPARENT);
        if (null != detailInfoButton) {
            detailInfoButton.setVisibility(View.GONE);
        }
        titleBarView.findViewById(R.id.logo_icon).setVisibility(View.GONE);
        titleBarView.findViewById(R.id.layer_right_container).setVisibility(View.GONE);
    }


    /**
     * Always loads the fixed set "/local/all/albumsetadd". addGroupId defaults to -1, and in that
     * case slot covers are hidden.
     */
    private void initFromArguments(Bundle data) {
        data.getString("media-path");
        addGroupId = data.getInt("addGroupId", -1);
        albumSetDisplay.setHideCover(addGroupId == -1);
        targetAlbum = activity.getDataManager().getMediaSet("/local/all/albumsetadd");
        albumSelection.setDataSet(targetAlbum);
        albumSetData = new AlbumSetDataLoader(activity, targetAlbum, 256);
        albumSetData.setCallback(new ContentChangeListener());
        albumSetDisplay.setMediaSet(albumSetData);
    }

    /**
     * Loader callbacks drive FLAG_DATA_LOAD: a start sets it, and a finish clears it through
     * finishIfEmpty.
     */
    private class ContentChangeListener implements SyncListener {

        @Override
        public void onLoadingFinished(boolean dataChangeOnly) {
            finishIfEmpty(FLAG_DATA_LOAD);
        }

        @Override
        public void onLoadingStarted() {
            addPendingFlag(FLAG_DATA_LOAD);
        }

    }

    private String subtitle;
    private String bucketName;

    @Override
    public void onItemToggled(Path2 itemPath, boolean selected) {
        bottomBar.setCountText(getSelectedCountText());
        bottomBar.setFolderSelected(itemPath, selected);
    }

    /**
     * Order matters: the views first, then the arguments that feed them, then the mode flags. Pick
     * and merge modes turn merged mode off on a LocalAlbumSet, other modes turn it on, and the
     * "add" slot appears only in group pick.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);

        initSelectionViews();
        initFromArguments(data);

        Context context = activity.getContextForApp();
        isGroupAlbumPick = data.getBoolean("get-group-album", false);
        isMediaMerge = data.getBoolean("media-merge", false);
        if (targetAlbum instanceof LocalAlbumSet) {
            if (isGroupAlbumPick || isMediaMerge) {
                ((LocalAlbumSet) targetAlbum).setMergedMode(false);
            } else {

                ((LocalAlbumSet) targetAlbum).setMergedMode(true);
            }
        }
        Logger.debug(TAG, "add2GroupAlbum = " + isGroupAlbumPick);
        albumSetView.setShowAddItem(isGroupAlbumPick);
        setTitle = data.getString("set-title");

        controller = new SendHelper(context, this);
        headerHelper = activity.getOverlayHelper();
        subtitle = data.getString(subtitleKey, null);
        isAlbumPageCall = data.getBoolean(albumPageCallKey, false);
        isLocalTimeAlbumPageCall = data.getBoolean(localTimeAlbumPageCallKey, false);

        bucketName = data.getString("name");

        initTitleBarViews();

        applyWindowStyle();

        // Runs on the UI thread behind the GL root view; every message code it does not handle
        // throws AssertionError.
        handler = new com.motorola.cn.gallery.ui.UiHandler(activity.getGlRootView()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_ALBUM:
                        onAlbumPicked(message.arg1);
                        break;
                    case MSG_FINISH_COPY:
                        // Cleared before dismiss, so mDismissListener does not reopen the dialog.
                        mShouldShowProgress = false;
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (AlbumSetAddPage.this instanceof SelectState) {
                            activity.getStateManager().clearStates();
                        }
                        Intent data = new Intent();
                        data.putExtra("moving", isMoving);
                        // Result code 5 carries the "moving" flag back to the caller.
                        setResult(5, data);
                        activity.getStateManager().finishState(AlbumSetAddPage.this);
                        activity.onWindowFocusChanged(true);
                        // Album page callers only get a toast; otherwise the target is
                        // "/local/all/<id>", or "/local/all/more/<id>" in a select state. If that
                        // set resolves, AlbumSetPage, and a MoreAlbumSetPage above it, are popped
                        // and page mode 1 is set.
                        if (isAlbumPageCall || isLocalTimeAlbumPageCall) {
                            Toast.makeText(activity, R.string.copy_success, Toast.LENGTH_SHORT).show();
                        } else {
                            if (!isMediaMerge) {
                                int groupId = message.arg1;
                                String targetPath = (AlbumSetAddPage.this instanceof SelectState) ?
                                        "/local/all/more/" + groupId : "/local/all/" + groupId;
                                MediaSet mediaSet = activity.getDataManager().getMediaSet(targetPath);
                                if (mediaSet != null) {
                                    Bundle bundle = new Bundle(getData());
                                    bundle.putString("media-path", targetPath);
                                    if (activity.getStateManager().hasState(AlbumSetPage.class)) {
                                        activity.getStateManager().popState();
                                        if (activity.getStateManager().getTopState() instanceof MoreAlbumSetPage) {
                                            activity.getStateManager().popState();
                                        }
                                    }
                                    activity.setPageMode(1);

                                }
                            } else {
                                showMergeToast();
                            }
                        }
                        break;
                    case MSG_SHOW_PROGRESS:
                        // The dialog is created once and reused; the dismiss listener is attached
                        // each time it is shown.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog2(activity);
                        }
                        if (!progressDialog.isShowing()) {
                            progressDialog.setSubtitle(activity.getString(R.string.album_is_adding_to_group));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            progressDialog.setOnDismissListener(mDismissListener);
                        }
                        mShouldShowProgress = true;
                        break;
                    case MSG_REFRESH_UI: {
                        needGroupAlbumSync = false;
                        loadAlbumSets();
                        break;
                    }
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    @Override
    protected boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The local views shadow the fields of the same name. In landscape the cached container's
     * background goes transparent, and visibility is set on the container looked up fresh from the
     * title bar.
     */
    protected void updateRightContainer() {
        View headBottomLine = activity.getHeaderView();
        View titleBarView = activity.getTitleBarView();
        TextView mainTitleText = (TextView) titleBarView.findViewById(R.id.title_bar_center_main_text);
        headBottomLine.setBackgroundResource(R.color.default_background);
        int currentOrientation = activity.getOrientation();
        activity.refreshLayouts();
        if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            rightContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        LinearLayout rightContainer = (LinearLayout) titleBarView.findViewById(R.id.title_bar_right_container);
        if (WidgetUpdater.shouldHideWidget()) {
            rightContainer.setVisibility(View.GONE);
        } else {
            rightContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        bottomBar.release();
        albumSetDisplay.releaseSlots();

        dismissNewGroupDialog();
        if (null != moveWayDialog) {
            moveWayDialog.dismiss();
            moveWayDialog = null;
        }
        // Restores the bottom-tab navigation bar colour that applyWindowStyle replaced.
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.bottom_tab_background_color));
    }

    @Override
    protected boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            default:
                return false;
        }
    }

    public void onVisibilityChanged(boolean visibility) {
        updateTitleBar();

        pageLayout = AlbumSetConfig.getInstance(activity);
        albumSetView.setLayoutConfig(pageLayout.slotLayout);
        albumSetDisplay.prepareSlots();

        activity.getGlRoot().requestRender();
    }

    /**
     * isActive is cleared first, so delayed picks are ignored and finishIfEmpty cannot close the
     * page. The cancelled sync's flag is still cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
        isActive = false;
        albumSetData.stop();
        albumSetDisplay.releaseSlots();
        bottomBar.pause();

        controller.pause();

        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
            finishIfEmpty(FLAG_FINISH_SYNC);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug(TAG, "onResume");
        Analytics.getInstance().logEvent("GallerySpeedSwitch", "+");
        Logger.debug(TAG, "mNeedGroupAlbumSync = " + needGroupAlbumSync);
        // loadAlbumSets runs here unless needGroupAlbumSync is set; in that case MSG_REFRESH_UI
        // loads later.
        if (!needGroupAlbumSync) {
            loadAlbumSets();
        }
        activity.setNeedsRefresh(false);
        activity.setTab(GalleryActivity.Tab.TAB_ALBUM);
        resetState();
        updateTitleBar();
        pageLayout = AlbumSetConfig.getInstance(activity);
        albumSetView.setLayoutConfig(pageLayout.slotLayout);
        albumSetDisplay.prepareSlots();

        Analytics.getInstance().logEvent("GallerySpeedSwitch", "-");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child page found its album empty, so the toast is shown here.
        if (data != null && data.getBooleanExtra("empty-album", false)) {
            showEmptyToast(Toast.LENGTH_SHORT);
        }
    }

    public void onDetach() {
    }

    @Override
    public void onGestureUpdate(float offsetX, float offsetY, float scale) {
        // The offsets and scale change under the render lock, so onDraw never sees a half-updated
        // transform.
        renderRoot.lockRendering();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        renderRoot.unlockRendering();
        renderRoot.invalidate();
    }

    /**
     * Moves local files into bucketId's folder. The folder comes from the bucket directory, else
     * from the group title (tried by group id, then by album id), else the camera folder, which is
     * created when missing. Nothing moves if no folder is found, and exceptions are only logged.
     */
    public void moveLocalFiles(ArrayList<String> imagePath, ArrayList<String> videoPath, int bucketId) {
        long curTime = System.currentTimeMillis();
        try {
            String toPath = BucketHelper.getBucketDirectory(activity.getContentResolver(), bucketId);
            if (TextUtils.isEmpty(toPath)) {
                if (bucketId != Constants.CAMERA_BUCKET_ID) {
                    String groupTitle = GroupUtils.getGroupTitleById(
                            activity.getContentResolver(), bucketId);
                    if (TextUtils.isEmpty(groupTitle)) {
                        groupTitle = GroupUtils.findGroupTitleByAlbumId(
                                activity.getContentResolver(), bucketId);
                    }
                    if (!TextUtils.isEmpty(groupTitle)) {
                        toPath = GroupUtils.getGroupFolderPath(groupTitle);
                    }
                } else {
                    toPath = GroupUtils.cameraDir;
                    File camera = new File(toPath);
                    if (!camera.exists()) {
                        boolean mkdir = camera.mkdir();
                        if (!mkdir) {
                            Logger.error(TAG, "create camera folder failed");
                            return;
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(toPath)) {
                Logger.warn(TAG, "moveLocal skip, can't find the target bucket " + bucketId);
                return;
            }
            // A false result returns early and skips the timing log.
            if (!GroupUtils.batchCopyFiles(activity, imagePath, videoPath, true, toPath)) {
                return;
            }
        } catch (Exception e) {
            Logger.error(TAG, "moveLocal failed " + e.toString());
        }
        Logger.info(TAG, "filetest batchCopy2Group time spent  :" + (System.currentTimeMillis() - curTime));
    }

    public void onItemClicked(int index) {
        if (!isActive) return;
        // In selection mode a tap only toggles the album; otherwise the slot flashes and the pick
        // is delayed 80 ms, so the press is visible before onAlbumPicked runs.
        if (albumSelection.isSelectionMode()) {
            MediaSet targetSet = albumSetData.getItem(index);
            if (targetSet == null) return;
            albumSelection.toggleSelection(targetSet.getPath());
            albumSetView.invalidate();

        } else {
            albumSetDisplay.setPressedSlot(index);
            albumSetDisplay.resetPress();
            handler.sendMessageDelayed(handler.obtainMessage(MSG_PICK_ALBUM, index, 0), 80);
        }
    }

    @Override
    protected int getScreenOrientation() {
        // Only a ProcessingAwarePage on top with auto-rotate allowed is locked. System auto-rotate
        // on gives USER; otherwise the current rotation is fixed, and 180 degrees falls to -1,
        // which is SCREEN_ORIENTATION_UNSPECIFIED.
        if (GalleryUtils.isAutoRotateAllowed() && activity.getStateManager().getCurrentState() instanceof ProcessingAwarePage) {
            try {
                if (1 == Settings.System.getInt(
                        activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION)) {
                    return ActivityInfo.SCREEN_ORIENTATION_USER;
                }
            } catch (Settings.SettingNotFoundException e) {
                Logger.error(TAG, "");
            }

            int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return -1;
            }
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_USER;
        }
    }

    @Override
    public void onBackPressed() {
        // Select states keep the static selections on back; every other subclass empties them
        // first.
        if (!(this instanceof SelectState)) {
            AlbumSetAddPage.clearAllSelections();
        }
        // Back first leaves selection mode and only pops the page when not selecting.
        if (albumSelection.isSelectionMode()) {
            albumSelection.leaveSelectionMode();
        } else {
            super.onBackPressed();
            activity.onWindowFocusChanged(true);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // The cached move-way sheet is dropped because its views belong to the old configuration.
        if (moveWayDialog != null) {
            moveWayDialog.dismiss();
            moveWayDialog = null;
        }

        initTitleBarViews();
        updateTitleBar();

        pageLayout = AlbumSetConfig.getInstance(activity);
        albumSetView.setLayoutConfig(pageLayout.slotLayout);
        albumSetDisplay.prepareSlots();

        dismissNewGroupDialog();

        View alertBar = activity.findViewById(R.id.photopage_bottom_controls);
        if (null != alertBar) {
            alertBar.setVisibility(View.INVISIBLE);
        }

        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.default_background));

        // Zero margins on the gallery root undo any inset a previous page applied.
        RelativeLayout rootLayout = (RelativeLayout) activity.findViewById(R.id.gallery_root);
        if (rootLayout != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            rootLayout.setLayoutParams(lp);
        }
    }

    /**
     * May be called off the UI thread, so the work is posted and done under the GL render-thread
     * lock. Result 0 marks the sync as succeeded, and every result clears FLAG_FINISH_SYNC.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        if (resultCode == 2) {
            Logger.info(TAG, "onSyncDone: " + Assertions.sanitize(mediaSet.getName())
                    + " result=" + resultCode);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.motorola.cn.gallery.ui.InteractionLock root = activity.getGlRootView();
                root.lockRenderThread();
                try {
                    if (resultCode == 0) {
                        syncSucceeded = true;
                    }
                    finishIfEmpty(FLAG_FINISH_SYNC);
                    if (resultCode == 2 && isActive) {
                        Logger.warn(TAG, "failed to load album set");
                    }
                } finally {
                    root.unlockRenderThread();
                }
            }
        });
    }
}
