/*
 * Holds one local photo or video as read from a MediaStore cursor row, taking each column by its
 * fixed position in COLUMNS. The constructor and updateContent both go through loadFromCursor, and
 * updateContent moves the data version on only when the path, modification time, size or rotation
 * changed. requestImage builds a job that samples the file down to a target size and, through
 * cached, stores a JPEG copy of the result in the application's image cache. Special-type flags
 * are filled from a provider lookup or the file's XMP via setSpecialType, or directly through the
 * setters.
 */
package album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

import app.group.ThreadPool;
import core.GalleryApp;

/**
 * A photo or video on this device, read from a MediaStore row. ImageItem.PROJECTION and
 * LocalVideo.PROJECTION share one column layout, so one row reader serves both.
 */
public abstract class ImageItem2 extends MediaItem {
    // Column indexes of ImageItem.PROJECTION and LocalVideo.PROJECTION.
    static final int INDEX_ID = 0;
    static final int INDEX_TITLE = 1;
    static final int INDEX_MIME_TYPE = 2;
    static final int INDEX_WIDTH = 3;
    static final int INDEX_HEIGHT = 4;
    static final int INDEX_ORIENTATION = 5;
    static final int INDEX_DATE_ADDED = 6;
    static final int INDEX_DATE_MODIFIED = 7;
    static final int INDEX_DATA = 8;
    static final int INDEX_BUCKET_ID = 9;
    static final int INDEX_DATE_TAKEN = 10;
    static final int INDEX_SIZE = 11;
    static final int INDEX_BUCKET_NAME = 12;
    static final int INDEX_RELATIVE_PATH = 13;
    static final int INDEX_VOLUME_NAME = 14;
    static final int INDEX_DURATION = 15;
    static final int INDEX_DISPLAY_NAME = 16;

