package mediastore;

import android.content.ContentProviderClient;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for the device's media scanner, which Robolectric's MediaScannerConnection never
 * reaches: each file is added to the MediaStore stand-in and the listener told on the main thread.
 * Use with @Config(shadows = ShadowMediaScanner.class).
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY);
        // The client is released at once; the provider reference is kept for the loop below.
        MediaStoreProvider media = (MediaStoreProvider) client.getLocalContentProvider();
        client.close();
        for (String path : paths) {
            File file = new File(path);
            // A path with no file still gets its callback, with a null Uri, so each path is
            // answered once.
            Uri uri = file.exists() ? media.scanFile(Environment.getExternalStorageDirectory(), file) : null;
            if (callback != null) {
                // This is posted, not called, so the listener runs only when the main looper next
                // runs, never inside scanFile.
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
