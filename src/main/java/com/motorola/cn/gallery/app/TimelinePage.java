package com.motorola.cn.gallery.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.cloud.SettingActivity;

import localtime.LocalTimeAlbumPage;

/**
 * The Photos tab (tab_time): the timeline of every local item. Started from the secure camera it
 * shows over the lock screen, where the title bar's select icon stays hidden.
 */
public class TimelinePage extends LocalTimeAlbumPage {

    /**
     * 0 while the page shows for the secure camera over the lock screen, 1 otherwise.
     */
    public Integer getSecurityState() {
        // Only a secure camera call gives 0, and onResume hides the select icon for 0.
        return activity.isSecureCameraCall ? 0 : 1;
    }

    /**
     * The tab's title bar, as AlbumSetPage sets its own up: no back arrow, the tab's title, and of
     * the icons the settings, which opens the settings, and select, with the rule of
     * onMultiWindowModeChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        View bar = activity.getTitleBarView();
        bar.setVisibility(View.VISIBLE);
        // The title bar comes from the activity, so every control this tab does not use is hidden
        // here, whatever another page left showing.
        for (int id : new int[]{R.id.left_icon, R.id.logo_icon, R.id.left_text, R.id.title_bar_center_sub_text,
                R.id.right_search_image, R.id.right_switch_and_new_folder_image, R.id.right_text}) {
            bar.findViewById(id).setVisibility(View.GONE);
        }
        bar.findViewById(R.id.title_bar_right_container).setVisibility(View.VISIBLE);
        View settings = bar.findViewById(R.id.right_setting_image);
        settings.setVisibility(View.VISIBLE);
        settings.setOnClickListener(v -> activity.startActivity(new Intent(activity, SettingActivity.class)));
        // Select stays hidden over the lock screen (state 0) and shows in every other case.
        bar.findViewById(R.id.right_select_image).setVisibility(getSecurityState() != 0 ? View.VISIBLE : View.GONE);
        ((TextView) bar.findViewById(R.id.title_bar_center_main_text)).setText(R.string.tab_photos);
    }
}
