/*
 * Runs menu actions, mostly batch deletion, on the current selection as a background job and
 * reports back to the UI through a Handler. executeOperation decides whether a progress dialog is
 * needed, and startTask submits an OperationTask to the foreground executor. The job runs
 * deleteBatch or executeCommand for each item and posts start, progress and completion messages.
 * The handler forwards these to the MenuCallback and, on completion, can leave selection mode.
 * deleteBatch takes one of two paths: it hands a single MediaStore trash or delete request to the
 * system, or it deletes through the content resolver in AsyncTasks that count down a shared latch,
 * which the job awaits before it reports. Confirm dialogs fill deleteType from a radio group, and
 * deleteBatch and ConfirmListener read it; waitingProgress and pendingMessage can hold a
 * completion until stopWaiting.
 */
package com.motorola.cn.gallery.ui;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.AlbumPage;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.ProcessingAwarePage;
import com.motorola.cn.gallery.app.search.CategoryClassifyWorker;
import com.motorola.cn.gallery.app.search.LocationQueryWorker;
import com.motorola.cn.gallery.app.search.MultiModalSearchManager;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.database.GalleryContract;
import com.motorola.cn.gallery.database.GalleryProvider2;

import album.MediaItem;
import album.AlbumNameCache;
import album.BucketAlbum;
import album.BurstAlbum;
import album.DataManager;
import album.GroupBucketHelper;
import album.ImageItem;
import album.ImageItem2;
import album.ItemUtils;
import album.LocalVideo;
import album.MediaObject;
import album.MediaSet;
import album.Path2;
import album.VideoItem;

