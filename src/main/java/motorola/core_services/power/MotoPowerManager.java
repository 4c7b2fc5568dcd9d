/*
 * Client-side wrapper around a power service binder that exposes screen dim and off controls,
 * wireless power share state and control, stylus queries, and the intent action and integer
 * constants behind them. One shared instance, created lazily, holds the context and the service
 * handle. Callers register a WirelessPowerShareCallback together with a Handler; the map that
 * pairs them is guarded by its own lock and is shared by registration, unregistration and event
 * dispatch. A single binder stub is attached to the service when the first callback is added and
 * detached when the last one is removed, and it fans each service event out to every registered
 * callback. Most service calls turn a RemoteException into a runtime exception, while the quick
 * dim and quick off setters drop it.
 */
package motorola.core_services.power;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import motorola.framework.os.IPowerManager;
import android.os.IWirelessPowerShareCallback;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Slog;

import com.android.internal.util.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains Motorola specific functions
 * @hide
**/
public class MotoPowerManager {
    /**
     * Tag for the verbose logs written on registration, unregistration and every dispatched event.
     */
    private static final String TAG = MotoPowerManager.class.getSimpleName();

    /**
     * Action strings kept in public constants and also returned verbatim by the getConstantString_
     * accessors below.
     */
    public static final String ACTION_SCREEN_PRE_DIM = "com.motorola.server.power.ACTION_SCREEN_PRE_DIM";
    public static final String ACTION_SCREEN_DIM = "com.motorola.server.power.ACTION_SCREEN_DIM";
    public static final String ACTION_SCREEN_BRIGHT = "com.motorola.server.power.ACTION_SCREEN_BRIGHT";

    public static final String ACTION_SCREEN_OFF_REASON = "com.motorola.server.power.ACTION_SCREEN_OFF_REASON";
    public static final String EXTRA_SCREEN_OFF_REASON = "com.motorola.server.power.EXTRA_SCREEN_OFF_REASON";

    /**
     * Set by getInstance on its first call and never cleared, so every later caller shares that
     * one object.
     */
    private static MotoPowerManager sInstance;

    private final Context mContext;
    private final IPowerManager mService;

    /**
     * Pairs each registered callback with the Handler it asked to be called on. The map itself is
     * the lock object for registration, unregistration and event fan-out, so those three never
     * interleave.
     */
    private final ArrayMap<WirelessPowerShareCallback, Handler> mWirelessPowerShareCallbackMap =
            new ArrayMap<>();

