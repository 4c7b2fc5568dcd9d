/*
 * Loads, on a background thread, every album bucket and the set of hidden album paths from the
 * application's thumbnail loader, and packs them into a LoadResult for HiddenAlbumFragment.
 */
package com.motorola.cn.gallery.cloud;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import core.GalleryApp;

public class HiddenAlbumLoader extends AsyncTaskLoader<HiddenAlbumFragment.LoadResult> {
    private static final String TAG = "HiddenAlbumLoader";
    private GalleryApp mGalleryApp;

    public HiddenAlbumLoader(Context context, GalleryApp application) {
        super(context);
        mGalleryApp = application;
    }

    @Override
    public HiddenAlbumFragment.LoadResult loadInBackground() {
        // A null result makes onLoadFinished return without building any switches.
        if (mGalleryApp == null) {
            Log.e(TAG, "mGalleryApp null");
            return null;
        }

        HiddenAlbumFragment.LoadResult result = new HiddenAlbumFragment.LoadResult();
        result.bucketId2Entry = mGalleryApp.getThumbnailLoader().getAllBuckets();
        result.hiddenAlbums = mGalleryApp.getThumbnailLoader().getHiddenAlbums();
        return result;
    }
}
