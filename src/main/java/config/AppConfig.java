package config;

/**
 * Build-wide choices of the data layer.
 */
public class AppConfig {
    /**
     * Read albums from MediaStore's Files table rather than its Images and Video tables. Off:
     * since Android 10 the Files table no longer takes the grouped queries that this needs.
     */
    public static final boolean USE_FILES_URI = false;

    /**
     * Never instantiated; it holds constants only.
     */
    private AppConfig() {
    }
}
