/*
 * Base activity for the trash screens that styles the system bars and tracks the started activity.
 * onCreate picks light or dark bar icons from the night mode before the base onCreate runs, and
 * subclasses call setFullScreen, hideBarsModifyBgColors or showBarsModifyBgColors afterwards.
 * onStart and onStop keep sTopActivity pointing at the most recently started instance.
 */
package com.motorola.cn.gallery.trash;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.motorola.cn.gallery.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class TrashBaseActivity extends Activity {
    /**
     * Weak so the static field does not keep a stopped activity in memory.
     */
    public static WeakReference<TrashBaseActivity> sTopActivity = null;

    /**
     * Returns null when nothing has been started or the activity has been collected.
     */
    public static TrashBaseActivity getTopActivity() {
        if (sTopActivity == null) return null;
        return sTopActivity.get();
    }

    private void setAndroidNativeLightStatusBar(boolean dark) {
        View decor = getWindow().getDecorView();
        // true requests light status and navigation bars, which draw dark icons; false keeps only
        // the layout flags.
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            );
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void uiModeColor() {
        boolean isDarkMode = ((getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        setAndroidNativeLightStatusBar(isDarkMode ? false : true); // dark status text color.
    }


    public void hideBarsModifyBgColors() {
        // Any exception is swallowed and the remaining steps are skipped.
        try {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            setDarkStatusIcon(false);
            setDarkNavigationBarIcon(false);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        uiModeColor();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrashBaseActivity.sTopActivity = new WeakReference<>(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears only if still this instance: when A starts B, B's onStart runs before A's onStop,
        // so A must not clear B.
        if (TrashBaseActivity.getTopActivity() == this) {
            TrashBaseActivity.sTopActivity = null;
        }
    }

    public void setDarkNavigationBarIcon(boolean darkIcon) {
        View topLayout = getWindow().getDecorView();
        if (topLayout == null)
            return;
        int flags = topLayout.getSystemUiVisibility();
        // Sets or clears just this bit, keeping the other decor flags.
        topLayout.setSystemUiVisibility(darkIcon ? flags | 0x00000010 : flags & ~0x00000010);
    }

    public void setDarkStatusIcon(boolean darkIcon) {
        View topLayout = getWindow().getDecorView();
        if (topLayout == null)
            return;
        int flags = topLayout.getSystemUiVisibility();
        topLayout.setSystemUiVisibility(darkIcon ? flags | 0x00002000 : flags & ~0x00002000);
    }

    public void setFullScreen() {
        // Clearing FLAG_FULLSCREEN keeps the status bar shown while the layout flags draw content
        // behind both bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // From API 28, content may also extend into display cutouts on the short edges.
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attrs);
        }
    }

    public void showBarsModifyBgColors() {
        try {
            getWindow().setStatusBarColor(getResources().getColor(R.color.tab_background_color));
            // Window.setDarkStatusIcon is looked up by reflection; if it is absent the exception
            // skips the icon calls below too.
            Method method = Window.class.getDeclaredMethod("setDarkStatusIcon", boolean.class);
            setDarkStatusIcon(false);
            setDarkNavigationBarIcon(false);
            method.invoke(getWindow(), true);
        } catch (Exception e) {
        }
    }

}
