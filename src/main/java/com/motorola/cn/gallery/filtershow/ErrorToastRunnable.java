/*
 * Posted to the UI thread once a saved edit has synced: passes the saved file path to the
 * activity, then shows a long toast whose text depends on whether the activity holds an image or a
 * video.
 */
package com.motorola.cn.gallery.filtershow;

import android.util.Log;
import android.widget.Toast;

import com.motorola.cn.gallery.R;

class ErrorToastRunnable implements Runnable {
    final EditFinishListener editFinishListener;

    ErrorToastRunnable(EditFinishListener editFinishListener) {
        this.editFinishListener = editFinishListener;
    }

    @Override
    public void run() {
        this.editFinishListener.scanCompletedListener.activity.handleSavedImage(editFinishListener.path);
        Log.d("errortoast", "run: errortoast");
        FilterShowActivity filterShowActivity = editFinishListener.scanCompletedListener.activity;
        Toast.makeText(filterShowActivity, filterShowActivity.isImage ? R.string.save_image_to_pictures_successful :
                                    R.string.save_best_selected_video_successful, Toast.LENGTH_LONG).show();
    }
}
