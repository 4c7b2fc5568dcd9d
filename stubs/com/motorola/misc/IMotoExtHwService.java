/*
 * Every method is a default, so NONE, an empty implementation, answers false to each support or
 * set query and does nothing for the rest. No method here throws RemoteException.
 */
package com.motorola.misc;

import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.RemoteException;

/**
 * Stand-in for the hidden com.motorola.misc.IMotoExtHwService of the Motorola framework (the
 * "moto_ext_hw_service" binder): only the methods that
 * motorola.core_services.misc.MotoExtHwManager calls. It answers as hardware without the Motorola
 * extras: nothing is supported, settings are dropped, and no dock is present.
 */
public interface IMotoExtHwService {
    IMotoExtHwService NONE = new IMotoExtHwService() {
    };

    default void setMotoRearLight(String cmd, int action, int[] command, IBinder token) throws RemoteException {
    }

    default boolean isCornerSuppressionSupported() throws RemoteException {
        return false;
    }

    default boolean isCornerSuppressionAreaResizeSupported() throws RemoteException {
        return false;
    }

    default void setCornerSuppression(int mode, int priority, String packageName, IBinder token) throws RemoteException {
    }

    default void disableGripSuppress(int edge, int leftY0, int leftY1, int rightY0, int rightY1, String packageName, IBinder token) throws RemoteException {
    }

    default void setWaterfallDisplayHoldDistance(float distance, IBinder token) throws RemoteException {
    }

    default void setWaterfallDisplayGripSuppressionDistance(int suppress, IBinder token) throws RemoteException {
    }

    default void enableStylusPalm(int enable, String packageName, IBinder token) throws RemoteException {
    }

    default boolean isIncreaseTouchSensitivitySupported() throws RemoteException {
        return false;
    }

    default boolean isTapWakeSupported(int mode) throws RemoteException {
        return false;
    }

    default boolean isCliTapWakeSupported(int mode) throws RemoteException {
        return false;
    }

    default boolean isStylusSwitchSupport() throws RemoteException {
        return false;
    }

    default void setStylusUseState(int enable) throws RemoteException {
    }

    default void registerDisplayTouchCallback(IBinder token) throws RemoteException {
    }

    default void unregisterDisplayTouchCallback(IBinder token) throws RemoteException {
    }

    default void notifyMotBiometricFingerprint(int event, String packageName) throws RemoteException {
    }

    default boolean isWlcDockSupported() throws RemoteException {
        return false;
    }

    default boolean setWlcDockFanSpeedMode(int fanSpeed) throws RemoteException {
        return false;
    }

    default boolean setWlcDockLightMode(int lightLevel) throws RemoteException {
        return false;
    }

    default void registerWlcDockCallback(IRemoteCallback callback) throws RemoteException {
    }

    default void unregisterWlcDockCallback(IRemoteCallback callback) throws RemoteException {
    }
}
