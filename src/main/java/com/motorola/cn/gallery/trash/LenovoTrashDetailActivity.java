/*
 * Full-screen trash detail activity that hosts a TrashDetailFragment built from the intent's
 * trash_bundle extra. onCreate refuses multi-window mode, sets colour mode and bar styling, then
 * places the fragment; onResume finishes the activity when ActivityStateUtils.shouldFinish says
 * so.
 */
package com.motorola.cn.gallery.trash;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.motorola.cn.gallery.R;

import app.group.ActivityStateUtils;
import app.group.GalleryUtils;

public class LenovoTrashDetailActivity extends TrashBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("LenovoTrashDetailActivity", " |onCreate |Entry|");
        super.onCreate(savedInstanceState);
        // In multi-window mode it shows a toast and finishes before any layout is set.
        if (isInMultiWindowMode()) {
            Toast.makeText(this, R.string.split_screen_not_support, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        GalleryUtils.updateColorMode();
        // Wide colour gamut is requested on the window when GalleryUtils.isWideColorMode() is
        // false after updateColorMode().
        if (!GalleryUtils.isWideColorMode()) {
            this.getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
        // setFullScreen replaces the decor flags, dropping the light-bar flags set by the base
        // onCreate; hideBarsModifyBgColors then makes both bars transparent.
        setFullScreen();
        hideBarsModifyBgColors();
        setContentView(R.layout.lenvo_trash_activity);
        showFragment(getIntent());
        Log.d("LenovoTrashDetailActivity", " |onCreate |Exit|");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("LenovoTrashDetailActivity", "activity onNewIntent");
        showFragment(intent);
    }

    private void showFragment(Intent intent) {
        Log.d("LenovoTrashDetailActivity", "activity setFragment");
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_panel);
        // A new fragment gets its arguments from the given intent; an existing TrashDetailFragment
        // keeps its old arguments and is only replaced in place.
        if (fragment == null || !(fragment instanceof TrashDetailFragment)){
            fragment = new TrashDetailFragment();
            fragment.setArguments(intent.getBundleExtra("trash_bundle"));
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_panel, fragment);
        transaction.commit();
    }

    @Override
    protected void onPause() {
        Log.d("LenovoTrashDetailActivity", " |onPause |Entry|");
        super.onPause();
        Log.d("LenovoTrashDetailActivity", " |onPause |Exit|");
    }

    @Override
    protected void onResume() {
        Log.d("LenovoTrashDetailActivity", " |onResume |Entry|");
        super.onResume();
        if (ActivityStateUtils.shouldFinish(this)) {
            finish();
            Log.d("LenovoTrashDetailActivity", " |onResume |finish()-->|");
        }
        Log.d("LenovoTrashDetailActivity", " |onResume |Exit|");
    }
}
