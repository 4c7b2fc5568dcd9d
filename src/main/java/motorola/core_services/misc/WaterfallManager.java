/*
 * Decides whether an app's windows are kept out of, or laid into, the curved edge areas of a
 * waterfall display. Three fixed package lists are read from resource string arrays and cached in
 * static fields on first use, while the user-changed list is fetched from MotoExtendManager on
 * every query. The restricted and expanded checks rank the fixed lists first, then let a user
 * change flip the default set by the window's display cutout mode. getConfigurablePackages offers
 * launcher-visible apps minus the fixed lists, input methods and home apps, and
 * adjustWaterfallChangedPackages drops a user change once an app asks for the always cutout mode.
 */
package motorola.core_services.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import motorola.core_services.window.MotoWindowManager;

public class WaterfallManager {
    private static final String TAG = "WaterfallManager";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    // Variables
    private static List<String> mExpandedPackages = null;
    /**
     * Like the expanded list above, these are loaded once per process on first access and never
     * reloaded, so later resource changes are not picked up.
     */
    private static List<String> mRestrictedPackages = null;
    private static List<String> mUnalterablePackages = null;

    // The device has a waterfall display if any of the waterfall dimensions is non-zero
    public static boolean hasWaterfallDisplay(Context context) {
        Resources res = context.getResources();
        // Any one of the four dimensions being non-zero is enough; false is returned only when all
        // four read zero.
        return res.getDimensionPixelSize(17105606) != 0 ||
               res.getDimensionPixelSize(17105608) != 0 ||
               res.getDimensionPixelSize(17105607) != 0 ||
               res.getDimensionPixelSize(17105605) != 0;
    }

    // Getters
    public static List<String> getAlwaysExpandedPackages(Context context) {
        if (mExpandedPackages == null) {
            // Arrays.asList returns a fixed-size list backed by the resource array, so callers
            // must not add or remove entries; doing so throws UnsupportedOperationException.
            mExpandedPackages = Arrays.asList(
                    context.getResources().getStringArray(17236183));
        }
        return mExpandedPackages;
    }

    public static List<String> getAlwaysRestrictedPackages(Context context) {
        if (mRestrictedPackages == null) {
            mRestrictedPackages = Arrays.asList(context.getResources().getStringArray(
                            17236184));
        }
        return mRestrictedPackages;
    }

    public static List<String> getUnalterablePackages(Context context) {
        if (mUnalterablePackages == null) {
            mUnalterablePackages = Arrays.asList(context.getResources().getStringArray(
                            17236185));
        }
        return mUnalterablePackages;
    }

    // Checking methods
    public static boolean isAlwaysExpandedPackage(Context context, String packageName) {
        List<String> expandedPackages = getAlwaysExpandedPackages(context);
        return expandedPackages.contains(packageName);
    }

    public static boolean isAlwaysRestrictedPackage(Context context, String packageName) {
        List<String> restrictedPackages = getAlwaysRestrictedPackages(context);
        return restrictedPackages.contains(packageName);
    }

    public static boolean isUnalterablePackage(Context context, String packageName) {
        List<String> unalterablePackages = getUnalterablePackages(context);
        return unalterablePackages.contains(packageName);
    }

    public static boolean isWaterfallRestricted(Context context,
                                                WindowManager.LayoutParams attrs) {
        // Always-expanded is checked first, so a package listed as both always expanded and always
        // restricted counts as not restricted.
        if(isAlwaysExpandedPackage(context, attrs.packageName)) {
            return false;
        } else if(isAlwaysRestrictedPackage(context, attrs.packageName)) {
            return true;
        } else {
            boolean isModified = isWaterfallChangedPackage(context, attrs.packageName);
            // For a package in neither fixed list, the always cutout mode inverts the user change:
            // with mode ALWAYS a changed package is restricted and an unchanged one is not; with
            // any other mode an unchanged package is restricted.
            if (attrs.layoutInDisplayCutoutMode
                    == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                return isModified;
            }
            return !isModified;
        }
    }

    public static boolean isWaterfallExpanded(Context context, WindowManager.LayoutParams attrs) {
        // Mirrors isWaterfallRestricted branch by branch and returns its exact negation for the
        // same context and attrs.
        if(isAlwaysExpandedPackage(context, attrs.packageName)) {
            return true;
        } else if(isAlwaysRestrictedPackage(context, attrs.packageName)) {
            return false;
        } else {
            boolean isModified = isWaterfallChangedPackage(context, attrs.packageName);
            if (attrs.layoutInDisplayCutoutMode
                    == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                return !isModified;
            }
            return isModified;
        }
    }

    // Users can only change packages that are alterable and can be shown on Launcher
    public static Set<String> getConfigurablePackages(Context context) {
        // A HashSet is used so that a package with several launcher activities appears once.
        Set<String> configurables = new HashSet<String>();
        List<String> nonConfigurables = getNonConfigurablePackages(context);
        List<ResolveInfo> apps = getAppsShownInLauncher(context);
        context.getPackageManager();

        // Entries without activityInfo are skipped rather than dereferenced.
        for (ResolveInfo app : apps) {
            // Base package info from launcher icon
            if (app.activityInfo != null) {
                String packageName = app.activityInfo.packageName;
                if (!nonConfigurables.contains(packageName)) {
                    configurables.add(packageName);
                }
            }
        }

        return configurables;
    }


