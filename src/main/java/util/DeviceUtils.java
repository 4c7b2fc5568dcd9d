package util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Small checks about the device and the data it hands the app.
 */
public class DeviceUtils {
    // 0xFFDA, the JPEG start-of-scan marker: the image data follows, no more metadata segments.
    private static final short START_OF_SCAN = (short) 0xFFDA;

    private DeviceUtils() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether a JPEG marker ends the metadata segments.
     */
    public static boolean isStopMarker(short marker) {
        // Both sides are shorts, so a marker read from the bytes FF DA, the signed value -38,
        // matches.
        return marker == START_OF_SCAN;
    }
}
