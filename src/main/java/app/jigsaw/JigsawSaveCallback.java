/*
 * Receives a loaded bitmap and its source URI, with one method for each loader mode.
 */
package app.jigsaw;

import android.graphics.Bitmap;
import android.net.Uri;

public interface JigsawSaveCallback {
    void onWallpaperSet(Bitmap resource, Uri data);

    void onCropped(Bitmap resource, Uri data);

    void onShared(Bitmap resource, Uri data);
}
