/*
 * Worker for a confirmed merge: it moves media into the target, deletes the source sets and their
 * group rows, then posts message 2 so the page closes.
 */
package com.motorola.cn.gallery.app;

class FolderMergeRunnable implements Runnable {

    final FolderMergeClickListener listener;

    FolderMergeRunnable(FolderMergeClickListener paramFolderMergeClickListener) {


        listener = paramFolderMergeClickListener;


    }

    public void run() {


        (listener).outer.mergeAlbums(listener.albums, listener.targetAlbum);
        (listener).outer.deleteAlbums(listener.paths);
        (listener).outer.removeFromGroupAlbums(listener.albums);
        (listener.outer.handler).sendEmptyMessage(2);


    }

}
