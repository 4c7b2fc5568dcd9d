/*
 * Turns a cursor of cloud trash rows into TrashMediaItem objects, skipping rows flagged deleted.
 */
package com.motorola.cn.gallery.trash;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TrashMediaItem  extends TrashItem {
    int remainDays;
    public static List<TrashMediaItem> fromCursor(Cursor cursor) {
        List<TrashMediaItem> result = new ArrayList<>();
        // Reads from the cursor's current position to the end and leaves it there, unclosed.
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("deleted")) == 1){
                continue;
            }
            TrashMediaItem item = new TrashMediaItem();
            item.setMediaId(cursor.getInt(cursor.getColumnIndex("_id")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            // Every row read here is marked a cloud file.
            item.setCloudFile(true);
            int remainDays = cursor.getInt(cursor.getColumnIndex("remain_days"));
            item.setRemainDays(remainDays);
            // remain_days is stored twice: as remainDays and, as text, in the delete timestamp
            // field, so 7 becomes "7".
            item.setDeleteTimeStamp(String.valueOf(remainDays));
            result.add(item);
        }

        return result;
    }

    public int getRemainDays() {
        return remainDays;
    }

    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

}
