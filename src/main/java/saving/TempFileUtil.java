package saving;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the editor writes: a new JPEG beside the photo being edited.
 */
public class TempFileUtil {
    private static final String TAG = "TempFileUtil";

    /**
     * The local file of a file or MediaStore URI, or null when it has none.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: URIs map straight to their path; existence is not checked here.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = null;
        try {
            // Reads only the DATA column from the first row. An empty result, a null DATA or any
            // exception gives null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new File(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.w(TAG, "getFileFromUri " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A new file IMG_yyyyMMdd_HHmmss.jpg (with _1, _2 ... if taken) in the folder of the photo;
     * null when the photo's file does not exist.
     */
    public static File getSaveFile(Context context, Uri sourceUri) {
        File source = getFileFromUri(context, sourceUri);
        if (source == null || !source.exists()) {
            return null;
        }
        File dir = source.getParentFile();
        // Locale.US keeps the digits ASCII whatever the device language. Times are to the second,
        // so two saves in one second clash.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        // If IMG_<time>.jpg exists, this tries IMG_<time>_1.jpg, then _2, until a name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        return file;
    }
}
