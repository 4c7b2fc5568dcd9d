/*
 * Serves category search by asking the application's category store for albums matching the first
 * keyword, logs each album's search text, name and size, and returns that list unchanged.
 */
package app.localmedia;

import android.content.Context;
import android.util.Log;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.List;

import app.label.Album;

public class CategoryDataLoader extends SearchDataLoader {
    private Context context;
    private int limit = 4;

    public CategoryDataLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<Album> load(String[] keys) {
        // Only keys[0] is used; any further keywords are ignored.
        var result = GalleryAppImpl.getInstance().getCategoryStore().queryCategories(keys[0]);
        Log.e("CategoryDataLoader", "load begin");
        for (Album c : result) {
            Log.d("CategoryDataLoader", "SearchText: " + c.getSearchText() + " Name: " + c.getName() + " size " + c.getSize());
        }
        Log.e("CategoryDataLoader", "load end");
        return result;
    }

}
