/*
 * Receives the media scanner's result for a saved edit and drives the steps that follow. It
 * unbinds the processing service unless a screenshot share is in progress, and adds the new item
 * to the secure album while the screen is locked. For screenshot shares it opens a share chooser.
 * When not sharing, it clears the save flag, re-registers the provider's media observer and starts
 * a silent sync, whose completion EditFinishListener handles with the same path and URI.
 */
package com.motorola.cn.gallery.filtershow;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.database.GalleryProvider2;

import album.Path2;
import album.SecureAlbumItem;

import app.group.Constants;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final FilterShowActivity activity;

    ScanCompletedListener(FilterShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("FilterShowActivity", "onScanCompleted");
        // The service stays bound only when launched from screenshots and sharing at once; every
        // other combination unbinds it.
        if (!FilterShowActivity.isScreenshotsLauncher || !activity.isSharing) {
            activity.unbindProcessingService();
        }
        if (activity.isScreenLock && uri != null) {
            // The URI's last segment is taken as the numeric item id. A non-numeric segment throws
            // and is only logged, as is any failure resolving the album.
            String id = uri.getLastPathSegment();
            try {
                int itemId = Integer.parseInt(id);
                Path2 path2 = Path2.fromString(activity.galleryApp.getDataManager().getTopSetPath(11))
                        .getChild(Constants.SECURE_ALBUM_ID);
                SecureAlbumItem secureAlbumItem =
                        (SecureAlbumItem)activity.galleryApp.getDataManager().getMediaObject(path2);
                if (secureAlbumItem != null) {
                    secureAlbumItem.addItem(false, itemId);
                }
            } catch (Exception e) {
                Log.e("FilterShowActivity", "add edit pic to secureAlbum exception ", e);
            }
        }
        if (FilterShowActivity.isScreenshotsLauncher) {
            Log.i("FilterShowActivity", "screenshotLaunch");
            Intent intent = new Intent();
            intent.setDataAndType(uri, "image/png");
            intent.setAction("android.intent.action.VIEW");
            intent.setComponent(new ComponentName("com.motorola.cn.gallery",
                    "com.motorola.cn.gallery.app.GalleryActivity"));
            // The chooser uses request code 98, the same value sent in the extraDataValue extra.
            // It opens only while sharing and while the activity is not being destroyed.
            if (this.activity.isSharing && !activity.destroying) {
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.setType("image/*");
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.putExtra("extraDataType", 10);
                shareIntent.putExtra("extraDataValue", "98");
                Log.d("awiudof", "sharePic: cccccccccc");
                activity.startActivityForResult(Intent.createChooser(shareIntent, activity.hostContext.getString(R.string.share)), 98);
            }
        }
        // Sharing skips this whole block, so no EditFinishListener runs, and the activity is
        // neither refreshed nor finished from this callback.
        if (!activity.isSharing) {
            FilterShowActivity.saveRequested = false;
            Log.d("FilterShowActivity", "onScanCompleted localMediaSyncRegister");
            GalleryProvider2.getInstance().registerMediaObserver();
            GalleryProvider2.getInstance().setPendingSync(false);
            Log.d("FilterShowActivity", "onScanCompleted updateLocalMediaEdit");
            EditFinishListener syncCallback = new EditFinishListener(this, uri, path);
            GalleryProvider2.getInstance().startSilentSync(uri, syncCallback);
        }
    }
}
