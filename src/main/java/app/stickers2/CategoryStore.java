/*
 * A single, eagerly created instance that forwards each call to one CategoryManager and returns
 * its results unchanged. The public names differ from the methods they call: for instance, matches
 * calls addCategoryRecord, convert calls removeImageRecords and filter calls
 * startBackgroundClassify.
 */
package app.stickers2;

import android.content.Context;

import java.util.List;

import app.classify.CategoryManager;
import app.classify.ClassifyCallback;
import classify.ProgressListener;
import app.classify.RemovedRecordsCallback;

import app.label.Album;
import app.label.LabelInfo;

import album.ImageItem;

public class CategoryStore {
    private static final CategoryStore INSTANCE = new CategoryStore();
    private CategoryManager store = new CategoryManager();

    private CategoryStore() {
    }

    private void load(Context app, boolean clear) {
        store.init(app, clear);
    }

    public static CategoryStore getInstance(Context app, boolean clear) {
        // Every call, not only the first, runs init on the shared manager with the given context
        // and clear flag, so all holders of the instance see its effect.
        INSTANCE.load(app, clear);
        return INSTANCE;
    }

    public boolean matches(ImageItem info, String type, float ratio) {
        return store.addCategoryRecord(info, type, ratio);
    }

    public List<Album> getItems() {
        return store.getAllCategories();
    }

    @Deprecated
    public void remove(RemovedRecordsCallback callback) {
        store.checkAllImageRecords(callback);
    }

    public List<Album> getSavedItems() {
        return store.getHotCategories();
    }

    public List<LabelInfo> convert(List<ImageItem> trash) {
        return store.removeImageRecords(trash);
    }

    public int getCount() {
        return store.getProcessedImageCount();
    }

    public List<ImageItem> getSources() {
        return store.getProcessedImages();
    }

    public List<Album> findByName(String name) {
        return store.searchCategories(name);
    }

    public boolean filter(List<ImageItem> list, ProgressListener listener, ClassifyCallback callback) {
        return store.startBackgroundClassify(list, listener, callback);
    }
}