    /**
     * The list may hold duplicates across its sources; it is only used for contains checks.
     */
    private static List<String> getNonConfigurablePackages(Context context) {
        List<String> nonConfigurable = new ArrayList<>();

        // Add all unalterable packages into list
        nonConfigurable.addAll(getAlwaysExpandedPackages(context));
        nonConfigurable.addAll(getAlwaysRestrictedPackages(context));
        nonConfigurable.addAll(getUnalterablePackages(context));
        addIMEPackages(context, nonConfigurable);
        addLauncherPackages(context, nonConfigurable);

        return nonConfigurable;
    }

    private static void addIMEPackages(Context context, List<String> nonConfigurable) {
        // Every installed input method's package is excluded, not only the enabled ones.
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        List<InputMethodInfo> inputMethodList = imm.getInputMethodList();
        for (InputMethodInfo inputMethodInfo : inputMethodList) {
            nonConfigurable.add(inputMethodInfo.getPackageName());
        }
    }

    private static void addLauncherPackages(Context context, List<String> nonConfigurable) {
        List<ResolveInfo> homeActivities = new ArrayList<>();
        // getHomeActivities fills the passed list with all home activities; its return value is
        // not needed here.
        context.getPackageManager().getHomeActivities(homeActivities);
        for (ResolveInfo home : homeActivities) {
            if (home.activityInfo != null)
                nonConfigurable.add(home.activityInfo.packageName);
        }
    }


    private static boolean hasRequestedLayoutExpanded(Context context, String packageName) {
      MotoWindowManager motoWindowManager = MotoWindowManager.getInstance(context);
      if (motoWindowManager != null) {
            // True only when MotoWindowManager reports the value 3 for the package; with no
            // manager the package is treated as not having requested it.
            return motoWindowManager.getDisplayCutoutMode(packageName) == 3;
      }
         return false;
    }

    // Query to launcher.. if app is not shown on launcher, user cannot configurable it.
    private static List<ResolveInfo> getAppsShownInLauncher(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent,
            PackageManager.GET_META_DATA);
        return apps;
    }

    // Moto API
    public static boolean isWaterfallChangedPackage(Context context, String packageName) {
        // The set is fetched from the service before the empty check, so a null or empty name
        // still costs a remote call but always yields false.
        Set<String> changedPackages = getWaterfallExpandedPackages(context);
        return !TextUtils.isEmpty(packageName) && changedPackages != null
                    && changedPackages.contains(packageName);
    }

    private static Set<String> getWaterfallExpandedPackages(Context context) {
        Set<String> changedPackages = new HashSet<>();

        // MotoExtendManager returns an empty array when its context is null or the remote call
        // fails, but throws UnsupportedOperationException on a device without a waterfall display,
        // so callers here must only run on such devices.
        MotoExtendManager motoExtendManager = MotoExtendManager.getInstance(context);
        if (motoExtendManager != null) {
            changedPackages.addAll(Arrays.asList(motoExtendManager.getWaterfallExpandedPackages()));
        }
        return changedPackages;
    }

    // Restricted unless the package is always expanded or has been changed by the user;
    // always restricted packages stay restricted
    public static boolean isWaterfallRestricted(Context context, String packageName) {
        // Same ranking as the LayoutParams variant without the cutout mode input, so it matches
        // that method's non-ALWAYS branch.
        if(isAlwaysExpandedPackage(context, packageName)) {
            return false;
        } else if(isAlwaysRestrictedPackage(context, packageName)) {
            return true;
        } else {
            return !isWaterfallChangedPackage(context, packageName);
        }
    }

    public static boolean canChangeWaterfallMode(Context context, String packageName) {
        // MotoExtendManager.addWaterfallExpandedPackage calls this before contacting the service
        // and returns false when it fails; a package that already reports cutout mode 3 is also
        // excluded.
        return  !isAlwaysExpandedPackage(context, packageName) &&
                !isAlwaysRestrictedPackage(context, packageName) &&
                !isUnalterablePackage(context, packageName) &&
                !hasRequestedLayoutExpanded(context, packageName);
    }

    // Used when App's DisplayCutoutMode is changed
    public static void adjustWaterfallChangedPackages(Context context, String packageName,
            int layoutInDisplayCutoutMode) {
        // Example: an app in neither fixed list that the user changed and that now sets mode
        // ALWAYS would be restricted by isWaterfallRestricted; removing the change makes it
        // unchanged, so it is expanded instead.
        if (isWaterfallChangedPackage(context, packageName)
                && layoutInDisplayCutoutMode
                        == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
            if (DEBUG) Log.d(TAG, "Removing package " + packageName + " from changed packages.");
            MotoExtendManager motoExtendManager = MotoExtendManager.getInstance(context);
            if (motoExtendManager != null) {
                motoExtendManager.removeWaterfallExpandedPackage(packageName);
            }
        }
    }
}
