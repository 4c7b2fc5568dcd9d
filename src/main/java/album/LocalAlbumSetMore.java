/*
 * Builds the list of local albums shown on an album page, loading it on a background thread and
 * publishing it through reload(). reload() checks its change notifier and each child album for
 * changes. When something changed, it drops the current lists and starts a group-membership sync
 * and a LoadTask on the default executor. The LoadTask puts the camera album first, then fixed
 * buckets, group folders and the remaining buckets, and returns them with a summary entry.
 * onFutureDone stores that result and posts a content-change notice, and the next reload() call
 * installs it and bumps the data version.
 */
package album;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.albumsort.AlbumSortManager;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.database.GalleryContract;

import core.GalleryApp;
import app.album.LocalTimeContinuousAlbumSet;
import app.album.LocalTimeMergeAlbum;
import app.group.Constants;
import app.group.Future;
import app.group.FutureListener;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;
import lesafe.LesafeFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the finished LoadTask result as its FutureListener. Its sub-album list stays empty, or
 * is null, until a reload call picks up a completed load.
 */
public class LocalAlbumSetMore extends MediaSet implements
        FutureListener<Object[]> {
    /**
     * These paths are parents of per-bucket album paths, which are formed by appending a bucket id
     * with getChild.
     */
    public static final Path2 LOCAL_ALL = Path2.fromString("/local/all");
    public static final Path2 LOCAL_IMAGE = Path2.fromString("/local/image");
    public static final Path2 LOCAL_VIDEO = Path2.fromString("/local/video");
    public static final Path2 LOCAL_IMAGE_ALL_MORE = Path2.fromString("/local/image/all/more");
    public static final Path2 LOCAL_VIDEO_ALL_MORE = Path2.fromString("/local/video/all/more");
    public static final Path2 LOCAL_CONTINUOUS_ALL = Path2.fromString("/local/continuous/all");
    public static final Path2 LOCAL_ALL_MORE = Path2.fromString("/local/all/more");
    public static final Path2 LOCAL_IMAGE_DIR = Path2.fromString("/local/image/dir");
    public static final Path2 LOCAL_VIDEO_DIR = Path2.fromString("/local/video/dir");

    /**
     * isMoreAlbumMode compares the set's own path against these two constants along with
     * LOCAL_IMAGE and LOCAL_VIDEO.
     */
    public static final Path2 LOCAL_IMAGE_ALL_MORE_ALT = Path2.fromString("/local/image/all/more");
    public static final Path2 LOCAL_VIDEO_ALL_MORE_ALT = Path2.fromString("/local/video/all/more");

    public static final Path2 LOCAL_CAMERA = Path2.fromString("/local/camera");
    public static final Path2 LOCAL_CAMERA_IMAGE = Path2.fromString("/local/camera/image");
    public static final Path2 LOCAL_CAMERA_VIDEO = Path2.fromString("/local/camera/video");

    /**
     * albumLoader is built with these content URIs, and reload asks it through isDirty whether a
     * new load is needed.
     */
    public static final Uri[] MEDIA_URIS = new Uri[] {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            GalleryContract.GroupsContract.groupsUri,
            GalleryContract.WhitesContract.whitesUri
    };

    private final GalleryApp galleryApp;
    private final ChangeNotifier albumLoader;
    private final Handler mainHandler;
    private final String albumSetTitle;
    private final int mediaType;

    /**
     * This is the published sub-album list. reload sets it to null when it starts a new load and
     * replaces it with the LoadTask list when that result arrives, so readers must handle null.
     */
    private ArrayList<MediaSet> albums = new ArrayList<>();
    /**
     * Each LoadTask refills this set with the image bucket ids before it creates bucket albums.
     * createBucketAlbum checks it to decide whether a merged album carries a continuous-shot
     * sub-set.
     */
    private Set<Integer> toggledBucketIds = new HashSet<>();
    /**
     * Holds the summary entries taken from slot 1 of the load result, and is null until the first
     * result or after an invalidation.
     */
    private List<AlbumData> albumEntries;

    /**
     * This flag is read and written only inside synchronized methods, so isLoading sees the value
     * set by reload and onFutureDone.
     */
    private boolean loading;

    /**
     * Only the result of the future stored here is accepted. reload cancels and replaces it on
     * each new load.
     */
    private Future<Object[]> loadFuture;
    /**
     * Hands the worker result to reload. onFutureDone sets it, and reload consumes it and then
     * clears it to null.
     */
    private Object[] loadResult;
    private Future<Void> syncFuture;
    private volatile boolean hasTopAlbum;
    private volatile boolean hasSubAlbum;
    /**
     * Only when this is true and the type is image or video does LoadTask put the merged special
     * album first.
     */
    private volatile boolean groupFolderEnabled;

    /**
     * The set starts with a fresh version number and an empty album list. Sub-albums appear only
     * after reload starts a load and a later reload installs its result.
     */
    public LocalAlbumSetMore(Path2 path, GalleryApp app, int type) {
        super(path, MediaObject.nextVersionNumber());
        galleryApp = app;
        mainHandler = new Handler(app.getMainLooper());
        albumLoader = new ChangeNotifier(this, MEDIA_URIS, app);
        albumSetTitle = app.getResources().getString(R.string.set_label_local_albums);
        mediaType = type;
    }

    /**
     * Moves the element at currentPosition to newPosition and shifts the elements in between one
     * step right. For example, [A,B,C,D] with newPosition 1 and currentPosition 3 becomes
     * [A,D,B,C]. Callers pass newPosition <= currentPosition, and equal positions leave the array
     * unchanged.
     */
    private static <T> void shiftToFront(final T[] array, final int newPosition,
                                         final int currentPosition) {
        final T originalElement = array[currentPosition];
        for (int i = currentPosition; i > newPosition; --i) {
            array[i] = array[i - 1];
        }
        array[newPosition] = originalElement;
    }

    /**
     * Does a linear search that returns the first matching index, or -1 for a null array or no
     * match. Callers search again after each shiftToFront, because shifting changes indices.
     */
    private static int indexOfBucket(final BucketHelper.BucketEntry[] entries, final int bucketId) {
        if (null == entries) {
            return -1;
        }

        for (int i = 0; i < entries.length; ++i) {
            if (entries[i].bucketId == bucketId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the camera album under path's camera-bucket child, or reuses a cached one. In
     * more-album mode a cached plain LocalAlbum is not reused and is rebuilt as a merge.
     * MEDIA_TYPE_IMAGE merges the internal and secondary image buckets, and MEDIA_TYPE_VIDEO merges
     * the video buckets. Any other type also merges video, cloud and continuous-shot sets in time
     * order. The secondary panorama id parameter is not read here.
     */
    private MediaSet createLocalAlbum(final Path2 path,
                                      final int type,
                                      final int secondaryBucketId,
                                      final int secondaryPanoramaBucketId) {
        DataManager dataManager = galleryApp.getDataManager();
        int cameraBucketId = Constants.CAMERA_BUCKET_ID;
        Path2 cameraPath = path.getChild(cameraBucketId);
        // peekMediaObject returns only an object that is already cached under the camera child
        // path, so a cached album is reused before any new merge is built.
        MediaObject mediaObject = dataManager.peekMediaObject(cameraPath);
        if (mediaObject != null) {
            if (isMoreAlbumMode() && (mediaObject instanceof LocalAlbum)) {
                Logger.debug("LocalAlbumSetMore", "recreate camere LocalMergeAlbum");
            } else {
                return (MediaSet) mediaObject;
            }
        }
        Path2 cameraImagePath = LOCAL_IMAGE.getChild(cameraBucketId);
        Path2 cameraVideoPath = LOCAL_VIDEO.getChild(cameraBucketId);
        MediaSet cameraImages = (MediaSet) dataManager.getMediaObject(cameraImagePath);
        MediaSet cameraVideos = (MediaSet) dataManager.getMediaObject(cameraVideoPath);
        LocalTimeContinuousAlbumSet timeContinuousAlbumSet = new
                LocalTimeContinuousAlbumSet(LOCAL_CONTINUOUS_ALL, this.galleryApp);
        // secondaryBucketId is the SD-card camera bucket id that LoadTask resolves from the card
        // path, so these sets are that card's camera images and videos.
        MediaSet secondaryImages = (MediaSet) dataManager.getMediaObject(LOCAL_IMAGE.getChild(secondaryBucketId));
        MediaSet secondaryVideos = (MediaSet) dataManager.getMediaObject(LOCAL_VIDEO.getChild(secondaryBucketId));
        // secondaryVideos is marked along with secondaryImages, which assumes both are non-null
        // together.
        if (secondaryImages != null) {
            secondaryImages.setSecondary(true);
            secondaryVideos.setSecondary(true);
        }
        Comparator<MediaItem> comparator = DataManager.ITEM_COMPARATOR;
        if (type == MediaObject.MEDIA_TYPE_IMAGE) {
            MediaSet[] mediaSets = {cameraImages, secondaryImages};
            return new MergeAlbum(LOCAL_CAMERA_IMAGE, comparator, mediaSets, cameraBucketId);
        } else if (type == MediaObject.MEDIA_TYPE_VIDEO) {
            MediaSet[] mediaSets = {cameraVideos, secondaryVideos};
            return new MergeAlbum(LOCAL_CAMERA_VIDEO, comparator, mediaSets, cameraBucketId);
        } else {
            // The cloud album is keyed by a root child named "Camera". A cached one is reused, and
            // otherwise a new CloudAlbum is tied to cameraPath.
            Path2 p =
                    PathTree.ROOT.getChild("Camera");
            MediaSet cloudAlbum = (MediaSet) dataManager.peekMediaObject(p);
            return new LocalTimeMergeAlbum(cameraPath, comparator,
                    new MediaSet[]{cameraImages, cameraVideos, secondaryImages, secondaryVideos,
                            cloudAlbum == null ? new CloudAlbum(p, galleryApp, "Camera", cameraPath) : cloudAlbum,
                            timeContinuousAlbumSet}, cameraBucketId, galleryApp);
        }
    }

    /**
     * Returns the album for bucketId under path, held under DataManager.LOCK. A cached MergeAlbum
     * is rebuilt when its continuous-album presence no longer matches toggledBucketIds. This keeps
     * the burst sub-album in step with the latest load. MEDIA_TYPE_IMAGE is an image album,
     * MEDIA_TYPE_VIDEO is a video album, MEDIA_TYPE_ALL is a merged image, video and cloud album,
     * and 20 is a camera-style time merge. Any other type throws IllegalArgumentException.
     */
    private MediaSet createBucketAlbum(final DataManager dataManager,
                                       final int type,
                                       final Path2 path,
                                       final int bucketId,
                                       final String bucketName) {
        // The peek and the construction run under the shared DataManager lock. Java monitors are
        // reentrant, so the recursive calls below can take the same lock again without blocking.
        synchronized (DataManager.LOCK) {
            Path2 childPath = path.getChild(bucketId);
            MediaObject object = dataManager.peekMediaObject(childPath);
            boolean changed = false;

            if (object instanceof MergeAlbum) {
                MergeAlbum mergeAlbum = (MergeAlbum) object;
                // The test is true when exactly one of the two holds, meaning the presence of the
                // continuous set differs from the current id set. For example, if bucket 5 is now
                // in toggledBucketIds but the cached merge has no continuous set, it is rebuilt
                // with four sets.
                if ((mergeAlbum.hasContinueSet() && !toggledBucketIds.contains(bucketId))
                        || (!mergeAlbum.hasContinueSet() && toggledBucketIds.contains(bucketId))) {
                    changed = true;
                }
            }

            // Cached objects other than MergeAlbum are returned without any staleness check.
            if (object != null && !changed) {
                return (MediaSet) object;
            }

            switch (type) {
                case MediaObject.MEDIA_TYPE_IMAGE: {
                    return new LocalAlbum(childPath, galleryApp, bucketId, true, bucketName);
                }
                case MediaObject.MEDIA_TYPE_VIDEO: {
                    return new LocalAlbum(childPath, galleryApp, bucketId, false, bucketName);
                }
                case MediaObject.MEDIA_TYPE_ALL: {
                    Comparator<MediaItem> comparator = DataManager.ITEM_COMPARATOR;
                    // The cloud album path is a root child named after the bucket, so buckets that
                    // share a name share one cloud album.
                    Path2 e = PathTree.ROOT.getChild(bucketName);
                    MediaObject cloudObject = dataManager.peekMediaObject(e);
                    MediaObject cloudAlbum = cloudObject == null
                            ? new CloudAlbum(e, galleryApp, bucketName, childPath) : cloudObject;

                    if (toggledBucketIds.contains(bucketId)) {
                        MediaSet[] mediaSets = new MediaSet[4];
                        // These nested calls use LOCAL_IMAGE and LOCAL_VIDEO with the image and
                        // video types, so they return plain LocalAlbums, either cached or new, and
                        // never recurse further.
                        mediaSets[0] = createBucketAlbum(dataManager, MediaObject.MEDIA_TYPE_IMAGE,
                                LOCAL_IMAGE, bucketId, bucketName);
                        mediaSets[1] = createBucketAlbum(dataManager, MediaObject.MEDIA_TYPE_VIDEO,
                                LOCAL_VIDEO, bucketId, bucketName);
                        mediaSets[2] = (CloudAlbum) cloudAlbum;
                        // The continuous set lives under this album's own path plus "continue", so
                        // each bucket gets its own continuous set.
                        mediaSets[3] = new LocalTimeContinuousAlbumSet(childPath.getChild("continue"), this.galleryApp);
                        return new MergeAlbum(childPath, comparator, mediaSets, bucketId);
                    } else {
                        MediaSet[] mediaSets = new MediaSet[3];
                        mediaSets[0] = createBucketAlbum(dataManager, MediaObject.MEDIA_TYPE_IMAGE,
                                LOCAL_IMAGE, bucketId, bucketName);
                        mediaSets[1] = createBucketAlbum(dataManager, MediaObject.MEDIA_TYPE_VIDEO,
                                LOCAL_VIDEO, bucketId, bucketName);
                        mediaSets[2] = (CloudAlbum) cloudAlbum;
                        return new MergeAlbum(childPath, comparator, mediaSets, bucketId);
                    }
                }
                // This branch reads the SD-card camera and panorama ids from Constants, not from
                // the card path that LoadTask resolves, and it marks the SD camera sets as
                // secondary just as createLocalAlbum does.
                case 20: {
                    Path2 bucketImagePath = LOCAL_IMAGE.getChild(bucketId);
                    Path2 bucketVideoPath = LOCAL_VIDEO.getChild(bucketId);
                    DataManager appDataManager = galleryApp.getDataManager();
                    MediaSet bucketImages = (MediaSet) appDataManager.getMediaObject(bucketImagePath);
                    MediaSet bucketVideos = (MediaSet) appDataManager.getMediaObject(bucketVideoPath);
                    MediaSet panoramaImages = (MediaSet) appDataManager.getMediaObject(LOCAL_IMAGE.getChild(Constants.PANORAMA_BUCKET_ID));
                    LocalTimeContinuousAlbumSet timeContinuousAlbumSet = new LocalTimeContinuousAlbumSet(LOCAL_CONTINUOUS_ALL, this.galleryApp);
                    int sdCameraBucketId = Constants.SD_CAMERA_BUCKET_ID;
                    MediaSet sdCameraImages = (MediaSet) appDataManager.getMediaObject(LOCAL_IMAGE.getChild(sdCameraBucketId));
                    MediaSet sdCameraVideos = (MediaSet) appDataManager.getMediaObject(LOCAL_VIDEO.getChild(sdCameraBucketId));
                    MediaSet sdPanoramaImages = (MediaSet) appDataManager.getMediaObject(LOCAL_IMAGE.getChild(Constants.SD_PANORAMA_BUCKET_ID));
                    if (sdCameraImages != null) {
                        sdCameraImages.setSecondary(true);
                        sdCameraVideos.setSecondary(true);
                    }
                    Comparator<MediaItem> comparator = DataManager.ITEM_COMPARATOR;
                    MediaSet[] mediaSets = {bucketImages, bucketVideos, panoramaImages, sdCameraImages, sdCameraVideos, sdPanoramaImages, timeContinuousAlbumSet};
                    return new LocalTimeMergeAlbum(childPath, comparator, mediaSets, bucketId, galleryApp);
                }
                default:
                    throw new IllegalArgumentException(String.valueOf(type));
            }
        }
    }

    /**
     * Returns the cached special "all", "image" or "video" album when present. Otherwise it
     * creates a new SpecialAlbum. MEDIA_TYPE_IMAGE selects the image path, MEDIA_TYPE_VIDEO
     * selects the video path, and any other value keeps ALL_PATH. The entries argument is not used.
     */
    private MediaSet createMergedAlbum(final BucketHelper.BucketEntry[] bucketEntryArray,
                                       final DataManager dataManager, final int type) {
        // Any type other than MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO, including MEDIA_TYPE_ALL,
        // keeps this default path.
        Path2 localPath = SpecialAlbum.ALL_PATH;

        synchronized (DataManager.LOCK) {
            switch (type) {
                case MediaObject.MEDIA_TYPE_IMAGE: {
                    localPath = SpecialAlbum.IMAGE_PATH;
                    break;
                }
                case MediaObject.MEDIA_TYPE_VIDEO: {
                    localPath = SpecialAlbum.VIDEO_PATH;
                    break;
                }
            }
            MediaObject mediaObject = dataManager.peekMediaObject(localPath);
            if (mediaObject != null) {
                return ((MediaSet) mediaObject);
            }
        }
        ArrayList arrayList = new ArrayList();
        Comparator<MediaItem> volumeComparator = DataManager.ITEM_COMPARATOR;
        return new SpecialAlbum(localPath, volumeComparator, galleryApp);
    }

    /**
     * Returns whatever object is already cached at the child path, whatever its class. Otherwise
     * it builds a BucketAlbum that carries the given type, name and title.
     */
    private MediaSet createFolderAlbum(final DataManager dataManager,
                                       final int type,
                                       final Path2 path,
                                       final int bucketId,
                                       final String name, final String title) {
        synchronized (DataManager.LOCK) {
            Path2 childPath = path.getChild(bucketId);
            MediaObject object = dataManager.peekMediaObject(childPath);
            if (object != null) {
                return (MediaSet) object;
            }
            return new BucketAlbum(childPath, galleryApp, bucketId, type, name, title);
        }
    }

    /**
     * Because this field is static, it reflects the LoadTask that finished last across all
     * instances, not this set alone.
     */
    private static boolean hasMoreOthers;
    public static boolean isMoreOthersShown() {
        return hasMoreOthers;
    }

    private boolean isMoreAlbumMode() {
        return mPath.equals(LOCAL_IMAGE) || mPath.equals(LOCAL_VIDEO) || mPath.equals(LOCAL_IMAGE_ALL_MORE_ALT) || mPath.equals(LOCAL_VIDEO_ALL_MORE_ALT);
    }

    /**
     * In dir mode, folder albums from the white-bucket list are placed under LOCAL_ALL instead of
     * under this set's path.
     */
    private boolean isDirMode() {
        return mPath.equals(LOCAL_IMAGE_DIR) || mPath.equals(LOCAL_VIDEO_DIR);
    }

    public void refresh() {
        albumLoader.fakeChange();
    }


    /**
     * The sync is submitted next to LoadTask in reload, and nothing makes either job wait for the
     * other. Any exception is logged and the job returns null, so a failed sync never reaches the
     * caller.
     */
    private class SyncTask implements ThreadPool.Job<Void> {
        private SyncTask() {
        }

        public Void run(ThreadPool.JobContext jc) {
            try {
                Logger.info("LocalAlbumSetMore", "startSync");
                GroupBucketHelper.syncGroupMembershipWithMediaStore(galleryApp.getContentResolver(), jc);
                Logger.info("LocalAlbumSetMore", "endSync");
                return null;
            } catch (Exception e) {
                Logger.error("LocalAlbumSetMore", "LocalAlubmset  Synce exception ", e);
                return null;
            }
        }
    }


    /**
     * Returns a two-slot array where slot 0 is an ArrayList of MediaSets and slot 1 is a list of
     * AlbumData. It returns null when cancelled at a checkpoint, and onFutureDone turns that null
     * into an empty array.
     */
    private class LoadTask implements ThreadPool.Job<Object[]> {

        public Object[] run(ThreadPool.JobContext jc) {
            Object[] objects = new Object[2];
            ArrayList<MediaSet> mediaSets = new ArrayList<>();
            List<AlbumData> entries = new CopyOnWriteArrayList<>();
            ArrayList<MediaSet> moreOtherAlbums = new ArrayList<>();
            // These cloud album names let a fixed album be created even when no local bucket
            // exists. They also count an empty group folder as present.
            List<String> stringArrayList = CloudUtils.getAllNoneEmptyAutoSyncOnCloudAlbums(galleryApp);
            ContentResolver resolver = galleryApp.getContentResolver();

            BucketHelper.BucketEntry[] bucketEntryArray = BucketHelper.getAllBuckets(jc, resolver, mediaType);

            if (jc.isCancelled()) {
                return null;
            }

            DataManager dataManager = galleryApp.getDataManager();
            int sdCameraBucketId = Constants.SD_CAMERA_BUCKET_ID;
            int sdcardPanoramaBucketId = Constants.SD_PANORAMA_BUCKET_ID;
            // This stays null when the query finds no buckets. indexOfBucket returns -1 for null,
            // so each fixed-bucket step below is skipped, and the final bucket loop is guarded.
            BucketHelper.BucketEntry[] bucketEntries2 = null;
            // number of entries already moved to the front of bucketEntries2
            int insertPosition = 0;

            if (bucketEntryArray != null && bucketEntryArray.length > 0) {
                bucketEntries2 = LesafeFilter.filterLesafeItems(resolver, bucketEntryArray);
                bucketEntries2 = galleryApp.getBucketSorter().sortBuckets(bucketEntries2);

                // The merged special album is added before the camera album, so when it exists it
                // sits at index 0 of the result.
                if ((mediaType == MediaObject.MEDIA_TYPE_VIDEO || mediaType == MediaObject.MEDIA_TYPE_IMAGE) && groupFolderEnabled && bucketEntries2 != null && bucketEntries2.length > 0) {
                    mediaSets.add(createMergedAlbum(bucketEntries2, dataManager, mediaType));
                }

                BucketHelper.BucketEntry[] burstBuckets;
                // API level 29 uses an id-based burst query, and other levels use getBurstBuckets,
                // with the same arguments in both cases.
                if (Build.VERSION.SDK_INT == 29) {
                    burstBuckets =
                            BucketHelper.getBurstBucketsByIds(new String[]{"" + Constants.CAMERA_BUCKET_ID, ""}, jc, resolver, mediaType);
                } else {
                    burstBuckets =
                            BucketHelper.getBurstBuckets(new String[]{"" + Constants.CAMERA_BUCKET_ID, ""}, jc, resolver, mediaType);
                }

                // This flag is used only in the else branch below, where it can add a camera album
                // even when no camera bucket is listed.
                boolean hasContinuousFolder = (burstBuckets != null) && (burstBuckets.length > 0);
                Logger.debug("LocalAlbumSetMore", "has hasBurstImage " + hasContinuousFolder);

                Logger.debug("LocalAlbumSetMore", "hasContinuous Folder " + hasContinuousFolder);

                int cameraIndex = indexOfBucket(bucketEntries2, Constants.CAMERA_BUCKET_ID);
                String sdcardPath = galleryApp.getExternalSdCardPath();

                // Without a card path, the SD-card ids keep their Constants values. With one, they
                // are derived from the card's DCIM/Camera and DCIM/Camera/Panorama paths.
                if (sdcardPath != null) {
                    String cameraPath = sdcardPath + File.separator + "DCIM/Camera";
                    String panoramaPath = sdcardPath + File.separator + "DCIM/Camera/Panorama";
                    sdCameraBucketId = GalleryUtils.getBucketId(cameraPath);
                    sdcardPanoramaBucketId = GalleryUtils.getBucketId(panoramaPath);
                }

                int sdCameraIndex = indexOfBucket(bucketEntries2, sdCameraBucketId);
                int panoramaIndex = indexOfBucket(bucketEntries2, Constants.PANORAMA_BUCKET_ID);
                int sdcardPanoramaIndex = indexOfBucket(bucketEntries2, sdcardPanoramaBucketId);

                // The camera bucket moves to index 0 first, and then the SD camera bucket moves
                // ahead of it. For example, [X,Cam,Y,SD] becomes [Cam,X,Y,SD] and then
                // [SD,Cam,X,Y], and insertPosition ends at 2.
                if (cameraIndex != -1 || sdCameraIndex != -1) {
                    if (cameraIndex != -1) {
                        shiftToFront(bucketEntries2, 0, cameraIndex);
                    }
                    // the sd card camera bucket is moved in front of the camera bucket
                    int shiftedSdCameraIndex = indexOfBucket(bucketEntries2, sdCameraBucketId);
                    if (shiftedSdCameraIndex != -1) {
                        shiftToFront(bucketEntries2, 0, shiftedSdCameraIndex);
                    }

                    // By default this uses LOCAL_CAMERA with type 20. In more-album mode the
                    // camera album is built under this set's own path with its own media type.
                    Path2 cameraPath = LOCAL_CAMERA;
                    int cameraType = 20;
                    if (isMoreAlbumMode()) {
                        cameraPath = mPath;
                        cameraType = mediaType;
                    }

                    mediaSets.add(createLocalAlbum(cameraPath, cameraType, sdCameraBucketId, sdcardPanoramaBucketId));
                    // insertPosition counts only the buckets actually moved to the front, so the
                    // final loop starts after them and does not add them a second time.
                    if (cameraIndex != -1) {
                        ++insertPosition;
                    }
                    if (shiftedSdCameraIndex != -1) {
                        ++insertPosition;
                    }
                } else if (!isMoreAlbumMode() && (hasContinuousFolder || panoramaIndex != -1 || sdcardPanoramaIndex != -1)) {
                    mediaSets.add(createLocalAlbum(LOCAL_CAMERA,
                            20,
                            sdCameraBucketId,
                            sdcardPanoramaBucketId));
                }
            }

            // The set is rebuilt here, before any createBucketAlbum call in this load, so that
            // cache-staleness checks compare against this load's image bucket ids.
            toggledBucketIds.clear();

            toggledBucketIds.addAll(BucketHelper.getBucketIds(resolver, MediaObject.MEDIA_TYPE_IMAGE));

            BucketHelper.BucketEntry[] whiteEntries = GroupBucketHelper.loadWhiteBuckets(jc, resolver);
            whiteEntries = galleryApp.getBucketSorter().sortWhiteBuckets(whiteEntries);
            // This is the second cancellation checkpoint, placed after the white-bucket queries. A
            // cancelled load returns null.
            if (jc.isCancelled()) {
                return null;
            }

            int otherAlbumCount = 0;
            for (BucketHelper.BucketEntry item : whiteEntries) {
                // The white-bucket loop stops once the top list already holds 8 sets.
                if (mediaSets.size() >= 8) {
                    break;
                }

                String systemId = item.title;

                // Entries with a non-null title are skipped unless the title is "2" or "10".
                if (systemId != null && systemId.equals("4") || systemId != null && (!systemId.equals("2") && !systemId.equals("10")))
                    continue;

                // Outside more-album mode every white entry that passes the title filter is used.
                // In more-album mode an entry needs group members of the matching kind, and the
                // flag passed is true only for MEDIA_TYPE_IMAGE.
                if (!isMoreAlbumMode() ||
                        GroupBucketHelper.hasGroupMembersOfType(resolver, item.bucketId, mediaType == MediaObject.MEDIA_TYPE_IMAGE)) {
                    Path2 parentPath = isDirMode() ? LOCAL_ALL : mPath;
                    MediaSet set = createFolderAlbum(dataManager,
                            mediaType,
                            parentPath,
                            item.bucketId,
                            item.name,
                            systemId);
                    Logger.verbose("LocalAlbumSetMore", "filetest bucketId:" + item.bucketId
                            + "  entries2[i].bucketName:" + item.name + " entries2[i].systemId:" + systemId);
                    // When the group folder exists and either has files or is listed as a cloud
                    // album, the folder album is replaced by a bucket album. That album is keyed
                    // by the bucket id computed from the folder's path.
                    if (GroupUtils.groupFolderExists(item.name)
                            && (!GroupUtils.isGroupFolderEmpty(item.name) || stringArrayList.contains(item.name))) {
                        int realBucketId = GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(item.name));
                        Logger.verbose("LocalAlbumSetMore",
                                "filetest group folder exist and not empty, create local album realBucketId:" + realBucketId);
                        set = createBucketAlbum(dataManager, mediaType, mPath, realBucketId, item.name);
                    }
                    moreOtherAlbums.add(set);
                    otherAlbumCount++;
                }
            }

            // The Bluetooth bucket is moved to insertPosition and its album is built from the
            // entry now at that slot. Without a local bucket, the album is still built from the
            // constant id when the cloud list has "bluetooth", and in that case insertPosition
            // does not advance.
            int spcialBucketId = Constants.BLUETOOTH_BUCKET_ID;
            int spcialBucketIndex = indexOfBucket(bucketEntries2, spcialBucketId);
            if (spcialBucketIndex != -1) {
                shiftToFront(bucketEntries2, insertPosition, spcialBucketIndex);
                final MediaSet specialSet = createBucketAlbum(dataManager, mediaType, mPath,
                        bucketEntries2[insertPosition].bucketId, bucketEntries2[insertPosition].name);
                ++insertPosition;
                moreOtherAlbums.add(specialSet);
                otherAlbumCount++;
            } else if (stringArrayList.contains("bluetooth")) {
                final MediaSet specialSet = createBucketAlbum(dataManager, mediaType,
                        mPath, spcialBucketId, "bluetooth");
                moreOtherAlbums.add(specialSet);
                otherAlbumCount++;
            }

            // The pinned and second pinned buckets follow the same pattern of moving to
            // insertPosition, building from that slot and advancing the position. They have no
            // cloud fallback.
            int pinnedBucketId = Constants.PINNED_BUCKET_ID;
            int pinnedIndex = indexOfBucket(bucketEntries2, pinnedBucketId);
            if (pinnedIndex != -1) {
                shiftToFront(bucketEntries2, insertPosition, pinnedIndex);
                final MediaSet pinnedSet = createBucketAlbum(dataManager, mediaType, mPath,
                        bucketEntries2[insertPosition].bucketId, bucketEntries2[insertPosition].name);
                ++insertPosition;
                moreOtherAlbums.add(pinnedSet);
                otherAlbumCount++;
            }

            int secondPinnedIndex = indexOfBucket(bucketEntries2, Constants.SECOND_PINNED_BUCKET_ID);
            if (secondPinnedIndex != -1) {
                shiftToFront(bucketEntries2, insertPosition, secondPinnedIndex);
                final MediaSet secondPinnedSet = createBucketAlbum(dataManager, mediaType, mPath,
                        bucketEntries2[insertPosition].bucketId, bucketEntries2[insertPosition].name);
                ++insertPosition;
                moreOtherAlbums.add(secondPinnedSet);
                otherAlbumCount++;
            }

            // Panorama
            int panoramaBucketId2 = Constants.PANORAMA_BUCKET_ID;
            int panoramaIndex4 = indexOfBucket(bucketEntries2, panoramaBucketId2);
            int sdcardPanoramaIndex = indexOfBucket(bucketEntries2, sdcardPanoramaBucketId);

            // Each panorama bucket found is moved to the front. The combined album always builds
            // sub-albums for both ids, even when only one of the two buckets was found.
            if (panoramaIndex4 != -1 || sdcardPanoramaIndex != -1) {
                if (panoramaIndex4 != -1) {
                    shiftToFront(bucketEntries2, insertPosition, panoramaIndex4);
                    ++insertPosition;
                }
                // The SD panorama index is looked up again because moving the main panorama bucket
                // can shift it.
                if (indexOfBucket(bucketEntries2, sdcardPanoramaBucketId) != -1) {
                    shiftToFront(bucketEntries2, insertPosition, indexOfBucket(bucketEntries2, sdcardPanoramaBucketId));
                    ++insertPosition;
                }

                MediaSet panoramaSet1 = createBucketAlbum(dataManager, mediaType, mPath, panoramaBucketId2, galleryApp.getResources().getString(R.string.folder_pano));
                MediaSet panoramaSet2 = createBucketAlbum(dataManager, mediaType, mPath, sdcardPanoramaBucketId, galleryApp.getResources().getString(R.string.folder_pano));
                MediaSet[] panoramaAlbums = {panoramaSet1, panoramaSet2};

                // The combined panorama album always uses this one fixed path, whatever this set's
                // own path is.
                PanoramaAlbum panoramaAlbum = new PanoramaAlbum(Path2.fromString("/combo/panora/*"), panoramaAlbums, galleryApp.getResources().getString(R.string.folder_pano));
                moreOtherAlbums.add(panoramaAlbum);
                otherAlbumCount++;
            }

            int weixinBucketId;
            // This fixed bucket's album is built only when bucket entries exist, whereas the
            // Bluetooth cloud fallback above runs even with a null array.
            if (bucketEntries2 != null) {
                weixinBucketId = Constants.WEIXIN_BUCKET_ID;
                int weixinIndex = indexOfBucket(bucketEntries2, weixinBucketId);
                if (weixinIndex != -1) {
                    shiftToFront(bucketEntries2, insertPosition, weixinIndex);
                    MediaSet weixinSet1 = createBucketAlbum(dataManager, mediaType, mPath, bucketEntries2[insertPosition].bucketId, bucketEntries2[insertPosition].name);
                    ++insertPosition;
                    moreOtherAlbums.add(weixinSet1);
                    otherAlbumCount++;
                } else if (stringArrayList.contains("WeiXin")) {
                    MediaSet weixinSet2 = createBucketAlbum(dataManager, mediaType, mPath, weixinBucketId, "WeiXin");
                    moreOtherAlbums.add(weixinSet2);
                    otherAlbumCount++;
                }
            }

            if (bucketEntries2 != null) {
                int length = bucketEntries2.length;

                // Entries before insertPosition were already handled as fixed buckets, so the loop
                // covers only the rest.
                for (int i = insertPosition; i < length; ++i) {
                    BucketHelper.BucketEntry entry3 = bucketEntries2[i];
                    int specialBucketId1 = Constants.RESERVED_BUCKET_ID;
                    int specialBucketId2 = Constants.SECOND_RESERVED_BUCKET_ID;
                    int specialBucketId3 = Constants.SECOND_PINNED_BUCKET_ID;
                    int specialBucketId4 = Constants.WEIXIN_BUCKET_ID;
                    int specialBucketId5 = Constants.PINNED_BUCKET_ID;
                    int bucketId = entry3.bucketId;
                    // Reserved and fixed-bucket ids are skipped here unless AlbumSortManager
                    // reports the entry as a grouped album.
                    if ((specialBucketId1 == bucketId || specialBucketId2 == bucketId || specialBucketId3 == bucketId
                            || specialBucketId4 == bucketId || specialBucketId5 == bucketId)
                            && !AlbumSortManager.getInstance().isGroupedAlbum(entry3)) {
                        continue;
                    }

                    String bucketPath = entry3.path;
                    // A bucket is added only when its path exists on disk and its id is nonzero.
                    // Otherwise only a warning is logged.
                    if (new File(bucketPath).exists() && entry3.bucketId != 0) {
                        final MediaSet otherSet = createBucketAlbum(dataManager, mediaType, mPath, entry3.bucketId, entry3.name);
                        otherSet.setAppType(entry3.position);
                        // Selected entries are always added. Unselected ones are dropped when they
                        // are continuous-shot folders outside more-album mode, or when they belong
                        // to a group with a positive id.
                        if (!entry3.selected) {
                            if (!isMoreAlbumMode() && bucketPath.contains("DCIM/Camera/Continuous_IMG"))
                                continue;
                            // Check if this bucket is in a group
                            long groupId =
                                    GroupUtils.getGroupIdForPath(galleryApp.getContentResolver(), entry3.name, bucketPath);
                            if (groupId > 0) {
                                Logger.verbose("LocalAlbumSetMore", "filetest bucket in group, do not create album here. path:"
                                        + bucketPath + " entry.bucketId:"
                                        + entry3.bucketId);
                                continue;
                            }
                            Logger.verbose("LocalAlbumSetMore", "filetest bucket in group, do not create album here. path:" + bucketPath
                                    + " entry.bucketId:" + entry3.bucketId + " title:" + entry3.name
                                    + " systemid;" + entry3.title);

                        }
                        moreOtherAlbums.add(otherSet);
                        otherAlbumCount++;
                    } else {
                        Logger.warn("LocalAlbumSetMore", "path not exist " + bucketPath + " bucket_id: " + entry3.bucketId + " bucketName: " + entry3.name);
                    }
                }
            }

            // When partitionAlbums returns true, the count of other albums is taken again from the
            // size of moreOtherAlbums.
            if (AlbumSortManager.getInstance().partitionAlbums(mediaSets, moreOtherAlbums)) {
                mediaSets.size();
                otherAlbumCount = moreOtherAlbums.size();
            }

            boolean isHasMoreOthers;
            // With more than 6 others, the Albums tab shows the first 5, so this set (the more
            // page) holds only the rest. For example, 9 others leave 4 albums and otherAlbumCount 4.
            if (otherAlbumCount > 6) {
                mediaSets.addAll(moreOtherAlbums.subList(0, 5));
                List<MediaSet> otherList = moreOtherAlbums.subList(5, moreOtherAlbums.size());
                BucketHelper.BucketEntry moreEntry = new BucketHelper.BucketEntry(mediaSets.size() + 1, "MoreOthers");
                moreEntry.title = String.valueOf(6);
                final BucketAlbum other = new BucketAlbum(Path2.fromString(""), galleryApp, moreEntry.bucketId,
                        MediaObject.MEDIA_TYPE_ALL, moreEntry.name, moreEntry.title);
                // Clearing here also drops the merged and camera sets added earlier, so in this
                // case the result holds only the others from index 5 on.
                mediaSets.clear();
                mediaSets.addAll(otherList);
                otherAlbumCount = mediaSets.size();
                isHasMoreOthers = true;

            } else {
                isHasMoreOthers = false;
                // With 6 or fewer others, they are appended after the top sets, so the result
                // holds both groups in order.
                mediaSets.addAll(moreOtherAlbums);
                moreOtherAlbums.clear();
            }
            hasMoreOthers = isHasMoreOthers;

            Resources resources = galleryApp.getResources();
            // A single summary entry records the count of other albums, and none is added when
            // that count is zero.
            if (otherAlbumCount > 0) {
                entries.add(
                        new AlbumData(resources.getString(R.string.other_album), otherAlbumCount, AlbumData.AlbumType.OTHER));
            }
            // In the branch with 6 or fewer others, this size includes the merged and camera sets
            // as well as the others.
            maxOtherAlbumCount = mediaSets.size();
            Logger.debug("LocalAlbumSetMore", "maxOtherAlbumCount: " + maxOtherAlbumCount);
            objects[0] = mediaSets;
            objects[1] = entries;
            return objects;
        }
    }

    /**
     * This static value starts at 1 and is overwritten by every LoadTask, on whichever instance
     * finishes last.
     */
    public static int maxOtherAlbumCount = 1;

    /**
     * This can return null before the first load result is installed, or after reload has
     * invalidated the lists.
     */
    public List<AlbumData> getAlbumEntries() {
        if (albumEntries != null) {
            Logger.debug("LocalAlbumSetMore", "albumEntry list size " + albumEntries.size());
        } else {
            Logger.warn("LocalAlbumSetMore" ,"albumEntryList is null");
        }

        return albumEntries;
    }

    @Override
    public String getName() {
        return albumSetTitle;
    }

    @Override
    public MediaSet getSubMediaSet(final int index) {
        // Returns null both when albums is null during a load and when the index is past the end.
        if (albums != null && index < albums.size()) {
            return albums.get(index);
        }
        return null;
    }

    @Override
    public int getSubMediaSetCount() {
        if (albums == null) return 0;
        return albums.size();
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public synchronized void onFutureDone(Future<Object[]> future) {
        // Results of superseded futures are ignored, because reload cancels and replaces
        // loadFuture for each new load.
        if (loadFuture != future) {
            return;
        }
        loadResult = future.get();
        loading = false;
        if (loadResult == null) {
            // A null result from a cancelled job becomes an empty two-slot array, so the next
            // reload still consumes it and bumps the version.
            loadResult = new Object[2];
        }
        // The change notice is posted to the main looper. Listeners then call reload, which
        // installs loadResult.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyContentChanged(LocalAlbumSetMore.this);
            }
        });
    }

    @Override
    public synchronized long reload() {
        // A change is detected from the notifier's dirty flag, or from any child whose reloaded
        // version is newer than this set's dataVersion.
        boolean isChanged = albumLoader.isDirty();
        if (albums != null) {
            for (MediaSet albumSet : albums) {
                if (albumSet.reload() > dataVersion) {
                    isChanged = true;
                }
            }
        }
        Logger.debug("LocalAlbumSetMore", "reload LocalAlbumSet isChange " + isChanged);
        if (isChanged) {
            hasTopAlbum = false;
            hasSubAlbum = false;
            if (albums != null) {
                albums.clear();
            }
            // Setting albums to null makes the sub-album count zero until the new result is
            // installed.
            albums = null;
            if (albumEntries != null) {
                albumEntries.clear();
            }
            albumEntries = null;
            if (syncFuture != null) {
                syncFuture.cancel();
            }
            // A new sync and a new load replace any previous ones, whose futures are cancelled
            // first.
            syncFuture = galleryApp.getDefaultExecutor().submit(new SyncTask());
            if (loadFuture != null) {
                loadFuture.cancel();
            }
            loading = true;
            loadFuture = galleryApp.getDefaultExecutor().submit(new LoadTask(), this);
        }
        // A pending result is installed whether or not a new load started in this same call, so
        // the list shown may come from the load that was just superseded.
        if (loadResult != null) {
            if (loadResult[0] != null) {
                albums = (ArrayList<MediaSet>) loadResult[0];
                int size = albums.size();
                for (int i = 0; i < size; ++i) {
                    // hasTopAlbum becomes true when any album has content, and hasSubAlbum when an
                    // album without content is read-only. Each album is also reloaded, so the
                    // version comparison at the next reload starts from current values.
                    if (albums.get(i).hasContent()) {
                        hasTopAlbum = true;
                    } else if (albums.get(i).isReadOnly()) {
                        hasSubAlbum = true;
                    }
                    albums.get(i).reload();
                }
            } else {
                if (albums != null) {
                    albums.clear();
                }
            }
            if (loadResult.length > 1) {
                if (loadResult[1] != null) {
                    albumEntries = (List<AlbumData>) loadResult[1];
                }
            }
            loadResult = null;
            // dataVersion advances only when a result is installed. Callers see a change only once
            // new data has actually arrived.
            dataVersion = MediaObject.nextVersionNumber();
        }
        return dataVersion;
    }

    @Override
    public void resume(final ActivityState activityState) {
        super.resume(activityState);
        if (albums != null && albums.size() > 0) {
            for (int i = 0; i < albums.size(); ++i) {
                if (albums.get(i) instanceof LocalTimeMergeAlbum) {
                    albums.get(i).resume(activityState);
                }
            }
        }
    }

    @Override
    public void pause(final ActivityState activityState) {
        super.pause(activityState);
        if (albums != null && albums.size() > 0) {
            for (int i = 0; i < albums.size(); ++i) {
                if (albums.get(i) instanceof LocalTimeMergeAlbum) {
                    albums.get(i).pause(activityState);
                }
            }
        }
    }
}
