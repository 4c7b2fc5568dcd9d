/*
 * Activity that hosts a ContinuousTrashFragment in its main panel, placing it again on create and
 * on each new intent.
 */
package com.motorola.cn.gallery.trash;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.motorola.cn.gallery.R;

public class LenovoTrashContinousListActivity extends TrashBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lenvo_trash_activity);
        // setContentView must precede showFragment so R.id.main_panel exists for the transaction.
        showFragment(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("LenovoTrashListActivity", "activity onNewIntent");
        showFragment(intent);
    }
    private void showFragment(Intent intent) {
        Log.d("LenovoTrashListActivity", "activity setFragment");
        // An existing ContinuousTrashFragment is reused; anything else in the panel is replaced by
        // a new one.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_panel);
        if (fragment == null || !(fragment instanceof ContinuousTrashFragment)){
            fragment = new ContinuousTrashFragment();
        }
        // Arguments come from the trash_bundle extra of getIntent() rather than the intent
        // parameter.
        fragment.setArguments(getIntent().getBundleExtra("trash_bundle"));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_panel, fragment);
        transaction.commit();
    }
}
