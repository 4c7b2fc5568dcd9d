/*
 * Builds one titled panel of category albums for the search screen. initialize must run first: it
 * inflates the panel, stores the albums and type, and sizes items from the search view's width;
 * show then binds the RecyclerView, adapter and "more" button. Events use a grid of at most two
 * rows, while every other category uses a single horizontal row. onConfigurationChanged recomputes
 * the item width from the window and rebuilds the layout, and "more" opens CategoryMoreActivity
 * for the full list.
 */
package com.motorola.cn.gallery.app.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.group.ActivityStateUtils;
import app.label.Album;
import app.localmedia.CategoryRecycleViewAdapter;
import album.MediaSet;
import album.Path2;
import com.motorola.cn.gallery.R;

import display.DensityUtils;

import java.util.List;

public class CategoryPanel {
    private static final String TAG = "CategoryPanel";
    /**
     * -1 until initialize computes it; it is shared with the adapter as the thumbnail size.
     */
    private int itemWidth;
    CategoryRecycleViewAdapter adapter;
    protected int categoryType;
    protected Context context;
    RecyclerView contentView;
    protected List<Album> items;
    /**
     * Created only when "more" is clicked, solely to carry the category path.
     */
    protected PanelAlbum panelAlbum;
    protected View panelView;

    /**
     * A placeholder media set whose version is always 0 and whose name is null; only its path is
     * used.
     */
    public class PanelAlbum extends MediaSet {
        public PanelAlbum(Path2 path, long nextVersionNumber) {
            super(path, nextVersionNumber);
        }

        @Override
        public long getDataVersion() {
            return 0L;
        }

        @Override
        public String getName() {
            return null;
        }
    }

    public CategoryPanel(Context context) {
        this.itemWidth = -1;
        this.adapter = new CategoryRecycleViewAdapter();
        this.context = context;
    }

    /**
     * Items are square, so the row height equals the item width.
     */
    private void setContentHeight(int width, int columnCount) {
        View content = this.panelView.findViewById(R.id.category_content_container);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        int gridRow = 2;
        if (this.categoryType == R.string.category_events) {
            // Events show at most two rows. Example: 5 items in 3 columns gives ceil(5/3) = 2
            // rows, so the height is 2 × width plus one vertical gap; 2 items give one row with no
            // gap.
            gridRow = Math.min((int) Math.ceil((float) this.items.size() / columnCount), 2);
            params.height = (gridRow * width) + ((gridRow - 1) * this.context.getResources().getDimensionPixelSize(R.dimen.category_item__vert_space));
            // Fills the parent's width.
            params.width = -1;
        } else {
            params.height = width;
        }
        content.setLayoutParams(params);
    }

    private int getColumnCount(Configuration newConfig) {
        // Orientation 1 is portrait: 3 columns there, 7 otherwise, and 3 whenever the hosting
        // activity is in multi-window mode. A non-activity context uses orientation alone.
        int columnCount = newConfig.orientation == 1 ? 3 : 7;
        Context context = this.context;
        if (context instanceof Activity) {
            boolean multiWindowMode = ((Activity) context).isInMultiWindowMode();
            if (multiWindowMode) {
                columnCount = 3;
            }
            return columnCount;
        }
        return columnCount;
    }

