package com.motorola.cn.gallery.app.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import app.localmedia.CategoryDataLoader;
import app.localmedia.LocationDataLoader;
import app.localmedia.SearchAdapter;
import app.localmedia.SearchHistory;
import app.localmedia.SearchResultProvider;

/**
 * The search screen: a query box over one list that holds the history and suggestion chips while
 * the query is empty, and the matching categories, the result count and a photo grid otherwise.
 */
public class SearchActivity extends AppCompatActivity {
    private static final String TAG = "SearchActivity";
    // SearchAdapter's view type for a photo cell; every other row takes the whole width.
    private static final int TYPE_IMAGE = 3;
    private SearchView searchView;
    private SearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The column count is fixed from the orientation at creation: 3 in portrait, 6 otherwise.
        final int columnCount = portrait ? 3 : 6;
        adapter = new SearchAdapter(this, columnCount);
        adapter.setSearchProvider(new CategoryDataLoader(this));
        adapter.setLocalSearch(new LocationDataLoader());
        adapter.setMultimodalSearch(new SearchResultProvider());
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A photo takes one span, and every other row takes all of them. In portrait this
                // gives three photos per row.
                return adapter.getItemViewType(position) == TYPE_IMAGE ? 1 : columnCount;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.search_result_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        searchView = findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Trimming means a query of only spaces behaves like an empty one.
                runSearch(newText.trim());
                return true;
            }
        });
        adapter.refreshData();
    }

    /** A chip or the keyboard's search key: the word goes into the box and to the history. */
    public void submitQuery(String query) {
        Log.d(TAG, "submitQuery " + query);
        String keyword = query.trim();
        SearchHistory.getInstance().add(keyword);
        // Comparing with the box first keeps one submit from running the search twice.
        if (!keyword.equals(searchView.getQuery().toString().trim())) {
            // setQuery runs the search through onQueryTextChange.
            searchView.setQuery(keyword, false);
        } else {
            runSearch(keyword);
        }
        // Clearing focus takes the focus off the query box.
        searchView.clearFocus();
    }

    private void runSearch(String keyword) {
        // The query is stored app-wide before searching, and onDestroy resets it to empty.
        GalleryAppImpl.getInstance().setCurrentQuery(keyword);
        adapter.runSearch(keyword);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GalleryAppImpl.getInstance().setCurrentQuery("");
    }
}
