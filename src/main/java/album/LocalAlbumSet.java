/*
 * Builds and publishes the local album list as a MediaSet whose children are the albums shown for
 * one path, such as all, image, video or folder. reload decides whether to rebuild, using the
 * change notifier over contentUris and child albums that report a newer version. A rebuild cancels
 * and resubmits a group-membership SyncTask and an AlbumsLoader on the default executor. The
 * loader queries MediaStore and gallery-database buckets and orders them into camera, merged photo
 * and video, group, fixed and remaining albums. It returns the album list plus AlbumData counts;
 * onFutureDone stores that pair and posts a change notice to the main looper, and the next reload
 * installs it and bumps dataVersion. Each album is first looked up in the DataManager cache under
 * DataManager.LOCK before a new one is built, so repeated loads reuse existing objects.
 */
package album;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.albumsort.AlbumSortManager;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.database.GalleryContract;
import core.GalleryApp;
import app.group.GalleryUtils;
import lesafe.LesafeFilter;
import app.album.LocalTimeContinuousAlbumSet;
import app.album.LocalTimeMergeAlbum;
import app.group.Constants;
import app.group.Future;
import app.group.FutureListener;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements FutureListener so the AlbumsLoader submitted by reload reports back through
 * onFutureDone, which accepts only the most recent loader's future.
 */
public class LocalAlbumSet extends MediaSet implements FutureListener<Object[]> {
    /**
     * Fixed paths compared against mPath to choose behaviour. isMediaPath matches the image, video
     * and two all/more paths, isFolderPath matches the dir paths, and isAllFilesPath matches
     * allPath. imageMorePath and imageAllMorePath hold the same text, as do the two video
     * variants.
     */
    public static final Path2 allPath = Path2.fromString("/local/all");
    public static final Path2 imagePath = Path2.fromString("/local/image");
    public static final Path2 videoPath = Path2.fromString("/local/video");
    public static final Path2 imageMorePath = Path2.fromString("/local/image/all/more");
    public static final Path2 videoMorePath = Path2.fromString("/local/video/all/more");
    public static final Path2 continuousAllPath = Path2.fromString("/local/continuous/all");
    public static final Path2 allMorePath = Path2.fromString("/local/all/more");
    public static final Path2 imageDirPath = Path2.fromString("/local/image/dir");
    public static final Path2 videoDirPath = Path2.fromString("/local/video/dir");
    public static final Path2 imageAllMorePath = Path2.fromString("/local/image/all/more");
    public static final Path2 videoAllMorePath = Path2.fromString("/local/video/all/more");
    /**
     * cameraPath is the parent for camera albums and placeholders when mergedMode is off.
     * cameraImagePath and cameraVideoPath are the paths of the merged camera image and video
     * albums.
     */
    public static final Path2 cameraPath = Path2.fromString("/local/camera");
    public static final Path2 cameraImagePath = Path2.fromString("/local/camera/image");
    public static final Path2 cameraVideoPath = Path2.fromString("/local/camera/video");

    /**
     * Passed to changeNotifier: the external image and video tables plus the group and white
     * tables of the gallery database. reload asks the notifier whether any of these changed before
     * deciding to rebuild.
     */
    public static final Uri[] contentUris;
    /**
     * Static, so it is shared by every instance. reload sets it when a child album reports a
     * version newer than dataVersion, invalidate clears it, and AlbumsLoader reads it to lift the
     * eight-album cap on the remaining-group loop.
     */
    private static boolean albumsChanged = false;

    static {
        contentUris = new Uri[]{
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                GalleryContract.GroupsContract.groupsUri,
                GalleryContract.WhitesContract.whitesUri
        };
    }

    /**
     * Child "merge" of this set's path. It is the parent of the cloud and device all-files albums,
     * and it is the camera album parent when mergedMode is on.
     */
    private final Path2 mergePath;
    private final GalleryApp galleryApp;
    /**
     * Bound to the application's main looper, so content-change notices from onFutureDone run
     * there rather than on the executor thread that finished the load.
     */
    private final Handler mainHandler;
    private final ChangeNotifier changeNotifier;
    /**
     * Fixed at construction. It is passed to every bucket query and every createAlbum and
     * createBucketAlbum call, so one set only ever builds albums of its own type.
     */
    private final int albumType;
    private final String title;
    /**
     * The published child list. reload replaces it with the loader's list under albumsLock, and
     * getSubMediaSet, the count methods, resume and pause read it.
     */
    private ArrayList<MediaSet> albums = new ArrayList<>();
    /**
     * Image bucket ids refilled by every loader run before its first createAlbum call. createAlbum
     * checks membership to decide whether a MEDIA_TYPE_ALL merge includes a continuous-shot set,
     * and it rebuilds a cached merge whose state no longer matches.
     */
    private Set<Integer> continueBucketIds;
    private Object albumsLock;
    /**
     * True only when the path text is exactly /local/image or /local/video. Only then does the
     * loader put a SpecialAlbum at the head of the list.
     */
    private volatile boolean isSingleType;
    private boolean loading;
    /**
     * Latest submitted loader. onFutureDone drops results from any other future, so a superseded
     * run cannot overwrite the pending result.
     */
    private Future<Object[]> loadFuture;
    private Future<Void> syncFuture;
    /**
     * Two-slot hand-off from onFutureDone to reload: slot 0 is the album list and slot 1 is the
     * AlbumData list. A null field means nothing is waiting to be applied.
     */
    private Object[] loadResult;
    private List<AlbumData> albumEntries;
    /**
     * Both flags are cleared when a rebuild starts and are recomputed while a result is applied.
     * hasPending is set if any album has content, and hasUpdating if an album without content is
     * read-only.
     */
    private volatile boolean hasPending;
    private volatile boolean hasUpdating;
    /**
     * Number of merged camera photo and video albums kept by the last loader run, from zero to
     * two; it is reset at the start of that step.
     */
    private int extraAlbumCount;
    /**
     * True by default. When true, the loader builds the all-files album and the separate photo and
     * video albums, and it refreshes the systemAlbums and otherAlbums snapshots. When false, it
     * builds camera merge albums or placeholders instead.
     */
    private boolean mergedMode;
    /**
     * Snapshots of the last merged-mode load. They are replaced as a pair under entriesLock and
     * copied out by collectAlbums.
     */
    private List<MediaSet> systemAlbums;
    private List<MediaSet> otherAlbums;
    private Object entriesLock;
    /**
     * Set when the other albums were cut to five plus a "more" placeholder, and cleared when all
     * of them fit in the list.
     */
    private boolean hasMoreOthers;
    /**
     * Set by the loader when group entries or later buckets exist beyond what the first counts
     * covered; hasExtraAlbums exposes it.
     */
    private boolean hasMoreAlbums;
    /**
     * When true, the loader skips the front-group loop, ignores the eight-album cap, and never
     * collapses other albums behind a placeholder.
     */
    public boolean disableGrouping;

    /**
     * Only builds state: locks, collections, the notifier and the title. Nothing is queried until
     * reload is first called.
     */
    public LocalAlbumSet(Path2 path, GalleryApp application) {
        super(path, MediaObject.nextVersionNumber());
        extraAlbumCount = 0;
        hasMoreOthers = false;
        hasMoreAlbums = false;
        mergedMode = true;
        disableGrouping = false;
        albumsLock = new Object();
        continueBucketIds = new HashSet<>();
        systemAlbums = new ArrayList<>();
        otherAlbums = new ArrayList<>();
        entriesLock = new Object();
        mergePath = path.getChild("merge");
        galleryApp = application;
        mainHandler = new Handler(application.getMainLooper());
        changeNotifier = new ChangeNotifier(this, contentUris, application);
        title = application.getResources().getString(
        R.string.set_label_local_albums);
        String pathString = path.toString();
        // Compared as text, so child paths such as /local/image/dir are not single-type.
        isSingleType = pathString.equals("/local/image") || pathString.equals("/local/video");
        // Folder paths of mixed type use MEDIA_TYPE_ALL directly. Every other path takes its type
        // from the second path segment.
        if (!isSingleType && isFolderPath()) {
            albumType = MediaObject.MEDIA_TYPE_ALL;
        } else {
            // albumTypeOf throws IllegalArgumentException for a path with fewer than two split
            // segments, so such a path cannot be used for this set.
            albumType = albumTypeOf(path);
        }
    }

    /**
     * Only the two merge album kinds accept a display name. Any other MediaSet passes through
     * unchanged.
     */
    private void setAlbumName(MediaSet album, String name) {
        if (album instanceof MergeAlbum) {
            ((MergeAlbum) album).setCustomName(name);
        } else if (album instanceof LocalTimeMergeAlbum) {
            ((LocalTimeMergeAlbum) album).setName(name);
        }
    }

    // Moves array[current] to array[pos], shifting the entries in between one step back.
    private static <T> void moveToFront(T[] array, int pos, int current) {
        // Requires pos <= current. Example: [A, B, C, D] with pos 0 and current 2 becomes [C, A,
        // B, D]. When pos equals current, the array is unchanged.
        T item = array[current];
        for (int i = current; i > pos; --i) {
            array[i] = array[i - 1];
        }
        array[pos] = item;
    }

