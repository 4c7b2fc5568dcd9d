/*
 * Activity that changes two things only while the device reports it is folded. It uses a separate
 * window animation. It also carries the current media item's path across recreation.
 * onSaveInstanceState stores the top page's item path under "media-item-path". onCreate copies
 * that path back into the launch intent before calling the parent's onCreate.
 */
package com.motorola.cn.gallery.app;

import android.os.Bundle;
import android.text.TextUtils;

import album.MediaObject;

import app.group.ActivityStateUtils;
import app.group.Logger;

public class FoldingGalleryActivity extends GalleryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ActivityStateUtils.isFolded(this)) {
            getWindow().setWindowAnimations(com.motorola.cn.gallery.R.style.CliActivityAnimation);
            if (savedInstanceState != null) {
                String path = savedInstanceState.getString("media-item-path");
                // A missing or empty saved path leaves the intent unchanged.
                if (!TextUtils.isEmpty(path)) {
                    Logger.log("FoldingGalleryActivity", "onCreate get path " + path);
                    getIntent().putExtra("media-item-path", path);
                }
            }
        }
        // This runs after the intent edit, so the extra is present when the parent's onCreate
        // runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ActivityStateUtils.isFolded(this)) {
            ActivityState activity = getStateManager().getTopState();
            // Only top pages implementing ProcessingAwarePage can supply a media object. Other
            // pages save no path.
            if (activity instanceof ProcessingAwarePage) {
                MediaObject object = ((ProcessingAwarePage) activity).getCurrentMediaObject();
                // If the object or its path is null, nothing is saved and onCreate finds no path.
                if (!(object == null || object.getPath() == null)) {
                    String path = object.getPath().toString();
                    outState.putString("media-item-path", path);
                    Logger.log("FoldingGalleryActivity", "save path " + path);
                }
            }
        }
    }
}
