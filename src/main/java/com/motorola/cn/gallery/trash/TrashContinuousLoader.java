/*
 * Loads the trashed items of one continuous-image folder on a background thread and turns each
 * provider row into a TrashItem. loadInBackground queries the trash files provider by folder name,
 * copies every column into an item and closes the cursor. It then passes the list through
 * removeDeletedItems, which checks continuous-image items against the trash folder on disk. For
 * any item whose file is gone, it deletes the provider row and drops the item from the list.
 */
package com.motorola.cn.gallery.trash;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.group.Logger;
import com.motorola.cn.gallery.database.GalleryContract;

public class TrashContinuousLoader extends AsyncTaskLoader<List<TrashItem>> {
    /**
     * Serves as the query's selection argument and as the subdirectory name when files are checked
     * on disk.
     */
    private String folderName;
    public TrashContinuousLoader(Context context, String contunousFolderName) {
        super(context);
        this.folderName = contunousFolderName;
    }

    /**
     * The cursor is closed in finally before any filtering runs, so the file checks and row
     * deletes happen after the query cursor is released.
     */
    @Override
    public List<TrashItem> loadInBackground() {
        Cursor mCurosr = null;
        List<TrashItem> itemlist = new ArrayList<TrashItem>();
        try {
            // A null projection returns every column, and each getColumnIndex call below relies on
            // the provider exposing these exact column names.
            mCurosr = getContext().getContentResolver().query(GalleryContract.TrashFilesContract.trashFilesUri,
                    null,"continuous_image_folder_name=? ",new String[] {folderName},
                    null);

            Logger.log("TrashContinuousBackGroundTask", mCurosr != null ? "mCurosr.getCount():" + mCurosr.getCount() + " contunousFolderName:" + folderName: "mCurosr.==null contunousFolderName:"+ folderName);
            if (mCurosr != null && mCurosr.getCount() > 0) {
                if (mCurosr.moveToFirst()) {
                    do {
                        TrashItem trashItem = new TrashItem();
                        trashItem.setMediaId(mCurosr.getInt(mCurosr.getColumnIndex("_id")));
                        trashItem.setTitle(mCurosr.getString(mCurosr.getColumnIndex("title")));
                        trashItem.setFullPath(
                                mCurosr.getString(mCurosr.getColumnIndex("old_full_path")));
                        trashItem.setOldRelativePath(mCurosr.getString(
                                mCurosr.getColumnIndex("old_relative_path")));
                        trashItem.setDeleteTimeStamp(mCurosr.getString(
                                mCurosr.getColumnIndex("delete_time_stamp")));
                        trashItem.setCloudFileId(mCurosr.getString(
                                mCurosr.getColumnIndex(
                                        "cloud_file_unique_id")));
                        trashItem.setFolderName(mCurosr.getString(
                                mCurosr.getColumnIndex("continuous_image_folder_name")));
                        // Flags are stored as integers, and only the value 1 reads as true.
                        trashItem.setDownloadedCloudOrigin(mCurosr.getInt(
                                mCurosr.getColumnIndex("downloaded_cloud_origin_file")) == 1);
                        trashItem.setCloudFile(mCurosr.getInt(mCurosr.getColumnIndex("is_cloud_file")) == 1);
                        trashItem.setContinuousImage(mCurosr.getInt(mCurosr.getColumnIndex("is_continuous_image")) == 1);

                        trashItem.setWidth(
                                mCurosr.getInt(mCurosr.getColumnIndex("media_file_width")));
                        trashItem.setHeight(
                                mCurosr.getInt(mCurosr.getColumnIndex("media_file_height")));
                        trashItem.setRotation(
                                mCurosr.getInt(mCurosr.getColumnIndex("media_file_rotation")));
                        itemlist.add(trashItem);
                    } while (mCurosr.moveToNext());
                }

            }
        } catch (Exception e) {
            // If an exception happens partway through, the items built so far are kept and still
            // returned.
            e.printStackTrace();
        } finally {
            if (mCurosr != null) {
                mCurosr.close();
                mCurosr = null;
            }
        }
        return removeDeletedItems(itemlist);
    }

    /**
     * Only continuous-image items are checked. For folder "f1" and title "a.jpg", the file looked
     * up is trashFolderPath + "f1/a.jpg". Each missing one has its provider row deleted by _id at
     * once, and the collected items leave the list together afterwards. Exceptions are swallowed
     * and the list is returned as it stands.
     */
    private List<TrashItem> removeDeletedItems(List<TrashItem> itemlist) {
        try{
            List<TrashItem> moveToDeledList = new ArrayList<TrashItem>();
            for (TrashItem trashItem: itemlist) {
                if((trashItem.isContinuousImage()) &&
                !new File(GalleryContract.TrashFilesContract.trashFolderPath + this.folderName  + "/" + trashItem.getTitle()).exists()){
                    moveToDeledList.add(trashItem);
                    this.getContext().getContentResolver().delete(GalleryContract.TrashFilesContract.trashFilesUri, "_id=?",
                            new String[] {String.valueOf(trashItem.getMediaId())});
                }
            }
            if(moveToDeledList.size()>0){
                // removeAll matches with equals, which TrashItem does not override, so only the
                // exact objects collected above are removed.
                itemlist.removeAll(moveToDeledList);
            }

        }catch (Exception e){

        }
        return itemlist;
    }
}
