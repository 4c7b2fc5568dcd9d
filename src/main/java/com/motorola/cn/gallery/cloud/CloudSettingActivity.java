/*
 * Hosts the album-sync settings screen. It chooses a theme from rotation and multi-window state
 * before super.onCreate, inflates the shared layout with a back button and an album-sync title,
 * and places a CloudSettingFragment in main_frame. The status bar color depends on orientation and
 * uses the tab background color in landscape. On API 28 and above it applies the default
 * display-cutout mode.
 */
package com.motorola.cn.gallery.cloud;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

public class CloudSettingActivity extends Activity {

    /**
     * Keeps an existing fragment in main_frame, such as one restored by the fragment manager, so a
     * restore does not add a second copy; the intent argument is not read.
     */
    private void setFragments(Intent intent) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment == null) {
            fragment = new CloudSettingFragment();
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Display display = getWindowManager().getDefaultDisplay();
        // The theme must be applied before super.onCreate and setContentView. Rotation 90 or 270
        // outside multi-window gets the Land style; every other case, including landscape
        // split-screen, uses the default style.
        if (display.getRotation() == Surface.ROTATION_90
                || display.getRotation() == Surface.ROTATION_270) {
            //手机切换到左右分屏多窗口模式，设置分屏的style
            if (isInMultiWindowMode()) {
                setTheme(R.style.CloudSettingActivityStyle);
            } else {
                setTheme(R.style.CloudSettingActivityStyleLand);
            }
        } else {
            setTheme(R.style.CloudSettingActivityStyle);
        }
        super.onCreate(savedInstanceState);
        // true sets the light navigation bar flag, which makes the bar draw dark icons.
        setDarkNavigationBarIcon(true);
        setContentView(R.layout.activity_cloud_setting);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.setting_sync_ablum);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.settings_album_to_sync);
        setFragments(getIntent());
        // The status bar color follows the configuration orientation, while the navigation bar
        // always uses the default background.
        Configuration mConfiguration = getResources().getConfiguration();
        getWindow().setNavigationBarColor(getResources().getColor(R.color.default_background));
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.tab_background_color));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.default_background));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Finishes the activity before delegating, and still returns the base class result.
        finish();
        return super.onNavigateUp();
    }

    /**
     * true ORs SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR into the decor view's visibility bits and false
     * clears it; the other bits are untouched.
     */
    public void setDarkNavigationBarIcon(boolean isToLight) {
        final View decor = getWindow().getDecorView();
        if (decor != null) {
            final int sysUiVis = decor.getSystemUiVisibility();
            final int newSysUiVis = isToLight ? sysUiVis | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR :
                    sysUiVis & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decor.setSystemUiVisibility(newSysUiVis);
        }
    }
}
