/*
 * Shows every album of one category in a grid, reached from a category panel's "more" button with
 * the category's string resource id in the intent. The adapter is filled from CategoryManager when
 * the activity resumes. Category-update notifications from the application refresh the grid at
 * once while resumed; otherwise they set needRefresh, and the next resume reloads. The listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.motorola.cn.gallery.app.search;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.localmedia.CategoryMoreAdapter;
import app.group.ActivityStateUtils;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

public class CategoryMoreActivity extends androidx.appcompat.app.AppCompatActivity {
    private static final String CATEGORY_ID = "category_id";
    private static final String TAG = "CategoryMoreActivity";
    private CategoryMoreAdapter adapter = new CategoryMoreAdapter();
    private int categoryId;
    private GalleryAppImpl.CategoryUpdatedCallback categoryListener;
    private boolean needRefresh;
    private boolean resumed;

    public CategoryMoreActivity() {
        // Built in the constructor because onCreate registers it; the update may arrive on any
        // thread, so the work is posted to the UI thread.
        GalleryAppImpl.CategoryUpdatedCallback categoryUpdatedCallback = new GalleryAppImpl.CategoryUpdatedCallback() {
            @Override
            public void onCategoryUpdated() {
                Log.d(CategoryMoreActivity.TAG, "onCategoryUpdated");
                CategoryMoreActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While paused, only the flag is set, and the reload happens in onResume
                        // through refreshCategory.
                        if (!CategoryMoreActivity.this.resumed) {
                            Log.d(CategoryMoreActivity.TAG, "need update when resume");
                            CategoryMoreActivity.this.needRefresh = true;
                            return;
                        }
                        CategoryManager cm = CategoryManager.getInstance();
                        if (cm != null) {
                            cm.refresh();
                            // Listener updates always refresh the manager before reading results,
                            // unlike refreshCategory, which refreshes only when an update was
                            // deferred.
                            CategoryMoreActivity.this.adapter.setCategories(cm.getResults(CategoryMoreActivity.this.categoryId), CategoryMoreActivity.this.categoryId);
                            CategoryMoreActivity.this.adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        this.categoryListener = categoryUpdatedCallback;
        this.needRefresh = false;
        this.resumed = false;
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        setupLayoutManager(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.adapter);
        // The adapter stays empty here; it is filled by refreshCategory on resume, after
        // categoryId has been read.
        this.categoryId = getIntent().getIntExtra(CATEGORY_ID, -1);
    }

    private void refreshCategory() {
        CategoryManager cm = CategoryManager.getInstance();
        if (cm != null) {
            // CategoryManager is re-queried only after a missed update; otherwise its current
            // results are reused. The flag is reset even when no manager exists.
            if (this.needRefresh) {
                cm.refresh();
            }
            this.adapter.setCategories(cm.getResults(this.categoryId), this.categoryId);
            this.adapter.notifyDataSetChanged();
        }
        this.needRefresh = false;
    }

    private void setupLayoutManager(RecyclerView recyclerView) {
        int orientation = getBaseContext().getResources().getConfiguration().orientation;
        // Orientation 1 is portrait: 3 columns there, 7 in landscape, and always 3 in multi-window
        // mode.
        int columnCount = orientation == 1 ? 3 : 7;
        if (isInMultiWindowMode()) {
            columnCount = 3;
        }
        Log.d(TAG, "setupLayoutManager columns " + columnCount);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(108);
        setContentView(R.layout.category_more_activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(getColor(R.color.default_background)));
        if (ActivityStateUtils.isTransparentNavBar(this)) {
            getWindow().setNavigationBarColor(getColor(R.color.transparent));
        } else {
            getWindow().setNavigationBarColor(getColor(R.color.bottom_tab_background_color));
        }
        // The same bit mask is cleared in night mode and set otherwise, switching the system bar
        // appearance with the theme.
        if (getResources().getConfiguration().isNightModeActive()) {
            getWindow().getInsetsController().setSystemBarsAppearance(0, 24);
        } else {
            getWindow().getInsetsController().setSystemBarsAppearance(24, 24);
        }
        getWindow().setStatusBarColor(getColor(R.color.default_background));
        if (getSupportActionBar() != null) {
            Log.d(TAG, "actionbar show");
            getSupportActionBar().setDisplayOptions(16);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.category_actionbar);
            getSupportActionBar().show();
            View v = getSupportActionBar().getCustomView();
            TextView title = (TextView) v.findViewById(R.id.title);
            // The extra is a string resource id, so it is set as the title's text resource; a
            // missing extra (-1) leaves the layout's default title.
            int id = getIntent().getIntExtra(CATEGORY_ID, -1);
            if (id != -1) {
                title.setText(id);
            }
            ImageView back = (ImageView) v.findViewById(R.id.back_button);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    CategoryMoreActivity.this.finish();
                }
            });
        }
        initRecyclerView();
        // Paired with removeCallback in onDestroy so the application does not keep calling into a
        // destroyed activity.
        GalleryAppImpl.getInstance().addCallback(this.categoryListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GalleryAppImpl.getInstance().removeCallback(this.categoryListener);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The column count depends on multi-window mode, so the layout manager is rebuilt before
        // the data is reloaded.
        setupLayoutManager(recyclerView);
        refreshCategory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On small screens the activity closes before resumed is set, so no refresh runs.
        if (ActivityStateUtils.isSmallScreen(this)) {
            finish();
            Log.d(TAG, "resume skip, in small screen");
            return;
        }
        this.resumed = true;
        refreshCategory();
    }
}
