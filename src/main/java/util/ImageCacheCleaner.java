package util;

import android.text.TextUtils;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.ArrayList;
import java.util.List;

import app.group.Logger;
import category.ImageRecord;

/**
 * Drops what the gallery keeps about images that are gone for good (their classification records
 * for search), given their MediaStore ids as "12,15," (a trailing comma is allowed).
 */
public class ImageCacheCleaner {
    private static final String TAG = "ImageCacheCleaner";
    private static final ImageCacheCleaner INSTANCE = new ImageCacheCleaner();

    public static ImageCacheCleaner getInstance() {
        return INSTANCE;
    }

    public void clean(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        List<ImageRecord> records = new ArrayList<>();
        // Blank pieces, such as those from ",,", are skipped: "12,,15" gives records 12 and 15.
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                records.add(new ImageRecord(Long.parseLong(id.trim())));
            }
        }
        // A failure in the store is logged and does not reach the caller.
        try {
            GalleryAppImpl.getInstance().getCategoryStore().removeImageRecords(records);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "clean " + ids, e);
        }
    }
}
