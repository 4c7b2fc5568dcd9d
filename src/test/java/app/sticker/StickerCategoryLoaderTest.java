/*
 * Checks the sticker history store and the category loader. A sticker marked used heads the "used"
 * category, which loads first. After both database handles are closed, insert and markUsed return
 * without throwing.
 */
package app.sticker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.motorola.cn.gallery.filtershow.stickers.config.StickerBean;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerCategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerCategoryLoaderTest {

    private static StickerBean sticker(String id, String icon) {
        StickerBean bean = new StickerBean();
        bean.setCategoryId("shapes");
        bean.setStickerId(id);
        bean.setStickerIcon(icon);
        return bean;
    }

    @Test
    public void usedCategoryComesFirstHeadedByTheLastUsedSticker() {
        Context context = RuntimeEnvironment.getApplication();
        StickerHistoryDb history = StickerHistoryDb.getInstance(context);
        // The writable handle is taken before the first insert writes to the history.
        history.getWritableDb();
        history.insertSticker(sticker("shapes_red_circle", "red_circle.png"));
        history.insertSticker(sticker("shapes_blue_square", "blue_square.png"));
        history.markUsed("shapes_blue_square");

        List<StickerCategoryInfo> categories = StickerCategoryLoader.loadCategories(context);

        assertEquals("used", categories.get(0).getCategoryId());
        assertEquals("shapes_blue_square", categories.get(0).getStickers().get(0).getStickerId());
    }

    /** Closing after both handles were taken (they are one) skips later writes instead of failing them. */
    @Test
    public void writesAfterClosingBothHandlesAreSkipped() {
        StickerHistoryDb history = StickerHistoryDb.getInstance(RuntimeEnvironment.getApplication());
        history.getReadableDb();
        history.getWritableDb();
        history.closeDatabases();

        // A skipped insert reports -1. markUsed returns nothing, so the test only needs it to come
        // back without throwing.
        assertEquals(-1L, history.insertSticker(sticker("shapes_red_circle", "red_circle.png")));
        history.markUsed("shapes_red_circle");
    }
}
