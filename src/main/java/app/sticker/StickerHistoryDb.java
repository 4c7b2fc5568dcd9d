/*
 * Keeps a single-table SQLite record of used stickers, shared through a lazily created
 * process-wide instance. Callers must open the handles with getReadableDb and getWritableDb before
 * the other methods: the write methods return early while the write handle is null, and the read
 * methods use the read handle directly. Rows are listed by stickerOrder descending, and markUsed
 * sets that column to 1 for one sticker after zeroing it for all, so the last marked sticker is
 * listed first. closeDatabases returns the helper to the unopened state.
 */
package app.sticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.motorola.cn.gallery.filtershow.stickers.config.StickerBean;

import java.util.ArrayList;
import java.util.List;

public class StickerHistoryDb extends SQLiteOpenHelper {
    private final int schemaVersion = 1;
    private SQLiteDatabase readDb = null;
    private SQLiteDatabase writeDb = null;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile StickerHistoryDb instance = null;

    private StickerHistoryDb(Context context) {
        // DB_VERSION is the version SQLiteOpenHelper compares with the one stored in the file; a
        // higher value makes it call onUpgrade.
        super(context, "sticker_use_history.db", null, DB_VERSION);
    }

    public static int DB_VERSION = 1;

    public static StickerHistoryDb getInstance(Context context) {
        if (instance == null) {
            synchronized (StickerHistoryDb.class) {
                if (instance == null) {
                    // Only the Context passed on the first call is used; arguments to later calls
                    // are ignored.
                    instance = new StickerHistoryDb(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each handle is closed only if it is still open (the two may be one shared handle), and both
     * are set to null. After this call, writes are skipped until getWritableDb reopens the handle.
     */
    public void closeDatabases() {
        if ((this.readDb != null) && (this.readDb.isOpen())) {
            this.readDb.close();
        }
        this.readDb = null;
        if ((this.writeDb != null) && (this.writeDb.isOpen())) {
            this.writeDb.close();
        }
        this.writeDb = null;
    }

    public void deleteSticker(String stickerId) {
        if (writeDb == null) {
            return;
        }
        String sql = "delete from sticker_info where stickerId = ?";
        // Deletes every row with this id, since stickerId is not a unique column.
        writeDb.execSQL(sql, new Object[]{stickerId});
    }

    public List<StickerBean> loadStickers() {
        List<StickerBean> stickerBeanList = new ArrayList<>();
        // Null columns select all columns; sorting by stickerOrder DESC puts the sticker last
        // marked by markUsed (order 1) ahead of the rest (order 0).
        Cursor cursor = readDb.query("sticker_info", null, null, null, null, null, "stickerOrder DESC");
        try {
            while ((cursor != null) && (cursor.moveToNext())) {
                StickerBean stickerBean = new StickerBean();
                String categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
                String stickerId = cursor.getString(cursor.getColumnIndex("stickerId"));
                String stickerIcon = cursor.getString(cursor.getColumnIndex("stickerIcon"));
                stickerBean.setCategoryId(categoryId);
                stickerBean.setStickerId(stickerId);
                stickerBean.setStickerIcon(stickerIcon);
                stickerBeanList.add(stickerBean);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stickerBeanList;
    }

    public long insertSticker(StickerBean stickerBean) {
        if (writeDb == null) {
            return -1L;
        }
        ContentValues cv = new ContentValues();
        cv.put("categoryId", stickerBean.getCategoryId());
        cv.put("stickerId", stickerBean.getStickerId());
        cv.put("stickerIcon", stickerBean.getStickerIcon());
        // Returns the new row id, or -1 if SQLite rejects the row, for example when a field is
        // null against the NOT NULL columns; stickerOrder takes its default of 0.
        return writeDb.insert("sticker_info", null, cv);
    }

    public boolean hasSticker(String stickerId) {
        // A null or empty id returns false without querying.
        if (TextUtils.isEmpty(stickerId)) {
            return false;
        }
        boolean result = false;
        Cursor cursor = readDb.query("sticker_info", null, "stickerId=?", new String[]{stickerId}, null, null, null);
        try {
            // One or more matching rows make the result true.
            while ((cursor != null) && (cursor.moveToNext())) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public SQLiteDatabase getReadableDb() {
        // Reopens the handle when it was closed, for example by closeDatabases, so callers can
        // call this before each use.
        if ((this.readDb == null) || (!this.readDb.isOpen())) {
            this.readDb = getReadableDatabase();
        }
        return this.readDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only for a database file with no stored version, so the drop just ensures
        // the table is created fresh.
        db.execSQL("DROP TABLE IF EXISTS sticker_info;");
        // stickerOrder defaults to 0, so freshly inserted stickers sort below the one marked by
        // markUsed.
        db.execSQL("CREATE TABLE IF NOT EXISTS sticker_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,categoryId VARCHAR NOT NULL,stickerId VARCHAR NOT NULL,stickerIcon VARCHAR NOT NULL,stickerOrder INTEGER DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getWritableDb() {
        if ((this.writeDb == null) || (!this.writeDb.isOpen())) {
            this.writeDb = getWritableDatabase();
        }
        return this.writeDb;
    }

    public void markUsed(String stickerId) {
        if (writeDb == null) {
            return;
        }
        // Zeroing every row first leaves order 1 only on rows of the given sticker: marking "s7"
        // sets all rows to 0, then rows with stickerId "s7" to 1.
        String sql = "update sticker_info set stickerOrder = 0";
        writeDb.execSQL(sql);

        sql = "update sticker_info set stickerOrder = 1 where stickerId = ?";
        writeDb.execSQL(sql, new Object[]{stickerId});

    }
}
