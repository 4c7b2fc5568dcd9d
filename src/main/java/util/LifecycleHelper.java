package util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Sets up the activity's window when it is created.
 */
public class LifecycleHelper {
    private final Activity activity;

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the window's hardware acceleration on, which the GL view and animations need.
     */
    public void init() {
        // The flag is both value and mask, so only that bit is set and the window's other flags
        // stay as they were.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
