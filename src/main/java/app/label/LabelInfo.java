/*
 * Holds one row of cls_label in memory: an image id, four ranked label and score slots, and a
 * model version. The static helpers run queries and deletes and return raw cursors that callers
 * must close. fromCursor turns a row into an object, and insert and update write an object back.
 * setFromScores and addCandidate fill the slots from classifier output. toScores and toString read
 * them back, leaving out slots scored at or below 0.01 except the first.
 */
package app.label;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vision.labels.ModelConfig;
import vision.labels.Prediction;

/** 数据表数据条目对应一个 LabelInfo 实例对象, 表 'cls_label'
 *   img_id		 : INT PRIMARY KEY<br/>
 *   cls_1		 : TEXT		DEFAULT	'other'<br/>
 *   cls_2		 : TEXT		DEFAULT	'other'<br/>
 *   cls_3		 : TEXT		DEFAULT	'other'<br/>
 *   cls_4		 : TEXT		DEFAULT	'other'<br/>
 *   score_1		 : FLOAT		DEFAULT	0.0F<br/>
 *   score_2		 : FLOAT		DEFAULT	0.0F<br/>
 *   score_3		 : FLOAT		DEFAULT	0.0F<br/>
 *   score_4		 : FLOAT		DEFAULT	0.0F<br/>
 *   v_model		 : INT		DEFAULT	0<br/>
 * */
public class LabelInfo {

    /**
     * Primary key of cls_label. insert writes it as a column, while update uses it only in the
     * WHERE clause.
     */
    public long imageId;
    /**
     * These defaults match the column defaults, so an unfilled slot reads as 'other' with score
     * 0.0 both in memory and in the table.
     */
    public String label1 = "other";
    public String label2 = "other";
    public String label3 = "other";
    public String label4 = "other";
    public float score1 = 0.0f;
    public float score2 = 0.0f;
    public float score3 = 0.0f;
    public float score4 = 0.0f;
    public int vModel = ModelConfig.DEFAULT.getVersion();

    private final static String TAG = "e";
    /**
     * A null imageId selects every row. Otherwise at most one row comes back, since img_id is the
     * primary key. An SQLiteException is logged and null is returned, so callers must check for
     * null and close any cursor they get.
     */
    public static Cursor queryByImageId(SQLiteDatabase db, Long imageId) {
        Cursor cursor = null;
        try {
            if (imageId == null) {
                String sql = "select * from cls_label";
                cursor = db.rawQuery(sql, null);
            } else {
                String sql = "select * from cls_label where img_id=?";
                cursor = db.rawQuery(sql, new String[]{imageId + ""});
            }
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return cursor;
    }

    /**
     * Returns a cursor with one row and one column holding the row count, or null if the query
     * threw.
     */
    public static Cursor countAll(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = "select count(*) from cls_label";
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return cursor;
    };

    public static Cursor queryImageIds(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = "select img_id from cls_label";
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return cursor;
    };

    public static void deleteByImageId(SQLiteDatabase db, Long imageId) {
        // Unlike the query helpers, this catches no exception, so a failure reaches the caller. In
        // LabelRepository that rolls back the surrounding transaction.
        String sql = "img_id=?";
        db.delete("cls_label", sql, new String[]{ imageId + "" });
    }

    /**
     * Reads every row into the caller's map, keyed by image id, and returns that same map. Entries
     * with the same id are replaced and other entries are kept. A failed query leaves the map
     * unchanged.
     */
    public static Map<Long, LabelInfo> loadAll(SQLiteDatabase db, Map<Long, LabelInfo> labelMap) {
        Cursor cursor = queryByImageId(db, null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                LabelInfo labelInfo = LabelInfo.fromCursor(cursor);
                labelMap.put(labelInfo.imageId, labelInfo);
            }
            cursor.close();
        }
        return labelMap;
    }

    /**
     * Reads the row at the cursor's current position. The cursor must already be on a row that has
     * all ten columns, as select * gives. getColumnIndex returns -1 for a missing column and the
     * getter then throws; the Range lint check is suppressed for that -1 case.
     */
    @SuppressLint("Range")
    public static LabelInfo fromCursor(Cursor cursor) {
        LabelInfo labelInfo = new LabelInfo();
        labelInfo.imageId = cursor.getLong(cursor.getColumnIndex("img_id"));
        labelInfo.label1 = cursor.getString(cursor.getColumnIndex("cls_1"));
        labelInfo.label2 = cursor.getString(cursor.getColumnIndex("cls_2"));
        labelInfo.label3 = cursor.getString(cursor.getColumnIndex("cls_3"));
        labelInfo.label4 = cursor.getString(cursor.getColumnIndex("cls_4"));
        labelInfo.score1 = cursor.getFloat(cursor.getColumnIndex("score_1"));
        labelInfo.score2 = cursor.getFloat(cursor.getColumnIndex("score_2"));
        labelInfo.score3 = cursor.getFloat(cursor.getColumnIndex("score_3"));
        labelInfo.score4 = cursor.getFloat(cursor.getColumnIndex("score_4"));
        labelInfo.vModel = cursor.getInt(cursor.getColumnIndex("v_model"));
        return labelInfo;
    }

