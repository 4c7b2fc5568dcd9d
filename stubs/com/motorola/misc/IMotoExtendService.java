package com.motorola.misc;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.RegionSampleCallbackWrapper;
import android.view.SurfaceControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hidden com.motorola.misc.IMotoExtendService of the Motorola framework (the
 * "moto_extend_service" binder): only the methods that
 * motorola.core_services.misc.MotoExtendManager calls. It answers as a device without the
 * Motorola extras: no waterfall packages, no game mode abilities, nothing supported.
 */
public interface IMotoExtendService {
    /**
     * NONE relies on the defaults below: false for each boolean, nothing done for each void, and a
     * new empty array or list from each getter call, never null.
     */
    IMotoExtendService NONE = new IMotoExtendService() {
    };

    default boolean enableButtonTouchEventMap(String buttonTouchEventMap, IBinder token) throws RemoteException {
        return false;
    }

    default String[] getWaterfallChangedPackages() throws RemoteException {
        return new String[0];
    }

    default boolean addWaterfallChangedPackage(String packageName) throws RemoteException {
        return false;
    }

    default boolean removeWaterfallChangedPackage(String packageName) throws RemoteException {
        return false;
    }

    default boolean setWaterfallChangedPackages(String[] packageNames) throws RemoteException {
        return false;
    }

    default void registerWaterfallObserver(IBinder observer) throws RemoteException {
    }

    default void unRegisterWaterfallObserver(IBinder observer) throws RemoteException {
    }

    default boolean setPowerOffAlarm(long triggerAtTime) throws RemoteException {
        return false;
    }

    default void setGameModeState(boolean state, Bundle options, IBinder token) throws RemoteException {
    }

    default void switchInputMethod(String imeId, int id) throws RemoteException {
    }

    default void setSamplingDetectionListener(RegionSampleCallbackWrapper listener, int displayId, SurfaceControl stopLayer, Rect samplingArea) throws RemoteException {
    }

    default void removeSamplingDetectionListener() throws RemoteException {
    }

    default boolean isMotoSxfSupported(String packageName) throws RemoteException {
        return false;
    }

    default boolean isTouchEnhanceSupported(String packageName) throws RemoteException {
        return false;
    }

    default boolean isDisplayEnhanceSupported(String packageName) throws RemoteException {
        return false;
    }

    default List<String> getGameModeStateAbilities() throws RemoteException {
        return new ArrayList<>();
    }
}