    private void setupLayoutManager() {
        // Must match setContentHeight: a grid for events, and a single horizontal row for the
        // rest.
        if (this.categoryType == R.string.category_events) {
            int columnCount = getColumnCount(this.context.getResources().getConfiguration());
            GridLayoutManager layoutManager = new GridLayoutManager(this.context, columnCount);
            this.contentView.setLayoutManager(layoutManager);
            return;
        }
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.context);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.contentView.setLayoutManager(layoutManager2);
    }

    private void updateMoreVisibility(View more) {
        boolean hideMore;
        int columnCount = getColumnCount(this.context.getResources().getConfiguration());
        if (this.categoryType == R.string.category_events) {
            // Hidden when everything fits on screen. Example with 3 columns: events with 6 items
            // hide it and 7 show it; other categories hide it at 3 items or fewer.
            hideMore = this.items.size() <= columnCount * 2;
        } else {
            hideMore = this.items.size() <= columnCount;
        }
        // 4 is INVISIBLE, which keeps the button's space in the layout; 0 is VISIBLE.
        more.setVisibility(hideMore ? 4 : 0);
    }

    // Reads the app bounds from the configuration text; falls back to the window metrics.
    public static int getWindowWidth(Configuration newConfig, Activity activity) {
        int screenWidth;
        String configDisplay = newConfig.toString();
        // A Rect's text has the form "left, top - right, bottom", so splitting on commas and
        // hyphens gives four numbers, and the width is right minus left. Example: "0, 0 - 1080,
        // 2400" gives 1080.
        int index = configDisplay.indexOf("mAppBounds=Rect(");
        if (index != -1) {
            int appBoundsStart = index + "mAppBounds=Rect(".length();
            int appBoundsEnd = configDisplay.indexOf(")", appBoundsStart);
            if (appBoundsEnd != -1) {
                String appBoundsStr = configDisplay.substring(appBoundsStart, appBoundsEnd);
                String[] appBounds = appBoundsStr.split(",|-");
                // A negative coordinate adds extra pieces at its minus sign, so the count is no
                // longer 4 and the window metrics are used instead.
                if (appBounds.length == 4) {
                    try {
                        int left = Integer.parseInt(appBounds[0].trim());
                        int right = Integer.parseInt(appBounds[2].trim());
                        int screenWidth2 = right - left;
                        Log.d(TAG, "configuration window mode width " + screenWidth2);
                        return screenWidth2;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "getWindowWidth, num format exception");
                    }
                }
            }
        }
        WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
        int screenWidth3 = windowMetrics.getBounds().width();
        // Full display uses the display's pixel width; otherwise the window width is used, reduced
        // in landscape (orientation 2) by the cutout's left safe inset.
        boolean isFull = ActivityStateUtils.isFullDisplay(activity);
        if (isFull) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        } else {
            screenWidth = screenWidth3;
            if (newConfig.orientation == 2) {
                android.view.DisplayCutout cutout = windowMetrics.getWindowInsets().getDisplayCutout();
                int deviceLeftMargin = cutout != null ? cutout.getSafeInsetLeft() : 0;
                screenWidth = screenWidth3 - deviceLeftMargin;
            }
        }
        Log.d(TAG, "getWindowWidth WindowMetrics screenWidth " + screenWidth);
        return screenWidth;
    }

    public int getItemWidth() {
        return this.itemWidth;
    }

    public View getPanelView() {
        return this.panelView;
    }

    public void initialize(int type, List<Album> albums, ViewGroup parent) {
        this.items = albums;
        this.categoryType = type;
        // Inflated without attaching; the caller adds getPanelView to the parent.
        this.panelView = LayoutInflater.from(this.context).inflate(R.layout.category_panel_layout, parent, false);
        TextView title = (TextView) this.panelView.findViewById(R.id.category_title);
        title.setText(type);
        // The item width derives from the search view found in the same window, so it reflects
        // that view's laid-out width at the time of this call.
        View searchView = parent.getRootView().findViewById(R.id.search_view);
        View content = this.panelView.findViewById(R.id.category_content_container);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        int columnCount = getColumnCount(this.context.getResources().getConfiguration());
        float leftRightMargin = this.context.getResources().getDimension(R.dimen.category_item_space);
        float horizontalMargin = (columnCount - 1) * leftRightMargin;
        int searchViewWidth = searchView.getWidth();
        // Example: a 1000 px search view with 3 columns and 20 px spacing gives (1000 − 40) / 3 =
        // 320.
        int width = (int) (searchViewWidth - horizontalMargin) / columnCount;
        this.itemWidth = width;
        setContentHeight(width, columnCount);
        content.setLayoutParams(params);
        Log.d(TAG, "initialize mItemWidth " + this.itemWidth);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        int columnCount = getColumnCount(newConfig);
        Context context = this.context;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Here the width comes from the window rather than the search view, minus 40 dp of
            // side padding. Example: 1080 px at density 3 gives 120 px padding; with 3 columns and
            // 30 px spacing, (1080 − 120 − 60) / 3 = 300.
            int screenWidth = getWindowWidth(newConfig, activity);
            float floatDensity = activity.getResources().getDisplayMetrics().density;
            int leftRightPadding = DensityUtils.dpToPx(40.0f, floatDensity);
            float leftRightMargin = this.context.getResources().getDimension(R.dimen.category_item_space);
            this.itemWidth = (int) ((screenWidth - leftRightPadding) - ((columnCount - 1) * leftRightMargin)) / columnCount;
            Log.d(TAG, "onConfigurationChanged mItemWidth " + this.itemWidth);
        }
        // With a non-activity context, the previous item width is reused.
        this.adapter.setThumbnailSize(this.itemWidth);
        setContentHeight(this.itemWidth, columnCount);
        View more = this.panelView.findViewById(R.id.more_container);
        updateMoreVisibility(more);
        ViewGroup viewGroup = this.contentView;
        // Rebuilt only when show has already attached items. Detaching the adapter first lets the
        // new layout manager, possibly with a different column count, lay out fresh views.
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            this.contentView.removeAllViews();
            this.contentView.setAdapter(null);
            setupLayoutManager();
            this.contentView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void show() {
        this.contentView = (RecyclerView) this.panelView.findViewById(R.id.category_content);
        setupLayoutManager();
        this.contentView.setHasFixedSize(true);
        TextView count = (TextView) this.panelView.findViewById(R.id.count);
        // The two leading spaces separate the count from the title.
        count.setText("  " + this.items.size());
        this.adapter.setCategories(this.items, this.categoryType);
        this.adapter.setThumbnailSize(this.itemWidth);
        this.contentView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        View more = this.panelView.findViewById(R.id.more_container);
        updateMoreVisibility(more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path and the category_id extra both come from the category's string resource
                // id; the activity uses that id to load the category and set its title.
                Path2 path2 = Path2.fromString("/category/" + CategoryPanel.this.context.getString(CategoryPanel.this.categoryType));
                CategoryPanel.this.panelAlbum = new PanelAlbum(path2, 0L);
                Intent intent = new Intent();
                intent.putExtra("category_album_path", path2.toString());
                intent.putExtra("category_id", CategoryPanel.this.categoryType);
                intent.setClass(CategoryPanel.this.context, CategoryMoreActivity.class);
                CategoryPanel.this.context.startActivity(intent);
                Context context = CategoryPanel.this.context;
                // The fade transition needs an activity; other contexts start the activity without
                // it.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }
}
