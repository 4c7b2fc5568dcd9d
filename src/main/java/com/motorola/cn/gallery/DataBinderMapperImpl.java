/*
 * Picks the data-binding object for an inflated view. A static table maps the gifplayer layout to
 * internal id 1. The single-view lookup checks the root view's tag before it builds a
 * GifPlayerBinding. The dependency list adds the library's base-adapters mapper beside this one.
 */
package com.motorola.cn.gallery;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.GifPlayerBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to internal binding ids.
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.gifplayer, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an absent key, so any unregistered layout fails the
        // check below and gets null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else if (localizedLayoutId != 1) {
                return null;
            } else {
                // The tag must match this exact string. Any other non-null tag throws instead of
                // returning null.
                if ("layout/gifplayer_0".equals(tag)) {
                    return new GifPlayerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for gifplayer is invalid. Received: " + tag);
            }
        } else {
            return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // This variant never builds a binding. It returns null for null or empty arrays, unknown
        // layouts, or a tagged first view. It throws only when a registered layout's first view
        // has no tag.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
