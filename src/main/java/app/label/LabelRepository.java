/*
 * Serializes all access to the label database through one fair lock owned by this instance. Each
 * public method opens a database from CategoryDbHelper, does its work and closes it again. Writes
 * run inside a transaction: exceptions from the row code are caught and logged, endTransaction
 * rolls back unless setTransactionSuccessful was reached, and the method reports failure as 0 or
 * false. Exceptions thrown while opening the database are not caught; they reach the caller after
 * the lock is released. Reads return empty results when a query fails.
 */
package app.label;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *   LabelRepository 有状态，持有 CategoryDbHelper 和锁Lock对象<br/>
 * 负责 向 SQLite 表 INSERT/SELECT/DELETE image label 数据<br/>
 *   Thread-Safety Repository
 * */
public class LabelRepository {

    private final static String TAG = "d";
    private CategoryDbHelper dbHelper;
    /**
     * Fair mode grants the lock to waiting threads in arrival order. Every public method takes it,
     * so only one database operation runs at a time per repository instance; a second instance
     * would have its own lock.
     */
    private Lock lock = new ReentrantLock(true);
    private boolean verbose = false;

    public LabelRepository(Context context, boolean verbose){
        this.verbose = verbose;
        this.dbHelper = new CategoryDbHelper(context, this.verbose);
    }

