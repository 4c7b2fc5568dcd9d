package startup;

import android.content.Context;

import gallery.trace.SpeedLogger;

/**
 * Marks the start of the app's launch in the speed log, from the Application's onCreate.
 */
public class StartupManager {

    private StartupManager() {
    }

    public static void initialize(Context context) {
        // The tag pairs this start with the end call in Preloader.
        SpeedLogger.getInstance().start("GallerySpeedSwitch", "app start " + context.getPackageName());
    }
}
