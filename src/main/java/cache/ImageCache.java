package cache;

import android.content.Context;
import android.util.Log;

import album.BufferHolder;
import album.Path2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The on-disk cache of encoded images (thumbnails, the screen snapshot), one file per key in the
 * app's cache folder. release drops the handle when the last gallery screen closes; the next
 * getImageCache opens a new one.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private File dir;

    public ImageCache(Context context) {
        this.dir = new File(context.getCacheDir(), "imgcache");
    }

    private synchronized File fileFor(String key) {
        // After release, dir is null. Reads then act as misses and writes do nothing.
        if (dir == null) {
            return null;
        }
        // The folder is made on first use, and made again if the cache folder was cleared.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try {
            // The key is hashed to a 40-hex-digit name (20 SHA-1 bytes), so any key gives a valid
            // file name of fixed length.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores the bytes under the key, replacing what was there.
     */
    public void putData(String key, byte[] value) {
        File file = fileFor(key);
        if (file == null) {
            return;
        }
        // The data is written to a side file and then renamed over the entry, so readers see the
        // old file or the whole new one, not a partial write.
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(value);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + key, e);
            // A failed write leaves no temp file behind.
            tmp.delete();
            return;
        }
        tmp.renameTo(file);
    }

    /**
     * Reads the bytes stored under the key into the buffer (growing its array when needed);
     * false when there are none.
     */
    public boolean getData(String key, BufferHolder.Buffer buffer) {
        File file = fileFor(key);
        if (file == null || !file.isFile()) {
            return false;
        }
        int length = (int) file.length();
        // A large enough array is reused and may be longer than length. Callers read only from
        // offset for length bytes.
        if (buffer.data == null || buffer.data.length < length) {
            buffer.data = new byte[length];
        }
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < length) {
                int n = in.read(buffer.data, read, length - read);
                // A file that shrank during the read ends early and counts as a miss.
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + key, e);
            return false;
        }
        buffer.offset = 0;
        buffer.length = length;
        return true;
    }

    /**
     * The cached image of the given type for the item at path, as it was when cacheKey (its
     * modification stamp) was current.
     */
    public boolean getImageData(Path2 path, long cacheKey, int type, BufferHolder.Buffer buffer) {
        // For stamp 42 and type 1, the key is the path followed by "+42+1". A new stamp gives a
        // new key, so an older image is not returned.
        return getData(path + "+" + cacheKey + "+" + type, buffer);
    }

    /** Keeps the encoded image of the given type for the item at path, read back by getImageData. */
    public void putImageData(Path2 path, long cacheKey, int type, byte[] value) {
        putData(path + "+" + cacheKey + "+" + type, value);
    }

    public synchronized void release() {
        // Later calls find no folder and do nothing. Caching again needs a new ImageCache.
        this.dir = null;
    }
}