    /**
     * One stub serves all registrations; it is attached to the service only while the map is
     * non-empty, so the service sees at most one listener from this process.
     */
    private final IWirelessPowerShareCallback iWirelessPowerShareCallback =
            new IWirelessPowerShareCallback.Stub() {
                @Override
                public void onStateChanged(int state) {
                    // Clears the binder calling identity for the duration of the dispatch, so work
                    // done here runs as this process rather than as the remote caller; the finally
                    // block restores it even if a callback throws.
                    final long token = Binder.clearCallingIdentity();
                    try {
                        synchronized (mWirelessPowerShareCallbackMap) {
                            // Walks the map by index from the last entry down to zero, reading key
                            // and value at the same index while holding the lock.
                            for (int i = mWirelessPowerShareCallbackMap.size() - 1; i >= 0; i--) {
                                final WirelessPowerShareCallback callback = mWirelessPowerShareCallbackMap.keyAt(i);
                                final Handler handler = mWirelessPowerShareCallbackMap.valueAt(i);
                                // The null check only guards the log line; dispatch below happens
                                // whether or not a context is present.
                                if (mContext != null) {
                                    Slog.v(TAG, "onStateChanged callback = " + callback + " state=" + state
                                            + " to (" + mContext.getOpPackageName() + ")");
                                }
                                // Posting to the stored Handler runs the callback on the thread
                                // the caller chose at registration time, not on the binder thread;
                                // the lambda captures the state value of this event.
                                handler.post(() -> callback.onStateChanged(state));
                            }
                        }
                    } finally {
                        Binder.restoreCallingIdentity(token);
                    }
                }

                @Override
                public void onAvailabilityChanged(boolean avail) {
                    final long token = Binder.clearCallingIdentity();
                    try {
                        synchronized (mWirelessPowerShareCallbackMap) {
                            for (int i = mWirelessPowerShareCallbackMap.size() - 1; i >= 0; i--) {
                                final WirelessPowerShareCallback callback = mWirelessPowerShareCallbackMap.keyAt(i);
                                final Handler handler = mWirelessPowerShareCallbackMap.valueAt(i);
                                if (mContext != null) {
                                    Slog.v(TAG, "onAvailabilityChanged callback = " + callback + " avail=" + avail
                                            + " to (" + mContext.getOpPackageName() + ")");
                                }
                                // A true flag maps to onAvailable and false to onUnavailable;
                                // onStateChanged is not called for availability events.
                                if (avail) {
                                    handler.post(() -> callback.onAvailable());
                                } else {
                                    handler.post(() -> callback.onUnavailable());
                                }
                            }
                        }
                    } finally {
                        Binder.restoreCallingIdentity(token);
                    }
                }

                @Override
                public void onStylusStatusChanged(int status) {
                    final long token = Binder.clearCallingIdentity();
                    try {
                        synchronized (mWirelessPowerShareCallbackMap) {
                            for (int i = mWirelessPowerShareCallbackMap.size() - 1; i >= 0; i--) {
                                final MotoPowerManager.WirelessPowerShareCallback callback =
                                        mWirelessPowerShareCallbackMap.keyAt(i);
                                final Handler handler = mWirelessPowerShareCallbackMap.valueAt(i);
                                if (mContext != null) {
                                    Slog.v(TAG, "onStylusStatusChanged callback = " + callback + " status=" + status
                                            + " to (" + mContext.getOpPackageName() + ")");
                                }
                                // Stylus events are delivered directly on the thread that received
                                // the binder call, while the map lock is held, so a slow callback
                                // delays the remaining callbacks and blocks registration and
                                // unregistration until it returns.
                                callback.onStylusStatusChanged(status);
                            }
                        }
                    } finally {
                        Binder.restoreCallingIdentity(token);
                    }
                }

                @Override
                public void onStylusError(int err) {
                    final long token = Binder.clearCallingIdentity();
                    try {
                        synchronized (mWirelessPowerShareCallbackMap) {
                            for (int i = mWirelessPowerShareCallbackMap.size() - 1; i >= 0; i--) {
                                final MotoPowerManager.WirelessPowerShareCallback callback =
                                        mWirelessPowerShareCallbackMap.keyAt(i);
                                final Handler handler = mWirelessPowerShareCallbackMap.valueAt(i);
                                if (mContext != null) {
                                    Slog.v(TAG, "onStylusError callback = " + callback + " err=" + err
                                            + " to (" + mContext.getOpPackageName() + ")");
                                }
                                // Delivered the same direct way as the stylus status event above.
                                callback.onStylusError(err);
                            }
                        }
                    } finally {
                        Binder.restoreCallingIdentity(token);
                    }
                }

                @Override
                public void onStylusBatteryChanged(int batteryLevel) {
                    final long token = Binder.clearCallingIdentity();
                    try {
                        synchronized (mWirelessPowerShareCallbackMap) {
                            for (int i = mWirelessPowerShareCallbackMap.size() - 1; i >= 0; i--) {
                                final MotoPowerManager.WirelessPowerShareCallback callback =
                                        mWirelessPowerShareCallbackMap.keyAt(i);
                                final Handler handler = mWirelessPowerShareCallbackMap.valueAt(i);
                                if (mContext != null) {
                                    Slog.v(TAG, "onStylusBatteryChanged callback = " + callback + " batteryLevel=" + batteryLevel
                                            + " to (" + mContext.getOpPackageName() + ")");
                                }
                                // Delivered the same direct way; the battery level is passed
                                // through unchanged.
                                callback.onStylusBatteryChanged(batteryLevel);
                            }
                        }
                    } finally {
                        Binder.restoreCallingIdentity(token);
                    }
                }
    };


    /** @hide */
    public static MotoPowerManager getInstance(Context context) {
        // The context passed on the first call is the one kept; contexts passed on later calls are
        // ignored.
        if (sInstance == null) {
            sInstance = new MotoPowerManager(context);
        }
        return sInstance;
    }

    /**
     * Creates a new instance.
     *
     * @param context The context.
     * @hide
     */
    private MotoPowerManager(Context context) {
        mContext = context;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The service handle comes from the static getService lookup rather than from the context,
        // and it is stored for every later call.
        mService = IPowerManager.getService();
    }

