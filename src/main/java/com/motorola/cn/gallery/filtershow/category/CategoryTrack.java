package com.motorola.cn.gallery.filtershow.category;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import app.filtershow.ui.CategoryAdapter;

/**
 * A strip that lays out one view per item of its adapter, made again when the adapter changes.
 */
public class CategoryTrack extends LinearLayout {
    private ListAdapter adapter;
    /**
     * Any change or invalidation rebuilds every child view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillContent();
        }

        @Override
        public void onInvalidated() {
            fillContent();
        }
    };

    public CategoryTrack(Context context) {
        super(context);
    }

    public CategoryTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistered so the old adapter's changes no longer rebuild this strip.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillContent();
    }

    public void fillContent() {
        // With no adapter the strip is left empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Across the strip each item is as wide as the adapter's item size (not the strip's width).
        if (adapter instanceof CategoryAdapter) {
            ((CategoryAdapter) adapter).setItemWidth(((CategoryAdapter) adapter).getItemSize());
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // No view is recycled: getView gets a null convertView, so each item view is made
            // anew.
            View view = adapter.getView(i, null, this);
            addView(view, i);
        }
        requestLayout();
    }
}
