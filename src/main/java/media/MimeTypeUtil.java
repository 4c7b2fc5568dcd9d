/*
 * Static helpers that read a photo through the ContentResolver. decodeBitmap opens the stream
 * twice, once for bounds and once for pixels, and picks a power-of-two sample size. It then scales
 * the result to fit maxSize and passes it to orient with the orientation the caller gives, which
 * getOrientation can supply. getFileName and loadEditors use the same Context for a name lookup
 * and a PackageManager query.
 */
package media;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import media.EditorItem;

/**
 * Reads the photo the editor opens: its file name, its EXIF orientation and its pixels, scaled
 * down and turned upright.
 */
public class MimeTypeUtil {
    private static final String TAG = "MimeTypeUtil";

    /**
     * The display name of the content (or the last path segment of any other URI), or null.
     */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only content URIs are queried for the display name. Other URIs, and content queries that
        // fail or give no name, fall back to the last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                Log.w(TAG, "getFileName " + uri, e);
            } finally {
                // The cursor is closed on every path, including the early return of the name.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The EXIF orientation of the photo (ExifInterface.ORIENTATION_*); ORIENTATION_NORMAL when it
     * has none or cannot be read.
     */
    public static int getOrientation(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which is treated as having no orientation.
            if (in == null) {
                return ExifInterface.ORIENTATION_NORMAL;
            }
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            // Any failure, such as an unreadable stream or EXIF block, gives ORIENTATION_NORMAL,
            // so the result can go straight to orient.
            return ExifInterface.ORIENTATION_NORMAL;
        } finally {
            close(in);
        }
    }

    /**
     * Decodes the photo so that its longer side is at most maxSize (maxSize <= 0: full size),
     * turned and mirrored upright as its EXIF orientation says. outBounds gets the stored
     * (unturned) size of the full image. Returns null when it cannot be decoded.
     */
    public static Bitmap decodeBitmap(Uri uri, Context context, int maxSize, int orientation, Rect outBounds) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header, which gives the stored size without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        } finally {
            close(in);
        }
        // Sizes that are not positive, as after a header that cannot be read, are reported as 0 in
        // outBounds, and the decode ends with null.
        int w = options.outWidth;
        int h = options.outHeight;
        if (outBounds != null) {
            outBounds.set(0, 0, Math.max(w, 0), Math.max(h, 0));
        }
        if (w <= 0 || h <= 0) {
            return null;
        }
        int sample = 1;
        if (maxSize > 0) {
            // Doubles the sample while halving again would still reach maxSize. For a 4000 by 3000
            // photo and maxSize 1024, 4000/2 = 2000 gives sample 2, and 4000/4 = 1000 < 1024 stops
            // there, so pixels decode at about 2000 by 1500.
            while (Math.max(w, h) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
        }
        // A fresh Options object keeps the bounds-only flag from carrying over. The stream is
        // reopened because the first pass consumed it.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try {
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            // This pass allocates the pixels, so OutOfMemoryError is caught here as well.
            Log.w(TAG, "cannot decode " + uri, e);
            return null;
        } finally {
            close(in);
        }
        if (bitmap == null) {
            return null;
        }
        // Sampling only gets within a factor of two, so the result is scaled exactly, keeping each
        // side at least 1. In the example, 2000 by 1500 is scaled by 1024/2000 = 0.512 to 1024 by
        // 768.
        if (maxSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
            float s = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * s)),
                    Math.max(1, Math.round(bitmap.getHeight() * s)), true);
        }
        // Orientation is applied after scaling. A 90 or 270 degree turn swaps the returned
        // bitmap's width and height, while outBounds keeps the stored size.
        return orient(bitmap, orientation);
    }

    /**
     * The bitmap turned upright for the EXIF orientation (the same bitmap when it already is).
     */
    public static Bitmap orient(Bitmap bitmap, int orientation) {
        // Positive angles turn clockwise in Android's coordinates. The transpose and transverse
        // cases rotate first and then mirror across the vertical axis, because postScale applies
        // after the turn.
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            // NORMAL, UNDEFINED and any unknown value return the input itself, so callers cannot
            // assume they got a new bitmap.
            default:
                return bitmap;
        }
        // The matrix is applied with filtering into a new bitmap, and the input bitmap is not
        // recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    private static void close(InputStream in) {
        // Skips null streams left by a failed open, and ignores errors from closing.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * The other apps' editors that can open the photo.
     */
    public static List<EditorItem> loadEditors(Context context, Uri uri) {
        List<EditorItem> editors = new ArrayList<EditorItem>();
        // A null context or URI gives an empty list, never null.
        if (context == null || uri == null) {
            return editors;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, "image/*");
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            // Skips this app's own activities, so only other apps' editors are listed.
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            editors.add(new EditorItem(info.loadLabel(pm),
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
        }
        return editors;
    }
}
