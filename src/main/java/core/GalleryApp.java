package core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import album.DataManager;
import album.DownloadCache;
import album.ThumbnailLoader;
import album.BucketSorter;
import app.group.ThreadPool;
import cache.CloudSession;
import cache.ImageCache;

import com.motorola.cn.gallery.cloud.CloudManager;
import com.motorola.cn.gallery.cloud.CloudTipLayoutController;

/**
 * What the pages, albums and services ask of the application (GalleryAppImpl): its data manager,
 * thread pools and caches, and the Context calls they make on it.
 */
public interface GalleryApp {

    DataManager getDataManager();

    Context getContext();

    /**
     * The pool for loading jobs.
     */
    ThreadPool getDefaultExecutor();

    /**
     * The pool for jobs that talk to the cloud service.
     */
    ThreadPool getCloudExecutor();

    CloudSession getCloudSession();

    void releaseCloudSession();

    ImageCache getImageCache();

    void releaseImageCache();

    ThumbnailLoader getThumbnailLoader();

    DownloadCache getDownloadCache();

    /**
     * The root of a mounted removable card, or null when there is none.
     */
    String getExternalSdCardPath();

    void flushFilterCache();

    /**
     * These mirror the Context methods of the same names, so callers need only the GalleryApp.
     */
    ContentResolver getContentResolver();

    Resources getResources();

    Looper getMainLooper();

    Object getSystemService(String name);

    int getColor(int id);

    Drawable getDrawable(int id);

    void startActivity(Intent intent);

    /**
     * The link to the cloud album service.
     */
    CloudManager getCloudManager();

    /**
     * The cloud tip bar of the gallery screen last created, or null when there is none.
     */
    CloudTipLayoutController getCloudTipLayout();

    /**
     * The thumbnail preload service has finished and stopped itself.
     */
    void onPreloadStopped();

    /**
     * Puts the folders of the album lists in their display order.
     */
    BucketSorter getBucketSorter();
}
