package logging;

import android.util.Log;

/**
 * Debug log for the check-in code.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(String tag, String message) {
        // Written at debug level under the caller's tag.
        Log.d(tag, message);
    }
}
