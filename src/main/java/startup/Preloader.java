package startup;

import gallery.trace.SpeedLogger;

/**
 * Closes the launch measurement that StartupManager opened: called once the first album screen
 * has been created, it logs the time the launch took.
 */
public class Preloader {

    private Preloader() {
    }

    public static void init() {
        // The same tag as StartupManager's start call, which pairs the two.
        SpeedLogger.getInstance().end("GallerySpeedSwitch", "album set created");
    }
}