    /**
     * The shared projection: its order defines the INDEX_ constants above, so a column added or
     * moved here must move its constant too, since loadFromCursor reads by position and not by
     * name.
     */
    static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.ORIENTATION,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.VOLUME_NAME,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.DISPLAY_NAME,
    };

    protected final GalleryApp mApplication;
    /**
     * MediaStore _ID of the row; getContentUri and delete both address the row by it.
     */
    public int id;
    /**
     * Set equal to id by loadFromCursor.
     */
    public int mediaId;
    public String caption;
    public String mimeType;
    public String filePath;
    public String displayName;
    public String volumeName;
    public int width;
    public int height;
    public int rotation;
    public int bucketId;
    public long fileSize;
    /**
     * Milliseconds, while the added and modified dates below are seconds, as MediaStore stores
     * them.
     */
    public long dateTakenInMs;
    public long dateAddedInSec;
    /**
     * Also serves as the cache key, so rewriting the file changes the key under which images are
     * cached.
     */
    public long dateModifiedInSec;
    // The camera's special type of the photo (document, layer, image stabilization and so on),
    // from the camera's special-type provider or the file's XMP, and the flags derived from it.
    private String specialType;
    public boolean isDoc;
    public boolean isAi;
    public boolean isLayer;
    public boolean isSis;
    public boolean isSpecialTypeImage;
    // Set on an item the camera has just handed over, while the processing page shows it.
    public boolean fromCamera;
    private boolean depth;
    private boolean image360;
    private boolean video360;
    private boolean portrait;
    // A motion photo: a photo with a video inside its file.
    private boolean microVideo;
    private VideoInfo videoInfo;
    // Set once the user has sent the photo to the document editor.
    public boolean documentEditRequested;

    public ImageItem2(Path2 path, GalleryApp application, Cursor cursor) {
        // Every new instance starts with a fresh version number before its fields are read.
        super(path, nextVersionNumber());
        mApplication = application;
        loadFromCursor(cursor);
    }

    protected void loadFromCursor(Cursor cursor) {
        // The bucket name and relative path columns are in the projection but are not read here.
        id = cursor.getInt(INDEX_ID);
        mediaId = id;
        caption = cursor.getString(INDEX_TITLE);
        mimeType = cursor.getString(INDEX_MIME_TYPE);
        width = cursor.getInt(INDEX_WIDTH);
        height = cursor.getInt(INDEX_HEIGHT);
        rotation = cursor.getInt(INDEX_ORIENTATION);
        dateAddedInSec = cursor.getLong(INDEX_DATE_ADDED);
        dateModifiedInSec = cursor.getLong(INDEX_DATE_MODIFIED);
        filePath = cursor.getString(INDEX_DATA);
        bucketId = cursor.getInt(INDEX_BUCKET_ID);
        dateTakenInMs = cursor.getLong(INDEX_DATE_TAKEN);
        fileSize = cursor.getLong(INDEX_SIZE);
        volumeName = cursor.getString(INDEX_VOLUME_NAME);
        displayName = cursor.getString(INDEX_DISPLAY_NAME);
    }

    /** Re-reads the row; the data version moves on only when something changed. */
    public void updateContent(Cursor cursor) {
        String oldPath = filePath;
        long oldModified = dateModifiedInSec;
        long oldSize = fileSize;
        int oldRotation = rotation;
        loadFromCursor(cursor);
        // String.valueOf turns a null path into "null", so a path that was null or became null
        // compares without a NullPointerException. An edit that rewrote the file changes
        // dateModifiedInSec and moves the version on; a changed title alone does not.
        if (!String.valueOf(oldPath).equals(String.valueOf(filePath)) || oldModified != dateModifiedInSec
                || oldSize != fileSize || oldRotation != rotation) {
            dataVersion = nextVersionNumber();
        }
    }

    /** The MediaStore table of this item: images or video. */
    protected abstract Uri getBaseUri();

    @Override
    public Uri getContentUri() {
        return getBaseUri().buildUpon().appendPath(String.valueOf(id)).build();
    }

    /** Deletes the item's MediaStore row. */
    @Override
    public void delete() {
        ContentResolver resolver = mApplication.getContentResolver();
        // Removes the row by _ID through the resolver, in the item's own table; the number of
        // deleted rows is not checked.
        resolver.delete(getBaseUri(), MediaStore.MediaColumns._ID + "=?",
                new String[]{String.valueOf(id)});
    }

    /** Decodes the file at a size no smaller than needed for the longest side to reach targetSize. */
    static Bitmap decodeFile(ThreadPool.JobContext jc, String path, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A cancelled job, or a file whose dimensions come back unset or zero, stops before the
        // costly full decode.
        if (jc.isCancelled() || options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while one more halving still leaves the long side at least
        // targetSize. For 4000 px and a target of 1000, 4000/2 and 4000/4 pass but 4000/8 = 500
        // fails, so sampleSize 4 decodes to 1000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= targetSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // The path and size are captured now, so a later updateContent does not change a job
        // already built.
        final String path = filePath;
        final int targetSize = getTargetSize(type);
        return cached(type, jc -> decodeFile(jc, path, targetSize));
    }

    /** The decode job, keeping what it decodes in the app's image cache, where the gallery reads thumbnails back. */
    protected ThreadPool.Job<Bitmap> cached(int type, ThreadPool.Job<Bitmap> decode) {
        // The returned job runs decode first and then caches the result; a null bitmap or a
        // cancelled job writes nothing.
        return jc -> {
            Bitmap bitmap = decode.run(jc);
            if (bitmap != null && !jc.isCancelled()) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                // The bitmap is re-encoded as JPEG at quality 90 whatever the source format, and
                // stored with getCacheKey, the modification time, so an edited file goes in under
                // a new key.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                mApplication.getImageCache().putImageData(getPath(), getCacheKey(), type, out.toByteArray());
            }
            return bitmap;
        };
    }

    public String getSpecialType() {
        return specialType;
    }

    /** Takes the special type the camera's provider holds for the media id; true if it is one. */
    public boolean updateSpecialTypeById(ContentResolver resolver, int mediaId) {
        return setSpecialType(SpecialPhotoResolver.querySpecialType(resolver, mediaId));
    }

    /** Takes the special type written in the file's XMP; true if it is one. */
    public boolean updateSpecialTypeByXmp(ContentResolver resolver, String path) {
        return setSpecialType(SpecialPhotoResolver.getSpecialTypeByXmp(path));
    }

    private boolean setSpecialType(String type) {
        specialType = type;
        // specialType is stored even when it names no special type; in that case the flags are
        // left as they were and false is returned.
        if (type == null || type.isEmpty() || type.equals("com.motorola.camera.SpecialType.None")) {
            return false;
        }
        // Each of these flags is reassigned, so a new type clears the other two; portrait is only
        // ever turned on here, never off.
        isDoc = type.equals("com.motorola.camera.SpecialType.Doc");
        isLayer = type.equals("com.motorola.camera.SpecialType.Layer");
        isSis = type.equals("com.motorola.camera.SpecialType.ImageStabilizationAI");
        portrait = portrait || type.equals("com.motorola.camera.SpecialType.Portrait");
        return true;
    }

    public void setDocument(boolean document) {
        isDoc = document;
    }

    public void setLayer(boolean layer) {
        isLayer = layer;
    }

    public void setStabilization(boolean stabilization) {
        isSis = stabilization;
    }

    public void setDepth(boolean depth) {
        this.depth = depth;
    }

    public boolean isDepth() {
        return depth;
    }

    public void setImage360(boolean image360) {
        this.image360 = image360;
    }

    public boolean isImage360() {
        return image360;
    }

    public void setVideo360(boolean video360) {
        this.video360 = video360;
    }

    public boolean isVideo360() {
        return video360;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isPortraitImage() {
        return portrait;
    }

    public void setMicroVideo(boolean microVideo) {
        this.microVideo = microVideo;
    }

    public boolean isMicroVideo() {
        return microVideo;
    }

    public void setVideoInfo(VideoInfo info) {
        videoInfo = info;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public String getFileName() {
        return displayName;
    }

    @Override
    public String getName() {
        return caption;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public long getSize() {
        return fileSize;
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    /** Adds what the camera wrote into the file (EXIF) to the file's own facts. */
    @Override
    public MediaDetails getDetails() {
        // EXIF is read from the file on every call; nothing is cached.
        MediaDetails details = super.getDetails();
        if (filePath == null) {
            return details;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // getAttribute returns null for a tag the file lacks, and that null is passed on to
            // addDetail as is.
            details.addDetail(MediaDetails.INDEX_MAKE, exif.getAttribute(ExifInterface.TAG_MAKE));
            details.addDetail(MediaDetails.INDEX_MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
            details.addDetail(MediaDetails.INDEX_FOCAL_LENGTH, exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            details.addDetail(MediaDetails.INDEX_APERTURE, exif.getAttribute(ExifInterface.TAG_F_NUMBER));
            details.addDetail(MediaDetails.INDEX_EXPOSURE_TIME, exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            details.addDetail(MediaDetails.INDEX_ISO, exif.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY));
            details.addDetail(MediaDetails.INDEX_EXPOSURE_BIAS, exif.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE));
            details.addDetail(MediaDetails.INDEX_FOCAL_LENGTH_35MM,
                    exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM));
        } catch (IOException e) {
            // An unreadable file shows only its own facts.
        }
        return details;
    }

    @Override
    public int getBucketId() {
        return bucketId;
    }

    @Override
    public long getCacheKey() {
        // The modification time in seconds, so an edit that rewrites the file no longer matches
        // images cached under the old key.
        return dateModifiedInSec;
    }

    public boolean isSpecialTypeChecked() {
        // Whether the special-type lookup has run is kept apart from its result, since a lookup
        // may find no special type at all.
        return specialTypeResolved;
    }

    public void setSpecialTypeChecked(boolean checked) {
        specialTypeResolved = checked;
    }
}
