/*
 * Keeps a reference to the activity most recently created or resumed by listening to the
 * application's lifecycle callbacks, and drops that reference when any activity pauses. The
 * constructor registers the listener at once, so tracking starts as soon as the object exists.
 * Between a pause and the next create or resume, currentActivity is null.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityTracker {

    final Application application;
    /**
     * Volatile so that a thread other than the one running lifecycle callbacks sees the latest
     * write.
     */
    volatile Activity currentActivity;

    volatile boolean foreground = false;
    Application.ActivityLifecycleCallbacks callbacks;

    public ActivityTracker(Application application) {
        this.application = application;
        registerCallbacks();
    }

    private void registerCallbacks() {
        // Unregistering any earlier listener first stops a repeated call from leaving two
        // listeners that both write currentActivity.
        if (callbacks != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        callbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The field is cleared without comparing it to the stored activity.
                currentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }

}
