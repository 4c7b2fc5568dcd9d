/*
 * Runs after the gallery provider finishes a silent sync of a saved edit. It looks up the edited
 * item's index in the data set and, unless launched from screenshots, returns the URI and index as
 * the activity result. It then refreshes the views, posts the success toast to the UI thread and
 * hides the saving dialog. Last, it either finishes the activity or hands off to the activity's
 * handler.
 */
package com.motorola.cn.gallery.filtershow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.motorola.cn.gallery.database.GalleryProvider2;

import core.GalleryApp;

class EditFinishListener implements GalleryProvider2.SyncCallback {
    final ScanCompletedListener scanCompletedListener;
    final Uri uri;
    final String path;

    EditFinishListener(ScanCompletedListener scanCompletedListener, Uri uri, String path) {
        this.scanCompletedListener = scanCompletedListener;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public void onSyncComplete(int resultCode) {
        FilterShowActivity filterShowActivity = scanCompletedListener.activity;
        // getPathIndex receives the path that the data manager resolves for the saved URI. The
        // resulting index goes out as the current_index extra.
        int index = filterShowActivity.getPathIndex(
                ((GalleryApp) filterShowActivity.getApplication()).getDataManager().findPathByUri(uri));
        if (!FilterShowActivity.isScreenshotsLauncher) {
            this.scanCompletedListener.activity.setResult(Activity.RESULT_OK,
                    new Intent().setData(uri).putExtra("current_index", index));
        }
        Log.d("FilterShowActivity", "update local media after edit finish FilterShowActivity");
        scanCompletedListener.activity.invalidateViews();
        scanCompletedListener.activity.runOnUiThread(new ErrorToastRunnable(this));
        scanCompletedListener.activity.hideSavingDialog();
        // When finishAfterSave is set, the activity handler gets empty message 0 after 200 ms
        // instead of the activity finishing right away.
        if (FilterShowActivity.finishAfterSave) {
            scanCompletedListener.activity.handler.sendEmptyMessageDelayed(0, 200);
        } else {
            scanCompletedListener.activity.finish();
        }
    }
}
