/*
 * Hosts HiddenAlbumFragment in main_frame under a custom title bar with a back button. The theme
 * is picked by display rotation before the window is built, and the status bar and navigation bar
 * are recolored to the default background.
 */
package com.motorola.cn.gallery.cloud;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

public class HiddenAlbumSettingActivity extends Activity {

    /**
     * Reuses a fragment already attached to main_frame, such as one restored after recreation, and
     * creates a new one otherwise; the replace then puts it into main_frame.
     */
    private void setFragments(Intent intent) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment == null) {
            fragment = new HiddenAlbumFragment();
        }

        final FragmentTransaction transaction =
                getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme applies to everything inflated. Rotation 90 or
        // 270 outside multi-window selects the landscape style; every other case uses the default
        // style.
        int rotaion = getWindowManager().getDefaultDisplay().getRotation();
        if ((rotaion == Surface.ROTATION_90 || rotaion ==
                Surface.ROTATION_270) && !isInMultiWindowMode()) {
            setTheme(R.style.CloudSettingActivityStyleLand);
        } else {
            setTheme(R.style.CloudSettingActivityStyle);
        }
        super.onCreate(savedInstanceState);
        // Sets the light navigation bar flag so the navigation icons are drawn dark.
        setDarkNavigationBarIcon(true);
        setContentView(R.layout.activity_cloud_setting);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.setting_sync_ablum);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.settings_hidden_album_title);
        setFragments(getIntent());
        getWindow().setStatusBarColor(getResources().getColor(R.color.default_background));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.default_background));
        // layoutInDisplayCutoutMode exists only from API 28, so older releases skip it.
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
     * Sets or clears only the light navigation bar bit and keeps the other system UI flags.
     * Nothing happens if there is no decor view.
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
