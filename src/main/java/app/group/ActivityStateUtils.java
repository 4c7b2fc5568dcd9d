/*
 * Answers the pages' questions about window size, multi-window state, the display in use, the
 * launching intent, and lock and user state. The answers come from the Configuration,
 * WindowManager metrics, system services and the activity's intent, and are computed fresh on
 * every call. Several predicates build on one another: split screen is multi-window minus a
 * freeform window, and compact mode compares the current window width with the whole display's.
 * The only shared state is a weak reference that setupActivity fills and isRunning reads, so
 * isRunning stays false until setupActivity has been called.
 */
package app.group;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.search.SearchPage;
import com.motorola.cn.gallery.cloud.CloudUtils;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.UserManager;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;

import app.compat.SystemUtils;

import java.lang.ref.WeakReference;

/**
 * Questions the pages ask about the window, the device and the mode they were started in,
 * answered from the platform's configuration and services.
 */
public class ActivityStateUtils {
    // The smallest width, in dp, from which a screen counts as large (tablets, unfolded foldables).
    private static final int LARGE_SCREEN_DP = 600;

    /**
     * Weak so that a registered activity can still be garbage collected; it starts empty, so
     * isRunning answers false before any registration.
     */
    private static WeakReference<Activity> setupActivity = new WeakReference<>(null);

    private ActivityStateUtils() {
    }

    private static Configuration config(Context context) {
        return context.getResources().getConfiguration();
    }

    public static boolean isLargeScreen(Context context) {
        // smallestScreenWidthDp is the shorter side in dp whatever the orientation. A 411 dp phone
        // gives false and an 800 dp tablet gives true, even in landscape.
        return config(context).smallestScreenWidthDp >= LARGE_SCREEN_DP;
    }

    /**
     * The flip phone's small cover screen, where the editors close; a phone's main screen is not one.
     */
    public static boolean isSmallScreen(Context context) {
        return isOnCliDisplay(context);
    }

    /**
     * A device sold as a tablet, whatever its window now is.
     */
    public static boolean isTabletMode(Context context) {
        return SystemUtils.isPadDevice();
    }

    /**
     * The window is narrower than a large screen's, though the screen is large (split screen or a
     * small window on a tablet or unfolded foldable).
     */
    public static boolean isCompactMode(Context context) {
        // A null context is rejected before any service lookup. Example: a tablet whose display is
        // 800 dp on its short side, in a 400 dp wide split window, gives true; in full screen it
        // gives false.
        return context != null && isLargeDisplay(context) && config(context).screenWidthDp < LARGE_SCREEN_DP;
    }

