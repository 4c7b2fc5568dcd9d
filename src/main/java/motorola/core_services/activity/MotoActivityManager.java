/*
 * A single shared client per process that forwards calls to the remote IActivityManager service
 * and relays the service's activity and app-lock events to local listeners. Most methods wrap one
 * remote call, catch RemoteException, and return null or false or do nothing. There are two
 * listener lists, and each list is also the lock for its own registration and dispatch.
 * ActivityObserverStub records the last state it saw for each activity and turns each transition
 * into started or resumed callbacks. AppLockObserverStub passes each result Bundle on to the
 * app-lock listeners. A callback is posted to the listener's Handler when it has one; otherwise it
 * runs directly while the list lock is held.
 */
package motorola.core_services.activity;

import android.annotation.SystemApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityObserverWrapper;
import android.app.Application;
import motorola.framework.app.ActivityState;
import motorola.framework.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IRemoteCallback;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MotoActivityManager {
    /**
     * Created lazily under the class monitor, so only the first context passed to getInstance is
     * used.
     */
    private static MotoActivityManager sInstance = null;
    private static final String TAG = MotoActivityManager.class.getSimpleName();
    /**
     * Used only to log a warning when a listener that is not registered is unregistered.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Set only after registerAppLockState succeeds and cleared only after unregisterAppLockState
     * succeeds, so the callback is registered once no matter how many listeners are added. It is
     * read and written only while holding the mAppLockStateChangedListeners monitor.
     */
    private boolean isAppLockRegistered = false;
    /**
     * One stub is shared by all activity-state listeners, so the service sees a single observer
     * for this process.
     */
    private ActivityObserverStub mActivityObserverStub = new ActivityObserverStub();
    /**
     * Also serves as the monitor that guards this list and the stub's lastActivityStates map.
     */
    private List<OnActivityStateChangedListener> mActivityStateChangedListeners = new ArrayList<>();
    private List<OnAppLockStateChangeListener> mAppLockStateChangedListeners = new ArrayList<>();
    /**
     * One callback is shared by all app-lock listeners.
     */
    private AppLockObserverStub mAppLockObserverStub = new AppLockObserverStub();
    private final Context mContext;
    private final IActivityManager mService;

    /**
     * Every call returns the same instance; the context argument matters only on the first call.
     */
    public static MotoActivityManager getInstance(Context context) {
        synchronized (MotoActivityManager.class) {
            if (sInstance == null) {
                sInstance = new MotoActivityManager(context);
            }
        }
        return sInstance;
    }

    private MotoActivityManager(Context context) {
        // The application context is kept so the process-wide singleton does not hold on to a
        // shorter-lived context such as an Activity.
        this.mContext = context.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) this.mContext.getSystemService("activity");
        this.mService = IActivityManager.getService();
    }

    /**
     * Returns false for a null package without calling the service, and also when the remote call
     * fails, so false cannot tell "not forced" apart from an error.
     */
    public boolean isForcedImmersiveFullScreen(int displayId, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            return this.mService.isForcedImmersiveFullScreen(displayId, packageName);
        } catch (RemoteException re) {
            Log.w(TAG, "isForcedImmersiveFullScreen failed due to " + re);
            return false;
        }
    }

    /**
     * Returns null both for null input and for a failed remote call.
     */
    public List<String> getDesktopRestartModeByPackages(List<String> packages) {
        if (packages == null) {
            return null;
        }
        try {
            return this.mService.getDesktopRestartModeByPackages(packages);
        } catch (RemoteException re) {
            Log.w(TAG, "getDesktopRestartModeByPackages failed due to " + re);
            return null;
        }
    }

    /**
     * Does nothing if either list is null; the two lists are passed to the service unchanged and
     * their lengths are not compared here.
     */
    public void setDesktopRestartModeByPackages(List<String> packages, List<String> modes) {
        if (packages == null || modes == null) {
            return;
        }
        try {
            this.mService.setDesktopRestartModeByPackages(packages, modes);
        } catch (RemoteException re) {
            Log.w(TAG, "setDesktopRestartModeByPackages failed due to " + re);
        }
    }

    /**
     * The list is passed to the service as is, null included, and a failure is only logged.
     */
    public void enableForcedImmersiveFullScreen(List<String> packageList) {
        try {
            this.mService.enableForcedImmersiveFullScreen(packageList);
        } catch (RemoteException re) {
            Log.w(TAG, "enableForcedImmersiveFullScreen failed due to " + re);
        }
    }

    public void disableForcedImmersiveFullScreen(List<String> packageList) {
        try {
            this.mService.disableForcedImmersiveFullScreen(packageList);
        } catch (RemoteException re) {
            Log.w(TAG, "disableForcedImmersiveFullScreen failed due to " + re);
        }
    }

    /**
     * Returns null if the remote call fails.
     */
    public List<String> getPackagesOfForceImmersiveFullScreen() {
        try {
            return this.mService.getPackagesOfForceImmersiveFullScreen();
        } catch (RemoteException re) {
            Log.w(TAG, "getPackagesOfForceImmersiveFullScreen failed due to " + re);
            return null;
        }
    }

    public List<String> getForceImmersiveFullScreenBlackList() {
        try {
            return this.mService.getForceImmersiveFullScreenBlackList();
        } catch (RemoteException re) {
            Log.w(TAG, "getForceImmersiveFullScreenBlackList failed due to " + re);
            return null;
        }
    }

    public void registerActivityStateChangedListener(OnActivityStateChangedListener listener) {
        // Passes a null pkgs list to the service unchanged.
        registerActivityStateChangedListener(listener, (List<String>) null);
    }

    /**
     * Each call registers the shared stub again with the given pkgs, even when the listener is
     * already present, and the listener itself is never added twice. A RemoteException is turned
     * into a runtime exception by rethrowFromSystemServer.
     */
    public void registerActivityStateChangedListener(OnActivityStateChangedListener listener, List<String> pkgs) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized (this.mActivityStateChangedListeners) {
            if (!this.mActivityStateChangedListeners.contains(listener)) {
                this.mActivityStateChangedListeners.add(listener);
            }
            // Clearing the stored states makes the next event for each activity count as a first
            // sighting. For example, a RESUMED event then fires both onStartedActivityChange(true)
            // and onResumedActivityChange(true).
            this.mActivityObserverStub.clearActivityStatesLocked();
            try {
                this.mService.registerActivityObserver(this.mActivityObserverStub, pkgs);
            } catch (RemoteException ex) {
                throw ex.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Removing the last listener clears the stored states and unregisters the shared stub. A
     * listener that is not in the list only triggers a warning, and only in debuggable builds.
     */
    public void unregisterActivityStateChangedListener(OnActivityStateChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized (this.mActivityStateChangedListeners) {
            if (this.mActivityStateChangedListeners.contains(listener)) {
                this.mActivityStateChangedListeners.remove(listener);
                if (this.mActivityStateChangedListeners.isEmpty()) {
                    this.mActivityObserverStub.clearActivityStatesLocked();
                    try {
                        this.mService.unregisterActivityObserver(this.mActivityObserverStub);
                    } catch (RemoteException ex) {
                        throw ex.rethrowFromSystemServer();
                    }
                }
            } else if (DEBUG) {
                Log.w(TAG, "The " + listener + " have been unregistered");
            }
        }
    }

    /**
     * The current process name from Application.getProcessName() is sent together with the reason;
     * a failure is logged at error level.
     */
    public void appNotRespondByManually(String reason) {
        try {
            this.mService.appNotRespondByManually(Application.getProcessName(), reason);
        } catch (RemoteException e) {
            Log.e(TAG, "Trigger ANR manually failed, reason= " + reason + "\n" + e);
        }
    }

    /**
     * Static and independent of the service; it only asks the Activity whether it is in
     * multi-window mode.
     */
    public static boolean isInMultiWindowModeForSystemApp(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    /**
     * Unlike the activity path, the callback is registered with the service only while
     * isAppLockRegistered is false. If the remote call throws, the flag stays false and the next
     * registration tries again.
     */
    @SystemApi
    public void registerAppLockStateChangedListener(OnAppLockStateChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized (this.mAppLockStateChangedListeners) {
            if (!this.mAppLockStateChangedListeners.contains(listener)) {
                this.mAppLockStateChangedListeners.add(listener);
            }
            if (!this.isAppLockRegistered) {
                try {
                    this.mService.registerAppLockState(this.mAppLockObserverStub);
                    this.isAppLockRegistered = true;
                } catch (RemoteException ex) {
                    throw ex.rethrowFromSystemServer();
                }
            }
        }
    }

    @SystemApi
    public void unregisterAppLockStateChangedListener(OnAppLockStateChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized (this.mAppLockStateChangedListeners) {
            if (this.mAppLockStateChangedListeners.contains(listener)) {
                this.mAppLockStateChangedListeners.remove(listener);
                if (this.mAppLockStateChangedListeners.isEmpty() && this.isAppLockRegistered) {
                    try {
                        this.mService.unregisterAppLockState(this.mAppLockObserverStub);
                        this.isAppLockRegistered = false;
                    } catch (RemoteException ex) {
                        throw ex.rethrowFromSystemServer();
                    }
                }
            } else if (DEBUG) {
                Log.w(TAG, "The " + listener + " have been unregistered");
            }
        }
    }

    /**
     * Returns null if the remote call fails, and the failure is not logged.
     */
    @SystemApi
    public List<String> getLockedApps(int userId) {
        try {
            return this.mService.getLockedApps(userId);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Here and in removeLockedApps, unlockAppLock, lockAppLockByApp and lockAppLock, a
     * RemoteException is caught and ignored. The caller therefore cannot tell whether the change
     * reached the service.
     */
    @SystemApi
    public void addLockedApps(List<String> pkgs, int userId) {
        try {
            this.mService.addLockedApps(pkgs, userId);
        } catch (RemoteException e) {
        }
    }

    @SystemApi
    public void removeLockedApps(List<String> pkgs, int userId) {
        try {
            this.mService.removeLockedApps(pkgs, userId);
        } catch (RemoteException e) {
        }
    }

    @SystemApi
    public void unlockAppLock(int userId, String pkg) {
        try {
            this.mService.unlockAppLock(userId, pkg);
        } catch (RemoteException e) {
        }
    }

    @SystemApi
    public void lockAppLockByApp(int userId, String pkg) {
        try {
            this.mService.lockAppLockByApp(userId, pkg);
        } catch (RemoteException e) {
        }
    }

    @SystemApi
    public void lockAppLock(int userId) {
        try {
            this.mService.lockAppLock(userId);
        } catch (RemoteException e) {
        }
    }

    /**
     * Returns false if the remote call fails.
     */
    @SystemApi
    public boolean isUnlockAppLock(int userId, String pkg) {
        try {
            return this.mService.isUnlockAppLock(userId, pkg);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Returns null if the remote call fails.
     */
    @SystemApi
    public List<String> getAppLockStateSupportedKeys() {
        try {
            return this.mService.getAppLockStateSupportedKeys();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * lastActivityStates maps an activity id to the last state reported for it, stored as an
     * ActivityState ordinal. Every read and write happens while holding the
     * mActivityStateChangedListeners monitor.
     */
    private final class ActivityObserverStub extends ActivityObserverWrapper {
        private ArrayMap<Integer, Integer> lastActivityStates = new ArrayMap<>();

        /**
         * Passes the event straight to every listener and leaves the stored activity states
         * unchanged.
         */
        public void onTopResumedActivityChange(ComponentName componentName, ActivityManager.RunningTaskInfo taskInfo, boolean onTop) {
            synchronized (MotoActivityManager.this.mActivityStateChangedListeners) {
                for (OnActivityStateChangedListener listener : MotoActivityManager.this.mActivityStateChangedListeners) {
                    if (listener.getHandler() != null) {
                        listener.getHandler().post(() -> {
                            listener.onTopResumedActivityChange(componentName, taskInfo, onTop);
                        });
                    } else {
                        listener.onTopResumedActivityChange(componentName, taskInfo, onTop);
                    }
                }
            }
        }

        /**
         * The executor is chosen from the previous state before the map is updated, because the
         * transition depends on that previous state. A STOPPED event removes the entry, so the
         * next event for the same id counts as new. Example for id 7: RESUMED with no entry fires
         * started(true) and resumed(true) and stores RESUMED; a later STOPPED fires resumed(false)
         * and started(false) and removes 7.
         */
        public void onActivityStateChange(int activityId, ComponentName componentName, ActivityManager.RunningTaskInfo taskInfo, int state) {
            synchronized (MotoActivityManager.this.mActivityStateChangedListeners) {
                ActivityStateChangeExecutor executor = getActivityStateChangeExecutorLocked(activityId, componentName, state, taskInfo);
                if (isState(state, ActivityState.STOPPED)) {
                    this.lastActivityStates.remove(Integer.valueOf(activityId));
                } else {
                    this.lastActivityStates.put(Integer.valueOf(activityId), Integer.valueOf(state));
                }
                if (executor != null) {
                    for (OnActivityStateChangedListener listener : MotoActivityManager.this.mActivityStateChangedListeners) {
                        if (listener.getHandler() != null) {
                            // The posted lambda runs later on the listener's Handler, outside the
                            // list lock, using the executor captured for this event.
                            listener.getHandler().post(() -> {
                                executor.execute(listener);
                            });
                        } else {
                            // A listener without a Handler is called on the calling thread while
                            // the list lock is still held.
                            executor.execute(listener);
                        }
                    }
                }
            }
        }

        /**
         * The caller must hold the mActivityStateChangedListeners monitor; both register and
         * unregister call this inside that block.
         */
        private void clearActivityStatesLocked() {
            this.lastActivityStates.clear();
        }

        /**
         * Compares the raw int from the service with the enum's ordinal, so the service's state
         * numbers must follow ActivityState's declaration order.
         */
        private boolean isState(int lhs, ActivityState rhs) {
            return lhs == rhs.ordinal();
        }

        // Maps the transition from the last known state of the activity to the listener callbacks.
        private ActivityStateChangeExecutor getActivityStateChangeExecutorLocked(int activityId, ComponentName componentName, int state, ActivityManager.RunningTaskInfo taskInfo) {
            // First sighting: STARTED or PAUSED fires started(true), and RESUMED fires
            // started(true) and then resumed(true). Any other state, such as STOPPED, produces an
            // executor that calls nothing.
            if (!this.lastActivityStates.containsKey(Integer.valueOf(activityId))) {
                return (listener) -> {
                    if (isState(state, ActivityState.STARTED)) {
                        listener.onStartedActivityChange(componentName, taskInfo, true);
                    } else if (isState(state, ActivityState.RESUMED)) {
                        listener.onStartedActivityChange(componentName, taskInfo, true);
                        listener.onResumedActivityChange(componentName, taskInfo, true);
                    } else if (isState(state, ActivityState.PAUSED)) {
                        listener.onStartedActivityChange(componentName, taskInfo, true);
                    }
                };
            } else if (isState(this.lastActivityStates.get(Integer.valueOf(activityId)).intValue(), ActivityState.STARTED) || isState(this.lastActivityStates.get(Integer.valueOf(activityId)).intValue(), ActivityState.PAUSED)) {
                // The previous state was STARTED or PAUSED: STOPPED fires started(false) and
                // RESUMED fires resumed(true). Any other new state fires nothing.
                return (listener) -> {
                    if (isState(state, ActivityState.STOPPED)) {
                        listener.onStartedActivityChange(componentName, taskInfo, false);
                    } else if (isState(state, ActivityState.RESUMED)) {
                        listener.onResumedActivityChange(componentName, taskInfo, true);
                    }
                };
            } else if (isState(this.lastActivityStates.get(Integer.valueOf(activityId)).intValue(), ActivityState.RESUMED)) {
                // The previous state was RESUMED: STOPPED, STARTED or PAUSED each fire
                // resumed(false), and STOPPED also fires started(false). A repeated RESUMED fires
                // nothing.
                return (listener) -> {
                    if (isState(state, ActivityState.STOPPED)) {
                        listener.onResumedActivityChange(componentName, taskInfo, false);
                        listener.onStartedActivityChange(componentName, taskInfo, false);
                    } else if (isState(state, ActivityState.STARTED)) {
                        listener.onResumedActivityChange(componentName, taskInfo, false);
                    } else if (isState(state, ActivityState.PAUSED)) {
                        listener.onResumedActivityChange(componentName, taskInfo, false);
                    }
                };
            } else {
                // Every state except STOPPED gets stored. A stored value other than STARTED,
                // PAUSED or RESUMED therefore makes the next event for that activity throw here,
                // inside the listener-list lock.
                throw new RuntimeException(this.lastActivityStates.get(Integer.valueOf(activityId)) + " isn't supported");
            }
        }
    }

    /**
     * Holds the callback sequence chosen once per event, which is then applied to each listener in
     * turn.
     */
    private interface ActivityStateChangeExecutor {
        void execute(OnActivityStateChangedListener onActivityStateChangedListener);
    }

    /**
     * All callbacks default to no-ops, so an implementation overrides only the ones it needs.
     */
    public interface OnActivityStateChangedListener {
        default void onTopResumedActivityChange(ComponentName componentName, ActivityManager.RunningTaskInfo taskInfo, boolean onTop) {
        }

        default void onResumedActivityChange(ComponentName componentName, ActivityManager.RunningTaskInfo taskInfo, boolean resumed) {
        }

        default void onStartedActivityChange(ComponentName componentName, ActivityManager.RunningTaskInfo taskInfo, boolean started) {
        }

        /**
         * Returning null means callbacks run directly on the dispatching thread while the
         * listener-list lock is held.
         */
        Handler getHandler();
    }

    @SystemApi
    public interface OnAppLockStateChangeListener {
        Handler getHandler();

        default void sendResult(Bundle result) {
        }
    }

    /**
     * The same Bundle instance is passed to every listener, whether directly or through a posted
     * lambda.
     */
    private class AppLockObserverStub extends IRemoteCallback.Stub {
        private AppLockObserverStub() {
        }

        @Override
        public void sendResult(Bundle data) {
            synchronized (MotoActivityManager.this.mAppLockStateChangedListeners) {
                for (OnAppLockStateChangeListener listener : MotoActivityManager.this.mAppLockStateChangedListeners) {
                    if (listener.getHandler() != null) {
                        listener.getHandler().post(() -> {
                            listener.sendResult(data);
                        });
                    } else {
                        listener.sendResult(data);
                    }
                }
            }
        }
    }
}