    /** @hide */
    public static String getConstantString_ACTION_SCREEN_PRE_DIM() { return ACTION_SCREEN_PRE_DIM; }

    /** @hide */
    public static String getConstantString_ACTION_SCREEN_DIM() { return ACTION_SCREEN_DIM; }

    /** @hide */
    public static String getConstantString_ACTION_SCREEN_BRIGHT() { return ACTION_SCREEN_BRIGHT; }

    /** @hide */
    public static String getConstantString_ACTION_SCREEN_OFF_REASON() { return ACTION_SCREEN_OFF_REASON; }

    /** @hide */
    public static String getConstantString_EXTRA_SCREEN_OFF_REASON() { return EXTRA_SCREEN_OFF_REASON; }

    /**
     * Values of the WirelessPowerShareState annotation, the range that getWirelessPowerShareState
     * and onStateChanged are annotated with.
     */
    public static final int WIRELESS_POWER_SHARE_STATE_OFF = 0;
    public static final int WIRELESS_POWER_SHARE_STATE_PEER_WAITING = 1;
    public static final int WIRELESS_POWER_SHARE_STATE_PEER_CONNECTED = 2;
    public static final int WIRELESS_POWER_SHARE_STATE_POWER_TRANSFER = 3;

    /**
     * Source retention makes this annotation a compile-time marker on int values only; it is not
     * present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WirelessPowerShareState {}

    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_STATE_OFF() { return WIRELESS_POWER_SHARE_STATE_OFF; }

    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_STATE_PEER_WAITING() { return WIRELESS_POWER_SHARE_STATE_PEER_WAITING; }

    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_STATE_PEER_CONNECTED() { return WIRELESS_POWER_SHARE_STATE_PEER_CONNECTED; }

    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_STATE_POWER_TRANSFER() { return WIRELESS_POWER_SHARE_STATE_POWER_TRANSFER; }

    /**
     * Zero means success and the errors are negative; register posts ERROR_HW_NOT_PRESENT to
     * onError when the hardware feature is missing.
     */
    public static final int WIRELESS_POWER_SHARE_SUCCESS = 0;
    public static final int WIRELESS_POWER_SHARE_ERROR_NOT_AVAILABLE = -1;
    public static final int WIRELESS_POWER_SHARE_ERROR_HW_NOT_PRESENT = -2;
    public static final int WIRELESS_POWER_SHARE_ERROR_UNKNOWN = -3;


    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_SUCCESS() { return WIRELESS_POWER_SHARE_SUCCESS; }
    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_ERROR_NOT_AVAILABLE() { return WIRELESS_POWER_SHARE_ERROR_NOT_AVAILABLE; }
    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_ERROR_HW_NOT_PRESENT() { return WIRELESS_POWER_SHARE_ERROR_HW_NOT_PRESENT; }
    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_ERROR_UNKNOWN() { return WIRELESS_POWER_SHARE_ERROR_UNKNOWN; }


    /**
     * Reason codes that getLastWirelessPowerShareUnavailReason is annotated to return.
     */
    public static final int WIRELESS_POWER_SHARE_UNAVAIL_REASON_UNKNOWN = 0;
    public static final int WIRELESS_POWER_SHARE_UNAVAIL_REASON_POWER_SAVER = 1;
    public static final int WIRELESS_POWER_SHARE_UNAVAIL_REASON_BATTERY_LOW = 2;
    public static final int WIRELESS_POWER_SHARE_UNAVAIL_REASON_TEMPERATURE_HIGH = 3;
    public static final int WIRELESS_POWER_SHARE_UNAVAIL_REASON_WIRELESS_POWER_RECEIVING = 4;
    public static final int WIRELESS_POWER_SHARE_UNAVAIL_REASON_HW_UNAVAILABLE = 5;
    public static final int WIRELESS_POWER_SHARE_UNAVAIL_REASON_USB_PORT_POWER_ROLE_SOURCE = 6;

