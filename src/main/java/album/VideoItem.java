package album;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import app.group.ThreadPool;
import core.GalleryApp;

/**
 * A photo or video in the user's cloud album, read from a row of the cloud service's media table
 * (columns as in PROJECTION); its thumbnail comes from the service's thumbnail URI.
 */
public class VideoItem extends MediaItem {
    /**
     * loadFromCursor reads these columns by position, so this order must stay. Column 2,
     * media_type, is not read.
     */
    public static final String[] PROJECTION = {
            "_id", "title", "media_type", "mime_type", "album_name", "original_time", "width", "height"
    };

    private final GalleryApp mApplication;
    private final Uri mThumbnailUri;
    private final boolean mIsImage;
    private long cloudId;
    private String title;
    private String mimeType;
    private String albumName;
    private long originalTime;
    private int width;
    private int height;
    private boolean deleted;

    public VideoItem(GalleryApp application, Path2 path, Uri thumbnailUri, boolean isImage, Cursor cursor) {
        super(path, nextVersionNumber());
        mApplication = application;
        mThumbnailUri = thumbnailUri;
        mIsImage = isImage;
        loadFromCursor(cursor);
    }

    private void loadFromCursor(Cursor cursor) {
        cloudId = cursor.getLong(0);
        title = cursor.getString(1);
        mimeType = cursor.getString(3);
        albumName = cursor.getString(4);
        originalTime = cursor.getLong(5);
        width = cursor.getInt(6);
        height = cursor.getInt(7);
    }

    public void updateContent(Cursor cursor) {
        long oldTime = originalTime;
        String oldTitle = title;
        loadFromCursor(cursor);
        // Only a changed time or title gives a new version; a change of size or mime type does
        // not. valueOf keeps a null old title from throwing.
        if (oldTime != originalTime || !String.valueOf(oldTitle).equals(title)) {
            dataVersion = nextVersionNumber();
        }
    }

    public long getCloudId() {
        return cloudId;
    }

    public int getId() {
        // Keeps only the low 32 bits of the cloud id.
        return (int) cloudId;
    }

    public String getAlbumName() {
        return albumName;
    }

    /** A video the cloud keeps in a special form (slow motion and the like); none are told apart here. */
    public boolean isSpecialVideo() {
        return false;
    }

    /** A cloud video that is still there to play. */
    public boolean isPlayable() {
        // Images are never playable, deleted or not.
        return !mIsImage && !deleted;
    }

    /** Marks the item gone once the cloud has deleted it. */
    public void onCloudDeleted() {
        deleted = true;
        dataVersion = nextVersionNumber();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** The thumbnail the cloud service serves for the item. */
    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return jc -> {
            // try-with-resources closes the stream. A null stream, a cancelled job or a read error
            // each give null instead of throwing.
            try (InputStream in = mApplication.getContentResolver().openInputStream(mThumbnailUri)) {
                // Cancellation is checked once, before decoding starts.
                return in == null || jc.isCancelled() ? null : BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        };
    }

    @Override
    public Uri getContentUri() {
        return mThumbnailUri;
    }

    @Override
    public boolean fromCloud() {
        return true;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int getMediaType() {
        return mIsImage ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO;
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
    public long getDateInMs() {
        return originalTime;
    }
}
