/*
 * Registers an activity lifecycle callback that sets a theme on each activity just before it is
 * created, only on Android 12 (API 31) and later. The theme is the resource given to install or,
 * when that is 0, the one the activity's current theme names in its dynamicColorThemeOverlay
 * attribute. A ThemeChecker may veto each activity, and the default one accepts all.
 */
package app.theme;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import com.motorola.cn.gallery.R;

/**
 * Toolkit for Activity dynamic theme
 * 动态主题的工具类
 */
public class ActivityThemeHelper {
    /**
     * Activity主题接口
     */
    public interface ThemeChecker {
        boolean shouldApplyTheme(Activity activity, int theme);
    }

    /**
     * Single-entry attribute array; index 0 is the one read in resolveThemeResId.
     */
    private static final int[] themeAttrs = new int[] {R.attr.dynamicColorThemeOverlay};
    private static final ThemeChecker defaultChecker = new ThemeChecker() {
        @Override
        public boolean shouldApplyTheme(Activity activity, int theme) {
            return true;
        }
    };

    private static class ThemeLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private final int themeResId;
        private final ThemeChecker checker;

        ThemeLifecycleCallbacks(int themeResId, ThemeChecker checker) {
            this.themeResId = themeResId;
            this.checker = checker;
        }

        /**
         * Runs before the activity's own onCreate, so the theme is in place before it builds its
         * views.
         */
        @Override
        public void onActivityPreCreated(Activity activity, Bundle bundle) {
            applyTheme(activity, themeResId, checker);
        }

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * A theme id of 0 means the overlay is resolved per activity from its current theme.
     */
    public static void install(Application application) {
        install(application, 0);
    }

    public static void install(Application application, int themeResId) {
        install(application, themeResId, defaultChecker);
    }

    public static void install(Application application, int themeResId, ThemeChecker checker) {
        application.registerActivityLifecycleCallbacks(new ThemeLifecycleCallbacks(themeResId, checker));
    }

    public static boolean isAndroid12OrAbove() {
        if (Build.VERSION.SDK_INT >= 31) {
            return true;
        }
        return false;
    }

    /**
     * 应用主题
     * @param activity Activity对象
     * @param requestedThemeResId 主题ID
     * @param checker 主题应用判断接口
     */
    private static void applyTheme(Activity activity, int requestedThemeResId, ThemeChecker checker) {
        if (!isAndroid12OrAbove()) {
            //仅在Android12及以上应用主题
            return;
        }

        // For example, install(app) passes 0, so each activity's overlay attribute is read; if
        // that also yields 0, nothing is applied.
        int themeResId = requestedThemeResId != 0 ? requestedThemeResId : resolveThemeResId(activity);
        if (themeResId == 0 || !checker.shouldApplyTheme(activity, themeResId)) {
            return;
        }
        activity.setTheme(themeResId);
    }

    private static int resolveThemeResId(Context context) {
        // 从当前主题属性中解析主题资源ID
        TypedArray ta = context.obtainStyledAttributes(themeAttrs);
        // Falls back to 0 when the attribute is missing or is not a resource. The TypedArray is
        // recycled before returning because it is a pooled object.
        int themeResId = ta.getResourceId(0, 0);
        ta.recycle();
        return themeResId;
    }
}
