package motorola.core_services.misc;

import android.annotation.SystemApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.misc.IMotoExtHwService;
import com.motorola.misc.MotoExtHwManagerCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides access to the ext hardware service.
 * <p>
 *
 * @hide
 */
public class MotoExtHwManager {
    private static final String TAG = MotoExtHwManager.class.getSimpleName();

    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    public static final int TOUCH_SINGLE_TAP_TO_WAKE_MODE_ON = 33;

    public static final int TOUCH_SINGLE_TAP_TO_WAKE_MODE_OFF = 32;

    public static final int TOUCH_SINGLE_TAP_TO_WAKE_MODE = 2;

    public static final int TOUCH_DOUBLE_TAP_TO_WAKE_MODE_ON = 49;

    public static final int TOUCH_DOUBLE_TAP_TO_WAKE_MODE_OFF = 48;

    public static final int TOUCH_DOUBLE_TAP_TO_WAKE_MODE = 4;

    public static final int TOUCH_ZERO_TAP_TO_WAKE_MODE_ON = 17;

    public static final int TOUCH_ZERO_TAP_TO_WAKE_MODE_OFF = 16;

    public static final int TOUCH_ZERO_TAP_TO_WAKE_MODE = 1;

    public static final int CORNER_SUPPRESSION_MODE_DISABLE = 0;

    public static final int CORNER_SUPPRESSION_MODE_ENABLE = 1;

    public static final int CORNER_SUPPRESSION_MODE_SMALL_ENABLE = 2;

    public static final int CORNER_SUPPRESSION_MODE_INVALID = -1;

    public static final int CORNER_SUPPRESSION_PRIORITY_APP = 100;

    public static final int CORNER_SUPPRESSION_PRIORITY_GLOBAL = 50;

    public static final int CORNER_SUPPRESSION_PRIORITY_DEFAULT = 0;

    public static final int TOUCH_SENSITIVITY_INCREASING_MODE_ENABLE = 1;

    public static final int TOUCH_SENSITIVITY_INCREASING_MODE_DISABLE = 0;

    public static final int TOUCH_SENSITIVITY_INCREASING_TYPE_PROTECTOR = 0;

    public static final int TOUCH_SENSITIVITY_INCREASING_TYPE_FOLIO = 16;

    public static final int WLC_VALUE_INVALID = -1;

    public static final String WLC_MODULE_NAME = "wlc";
    public static final String WLC_CALLBACK_POWER = "wlcPowerCallback";
    public static final String WLC_CALLBACK_STATUS = "wlcStatusCallback";
    public static final String WLC_KEY_TYPE = "wlc_type";
    public static final String WLC_KEY_CAPACITY = "wlc_capacity";
    public static final String WLC_KEY_STATUS = "wlc_status";

    private static MotoExtHwManager sInstance;
    private final Context mContext;
    private final IMotoExtHwService mService;

    /**
     * Callback interface for grip state changes.
     *
     * @see MotoExtHwManager#registerDisplayTouchCallback(DisplayTouchCallback)
     */
    public interface DisplayTouchCallback{
        /**
         * Implement this method to choose where the callback runs.
         *
         * @return If non-null, in the specified Handler to execute the callback;
         * otherwise, the callback will be executed in the calling thread.
         */
        public Handler getHandler();

        /**
         * Called when the grip state changes.
         *
         * @param edge Reported gripping state.
         */
        public void onHoldGripChange(int edge);
    }

    /**
     * Wireless Charge Manager callback.
     *
     */
    @SystemApi()
    public interface WlcDockCallback{
        /**
         * Implement this method to choose where the callback runs.
         *
         * @return If non-null, in the specified Handler to execute the callback;
         * otherwise, the callback will be executed in the calling thread.
         */
        public Handler getHandler();

        /**
         * Called when the wireless charging power changes.
         *
         * @param type
         * @param power
         */
        public void onWlcPowerChanged(int type, int power);