    /**
     * Linear scan that returns the first position whose bucketId matches, or -1. A null array is
     * treated as empty, which lets callers pass bucketEntries2 even when no buckets were found.
     */
    private static int indexOfBucketId(BucketHelper.BucketEntry[] buckets, int bucketId) {
        if (buckets == null) {
            return -1;
        }
        int count = buckets.length;
        for (int i = 0; i < count; ++i) {
            if (buckets[i].bucketId == bucketId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on the numeric value of each entry's title, skipping null or empty titles. A
     * non-numeric title makes Integer.valueOf throw NumberFormatException, and nothing here
     * catches it.
     */
    private static int indexOfSystemId(BucketHelper.BucketEntry[] buckets, int systemId) {
        if (buckets == null) {
            return -1;
        }
        int count = buckets.length;
        for (int i = 0; i < count; ++i) {
            if (!TextUtils.isEmpty(buckets[i].title)) {
                int id = Integer.valueOf(buckets[i].title);
                if (id == systemId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The bucket's album of images and videos, built as this set builds its albums.
     */
    MediaSet createBucketMergeAlbum(int bucketId, String name) {
        // Uses this set's own type and path, so an album already cached at mPath/bucketId is
        // returned instead of a new one.
        return createAlbum(galleryApp.getDataManager(), albumType, mPath, bucketId, name);
    }

    MediaSet createAllFilesAlbum() {
        // The landscape flag picks the branch. Outside landscape the album sits under merge/cloud
        // and includes a CloudAlbum; in landscape it sits under merge/device without one. A cached
        // LocalTimeMergeAlbum at base/CAMERA_BUCKET_ID is reloaded and returned instead.
        boolean useCloud = !GalleryAppImpl.getInstance().isLandscapeFlag();
        Path2 base = useCloud ? this.mergePath.getChild("cloud") : this.mergePath.getChild("device");
        int cameraBucketId = Constants.CAMERA_BUCKET_ID;
        Path2 id = base.getChild(cameraBucketId);
        MediaObject obj = id.getObject();
        LocalTimeMergeAlbum album;
        if (obj != null && obj instanceof LocalTimeMergeAlbum) {
            album = (LocalTimeMergeAlbum) obj;
            album.reload();
            return (MediaSet) obj;
        }
        // Both children use bucket id 0. The boolean picks images (true) or videos (false),
        // matching createAlbum's image and video cases.
        LocalAlbum image = new LocalAlbum(base.getChild("images"), galleryApp, 0, true,
                galleryApp.getResources().getString(R.string.all_files));
        LocalAlbum video = new LocalAlbum(base.getChild("videos"), galleryApp, 0, false,
                galleryApp.getResources().getString(R.string.all_files));
        LocalTimeContinuousAlbumSet continuousAlbum = new LocalTimeContinuousAlbumSet(
                base.getChild("burst"), galleryApp);
        // Source order is images, videos, the cloud album when used, and the burst set last. That
        // gives four slots with cloud and three without.
        MediaSet[] albums = useCloud ? new MediaSet[4] : new MediaSet[3];
        albums[0] = image;
        albums[1] = video;
        if (useCloud) {
            albums[2] = new CloudAlbum(base.getChild("cloud"), galleryApp, "", base);
            albums[3] = continuousAlbum;
        } else {
            albums[2] = continuousAlbum;
        }
        album = new LocalTimeMergeAlbum(id, DataManager.ITEM_COMPARATOR,
                albums, cameraBucketId, galleryApp);
        setAlbumName(album,
                galleryApp.getResources().getString(R.string.all_files));
        return album;
    }

    private MediaSet createCameraAlbum(Path2 path, int type, int cameraBucketId, int panoramaBucketId,
                                       List<MediaSet> others) {
        DataManager dataManager = galleryApp.getDataManager();
        Path2 realPath = path.getChild(Constants.CAMERA_BUCKET_ID);
        MediaObject mediaObject = dataManager.peekMediaObject(realPath);
        // Reuses the cached object unless nothing is cached, or a merge album at mergePath lacks
        // some of the given sources, or this is a media path and the cache holds a plain
        // LocalAlbum. In the last two cases a fresh album is built.
        if ((mediaObject != null && (!(mediaObject instanceof LocalTimeMergeAlbum)
                || !path.toString().equals(mergePath.toString()) || ((LocalTimeMergeAlbum) mediaObject).containsAllSources(others)))
                && (mediaObject == null || !isMediaPath() || !(mediaObject instanceof LocalAlbum))) {
            return (MediaSet) mediaObject;
        }
        Path2 imagePath = LocalAlbumSet.imagePath.getChild(Constants.CAMERA_BUCKET_ID);
        Path2 videoPath = LocalAlbumSet.videoPath.getChild(Constants.CAMERA_BUCKET_ID);
        MediaSet imageCamera = (MediaSet) dataManager.getMediaObject(imagePath);
        MediaSet videoCamera = (MediaSet) dataManager.getMediaObject(videoPath);
        // With extra sources, the continuous set lives under continuousAllPath/all, otherwise at
        // continuousAllPath itself, so the two variants never share a cache path.
        Path2 allPath = others.size() > 0 ? LocalAlbumSet.continuousAllPath.getChild("all") : LocalAlbumSet.continuousAllPath;
        LocalTimeContinuousAlbumSet continuousAlbum = new LocalTimeContinuousAlbumSet(allPath,
                galleryApp);
        imagePath = LocalAlbumSet.imagePath.getChild(cameraBucketId);
        videoPath = LocalAlbumSet.videoPath.getChild(cameraBucketId);
        MediaSet imageBucket = (MediaSet) dataManager.getMediaObject(imagePath);
        MediaSet videoBucket = (MediaSet) dataManager.getMediaObject(videoPath);
        // Marks the bucket's albums as merged into the camera album being built.
        if (imageBucket != null) {
            imageBucket.setMerged(true);
            videoBucket.setMerged(true);
        }
        // MEDIA_TYPE_IMAGE merges only images and MEDIA_TYPE_VIDEO merges only videos. Any other
        // type falls through to the full merge of every source.
        if (type == MediaObject.MEDIA_TYPE_IMAGE) {
            return new MergeAlbum(LocalAlbumSet.cameraImagePath, DataManager.ITEM_COMPARATOR,
                    new MediaSet[]{imageCamera, imageBucket},
                    Constants.CAMERA_BUCKET_ID);
        } else if (type == MediaObject.MEDIA_TYPE_VIDEO) {
            return new MergeAlbum(LocalAlbumSet.cameraVideoPath, DataManager.ITEM_COMPARATOR,
                    new MediaSet[]{videoCamera, videoBucket},
                    Constants.CAMERA_BUCKET_ID);
        } else {
            Logger.verbose("LogLocalAlbumSet", "yykkmm get camera set");
            // Full merge: camera image and video, the bucket's image and video, any extra sources,
            // the Camera cloud album reused from cache when present, and the continuous set.
            // Capacity covers the six fixed entries plus the extras.
            Path2 cloudPath = PathTree.CLOUD_ROOT.getChild("Camera");
            mediaObject = dataManager.peekMediaObject(cloudPath);

            if (mediaObject == null) {
                mediaObject = new CloudAlbum(cloudPath, galleryApp, "Camera", realPath);
            }
            List<MediaSet> albumList = new ArrayList<MediaSet>(others.size() + 6);

            albumList.add(imageCamera);
            albumList.add(videoCamera);
            albumList.add(imageBucket);
            albumList.add(videoBucket);
            albumList.addAll(others);
            albumList.add((MediaSet) mediaObject);
            albumList.add(continuousAlbum);

            return new LocalTimeMergeAlbum(realPath, DataManager.ITEM_COMPARATOR,
                    albumList.toArray(new MediaSet[0]),
                    Constants.CAMERA_BUCKET_ID, galleryApp);
        }
    }

    /**
     * Returns a cached object when there is one. Otherwise a new album is built only for
     * MEDIA_TYPE_IMAGE;
     * every other type gives null.
     */
    private MediaSet createImageAlbum(Path2 path, int type, int bucketId) {
        DataManager dataManager = galleryApp.getDataManager();
        // The cache key is always the CAMERA_BUCKET_ID child of path, whatever bucketId is, so one
        // cached album serves every bucket passed in.
        Path2 realPath = path.getChild(Constants.CAMERA_BUCKET_ID);
        MediaObject mediaObject = dataManager.peekMediaObject(realPath);
        if (mediaObject != null) {
            return (MediaSet) mediaObject;
        }

        Path2 cameraPath = LocalAlbumSet.imagePath.getChild(Constants.CAMERA_BUCKET_ID);
        MediaSet imageCamera = (MediaSet) dataManager.getMediaObject(cameraPath);
        Path2 bucketPath = LocalAlbumSet.imagePath.getChild(bucketId);
        MediaSet imageLocalAlbum = (MediaSet) dataManager.getMediaObject(bucketPath);
        if (imageLocalAlbum != null) {
            imageLocalAlbum.setMerged(true);
        }
        // The photo merge carries its own continuous set at continuousAllPath/photos, separate
        // from the camera and all-files variants.
        LocalTimeContinuousAlbumSet localContinuousAlbumSet = new LocalTimeContinuousAlbumSet(LocalAlbumSet.continuousAllPath.getChild("photos"), galleryApp);
        if (type == MediaObject.MEDIA_TYPE_IMAGE) {
            return new LocalTimeMergeAlbum(realPath, DataManager.ITEM_COMPARATOR, new MediaSet[]{imageCamera, imageLocalAlbum, localContinuousAlbumSet}, Constants.CAMERA_BUCKET_ID, galleryApp);
        } else
            return null;
    }

    /**
     * Same pattern as createImageAlbum. Only MEDIA_TYPE_VIDEO builds a new album, and other types
     * give null.
     */
    private MediaSet createVideoAlbum(Path2 path, int type, int bucketId) {
        DataManager dataManager = galleryApp.getDataManager();
        // The cache key is the CAMERA_BUCKET_ID child of path, as in createImageAlbum. Unlike the
        // image variant, the result is a MergeAlbum with no continuous set.
        Path2 realPath = path.getChild(Constants.CAMERA_BUCKET_ID);
        MediaObject mediaObject = dataManager.peekMediaObject(realPath);
        if (mediaObject != null) {
            return (MediaSet) mediaObject;
        }
        Path2 videoPath = LocalAlbumSet.videoPath.getChild(Constants.CAMERA_BUCKET_ID);
        MediaSet video = (MediaSet) dataManager.getMediaObject(videoPath);
        videoPath = LocalAlbumSet.videoPath.getChild(bucketId);
        MediaSet mediaSet = (MediaSet) dataManager.getMediaObject(videoPath);
        if (mediaSet != null) {
            mediaSet.setMerged(true);
        }

        if (type == MediaObject.MEDIA_TYPE_VIDEO) {
            return new MergeAlbum(realPath, DataManager.ITEM_COMPARATOR,
                    new MediaSet[]{video, mediaSet},
                    Constants.CAMERA_BUCKET_ID);
        } else
            return null;
    }

    /**
     * Holds DataManager.LOCK so that the peek and the creation of an album at a path are not
     * interleaved with other creators. The nested createAlbum calls for MEDIA_TYPE_ALL re-enter the
     * same monitor, which Java allows.
     */
    private MediaSet createAlbum(DataManager dataManager, int type, Path2 path, int bucketId,
                                 String name) {
        synchronized (DataManager.LOCK) {
            // The cache key is the child of path named by bucketId, so image, video and merged
            // albums for one bucket sit under different parents.
            Path2 path2 = path.getChild(bucketId);
            MediaObject mediaObject = dataManager.peekMediaObject(path2);
            // A cached merge album is rebuilt when its continuous-shot state no longer matches.
            boolean isChangeContinueModle = false;
            if (mediaObject instanceof MergeAlbum) {
                MergeAlbum albumSet = (MergeAlbum) mediaObject;
                isChangeContinueModle =
                        (albumSet.hasContinueSet() && !continueBucketIds.contains(bucketId)) ||
                                (!albumSet.hasContinueSet() && continueBucketIds.contains(bucketId));
            }

            if (mediaObject != null && !isChangeContinueModle) {
                return (MediaSet) mediaObject;
            } else {
                // Types: MEDIA_TYPE_IMAGE is an image bucket, MEDIA_TYPE_VIDEO a video bucket,
                // MEDIA_TYPE_ALL a merge of image, video and cloud (plus continuous shots for ids
                // in continueBucketIds), and 20 the combined camera merge. Any other type throws.
                switch (type) {
                    case MediaObject.MEDIA_TYPE_IMAGE:
                        return new LocalAlbum(path2, galleryApp, bucketId, true, name);
                    case MediaObject.MEDIA_TYPE_VIDEO:
                        return new LocalAlbum(path2, galleryApp, bucketId, false, name);
                    case MediaObject.MEDIA_TYPE_ALL: {
                        MediaObject localAlbum2;
                        // The cloud album is keyed by the album name under CLOUD_ROOT, so every
                        // merge with the same name shares one cloud album.
                        Path2 cloudPath = PathTree.CLOUD_ROOT.getChild(name);
                        localAlbum2 = dataManager.peekMediaObject(cloudPath);
                        if (localAlbum2 == null) {
                            localAlbum2 = new CloudAlbum(cloudPath, galleryApp, name, path2);
                        }
                        if (continueBucketIds.contains(bucketId)) {
                            // The nested calls build or reuse the image and video bucket albums
                            // under the fixed imagePath and videoPath rather than the caller's
                            // path. Every merge therefore shares those children.
                            return new MergeAlbum(path2, DataManager.ITEM_COMPARATOR,
                                    new MediaSet[]{createAlbum(dataManager, MediaObject.MEDIA_TYPE_IMAGE, LocalAlbumSet.imagePath, bucketId, name),
                                            createAlbum(dataManager, MediaObject.MEDIA_TYPE_VIDEO, LocalAlbumSet.videoPath, bucketId, name),
                                            (CloudAlbum) localAlbum2,
                                            new LocalTimeContinuousAlbumSet(path2.getChild("continue"), galleryApp)}
                                    , bucketId);
                        } else {
                            return new MergeAlbum(path2, DataManager.ITEM_COMPARATOR,
                                    new MediaSet[]{createAlbum(dataManager, MediaObject.MEDIA_TYPE_IMAGE, LocalAlbumSet.imagePath, bucketId, name),
                                            createAlbum(dataManager, MediaObject.MEDIA_TYPE_VIDEO, LocalAlbumSet.videoPath, bucketId, name),
                                            (CloudAlbum) localAlbum2}
                                    , bucketId);
                        }
                    }
                    case 20: {
                        // Gathers the bucket's image and video albums, the continuous bucket's
                        // images, the SD camera image and video albums, and the SD panorama image
                        // album, then adds a continuous set at continuousAllPath.
                        Path2 imageBucketPath = LocalAlbumSet.imagePath.getChild(bucketId);
                        Path2 videoBucketPath = LocalAlbumSet.videoPath.getChild(bucketId);
                        DataManager dataManager2 = galleryApp.getDataManager();
                        MediaSet imageLocalAlbum = (MediaSet) dataManager2.getMediaObject(imageBucketPath);
                        MediaSet videoLocalAlbum = (MediaSet) dataManager2.getMediaObject(
                                videoBucketPath);
                        MediaSet continuesLocalAlbum = (MediaSet) dataManager2.getMediaObject(
                                LocalAlbumSet.imagePath.getChild(Constants.CONTINUOUS_BUCKET_ID));

                        LocalTimeContinuousAlbumSet continuousAlbumSet = new LocalTimeContinuousAlbumSet(LocalAlbumSet.continuousAllPath, galleryApp);

                        MediaSet imageCameraLocalAlbum = (MediaSet) dataManager2.getMediaObject(
                                LocalAlbumSet.imagePath.getChild(Constants.SD_CAMERA_BUCKET_ID));
                        MediaSet videoCameraLocalAlbum = (MediaSet) dataManager2.getMediaObject(
                                LocalAlbumSet.videoPath.getChild(Constants.SD_CAMERA_BUCKET_ID));
                        MediaSet imagePotarmaLocalAlbum = (MediaSet) dataManager2.getMediaObject(
                                LocalAlbumSet.imagePath.getChild(Constants.SD_PANORAMA_BUCKET_ID));
                        if (imageCameraLocalAlbum != null) {
                            imageCameraLocalAlbum.setMerged(true);
                            videoCameraLocalAlbum.setMerged(true);
                        }
                        MediaSet[] mediaSets = new MediaSet[]{imageLocalAlbum, videoLocalAlbum,
                                continuesLocalAlbum, imageCameraLocalAlbum, videoCameraLocalAlbum, imagePotarmaLocalAlbum, continuousAlbumSet};
                        return new LocalTimeMergeAlbum(path2, DataManager.ITEM_COMPARATOR,
                                mediaSets, bucketId, galleryApp);
                    }
                    default:
                        throw new IllegalArgumentException(String.valueOf(type));
                }
            }

        }
    }

    /**
     * Returns the cached special album for the type if one exists: image for MEDIA_TYPE_IMAGE,
     * video for MEDIA_TYPE_VIDEO, and the "all" path otherwise. The entries argument is not read.
     */
    private MediaSet createSpecialAlbum(BucketHelper.BucketEntry[] entries, DataManager dataManager,
                                        int type) {
        Path2 albumPath = SpecialAlbum.ALL_PATH;
        // Only the cache lookup is done under the lock. A new SpecialAlbum is constructed after
        // the lock is released.
        synchronized (DataManager.LOCK) {
            if (type == MediaObject.MEDIA_TYPE_IMAGE) {
                albumPath = SpecialAlbum.IMAGE_PATH;
            } else if (type == MediaObject.MEDIA_TYPE_VIDEO) {
                albumPath = SpecialAlbum.VIDEO_PATH;
            }

            MediaObject specicalAlbumObject = dataManager.peekMediaObject(albumPath);
            if (specicalAlbumObject != null) {
                return (MediaSet) specicalAlbumObject;
            }
        }
        List<MediaSet> albums = new ArrayList<>();
        return new SpecialAlbum(albumPath, DataManager.ITEM_COMPARATOR, galleryApp);
    }

    /**
     * Same peek-or-build pattern as createAlbum but with no type switch and no continuous-shot
     * check. systemId goes straight to BucketAlbum, and the loader passes the group entry's title
     * here.
     */
    private MediaSet createBucketAlbum(DataManager dataManager, int type, Path2 path,
                                       int bucketId, String name,
                                       String systemId) {
        synchronized (DataManager.LOCK) {
            Path2 path2 = path.getChild(bucketId);
            MediaObject mediaObject = dataManager.peekMediaObject(path2);
            if (mediaObject != null) {
                return (MediaSet) mediaObject;
            } else {
                return new BucketAlbum(path2, galleryApp, bucketId, type, name, systemId);
            }
        }
    }

    private static int albumTypeOf(Path2 path) {
        // Rejects paths with fewer than two segments, with the path text as the exception message.
        // Otherwise the type comes from MediaObject.getTypeFromString on the second segment.
        String[] segments = path.split();
        if (segments.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }
        return MediaObject.getTypeFromString(segments[1]);
    }

    private boolean isMediaPath() {
        return mPath.equals(imagePath) || mPath.equals(videoPath)
                || mPath.equals(imageAllMorePath) || mPath.equals(videoAllMorePath);
    }

    private boolean isFolderPath() {
        return mPath.equals(imageDirPath) || mPath.equals(videoDirPath);
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // Returns null for an index at or past the end, or when no list exists, instead of
        // throwing.
        synchronized (this) {
            if (albums == null || index >= albums.size()) {
                return null;
            }
            return albums.get(index);
        }
    }

    @Override
    public int getSubMediaSetCount() {
        return albums == null ? 0 : albums.size();
    }

    public boolean hasExtraAlbums() {
        return hasMoreAlbums;
    }

    /**
     * Clears the static albumsChanged flag and empties both lists only when both exist. It then
     * calls notifyChange so changeNotifier records a change for the next reload.
     */
    public synchronized void invalidate() {
        albumsChanged = false;
        synchronized (albumsLock) {
            if (albums != null && albumEntries != null) {
                albums.clear();
                albumEntries.clear();
            }
        }
        notifyChange();
    }

    /**
     * Every change request from this class, from invalidate and setMergedMode, goes through the
     * notifier's fakeChange.
     */
    public void notifyChange() {
        Logger.debug("LogLocalAlbumSet", "LocalAlbumSet fakeChange");
        changeNotifier.fakeChange();
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public synchronized void onFutureDone(Future<Object[]> future) {
        // Runs on the executor thread when a loader finishes. A result from a superseded or
        // cancelled loader is ignored because loadFuture no longer points to it.
        if (loadFuture != future) {
            return;
        }
        loadResult = future.get();
        // A cancelled loader returns null. Two empty slots make the next reload clear the album
        // list while keeping the previous AlbumData list.
        if (loadResult == null) {
            loadResult = new Object[2];
        }
        // Listeners are notified on the main looper. reload() picks up loadResult on the next
        // call and only then clears loading, so a loader never sees the set idle and unloaded.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyContentChanged(LocalAlbumSet.this);
            }
        });
    }

    /**
     * Returns the list field itself, so callers see whatever list the last applied result
     * installed.
     */
    public synchronized List<AlbumData> getAlbumEntries() {
        if (albumEntries != null) {
            Logger.debug("LogLocalAlbumSet", "albumEntry list size " + albumEntries.size());
        } else {
            Logger.warn("LogLocalAlbumSet", "albumEntryList is null");
        }
        return albumEntries;
    }

    /**
     * Reports hasUpdating as 1 or 0.
     */
    public int getUpdatingFlag() {
        if (hasUpdating) {
            return 1;
        }
        return 0;
    }

    /**
     * BucketAlbum entries, including the placeholders and trash entry built here, are never
     * counted; merged time albums count only when countCloud is true. Example:
     * [LocalTimeMergeAlbum, MergeAlbum, BucketAlbum] gives 1 with false and 2 with true.
     */
    public synchronized int countAlbums(boolean countCloud) {
        int count = 0;
        if (albums != null && !albums.isEmpty()) {
            for (MediaSet album : albums) {
                if ((album instanceof BucketAlbum) || (!countCloud && (album instanceof LocalTimeMergeAlbum))) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized long reload() {
        Logger.debug("LogLocalAlbumSet", "LocalAlbumSet reload");
        // A rebuild is triggered by the notifier or by any child album whose reload returns a
        // version newer than dataVersion.
        boolean reLoadAlbum = changeNotifier.isDirty();

        Logger.debug("LogLocalAlbumSet", "LocalAlbumSet reload isChange:" + reLoadAlbum);

        // Reloading children also lets each one refresh itself. The first newer child forces a
        // rebuild and stops the scan, so later children are not reloaded here in that pass.
        if (albums != null) {
            for (MediaSet mediaSet : albums) {
                if (mediaSet.reload() > dataVersion) {
                    albumsChanged = true;
                    reLoadAlbum = true;
                    break;
                }
            }
        }

        Logger.debug("LogLocalAlbumSet", "reload LocalAlbumSet isChange " + reLoadAlbum);

        if (reLoadAlbum) {
            hasPending = false;
            hasUpdating = false;
            // Any previous sync and load are cancelled before the new ones are submitted. Only the
            // loader reports to onFutureDone; the sync job just updates group membership.
            if (syncFuture != null) {
                syncFuture.cancel();
            }
            syncFuture = galleryApp.getDefaultExecutor().submit(new SyncTask());

            if (loadFuture != null) {
                loadFuture.cancel();
            }
            loading = true;
            loadFuture = galleryApp.getDefaultExecutor().submit(new AlbumsLoader(), this);

        }

        // Applying a result is separate from starting a load. The previous run's result is
        // installed here even when this same call has just submitted a new loader.
        if (loadResult != null) {
            if (loadResult[0] != null) {
                synchronized (albumsLock) {
                    albums = (ArrayList<MediaSet>) loadResult[0];
                }

                // Each installed album is reloaded so its counts are current before listeners read
                // them, and the pending and updating flags are rebuilt from the new list.
                for (int i = 0; i < albums.size(); i++) {
                    if (albums.get(i).hasContent()) {
                        hasPending = true;
                    } else if (albums.get(i).isReadOnly()) {
                        hasUpdating = true;
                    }
                    albums.get(i).reload();
                }
            } else {
                synchronized (albumsLock) {
                    if (albums != null) {
                        albums.clear();
                    }
                }
            }

            if (loadResult.length > 1 && loadResult[1] != null) {
                albumEntries = (List<AlbumData>) loadResult[1];
            }
            loadResult = null;
            // A new version number lets callers that compare versions see that the list changed.
            dataVersion = MediaObject.nextVersionNumber();
            // The load is over once its result is applied, unless this call started another.
            loading = reLoadAlbum;
        }


        return dataVersion;
    }

    public synchronized int getOtherAlbumCount() {
        // Relies on the loader writing SYSTEM first and OTHER second. The entry at position 1 is
        // read only if it has the OTHER type; with fewer than two entries the result is 0.
        if (albumEntries == null || albumEntries.isEmpty() || albumEntries.size() < 2) {
            return 0;
        }
        AlbumData albumEntry = albumEntries.get(1);
        if (albumEntry != null && albumEntry.getType() == AlbumData.AlbumType.OTHER) {
            return albumEntry.getCount();
        }
        return 0;
    }

    @Override
    public void resume(ActivityState activityState) {
        super.resume(activityState);
        // Only the merged time albums are resumed. albumsLock keeps reload from swapping the list
        // mid-iteration.
        synchronized (albumsLock) {
            if (albums != null && albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    if(albums.get(i) instanceof LocalTimeMergeAlbum){
                        albums.get(i).resume(activityState);
                    }
                }
            }
        }
    }

    public int getExtraAlbumCount() {
        return extraAlbumCount;
    }

    /**
     * Reads the first entry, which the loader writes as SYSTEM whenever its system count is above
     * zero. Otherwise the result is 0.
     */
    public synchronized int getSystemAlbumCount() {
        if (albumEntries == null || albumEntries.isEmpty()) {
            return 0;
        }
        AlbumData albumEntry = albumEntries.get(0);
        if (albumEntry.getType() == AlbumData.AlbumType.SYSTEM) {
            return albumEntry.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Appends to the caller's lists rather than replacing them. The snapshots change only on loads
     * run in merged mode.
     */
    public void collectAlbums(List<MediaSet> systems, List<MediaSet> others) {
        synchronized (entriesLock) {
            systems.addAll(systemAlbums);
            others.addAll(otherAlbums);
        }
    }

    /**
     * Counts the BucketAlbum entries of the current list, the same ones countAlbums always leaves
     * out.
     */
    public synchronized int getCameraAlbumCount() {
        int count = 0;
        if (albums != null && !albums.isEmpty()) {
            for (MediaSet album : albums) {
                if (album instanceof BucketAlbum) {
                    ++count;
                }
            }
        }
        return count;
    }

    public boolean isAllFilesPath() {
        return mPath.equals(allPath);
    }

    @Override
    public void pause(ActivityState activityState) {
        super.pause(activityState);
        synchronized (albumsLock) {
            if (albums != null && albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    if(albums.get(i) instanceof LocalTimeMergeAlbum){
                        albums.get(i).pause(activityState);
                    }
                }
            }
        }
    }

    public boolean hasMoreOthersFlag() {
        return hasMoreOthers;
    }

    /**
     * The new mode is read by the next loader run, and notifyChange marks the notifier so the next
     * reload starts one.
     */
    public void setMergedMode(boolean merged) {
        mergedMode = merged;
        notifyChange();
    }

    private class SyncTask implements ThreadPool.Job<Void> {
        @Override
        public Void run(ThreadPool.JobContext threadPool) {
            try {
                Logger.info("LogLocalAlbumSet", "startSync");
                GroupBucketHelper.syncGroupMembershipWithMediaStore(galleryApp.getContentResolver(), threadPool);
                Logger.info("LogLocalAlbumSet", "endSync");
            } catch (Exception e) {
                Logger.error("LogLocalAlbumSet",
                        "LocalAlubmset  Synce exception ", e);
            }
            return null;

        }

    }

    private class AlbumsLoader implements ThreadPool.Job<Object[]> {
        @Override
        public Object[] run(ThreadPool.JobContext jc) {
            // Locals shadow the outer fields. The local systemAlbums becomes the published child
            // list, while the outer snapshots receive only the current* copies at the end.
            Object[] result = new Object[2];
            List<MediaSet> systemAlbums = new ArrayList<>();
            List<AlbumData> albumEntries = new CopyOnWriteArrayList<>();
            List<CloudAlbum> cloudAlbums = new CopyOnWriteArrayList<>();
            List<MediaSet> otherAlbums2 = new ArrayList<>();

            ContentResolver contentResolver = galleryApp.getContentResolver();
            // Cancellation is checked after each bulk query. Returning null ends the run, and
            // onFutureDone maps a null result to two empty slots.
            BucketHelper.BucketEntry[] bucketEntries = BucketHelper.getAllBuckets(jc, contentResolver, albumType);

            if (jc.isCancelled()) {
                return null;
            }

            DataManager dataManager = galleryApp.getDataManager();
            // index counts system albums added. entryIndex is the next front slot of
            // bucketEntries2 free for the fixed buckets moved later, so the last loop starts past
            // all claimed entries.
            int index;
            boolean hasContinuousFolder;
            int entryIndex;

            BucketHelper.BucketEntry[] bucketEntries2;


            // Default SD camera and panorama ids, replaced below by ids derived from the SD card
            // path when one exists.
            int bucketId = Constants.SD_CAMERA_BUCKET_ID;
            int bucketId2 = Constants.SD_PANORAMA_BUCKET_ID;

            List<MediaSet> currentSystemAlbums = new ArrayList<>();
            List<MediaSet> currentOtherAlbums = new ArrayList<>();

            // Names of non-empty cloud albums. They let fixed albums such as screenshots appear
            // even when no local bucket exists.
            List<String> noneEmptyCloudAlbumList = CloudUtils.getAllNoneEmptyAutoSyncOnCloudAlbums(galleryApp);

            if (bucketEntries != null && bucketEntries.length > 0) {
                BucketHelper.BucketEntry[] filtedBucketEntries = LesafeFilter.filterLesafeItems(contentResolver, bucketEntries);
                bucketEntries2 = galleryApp.getThumbnailLoader().filterBucketEntries(filtedBucketEntries);

                // A SpecialAlbum goes first only for single-type image or video sets with at least
                // one bucket left after filtering. index then starts at one.
                if ((albumType == MediaObject.MEDIA_TYPE_VIDEO || albumType == MediaObject.MEDIA_TYPE_IMAGE)
                        && isSingleType && bucketEntries2 != null && bucketEntries2.length > 0) {
                    systemAlbums.add(createSpecialAlbum(bucketEntries2, dataManager, albumType));
                    index = 1;
                } else {
                    index = 0;
                }

                BucketHelper.BucketEntry[] burstImgEntries;

                // Burst buckets are looked up under the camera bucket. Any result sets
                // hasContinuousFolder, which keeps the photo album without visible items and lets
                // non-media sets get a camera slot without a camera bucket.
                if (Build.VERSION.SDK_INT == 29) {
                    burstImgEntries = BucketHelper.getBurstBuckets(
                            new String[]{"" + Constants.CAMERA_BUCKET_ID, ""},
                            jc, contentResolver, MediaObject.MEDIA_TYPE_IMAGE);
                } else {
                    burstImgEntries = BucketHelper.getBurstBuckets(
                            new String[]{"" + Constants.CAMERA_BUCKET_ID, ""},
                            jc, contentResolver, MediaObject.MEDIA_TYPE_IMAGE);
                }

                hasContinuousFolder = burstImgEntries != null && burstImgEntries.length > 0;
                Logger.debug("LogLocalAlbumSet", "has hasBurstImage " + hasContinuousFolder);

                Logger.debug("LogLocalAlbumSet", "hasContinuous Folder "
                        + hasContinuousFolder);

                int cameraIndex = indexOfBucketId(bucketEntries2, Constants.CAMERA_BUCKET_ID);
                int continuousIndex;
                int cameraPanoramaIndex;
                int cameraIndexSD;

                String sdRoot = galleryApp.getExternalSdCardPath();
                // With an SD card, the SD camera and panorama ids are the bucket ids of
                // DCIM/Camera and DCIM/Camera/Panorama under its root.
                if (sdRoot != null) {
                    String rootAbsSDPath = sdRoot + File.separator + "DCIM/Camera";
                    String panoramaPathSD = sdRoot + File.separator + "DCIM/Camera/Panorama";

                    bucketId = GalleryUtils.getBucketId(rootAbsSDPath);
                    bucketId2 = GalleryUtils.getBucketId(panoramaPathSD);
                }
                cameraIndexSD = indexOfBucketId(bucketEntries2, bucketId);

                continuousIndex = indexOfBucketId(
                        bucketEntries2, Constants.CONTINUOUS_BUCKET_ID);
                cameraPanoramaIndex = indexOfBucketId(
                        bucketEntries2, bucketId2);

                // Camera buckets move to the front, the SD one ending first. The SD position is
                // looked up again because moving the device camera shifts entries. Example: [X,
                // SD, Cam] becomes [Cam, X, SD] then [SD, Cam, X], so entryIndex is 2.
                if (cameraIndex != -1 || cameraIndexSD != -1) {
                    if (cameraIndex != -1) {
                        moveToFront(bucketEntries2, 0, cameraIndex);
                    }
                    int sdIndex = indexOfBucketId(bucketEntries2, bucketId);
                    if (sdIndex != -1) {
                        moveToFront(bucketEntries2, 0, sdIndex);
                    }

                    // Non-media sets use the combined camera type 20 with the merge or camera
                    // path. Media sets keep albumType and build under their own path.
                    int tempType = albumType;
                    Path2 albumPath = mergedMode ? mergePath : cameraPath;
                    if (!isMediaPath()) {
                        tempType = 20;
                    } else {
                        albumPath = mPath;
                    }

                    // In merged mode, the all-files album goes into both the published list and
                    // the merged-mode snapshot. Otherwise a camera merge album is built with no
                    // extra sources.
                    if (mergedMode) {
                        systemAlbums.add(createAllFilesAlbum());
                        currentSystemAlbums.add(createAllFilesAlbum());
                    } else {
                        MediaSet cameraAlbum = createCameraAlbum(albumPath, tempType, bucketId, bucketId2, new ArrayList<>());
                        systemAlbums.add(cameraAlbum);
                    }

                    ++index;

                    entryIndex = 0;
                    if (cameraIndex != -1) {
                        ++entryIndex;
                    }

                    if (sdIndex != -1) {
                        ++entryIndex;
                    }
                } else {
                    // Without any camera bucket, a non-media set still gets a camera slot when
                    // burst, continuous or SD panorama buckets exist.
                    if (!isMediaPath() && ((hasContinuousFolder) || (continuousIndex != -1) || cameraPanoramaIndex != -1)) {
                        if (mergedMode) {
                            systemAlbums.add(createAllFilesAlbum());
                            currentSystemAlbums.add(createAllFilesAlbum());
                        } else {
                            MediaSet cameraAlbum = createCameraAlbum(cameraPath, 20, bucketId, bucketId2, new ArrayList<>());
                            systemAlbums.add(cameraAlbum);
                        }

                        ++index;
                    }
                    entryIndex = 0;
                }
            } else {
                // No buckets remain after the query, so nothing was moved and every counter starts
                // at zero.
                bucketEntries2 = null;
                entryIndex = 0;
                index = 0;
                hasContinuousFolder = false;
            }
            // A camera slot is always present. If none was added, merged mode adds the all-files
            // album. A media path, or a set without a non-empty Camera cloud album, gets a
            // placeholder BucketAlbum. Otherwise the camera merge is built for the cloud album.
            if (index == 0) {
                if (mergedMode) {
                    systemAlbums.add(createAllFilesAlbum());
                    currentSystemAlbums.add(createAllFilesAlbum());
                } else if (isMediaPath() || !noneEmptyCloudAlbumList.contains("Camera")) {
                    MediaSet fakeCameraSet = new BucketAlbum(cameraPath, galleryApp,
                            -1739773001, 20, "FakeCameraSet",
                            String.valueOf(7));
                    systemAlbums.add(fakeCameraSet);
                } else {
                    MediaSet cameraAlbum = createCameraAlbum(cameraPath, 20, bucketId, bucketId2, new ArrayList<>());
                    systemAlbums.add(cameraAlbum);
                }
                ++index;
            }


            extraAlbumCount = 0;
            // In merged mode, the photo album is kept when it has visible items or a burst folder
            // exists, and the video album when it has primary items. Each kept album raises index
            // and extraAlbumCount.
            if (mergedMode) {
                MediaSet imageAlbum2 = createImageAlbum(cameraImagePath,
                        2, bucketId);
                MediaSet videoAlbum2 = createVideoAlbum(cameraVideoPath,
                        4, bucketId);
                if (imageAlbum2.getVisibleCount() > 0 || hasContinuousFolder) {
                    setAlbumName(imageAlbum2, galleryApp.getResources().getString(R.string.folder_photo));
                    systemAlbums.add(imageAlbum2);
                    ++index;
                    ++extraAlbumCount;
                    currentSystemAlbums.add(imageAlbum2);
                }
                if (videoAlbum2.getPrimaryItemCount() > 0) {
                    setAlbumName(videoAlbum2, galleryApp.getResources().getString(R.string.folder_video));
                    systemAlbums.add(videoAlbum2);
                    ++index;
                    ++extraAlbumCount;
                    currentSystemAlbums.add(videoAlbum2);
                }
            }
            // Refilled before the first createAlbum call of this run, so merge albums built below
            // see the current continuous-shot ids.
            continueBucketIds.clear();
            continueBucketIds.addAll(BucketHelper.getBucketIds(contentResolver, MediaObject.MEDIA_TYPE_IMAGE));
            hasMoreAlbums = false;

            BucketHelper.BucketEntry[] bucketEntries3;
            // Group buckets come from the gallery database's white list and replace the earlier
            // bucket array in this variable.
            bucketEntries = GroupBucketHelper.loadWhiteBuckets(jc, contentResolver);

            bucketEntries3 = galleryApp.getThumbnailLoader().filterBucketEntries(bucketEntries);

            if (jc.isCancelled()) {
                return null;
            }

            int count = bucketEntries3.length;

            // Group entries with system ids 10, 2, 1 and 3 go to the front, in this order.
            int index3 = indexOfSystemId(bucketEntries3, 10);

            // index2 ends as the number of front group entries found, from zero to four. Example:
            // titles [5, 1, 10] become [10, 1, 5] and index2 is 2.
            int index2 = 0;
            if (index3 != -1) {
                moveToFront(bucketEntries3, index2, index3);
                ++index2;
            }
            index3 = indexOfSystemId(bucketEntries3, 2);

            if (index3 != -1) {
                moveToFront(bucketEntries3, index2, index3);
                ++index2;
            }

            index3 = indexOfSystemId(bucketEntries3, 1);
            if (index3 != -1) {
                moveToFront(bucketEntries3, index2, index3);
                ++index2;
            }

            index3 = indexOfSystemId(bucketEntries3, 3);
            if (index3 != -1) {
                moveToFront(bucketEntries3, index2, index3);
                ++index2;
            }
            // System id 4 is skipped. An entry is added when it has members for this set, by type
            // on media paths, or when its system id is 1. In merged mode, only additions whose id
            // is not 1 count toward moreAlbumCount.
            if (!disableGrouping) {
                String groupVideoBucketId = String.valueOf(1);
                int moreAlbumCount = 0;
                for (int i = 0; i < index2; i++) {
                    String systemId = bucketEntries3[i].title;

                    if ("4".equals(systemId)) {
                        continue;
                    }

                    boolean isExist;
                    if (isMediaPath()) {
                        isExist = GroupBucketHelper.hasGroupMembersOfType(contentResolver, bucketEntries3[i].bucketId, albumType == MediaObject.MEDIA_TYPE_IMAGE);
                    } else {
                        isExist = GroupBucketHelper.hasGroupMembershipExist(contentResolver, bucketEntries3[i].bucketId);
                    }

                    Logger.info("LogLocalAlbumSet", "entries2[i].bucketName = " + bucketEntries3[i].name
                            + ", isExist photo = " + isExist);

                    if (i == 0 && String.valueOf(2).equals(bucketEntries3[i].title)) {
                    }

                    if (isExist || String.valueOf(1).equals(systemId)) {
                        // Folder sets put group albums under allPath so they share cache entries
                        // with the all set; other sets use their own path.
                        MediaSet sourceAlbum = createBucketAlbum(dataManager, albumType,
                                isFolderPath() ? LocalAlbumSet.allPath : mPath,
                                bucketEntries3[i].bucketId,
                                bucketEntries3[i].name, bucketEntries3[i].title);

                        systemAlbums.add(sourceAlbum);
                        if (!systemId.equals(groupVideoBucketId)) {
                            if (mergedMode) {
                                ++moreAlbumCount;
                            }
                        }
                        if (mergedMode) {
                            currentSystemAlbums.add(sourceAlbum);
                        }
                        ++index;
                        if (String.valueOf(2).equals(bucketEntries3[i].title)) {
                        }
                    }
                }
                // hasMoreAlbums comes from the group loop, or otherwise from any group entries
                // left after the front ones.
                hasMoreAlbums = moreAlbumCount > 0;
            }
            if (!hasMoreAlbums) {
                hasMoreAlbums = count > index2;
            }

            int otherAlbumCount = 0;
            // Walks the remaining group entries while the static flag is set, grouping is
            // disabled, or fewer than eight system albums exist. The cap is checked before each
            // entry.
            for (int i = index2; i < count && (LocalAlbumSet.albumsChanged || disableGrouping
                    || systemAlbums.size() < 8); ++i) {

                String systemId = bucketEntries3[i].title;
                if ("4".equals(systemId)) {
                    continue;
                }

                // System ids above 1000 are skipped. A non-numeric id falls into the empty catch
                // and the entry is still processed.
                try {
                    if (systemId != null && Integer.parseInt(systemId) > 1000) {
                        continue;
                    }
                } catch (Throwable e) {

                }

                // Non-media sets accept every remaining group, and media sets need a member of
                // their own type.
                boolean isExist = true;

                if (isMediaPath()) {
                    isExist = GroupBucketHelper.hasGroupMembersOfType(contentResolver, bucketEntries3[i].bucketId, albumType == MediaObject.MEDIA_TYPE_IMAGE);
                }

                if (!isExist) {
                    continue;
                }
                // The group album is built first as the fallback kept when no usable group folder
                // exists.
                MediaSet sourceAlbum = createBucketAlbum(dataManager, albumType,
                        isFolderPath() ? LocalAlbumSet.allPath : mPath,
                        bucketEntries3[i].bucketId, bucketEntries3[i].name, bucketEntries3[i].title);

                Logger.verbose("LogLocalAlbumSet","filetest bucketId:" + bucketEntries3[i].bucketId + "  entries2[i].bucketName:" + bucketEntries3[i].name +
                        " entries2[i].systemId:" + bucketEntries3[i].title);

                // When the group folder exists and is non-empty, or a non-empty cloud album has
                // its name, the group becomes a plain folder album keyed by the folder's bucket
                // id.
                if (GroupUtils.groupFolderExists(bucketEntries3[i].name)
                        && (!GroupUtils.isGroupFolderEmpty(bucketEntries3[i].name) || noneEmptyCloudAlbumList.contains(bucketEntries3[i].name))) {
                    // Inside this branch, the landscape check can skip only an entry whose folder
                    // is empty and which matched through the cloud list.
                    if (GalleryAppImpl.getInstance().isLandscapeFlag() && (!GroupUtils.groupFolderExists(bucketEntries3[i].name) || GroupUtils.isGroupFolderEmpty(bucketEntries3[i].name))) {
                        continue;
                    }

                    int realBucketId = GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(bucketEntries3[i].name));

                    Logger.verbose("LogLocalAlbumSet","filetest group folder exist and not empty, create local album realBucketId:" +
                            realBucketId);
                    sourceAlbum = createAlbum(dataManager, albumType,
                            LocalAlbumSet.this.mPath,
                            realBucketId,
                            bucketEntries3[i].name);
                    otherAlbums2.add(sourceAlbum);
                    if (mergedMode) {
                        currentOtherAlbums.add(sourceAlbum);
                    }
                } else {
                    otherAlbums2.add(sourceAlbum);
                    if (mergedMode) {
                        currentOtherAlbums.add(sourceAlbum);
                    }
                }

                ++otherAlbumCount;
            }
            // Snapshot of the total before fixed and remaining buckets are added, compared with
            // sourceCount further down.
            int systemCount = otherAlbumCount + index;

            // Add screenshots
            index3 = Constants.SCREENSHOTS_BUCKET_ID;
            int screenshotBuckerId = index3;
            // Each fixed bucket found locally moves to entryIndex, which then advances. Without a
            // local bucket but with a non-empty cloud album of that name, an album is built from
            // the constant id. When bucketEntries2 is null, only these cloud fallbacks can add
            // albums.
            int screenshotPos = indexOfBucketId(bucketEntries2,
                    screenshotBuckerId);
            if (screenshotPos != -1) {
                moveToFront(bucketEntries2, entryIndex,
                        screenshotPos);
                MediaSet screenshotsAlbum = createAlbum(dataManager,
                        albumType, LocalAlbumSet.this.mPath,
                        bucketEntries2[entryIndex].bucketId,
                        bucketEntries2[entryIndex].name);
                ++entryIndex;
                systemAlbums.add(screenshotsAlbum);
                if (mergedMode) {
                    currentSystemAlbums.add(screenshotsAlbum);
                }
                ++index;
            } else if (noneEmptyCloudAlbumList.contains("Screenshots")) {
                MediaSet screenshotsAlbum = createAlbum(dataManager,
                        albumType, LocalAlbumSet.this.mPath,
                        screenshotBuckerId,
                        "Screenshots");
                systemAlbums.add(screenshotsAlbum);
                if (mergedMode) {
                    currentSystemAlbums.add(screenshotsAlbum);
                }
                ++index;
            }

            // Add screen recordings
            index3 = Constants.SCREENRECORD_BUCKET_ID;
            int screenrecordBucketId = index3;
            int screenrecordPos = indexOfBucketId(bucketEntries2,
                    screenrecordBucketId);
            if (screenrecordPos != -1) {
                moveToFront(bucketEntries2, entryIndex,
                        screenrecordPos);
                MediaSet screenrecordAlbum = createAlbum(dataManager,
                        albumType, LocalAlbumSet.this.mPath,
                        bucketEntries2[entryIndex].bucketId,
                        bucketEntries2[entryIndex].name);
                ++entryIndex;
                systemAlbums.add(screenrecordAlbum);
                if (mergedMode) {
                    currentSystemAlbums.add(screenrecordAlbum);
                }
                ++index;
            } else if (noneEmptyCloudAlbumList.contains("Screenrecord") && albumType != MediaObject.MEDIA_TYPE_IMAGE) {
                MediaSet screenrecordAlbum = createAlbum(dataManager,
                        albumType, LocalAlbumSet.this.mPath,
                        screenrecordBucketId,
                        "Screenrecord");
                systemAlbums.add(screenrecordAlbum);
                if (mergedMode) {
                    currentSystemAlbums.add(screenrecordAlbum);
                }
                ++index;
            }
            // Fixed buckets from here on are other albums and raise otherAlbumCount instead of
            // index.
            int bluetoothBucketId = Constants.BLUETOOTH_BUCKET_ID;
            index3 = bluetoothBucketId;
            int bluetoothBucketPos = indexOfBucketId(bucketEntries2,
                    index3);
            if (bluetoothBucketPos != -1) { // bluetooth
                moveToFront(bucketEntries2, entryIndex,
                        bluetoothBucketPos);
                MediaSet bluetoothAlbum = createAlbum(dataManager,
                        albumType, LocalAlbumSet.this.mPath,
                        bucketEntries2[entryIndex].bucketId,
                        bucketEntries2[entryIndex].name);
                ++entryIndex;
                otherAlbums2.add(bluetoothAlbum);
                if (mergedMode) {
                    currentOtherAlbums.add(bluetoothAlbum);
                }
                otherAlbumCount++;
            } else if (noneEmptyCloudAlbumList.contains("bluetooth")) {
                MediaSet bluetoothAlbum = createAlbum(dataManager,
                        albumType, LocalAlbumSet.this.mPath,
                        bluetoothBucketId,
                        "bluetooth");
                otherAlbums2.add(bluetoothAlbum);
                if (mergedMode) {
                    currentOtherAlbums.add(bluetoothAlbum);
                }
                otherAlbumCount++;
            }

            // Add download
            index3 = Constants.DOWNLOAD_BUCKET_ID;
            int downloadBucketId = index3;
            int downloadPos = indexOfBucketId(bucketEntries2,
                    downloadBucketId);
            // Download and edit buckets are added only when found locally; they have no cloud
            // fallback.
            if (downloadPos != -1) {
                moveToFront(bucketEntries2, entryIndex,
                        downloadPos);
                MediaSet downloadAlbum = createAlbum(dataManager,
                        albumType, LocalAlbumSet.this.mPath,
                        bucketEntries2[entryIndex].bucketId,
                        bucketEntries2[entryIndex].name);
                ++entryIndex;
                otherAlbums2.add(downloadAlbum);
                if (mergedMode) {
                    currentOtherAlbums.add(downloadAlbum);
                }
                otherAlbumCount++;
            }

            // Add edit
            index3 = Constants.EDIT_BUCKET_ID;
            int editBucketId = index3;
            int editPos = indexOfBucketId(bucketEntries2,
                    editBucketId);
            if (editPos != -1) {
                moveToFront(bucketEntries2, entryIndex,
                        editPos);
                MediaSet editAlbum = createAlbum(dataManager,
                        albumType, LocalAlbumSet.this.mPath,
                        bucketEntries2[entryIndex].bucketId,
                        bucketEntries2[entryIndex].name);
                ++entryIndex;
                otherAlbums2.add(editAlbum);
                if (mergedMode) {
                    currentOtherAlbums.add(editAlbum);
                }
                otherAlbumCount++;
            }

            index3 = Constants.CONTINUOUS_BUCKET_ID;
            int continuousBucketId = index3;
            int continuousPos = indexOfBucketId(bucketEntries2,
                    continuousBucketId);
            int cameraPanoramaPos = indexOfBucketId(bucketEntries2,
                    bucketId2);
            // Continuous and SD panorama buckets move to the front when present and become one
            // PanoramaAlbum under the panorama label. Both children are built even when only one
            // bucket exists. The panorama position is looked up again because the first move
            // shifts entries.
            if (continuousPos != -1 || cameraPanoramaPos != -1) {
                if (continuousPos != -1) {
                    moveToFront(bucketEntries2, entryIndex,
                            continuousPos);
                    ++entryIndex;
                }
                cameraPanoramaPos = indexOfBucketId(bucketEntries2,
                        bucketId2);
                if (cameraPanoramaPos != -1) {
                    moveToFront(bucketEntries2, entryIndex,
                            cameraPanoramaPos);
                    ++entryIndex;
                }
                MediaSet panorama = new PanoramaAlbum(Path2.fromString("/combo/panora/*"),
                        new MediaSet[]{
                                createAlbum(dataManager, albumType, LocalAlbumSet.this.mPath,
                                        continuousBucketId, LocalAlbumSet.this.galleryApp.getResources().getString(R.string.folder_pano)),

                                createAlbum(dataManager, albumType, LocalAlbumSet.this.mPath,
                                        bucketId2, LocalAlbumSet.this.galleryApp.getResources().getString(R.string.folder_pano))},
                        LocalAlbumSet.this.galleryApp.getResources().getString(R.string.folder_pano));
                otherAlbums2.add(panorama);
                if (mergedMode) {
                    currentOtherAlbums.add(panorama);
                }
                otherAlbumCount++;
            }

            // add bucket wechat
            {
                // This fixed bucket and the next follow the same find-locally-or-cloud-name
                // pattern as the ones above.
                int wechatBucketId = Constants.WEIXIN_BUCKET_ID;
                index3 = wechatBucketId;
                int wechatBucketPos = indexOfBucketId(bucketEntries2,
                        index3);
                if (wechatBucketPos != -1) { // wechat
                    moveToFront(bucketEntries2, entryIndex,
                            wechatBucketPos);
                    MediaSet wechatBucketAlbum = createAlbum(dataManager,
                            albumType, LocalAlbumSet.this.mPath,
                            bucketEntries2[entryIndex].bucketId,
                            bucketEntries2[entryIndex].name);
                    ++entryIndex;
                    otherAlbums2.add(wechatBucketAlbum);
                    if (mergedMode) {
                        currentOtherAlbums.add(wechatBucketAlbum);
                    }
                    otherAlbumCount++;
                } else if (noneEmptyCloudAlbumList.contains("WeiXin")) {
                    MediaSet wechatBucketAlbum = createAlbum(dataManager,
                            albumType, LocalAlbumSet.this.mPath,
                            wechatBucketId,
                            "WeiXin");
                    otherAlbums2.add(wechatBucketAlbum);
                    if (mergedMode) {
                        currentOtherAlbums.add(wechatBucketAlbum);
                    }
                    otherAlbumCount++;
                }
            }

            // add bucket weibo
            {
                int weiboBucketId = Constants.WEIBO_BUCKET_ID;
                index3 = weiboBucketId;
                int weiboBucketPos = indexOfBucketId(bucketEntries2,
                        index3);
                if (weiboBucketPos != -1) { // weibo
                    moveToFront(bucketEntries2, entryIndex,
                            weiboBucketPos);
                    MediaSet weiboBucketAlbum = createAlbum(dataManager,
                            albumType, LocalAlbumSet.this.mPath,
                            bucketEntries2[entryIndex].bucketId,
                            bucketEntries2[entryIndex].name);
                    ++entryIndex;
                    otherAlbums2.add(weiboBucketAlbum);
                    if (mergedMode) {
                        currentOtherAlbums.add(weiboBucketAlbum);
                    }
                    otherAlbumCount++;
                } else if (noneEmptyCloudAlbumList.contains("weibo")) {
                    MediaSet weiboBucketAlbum = createAlbum(dataManager,
                            albumType, LocalAlbumSet.this.mPath,
                            weiboBucketId,
                            "weibo");
                    otherAlbums2.add(weiboBucketAlbum);
                    if (mergedMode) {
                        currentOtherAlbums.add(weiboBucketAlbum);
                    }
                    otherAlbumCount++;
                }
            }

            if (bucketEntries2 != null) {
                // Entries from entryIndex on are buckets no fixed rule claimed. Each needs an
                // existing folder and a non-zero bucket id, and a missing folder is only logged.
                // Selected entries are always kept. Unselected ones are skipped when they are
                // burst folders on non-media sets or belong to a group already added above.
                for (int i = entryIndex, n = bucketEntries2.length; i < n; ++i) {
                    BucketHelper.BucketEntry entry = bucketEntries2[i];
                    File buckFile = new File(entry.path);
                    boolean isFileExist = buckFile.exists();
                    if (isFileExist && entry.bucketId != 0) {
                        MediaSet sourceAlbum = createAlbum(dataManager, albumType,
                                LocalAlbumSet.this.mPath,
                                entry.bucketId, entry.name);
                        Logger.verbose("LogLocalAlbumSet","filetest bucket : path:" + entry.path + " entry.appType:" + entry.position);
                        sourceAlbum.setAppType(entry.position);
                        if (entry.selected) {
                            otherAlbums2.add(sourceAlbum);
                            if (mergedMode) {
                                currentOtherAlbums.add(sourceAlbum);
                            }
                        } else {
                            if (!isMediaPath() && entry.path.contains("DCIM/Camera/Continuous_IMG")) {
                                continue;
                            }
                            if (GroupUtils.getGroupIdForPath(galleryApp.getContentResolver(), entry.name, entry.path) > 0L) {
                                Logger.verbose("LogLocalAlbumSet","filetest bucket in group, do not create album here. path:" + entry.path + " entry.bucketId:" + entry.bucketId);
                                continue;
                            }
                            otherAlbums2.add(sourceAlbum);
                            if (mergedMode) {
                                currentOtherAlbums.add(sourceAlbum);
                            }
                        }
                        ++otherAlbumCount;
                    } else {
                        Logger.warn("LogLocalAlbumSet", "path not exist " + entry.path
                                + " bucket_id: " + entry.bucketId + " bucketName: " + entry.name);
                    }
                }
            }

            // Any album added after systemCount was taken turns hasMoreAlbums on. Example:
            // systemCount 5 plus screenshots and download gives 7, which is greater than 5.
            int sourceCount = otherAlbumCount + index;
            if (sourceCount > systemCount) {
                LocalAlbumSet.this.hasMoreAlbums = true;
            }

            // When the sort manager repartitions, the counts follow the new list sizes.
            if (AlbumSortManager.getInstance().partitionAlbums(systemAlbums, otherAlbums2)) {
                index = systemAlbums.size();
                otherAlbumCount = otherAlbums2.size();
                Logger.debug("LogLocalAlbumSet", "after sort, systemAlbumCount: " + index
                        + " otherAlbumCount: " + otherAlbumCount);
            }

            // More than six other albums collapse to the first five plus a "more" placeholder.
            // LocalAlbumSetMore gets the count beyond five, and the OTHER entry reports six.
            // Example: nine others give maxOtherAlbumCount 4 and otherAlbumCount 6.
            if (otherAlbumCount > 6 && !disableGrouping) {
                otherAlbumCount -= 5;
                LocalAlbumSetMore.maxOtherAlbumCount = otherAlbumCount;
                systemAlbums.addAll(otherAlbums2.subList(0, 5));
                // The placeholder's bucket id is the list size plus one at that point, and its
                // type is MEDIA_TYPE_ALL.
                BucketHelper.BucketEntry entry = new BucketHelper.BucketEntry(systemAlbums.size() + 1,
                        galleryApp.getResources().getString(R.string.folder_more));
                entry.title = String.valueOf(6);
                Path2 morePath = Path2.fromString("");
                MediaSet moreSet = new BucketAlbum(morePath, LocalAlbumSet.this.galleryApp, entry.bucketId, MediaObject.MEDIA_TYPE_ALL, entry.name, entry.title);
                systemAlbums.add(moreSet);
                hasMoreOthers = true;
                otherAlbumCount = 6;
            } else {
                // Otherwise every other album joins the published list after the system ones.
                systemAlbums.addAll(otherAlbums2);
                otherAlbums2.clear();
                hasMoreOthers = false;
            }

            MediaSet trashAlbum = null;

            Resources resources = galleryApp.getResources();
            // Entries are written SYSTEM, OTHER, TRASH in that order, each only when present.
            // getSystemAlbumCount and getOtherAlbumCount depend on this order.
            if (index > 0) {
                AlbumData data = new AlbumData(resources.getString(R.string.system_album), index, AlbumData.AlbumType.SYSTEM);
                albumEntries.add(data);
            }

            if (otherAlbumCount > 0) {
                AlbumData data = new AlbumData(resources.getString(R.string.other_album), otherAlbumCount, AlbumData.AlbumType.OTHER);
                albumEntries.add(data);
            }

            // The trash placeholder is added last, only when trash is enabled and outside
            // landscape, with a TRASH entry whose count is 1.
            if (GalleryUtils.isTrashEnabled() && !GalleryAppImpl.getInstance().isLandscapeFlag()) {
                trashAlbum = new BucketAlbum(cameraVideoPath, galleryApp,
                        2, MediaObject.MEDIA_TYPE_VIDEO, "FakeTrashCanSet", String.valueOf(9));
                systemAlbums.add(trashAlbum);
                AlbumData data = new AlbumData(galleryApp.getResources().getString(R.string.other_types), 1, AlbumData.AlbumType.TRASH);
                albumEntries.add(data);
            }
            Logger.debug("pianzisiguangguang", "otherAlbumCount:" + otherAlbumCount + " systemAlbumCount:" + index);

            // The merged-mode snapshots are swapped as a pair under entriesLock so collectAlbums
            // never sees one list updated without the other. In unmerged mode the previous
            // snapshots stay.
            if (mergedMode) {
                synchronized (entriesLock) {
                    LocalAlbumSet.this.systemAlbums.clear();
                    LocalAlbumSet.this.otherAlbums.clear();
                    LocalAlbumSet.this.systemAlbums.addAll(currentSystemAlbums);
                    LocalAlbumSet.this.otherAlbums.addAll(currentOtherAlbums);
                }
                Logger.debug("LogLocalAlbumSet", "System albums " + LocalAlbumSet.this.systemAlbums.size()
                        + " other albums " + LocalAlbumSet.this.otherAlbums.size() + " path "
                        + mPath.toString());
            }

            Logger.debug("LogLocalAlbumSet", "------------------AlbumsLoader begin ------------------");
            for (MediaSet s : systemAlbums) {
                Logger.debug("LogLocalAlbumSet",
                        "mediaSet name: "
                                + s.getName()
                                + " path "
                                + s
                                .getPath());
            }

            Logger.debug("LogLocalAlbumSet", "------------------AlbumsLoader end ------------------");

            // The system list now holds every published album. reload installs slot 0 as the child
            // list and slot 1 as the entries.
            result[0] = systemAlbums;
            result[1] = albumEntries;
            return result;
        }
    }

}
