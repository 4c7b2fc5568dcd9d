/*
 * Shows one recycle-bin item full screen in a swipeable pager and lets the user restore it or
 * delete it for good, for local MediaStore media and for cloud-backed items. onCreate takes the
 * item and the shared trash list from the fragment arguments and TrashDataHolder. onResume builds
 * the pager and header, and onActivityCreated wires the two bottom buttons. Each button shows a
 * progress dialog and runs processTrash on a new thread, which goes down the local MediaStore path
 * and/or the cloud service path. Every path ends in finishWithResult, which shows the queued toast
 * text, dismisses the dialog, flags needRefresh and finishes the activity.
 */
package com.motorola.cn.gallery.trash;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.database.GalleryContract;
import com.syteza.cloudservice.lpcs.CloudResult;
import com.syteza.cloudservice.lpcs.ResultCallback;

import app.dialog.BottomDialog;
import app.dialog.ProgressDialog2;
import album.GroupBucketHelper;
import app.group.ActivityStateUtils;
import app.group.GalleryUtils;
import utils.GroupManager;
import app.group.GroupUtils;
import app.group.ToastUtil;
import imaging.BitmapUtils;
import zoom.ZoomImageController;
import zoom.ZoomImageView;
import core.GalleryApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收站照片详情界面
 *
 */
public class TrashDetailFragment extends Fragment {
    /**
     * Static, so it is shared by every instance; finishWithResult sets it to true just before the
     * activity finishes.
     */
    public static boolean needRefresh = false;
    ProgressBar progressBar;
    private String filePath;
    /**
     * The full list taken from TrashDataHolder in onCreate; it feeds the pager adapter and
     * supplies the total for the counter text.
     */
    private ArrayList<TrashItem> trashList;
    private TextView countText;
    private ProgressDialog2 progressDialog;
    private View headerView;
    TrashDetailViewPager viewPager;
    private View bottomBar;
    private View restoreButton;
    private View deleteButton;
    /**
     * The item being previewed; restore and delete act only on this one item, not on the page the
     * pager currently shows.
     */
    private TrashItem mTrashItem;
    /**
     * Taken from the "position" argument and used only as the first number of the counter text in
     * onResume.
     */
    private int position;
    Handler handler = new Handler();
    /**
     * Text for the toast shown at finish; it starts empty, and finishWithResult shows it only when
     * it equals one of three known messages.
     */
    private String toastDeleted = "";

    TrashPreviewAdapter pagerAdapter;

    /**
     * Clears IS_TRASHED on the item's MediaStore row, using getDataPath as the volume name and the
     * media id as the row id. A position of -1 marks an item with no cloud copy; only in that case
     * does this method finish the screen itself. Otherwise collectRestoreIds goes on to the cloud
     * restore, which finishes later.
     */
    private void restoreLocal() {
        int cloudPosition = mTrashItem.getPosition();
        boolean isCloudImage = cloudPosition != -1 ? true : false;
        // Makes sure a group exists for the original folder before the row comes back, so the
        // restored item has a group to appear in.
        cleanupEmptyParent(mTrashItem);

        // The choice of image or video table rests only on the file name; anything that is not
        // recognised as an image is treated as a video.
        if (GalleryUtils.isImageFileName(mTrashItem.getFullPath())) {

            Uri baseUri = MediaStore.Images.Media.getContentUri(mTrashItem.getDataPath(),
                    Long.valueOf(mTrashItem.getMediaId()));

            ContentResolver mContentResolver = getContext().getContentResolver();
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(MediaStore.Images.Media.IS_TRASHED, 0);
            Log.i("trashdbg", "restore type onlyDeleteGroupData 2222 " +
                    "id = " + Long.valueOf(mTrashItem.getMediaId()) + " baseUri =" + baseUri);

            try {
                int count1 = mContentResolver.update(baseUri, mContentValues, null, null);

                Log.i("LenovoTrashDetailFragment", "total restore image count1 " + count1);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("LenovoTrashDetailFragment", "ex as " + e.getMessage());
                // On failure the finish is queued, but the method goes on and still sets the
                // success text below.
                finishWithResult();
            }
        } else {
            Uri baseUri = MediaStore.Video.Media.getContentUri(mTrashItem.getDataPath(),
                    Long.valueOf(mTrashItem.getMediaId()));

            ContentResolver mContentResolver = getContext().getContentResolver();
            ContentValues mContentValues = new ContentValues();

            Log.i("trashdbg", "delete type video 22222 id =" + mTrashItem.getMediaId() +
                    " baseUri = " + baseUri);
            mContentValues.put(MediaStore.Video.Media.IS_TRASHED, 0);
            try {
                int count1 = mContentResolver.update(baseUri, mContentValues, null, null);
                Log.i("trashdbg", "total delete video count1 " + count1);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("trashdbg", "ex as " + e.getMessage());
                finishWithResult();
            }

            // Only videos go through the shadow-video lookup, which puts a camera video back into
            // its video group.
            clearMediaTrashFlag();
        }

        if (getActivity() != null) {
            toastDeleted = getActivity().getString(R.string.recovery_trash_success);
        }

        // Items that have a cloud position wait for restoreFromCloud to finish the screen instead.
        if (isCloudImage == false) {
            finishWithResult();
        }
    }

