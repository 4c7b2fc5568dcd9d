package album;

import android.graphics.Bitmap;

import app.group.ThreadPool;

/**
 * The cover of an album with nothing in it: an item with no file.
 */
public class EmptyMediaItem extends MediaItem {
    public EmptyMediaItem(Path2 path) {
        super(path, nextVersionNumber());
    }

    @Override
    public String getMimeType() {
        return null;
    }

    @Override
    public int getWidth() {
        // Zero size and a null MIME type mark an item with no file.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // A job that always yields null, so the cover shows no bitmap.
        return jc -> null;
    }
}
