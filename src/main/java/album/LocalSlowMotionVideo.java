package album;

import android.database.Cursor;

import core.GalleryApp;

/**
 * A slow-motion video (shadow type 10); its playback speed comes from the video edit table.
 */
public class LocalSlowMotionVideo extends LocalVideo {
    public LocalSlowMotionVideo(Path2 path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    public int getItemType() {
        // Type 10 is a shadow type; its speed is set later through setSpeedMultiple.
        return 10;
    }
}
