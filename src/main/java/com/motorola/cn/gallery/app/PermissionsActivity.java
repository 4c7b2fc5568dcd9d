/*
 * Checks which permissions CloudHelper still reports as denied and asks for them. It finishes with
 * RESULT_OK when the grant result holds at least one entry and every entry is granted.
 */
package com.motorola.cn.gallery.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.albumcache.CloudHelper;

/**
 * Asks for the media permissions the gallery still lacks and finishes with RESULT_OK when all of
 * them are granted, RESULT_CANCELED otherwise.
 */
public class PermissionsActivity extends Activity {
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] denied = CloudHelper.getDeniedPermissions(this);
        // A null array means nothing is missing, so the activity finishes at once without showing
        // any dialog.
        if (denied == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // On recreation the earlier request is still pending, so it is not repeated.
        if (savedInstanceState == null) {
            requestPermissions(denied, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which comes back when the request is interrupted, counts as not
        // granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