    /**
     * Like the state annotation, retained only in source to mark which ints are reason codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WirelessPowerShareUnavailReason {}

    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_UNKNOWN() { return WIRELESS_POWER_SHARE_UNAVAIL_REASON_UNKNOWN; }
    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_POWER_SAVER() { return WIRELESS_POWER_SHARE_UNAVAIL_REASON_POWER_SAVER; }
    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_BATTERY_LOW() { return WIRELESS_POWER_SHARE_UNAVAIL_REASON_BATTERY_LOW; }
    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_TEMPERATURE_HIGH() { return WIRELESS_POWER_SHARE_UNAVAIL_REASON_TEMPERATURE_HIGH; }
    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_WIRELESS_POWER_RECEIVING() { return WIRELESS_POWER_SHARE_UNAVAIL_REASON_WIRELESS_POWER_RECEIVING; }
    /** @hide */
    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_HW_UNAVAILABLE() { return WIRELESS_POWER_SHARE_UNAVAIL_REASON_HW_UNAVAILABLE; }

    /** @hide */
    public void setQuickDim(int durationMillis) {
        // A RemoteException is swallowed here, so the caller gets no signal that the request did
        // not reach the service.
        try {
            mService.setQuickDim(durationMillis);
        } catch (RemoteException e) {
            // Swallow it
        }
    }

    /** @hide */
    public void setQuickOff(float brightness) {
        // Same handling as setQuickDim: the brightness value is passed through and a
        // RemoteException is dropped silently.
        try {
            mService.setQuickOff(brightness);
        } catch (RemoteException e) {
            // Swallow it
        }
    }