        /**
         * Called when the wireless charging status changes.
         *
         * @param status
         */
        public void onWlcStatusChanged(int status);
    }

    public static final class RemoteCallback extends IRemoteCallback.Stub {
        public static final String CALLBACK_KEY_MODULE_NAME = "callback_module";
        public static final String CALLBACK_KEY_METHOD_NAME = "callback_method";

        private static final String CALLBACK_MODULE_NAME_DISPLAY_TOUCH = "DisplayTouchCallback";

        private ArrayList<DisplayTouchCallback> mDisplayTouchCallbacks =
                                                              new ArrayList<DisplayTouchCallback>();
        /**
         * This list is copy-on-write, so dispatch iterates a snapshot without locking and a
         * callback may safely register or unregister itself while being called.
         */
        private final CopyOnWriteArrayList<WlcDockCallback> mWlcDockCallbacks =
                new CopyOnWriteArrayList<>();

        @Override
        public void sendResult(final Bundle data) {
            // A bundle with no module name, or an empty one, is dropped before any callback is
            // reached.
            final String module = data.getString(CALLBACK_KEY_MODULE_NAME);
            if(TextUtils.isEmpty(module)) {
                Log.w(TAG, "wrong remote callback module:" + data);
                return;
            }

            if(CALLBACK_MODULE_NAME_DISPLAY_TOUCH.equals(module)) {
               // Dispatch holds the same lock as register and unregister and walks a copy of the
               // list, so a callback that adds or removes itself does not disturb the walk.
               // Callbacks without a handler run under this lock on the binder thread, so they
               // must not call register or unregister from another thread and wait on it.
               synchronized(mDisplayTouchCallbacks) {
                   for (final DisplayTouchCallback callback :
                           new ArrayList<DisplayTouchCallback>(mDisplayTouchCallbacks)) {
                       // A missing or unknown method name is the same for every callback, so the
                       // loop stops at the first failure instead of logging the same warning once
                       // per listener.
                       if (!dispatchDisplayTouchCallback(data, callback)) {
                           break;
                       }
                   }
               }
            }  else if (WLC_MODULE_NAME.equals(module)) {
                // Any WLC method name other than the power and status names is dropped without a
                // log line.
                String type = data.getString(CALLBACK_KEY_METHOD_NAME);
                if (WLC_CALLBACK_POWER.equals(type)) {
                    for (WlcDockCallback cb : mWlcDockCallbacks) {
                        dispatchWlcPowerCallback(data, cb);
                    }
                } else if (WLC_CALLBACK_STATUS.equals(type)) {
                    for (WlcDockCallback cb : mWlcDockCallbacks) {
                        dispatchWlcStatusCallback(data, cb);
                    }
                }
            }  else {
                Log.w(TAG, "unknown remote callback module:" + data);
            }
        }

