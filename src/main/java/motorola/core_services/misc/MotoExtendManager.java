package motorola.core_services.misc;

import android.annotation.SystemApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.RegionSampleCallbackWrapper;
import android.view.SurfaceControl;

import com.motorola.misc.IMotoExtendService;
import com.motorola.misc.MotoExtendManagerCore;
import com.motorola.perf.MotoPerfManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call goes through the binder service or the perf manager. Most methods log a
 * RemoteException and return a default, but the is...Supported checks rethrow it.
 */
@SystemApi
public class MotoExtendManager {
    private static final String TAG = MotoExtendManager.class.getSimpleName();
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    private static final String PERMISSION_ACCESS_GAMEMODE =
            "com.motorola.gamemode.permission.LAUNCH_GAMEMODE";
    private static final String PERMISSION_ACCESS_SET_POWEROFF_ALARM =
            "com.motorola.permission.SET_POWEROFF_ALARM";
    private static final String PERMISSION_SWITCH_INPUTMETHOD =
            "com.motorola.permission.SWITCH_INPUTMETHOD";
    private static final String HANDWRITING_PKG =
            "com.motorola.handwriting";

    public static final String GAME_MODE_DISPLAY = "display";
    public static final String GAME_MODE_FORCE_REFRESH_RATE = "force_refresh_rate";
    public static final String GAME_MODE_DISABLE_HARDWARE_KEYS = "disable_hardware_keys";
    public static final String GAME_MODE_TOUCH_ENHANCE_ENABLE = "touch_enhance_enable";
    public static final String GAME_MODE_DISPLAY_ENHANCE_ENABLE = "display_enhance_enable";
    public static final String GAME_MODE_PERFORMANCE_ENHANCE_ENABLE = "performance_enhance_enable";
    public static final String GAME_MODE_GAME_FPS_OBSERVER = "game_fps_observer";
    public static final String GAME_MODE_GAME_PACKAGE_NAME = "game_package_name";
    public static final String GAME_MODE_GAME_POWER_SAVE_MODE = "game_power_save_mode";
    public static final String GAME_MODE_PERF_MODE_OBSERVER = "perf_mode_observer";
    public static final String GAME_MODE_FREEFORM_LAUNCH_BOUNDS = "game_mode_freeform_launchbounds";
    /** @hide */
    @SystemApi
    public static final String GAME_MODE_FREEFORM_LAUNCH_BOUNDS_LANDSCAPE =
            "game_mode_freeform_launchbounds_landscape";
    /** @hide */
    public static final String GAME_MODE_FORCE_FREEFORM_PACKAGES =
            "game_mode_force_freeform_packages";
    /** @hide */
    @SystemApi
    public static final String GAME_MODE_FORCE_FREEFORM_LANDSCAPE_PACKAGES =
            "game_mode_force_freeform_landscape_packages";
    public static final String GAME_MODE_FREEFORM_GROUP_NAME = "game_mode_freefrom_group_name";
    public static final String GAME_MODE_FREEFORM_GROUP_CREATEOR =
            "game_mode_freefrom_group_creator";
    public static final String GAME_MODE_OP_PACKAGE_NAME =
            "game_mode_op_package_name";

    /**
     * This single process-wide instance keeps the application context from whichever context first
     * calls getInstance.
     */
    private static MotoExtendManager sInstance;
    private final Context mContext;
    private final IMotoExtendService mService;
    private MotoPerfManager mPerfManager;
    private RegionSampleListener mRegionSampleStub = new RegionSampleListener();

    /**
     * One token is shared by every call from this process, so the service sees the same token for
     * all of them.
     */
    private static final IBinder TOKEN = new Binder();

    private OnSamplingDetectionListener mSamplingDetectionListener;
    public interface OnSamplingDetectionListener {
        default void onSampleCollected(float medianLuma) { }
    }