    /**
     * Measures the whole display rather than the current window, so a split or floating window
     * does not shrink the answer the way it shrinks the configuration.
     */
    private static boolean isLargeDisplay(Context context) {
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager == null) {
            return isLargeScreen(context);
        }
        Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
        float density = context.getResources().getDisplayMetrics().density;
        // Example: maximum bounds of 1600x2560 px at density 2.0 give 1600 / 2.0 = 800 dp, which
        // is at least 600, so the display is large. Math.min yields an int, and dividing it by the
        // float density keeps the fraction.
        return Math.min(bounds.width(), bounds.height()) / density >= LARGE_SCREEN_DP;
    }

    public static boolean isFoldDevice(Context context) {
        // The hinge angle sensor feature is what marks a device as foldable here.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }

    public static boolean isFolded(Activity activity) {
        // A non-foldable always gives false; a foldable whose current smallest width is below 600
        // dp counts as folded.
        return isFoldDevice(activity) && !isLargeScreen(activity);
    }

    /**
     * The activity runs in a floating small window rather than full screen or split screen.
     */
    public static boolean isSmallWindow(Activity activity) {
        // Freeform is told apart by searching the configuration's text for "freeform". Any
        // multi-window activity whose text lacks that word is treated as split screen by
        // isSplitWindow.
        return activity != null && activity.isInMultiWindowMode()
                && config(activity).toString().contains("freeform");
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    /**
     * Split screen: in multi-window mode but not a floating window.
     */
    public static boolean isSplitWindow(Activity activity) {
        return isInMultiWindowMode(activity) && !isSmallWindow(activity);
    }

    public static boolean isFullDisplay(Activity activity) {
        // A null activity gives true, because isInMultiWindowMode answers false for null.
        return !isInMultiWindowMode(activity);
    }

    /**
     * Started to pick content for another app.
     */
    public static boolean isPickMode(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return false;
        }
        String action = activity.getIntent().getAction();
        // Only these two actions count; any other action, or none, is normal mode.
        return Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action);
    }

    public static boolean isSpecialMode(Context context) {
        // Contexts that are not activities, such as the application context, are never in special
        // mode, so isNormalMode is true for them and for null.
        return context instanceof Activity && isPickMode((Activity) context);
    }

    public static boolean isNormalMode(Activity activity) {
        return !isSpecialMode(activity);
    }

    /**
     * Started over the lock screen, where sharing and settings are not offered.
     */
    public static boolean isSecureMode(Context context) {
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // A missing KeyguardManager is treated as unlocked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /**
     * The user's storage is unlocked, so the app's data can be read.
     */
    public static boolean isReady(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        // Unlike the keyguard check, a missing UserManager is treated as ready.
        return userManager == null || userManager.isUserUnlocked();
    }

    /**
     * The desktop (PC) mode of the device.
     */
    public static boolean isDeskMode(Context context) {
        return SystemUtils.isPcMode();
    }

    public static boolean isFreePadMode(Context context) {
        return SystemUtils.isPadDevice() && !SystemUtils.isPcMode();
    }

    /**
     * The slide-over and app-streaming modes of some devices; this app reads them from no
     * service, so they are never on.
     */
    public static boolean isSlideMode(Context context) {
        return false;
    }

    public static boolean isAppStreamMode(Context context) {
        return false;
    }

    /**
     * The context draws on a display other than the main one (the cover screen of a flip phone).
     */
    public static boolean isOnCliDisplay(Context context) {
        if (context == null) {
            return false;
        }
        Display display;
        try {
            display = context.getDisplay();
        } catch (UnsupportedOperationException e) {
            // The application context is tied to no display.
            return false;
        }
        // Any display id other than the default counts, not only one particular cover display.
        return display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY;
    }

    public static boolean isNavigationBarShown(Context context) {
        if (context instanceof Activity) {
            // The root insets are null until the decor view is attached, and in that case the bar
            // is reported as hidden.
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                return insets.isVisible(WindowInsets.Type.navigationBars());
            }
        }
        // Non-activity contexts always report no navigation bar.
        return false;
    }

    /**
     * With gesture navigation the navigation bar is drawn transparent over the content.
     */
    public static boolean isTransparentNavBar(Activity activity) {
        // This is also true when the insets are not yet known, and for null.
        return !isNavigationBarShown(activity);
    }

    /**
     * The title bar needs room under the status bar: the window touches the top of the screen.
     */
    public static boolean isTopMarginNeeded(Activity activity) {
        // Full screen and split screen give true, and only a floating small window gives false; a
        // null activity gives true.
        return !isInMultiWindowMode(activity) || isSplitWindow(activity);
    }

    public static int getTopMargin(int statusBarHeight) {
        return statusBarHeight;
    }

    /**
     * Settings pages are not shown on the cover display: they close there.
     */
    public static boolean shouldFinish(Activity activity) {
        return isOnCliDisplay(activity);
    }

    /**
     * Long presses start selection; they are blocked while picking for another app.
     */
    public static boolean isLongPressBlocked(Activity activity) {
        return isPickMode(activity);
    }

    /**
     * Records the activity that the app's files must not be changed under (the video editor
     * while it runs); isRunning answers whether it still runs.
     */
    public static void setupActivity(Activity activity) {
        // Replaces any earlier registration, so only the latest activity is tracked.
        setupActivity = new WeakReference<>(activity);
    }

    public static boolean isRunning() {
        Activity activity = setupActivity.get();
        // False once the activity has been collected, or has started finishing, or has been
        // destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The page on top is the search tab, whose categories fill the screen.
     */
    public static boolean isCategory(AbstractGalleryActivity activity) {
        return activity.getStateManager().getTopState() instanceof SearchPage;
    }

    /**
     * All photos are being synced with the cloud.
     */
    public static boolean isSyncing(AbstractGalleryActivity activity) {
        // The activity is not consulted; the answer is the app-wide sync flag.
        return CloudUtils.isRunningSyncAll();
    }
}