        /**
         * Dispatch display touch callback
         *
         */
        private final boolean dispatchDisplayTouchCallback(final Bundle data,
                                        final DisplayTouchCallback callback) {
            String method = data.getString(CALLBACK_KEY_METHOD_NAME);
            if(TextUtils.isEmpty(method)) {
                Log.w(TAG, "wrong remote callback method:" + data);
                return false;
            }

            final Handler handler = callback.getHandler();

            if("onHoldGripChange".equals(method)) {
                // A bundle without an "edge" entry is delivered as -1.
                final int edge = data.getInt("edge", -1);

                if(handler == null) {
                    callback.onHoldGripChange(edge);
                } else {
                    // With a handler the call is posted and the lock is released before the
                    // callback runs; without one it runs synchronously on the binder thread that
                    // delivered the result.
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            callback.onHoldGripChange(edge);
                        }
                    });
                }
                return true;
            }

            Log.w(TAG, "unknown remote callback method:" + data);
            return false;
        }

        /**
         * Dispatch WlcDockCallback
         *
         */
        private void dispatchWlcPowerCallback(Bundle data, WlcDockCallback cb) {
            // Missing type, capacity or status entries are delivered as WLC_VALUE_INVALID (-1)
            // rather than skipping the call.
            final int type = data.getInt(WLC_KEY_TYPE, WLC_VALUE_INVALID);
            final int capcity = data.getInt(WLC_KEY_CAPACITY, WLC_VALUE_INVALID);
            Log.d(TAG,
                    "dispatchWlcPowerCallback callback=" + cb + " type=" + type + " capacity="
                            + capcity);
            if (cb != null) {
                Handler handler = cb.getHandler();

                if (handler == null) {
                    cb.onWlcPowerChanged(type, capcity);
                } else {
                    handler.post(() -> cb.onWlcPowerChanged(type, capcity));
                }

            }
        }

        /**
         * Dispatch WlcStatusCallback
         *
         */
        private void dispatchWlcStatusCallback(Bundle data, WlcDockCallback cb) {
            final int status = data.getInt(WLC_KEY_STATUS, WLC_VALUE_INVALID);
            Log.d(TAG, "dispatchWlcStatusCallback callback=" + cb + " status=" + status);
            if (cb != null) {
                Handler handler = cb.getHandler();

                if (handler == null) {
                    cb.onWlcStatusChanged(status);
                } else {
                    handler.post(() -> cb.onWlcStatusChanged(status));
                }
            }
        }
    }

    private static final RemoteCallback sRemoteCallback = new RemoteCallback();
    /**
     * One binder token and one callback object are shared by every manager instance in the
     * process, so the service sees a single registration per process regardless of how many
     * listeners are added locally.
     */
    private static final IBinder TOKEN = sRemoteCallback.asBinder();

    private MotoExtHwManager(Context context) {
        // The application context is kept so that the process-wide singleton does not hold on to
        // an activity or service context.
        mContext = context.getApplicationContext();
        MotoExtHwManagerCore motoExtHwManagerCore = (MotoExtHwManagerCore)mContext
                  .getSystemService("moto_ext_hw_service");
        // Nothing here checks whether the service was found; if getService returns null the calls
        // that don't test mService will throw a NullPointerException.
        mService = motoExtHwManagerCore.getService();
    }

    public static MotoExtHwManager getInstance(Context context) {
        // The first caller's context creates the singleton; contexts passed in later calls are
        // ignored.
        synchronized (MotoExtHwManager.class) {
            if (sInstance == null) {
                sInstance = new MotoExtHwManager(context);
            }
        }
        // Reading sInstance outside the lock is fine because it is only ever written once, inside
        // the lock, and never reset.
        return sInstance;
    }

    public void setMotoRearLight(String cmd, int action, int[] command) {
        if(mContext != null) {
            Log.v(TAG, "setMotoRearLight id = " + cmd +", type = " +
                action + ", param = " + Arrays.toString(command) + ", TOKEN = " +
                TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }
        try {
            mService.setMotoRearLight(cmd, action, command, TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setMotoRearLight", e);
        }
    }

    /**
     * Test whether corner suppression is supported on this device. Before
     * you use the corner suppression API, you should first test whether the
     * API is supported on specific device
     *
     * @return True if supported, false if not.
     */
    public boolean isCornerSuppressionSupported() {
        // With no service, or when the binder call fails, the feature is reported as unsupported.
        if(mService != null) {
            try {
                return mService.isCornerSuppressionSupported();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to call isCornerSuppressionSupported", e);
            }
        }
        return false;
    }

    /**
     * Test whether the corner suppression area resize is supported. Before
     * you use the corner suppression API, you should first test whether the
     * API is supported on specific device
     *
     * @return True if corner suppression area resize is supported, false if not.
     */
    public boolean isCornerSuppressionAreaResizeSupported() {
        if(mService != null) {
            try {
                return mService.isCornerSuppressionAreaResizeSupported();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to call isCornerSuppressionAreaResizeSupported", e);
            }
        }
        return false;
    }

    /**
     * Setting the state of corner suppression function (enable/disable/small_enable/...).
     *
     * @param mode
     * @param priority
     */
    public void setCornerSuppression(int mode, int priority) {
        if(mContext != null) {
            Log.v(TAG, "setEdgeSuppression mode = " + mode + ", priority = " +
              priority + ", TOKEN = " + TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }
        try {
            // The calling package name goes with each corner suppression request, alongside the
            // priority constants, such as 100 for an app and 50 for global.
            mService.setCornerSuppression(mode, priority, mContext.getOpPackageName(), TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setCornerSuppression", e);
        }
    }

    /**
     * Disable corner grip suppress for the given edge and ranges.
     *
     * @param edge
     * @param leftY0
     * @param leftY1
     * @param rightY0
     * @param rightY1
     */
    public void disableGripSuppress(int edge, int leftY0, int leftY1, int rightY0, int rightY1) {
        if(mContext != null) {
            Log.v(TAG, "disableGripSuppress edge = " + edge + ", leftStart = " +
               leftY0 + ", leftEnd = " + leftY1 + ", rightStart = " + rightY0 +
               ", rightEnd = " + rightY1 + ", TOKEN = " + TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }
        try {
            mService.disableGripSuppress(edge, leftY0, leftY1, rightY0, rightY1, mContext.getOpPackageName(), TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to disableGripSuppress", e);
        }
    }

    /**
     * Setting the waterfall display hold distance, in millimetres.
     *
     * @param distance
     */
    public void setWaterfallDisplayHoldDistance(float distance) {
        if(mContext != null) {
            Log.v(TAG, "setWaterfallDisplayHoldDistance mm = " +
                       distance + ", TOKEN = " + TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }
        try {
            mService.setWaterfallDisplayHoldDistance(distance, TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setWaterfallDisplayHoldDistance", e);
        }
    }

    /**
     * Setting the distance of grip suppression, in pixels.
     *
     * @param suppress
     */
    public void setWaterfallDisplayGripSuppressionDistance(int suppress){
        if(mContext != null) {
            Log.v(TAG, "setWaterfallDisplayGripSuppressionDistance pixel = " +
                      suppress + ", TOKEN = " + TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }
        try {
            mService.setWaterfallDisplayGripSuppressionDistance(suppress, TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setWaterfallDisplayGripSuppressionDistance", e);
        }
    }

    /**
     * Enabling stylus using Palm.
     *
     * @param enable
     */
    public void enableStylusPalm(int enable) {
        if(mContext != null) {
            Log.v(TAG, "enableStylusPalm value = " + enable +
                      ", TOKEN = " + TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }
        try {
            mService.enableStylusPalm(enable, mContext.getOpPackageName(), TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to enableStylusPalm", e);
        }
    }

    /**
     * Query if increase touch sensitivity is supported.
     *
     * @return true if increase touch sensitivity is supported
     */
    public boolean isIncreaseTouchSensitivitySupported() {
        if (mService != null) {
            try {
                return mService.isIncreaseTouchSensitivitySupported();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to call isIncreaseTouchSensitivitySupported", e);
            }
        }
        return false;
    }
       
    /**
     * @hide
     */
    @SystemApi
    public boolean isTapWakeSupported(int mode) {
        boolean isSupported = false;
        try {
           // A failed binder call reports the mode as unsupported instead of throwing.
           isSupported = mService.isTapWakeSupported(mode);
        } catch (RemoteException e) {
           Log.w(TAG, "Failed to isTapWakeSupported", e);
           return isSupported;
        }
        return isSupported;
    }

    /**
     * @hide
     */
    @SystemApi
    public boolean isCliTapWakeSupported(int mode) {
        boolean isCliTapWakeSupported = false;
        try {
           isCliTapWakeSupported = mService.isCliTapWakeSupported(mode);
        } catch (RemoteException e) {
           Log.w(TAG, "Failed to isCliTapWakeSupported", e);
           return isCliTapWakeSupported;
        }
        return isCliTapWakeSupported;
    }

    /**
     * @return true if this device support stylus switch
     */
    public boolean isStylusSwitchSupport() {
        boolean supported = false;
        try {
            supported = mService.isStylusSwitchSupport();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to isStylusSwitchSupport", e);
            return supported;
        }
        return supported;
    }

    /**
     * Sets the stylus use state.
     * @param enable
     */
    public void setStylusUseState(int enable) {
        if (mContext != null) {
            Log.v(TAG, "setStylusUseState enable = " +
                    enable + ", TOKEN = " + TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }
        try {
            // Unlike the other setters, no token or package name is passed, so the service cannot
            // tell which caller set the state.
            mService.setStylusUseState(enable);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setStylusUseState", e);
        }
    }

    /**
     *  Registers the shared callback token with the service.
     *
     */
    private void registerDisplayTouchCallback() {
        try {
            mService.registerDisplayTouchCallback(TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to registerDisplayTouchCallback", e);
        }
    }

    /**
     *  Unregisters the shared callback token from the service.
     *
     */
    private void unregisterDisplayTouchCallback() {
        try {
            mService.unregisterDisplayTouchCallback(TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to unregisterDisplayTouchCallback", e);
        }
    }

    /**
     * Register the DisplayTouchCallback
     *
     */
    public void registerDisplayTouchCallback(DisplayTouchCallback callback) {
        if(mContext != null) {
            Log.v(TAG, "registerDisplayTouchCallback callback = " + callback + ", TOKEN = " +
                   TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }

        // The size check, the add and the service registration happen under the same lock as
        // dispatch, so the service is registered exactly once when the list goes from empty to one
        // entry and never while another thread is mid-unregister.
        synchronized(sRemoteCallback.mDisplayTouchCallbacks) {
            final int before = sRemoteCallback.mDisplayTouchCallbacks.size();
            if (!sRemoteCallback.mDisplayTouchCallbacks.contains(callback)) {
                sRemoteCallback.mDisplayTouchCallbacks.add(callback);
                // Only the first listener registers the token with the service; later listeners
                // ride on that registration. Adding the same callback twice is ignored, so it is
                // also called once per event.
                if(before == 0) {
                   registerDisplayTouchCallback();
                }
            }
        }
    }

    /**
     * Unregister the DisplayTouchCallback
     *
     */
    public void unregisterDisplayTouchCallback(DisplayTouchCallback callback) {
        if(mContext != null) {
            Log.v(TAG, "unregisterDisplayTouchCallback callback = " + callback + ", TOKEN = " +
                   TOKEN + " by (" + mContext.getOpPackageName() + ")");
        }
        synchronized(sRemoteCallback.mDisplayTouchCallbacks) {
            if (sRemoteCallback.mDisplayTouchCallbacks.remove(callback)) {
                final int after = sRemoteCallback.mDisplayTouchCallbacks.size();
                // The token is released only when the last listener is removed; removing a
                // callback that was never added leaves the service registration untouched.
                if(after == 0) {
                   unregisterDisplayTouchCallback();
                }
            }
        }
    }

    /**
     * Notifies the service of a biometric fingerprint event.
     *
     */
    public void notifyMotBiometricFingerprint(int event) {
        if(mService != null) {
            try {
                // The package name is logged only on debuggable builds, as this call may be
                // frequent.
                if (DEBUG && mContext != null)  {
                    Log.v(TAG, "notifyMotBiometricFingerprint event:" +
                          event + " by (" + mContext.getOpPackageName() + ")");
                }
                mService.notifyMotBiometricFingerprint(event, mContext.getOpPackageName());
            } catch (RemoteException e) {
                // Unlike the other methods, a binder failure here is rethrown to the caller rather
                // than logged and swallowed. Nothing happens at all when there is no service.
                throw e.rethrowFromSystemServer();
            }
        }
    }

    /**
     * Query if wlc dock is supported.
     *
     * @return true if wlc dock is supported.
     *
     * @hide
     */
    @SystemApi
    public boolean isWlcDockSupported() {
        boolean supported = false;
        try {
            supported = mService.isWlcDockSupported();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to isWlcDockSupported", e);
            return supported;
        }
        return supported;
    }

    /**
     * Sets WLC dock fan speed.
     *
     * @param fanSpeed fanSpeed
     * @return true if the speed was set.
     *
     * @hide
     */
    @SystemApi
    public boolean setWlcDockFanSpeedMode(int fanSpeed) {
        boolean success = false;
        try {
            // When the binder call fails the result is false, the same as a refusal from the
            // service.
            success = mService.setWlcDockFanSpeedMode(fanSpeed);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setWlcDockFanSpeedMode", e);
            return success;
        }
        return success;
    }

    /**
     * Sets WLC dock light.
     *
     * @param lightLevel lightlevel
     *
     * @return true if the light was set.
     *
     * @hide
     */
    @SystemApi
    public boolean setWlcDockLightMode(int lightLevel) {
        boolean success = false;
        try {
            success = mService.setWlcDockLightMode(lightLevel);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setWlcDockLightMode", e);
            return success;
        }
        return success;
    }

    /**
     * Register callback to get wireless charging status.
     *
     * @param cb
     *
     * @hide
     */
    @SystemApi
    public void registerWlcDockCallback(WlcDockCallback cb) {
        // A null callback is ignored here, unlike the touch callback path, which stores whatever
        // it is given.
        if (cb == null) {
            return;
        }
        // The count is read before the contains and add steps with no lock, so two threads adding
        // the first callbacks at the same time can both see zero and both register, or both see
        // one and neither register.
        int beforeCallbacksCount = sRemoteCallback.mWlcDockCallbacks.size();
        if (mContext != null) {
            Log.d(TAG,"registerWlcDockCallback, wlcDockCallback = " + cb
                + ", mWlcDockCallbacks.size = " + beforeCallbacksCount + " by ("
                + mContext.getOpPackageName() + ")");
        }
        if (!sRemoteCallback.mWlcDockCallbacks.contains(cb)) {
            sRemoteCallback.mWlcDockCallbacks.add(cb);
            // As with the touch callbacks, only the transition from empty to one entry registers
            // with the service; a duplicate callback is ignored.
            if (beforeCallbacksCount == 0) {
               registerWlcDockCallback();
            }
        }
    }

    /**
     * Unregister callback to get wireless charging status.
     *
     * @param cb
     *
     * @hide
     */
    @SystemApi
    public void unregisterWlcDockCallback(WlcDockCallback cb) {
        if (cb == null) {
            return;
        }
        if(mContext != null) {
            Log.d(TAG, "unregisterWlcDockCallback, wlcDockCallback = " + cb
                + ", mWlcDockCallbacks.size = " + sRemoteCallback.mWlcDockCallbacks.size()
                + " by (" + mContext.getOpPackageName() + ")");
        }
        if (sRemoteCallback.mWlcDockCallbacks.remove(cb)) {
            // The service registration is dropped only when the last callback is removed; removing
            // an unknown callback changes nothing.
            if (sRemoteCallback.mWlcDockCallbacks.size() == 0) {
               unregisterWlcDockCallback();
            }
        }
    }

    private void registerWlcDockCallback() {
        try {
            // The WLC path passes the callback object itself, while the touch path passes its
            // binder token; the service sees both as the same process-wide binder.
            mService.registerWlcDockCallback(sRemoteCallback);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to registerWlcDockCallback", e);
        }
    }

    private void unregisterWlcDockCallback() {
        try {
            mService.unregisterWlcDockCallback(sRemoteCallback);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to unregisterWlcDockCallback", e);
        }
    }
}