    /**
     * Synchronized on the class so that concurrent first calls build only one instance. Later
     * callers get that instance whatever context they pass.
     */
    public static MotoExtendManager getInstance(Context context) {
        synchronized (MotoExtendManager.class) {
            if (sInstance == null) {
                sInstance = new MotoExtendManager(context);
            }
            return sInstance;
        }
    }

    private MotoExtendManager(Context context) {
        mContext = context.getApplicationContext();

        MotoExtendManagerCore manager = (MotoExtendManagerCore) mContext
                .getSystemService("moto_extend_service");
        mService = manager.getService();

        // This may be null. Every method that uses it checks first and falls back to false, an
        // empty Bundle or an empty list.
        mPerfManager = (MotoPerfManager) mContext.getSystemService("moto_perf");
    }

    /**
     * No longer supported; this call has no effect.
     * @param enable - true is enable, false is disable
     */
    @Deprecated
    public void forceEnableFreeformMode(boolean enable) {
        // Do nothing
    }

    /**
     * Enable touch event map in view {@link android.view.View#dispatchTouchEvent}
     * so they can be handled as button events
     * @param buttonTouchEventMap - the specific map in touch event area
     * @return a boolean that indicates the result is OK or not
     */
    public boolean enableButtonTouchEventMap(String buttonTouchEventMap) {
        if (mContext != null) {
            Log.v(TAG, "enableButtonTouchEventMap"
                    + " map = " + buttonTouchEventMap
                    + ", TOKEN = " + TOKEN
                    + " by ("
                    + mContext.getOpPackageName() + ")");
        }

        try {
            return mService.enableButtonTouchEventMap(buttonTouchEventMap, TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to enableButtonTouchEventMap", e);
            return false;
        }
    }

    /**
     * Provide the package names of application that has been be set as running under
     * expanded waterfall display mode
     *
     * @return  string array of running packages
     */
    public String[] getWaterfallExpandedPackages() {
        if (mContext == null) {
            return new String[0];
        }

        // This throws instead of returning an empty array on a device without a waterfall display.
        // An empty array means the call failed.
        if (!WaterfallManager.hasWaterfallDisplay(mContext)) {
            throw new UnsupportedOperationException("This API can only be invoked for devices" +
                                                    " with Waterfall Display");
        }

        try {
            String [] changedPackages = mService.getWaterfallChangedPackages();
            return changedPackages;
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to getWaterfallExpandedPackages", e);
        }
        return new String[0];

    }

    /**
     * Add an application into one list makes it running under expanded
     * waterfall display mode
     *
     * @param packageName the application name which has been added to the list
     * @return the operation succeed or not
     */
    public boolean addWaterfallExpandedPackage(String packageName) {
        if (mContext == null) {
            return false;
        }

        if (!WaterfallManager.hasWaterfallDisplay(mContext)) {
            throw new UnsupportedOperationException("This API can only be invoked for devices" +
                                                " with Waterfall Display");
        }

        // This returns false without contacting the service when the package is on a fixed list or
        // reports cutout mode 3.
        if (!WaterfallManager.canChangeWaterfallMode(mContext, packageName)) {
            Log.w(TAG, "Cannot add " + packageName + " into list of change packages");
            return false;
        }

        try {
            boolean result = mService.addWaterfallChangedPackage(packageName);
            return result;
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to addWaterfallExpandedPackage", e);
        }
        return false;
    }

    /**
     * Remove an application from one list makes it cannot run under expanded
     * waterfall display mode
     *
     * @param packageName the application be removed
     * @return the operation succeed or not
     */
    public boolean removeWaterfallExpandedPackage(String packageName) {
        if (mContext == null) {
            return false;
        }
        // Removal does not check canChangeWaterfallMode, so any name is passed on to the service.
        if (!WaterfallManager.hasWaterfallDisplay(mContext)) {
            throw new UnsupportedOperationException("This API can only be invoked for devices" +
                                                " with Waterfall Display");
        }

        try {
            boolean result = mService.removeWaterfallChangedPackage(packageName);
            return result;
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to removeWaterfallExpandedPackage", e);
        }
        return false;
    }

    /**
     * Set a series of application which will run under expanded
     * waterfall display mode
     *
     * @param packageNames the applications which will run under this mode
     * @return the operation succeed or not
     */
    public boolean setWaterfallExpandedPackages(String[] packageNames) {
        if (mContext == null) {
            return false;
        }
        if (!WaterfallManager.hasWaterfallDisplay(mContext)) {
            throw new UnsupportedOperationException("This API can only be invoked for devices" +
                    " with Waterfall Display");
        }

        // Packages that cannot change mode are only logged. The full array is still sent to the
        // service unchanged.
        for (String packageName: packageNames) {
            if (!WaterfallManager.canChangeWaterfallMode(mContext, packageName)) {
                Log.w(TAG, "Cannot add " + packageName + " into list of change " +
                         "packages");
            }
        }

        try {
            boolean result = mService.setWaterfallChangedPackages(packageNames);
            return result;
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setWaterfallExpandedPackages", e);
        }
        return false;
    }

    /**
     * Register change observer for the status of Waterfall Display
     *
     * @param observer a baseObserver object
     */
    public void registerWaterfallObserver(MotoWaterfallObserver observer) {
        if (mContext == null) {
            return;
        }
        if (!WaterfallManager.hasWaterfallDisplay(mContext)) {
            throw new UnsupportedOperationException("This API can only be invoked for devices" +
                    " with Waterfall Display");
        }
        try {
            // The wrapped observer is what reaches the service. Unregistering needs the same
            // MotoWaterfallObserver so that the same inner observer is passed.
            mService.registerWaterfallObserver(observer.getWaterfallObserver());
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to registerWaterfallObserver", e);
        }
    }

    /**
     * UnRegister change observer for the status of Waterfall Display
     *
     * @param observer a baseObserver object
     */
    public void unRegisterWaterfallObserver(MotoWaterfallObserver observer) {
        if (mContext == null) {
            return;
        }
        if (!WaterfallManager.hasWaterfallDisplay(mContext)) {
            throw new UnsupportedOperationException("This API can only be invoked for devices" +
                    " with Waterfall Display");
        }
        try {
            mService.unRegisterWaterfallObserver(observer.getWaterfallObserver());
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to unRegisterWaterfallObserver", e);
        }
    }
    /**
     * set power off alarm
     * @param triggerAtTime trigger time
     * @return true if set ok else false
     *@hide
     */
    public boolean setPowerOffAlarm(long triggerAtTime) {
        try {
            return mService.setPowerOffAlarm(triggerAtTime);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setPowerOffAlarm", e);
        }
        return false;
    }

    /**
     * Set the game mode state for the package
     *
     * @param state state - true is active, false is inactive
     * @param optionBundle - the specific options
     * @hide
     */
    public void setGameModeState(boolean state, Bundle optionBundle) {
        try {
            if (mContext != null) {
                Log.v(TAG, "setGameModeState"
                        + " isActive = " + state
                        + ", gameModeOptions = " + optionBundle
                        + ", TOKEN = " + TOKEN
                        + " by ("
                        + mContext.getOpPackageName() + ")");
                // This writes into the caller's bundle and overwrites any value already under this
                // key. The service then receives the caller's op package name with the options.
                optionBundle.putString(GAME_MODE_OP_PACKAGE_NAME,
                        mContext.getOpPackageName());
            }
            mService.setGameModeState(state, optionBundle, TOKEN);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to setGameModeState", e);
        }
    }

    /**
     * Switch input method to input method with imeid
     * NOTE: Only provide service to com.motorola.handwriting!
     * @param imeid - ime id of ime to switch input method to
     */
    public void switchInputMethod(String imeid) {
        try {
            // only accept request from com.motorola.handwriting
            if (mContext != null) {
                if (!mContext.getPackageName().equals(HANDWRITING_PKG)) {
                    Log.w(TAG, "No allow to switch Input method");
                    return;
                }
                // The user id comes from this process's context, so the switch applies to the user
                // this process runs as.
                int id = mContext.getUserId();
                mService.switchInputMethod(imeid, id);
            }
        }  catch (RemoteException e) {
            Log.w(TAG, "Failed to switchInputMethod", e);
        }
    }

    /**
     * Set the listener that receives sampling results of a screen area
     *
     * @param listener a OnSamplingDetectionListener object
     * @param displayId display id of target display
     * @param stopLayer the layer to stop sampling the screen by surface flinger
     * @param samplingArea the screen area needed to sample
     * @hide
     */
    public void setSamplingDetectionListener(OnSamplingDetectionListener listener,
                                int displayId,
                                SurfaceControl stopLayer,
                                Rect samplingArea) {
        try {
            // only accept request from com.motorola.handwriting
            if (mContext != null) {
                // The check uses the package name of this process's context, so every method in
                // this group silently returns for any other package.
                if (!mContext.getPackageName().equals(HANDWRITING_PKG)) {
                    Log.w(TAG, "No allow to setSamplingDetectionListener");
                    return;
                }
                // The service keeps only one sampling listener, and its remove call takes no
                // argument. Any earlier registration is therefore dropped before the new one is
                // sent.
                if (mSamplingDetectionListener != null) {
                    // the remote listener is not null, remove it firstly
                    mService.removeSamplingDetectionListener();
                }
                mSamplingDetectionListener = listener;
                // The service always receives the same stub. It forwards each callback to whatever
                // listener is stored at that moment, so swapping listeners needs no new stub.
                mService.setSamplingDetectionListener(mRegionSampleStub, displayId,
                    stopLayer, samplingArea);
            }
        }  catch (RemoteException e) {
            Log.w(TAG, "Failed to setSamplingDetectionListener", e);
        }
    }

    /**
     * Remove listener previously added using setSamplingDetectionListener()
     * @param listener a OnSamplingDetectionListener object
     * @hide
     */
    public void removeSamplingDetectionListener(OnSamplingDetectionListener listener) {
        try {
            // only accept request from com.motorola.handwriting
            if (mContext != null) {
                if (!mContext.getPackageName().equals(HANDWRITING_PKG)) {
                    Log.w(TAG, "No allow to removeSamplingDetectionListener");
                    return;
                }
                // Only an identity match clears the listener. A different listener object leaves
                // the current registration in place.
                if (mSamplingDetectionListener == listener) {
                    mSamplingDetectionListener = null;
                    mService.removeSamplingDetectionListener();
                }
            }
        }  catch (RemoteException e) {
            Log.w(TAG, "Failed to removeSamplingDetectionListener", e);
        }
    }
    /**
     * Judge if need to handle sxf capability
     *
     * @return true if need to handle sxf capability, else false
     */
     public boolean isMotoSxfSupported() {
         if (mService != null) {
             try {
                 return mService.isMotoSxfSupported(mContext.getOpPackageName());
             } catch (RemoteException e) {
                 // These capability checks surface binder failures as runtime exceptions instead
                 // of returning false. A false return means only that no service was obtained.
                 throw e.rethrowFromSystemServer();
             }
         } else {
             return false;
         }
     }

    /**
     * Judge if need to handle touch enhance capability
     *
     * @return true if need to handle touch enhance capability, else false
     */
     public boolean isTouchEnhanceSupported() {
         if (mService != null) {
             try {
                 return mService.isTouchEnhanceSupported(mContext.getOpPackageName());
             } catch (RemoteException e) {
                 throw e.rethrowFromSystemServer();
             }
         } else {
             return false;
         }
     }

    /**
     * Judge if need to handle display enhance capability
     *
     * @return true if need to handle display enhance capability, else false
     */
     public boolean isDisplayEnhanceSupported() {
         if (mService != null) {
             try {
                 return mService.isDisplayEnhanceSupported(mContext.getOpPackageName());
             } catch (RemoteException e) {
                 throw e.rethrowFromSystemServer();
             }
         } else {
             return false;
         }
     }

    /**
     * Get the game mode state abilities
     *
     * @return the list of game mode abilities, or null if the service call failed
     * @hide
     */
     public ArrayList<String> getGameModeStateAbilities() {
         try {
             // This returns null when the call fails, unlike getAppOptAbilities, which returns an
             // empty list when no perf manager is available.
             return (ArrayList<String>) mService.getGameModeStateAbilities();
         } catch (RemoteException e) {
             Log.w(TAG, "Failed to getGameModeStateAbilities", e);
         }
         return null;
     }

    /**
     * Set the state for the ability of the local package
     *
     * @param ability - ability option
     * @param abilities  - abilities bundle
     * @return true if the state was set, else false
     * @hide
     */
     @Deprecated
     public boolean setGameOptState(String ability, Bundle abilities) {
         if (mPerfManager != null) {
             // A null package name applies the state to the local package, which keeps the old
             // game-specific call on the app-level API.
             return mPerfManager.setAppOptState(ability, null, abilities);
         }
         return false;
     }

    /**
     * Get the state for the ability of the local package
     *
     * @param ability - ability option
     * @return  the ability's configuration for this package
     * @hide
     */
     @Deprecated
     public Bundle getGameOptState(String ability) {
         if (mPerfManager != null) {
             return mPerfManager.getAppOptState(ability, null);
         }
         return new Bundle();
     }

    /**
     * get the ability of app can supported.
     *
     * @return an abilities list.
     */
     public List<String> getAppOptAbilities() {
         if (mPerfManager != null) {
             return mPerfManager.getAppOptAbilities();
         }
         return new ArrayList<String>();
     }

    /**
     * Set the state for the application ability
     *
     * @param ability - ability option
     * @param packageName - package name of target app.
     * @param abilities  - abilities bundle
     * @return true if the state was set, else false
     */
     public boolean setAppOptState(String ability, String packageName, Bundle abilities) {
         if (mPerfManager != null) {
             return mPerfManager.setAppOptState(ability, packageName, abilities);
         }
         return false;
     }

    /**
     * Get the state for the application ability
     *
     * @param ability - ability option
     * @param packageName - if null is local package.
     * @return  the ability's configuration for this package
     */
     public Bundle getAppOptState(String ability, String packageName) {
         if (mPerfManager != null) {
             return mPerfManager.getAppOptState(ability, packageName);
         }
         return new Bundle();
     }

    /**
     * register game opt observer
     * @param packageName - package name
     * @param interval - time interval
     * @param observer - game opt observer
     */
     public void registerGameOptObserver(String packageName,
             int interval,
             MotoGameOptObserver observer) {
         if (mPerfManager != null) {
             // The wrapped observer is what gets registered, so unregisterGameOptObserver must be
             // given the same MotoGameOptObserver.
             mPerfManager.registerGameOptObserver(packageName,
                 interval, observer.getGameOptObserver());
         }
     }

    /**
     * unregister game opt observer
     * @param packageName - package name
     * @param observer - registered game opt observer
     */
     public void unregisterGameOptObserver(String packageName,
             MotoGameOptObserver observer) {
         if (mPerfManager != null) {
             mPerfManager.unregisterGameOptObserver(packageName,
                     observer.getGameOptObserver());
         }
     }
    /**
     * @hide
     */
    private final class RegionSampleListener extends RegionSampleCallbackWrapper {

        @Override
        public void onSampleCollected(float medianLuma) {
            // The field is read on each callback. Once the listener is cleared, later samples are
            // dropped instead of delivered.
            if (mSamplingDetectionListener != null) {
                mSamplingDetectionListener.onSampleCollected(medianLuma);
            }
        }
    }

}
