/*
 * Forwards broadcasts to GalleryPreLoadService. A stop action is passed on as a stop request, and
 * a new-picture broadcast that carries a content URI is passed on as a load-new-task request with
 * that URI. Other actions are ignored, and any exception while forwarding is logged instead of
 * being thrown out of onReceive.
 */
package com.motorola.cn.gallery.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class GalleryBootReceiver extends BroadcastReceiver {
    private static final String TAG = "GalleryBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            Log.i(TAG, "onReceive intent action=" + action);
            if (action != null) {
                // The stop action must match exactly, while the camera new-picture action below is
                // compared ignoring case.
                if (action.equals(GalleryPreLoadService.ACTION_STOP_SERVICE)) {
                    Intent i = new Intent();
                    i.setClass(context, GalleryPreLoadService.class);
                    i.setAction(GalleryPreLoadService.ACTION_STOP_SERVICE);
                    context.startService(i);
                } else if (action.equalsIgnoreCase(GalleryPreLoadService.ACTION_NEW_PICTURE)
                        || (action.equals(GalleryPreLoadService.ACTION_HARDWARE_NEW_PICTURE))) {
                    Log.i(TAG, "receive new media");
                    Uri imageUri = intent.getData();

                    // A missing URI or one whose scheme is not content is dropped, so the
                    // service's URI queue only ever gets content URIs from this receiver.
                    if (imageUri != null && "content".equalsIgnoreCase(imageUri.getScheme())) {
                        Intent i = new Intent();
                        i.setClass(context, GalleryPreLoadService.class);

                        i.setAction(GalleryPreLoadService.ACTION_LOAD_NEW_TASK);
                        i.setData(intent.getData());
                        context.startService(i);
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onReceive exception ", e);
        }
    }
}
