/*
 * Cloud gallery settings screen that hosts SettingFragment in main_frame under its own title bar,
 * with the action bar hidden. Title text sits in one of two views, settingSyncAblum or
 * settingTitle, and onConfigurationChanged swaps them and the title and status bar colors by
 * orientation. onCreate picks the theme from rotation before the window is built, then always
 * starts with settingSyncAblum visible.
 */
package com.motorola.cn.gallery.cloud;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

import app.group.ActivityStateUtils;

import zui.appcompat.app.ZuiAppCompatActivity;

public class SettingActivity extends ZuiAppCompatActivity {

    private TextView settingSyncAblum;
    private TextView settingTitle;
    private LinearLayout settingTitleLayout;

    /**
     * Reuses a SettingFragment already attached to main_frame after recreation; otherwise it
     * creates one.
     */
    private void setFragments(Intent intent) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment == null) {
            fragment = new SettingFragment();
        }

        final FragmentTransaction transaction =
                getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, fragment);
        transaction.commit();
    }

    /**
     * Runs only when the activity handles a configuration change itself instead of being
     * recreated. Landscape uses tab_background_color and puts the title in settingSyncAblum; any
     * other orientation uses default_background and puts it in settingTitle. After updating the
     * views, the screen closes if ActivityStateUtils.shouldFinish says so.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.tab_background_color));
            settingTitleLayout.setBackgroundColor(getResources().
                    getColor(R.color.tab_background_color));
            settingSyncAblum.setVisibility(View.VISIBLE);
            settingSyncAblum.setText(R.string.cloud_gallery_setting);
            settingTitle.setVisibility(View.GONE);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.default_background));
            settingTitleLayout.setBackgroundColor(getResources().
                    getColor(R.color.default_background));
            settingSyncAblum.setVisibility(View.GONE);
            settingTitle.setVisibility(View.VISIBLE);
            settingTitle.setText(R.string.cloud_gallery_setting);
        }
        if (ActivityStateUtils.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the decor and inflated layout.
        // Rotation 90 or 270 outside multi-window picks the landscape style.
        int rotaion = getWindowManager().getDefaultDisplay().getRotation();
        if ((rotaion == Surface.ROTATION_90 ||
                rotaion == Surface.ROTATION_270) && !isInMultiWindowMode()) {
            setTheme(R.style.CloudSettingActivityStyleLand);
        } else {
            setTheme(R.style.CloudSettingActivityStyle);
        }
        super.onCreate(savedInstanceState);
        setDarkNavigationBarIcon(true);
        setContentView(R.layout.activity_cloud_setting);
        // The layout supplies its own back button and title row, so the support action bar is
        // hidden.
        getSupportActionBar().hide();
        getResources().getConfiguration();
        // These three views must be looked up here, since onConfigurationChanged uses them without
        // null checks.
        settingSyncAblum = (TextView) findViewById(R.id.setting_sync_ablum);
        settingTitle = (TextView) findViewById(R.id.setting_title);
        settingTitleLayout = (LinearLayout) findViewById(R.id.ll_setting_title);
        getWindow().setStatusBarColor(getResources().getColor(R.color.default_background));
        // Initial state, whatever the orientation: settingSyncAblum is shown and settingTitle is
        // hidden. Only later configuration changes switch between them.
        settingSyncAblum.setVisibility(View.VISIBLE);
        settingTitle.setVisibility(View.GONE);
        settingTitle.setText(R.string.cloud_gallery_setting);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setFragments(getIntent());
        getWindow().setNavigationBarColor(getResources().getColor(R.color.default_background));
        // layoutInDisplayCutoutMode exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    /**
     * Toggles only the light navigation bar bit and leaves the other system UI flags unchanged.
     */
    public void setDarkNavigationBarIcon(boolean isDarkIcon) {
        View decor = getWindow().getDecorView();
        if (decor != null) {
            int visibility = decor.getSystemUiVisibility();
            // 0x10 is the light navigation bar flag
            if (isDarkIcon) {
                visibility |= 0x00000010;
            } else {
                visibility &= ~0x00000010;
            }
            decor.setSystemUiVisibility(visibility);
        }
    }
}
