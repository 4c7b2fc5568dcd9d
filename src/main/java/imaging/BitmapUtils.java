package imaging;

import android.media.MediaScannerConnection;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Bitmap helpers: turning, scaling and cropping, rounding corners, decoding resources. Those
 * with a recycle argument recycle the source when they return a new bitmap.
 */
public class BitmapUtils {
    private static final int COMPRESS_QUALITY = 90;
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".3g2", ".mkv", ".webm", ".avi", ".mov", ".ts", ".m4v"};

    private BitmapUtils() {
    }

    private static Bitmap.Config configOf(Bitmap source) {
        Bitmap.Config config = source.getConfig();
        // A hardware bitmap can't back a software canvas and some bitmaps have no config, so both
        // become ARGB_8888.
        return (config == null || config == Bitmap.Config.HARDWARE) ? Bitmap.Config.ARGB_8888 : config;
    }

    /**
     * Turns the bitmap clockwise by the given degrees; 0 (or a multiple of 360) returns it as is.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation, boolean recycle) {
        // Negative multiples return early too: -360 % 360 is 0.
        if (source == null || rotation % 360 == 0) {
            return source;
        }
        Matrix m = new Matrix();
        m.postRotate(rotation);
        // createBitmap may return the source itself, hence the identity check before recycling.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        if (recycle && bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * A mirror image, left to right, as a new bitmap.
     */
    public static Bitmap flipHorizontal(Bitmap source) {
        Matrix m = new Matrix();
        m.postScale(-1, 1);
        // The source is left as it is; the caller keeps both bitmaps.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /**
     * The bitmap as JPEG bytes.
     */
    public static byte[] compressToBytes(Bitmap bitmap) {
        // Only the starting capacity; the stream grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
        bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, baos);
        return baos.toByteArray();
    }

    /**
     * Draws a drawable resource (a bitmap or a vector) at its own size into a new bitmap; null
     * when the resource can't be had or has no size.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        Drawable drawable;
        try {
            drawable = context.getDrawable(resId);
        } catch (RuntimeException e) {
            return null;
        }
        // Colors and shapes without intrinsic size report -1, and createBitmap can't make such a
        // bitmap.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap to exactly width x height.
     */
    public static Bitmap resize(Bitmap source, int width, int height, boolean recycle) {
        // The same size returns the source itself even with recycle true, so callers must not
        // recycle the input after every call.
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true);
        if (recycle && bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * Scales the bitmap by the given factor.
     */
    public static Bitmap scale(Bitmap source, float scale) {
        // Rounded, and at least 1 so tiny factors still give a valid bitmap: 3x200 at 0.1 gives
        // 1x20.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Scales the bitmap to cover width x height and crops the overflow equally from both sides.
     */
    public static Bitmap resizeAndCrop(Bitmap source, int width, int height, boolean recycle) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (w == width && h == height) {
            return source;
        }
        // The larger ratio makes the scaled source cover both sides: 400x200 into 100x100 gives
        // ratios 0.25 and 0.5, so 0.5 scales it to 200x100, and the translate of -50 centres it.
        float scale = Math.max((float) width / w, (float) height / h);
        Bitmap target = Bitmap.createBitmap(width, height, configOf(source));
        Canvas canvas = new Canvas(target);
        canvas.translate((width - w * scale) / 2f, (height - h * scale) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        // The target is always a new bitmap, so the source is recycled whenever recycle is true.
        if (recycle) {
            source.recycle();
        }
        return target;
    }

    /**
     * A copy of the bitmap with its corners rounded to the given radius in pixels, the corners
     * left transparent.
     */
    public static Bitmap roundCorners(Bitmap source, float radius) {
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The shader fills only the rounded rect; pixels outside it stay transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return target;
    }

    /**
     * A bitmap that a software canvas can draw: a hardware bitmap is copied, others are returned
     * as they are.
     */
    public static Bitmap toDisplayBitmap(Bitmap bitmap, Context context) {
        if (bitmap != null && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            // Hardware bitmaps can't be drawn by a software Canvas; the copy is immutable.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    /**
     * Whether the file name has a video extension.
     */
    public static boolean isVideoFile(String path) {
        if (path == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device language.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            // Only the suffix counts; the file's content is not looked at.
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has the media store take in a video that appeared in a watched folder, so that it shows up
     * in the albums; with inBackground false the caller's thread waits until it is listed.
     */
    public static void processVideo(String path, boolean inBackground) {
        final CountDownLatch done = new CountDownLatch(1);
        // The scan runs asynchronously; the callback counts down once it is done.
        MediaScannerConnection.scanFile(GalleryAppImpl.getInstance(),
                new String[]{path}, new String[]{"video/mp4"}, (scannedPath, uri) -> done.countDown());
        if (!inBackground) {
            try {
                // Waits at most 10 seconds; on a timeout it returns the same way as on success.
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
