package album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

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
    public int id;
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
    public long dateTakenInMs;
    public long dateAddedInSec;
    public long dateModifiedInSec;

    public ImageItem2(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber());
        mApplication = application;
        loadFromCursor(cursor);
    }

    protected void loadFromCursor(Cursor cursor) {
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
        resolver.delete(getBaseUri(), MediaStore.MediaColumns._ID + "=?",
                new String[]{String.valueOf(id)});
    }

    /** Decodes the file at a size no smaller than needed for the longest side to reach targetSize. */
    static Bitmap decodeFile(ThreadPool.JobContext jc, String path, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (jc.isCancelled() || options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= targetSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        final String path = filePath;
        final int targetSize = getTargetSize(type);
        return jc -> decodeFile(jc, path, targetSize);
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

    @Override
    public int getBucketId() {
        return bucketId;
    }

    public boolean isSpecialTypeChecked() {
        return specialTypeResolved;
    }

    public void setSpecialTypeChecked(boolean checked) {
        specialTypeResolved = checked;
    }
}
