package bitmaputil;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from content uris at a reduced size, and reads their EXIF rotation.
 */
public final class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    /**
     * Decodes the image with its longer side at or a little above maxSide (a power-of-two
     * subsample); null when it can't be read.
     */
    public static Bitmap load(Context context, Uri uri, int maxSide, boolean verbose) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                // This first pass reads only the size, without allocating pixels.
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // A non-positive size means the stream could not be opened or decoded as an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample doubles while the longer side divided by the next power of two is at
            // least maxSide. With maxSide 1000, 4000px gives sample 4 (1000px), while 3999px gives
            // sample 2 (about 2000px).
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // The stream is opened again because the bounds pass used up the first one.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            // Every failure returns null. verbose only decides whether it is logged.
            if (verbose) {
                Log.w(TAG, "load " + uri + " failed", e);
            }
            return null;
        }
    }

    /**
     * The clockwise rotation in degrees that the image's EXIF orientation asks for; -1 when it
     * can't be read.
     */
    public static int getRotation(Context context, Uri uri, boolean verbose) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null when the provider gives no stream.
            if (in == null) {
                return -1;
            }
            // The result is 0, 90, 180 or 270, and 0 when the image has no orientation tag.
            return new ExifInterface(in).getRotationDegrees();
        } catch (IOException | SecurityException e) {
            if (verbose) {
                Log.w(TAG, "getRotation " + uri + " failed", e);
            }
            return -1;
        }
    }
}
