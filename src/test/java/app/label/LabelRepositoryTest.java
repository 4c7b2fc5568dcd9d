/*
 * Writes a database at version 102 holding the old cls_label table with one row, then opens
 * LabelRepository on it and checks that the row survives the upgrade: one image counted, its first
 * label kept, and a model version of 0.
 */
package app.label;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelRepositoryTest {

    @Test
    public void labelsOfTheVersion102DatabaseSurviveTheUpgradeAsOldModelLabels() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases folder may not exist yet in a fresh test sandbox, and openOrCreateDatabase
        // needs it.
        context.getDatabasePath("gallery_category.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("gallery_category.db"), null);
        old.execSQL("create table cls_label(img_id integer primary key, cls_1 text, cls_2 text, cls_3 text"
                + ", score_1 float, score_2 float, score_3 float)");
        old.execSQL("insert into cls_label values(9, 'document', 'other', 'other', 6.5, 0, 0)");
        old.setVersion(102);
        // Closing finishes the writes and releases the file before LabelRepository opens it.
        old.close();

        LabelRepository repository = new LabelRepository(context, false);

        assertEquals(1, repository.countImages());
        List<LabelInfo> labels = repository.getLabels(9);
        assertEquals("document", labels.get(0).label1);
        assertEquals("other", labels.get(0).label4);
        // Labels of an older model are classified again by CategoryManager.
        assertEquals(0, labels.get(0).vModel);
    }
}
