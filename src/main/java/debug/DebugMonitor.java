package debug;

import android.app.Application;
import android.os.StrictMode;
import android.util.Log;

/**
 * StrictMode logging of slow main-thread work and leaked resources, for debugging. It is on when
 * the DebugMonitor log tag is set to VERBOSE (adb shell setprop log.tag.DebugMonitor VERBOSE).
 */
public class DebugMonitor {
    private static final String TAG = "DebugMonitor";

    private DebugMonitor() {
    }

    public static boolean isEnabled() {
        // Read on every call, so the property can be set without a restart.
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    /**
     * Installs the policies unconditionally; isEnabled is the check for whether they should be
     * installed.
     */
    public static void install(Application app) {
        // The thread policy applies only to the calling thread. penaltyLog only logs violations
        // and never stops the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        Log.v(TAG, "installed for " + app.getPackageName());
    }
}