    /**
     * Runs on the worker thread started by onRestoreClicked. A cloud-only file adds its media id
     * to the list. A local file is restored first and then adds its cloud position when it has
     * one. A non-empty list sets the cloud recovery flag and starts the cloud restore, whose
     * callback finishes the screen.
     */
    private void collectRestoreIds(List<String> trashIds) {

        if (mTrashItem != null && trashIds != null) {
            int restoreId;
            if (mTrashItem.isCloudFile()) {
                restoreId = mTrashItem.getMediaId();
                trashIds.add(String.valueOf(restoreId));
            } else {
                restoreLocal();
                // -1 means the local item has no cloud counterpart, so nothing is added and
                // restoreLocal has already queued the finish.
                if (mTrashItem.getPosition() != -1) {
                    restoreId = mTrashItem.getPosition();
                    trashIds.add(String.valueOf(restoreId));
                }
            }
            if (trashIds.size() > 0) {
                GroupUtils.setCloudTrashRecovery(getActivity(), true);
                restoreFromCloud(trashIds);
            }
        }
    }

    /**
     * Asks the cloud service to delete the given ids. With no network it queues the finish at once
     * with the network-failure text. The service is called only when the user is logged in and
     * auto sync is allowed; otherwise the method just finishes. Success and failure both finish
     * the same way, and toastDeleted is not changed, so no toast appears after a delete.
     */
    private void deleteFromCloud(List<String> trashIds) {

        // getActivity is checked only after isNetConnected has received it, so a null activity
        // reaches that call.
        if (!CloudUtils.isNetConnected(getActivity()) && getActivity() != null) {
            toastDeleted = getActivity().getString(R.string.wb_network_connect_failed);
            finishWithResult();
            return;
        }

        try {
            // Any exception from the cast, the manager or the binder is caught below and still
            // finishes the screen.
            if (((GalleryApp) getActivity().getApplication()).getCloudManager().isLogin() &&
                    ((GalleryApp) getActivity().getApplication()).getCloudManager().isAutoSyncAllowed()) {
                Log.d("cloudtrash_delete", " call startDeleteCloudTrashItem");

                ((GalleryApp) getActivity().getApplication()).getCloudManager().getiBinder()
                        .deleteTrashItems(trashIds, new ResultCallback
                                .ResultCallbackStub() {
                            @Override
                            public void onResult(final CloudResult result) {
                                Log.i("trashdbg", "resule is " + result + " && code is " + result
                                        .getErrCode() + " && errMsg is " + result.getErrMsg());
                                // Both branches call finishWithResult, so the outcome only shows
                                // up in the log line above.
                                if (result.isSuccess()) {
                                    finishWithResult();
                                }
                                if (!result.isSuccess()) {
                                    finishWithResult();
                                }
                            }
                        });
            } else {
                finishWithResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishWithResult();
        }
    }

    /**
     * Asks the cloud service to restore the given ids, with the same network, login and auto-sync
     * gates as deleteFromCloud. On success the text becomes the recovery message. On failure with
     * error code "11", which the log line marks as no space, the text becomes the
     * not-enough-cloud-space message. Any other failure keeps whatever text restoreLocal may have
     * set.
     */
    private void restoreFromCloud(List<String> trashIds) {

        if (!CloudUtils.isNetConnected(getActivity()) && getActivity() != null) {
            toastDeleted = getActivity().getString(R.string.wb_network_connect_failed);
            finishWithResult();
            return;
        }

        try {
            if (((GalleryApp) getActivity().getApplication()).getCloudManager().isLogin() &&
                    ((GalleryApp) getActivity().getApplication()).getCloudManager().isAutoSyncAllowed()) {
                Log.i("trashdbg", " call startRecoveryCloudTrashItem" + trashIds.size());
                ((GalleryApp) getActivity().getApplication()).getCloudManager().getiBinder()
                        .restoreTrashItems(trashIds, new ResultCallback
                                .ResultCallbackStub() {
                            @Override
                            public void onResult(final CloudResult result) {
                                Log.d("trashdbg", "resule is " + result + " && code is " + result.getErrCode
                                        () + " && errMsg is " + result.getErrMsg());
                                // The callback can arrive after the activity is gone, so the
                                // success path checks getActivity before reading a string.
                                if (result.isSuccess() && getActivity() != null) {
                                    toastDeleted = getActivity().getString(R.string.recovery_trash_success);
                                    finishWithResult();
                                }
                                if (!result.isSuccess()) {
                                    if ("11".equals(result.getErrCode())) {

                                        Log.e("LenovoTrashDetailFragment", "pickTrash errorCode: ResultCode.RESULT_ERROR_NO_SPACE, errMsg:" + toastDeleted);

                                        toastDeleted = getActivity().getString(R.string.cloud_space_not_enough_for_recycle);
                                    }
                                    finishWithResult();
                                }
                            }
                        });
            } else {
                finishWithResult();
            }

        } catch (Exception e) {
            e.printStackTrace();
            finishWithResult();
        }
    }

    /**
     * Shows toastDeleted as it stands; called only from finishWithResult after the text has been
     * checked.
     */
    private void showMessage() {
        ToastUtil.showToast(getContext(), toastDeleted);
    }

    /**
     * Asks for confirmation before a permanent delete. OK starts the delete, and Cancel turns the
     * delete button back on and closes the dialog.
     */
    private void confirmPermanentDelete() {
        BottomDialog dialog = GalleryUtils.createDialogBuilder(this.getActivity(),
                getContext().getString(R.string.delete_confirm))
                .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        TrashDetailFragment.this.deletePermanently();
                    }
                })
                .setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing in this class disables the button, so turning it on here is
                        // harmless when it is already on.
                        TrashDetailFragment.this.deleteButton.setEnabled(true);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setSubtitle(getContext().getString(R.string.trash_permanent_delete));
        dialog.show();
    }

    /**
     * Shows the non-cancelable restore dialog first, then runs the restore on a new thread so the
     * ContentResolver and cloud calls stay off the UI thread.
     */
    private void onRestoreClicked() {
        showProgress(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                processTrash(true);
            }
        }).start();
    }

    /**
     * Looks up a trashed camera video in the shadow video table by its original path. When the
     * row's third column is one of the listed type values, it puts that path back into video group
     * 6. Errors are only logged, and the cursor is always closed.
     */
    private void clearMediaTrashFlag() {
        if (mTrashItem == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // Camera videos are looked up in the shadow video table by their original path
            String filePath = mTrashItem.getFullPath();

            String videoPath = "";
            // For other files videoPath stays empty and the query runs with an empty path.
            if (filePath.indexOf("/DCIM/Camera") != -1 && filePath.indexOf("-VID_") != -1) {
                // Cuts out the trash prefix: "/sdcard/DCIM/Camera/.trashed-123-VID_1.mp4" becomes
                // "/sdcard/DCIM/Camera/" plus "VID_1.mp4", that is
                // "/sdcard/DCIM/Camera/VID_1.mp4".
                videoPath = filePath.substring(0,
                        filePath.indexOf(".trashed-"))
                        + filePath.substring(filePath.indexOf("VID"), filePath.length());
            }
            cursor = getActivity().getContentResolver().query(
                    GalleryContract.ShadowVideosContract.shadowVideoUri,
                    GalleryContract.ShadowVideosContract.shadowVideoColumns,
                    "_data=? ", new String[]{videoPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 2 of shadowVideoColumns, compared with the fixed type values below.
                int mediaType = cursor.getInt(2);
                if (mediaType == 6 || mediaType == 8 || mediaType == 10 || mediaType == 11
                        || mediaType == 13) {
                    GroupBucketHelper.addToVideoGroup(getContext().getContentResolver(),
                            videoPath, 6);
                }
            }

        } catch (Exception e) {
            Log.e("LenovoTrashDetailFragment", "restoreItem: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears the field, so a later showProgress call can make a new dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shared worker-thread entry for both buttons; it fills a fresh id list that is passed on to
     * the cloud step.
     */
    private void processTrash(boolean restore) {
        final ArrayList<String> out = new ArrayList<>();
        if (restore) {
            collectRestoreIds(out);
        } else {
            deleteItems(out);
        }
    }

    /**
     * Creates the dialog only when none is showing, so a second tap while busy does not stack
     * dialogs. The flag only picks the message: deleting or restoring.
     */
    private void showProgress(boolean delete) {
        if (delete) {
            if (progressDialog != null) {
                return;
            }
            progressDialog = new ProgressDialog2(getContext());
            progressDialog.setMessageId(R.string.trash_delete_ing_file);
        } else {
            if (progressDialog != null) {
                return;
            }

            progressDialog = new ProgressDialog2(getContext());
            progressDialog.setMessageId(R.string.trash_restoring_file);
        }
        // Not cancelable, so the user cannot back out while the worker thread is running;
        // finishWithResult or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Runs the permanent delete on a new thread after the confirm dialog's OK button.
     */
    private void deletePermanently() {
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                processTrash(false);
            }
        }).start();
    }

    /**
     * A cloud-only file just puts its media id in the list for deleteFromCloud. A local file is
     * deleted from MediaStore by its external content URI. This happens only on API 30 and up, and
     * then deleteLocalOrCloud drops its shadow-video row and finishes. Below API 30 the screen
     * finishes without deleting. Image ids are also removed from the app's groups.
     */
    private void deleteItems(List<String> trashIds) {
        if (mTrashItem != null && trashIds != null) {
            // The list is cleared so only this item's id can reach the cloud call.
            trashIds.clear();
            StringBuilder sb = new StringBuilder();
            Uri toDelUri;
            if (mTrashItem.isCloudFile()) {
                trashIds.add(String.valueOf(mTrashItem.getMediaId()));
            } else {
                if (GalleryUtils.isImageFileName(mTrashItem.getFullPath())) {
                    toDelUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            mTrashItem.getMediaId());
                    // Only images are collected for group removal, in the form "id," such as
                    // "42,".
                    sb.append(mTrashItem.getMediaId()).append(",");
                } else {
                    toDelUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            mTrashItem.getMediaId());
                }

                if (GalleryUtils.isSdkAtLeast(30)) {
                    Bundle args = new Bundle();
                    // A trashed row is skipped by default queries, so MATCH_ONLY makes the delete
                    // target trashed rows.
                    args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
                    args.putBoolean("android:query-arg-allow-movement", false);
                    try {
                        getActivity().getContentResolver().delete(toDelUri, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("trashdbg", "delete exception as " + e.getMessage());
                        finishWithResult();
                    }

                    // Called even when the delete threw, so finishWithResult can be queued twice
                    // on that path.
                    deleteLocalOrCloud();
                } else {
                    finishWithResult();
                }
            }

            // Empty for videos and cloud files, so only local images are removed from groups.
            if (sb.length() > 0) {
                GroupManager.getInstance().removeFromGroups(sb.toString());
            }
        }
        // Non-empty only for cloud files, since the local branch never adds to the list.
        if (trashIds.size() > 0) {
            deleteFromCloud(trashIds);
        }
    }

    /**
     * Removes the shadow-video row of a trashed camera video, found by its original path, and
     * always queues the finish in the finally block. Other files or lookup errors still end the
     * screen.
     */
    private void deleteLocalOrCloud() {
        Cursor cursor = null;
        try {
            // Camera videos are looked up in the shadow video table by their original path
            String filePath = mTrashItem.getFullPath();
            String videoPath = "";
            // Builds a SQL-style list with one entry; for "/sdcard/DCIM/Camera/VID_1.mp4" the
            // result is "('/sdcard/DCIM/Camera/VID_1.mp4')".
            StringBuilder sb = new StringBuilder("(");
            if (filePath.indexOf("/DCIM/Camera") != -1 && filePath.indexOf("-VID_") != -1) {
                videoPath = filePath.substring(0,
                        filePath.indexOf(".trashed-"))
                        + filePath.substring(filePath.indexOf("VID"));
            }
            sb.append("'").append(videoPath).append("',");
            cursor = getActivity().getContentResolver().query(
                    GalleryContract.ShadowVideosContract.shadowVideoUri,
                    GalleryContract.ShadowVideosContract.shadowVideoColumns,
                    "_data=? ", new String[]{videoPath}, null);
            // The trailing comma is swapped for the closing parenthesis only when a matching row
            // exists; otherwise nothing is deleted.
            if (cursor != null && cursor.moveToFirst()) {
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");
                GroupBucketHelper.deleteShadowVideoByPath(getActivity().getContentResolver(),
                        sb.toString());
            }

        } catch (Exception e) {
            Log.e("LenovoTrashDetailFragment", "deleteLocalOrCloud: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            finishWithResult();
        }
    }

    /**
     * Linear search by media id that returns the first match, or 0 when the item is not in the
     * list, so the pager then opens on the first page.
     */
    private int indexOfItem(List<TrashItem> data, TrashItem selectedItem) {
        int selected_id = selectedItem.getMediaId();
        int selectedIndex = 0;
        for (int index = 0; index < data.size(); index++) {
            if (data.get(index).getMediaId() == selected_id) {
                selectedIndex = index;
                break;
            }
        }
        return selectedIndex;
    }

    /**
     * Worker threads and service callbacks call this, so the UI work is posted to the handler,
     * which is bound to the thread that created the fragment, with a 200 ms delay. If the activity
     * is already gone, nothing happens. onDestroy removes any post that is still pending.
     */
    private void finishWithResult() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // The empty default text and any other text give no toast, so success toasts
                    // appear only for restore.
                    if (toastDeleted.equals(getString(R.string.recovery_trash_success))
                            || toastDeleted.equals(getActivity().getString(R.string.wb_network_connect_failed))
                            || toastDeleted.equals(
                            getActivity().getString(
                                    R.string.cloud_space_not_enough_for_recycle))) {
                        showMessage();
                    }
                    TrashDetailFragment.this.dismissProgress();
                    // Set before finish, so the screen that comes back can see that a refresh is
                    // needed.
                    needRefresh = true;
                    getActivity().finish();
                }
            }
        }, 200);
    }

    /**
     * Attaches the two bottom-bar handlers; it does nothing when onCreateView found neither
     * button.
     */
    private void bindButtons() {
        if (restoreButton == null || deleteButton == null) {
            return;
        }
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrashDetailFragment.this.onRestoreClicked();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrashDetailFragment.this.confirmPermanentDelete();
            }
        });
    }

    /**
     * Sets the side margins from a dimension resource, then moves the bar clear of the navigation
     * bar. In landscape the navigation bar height goes on the end margin for ROTATION_90 and on
     * the start margin for ROTATION_270. In portrait it goes on the bottom margin. Called from
     * onCreateView and after each configuration change.
     */
    private void updateBottomBarMargins() {
        ViewGroup.LayoutParams lp = bottomBar.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = ((ViewGroup.MarginLayoutParams) lp);
            int p3dp = (int) getResources().getDimension(R.dimen.trash_bottom_bar_left_right_marin);
            mp.setMarginEnd(p3dp);
            mp.setMarginStart(p3dp);

            int orientation = getResources().getConfiguration().orientation;
            // 2 is Configuration.ORIENTATION_LANDSCAPE.
            if (orientation == 2) {
                int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    // Surface.ROTATION_90: the navigation bar sits at the end side.
                    case 1:
                        mp.setMarginEnd(GalleryUtils.getNavigationBarHeight(getActivity()));
                        break;
                    // Surface.ROTATION_270: the navigation bar sits at the start side.
                    case 3:
                        mp.setMarginStart(GalleryUtils.getNavigationBarHeight(getActivity()));
                        break;
                    case 0:
                    case 2:
                    default:
                        Log.e("LenovoTrashDetailFragment", "can't come here");
                }
            } else {
                // The side margins set above still apply in portrait; only the bottom margin
                // changes.
                mp.bottomMargin = GalleryUtils.getNavigationBarHeight(getActivity());
            }
            bottomBar.setLayoutParams(mp);
        }

    }

    /**
     * Does not delete anything: it finds the original folder of the trashed file and inserts a
     * group for it when that folder exists but has no group id yet. The path must contain
     * "/.trashed", or substring gets index -1 and throws.
     */
    private void cleanupEmptyParent(TrashItem item) {
        if (item == null) {
            return;
        }
        String path = item.getFullPath();
        // "/sdcard/Pictures/Foo/.trashed-1-a.jpg" gives tempPath "/sdcard/Pictures/Foo".
        String tempPath = path.substring(0,
                path.indexOf("/.trashed"));
        // The last path segment, "Foo" in the example, is used as the group's display name.
        String displayName = tempPath.substring(tempPath.lastIndexOf("/") + 1);

        // tempPath is the original folder of the trashed item
        long id_ = GroupUtils.getGroupIdForPath(getActivity().getContentResolver(),
                displayName,
                tempPath);
        boolean foundGroup = false;
        // Zero or a negative id counts as no group found.
        if (id_ > 0) {
            foundGroup = true;
        }

        // If the local folder exists but has no group yet, write it to the database
        if (GroupUtils.groupFolderExists(displayName) && !foundGroup) {
            GroupBucketHelper.insertGroup(getActivity().getContentResolver(), displayName);
        }
    }

    private void onBackClick(View view) {
        this.getActivity().finish();
    }

    private void setupPager() {
        // With no list, no adapter is set, so the pager stays empty.
        if (trashList == null || trashList.size() <= 0) {
            return;
        }
        this.pagerAdapter = new TrashPreviewAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps two pages on each side alive so nearby previews are ready.
        this.viewPager.setOffscreenPageLimit(2);
        this.pagerAdapter.setItems(trashList);
        List<TrashItem> items = pagerAdapter.getItems();
        int index = indexOfItem(items, mTrashItem);
        // The pager stays hidden until showContent makes it visible and hides the spinner.
        viewPager.setVisibility(View.INVISIBLE);
        this.viewPager.setCurrentItem(index, true);
        // Called on every onResume, so each resume adds one more listener to the pager.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On each scroll-state change, every zoomable child page goes back to its default
                // scale, so a page seen again is not left zoomed in.
                int childCount = viewPager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = viewPager.getChildAt(i);
                    try {
                        if (view != null & view instanceof ZoomImageView) {
                            new ZoomImageController(((ZoomImageView) view)).reset();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });

    }

    /**
     * Overrides the path that onCreate builds; onActivityCreated binds the buttons only when it is
     * non-empty.
     */
    public void setPath(String path) {
        filePath = path;
    }

    /**
     * Counter format is the shown position, then the list size; it does nothing before the list is
     * loaded.
     */
    @SuppressLint("StringFormatMatches")
    public void updateCount(int pos) {
        if (trashList != null) {
            countText.setText(getString(R.string.current_photo_count, pos, trashList.size()));
        }
    }

    /**
     * Replaces the item that restore and delete act on.
     */
    public void setTrashItem(TrashItem mTrashItem) {
        this.mTrashItem = mTrashItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // filePath is set only when the arguments held an item, so without one the buttons stay
        // without handlers.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        bindButtons();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the navigation bar side, so the bottom bar margins are worked out
        // again.
        updateBottomBarMargins();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("LenovoTrashDetailFragment", "detailfragment oncreate");
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the item, list and path all stay null.
        Bundle args = getArguments();
        if (null != args) {
            mTrashItem = args.getParcelable("com.syteza.gallery.trash_item");
            if (mTrashItem != null) {
                // Built from the trash folder path and the item title; here it works as the
                // has-an-item marker checked in onActivityCreated.
                filePath = GalleryContract.TrashFilesContract.trashFolderPath + mTrashItem.getTitle();
                position = args.getInt("position");
                // The list is passed through the process-wide holder, not the Bundle, and is
                // cleared once it is taken, so a re-created fragment finds no list.
                Object res = TrashDataHolder.getInstance().getData("trash_list");
                if (res != null && res instanceof ArrayList) {
                    trashList = (ArrayList<TrashItem>) res;
                    TrashDataHolder.getInstance().clearData();
                    Log.d("LenovoTrashDetailFragment", " |trash List size = " + trashList.size() + "|");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lenovo_trash_preview, container, false);
        viewPager = (TrashDetailViewPager) root.findViewById(R.id.preview_viewpager);
        progressBar = (ProgressBar) root.findViewById(R.id.progressbar);
        headerView = root.findViewById(R.id.header);
        bottomBar = root.findViewById(R.id.trash_bottom_bar_preview);
        bottomBar.setVisibility(View.VISIBLE);

        // The bottom bar was found on the line above, so its margins can be set before the view is
        // attached.
        updateBottomBarMargins();
        restoreButton = bottomBar.findViewById(R.id.btn_restore);
        deleteButton = bottomBar.findViewById(R.id.btn_delete);
        return root;
    }

    /**
     * Dismisses the dialog and drops any pending finishWithResult post, so that post cannot run
     * against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter and page position each time the fragment resumes.
        setupPager();
        TrashDetailFragment fragment = this;
        ImageView viewById = (ImageView) headerView.findViewById(R.id.image_click);
        viewById.setOnClickListener(x -> fragment.onBackClick(x));
        // Assigned to the field so updateCount can change the same view later.
        final TextView countText = this.countText = ((TextView) this.headerView.findViewById(R.id.delet_total));
        if (trashList != null) {
            countText.setText(getString(R.string.current_photo_count, position, trashList.size()));
        }

        boolean i = ActivityStateUtils.isLargeScreen(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A large screen in multi-window gets only the fixed title margin, with no status-bar
        // height added.
        if (i && getActivity().isInMultiWindowMode()) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.trash_title_top_margin);
        } else {
            // Landscape adds the fixed title margin to the status bar height, and portrait uses
            // the status bar height alone.
            if (getResources().getConfiguration().orientation == 2) {
                params.topMargin = GalleryUtils.getStatusBarHeight(getContext()) +
                        getResources().getDimensionPixelSize(R.dimen.trash_title_top_margin);
            } else {
                params.topMargin = GalleryUtils.getStatusBarHeight(getContext());
            }
        }

        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.trash_title_bottom_margin);

        if (headerView != null) {
            headerView.setLayoutParams(params);
        }
    }

    /**
     * Swaps the loading spinner for the pager that setupPager left hidden.
     */
    public void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
