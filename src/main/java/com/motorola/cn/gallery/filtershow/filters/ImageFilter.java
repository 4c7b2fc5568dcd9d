package com.motorola.cn.gallery.filtershow.filters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import filter.FilterParameter;

/**
 * One image operation of the filter stack. RenderParams makes one per representation, hands it
 * the representation through setParameter and lets it apply itself to the bitmap being rendered.
 */
public abstract class ImageFilter {
    /**
     * Static, so it is shared by every filter, and null until setResources is called.
     */
    private static Resources resources;

    /**
     * The activity whose resources the filters read (borders, frames, logos).
     */
    public static void setResources(Context context) {
        // Only the Resources are kept, not the context itself.
        resources = context.getResources();
    }

    public static Resources getResources() {
        return resources;
    }

    /**
     * Applies the filter to the bitmap at the given scale of the full image; may draw into the
     * bitmap or return another one.
     */
    public abstract Bitmap apply(Bitmap bitmap, float scaleFactor, int quality);

    public abstract FilterParameter getParameter();

    public abstract void setParameter(FilterParameter parameter);

    /**
     * The default holds nothing to release. Filters that keep bitmaps or other resources override
     * it.
     */
    public void release() {
    }
}