import category.ImageRecord;
import checks.Assertions;
import app.albumcache.CloudHelper;
import core.GalleryApp;
import app.dialog.BottomDialog;
import localtime.LocalTimeAlbumPage;
import app.localmedia.LocationDataManager;
import util.FileSyncRecord;
import app.group.Future;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public class MenuExecutor {
    /**
     * Handler message codes. MSG_START, MSG_UPDATE and MSG_COMPLETE carry an optional MenuCallback
     * in obj, and MSG_UPDATE and MSG_COMPLETE also carry a number in arg1. MSG_BUSINESS carries an
     * Intent to start.
     */
    private static final int MSG_COMPLETE = 1;

    private static final int MSG_UPDATE = 2;

    private static final int MSG_START = 3;

    private static final int MSG_BUSINESS = 4;

    private static final String TAG = "MenuExecutor";

    private androidx.lifecycle.MutableLiveData<IntentSender> intentSenderData
            = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Pairs a MediaStore row id, kept as a decimal string, with a volume name. In every use here,
     * path holds the item's volume name, and batchDeleteItemToTrash passes it to getContentUri.
     */
    private class ItemRef {
        public String id;

        public String path;

        public ItemRef(String id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    private final AbstractGalleryActivity activity;

    private final SelectionManager selection;

    private Future<?> task;

    private ProgressHelper progressHelper;

    /**
     * When true, cancelTask drops its reference to the running job without calling cancel on it.
     */
    private boolean nonCancelable;

    private final Handler handler;

    /**
     * True between pause and resume. While set, progress updates skip the dismissed progress
     * dialog but still reach the callback.
     */
    private boolean paused;

    private BottomDialog dialog;

    private BottomDialog trashDialog;

    /**
     * While true, the handler parks an incoming completion in pendingMessage instead of acting on
     * it. stopWaiting resends it.
     */
    private boolean waitingProgress = false;

    private Message pendingMessage;

    private boolean isAndroidR = GalleryUtils.isSdkAtLeast(30);

    /**
     * Cached between dialogs. initDeleteTypeGroup rebuilds it when it is null or lacks the third
     * option that a mode needs.
     */
    private RadioGroup deleteTypeGroup;

    /**
     * Reset for each album that deleteBatch expands, and set when that album holds a local image
     * or a local video. These flags decide which bucket queries add URIs.
     */
    private boolean hasImageChild;

    private boolean hasVideoChild;

    /**
     * Null until a deleteBatch run takes the direct-deletion path. After that it holds the latest
     * latch, and once that latch reaches zero, await returns at once.
     */
    private CountDownLatch latch = null;

    /**
     * -1 means no type was chosen. The radio listener sets 1 for local only, 0 for local and
     * cloud, and 2 for cloud only. deleteBatch and ConfirmListener read the value.
     */
    private int deleteType = -1;

    /**
     * onStart, onProgress and onComplete arrive through the handler. onPrepare runs before a
     * confirm dialog is built. onConfirm reports the dialog's answer. If onComplete returns true,
     * selection mode ends.
     */
    public interface MenuCallback {
        void onStart();

        boolean onComplete(int result);

        void onProgress(int progress);

        void onConfirm(boolean confirm);

        void onPrepare();
    }

    private static ProgressHelper createProgressHelper(Context context, int titleId, int operation) {
        return new ProgressHelper(context, titleId, operation);
    }

    public MenuExecutor(AbstractGalleryActivity activity, SelectionManager selectionManager) {
        this.activity = Assertions.checkNotNull(activity);
        this.selection = Assertions.checkNotNull(selectionManager);
        // The worker only posts messages, and this handler acts on them. Callbacks, progress
        // dialog updates and startActivity therefore run on the handler's thread instead of the
        // job's.
        handler = new UiHandler(this.activity.getGlRootView()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_BUSINESS:
                        MenuExecutor.this.activity.startActivity((Intent) message.obj);
                        return;
                    case MSG_START:
                        if (message.obj != null) {
                            ((MenuCallback) message.obj).onStart();
                        }
                        return;
                    case MSG_UPDATE:
                        // pause dismisses the progress dialog, so updates are not pushed to it
                        // until resume shows it again.
                        if (progressHelper != null && !paused) {
                            progressHelper.setProgress(message.arg1);
                        }
                        if (message.obj != null) {
                            ((MenuCallback) message.obj).onProgress(message.arg1);
                        }
                        return;
                    case MSG_COMPLETE:
                        Logger.debug(TAG, "task complete msg");
                        // The message object itself is kept, so stopWaiting can later read arg1
                        // and obj from it.
                        if (waitingProgress) {
                            pendingMessage = message;
                            Logger.debug(TAG, "task complete msg, need wait");
                            return;
                        }
                        Logger.debug(TAG, "task complete msg, processing");
                        // Clears the task reference and dismisses the progress dialog and any
                        // confirm dialog before the callback sees the result code.
                        cancelTask();
                        // A null callback, or one whose onComplete returns true, means selection
                        // mode is left after the task ends.
                        if ((message.obj == null) || ((MenuCallback) message.obj).onComplete(
                                message.arg1)) {
                            MenuExecutor.this.selection.leaveSelectionMode();
                        }
                        return;
                        default:
                            return;
                }
            }
        };
    }

    /**
     * Serves as the click listener for both buttons of a confirm dialog and as a cancel listener.
     * It carries the action to run once the user agrees.
     */
    private class ConfirmListener
            implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final int action;

        private final MenuCallback callback;

        public ConfirmListener(int action, MenuCallback callback) {
            this.action = action;
            this.callback = callback;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancel counts as a refusal, so the callback hears onConfirm(false) and nothing
            // runs.
            if (callback != null) {
                callback.onConfirm(false);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The confirm dialogs put the action on the negative button and cancel on the positive.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (callback != null) {
                    callback.onConfirm(true);
                }
                // Types 0 (local and cloud) and 2 (cloud only) need a second dialog with the
                // hint's message before anything runs. Type 1 and -1 run at once. onConfirm(true)
                // has already gone out even if the second dialog is then cancelled.
                DeleteTypeHint hint = selection.getDeleteTypeHint();
                if (hint != null && (deleteType == 0 || deleteType == 2)) {
                    String message = hint.getConfirmMessage(deleteType);
                    trashDialog = GalleryUtils.createMessageDialogBuilder(activity, message)
                            .setNegativeButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    runOperation(action, callback);
                                }
                            })
                            .setPositiveButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    // The custom view adds a note about deleting to trash. Its left padding uses
                    // the 25 dimension and its other sides use the 10 dimension; 15 is in the
                    // default unit of setTextSize.
                    TextView textView = new TextView(activity);
                    textView.setText(R.string.delete_items_to_trash);
                    int padding = (int) activity.getResources().getDimension(R.dimen.layout_padding_10);
                    textView.setPadding((int) activity.getResources().getDimension(R.dimen.layout_padding_25),
                            padding, padding, padding);
                    textView.setGravity(Gravity.LEFT);
                    textView.setTextSize(15);
                    trashDialog.setCustomView(textView);
                    trashDialog.show();
                } else {
                    runOperation(action, callback);
                }
                Logger.debug(TAG, "TRASH task -> onMenuClicked -> do delete ? -> CONFIRM");
            } else if (callback != null) {
                callback.onConfirm(false);
                Logger.debug(TAG, "TRASH task -> onMenuClicked -> do delete ? -> CANCEL");
            }
        }
    }

    /**
     * Background job that the foreground executor runs. It works on the selection as read when the
     * job starts, not when the dialog was shown.
     */
    private class OperationTask implements ThreadPool.Job<Void> {
        private final int action;

        private SelectionManager selection;

        private final MenuCallback callback;

        public OperationTask(int action, SelectionManager selection, MenuCallback callback) {
            this.action = action;
            this.selection = selection;
            this.callback = callback;
        }

        @Override
        public Void run(ThreadPool.JobContext jc) {
            DataManager manager = activity.getDataManager();
            ArrayList<Path2> ids = selection.getSelectedItems(false);
            // Result codes passed to onComplete. The value stays 1 unless a command fails (2) or
            // the job is cancelled (3); a delete run returns deleteBatch's value instead. Example:
            // three non-delete items with no cancel give result 1 and progress values 0, 1 and 2.
            int result = 1;
            int i = 0;
            try {
                sendStartMessage(callback);
                if (action == R.id.ll_delete) {
                    result = deleteBatch(jc, ids, manager, callback);
                } else {
                    for (Path2 id : ids) {
                        if (jc.isCancelled()) {
                            result = 3;
                            break;
                        }
                        if (!executeCommand(manager, jc, action, id)) {
                            result = 2;
                        }
                        // Non-delete progress is the zero-based index of the item just handled,
                        // which differs from the numbering deleteBatch uses.
                        sendProgressMessage(i++, callback);
                    }
                }
            } catch (Throwable t) {
                // Any throwable, including the AssertionError from executeCommand, is logged.
                // result keeps whatever value it had, and the finally block still reports it.
                Logger.error(TAG, "failed to execute operation " + action + " : " + t);
            } finally {
                // Blocks until the delete workers started by deleteBatch have counted the latch
                // down, so MSG_COMPLETE follows their MediaStore changes. Interruption or any
                // other exception ends the wait silently.
                if (action == R.id.ll_delete) {
                    try {
                        if (latch != null) {
                            latch.await();
                        }
                    } catch (Exception e) {
                    }
                }
                sendResult(result, callback);
            }
            return null;
        }
    }

    /**
     * Used once the user has agreed. executeOperation still recomputes confirm for deletes.
     */
    private void runOperation(int action, MenuCallback callback) {
        executeOperation(action, callback, false, true);
    }

    private void sendResult(int result, MenuCallback callback) {
        handler.sendMessage(handler.obtainMessage(MSG_COMPLETE, result, 0, callback));
    }

    private void sendStartMessage(
            MenuCallback callback) {
        handler.sendMessage(handler.obtainMessage(MSG_START, callback));
    }

    private void sendProgressMessage(int progress,
            MenuCallback callback) {
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE, progress, 0, callback));
    }

    /**
     * Every path that returns gives true, so the failure code 2 never comes from here. An unknown
     * action throws instead. For caching, a flag of 2 becomes 1 and any other value becomes 2.
     */
    private boolean executeCommand(DataManager manager, ThreadPool.JobContext jobContext,
            int action, Path2 id) {
        Logger.verbose(TAG, "Execute cmd: " + action + " for " + id);
        long startTime = System.currentTimeMillis();

        switch (action) {
            case -1: {
                manager.update(id, false);
                break;
            }
            case R.id.action_toggle_full_caching: {
                MediaObject obj = manager.getMediaObject(id);
                obj.setCacheFlag(obj.getCacheFlag() == 2 ? 1 : 2);
                break;
            }
            case R.id.ll_delete: {
                manager.delete(id);
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
        Logger.verbose(
                TAG, "It takes " + (System.currentTimeMillis() - startTime)
                        + " ms to execute cmd for " + id);
        return true;
    }

    /**
     * Uses a raw set holding Integer ids. A non-numeric id makes parseInt throw, and the caller's
     * catch logs that.
     */
    private static void addIdToSet(HashSet hashSet, ItemRef deleteId) {
        hashSet.add(Integer.parseInt(deleteId.id));
    }

    /**
     * idBuilder is the parenthesized id list built by deleteBatch, for example "(12,34,56)". Ids
     * in deleteIds that the query no longer returns are treated as deleted. Example: if only 34
     * comes back, ids 12 and 56 are removed from the category store, location data and search
     * index.
     */
    private void batchDeleteFromCategory(String idBuilder, ArrayList<ItemRef> deleteIds,
            boolean isImage) {
        Uri contentUri =
                isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String where = "_id in " + idBuilder;

        try (Cursor cursor = activity.getContentResolver().query(contentUri, new String[] {MediaStore.Files.FileColumns._ID}, where,
                null, null);) {
            // With no cursor, nothing is known to be deleted, so all cleanup is skipped.
            if (cursor == null) {
                return;
            }
            HashSet<Integer> deletedIds = new HashSet<>();
            deleteIds.forEach((deleteId) -> {
                addIdToSet(deletedIds, deleteId);
            });
            while (cursor.moveToNext()) {
                int itemId = cursor.getInt(0);
                if (deletedIds.contains(itemId)) {
                    deletedIds.remove(itemId);
                }
            }
            // If every id still exists, no index or worker is touched.
            if (deletedIds.size() > 0) {
                if (isImage) {
                    GalleryAppImpl.getInstance().checkImmediateScanningStatus();
                }
                GalleryAppImpl application = GalleryAppImpl.getInstance();
                List<ImageRecord> imageItems = new ArrayList<>();
                deletedIds.forEach((deletedId) -> {
                    addToMediaList(imageItems, deletedId);
                });
                application.getCategoryStore().removeImageRecords(imageItems);
                Logger.debug(TAG, "batchDeleteFromCategory imageRecordRemove size " + imageItems.size());

                LocationDataManager.getInstance().removeDeletedLocations(deletedIds);
                // The search index hears about removals only when search is enabled and the device
                // supports it.
                if (MultiModalSearchManager.isSearchEnabled() && GalleryUtils.isMultiModalSupported()) {
                    List<Integer> deletedIdList = deletedIds.stream().collect(Collectors.toList());
                    MultiModalSearchManager.getInstance().sendSyncDataRequest(deletedIdList, true);
                }
                // These rescans run for image deletions only. Video deletions stop at index
                // removal.
                if (isImage) {
                    CategoryClassifyWorker.retryScanAfterDeleting();
                    LocationQueryWorker.retryScanAfterDeleting();
                    GalleryAppImpl.getInstance().rescanAfterPhotoDeleted();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "batchDeleteFromCategory " + e);
        }
    }

    /**
     * Collects everything to delete in one pass, then acts on it. The id builders open with "("
     * and gain a trailing comma per id; each branch later turns that comma into ")". Path strings
     * escaped by sqlEscapeString go into whereClause for the group and shadow-video cleanup. The
     * return value is -1, or 3 if the loop saw a cancel.
     */
    private int deleteBatch(ThreadPool.JobContext jobContext, ArrayList<Path2> mediaItems,
            DataManager manager, MenuCallback callback) {
        Logger.debug(TAG, "doDeleteBatch, begin , items : " + mediaItems.size());
        int result = -1;
        final StringBuilder whereClause = new StringBuilder("(");
        StringBuilder whereImageId = new StringBuilder("(");
        StringBuilder whereVideoId = new StringBuilder("(");
        final List<String> cloudImageIds = new ArrayList<>();
        final List<VideoItem> cloudVideoItems = new ArrayList<>();
        ArrayList<ItemRef> imageIdList = new ArrayList<>();
        ArrayList<ItemRef> videoIdList = new ArrayList<>();
        ArrayList<Path2> albumList = new ArrayList<>();
        List<Uri> imageUriList = new ArrayList<>();

        // Delete progress counts from 1, and only single images and videos advance it. Burst
        // members and album children do not.
        int itemCount = 1;
        int flag = 0;
        int groupId = -1;
        boolean fromBoxMode = false;
        // The flag and group id come from the outer selection. The group id also becomes a second
        // bucket id in the burst query.
        if (selection != null) {
            fromBoxMode = selection.isOnlyGroupData();
            groupId = selection.getGroupId();
        }
        Logger.info(TAG, "delete type onlyDeleteGroupData  " + fromBoxMode);
        long starttime = System.currentTimeMillis();
        // Names of cloud albums. A local-and-cloud delete uses them to decide whether an image's
        // parent folder also has a cloud copy to remove.
        List<String> albums = CloudUtils.getAllCloudAlbums((GalleryApp) activity.getApplication(), null);
        boolean hasCloudItem = false;
        boolean hasCloudSets = false;
        boolean hasLocalImages = false;
        boolean hasLocalVideos = false;
        boolean hasSets = false;
        for (Path2 id : mediaItems) {
            if (jobContext.isCancelled()) {
                result = 3;
                break;
            }
            MediaObject mediaObject = manager.getMediaObject(id);
            if (mediaObject == null) {
                continue;
            }
            if (mediaObject instanceof ImageItem) {
                ImageItem image = (ImageItem) mediaObject;
                // Selecting one burst image deletes the whole burst. Any cloud copy of the burst
                // set goes first, then every non-empty row is gathered from the image's bucket or
                // the group bucket whose display name starts with the burst prefix.
                if (image.isContinuous) {
                    final String continuousBucketName = GalleryUtils.getBurstPrefix(image);
                    MediaObject sets = manager.getMediaObject(image.getContinuousGroup().getPath());
                    if(sets != null) CloudUtils.deleteCloudContinuousIfExist(activity, sets);
                    // Example: a bucket id of 7, a group id of -1 and prefix P give args "7", "-1"
                    // and "P%". "P%" matches any display name that begins with P.
                    String[] args = new String[] {String.valueOf(image.getBucketId()),
                            String.valueOf(groupId),continuousBucketName + "%"};
                    // Without all-files access on API 30 and later, only content URIs are
                    // gathered, for the system request. No ids or paths are collected on this
                    // path.
                    if (GalleryUtils.isSdkAtLeast(30) && !CloudHelper.getInstance().hasAllFilesAccess()) {
                        hasCloudSets = true;
                        // The burst URIs are added to imageUriList alongside those collected
                        // for other selected items.
                        imageUriList.addAll(queryMediaUris(activity.getContentResolver(), "bucket_id in (?,?) and _size >0 and _display_name like ? ", args, true, true));
                        Logger.debug(TAG, "delete cs folder " + image.getFilePath());
                    } else {
                        // Here the matching ids are loaded as media items. Their escaped paths and
                        // ids go into the builders for direct deletion. Each ItemRef takes the
                        // selected image's volume name, not the member's.
                        List imageItems = queryMediaUris(activity.getContentResolver(), "bucket_id in (?,?) and _size >0 and _display_name like ? ", args, true, false);
                        if (imageItems.size() > 0) {
                            MediaItem[] members = ItemUtils.loadMediaItems(GalleryAppImpl.getInstance(),true, imageItems);
                            if (members.length > 0) {
                                hasCloudSets = true;

                                ImageItem imageMem;
                                for (int i =0 ;i< members.length;i++) {
                                    MediaItem mediaObject1 = members[i];
                                    if (mediaObject1 == null || !(mediaObject1 instanceof ImageItem)) {
                                        continue;
                                    }
                                    imageMem = ((ImageItem) mediaObject1);
                                    whereClause.append(DatabaseUtils.sqlEscapeString(String.valueOf(mediaObject1.getFilePath())));
                                    whereClause.append(",");
                                    whereImageId.append(imageMem.mediaId).append(",");
                                    imageIdList.add(new ItemRef(String.valueOf(imageMem.mediaId), image.volumeName));
                                }
                                Logger.debug(TAG, "delete cs folder " + image.volumeName);
                            }

                        }
                    }
                    Logger.debug(TAG, "delete cs folder " + image.getFilePath());
                //delete local cloud image
                } else {
                   // Only local-and-cloud deletion (type 0) removes a cloud copy, found by the
                   // image's parent folder name and file name. Example: a path ending in
                   // "/Trips/a.jpg" checks album "Trips" for "a.jpg".
                   if (deleteType == 0 ) {
                       String[] parts = image.getFilePath().split("/");
                       if(parts.length > 1) {
                           String albumName =  parts[parts.length -2];
                           String imageName =  parts[parts.length -1];
                           if (albums.contains(albumName)) {
                               boolean isCloudFileExist = CloudUtils.deleteCloudFileIfExist((GalleryApp) activity.getApplication(), albumName , imageName);
                               Logger.debug(TAG, " |isCloudFileExist = " + isCloudFileExist + " |imageName = " + imageName + "|");
                           }
                       }
                   }
                   whereImageId.append(image.mediaId).append(",");
                   whereClause.append(DatabaseUtils.sqlEscapeString(String.valueOf(image.getFilePath())));
                   whereClause.append(",");
                   imageIdList.add(new ItemRef(String.valueOf(image.mediaId), image.volumeName));
                   image.setExists(false);
                   sendProgressMessage(itemCount++, callback);
                   // The system request needs the image's content URI as well. The id and path
                   // collected above are still used later for group cleanup.
                   if (GalleryUtils.isSdkAtLeast(30) && !CloudHelper.getInstance().hasAllFilesAccess()) {
                       Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.mediaId);
                       imageUriList.add(imageUri);
                       image.setExists(false);
                   }
                   hasLocalImages = true;
               }
            } else if (mediaObject instanceof LocalVideo) {
                LocalVideo video = ((LocalVideo) mediaObject);
                whereVideoId.append(video.mediaId).append(",");
                whereClause.append(DatabaseUtils.sqlEscapeString(String.valueOf(video.getFilePath())));
                whereClause.append(",");
                videoIdList.add(new ItemRef(String.valueOf(video.mediaId), video.volumeName));
                video.setExists(false);
                sendProgressMessage(itemCount++, callback);

                if (GalleryUtils.isSdkAtLeast(30) && !CloudHelper.getInstance().hasAllFilesAccess()) {
                    Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.mediaId);
                    imageUriList.add(videoUri);
                }
                hasLocalVideos = true;
            } else if (mediaObject instanceof VideoItem) {
                VideoItem video = ((VideoItem) mediaObject);
                video.setExists(false);
                cloudImageIds.add(String.valueOf(video.getId()));
                cloudVideoItems.add(video);
                sendProgressMessage(itemCount++, callback);

                hasCloudItem = true;
            } else if (mediaObject.isAlbum()) {
                MediaSet sets = ((MediaSet) mediaObject);
                int bucketId = sets.getBucketId();
                int count = sets.getMediaItemCount();
                hasImageChild = false;
                hasVideoChild = false;
                ArrayList<MediaItem> members = sets.getMediaItems(0, count);
                // An album with no member list is skipped entirely: it is not added to albumList
                // and does not set hasSets.
                if (members != null) {
                    for (int j = 0; j < members.size(); j++) {
                        MediaItem mediaObject1 = members.get(j);
                        if (mediaObject1 instanceof ImageItem) {
                            addAlbumItems(manager, whereImageId, imageIdList, mediaObject1);
                            hasImageChild = true;
                        } else if (mediaObject1 instanceof LocalVideo) {
                            LocalVideo video =  (LocalVideo)mediaObject1;
                            whereVideoId.append(video.mediaId).append(",");
                            videoIdList.add(new ItemRef(String.valueOf(video.getMediaId()), video.getVolumeName()));
                            hasVideoChild = true;
                        } else if (mediaObject1 instanceof VideoItem) {
                            VideoItem video =(VideoItem)mediaObject1;
                            cloudImageIds.add(String.valueOf(video.getId()));
                            cloudVideoItems.add(video);
                        }
                    }
                    albumList.add(id);
                    // These bucket queries add URIs whether or not the system-request path is used
                    // later. Only that path reads the list.
                    if (hasImageChild) {
                        String args[] = new String[]{String.valueOf(bucketId)};
                        imageUriList.addAll(queryMediaUris(activity.getContentResolver(), "bucket_id = ? and _size >0 ", args, true, true));
                    }
                    if (hasVideoChild) {
                        String args[] = new String[]{String.valueOf(bucketId)};
                        imageUriList.addAll(queryMediaUris(activity.getContentResolver(), "bucket_id = ? and _size >0 ", args, false, true));
                    }
                    hasSets = true;
                }
            }
        }

        // This path creates no latch and starts no workers. Cloud items and albums collected above
        // are not sent anywhere on it, and the system answers through the activity result with
        // request code 0.
        if(GalleryUtils.isSdkAtLeast(30) && !CloudHelper.getInstance().hasAllFilesAccess()){
            if((hasCloudSets || hasLocalImages || hasLocalVideos) && (imageUriList != null && imageUriList.size() > 0)){
               try {
                    PendingIntent pendingIntent = GalleryUtils.isTrashEnabled()  ? MediaStore.createTrashRequest(activity.getContentResolver(), imageUriList, true)
                            : MediaStore.createDeleteRequest(activity.getContentResolver(), imageUriList);
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 0, null, 0, 0, 0);
                }catch (IntentSender.SendIntentException e){
                    Logger.error("SendIntentException = " , e.getMessage());
                }
            }
        }else{
            // Type 1 (local only) drops the cloud deletion. Type 2 (cloud only) drops local image,
            // video and burst deletion. Album deletion below is not affected by either.
            switch(deleteType){
                case 1:
                    if(hasCloudItem){
                        hasCloudItem = false;
                    }
                    break;
                case 2:

                    if(hasCloudItem){
                        hasCloudItem = true;
                    }

                    if(hasLocalImages){
                        hasLocalImages = false;
                    }

                    if(hasLocalVideos){
                        hasLocalVideos = false;
                    }

                    if(hasCloudSets){
                        hasCloudSets = false;
                    }
                    break;
               default:
                   break;
            }
            // One count each for the image and video workers, two more when whole albums are deleted.
            latch = new CountDownLatch(hasSets ? 4 : 2);
            Logger.debug(TAG, "init count down latch count:" + latch.getCount());
            // The image branch runs when there are single images or a burst to delete. Each branch
            // below counts the latch down exactly once, inline or in its worker's finally, so the
            // total always matches the count chosen above.
            if (!hasLocalImages && !hasCloudSets) {
                if (latch != null) {
                    latch.countDown();
                }
                Logger.debug(TAG, "no has image count down latch remain count:" + latch.getCount());
            } else {
                whereImageId.deleteCharAt(whereImageId.length() - 1);
                whereImageId.append(")");
                final String imageId = whereImageId.toString();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            deleteItemsToTrashOrNot(imageId, imageIdList, true, callback);
                        } catch (Exception e) {
                            Logger.error(TAG, "delete image or continuous exception:" + e.toString());
                        } finally {
                            if (latch != null) {
                                latch.countDown();
                            }
                            Logger.debug(TAG, "delete image count down latch remain count:" + latch.getCount());
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // When there are no single local videos, the video slot is counted down inline.
            if (hasLocalVideos) {
                whereVideoId.deleteCharAt(whereVideoId.length() - 1);
                whereVideoId.append(")");
                GalleryUtils.isOpenDroidRc();
                final String videoId = whereVideoId.toString();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... voids) {
                        try {
                                deleteItemsToTrashOrNot(videoId, videoIdList, false, callback);
                        } catch (Exception e) {
                            Logger.error(TAG, "delete video exception:" + e.toString());
                        } finally {
                            if (latch != null) {
                                latch.countDown();
                            }
                            Logger.debug(TAG, "delete video count down latch remain count:" + latch.getCount());
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (latch != null) {
                    latch.countDown();
                }
                Logger.debug(TAG, "no has video count down latch remain count:" + latch.getCount());
            }

            // Passed to the cloud manager, which can run it after the cloud deletion so that each
            // collected cloud video is marked deleted.
            Runnable afterCloudDelete = new Runnable() {
                @Override
                public void run() {
                    if (cloudVideoItems.size() > 0) {
                        cloudVideoItems.forEach((video) -> {
                            resetVideo(video);
                        });
                    }
                }

                private void resetVideo(VideoItem video) {
                    video.onCloudDeleted();
                }
            };
            if (hasCloudItem) {
                Log.i(TAG, "total delete cloud image count " + cloudImageIds.size());
                activity.getCloudManager().deleteCloudImage(cloudImageIds, afterCloudDelete);
            }

            // Album children reuse the same id lists as single items. When single images were also
            // handled, this closing step replaces the earlier ")" with itself, so this worker gets
            // the same list again.
            if (hasSets) {
                if (cloudImageIds.size() > 0) {
                    activity.getCloudManager().deleteCloudImage(cloudImageIds, afterCloudDelete);
                }
                if (imageIdList.size() > 0) {
                    whereImageId.deleteCharAt(whereImageId.length() - 1);
                    whereImageId.append(")");
                    final String imageId = whereImageId.toString();
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... voids) {
                            try {
                                deleteItemsToTrashOrNot(imageId, imageIdList, true, callback);
                            } catch (Exception e) {
                                Logger.error(TAG, "has media set and delete image exception:" + e.toString());
                            } finally {
                                if (latch != null) {
                                    latch.countDown();
                                }
                                Logger.debug(TAG, "has media set delete image count down latch remain count:" + latch.getCount());
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (latch != null) {
                        latch.countDown();
                    }
                    Logger.debug(TAG, "has media set but no image count down latch remain count:" + latch.getCount());
                }

                if (videoIdList.size() > 0) {
                    whereVideoId.deleteCharAt(whereVideoId.length() - 1);
                    whereVideoId.append(")");
                    String id = whereVideoId.toString();
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... voids) {
                            try {
                                deleteItemsToTrashOrNot(id, videoIdList, false, callback);
                            } catch (Exception e) {
                                Logger.error(TAG, "has media set and delete video exception:" + e.toString());
                            } finally {
                                if (latch != null) {
                                    latch.countDown();
                                }
                                Logger.debug(TAG, "has media set and delete video count down latch remain count:" + latch.getCount());
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (latch != null) {
                        latch.countDown();
                    }
                    Logger.debug(TAG, "has media set but no video count down latch remain count:" + latch.getCount());
                }

                // The albums themselves are removed from the data model only after their
                // children's workers have been started.
                removeFromModel(albumList);
            }

        }

        // Runs on both paths, including right after the system request is launched. Example: two
        // selected photos give "('a','b')", which limits both cleanup calls.
        if (hasLocalImages || hasLocalVideos) {
            whereClause.deleteCharAt(whereClause.length() - 1);
            whereClause.append(")");
            flag =
                    GroupBucketHelper.deleteMembershipsByPathList(activity.getContentResolver(), whereClause.toString(), null, groupId);
            Logger.info(TAG, "total delete membership count " + flag);
            flag = GroupBucketHelper.deleteShadowVideoByPath(activity.getContentResolver(), whereClause.toString());
            Logger.info(TAG, "total delete ShadowVideoShip count " + flag);
        }
        Logger.info(TAG, "delete spend time " + (System.currentTimeMillis() - starttime));

        Logger.debug(TAG, "doDeleteBatch, end ");

        return result;
    }

    /**
     * Moves rows to trash by setting is_trashed to 1 instead of deleting them. Operations are
     * applied in batches of 1000, so 2500 refs become batches of 1000, 1000 and 500.
     */
    private void batchDeleteItemToTrash(ArrayList<ItemRef> deleteIds, boolean isImage) {
        Logger.debug(TAG, "batchDeleteItemToTrash start, size " + deleteIds.size());
        ContentResolver resolver = activity.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (ItemRef ref : deleteIds) {
            String id = ref.id;
            String path = ref.path;
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(isImage ? MediaStore.Images.Media.getContentUri(
                            path)
                            : MediaStore.Video.Media.getContentUri(path), Long.valueOf(id)));
            ContentValues values = new ContentValues();
            values.put("is_trashed", 1);
            builder.withValues(values);
            operationList.add(builder.build());
            if (operationList.size() == 1000) {
                applyBatchOperations(resolver, operationList);
                operationList.clear();
            }
        }
        if (operationList.size() > 0) {
            applyBatchOperations(resolver, operationList);
        }
        Logger.debug(TAG, "batchDeleteItemToTrash end");
    }

    /**
     * A failed batch is only logged. The caller goes on with the remaining batches, and the items
     * in the failed batch stay as they were.
     */
    private void applyBatchOperations(ContentResolver resolver,
            ArrayList<ContentProviderOperation> operationList) {
        try {
            resolver.applyBatch(MediaStore.AUTHORITY, operationList);
            Logger.debug(TAG, "batchDeleteInternal " + operationList.size());
        } catch (RemoteException | OperationApplicationException e) {
            Logger.errorWithStack(TAG, "batchDeleteItemToTrash", e);
        }
    }

    private static void addToMediaList(List<ImageRecord> imageItems, Integer deletedId) {
        ImageRecord mediaItem = new ImageRecord(deletedId.intValue());
        imageItems.add(mediaItem);
    }

    /**
     * Runs on an AsyncTask thread. It changes MediaStore with the media observers unregistered,
     * then registers them again. Images also lose their rows in the gallery's local media table,
     * and with search enabled the category cleanup follows.
     */
    private void deleteItemsToTrashOrNot(String idBuilder, ArrayList<ItemRef> deleteIds, boolean isImage,
            MenuCallback callback) {
        String mediaStoreUri;
        Logger.debug(TAG, "TRASH task -> deleteItemToTrashOrNot from MenuExecutor[begin]");
        GalleryProvider2.getInstance().unregisterObservers();
        ContentResolver contentResolver =
                activity.getContentResolver();
        mediaStoreUri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        String where = "_id in " + idBuilder;
        Uri contentUri = Uri.parse(mediaStoreUri);
        int fileRowDeleted = 0;
        // With trash enabled, rows are only flagged, so the delete count logged below stays 0.
        if (GalleryUtils.isTrashEnabled()) {
            batchDeleteItemToTrash(deleteIds, isImage);
        } else {
            if (!TextUtils.isEmpty(idBuilder)) {
                fileRowDeleted = contentResolver.delete(contentUri, where, null);
                Logger.debug(TAG, "TRASH task -> delete MediaStore -> uri : " + contentUri);
                // The sync records are removed with the same parenthesized id list that built the
                // where clause.
                FileSyncRecord.getInstance().removeRecords(idBuilder);
            }
        }
        GalleryProvider2.getInstance().registerMediaObserver();
        int rowDeleted = 0;
        // Only images have rows in the local media table. Completion is reported only through
        // the MSG_COMPLETE path.
        if (!TextUtils.isEmpty(idBuilder) && isImage) {
            rowDeleted = contentResolver.delete(
                    GalleryContract.LocalMediaContract.localMediaUri,
                    where, null);
            if (rowDeleted > 0) {
                Logger.debug(TAG, "local media rows deleted " + rowDeleted);
            }
        }
        Logger.info(TAG, "total delete item count " + fileRowDeleted);

        Logger.debug(TAG, "TRASH task -> deleteItemToTrashOrNot from MenuExecutor[end]");
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCH)) {
            return;
        }
        batchDeleteFromCategory(idBuilder, deleteIds, isImage);
    }

    /**
     * whereClause receives bare media ids here, and the caller passes its image-id builder. A
     * burst child is replaced by every image in its BurstAlbum; an ordinary child adds only its
     * own id.
     */
    private void addAlbumItems(DataManager manager, StringBuilder whereClause, ArrayList<ItemRef> pathList, MediaItem mediaObject) {
        ImageItem image;
        BurstAlbum continuous;
        // If the burst's group object is not a BurstAlbum, this child adds nothing.
        if (mediaObject.isContinuous) {
            MediaObject obj = manager.getMediaObject(mediaObject.getContinuousGroup().getPath());
            if (obj instanceof BurstAlbum) {
                continuous = (BurstAlbum) obj;
                ArrayList<MediaItem> members = continuous.getMediaItems(0, continuous.getMediaItemCount());
                for (int k =0;k < members.size();k++) {
                    MediaItem item = members.get(k);
                    if (item instanceof ImageItem) {
                        image = (ImageItem) item;
                        whereClause.append(((ImageItem) image).mediaId).append(",");
                        pathList.add(new ItemRef(String.valueOf(((ImageItem) image).getMediaId()), ((ImageItem) image).getVolumeName()));
                    }
                }
            }
        } else {
            image = (ImageItem) mediaObject;
            whereClause.append(image.mediaId).append(",");
            pathList.add(new ItemRef(String.valueOf(image.getMediaId()), image.getVolumeName()));
        }
    }

    /**
     * Clears any saved rename for each album before deleting it from the data model. A
     * BucketAlbum's bucket id is recomputed from its group folder path so that it matches the key
     * the rename was saved under.
     */
    private void removeFromModel(ArrayList<Path2> ids) {
        DataManager manager = activity.getDataManager();
        if (manager == null) {
            return;
        }
        for (Path2 id : ids) {
            if (id != null) {
                MediaObject mediaObject = id.getObject();
                if (mediaObject instanceof MediaSet) {
                    MediaSet sets = (MediaSet) mediaObject;
                    int bucketId = sets.getBucketId();
                    if (sets instanceof BucketAlbum) {
                        bucketId = GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(sets.getFolderPath()));
                    }
                    AlbumNameCache.getInstance().removeRename(bucketId);
                }
                manager.delete(id);
            }
        }
    }

    /**
     * Returns content URIs when isUri is true and Integer ids otherwise, so callers must know
     * which they asked for. On a RuntimeException it returns whatever was gathered before the
     * failure.
     */
    private List queryMediaUris(ContentResolver contentResolver, String where, String[] args, boolean isImage, boolean isUri) {
        List<Object> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query((isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI), new String[]{MediaStore.Images.Media._ID}, where, args,  null);
            if (cursor != null) {
                while (cursor.moveToNext()){
                    int id = cursor.getInt(0);
                    Object item = isUri ? ContentUris.withAppendedId(isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id) : id;
                    items.add(item);
                }
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "RuntimeException : " + e);
            return items;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Builds an intent for the single selected item, with a MIME type based on its media type.
     * getSingleSelectedItem fails its assertion unless exactly one item is selected.
     */
    private Intent createIntentForAction(String action) {
        DataManager manager = activity.getDataManager();
        Path2 item = getSingleSelectedItem();
        int mediaType = manager.getMediaType(item);
        String mimeType = getMimeType(mediaType);
        return new Intent(action).setDataAndType(manager.getContentUri(item), mimeType);
    }

    public void dismissTrashDialog() {
        if (trashDialog != null && trashDialog.isShowing()) {
            trashDialog.dismiss();
        }
    }

    /**
     * Drops any parked completion before cancelling, so a result that was being held is never
     * delivered.
     */
    public void reset() {
        waitingProgress = false;
        pendingMessage = null;
        cancelTask();
    }

    /**
     * For deletes the confirm argument is recomputed. A progress dialog appears only for 30 or
     * more items, select-all or inverse selection. Example: 12 hand-picked items run without one.
     * Action -1 runs with no title, "set as" starts a chooser directly, and any other action is
     * ignored.
     */
    public void executeOperation(int action, MenuCallback callback, boolean nonCancelable,
            boolean confirm) {
        int titleId = -1;
        switch (action) {
            case -1:
                break;
            case R.id.ll_delete:
                titleId = R.string.delete;
                confirm = ((selection.getSelectedItemCount() >= 30)
                        || (selection.isAllSelected())
                        || (selection.isInverseSelection()));
                break;
            case R.id.more_view:
                Intent intent = createIntentForAction(Intent.ACTION_ATTACH_DATA)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("mimeType", intent.getType());
                intent.putExtra("supportMultipleTheme", true);
                activity.markRestarting();
                activity.startActivity(Intent.createChooser(intent,
                        activity.getString(R.string.set_as)));
                return;
            default:
                return;
        }
        startTask(action, titleId, callback, nonCancelable, confirm);
    }

    public static String getMimeType(int type) {
        switch (type) {
            case 2:
                return "image/*";
            case 4:
            case 6:
            case 8:
            case 19:
            case 10:
            case 11:
                return "video/*";
            default:
                return "*/*";
        }
    }

    private Path2 getSingleSelectedItem() {
        ArrayList<Path2> ids = selection.getSelectedItems(true);
        Assertions.assertTrue(ids.size() == 1);
        return ids.get(0);
    }

    /**
     * The group is rebuilt when it is missing, or when the full mode finds the cached one had its
     * third option removed. Checking a button here fires the listener whenever the checked button
     * changes, so deleteType reflects the preselected default before the user touches anything.
     */
    private RadioGroup initDeleteTypeGroup(boolean isAutoCloudSync) {
        if (deleteTypeGroup == null || (!isAutoCloudSync && deleteTypeGroup.getChildCount() < 3)) {
            deleteTypeGroup = ((RadioGroup) activity.getLayoutInflater()
                    .inflate(R.layout.delete_type_radiogroup_layout, null)
                    .findViewById(R.id.delete_type_radiogroup));
            if (isAutoCloudSync) {
                // In auto-sync mode the third option (cloud only) is removed. The group is cached
                // and rebuilt when a mode that needs that option finds it removed.
                deleteTypeGroup.removeViewAt(2);
            }
            deleteTypeGroup.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        // deleteType first takes the raw view id, then the three known buttons
                        // replace it with 1, 0 or 2. In auto-sync mode the cloud-only case breaks
                        // out before that replacement.
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            deleteType = checkedId;
                            switch (checkedId) {
                                case R.id.delete_local_only:
                                    deleteType = 1;
                                    Logger.debug(TAG,
                                            " |Delete type = " + deleteType + " |DELETE_TYPE_LOCAL");
                                    break;
                                case R.id.delete_local_cloud:
                                    deleteType = 0;
                                    Logger.debug(TAG,
                                            " |Delete type = " + deleteType + " |DELETE_TYPE_LOCAL_CLOUD");
                                    break;
                                case R.id.delete_cloud_only:
                                    if (isAutoCloudSync) {
                                        break;
                                    }
                                    deleteType = 2;
                                    Logger.debug(TAG,
                                            " |Delete type = " + deleteType + " |DELETE_TYPE_CLOUD");
                                    break;
                            }
                        }
                    });
        }
        // After removeViewAt, getChildAt(2) returns null. Only the full-mode branch below reads
        // cloud_only, and that mode always has three children.
        RadioButton local_only = (RadioButton) deleteTypeGroup.getChildAt(0);
        RadioButton local_cloud = (RadioButton) deleteTypeGroup.getChildAt(1);
        RadioButton cloud_only = (RadioButton) deleteTypeGroup.getChildAt(2);
        if (selection != null && deleteTypeGroup != null && !isAutoCloudSync) {
            boolean hasLocalData = false;
            boolean hasCloudData = false;
            switch (selection.getSelectionSource()) {
                case LOCAL_ONLY:
                    hasLocalData = true;
                    break;
                case CLOUD_ONLY:
                    hasCloudData = true;
                    break;
                case LOCAL_CLOUD:
                    hasLocalData = true;
                    hasCloudData = true;
                    break;
            }
            // Mixed selections enable all three types and default to local only. Cloud-only
            // selections allow only cloud-only deletion.
            if (hasLocalData && hasCloudData) {
                local_only.setEnabled(true);
                local_cloud.setEnabled(true);
                cloud_only.setEnabled(true);
                local_only.setChecked(true);
            } else if (hasLocalData) {
                // For local data, when auto-sync with the network is not allowed, local-and-cloud
                // becomes the only and preselected choice.
                if (!GalleryAppImpl.getInstance().getCloudManager().isAutoSyncAllowedWithNet()) {
                    local_only.setEnabled(false);
                    local_cloud.setEnabled(true);
                    cloud_only.setEnabled(false);
                    local_cloud.setChecked(true);
                } else {
                    local_only.setEnabled(true);
                    local_cloud.setEnabled(true);
                    cloud_only.setEnabled(false);
                    local_only.setChecked(true);
                }
            } else if (hasCloudData) {
                local_only.setEnabled(false);
                local_cloud.setEnabled(false);
                cloud_only.setEnabled(true);
                cloud_only.setChecked(true);
            }
        } else if (isAutoCloudSync) {
            if (!GalleryAppImpl.getInstance().getCloudManager().isAutoSyncAllowedWithNet()) {
                local_only.setEnabled(false);
                local_cloud.setEnabled(true);
                local_cloud.setChecked(true);
            } else {
                local_only.setEnabled(true);
                local_cloud.setEnabled(true);
                local_only.setChecked(true);
            }
        }
        return deleteTypeGroup;
    }

    /**
     * With no message, the operation runs at once without a dialog. Otherwise onPrepare runs
     * first, and the dialog varies by page: album and time pages get the full type group, and a
     * processing-aware page gets the auto-sync group only when exactly one selected object is an
     * ImageItem2.
     */
    public void showConfirmDialog(int action, String message, MenuCallback callback) {
        if (message != null) {
            if (callback != null) {
                callback.onPrepare();
            }
            ConfirmListener listener = new ConfirmListener(action, callback);
            ArrayList<Path2> ids;
            Path2 id;
            MediaObject mediaObject = null;
            // The condition short-circuits, so the selection is read only when the top state is a
            // processing-aware page.
            boolean isShowDeleteTypeGroup = (activity.getStateManager().getTopState() instanceof ProcessingAwarePage) &&
                     (ids = selection.getSelectedItems(false)).size() == 1 && (id = ids.get(0)) != null
                            && ((mediaObject = activity.getDataManager().getMediaObject(id)) instanceof ImageItem2);
            BottomDialog.Builder builder = GalleryUtils.createDialogBuilder(activity);
            if ((activity.getStateManager().getTopState() instanceof LocalTimeAlbumPage)
                    || (activity.getStateManager().getTopState() instanceof AlbumPage)) {
                deleteTypeGroup = initDeleteTypeGroup(false);
                builder.setCustomView(deleteTypeGroup);
                builder.setMessage(message)
                        .setNegativeButtonRes(R.string.confirm, listener);
            } else if ((activity.getStateManager().getTopState() instanceof ProcessingAwarePage)
                    && isShowDeleteTypeGroup) {
                deleteTypeGroup = initDeleteTypeGroup(true);
                builder.setCustomView(deleteTypeGroup);
                builder.setMessage(message)
                        .setNegativeButtonRes(R.string.confirm, listener);
            } else {
                // No type is offered here. The cached group's check is cleared too, so the next
                // dialog that shows it reports its checked type again.
                deleteType = -1;
                if (deleteTypeGroup != null) {
                    deleteTypeGroup.clearCheck();
                }
                builder.setMessage(message)
                        .setNegativeButtonRes(R.string.delete, listener);
            }
            builder.setPositiveButtonRes(R.string.cancel, listener);
            dialog = builder.create();
            // Not cancelable, so only the two buttons close it.
            dialog.setCancelable(false);
            dialog.show();
            // Moved to the bottom of the window when the title bar is visible.
            if (activity.isTitleBarVisible()) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
        } else {
            runOperation(action, callback);
        }
    }

    /**
     * The caller's listener handles both buttons: negative is move-out and positive is cancel. The
     * dialog is kept in the shared field, so pause, cancelTask and dismissDialog can close it.
     */
    public void showMoveOutDialog(String message, DialogInterface.OnClickListener listener) {
        dialog = GalleryUtils.createMessageDialogBuilder(activity, message)
                .setNegativeButtonRes(R.string.widget_photopage_moveout, listener)
                .setPositiveButtonRes(R.string.cancel, listener)
                .create();
        dialog.show();
        if (activity.isTitleBarVisible()) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Hides the progress and confirm dialogs and discards any parked completion. A result that was
     * held while waiting is not delivered after this.
     */
    public void pause() {
        paused = true;
        waitingProgress = false;
        pendingMessage = null;
        if (progressHelper != null && progressHelper.isShowing()) {
            progressHelper.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the progress dialog again only if a task still owns one. cancelTask clears it when the
     * task finishes.
     */
    public void resume() {
        paused = false;
        waitingProgress = false;
        pendingMessage = null;
        if (progressHelper != null) {
            progressHelper.show();
        }
    }

    /**
     * Call before a completion may arrive. Any message parked earlier is dropped.
     */
    public void startWaiting() {
        Logger.debug(TAG, "start waiting progressbar");
        waitingProgress = true;
        pendingMessage = null;
    }

    /**
     * The parked result goes back through the handler with waitingProgress now false, so the
     * normal completion path handles it.
     */
    public void stopWaiting() {
        waitingProgress = false;
        if (pendingMessage != null) {
            Logger.debug(TAG, "stop waiting progressbar");
            Object obj = pendingMessage.obj;
            sendResult(pendingMessage.arg1,
                    obj instanceof MenuCallback ? (MenuCallback) obj : null);
            pendingMessage = null;
        }
    }

    /**
     * Any earlier task is cancelled first, which also dismisses its dialogs. The progress dialog
     * gets the selected item count as its third argument. nonCancelable is stored only after the
     * submit, so it applies to the new task.
     */
    private void startTask(int action, int titleId, MenuCallback callback,
            boolean nonCancelable, boolean confirm) {
        cancelTask();
        if (confirm) {
            this.progressHelper = createProgressHelper(activity, titleId, selection.getSelectedItemCount());
            this.progressHelper.show();
        } else {
            this.progressHelper = null;
        }
        OperationTask task;
        this.task =
                GalleryAppImpl.getInstance().getFgExecutor().submit(task = new OperationTask(action, selection, callback), null);
        this.nonCancelable = nonCancelable;
    }

    /**
     * A non-cancelable job keeps running after this; only the references to it are dropped. The
     * confirm dialog is always closed and cleared, even when no task exists.
     */
    private void cancelTask() {
        if (task != null) {
            if (!nonCancelable) {
                task.cancel();
            }
            if (progressHelper != null && progressHelper.isShowing()) {
                progressHelper.dismiss();
            }
            progressHelper = null;
            task = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Unlike cancelTask, this leaves the dialog reference in place.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