    /** @hide */
    public int setWirelessPowerShare(boolean enable) {
        // Returns the service's int result unchanged. rethrowFromSystemServer returns a runtime
        // exception, and throwing it lets the method compile without a return value on that path.
        try {
            return mService.setWirelessPowerShare(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    @WirelessPowerShareState
    public int getWirelessPowerShareState() {
        try {
            return mService.getWirelessPowerShareState();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    @WirelessPowerShareUnavailReason
    public int getLastWirelessPowerShareUnavailReason() {
        try {
            return mService.getLastWirelessPowerShareUnavailReason();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Only the last three methods have empty default bodies, so an implementer must supply
     * onError, onAvailable, onUnavailable and onStateChanged but may ignore stylus events.
     */
    public interface WirelessPowerShareCallback {

        /**
         * Called when wireless power share reports an error.
         * @param reason Indicates why wireless power share is not available.
         */
        void onError(int reason);

        /**
         * Called when Wireless Power Share is available
         */
        void onAvailable();

        /**
         * Called when Wireless Power Share is unavailable
         */
        void onUnavailable();

        /**
         * Called when state changes. See MotoPowerManager.WIRELESS_POWER_SHARE_STATE_* for
         * the possible states.
         */
        void onStateChanged(@MotoPowerManager.WirelessPowerShareState int state);
        
        /**
         * Empty by default; called directly on the binder thread by the stub rather than posted to
         * the Handler.
         */
        default void onStylusStatusChanged(int status) {}

        default void onStylusError(int err) {}

        default void onStylusBatteryChanged(int batteryLevel) {}
    }

    /**
     * Register a WirelessPowerShareCallback.
     *
     * @param callback the WirelessPowerShareCallback object
     * @param handler the handler object on which the callback will be called
     */
    /** @hide */
    public void registerWirelessPowerShareCallback(WirelessPowerShareCallback callback,
                                      Handler handler) {
        // Both arguments are checked before the lock is taken, so a null never enters the map.
        Preconditions.checkNotNull(callback);
        Preconditions.checkNotNull(handler);
        synchronized (mWirelessPowerShareCallbackMap) {
            // A missing hardware feature only posts an error to the callback; registration still
            // goes on and the callback is added to the map.
            if (!hasFeatureWirelessPowerShare()) {
                handler.post(() -> callback.onError(WIRELESS_POWER_SHARE_ERROR_HW_NOT_PRESENT));
            }

            if (mContext != null) {
                Slog.v(TAG, "registerWirelessPowerShareCallback callback = " + callback
                        + " by (" + mContext.getOpPackageName() + ")");
            }

            // Runs inside the same lock so the empty-to-non-empty check and the service attach
            // happen atomically with respect to other registrations.
            addWirelessPowerShareCallbackLocked(callback, handler);
        }
    }

    /**
     * Unregisters a WirelessPowerShareCallback that was previously registered through
     * {@link #registerWirelessPowerShareCallback}.
     *
     * @param callback the WirelessPowerShareCallback to unregister.
     */
    /** @hide */
    public void unregisterWirelessPowerShareCallback(
            WirelessPowerShareCallback callback) {
        // Only the callback is needed to unregister, since it is the map key.
        Preconditions.checkNotNull(callback);
        synchronized (mWirelessPowerShareCallbackMap) {
            if (mContext != null) {
                Slog.v(TAG, "unregisterWirelessPowerShareCallback callback = " + callback
                    + " by (" + mContext.getOpPackageName() + ")");
            }

            // Runs inside the lock so the non-empty-to-empty check and the service detach cannot
            // race with a concurrent registration.
            removeWirelessPowerShareCallbackLocked(callback);
        }
    }

    private void addWirelessPowerShareCallbackLocked(WirelessPowerShareCallback callback, Handler handler) {
        // A callback already in the map is rejected with an exception; for a duplicate with the
        // feature missing, the onError post above has already been queued by then.
        Preconditions.checkArgument(!mWirelessPowerShareCallbackMap.containsKey(callback),
                        "Callback already registered: " + callback);
        // Despite its name, this flag is true when the map was empty before the put, meaning this
        // is the first registration.
        final boolean oldListenerAdded = mWirelessPowerShareCallbackMap.isEmpty();
        mWirelessPowerShareCallbackMap.put(callback, handler);
        // After a put the map cannot be empty, so this branch reduces to a first registration. For
        // example, going from 0 to 1 entries attaches the stub to the service, while going from 1
        // to 2 takes the else branch.
        if (oldListenerAdded && !mWirelessPowerShareCallbackMap.isEmpty()) {
            // First listener was added
            try {
                // Attaching the shared stub here is what starts service events flowing to all
                // callbacks in the map.
                mService.addWirelessPowerShareCallback(iWirelessPowerShareCallback);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        } else if (!oldListenerAdded) {
            // Return the state immediately, if listener has been added before
            final int state = getWirelessPowerShareState();
            final boolean avail = (state != WIRELESS_POWER_SHARE_ERROR_NOT_AVAILABLE);
            // A later registrant is sent the current state at once, fetched by a blocking service
            // call, followed by an availability event; the first registrant gets no immediate
            // state and only hears future events.
            handler.post(() -> callback.onStateChanged(state));
            if (avail) {
                handler.post(() -> callback.onAvailable());
            } else {
                handler.post(() -> callback.onUnavailable());
            }
        }
    }

    private void removeWirelessPowerShareCallbackLocked(WirelessPowerShareCallback callback) {
        // Records whether the map had entries so the service is detached only on the transition
        // from non-empty to empty.
        final boolean hadListeners = !mWirelessPowerShareCallbackMap.isEmpty();
        // Removing a callback that was never registered leaves the map unchanged and, if it was
        // already empty, triggers no service call.
        mWirelessPowerShareCallbackMap.remove(callback);
        // For example, going from 2 entries to 1 keeps the stub attached, and going from 1 to 0
        // detaches it.
        if (hadListeners && mWirelessPowerShareCallbackMap.isEmpty()) {
            try {
                mService.removeWirelessPowerShareCallback(iWirelessPowerShareCallback);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    private boolean hasFeatureWirelessPowerShare() {
        // Asks PackageManager whether the device declares the wireless power share system feature;
        // this reads mContext without a null check, unlike the logging paths.
        return mContext.getPackageManager()
            .hasSystemFeature("com.motorola.hardware.wireless_power_share");
    }


    /** @hide */
    public int getStylusId() {
        try {
            // Stylus queries pass straight through to the service and convert a RemoteException
            // into a runtime exception.
            return mService.getStylusId();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public int[] getStylusMac() {
        try {
            // Returns the array the service hands back, without reshaping it.
            return mService.getStylusMac();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public int getStylusBattery() {
        // Returns the service's battery value unchanged.
        try {
            return mService.getStylusBattery();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public int getStylusStatus() {
        // Returns the service's status value unchanged.
        try {
            return mService.getStylusStatus();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public int setStylusAttach(int online) {
        try {
            // Sends the attach flag to the service and returns its int result unchanged.
            return mService.setStylusAttach(online);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public void setStylusBattery(int battery) {
        try {
            // Pushes a battery value to the service; unlike the quick setters above, a
            // RemoteException here is rethrown.
            mService.setStylusBattery(battery);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }
}
