/*
 * Handles a broadcast that forces the camera albums to refresh. It gets the GalleryApp from
 * GalleryAppHolder, falling back to a second instance when the main one is null. Through the app's
 * DataManager it looks up three sets keyed by the camera bucket id, in order: the image album, the
 * video album, and the time-merged set under top-set path 18. Each is refreshed only if it is of
 * the expected type. The two local albums are invalidated and then reloaded. The merged album gets
 * its force-reload flag set before reload.
 */
package com.motorola.cn.gallery.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import album.DataManager;
import album.LocalAlbum;
import album.LocalAlbumSet;
import album.MediaSet;
import album.Path2;

import app.album.LocalTimeMergeAlbum;

import app.group.Constants;
import app.group.GalleryAppHolder;
import app.group.Logger;

import core.GalleryApp;

public class CameraShotNewPictureReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action leaves every album untouched.
        if (intent.getAction().equals("com.motorola.cn.gallery.FORCE_UPDATE_CAMERA_ALBUM")) {
            Logger.log("CameraShotNewPictureReceiver", "receive action:" + intent.getAction());
            GalleryApp app = (GalleryApp) GalleryAppHolder.getApp();
            if (app == null) {
                Logger.log("CameraShotNewPictureReceiver", "gApp==null");
                app = (GalleryApp) GalleryAppHolder.getFallbackApp();
            }
            DataManager dataManager = app.getDataManager();
            // The child path is built from the image root and the camera bucket id. The instanceof
            // check below skips null and any set that is not a LocalAlbum.
            MediaSet local = (MediaSet) dataManager.getMediaObject(LocalAlbumSet.imagePath.getChild(Constants.CAMERA_BUCKET_ID));
            if (local instanceof LocalAlbum) {
                Logger.log("CameraShotNewPictureReceiver", "forceReload LocalAlbum image");
                LocalAlbum album = (LocalAlbum) local;
                // Invalidation always comes before reload. The video album below uses the same
                // order.
                album.invalidate();
                album.reload();
            }
            MediaSet localVideo = (MediaSet) app.getDataManager().getMediaObject(LocalAlbumSet.videoPath.getChild(Constants.CAMERA_BUCKET_ID));
            if (localVideo instanceof LocalAlbum) {
                Logger.log("CameraShotNewPictureReceiver", "forceReload LocalAlbum video");
                LocalAlbum albumVideo = (LocalAlbum) localVideo;
                albumVideo.invalidate();
                albumVideo.reload();
            }
            // The top-set path string is parsed into a Path2 before the camera bucket child is
            // taken.
            MediaSet localAllCamera = app.getDataManager().getMediaSet(Path2.parse(app.getDataManager().getTopSetPath(18)).getChild(Constants.CAMERA_BUCKET_ID));
            if (localAllCamera instanceof LocalTimeMergeAlbum) {
                Logger.log("CameraShotNewPictureReceiver", "forceReload LocalTimeMergeAlbum");
                LocalTimeMergeAlbum albumAllCamera = (LocalTimeMergeAlbum) localAllCamera;
                // The flag is set before reload is called on this set.
                albumAllCamera.setForceReload(true);
                albumAllCamera.reload();
            }
        }
    }
}
