/*
 * Builds the sticker category list shown to the user. The "used" category always comes first, even
 * when the history is empty; the asset categories follow in the order sticker_list.json names
 * them.
 */
package app.sticker;

import android.content.Context;

import com.motorola.cn.gallery.filtershow.stickers.config.StickerBean;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerCategoryInfo;
import com.motorola.cn.gallery.filtershow.stickers.config.SupportStickerList;

import java.util.ArrayList;
import java.util.List;

import app.config.ResourceUtils;

/**
 * Reads the sticker categories: assets/sticker/sticker_list.json names the categories, each read
 * from assets/sticker/&lt;name&gt;.json; their images are in assets/sticker/&lt;categoryId&gt;/. The
 * "used" category, filled from the history database, comes first.
 */
public class StickerCategoryLoader {
    public static final String USED_CATEGORY_ID = "used";

    public static List<StickerCategoryInfo> loadCategories(Context context) {
        List<StickerCategoryInfo> categories = new ArrayList<>();
        StickerHistoryDb history = StickerHistoryDb.getInstance(context);
        history.getWritableDb();
        history.getReadableDb();
        StickerCategoryInfo used = new StickerCategoryInfo();
        used.setCategoryId(USED_CATEGORY_ID);
        used.setStickers(history.loadStickers());
        categories.add(used);

        // A missing or unparsable list, or one without names, leaves only the "used" category.
        SupportStickerList list = ResourceUtils.loadJsonAsset(context, "sticker/sticker_list.json", SupportStickerList.class);
        if (list == null || list.getSupportStickers() == null) {
            return categories;
        }
        for (String name : list.getSupportStickers()) {
            StickerCategoryInfo category = ResourceUtils.loadJsonAsset(context, "sticker/" + name + ".json", StickerCategoryInfo.class);
            // A category file that cannot be loaded is skipped; the other categories are still
            // read.
            if (category == null) {
                continue;
            }
            // A category with no stickers array gets an empty list, so callers never see null
            // stickers.
            if (category.getStickers() == null) {
                category.setStickers(new ArrayList<StickerBean>());
            }
            categories.add(category);
        }
        return categories;
    }
}
