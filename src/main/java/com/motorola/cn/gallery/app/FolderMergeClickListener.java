/*
 * Confirm handler for the folder-merge dialog: it asks the page to show progress with message 4,
 * then runs FolderMergeRunnable on a new thread using the stored albums, target and paths.
 */
package com.motorola.cn.gallery.app;

import android.content.DialogInterface;

import album.MediaSet;

import java.util.ArrayList;

class FolderMergeClickListener implements DialogInterface.OnClickListener {

    final ArrayList albums;

    final MediaSet targetAlbum;

    final ArrayList paths;

    final AlbumSetAddPage outer;

    FolderMergeClickListener(AlbumSetAddPage paramAlbumSetAddPage, ArrayList paramArrayList, MediaSet paramMediaSet, ArrayList paramArrayList1) {


        outer = paramAlbumSetAddPage;
        albums = paramArrayList;
        targetAlbum = paramMediaSet;
        paths = paramArrayList1;


    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {


        outer.handler.sendEmptyMessage(4);
        (new Thread(new FolderMergeRunnable(this))).start();


    }

}
