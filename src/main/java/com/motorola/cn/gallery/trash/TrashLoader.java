/*
 * Loads trashed images and videos from MediaStore on a background thread and turns each row into a
 * TrashItem. When includeTrashed is false no query runs and an empty list is returned. Both
 * queries share PROJECTION, and image and video rows fill the same fields, except that only videos
 * get a duration. Any exception stops reading and keeps the items gathered so far; both cursors
 * are then closed and the result is sorted by TrashItem's natural order.
 */
package com.motorola.cn.gallery.trash;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import app.group.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashLoader extends AsyncTaskLoader<List<TrashItem>> {

    public static final String TAG = "TrashBackGroundTask";

    /**
     * Set once by the constructor; false makes loadInBackground() return an empty list.
     */
    private boolean includeTrashed = false;

    public TrashLoader(Context context, boolean includeTrashed) {
        super(context);
        this.includeTrashed = includeTrashed;
    }

    /**
     * Columns read from both the image and the video tables; DURATION is used only for videos.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.DATE_EXPIRES,
            MediaStore.MediaColumns.VOLUME_NAME
    };

    @Override
    public List<TrashItem> loadInBackground() {
        List<TrashItem> browseData = new ArrayList();

        Cursor mImageCursor = null;
        Cursor mVideoCursor = null;
        try {
            if (includeTrashed) {
                //Trashed
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Bundle imageQueryArgs = new Bundle();
                // MATCH_ONLY limits results to rows currently in the trash, leaving normal media
                // out.
                imageQueryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
                mImageCursor = getContext().getContentResolver().query(imageUri, PROJECTION, imageQueryArgs, null);

                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Bundle videoQueryArgs = new Bundle();
                videoQueryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
                mVideoCursor = getContext().getContentResolver().query(videoUri, PROJECTION, videoQueryArgs, null);
            }


            Logger.info(TAG, mImageCursor != null ? "mImageCursor.getCount():" + mImageCursor.getCount() : "mImageCursor.==null");
            Logger.info(TAG, mVideoCursor != null ? "mVideoCursor.getCount():" + mVideoCursor.getCount() : "mVideoCursor.==null");

            // getCount() > 0 together with moveToFirst() skips empty cursors, so the do-while body
            // never reads a missing row.
            if (mImageCursor != null && mImageCursor.getCount() > 0 && mImageCursor.moveToFirst()) {
                do {
                    TrashItem browseItem = new TrashItem();
                    String id = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    String title = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    String fullPath = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    String from = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.VOLUME_NAME));

                    // Integer.parseInt throws on a non-numeric id, and the catch below then ends
                    // the list early.
                    browseItem.setMediaId(Integer.parseInt(id));
                    browseItem.setTitle(title);
                    // DataPath receives the volume name, while FullPath receives the file path.
                    browseItem.setDataPath(from);
                    browseItem.setFullPath(fullPath);
                    // The expiry is kept as text; the adapter turns it into remaining days.
                    String delTimeStamp = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_EXPIRES));
                    browseItem.setDeleteTimeStamp(delTimeStamp);

                    browseData.add(browseItem);
                } while (mImageCursor.moveToNext());
            }

            if (mVideoCursor != null && mVideoCursor.getCount() > 0 && mVideoCursor.moveToFirst()) {
                do {
                    TrashItem browseItem = new TrashItem();
                    String id = mVideoCursor.getString(mVideoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    String from = mVideoCursor.getString(mVideoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.VOLUME_NAME));
                    String title = mVideoCursor.getString(mVideoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    String videoFullPath =
                            mVideoCursor.getString(mVideoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

                    browseItem.setMediaId(Integer.parseInt(id));
                    browseItem.setDataPath(from);
                    browseItem.setTitle(title);
                    browseItem.setFullPath(videoFullPath);

                    String delTimeStamp = mVideoCursor.getString(mVideoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_EXPIRES));
                    browseItem.setDeleteTimeStamp(delTimeStamp);

                    // The duration text goes into the extra path, which the adapter formats as
                    // mm:ss.
                    String durationTime = mVideoCursor.getString(mVideoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                    browseItem.setExtraPath(durationTime);
                    browseData.add(browseItem);
                } while (mVideoCursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (mImageCursor != null) {
                mImageCursor.close();
            }
            if (mVideoCursor != null) {
                mVideoCursor.close();
            }
        }
        Logger.info(TAG, "loadInBackground:  ListSize  " + browseData.size());
        // compareTo on TrashItem puts image and video rows into one order.
        Collections.sort(browseData);
        return browseData;
    }
}
