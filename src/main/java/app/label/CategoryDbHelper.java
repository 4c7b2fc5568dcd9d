/*
 * Creates and versions the SQLite database gallery_category.db, which holds the per-image label
 * table cls_label and the table t_category. The platform calls onCreate for a new file, onUpgrade
 * when the stored version is lower than 104, and onDowngrade when it is higher. Upgrades walk one
 * version at a time through the step methods. Each step checks sqlite_master with isTableExist
 * before it creates or alters anything, so it can run against a partly built schema. A downgrade
 * does no migration and rebuilds the tables empty.
 */
package app.label;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** CategoryDbHelper -> USE gallery_category.db (Category)*/
public class CategoryDbHelper extends SQLiteOpenHelper {

    private final static String TAG = CategoryDbHelper.class.getSimpleName();
    private boolean verbose = false;

    public CategoryDbHelper(Context context, boolean verbose){
        // Version 104 is what SQLiteOpenHelper compares with the stored version, on first open, to
        // choose between onCreate, onUpgrade and onDowngrade.
        super(context, "gallery_category.db", null, 104);
        this.verbose = verbose;
    }

    /** 删除所有数据库表*/
    private void dropAllTables(SQLiteDatabase db) {
        // The names are collected and the cursor is closed before any DROP runs, so sqlite_master
        // is not changed while it is still being read.
        String sysTable = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor = db.rawQuery(sysTable, null);
        if (cursor != null) {
            List<String> tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                tables.add(tableName);
            }

            cursor.close();
            for (String tableName : tables) {
                // Names starting with sqlite_ belong to SQLite's own internal tables, so they are
                // skipped.
                if (tableName.startsWith("sqlite_")) {
                    continue;
                }
                String delSql = "DROP TABLE IF EXISTS " + tableName;
                db.execSQL(delSql);
                if (verbose) {
                    Log.d(TAG, "dropAllUserTables: dropped tableName " + tableName);
                }
            }
        }
    }

    /**
     * Table names are unique, so the count is 0 or 1. An empty or failed cursor leaves the result
     * false.
     */
    private boolean isTableExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        String sql = String.format("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='%s'", tableName);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
            cursor.close();
        }
        if (verbose) {
            Log.d(TAG, "isTableExist rawQuery: " + sql + " -> TableExist: " + result);
        }
        return result;
    }

    /**
     * Brings cls_label to the four-slot layout with v_model. A missing table is created whole. An
     * existing table gets cls_4, score_4 and v_model added, which requires that it has none of
     * them yet: ALTER TABLE ADD COLUMN throws an SQLException on a duplicate column.
     */
    private void upgradeV102ToV103(SQLiteDatabase db) {
        final String sqlCreateCLS = "create table if not exists cls_label(" +
                "img_id integer primary key, cls_1 text DEFAULT 'other', cls_2 text DEFAULT 'other'" +
                ", cls_3 text DEFAULT 'other', cls_4 text DEFAULT 'other', score_1 float DEFAULT 0.0" +
                ", score_2 float DEFAULT 0.0, score_3 float DEFAULT 0.0, score_4 float DEFAULT 0.0, v_model integer DEFAULT 0)";
        if (!isTableExist(db, "cls_label")) {
            if (verbose) {
                Log.d(TAG, "onUpgrade v102 -> v103: " + sqlCreateCLS);
            }
            db.execSQL(sqlCreateCLS);
        } else {
            final String sql4 = "ALTER TABLE cls_label ADD COLUMN cls_4 text DEFAULT 'other'";
            final String sql5 = "ALTER TABLE cls_label ADD COLUMN score_4 float DEFAULT 0.0";
            final String sql6 = "ALTER TABLE cls_label ADD COLUMN v_model integer DEFAULT 0";
            if (verbose) {
                Log.d(TAG, "onUpgrade v102 -> v103: " + sql4);
                Log.d(TAG, "onUpgrade v102 -> v103: " + sql5);
                Log.d(TAG, "onUpgrade v102 -> v103: " + sql6);
            }
            db.execSQL(sql4);
            db.execSQL(sql5);
            db.execSQL(sql6);
        }
    }

    /**
     * Creates whichever of cls_label and t_category is missing, using the same columns as
     * onCreate. A table that already exists is left as it is, so this step adds no columns.
     */
    private void upgradeV103ToV104(SQLiteDatabase db) {

        final String sqlCreateT = "create table if not exists t_category(img_id integer DEFAULT 0" +
                ", cls_name text DEFAULT 'other', cls_score float DEFAULT 0.0, v_model integer DEFAULT 0)";
        if (verbose) {
            Log.d(TAG, "onUpgrade v103 -> v104: " + sqlCreateT);
        }
        if (!isTableExist(db, "cls_label")) {
            if (verbose) {
                final String sqlCreateCLS = "create table if not exists cls_label(" +
                        "img_id integer primary key, cls_1 text DEFAULT 'other', cls_2 text DEFAULT 'other'" +
                        ", cls_3 text DEFAULT 'other', cls_4 text DEFAULT 'other', score_1 float DEFAULT 0.0" +
                        ", score_2 float DEFAULT 0.0, score_3 float DEFAULT 0.0, score_4 float DEFAULT 0.0, v_model integer DEFAULT 0)";
                Log.d(TAG, "onUpgrade v102 -> v103: " + sqlCreateCLS);
            }
            final String sqlCreateCLS = "create table if not exists cls_label(" +
                    "img_id integer primary key, cls_1 text DEFAULT 'other', cls_2 text DEFAULT 'other'" +
                    ", cls_3 text DEFAULT 'other', cls_4 text DEFAULT 'other', score_1 float DEFAULT 0.0" +
                    ", score_2 float DEFAULT 0.0, score_3 float DEFAULT 0.0, score_4 float DEFAULT 0.0, v_model integer DEFAULT 0)";
            db.execSQL(sqlCreateCLS);
        }
        if (!isTableExist(db, "t_category")) {
            if (verbose) {
                Log.d(TAG, "onUpgrade v102 -> v103: " + sqlCreateT);
            }
            db.execSQL(sqlCreateT);
        }
    }

    /**
     * If cls_label is missing, onCreate builds both tables so the INSERT below has a target.
     */
    private void migrateCategoryDetail(SQLiteDatabase db) {
        // 从 category_detail 复制数据到 cls_label
        if (!isTableExist(db,"cls_label")) {
            onCreate(db);
        }
        if (isTableExist(db,"category_detail")) {
            // Only the first three labels and scores are copied, and c_id becomes img_id. cls_4,
            // score_4 and v_model take their column defaults. img_id is the primary key, so an id
            // already in cls_label makes the INSERT throw, and the drop below is then not reached.
            final String sql2 = "INSERT INTO cls_label" +
                    "(img_id,cls_1,cls_2,cls_3,score_1,score_2,score_3) " +
                    "SELECT c_id,cls_1,cls_2,cls_3,score_1,score_2,score_3 FROM category_detail";
            if (verbose) {
                Log.d(TAG, "onUpgrade migrate: " + sql2);
            }
            db.execSQL(sql2);
            final String sql3 = "drop table if exists category_detail";
            if (verbose) {
                Log.d(TAG, "onUpgrade drop table: " + sql3);
            }
            db.execSQL(sql3);
        } else {
            Log.d(TAG, "onUpgrade table: category_detail not exist");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use "if not exists", so migrateCategoryDetail can call this on a partly
        // built database without touching a table that is already there.
        final String sql0 = "create table if not exists cls_label(" +
                "img_id integer primary key, cls_1 text DEFAULT 'other', cls_2 text DEFAULT 'other'" +
                ", cls_3 text DEFAULT 'other', cls_4 text DEFAULT 'other', score_1 float DEFAULT 0.0" +
                ", score_2 float DEFAULT 0.0, score_3 float DEFAULT 0.0, score_4 float DEFAULT 0.0, v_model integer DEFAULT 0" +
                ")";
        final String sql1 = "create table if not exists t_category(img_id integer DEFAULT 0" +
                ", cls_name text DEFAULT 'other', cls_score float DEFAULT 0.0, v_model integer DEFAULT 0" +
                ")";
        if (verbose) {
            Log.d(TAG, "onCreate execSQL: " + sql0);
            Log.d(TAG, "onCreate execSQL: " + sql1);
        }
        db.execSQL(sql0);
        db.execSQL(sql1);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onDowngrade newVersion: " + newVersion + " -> oldVersion: " + oldVersion);
        // Every user table is dropped and the current schema recreated, so all stored labels are
        // lost on a downgrade.
        if (oldVersion != newVersion) {
            dropAllTables(db);
            onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade oldVersion: " + oldVersion + " -> newVersion: " + newVersion);
        // 逐版本升级
        int version = oldVersion;
        // Each pass applies the step that leaves the current version. An upgrade from 102 to 104
        // runs upgradeV102ToV103 and then upgradeV103ToV104. Versions with no case, such as
        // anything below 102, are stepped over without changes.
        while (version < newVersion) {
            switch (version) {
                case 102:
                    upgradeV102ToV103(db);
                    break;
                case 103:
                    upgradeV103ToV104(db);
                    break;
                // The loop stops before version reaches newVersion, so this case runs only when
                // newVersion is above 104.
                case 104:
                     migrateCategoryDetail(db);
                    break;
            }
            version++;
        }

    }
}
