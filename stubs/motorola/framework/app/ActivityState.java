package motorola.framework.app;

/**
 * Stand-in for the hidden android.app.ActivityManager.ActivityState of the Motorola framework:
 * activity states as the activity observer reports them, by ordinal.
 */
public enum ActivityState {
    INITIALIZING,
    STARTED,
    RESUMED,
    PAUSING,
    PAUSED,
    STOPPING,
    STOPPED,
    FINISHING,
    DESTROYING,
    DESTROYED,
    RESTARTING_PROCESS
}
