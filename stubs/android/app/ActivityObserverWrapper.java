package android.app;

import android.content.ComponentName;

/**
 * Stand-in for the hidden android.app.ActivityObserverWrapper of the Motorola framework: the
 * activity observer that the activity manager calls back with top-resumed and state changes.
 */
public abstract class ActivityObserverWrapper {
    public void onTopResumedActivityChange(ComponentName componentName, ActivityManager.RunningTaskInfo taskInfo, boolean onTop) {
    }

    public void onActivityStateChange(int activityId, ComponentName componentName, ActivityManager.RunningTaskInfo taskInfo, int state) {
    }
}
