/*
 * Thin facade over one CategoryManager: each public method forwards its arguments unchanged to a
 * single manager method and returns the result as is. It adds no state, no locking and no checks
 * of its own.
 */
package category;

import android.content.Context;

import java.util.List;

import app.classify.CategoryManager;
import app.classify.ClassifyCallback;
import app.classify.ProgressListener;
import app.label.Album;
import app.label.LabelInfo;
import callback.RecordCheckCallback;

/**
 * The search's classification store: one CategoryManager, created and loaded by create(), under
 * the names that the search, the classify worker and the delete path use.
 */
public class CategoryStore {
    /**
     * Final, and owned only by this store, so every call reaches the same instance that create()
     * initialised.
     */
    private final CategoryManager manager = new CategoryManager();

    private CategoryStore() {
    }

    public static CategoryStore create(Context context, boolean debug) {
        CategoryStore store = new CategoryStore();
        // init runs before the store is handed out, so callers never reach a manager that has not
        // been initialised.
        store.manager.init(context, debug);
        return store;
    }

    public boolean addRecord(ImageRecord image, String label, float score) {
        return manager.addCategoryRecord(image, label, score);
    }

    public List<Album> getCategories() {
        return manager.getOutlineCategories();
    }

    /** Every label's album, the top-level categories' and the finer labels' (qrcode, indoor, ...). */
    public List<Album> getAllCategories() {
        return manager.getAllCategories();
    }

    public List<Album> queryCategories(String key) {
        return manager.searchCategories(key);
    }

    public int getClassifiedCount() {
        return manager.getProcessedImageCount();
    }

    public List<ImageRecord> getProcessedImages() {
        return manager.getProcessedImages();
    }

    public void checkRecords(RecordCheckCallback callback) {
        manager.checkAllImageRecords(callback);
    }

    public List<LabelInfo> removeImageRecords(List<ImageRecord> images) {
        return manager.removeImageRecords(images);
    }

    /**
     * Both callbacks go straight to the manager; the returned boolean is whatever
     * startBackgroundClassify reports.
     */
    public boolean classifyItems(List<ImageRecord> images, ProgressListener progress, ClassifyCallback finish) {
        return manager.startBackgroundClassify(images, progress, finish);
    }
}
