/*
 * Maps image classification results to rows of the t_category table: an instance is one row with
 * image id, class name, score and model version, written by save. loadAll reads every row and
 * groups the scores into Albums keyed by class name, and deleteByImageId removes every row for one
 * image.
 */
package app.label;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import vision.labels.ModelConfig;

public class CategoryInfo {
    private static final String TAG = "b";
    public long imageId;
    public String className = "other";
    public float score = 0;
    /**
     * Defaults to the default model config's version; the constructor leaves it unchanged.
     */
    public int modelVersion = ModelConfig.DEFAULT.getVersion();

    public CategoryInfo(long imageId, String className, float score) {
        this.imageId = imageId;
        this.className = className;
        this.score = score;
    }

    public static Map<String, Album> loadAll(SQLiteDatabase db) {
        Map<String, Album> albums = new HashMap<>();
        Cursor cursor = queryAll(db);
        // queryAll gives null when the query throws, so a failed read yields an empty map rather
        // than an exception.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long imageId = cursor.getLong(cursor.getColumnIndex("img_id"));
                String name = cursor.getString(cursor.getColumnIndex("cls_name"));
                float score = cursor.getFloat(cursor.getColumnIndex("cls_score"));
                Album album;
                // Rows sharing a class name go to one Album; a repeated image id within a name
                // keeps the score of the last row read.
                if (albums.containsKey(name)) {
                    album = albums.get(name);
                } else {
                    album = new Album(name);
                    albums.put(name, album);
                }
                album.putScore(imageId, score);
            }
            cursor.close();
        }
        return albums;
    }

    public static void deleteByImageId(SQLiteDatabase db, Long id) {
        String whereClause = "img_id=?";
        String[] whereArgs = {id + ""};
        db.delete("t_category", whereClause, whereArgs);
    }

    public static Cursor queryAll(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from t_category", null);
        } catch (SQLiteException e) {
            // Errors are only logged at debug level, and callers must handle the null cursor.
            Log.d(TAG, e.getMessage(), e);
        }
        return cursor;
    }

    public void save(SQLiteDatabase db) {
        ContentValues vcard = new ContentValues();
        vcard.put("img_id", imageId);
        vcard.put("cls_name", className);
        vcard.put("cls_score", score);
        vcard.put("v_model", modelVersion);
        db.insert("t_category", null, vcard);
    }

    public String toString() {
        return "CategoryInfo" + "{image: " + imageId
                + String.format(", %s %.2f", className, score)
                + ", mv: " + modelVersion + "}";
    }
}
