/*
 * An interface whose getService() hands back one shared instance, NONE, made only of the default
 * methods: each query gives false or an empty list, and each setter, lock or registration call
 * does nothing, so NONE never throws RemoteException.
 */
package motorola.framework.app;

import android.app.ActivityObserverWrapper;
import android.os.IRemoteCallback;
import android.os.RemoteException;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Motorola build of the hidden android.app.IActivityManager (as returned by its
 * ActivityManager.getService()): only the Motorola-only methods that
 * motorola.core_services.activity.MotoActivityManager calls. It answers as a device without those
 * features: nothing is forced full screen, no app is locked, and registrations are dropped.
 */
public interface IActivityManager {
    IActivityManager NONE = new IActivityManager() {
    };

    static IActivityManager getService() {
        return NONE;
    }

    default boolean isForcedImmersiveFullScreen(int displayId, String packageName) throws RemoteException {
        return false;
    }

    default List<String> getDesktopRestartModeByPackages(List<String> packages) throws RemoteException {
        return Collections.emptyList();
    }

    default void setDesktopRestartModeByPackages(List<String> packages, List<String> modes) throws RemoteException {
    }

    default void enableForcedImmersiveFullScreen(List<String> packageList) throws RemoteException {
    }

    default void disableForcedImmersiveFullScreen(List<String> packageList) throws RemoteException {
    }

    default List<String> getPackagesOfForceImmersiveFullScreen() throws RemoteException {
        return Collections.emptyList();
    }

    default List<String> getForceImmersiveFullScreenBlackList() throws RemoteException {
        return Collections.emptyList();
    }

    default void registerActivityObserver(ActivityObserverWrapper observer, List<String> packages) throws RemoteException {
    }

    default void unregisterActivityObserver(ActivityObserverWrapper observer) throws RemoteException {
    }

    default void appNotRespondByManually(String processName, String reason) throws RemoteException {
    }

    default void registerAppLockState(IRemoteCallback callback) throws RemoteException {
    }

    default void unregisterAppLockState(IRemoteCallback callback) throws RemoteException {
    }

    default List<String> getLockedApps(int userId) throws RemoteException {
        return Collections.emptyList();
    }

    default void addLockedApps(List<String> packages, int userId) throws RemoteException {
    }

    default void removeLockedApps(List<String> packages, int userId) throws RemoteException {
    }

    default void unlockAppLock(int userId, String packageName) throws RemoteException {
    }

    default void lockAppLockByApp(int userId, String packageName) throws RemoteException {
    }

    default void lockAppLock(int userId) throws RemoteException {
    }

    default boolean isUnlockAppLock(int userId, String packageName) throws RemoteException {
        return false;
    }

    default List<String> getAppLockStateSupportedKeys() throws RemoteException {
        return Collections.emptyList();
    }
}
