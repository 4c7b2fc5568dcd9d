/*
 * Holds one process-wide tracker in a static field, and each install call replaces it.
 */
package app.activity;

import android.app.Application;

public final class ActivityTrackerHolder {

    static ActivityTracker tracker;

    public static void install(Application app) {
        ActivityTrackerHolder.tracker = new ActivityTracker(app);
    }

}
