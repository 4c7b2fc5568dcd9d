/*
 * Wraps a MediaStore video row. ImageItem2 reads the shared columns from the cursor, and this
 * class adds the duration, the video table as base URI and the video path. Its pictures are frames
 * the platform decodes from the file, cached by request type. The slow-motion speed is set from
 * outside and is 1 until then.
 */
package album;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;

import java.io.File;
import java.io.IOException;

import app.group.ThreadPool;
import core.GalleryApp;

/**
 * A video on this device (a MediaStore video row), at /local/video/item/<id>.
 */
public class LocalVideo extends ImageItem2 {
    public static final Path2 ITEM_PATH = Path2.fromString("/local/video/item");
    public static final String[] PROJECTION = COLUMNS;

    public long durationInMs;
    private int speedMultiple = 1;

    public LocalVideo(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    protected void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        // The duration is read from the same row, after the base columns.
        durationInMs = cursor.getLong(INDEX_DURATION);
    }

    @Override
    protected Uri getBaseUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    /** A frame of the video, made by the platform's video thumbnailer. */
    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // The path and the size are captured when the job is made, so a later refresh of the item
        // doesn't change what it decodes; a failed decode gives a null bitmap.
        final String path = filePath;
        final int targetSize = getTargetSize(type);
        return cached(type, jc -> {
            try {
                return ThumbnailUtils.createVideoThumbnail(new File(path), new Size(targetSize, targetSize), null);
            } catch (IOException e) {
                return null;
            }
        });
    }

    public long getDuration() {
        return durationInMs;
    }

    /** Playback speed of a slow-motion video, as read from the video edit table. */
    public void setSpeedMultiple(int multiple) {
        speedMultiple = multiple;
    }

    public int getSpeedMultiple() {
        return speedMultiple;
    }
}
