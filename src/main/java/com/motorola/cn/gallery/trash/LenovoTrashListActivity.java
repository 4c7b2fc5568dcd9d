/*
 * Trash list activity that hosts a TrashListFragment under a tinted status bar. Like the detail
 * screen it refuses multi-window mode and finishes when ActivityStateUtils.shouldFinish says so on
 * resume; it also finishes on a configuration change whose text mentions freeform.
 */
package com.motorola.cn.gallery.trash;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.motorola.cn.gallery.R;

import app.group.ActivityStateUtils;
import app.group.GalleryUtils;

public class LenovoTrashListActivity extends TrashBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LenovoTrashListActivity", " |onCreate |Entry|");
        // Multi-window mode shows a toast and finishes before layout.
        if (isInMultiWindowMode()) {
            Toast.makeText(this, R.string.split_screen_not_support, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        GalleryUtils.updateColorMode();
        if (!GalleryUtils.isWideColorMode()) {
            this.getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
        // Bar styling precedes setContentView; showBarsModifyBgColors tints the status bar from
        // tab_background_color.
        showBarsModifyBgColors();
        setContentView(R.layout.lenvo_trash_activity);
        showFragment(getIntent());
        Log.d("LenovoTrashListActivity", " |onCreate |Exit|");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("LenovoTrashListActivity", "activity onNewIntent");
        showFragment(intent);
    }

    private void showFragment(Intent intent) {
        Log.d("LenovoTrashListActivity", "activity setFragment");
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_panel);
        // An existing TrashListFragment is reused; the fragment gets no arguments from the intent.
        if (fragment == null || !(fragment instanceof TrashListFragment)){
            fragment = new TrashListFragment();
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_panel, fragment);
        transaction.commit();
    }

    @Override
    public boolean onNavigateUp() {
        // finish() runs first, then the base handling, which also calls finish().
        finish();
        return super.onNavigateUp();
    }

    @Override
    protected void onPause() {
        Log.d("LenovoTrashListActivity", " |onPause |Entry|");
        super.onPause();
        Log.d("LenovoTrashListActivity", " |onPause |Exit|");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Matches on Configuration.toString() text, so any configuration containing freeform
        // finishes the activity; this method only runs for changes the activity declares it
        // handles.
        if (newConfig.toString().contains("freeform")) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        Log.d("LenovoTrashListActivity", " |onResume |Entry|");
        super.onResume();
        // Finishes when ActivityStateUtils.shouldFinish reports true; the rest of onResume still
        // runs and logs.
        if (ActivityStateUtils.shouldFinish(this)) {
            finish();
            Log.d("LenovoTrashListActivity", " |onResume |finish()-->|");
        }
        Log.d("LenovoTrashListActivity", " |onResume |Exit|");
    }
}
