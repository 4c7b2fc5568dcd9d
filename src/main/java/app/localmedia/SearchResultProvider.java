package app.localmedia;

import java.util.ArrayList;
import java.util.List;

import app.label.Album;
import app.group.GalleryUtils;

import com.motorola.cn.gallery.app.search.MultiModalSearchManager;

public class SearchResultProvider extends SearchDataLoader {
    @Override
    public List<Album> load(String[] args) {
        // Results come only when search is enabled and switched on. Otherwise the list is empty.
        // args[0] is the query text.
        if (MultiModalSearchManager.isSearchEnabled() && GalleryUtils.isSearchMultimodalEnabled()) {
            return MultiModalSearchManager.getInstance().searchTextToImage(args[0]);
        } else {
            return new ArrayList<>();
        }
    }
}