    public void insert(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("img_id", this.imageId);
        values.put("cls_1", this.label1);
        values.put("cls_2", this.label2);
        values.put("cls_3", this.label3);
        values.put("cls_4", this.label4);
        values.put("score_1", this.score1);
        values.put("score_2", this.score2);
        values.put("score_3", this.score3);
        values.put("score_4", this.score4);
        values.put("v_model", this.vModel);
        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure. A
        // duplicate img_id therefore leaves the table unchanged without an exception, which is why
        // LabelRepository.insertLabel looks for an existing row first.
        db.insert("cls_label", null, values);
    }

    /**
     * Takes list order as rank and copies at most the first four predictions. Slots past the end
     * of the list keep their current values, and a null list changes only imageId. For example,
     * two predictions on a new object leave label3 and label4 as 'other' with 0.0.
     */
    public void setFromScores(long imageId, List<Prediction> scores) {
        this.imageId = imageId;
        if (scores != null) {
            if (scores.size() > 0) {
                this.label1 = scores.get(0).getCategory();
                this.score1 = scores.get(0).getConfidence();
            }
            if (scores.size() > 1) {
                this.label2 = scores.get(1).getCategory();
                this.score2 = scores.get(1).getConfidence();
            }
            if (scores.size() > 2) {
                this.label3 = scores.get(2).getCategory();
                this.score3 = scores.get(2).getConfidence();
            }
            if (scores.size() > 3) {
                this.label4 = scores.get(3).getCategory();
                this.score4 = scores.get(3).getConfidence();
            }
        }
    }

    public List<Prediction> toScores() {
        List<Prediction> scores = new ArrayList<>();
        // The first slot is always returned, even when its score is 0.0; the other slots only when
        // above 0.01. With scores 0.9, 0.05, 0.005 and 0.0 the list holds two predictions.
        scores.add(new Prediction(label1, score1));
        if (score2 > 0.01f) {
            scores.add(new Prediction(label2, score2));
        }
        if (score3 > 0.01f) {
            scores.add(new Prediction(label3, score3));
        }
        if (score4 > 0.01f) {
            scores.add(new Prediction(label4, score4));
        }
        return scores;
    }

    public void update(SQLiteDatabase db) {
        // UPDATE tableName SET key1=?,key2=?... WHERE [conditions]
        ContentValues values = new ContentValues();
        values.put("cls_1", this.label1);
        values.put("cls_2", this.label2);
        values.put("cls_3", this.label3);
        values.put("cls_4", this.label4);
        values.put("score_1", this.score1);
        values.put("score_2", this.score2);
        values.put("score_3", this.score3);
        values.put("score_4", this.score4);
        values.put("v_model", this.vModel);

        String whereClause = "img_id=?";
        // Rewrites every column except img_id on the row with this id. If no such row exists,
        // nothing is written and no error is raised.
        db.update("cls_label", values, whereClause, new String[] { this.imageId + "" });
    }

    /**
     * Places the candidate among the four slots, which must already be in descending score order.
     * Lower slots shift down and the old fourth is discarded. Comparisons are strict, so a score
     * equal to a slot's score goes below it, and a score not above score4 returns false. Example:
     * slots 0.8, 0.5, 0.3, 0.1 plus a candidate of 0.6 become 0.8, 0.6, 0.5, 0.3.
     */
    public boolean addCandidate(String label, float score) {
        if (score > this.score1) {
            this.label4 = this.label3;
            this.score4 = this.score3;

            this.label3 = this.label2;
            this.score3 = this.score2;

            this.label2 = this.label1;
            this.score2 = this.score1;

            this.label1 = label;
            this.score1 = score;
            return true;
        }
        if (score > this.score2) {
            this.label4 = this.label3;
            this.score4 = this.score3;

            this.label3 = this.label2;
            this.score3 = this.score2;

            this.label2 = label;
            this.score2 = score;
            return true;
        }
        if (score > this.score3) {
            this.label4 = this.label3;
            this.score4 = this.score3;

            this.label3 = label;
            this.score3 = score;
            return true;
        }
        if (score > this.score4) {
            this.label4 = label;
            this.score4 = score;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("LabelInfo");
        builder.append("{image: "+ this.imageId);
        // String.format uses the default locale, so the two-decimal score may print with a comma
        // as the decimal separator.
        builder.append(String.format(", %s %.2f", this.label1, this.score1));

        if (this.score2 > 0.01f) {
            builder.append(String.format(", %s %.2f", this.label2, this.score2));
        }
        if (this.score3 > 0.01f) {
            builder.append(String.format(", %s %.2f", this.label3, this.score3));
        }
        if (this.score4 > 0.01f) {
            builder.append(String.format(", %s %.2f", this.label4, this.score4));
        }
        builder.append(", mv: "+  this.vModel + "}");
        return builder.toString();
    }
}