    public int deleteLabelsForImage(Long imageId) {
        // 删除 LabelInfo 和 Category 表中 image 数据
        if (verbose) {
            Log.d(TAG, "----delete label & category for ImageId---- " + imageId);
        }
        int ret = 0;
        this.lock.lock();
        // The lock is released in the outer finally, even if getWritableDatabase or
        // beginTransaction throws.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Both deletes share one transaction, so the image's rows leave cls_label and the
                // category data together or not at all. The result is 1 whenever no exception
                // occurs, even if no row matched.
                LabelInfo.deleteByImageId(db, imageId);
                CategoryInfo.deleteByImageId(db, imageId);
                db.setTransactionSuccessful();
                ret = 1;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
            db.close();
        } finally {
            this.lock.unlock();
        }
        return ret;
    }

    public int deleteCategoryForImage(Long imageId) {
        if (verbose) {
            Log.d(TAG, "----delete category of ImageId---- " + imageId);
        }
        int ret = 0;
        this.lock.lock();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                CategoryInfo.deleteByImageId(db, imageId);
                db.setTransactionSuccessful();
                ret = 1;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
            db.close();
        } finally {
            this.lock.unlock();
        }
        return ret;
    }

    public boolean insertCategory(CategoryInfo category) {
        int ret = 0;
        if (verbose) {
            Log.d(TAG, "----insert---- " + category.toString());
        }
        this.lock.lock();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // The result is true when save completes without an exception and the transaction
                // commits.
                category.save(db);
                db.setTransactionSuccessful();
                ret = 1;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
            db.close();
        } finally {
            this.lock.unlock();
        }
        return (ret == 1);
    }

    public boolean insertLabel(LabelInfo labelInfo) {
        int ret = 0;
        // 表中已有则改为UPDATE
        ArrayList<LabelInfo> labels = getLabels(labelInfo.imageId);
        if (labels.size() > 0) {
            return updateLabel(labelInfo);
        }

        if (verbose) {
            Log.d(TAG, "----insert---- " + labelInfo.toString());
        }
        this.lock.lock();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                labelInfo.insert(db);
                db.setTransactionSuccessful();
                ret = 1;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
            db.close();
        } finally {
            this.lock.unlock();
        }
        return (ret == 1);
    }

    /**
     * Takes no lock itself, so callers must hold it, as getLabels does. It returns an empty list
     * when no row matches or when the query failed and returned null. The finally block closes the
     * cursor even if fromCursor throws.
     */
    @SuppressLint("Range")
    private ArrayList<LabelInfo> queryLabelsByImageId(Long imageId){
        if (verbose) {
            Log.d(TAG, "----query label info ---- " + imageId);
        }

        ArrayList<LabelInfo> labelInfos = new ArrayList<>();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = LabelInfo.queryByImageId(db, imageId);
        if(cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    labelInfos.add(LabelInfo.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        if (labelInfos.size() == 0) {
            if (verbose) {
                Log.d(TAG, "No category in SQLite");
            }
        } else {
            if (verbose) {
                Log.d(TAG, "find " + labelInfos.size() + " LabelInfo in SQLite");
            }
        }
        return labelInfos;
    }

    /**
     * The long argument is always boxed to a non-null Long, so this never takes the select-all
     * path of queryByImageId; the list has zero or one entry.
     */
    public ArrayList<LabelInfo> getLabels(long imageId) {
        this.lock.lock();
        ArrayList<LabelInfo> labelInfos;
        try {
            labelInfos = queryLabelsByImageId(imageId);
        } finally {
            this.lock.unlock();
        }
        return labelInfos;
    }

    public Map<String,Album> getCategoryMap() {
        if (verbose) {
            Log.d(TAG, "----query category in a map---- ");
        }
        Map<String,Album> categoryMap;
        this.lock.lock();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            // The map is built while the lock is held. The size logging below runs after release
            // because it reads only the local map.
            categoryMap = CategoryInfo.loadAll(db);
            db.close();
        } finally {
            this.lock.unlock();
        }
        if (categoryMap.size() == 0) {
            if (verbose) {
                Log.d(TAG, "No category in SQLite");
            }
        } else {
            if (verbose) {
                Log.d(TAG, "find " + categoryMap.size() + " Category in SQLite");
            }
        }
        return categoryMap;
    }

    public int countImages() {
        int imageCount = 0;
        this.lock.lock();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = LabelInfo.countAll(db);
            // imageCount stays 0 if the count query failed or returned no row.
            if (cursor != null && cursor.moveToFirst()) {
                imageCount = cursor.getInt(0);
                cursor.close();
            }
            db.close();
        } finally {
            this.lock.unlock();
        }

        if (verbose) {
            Log.d(TAG, "----queryImageCount---- " + imageCount);
        }
        return imageCount;
    }

    public List<Long> getImageIds() {
        List<Long> imageIds = new ArrayList<>();
        this.lock.lock();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            // No ORDER BY is used, so ids come back in whatever order SQLite scans cls_label.
            Cursor cursor = LabelInfo.queryImageIds(db);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    imageIds.add(cursor.getLong(0));
                }
                cursor.close();
            }
            db.close();
        } finally {
            this.lock.unlock();
        }

        if (verbose) {
            Log.d(TAG, "----queryImageIds---- " + imageIds.size());
        }
        return imageIds;
    }

    public Map<Long, LabelInfo> loadLabelsInto(Map<Long, LabelInfo> labelMap) {
        if (verbose) {
            Log.d(TAG, "----query category in a map---- ");
        }
        this.lock.lock();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            // The caller's map is filled and returned. Entries with the same image id are replaced
            // and other entries are kept.
            labelMap = LabelInfo.loadAll(db, labelMap);
            db.close();
        } finally {
            this.lock.unlock();
        }

        if (labelMap.size() == 0) {
            if (verbose) {
                Log.d(TAG, "No category in SQLite");
            }
        } else {
            if (verbose) {
                Log.d(TAG, "find " + labelMap.size() + " Category in SQLite");
            }
        }
        return labelMap;
    }

    /**
     * Returns true when update ran without an exception and the transaction committed. This
     * includes the case where no row had this id and nothing changed.
     */
    public boolean updateLabel(LabelInfo labelInfo) {
        int ret = 0;
        if (verbose) {
            Log.d(TAG, "----update---- " + labelInfo.toString());
        }
        this.lock.lock();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                labelInfo.update(db);
                db.setTransactionSuccessful();
                ret = 1;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
            db.close();
        } finally {
            this.lock.unlock();
        }
        return (ret == 1);
    }
}
