package saving;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import media.MimeTypeUtil;
import render.RenderParams;

/**
 * Renders the filter stack over the full-size photo and writes the result as a JPEG.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";
    /**
     * Quality for Bitmap.compress, on its 0 to 100 scale.
     */
    public static final int JPEG_QUALITY = 90;

    /**
     * Returns false, writing nothing, when the photo cannot be decoded or the file written.
     */
    public static boolean save(Context context, Uri source, RenderParams params, File out) {
        // Scale 1 means the stack was set on the full-size photo, so its strokes and boxes keep
        // their size.
        return save(context, source, params, out, 1f);
    }

    /**
     * As save, for a stack edited over a preview: the scale is the full size over the preview's
     * (the strokes and boxes set on the preview grow with it).
     */
    public static boolean save(Context context, Uri source, RenderParams params, File out, float scale) {
        int orientation = MimeTypeUtil.getOrientation(context, source);
        Bitmap bitmap = MimeTypeUtil.decodeBitmap(source, context, 0, orientation, new Rect());
        if (bitmap == null) {
            return false;
        }
        // With no stack, the decoded photo is saved unchanged. A 1000-pixel preview of a
        // 4000-pixel photo gives a scale of 4.
        Bitmap result = params == null ? bitmap : params.apply(bitmap, scale, 1);
        return write(result, out);
    }

    /**
     * Writes the bitmap as a JPEG; false, leaving no file, when it cannot be written.
     */
    public static boolean write(Bitmap bitmap, File out) {
        OutputStream os = null;
        try {
            // This creates or truncates the file. A missing folder throws here and lands in the
            // catch.
            os = new FileOutputStream(out);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + out, e);
            // Removes whatever was partly written before the failure.
            out.delete();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
