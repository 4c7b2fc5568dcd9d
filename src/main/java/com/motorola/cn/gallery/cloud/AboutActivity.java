/*
 * Hosts the about screen. It picks a window theme from the display rotation and multi-window state
 * before the base onCreate runs. It then inflates the shared settings layout with a back button
 * and an "about" title, and places an AboutFragment in main_frame. After that it colors the status
 * and navigation bars and, on API 28 and above, applies the default display-cutout mode.
 */
package com.motorola.cn.gallery.cloud;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

public class AboutActivity extends Activity {

    /**
     * Reuses whatever fragment already sits in main_frame, such as one restored after recreation,
     * and creates a new AboutFragment only when the frame is empty; the intent argument is not
     * read.
     */
    private void setFragments(Intent intent) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment == null) {
            fragment = new AboutFragment();
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Display display = getWindowManager().getDefaultDisplay();
        // The theme has to be set before super.onCreate and setContentView so that inflated views
        // use it. Rotation 90 or 270 gets the Land style only outside multi-window; portrait and
        // split-screen share the default style.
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
        // Passing true sets the light navigation bar flag, so the navigation bar draws dark icons.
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
        textView.setText(R.string.about);
        setFragments(getIntent());
        getWindow().setStatusBarColor(getResources().getColor(R.color.default_background));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.default_background));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    /**
     * true ORs SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR into the decor view's visibility bits and false
     * masks it out, leaving every other bit as it was.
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
