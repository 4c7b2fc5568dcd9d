package app.group;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The screen brightness of one window, as the camera hands it over when it opens the gallery.
 */
public class BrightnessUtils {

    private BrightnessUtils() {
    }

    /**
     * Sets the window's brightness, 0 to 1; a negative value (none handed over) leaves the
     * window following the system's.
     */
    public static void setWindowBrightness(Activity activity, float brightness) {
        if (brightness < 0) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Values above 1 are clamped, so 1.5 gives full brightness.
        params.screenBrightness = Math.min(brightness, 1.0f);
        // The changed attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(params);
    }
}
