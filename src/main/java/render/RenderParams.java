/*
 * Keeps an ordered Vector of EditorParams plus a cache of ImageFilter objects keyed by filter
 * class. addFilter allows one border, one look and one of each single-instance filter, and the
 * lookup methods match by identity or isSameFilter. apply takes a snapshot, moves the geometry
 * representations to the front, and runs each non-empty representation through a cached filter,
 * which is created by reflection when first needed. Most methods lock the stack, but the
 * fullRender and previewOnly flags are not locked. release, reset, refresh and refreshCache all
 * just empty the filter cache.
 */
package render;

import android.graphics.Bitmap;
import android.util.Log;

import com.motorola.cn.gallery.filtershow.filters.ImageFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import params.FlipRepresentation;
import representation.EditorParams;
import representation.RotateRepresentation;
import representation.StraightenRepresentation;
import editstate.CropParams;
import editstate.Operation;

/**
 * The editor's filter stack: the representations applied to the photo, in order. A stack is
 * copied before each change, so each history step keeps its own.
 */
public class RenderParams {
    private static final String TAG = "RenderParams";
    /**
     * Classes are matched with an exact getClass comparison, so a subclass of these is not treated
     * as geometry.
     */
    private static final Class<?>[] GEOMETRY_ORDER = {FlipRepresentation.class,
            RotateRepresentation.class, StraightenRepresentation.class, CropParams.class};
    private final Vector<EditorParams> filters = new Vector<EditorParams>();
    /**
     * Holds one filter per class, reused across apply calls and by every representation of that
     * class; setParameter is called before each use. The copy constructor does not carry it over.
     */
    private final HashMap<Class<?>, ImageFilter> imageFilters = new HashMap<Class<?>, ImageFilter>();
    private boolean fullRender = false;
    private boolean previewOnly = false;

    public RenderParams() {
    }

    /**
     * A copy holding copies of the other stack's representations.
     */
    public RenderParams(RenderParams source) {
        // A null source gives an empty stack with both flags false.
        if (source == null) {
            return;
        }
        for (EditorParams representation : source.filters) {
            filters.add(representation.copy());
        }
        // The copy starts with an empty filter cache and makes its own filters on its first apply.
        fullRender = source.fullRender;
        previewOnly = source.previewOnly;
    }

    /**
     * Adds a representation. A single-instance filter already in the stack is replaced in place,
     * and a border or look replaces the border or look there.
     */
    public synchronized void addFilter(EditorParams representation) {
        if (representation == null) {
            return;
        }
        int type = representation.getFilterType();
        // This is checked by type alone, so a different border or look still replaces the existing
        // one. The replacement takes the old one's position, so the order is kept.
        if (type == EditorParams.TYPE_BORDER || type == EditorParams.TYPE_FX) {
            int index = indexOfType(type);
            if (index != -1) {
                filters.set(index, representation);
                return;
            }
        }
        // A single-instance filter is also replaced at its old position instead of moving to the
        // end.
        if (representation.isSingleInstance()) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).isSameFilter(representation)) {
                    filters.set(i, representation);
                    return;
                }
            }
        }
        // Other representations are appended, so a filter that is not single-instance can appear
        // more than once.
        filters.add(representation);
    }

    /**
     * Removes the representation of the same filter, if any.
     */
    public synchronized void removeFilter(EditorParams representation) {
        if (representation == null) {
            return;
        }
        for (int i = 0; i < filters.size(); i++) {
            EditorParams item = filters.get(i);
            // Only the first match is removed.
            if (item == representation || item.isSameFilter(representation)) {
                filters.remove(i);
                return;
            }
        }
    }

    /**
     * The stack's representation of the same filter as the given one, or null.
     */
    public synchronized EditorParams getRepresentation(EditorParams representation) {
        if (representation == null) {
            return null;
        }
        for (EditorParams item : filters) {
            if (item == representation || item.isSameFilter(representation)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The stack's representation with that key (serialization name), or null.
     */
    public synchronized EditorParams findRepresentation(String key) {
        for (EditorParams item : filters) {
            // A null key matches nothing, and an item with a null serialization name never
            // matches.
            if (key != null && key.equals(item.getSerializationName())) {
                return item;
            }
        }
        return null;
    }

    public synchronized EditorParams getLastRepresentation() {
        // Replacing an entry in place does not make it the last, so this returns the most recently
        // appended item.
        return filters.isEmpty() ? null : filters.lastElement();
    }

    public synchronized EditorParams getEditor(int index) {
        // An index out of range gives null rather than an exception.
        return index >= 0 && index < filters.size() ? filters.get(index) : null;
    }

    /**
     * Renders a stack of one representation (a category thumbnail).
     */
    public synchronized void setEditor(EditorParams representation) {
        // The stack is cleared first, so addFilter always appends.
        filters.clear();
        addFilter(representation);
    }

    public synchronized int indexOfType(int type) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getFilterType() == type) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasFlag(byte type) {
        // The byte type is widened to int. The lock is taken inside indexOfType.
        return indexOfType(type) != -1;
    }

    public synchronized Vector<EditorParams> getItems() {
        // Returns a new Vector, so callers can iterate without holding the lock; the elements are
        // the same objects.
        return new Vector<EditorParams>(filters);
    }

    public synchronized int size() {
        return filters.size();
    }

    /**
     * The caption overlays of the stack (filter type 9), in order.
     */
    public synchronized List<EditorParams> getCaptionItems() {
        List<EditorParams> items = new ArrayList<EditorParams>();
        for (EditorParams item : filters) {
            if (item.getFilterType() == 9) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Same filters with the same parameters, in the same order.
     */
    public synchronized boolean isSameAs(RenderParams other) {
        // Compares position by position, so the same filters in a different order count as
        // different. other's list is read without taking other's lock.
        if (other == null || other.filters.size() != filters.size()) {
            return false;
        }
        for (int i = 0; i < filters.size(); i++) {
            if (!filters.get(i).isSame(other.filters.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * As isSameAs, and rendered the same way (full or preview).
     */
    public boolean equalsRender(RenderParams other) {
        // The flags are checked before the filter-by-filter comparison.
        return other != null && other.fullRender == fullRender
                && other.previewOnly == previewOnly && isSameAs(other);
    }

    /**
     * True when some filter of the stack changes the image.
     */
    public synchronized boolean needsUpdate() {
        // An empty stack, or one holding only empty representations, needs no update.
        for (EditorParams item : filters) {
            if (!item.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * False while a filter of the stack has nothing it could draw yet (an empty caption).
     */
    public synchronized boolean isRenderable() {
        for (EditorParams item : filters) {
            if (item.getFilterType() == 9 && item.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void setFullRender(boolean fullRender) {
        this.fullRender = fullRender;
    }

    public boolean isFullRender() {
        return fullRender;
    }

    public void setPreviewOnly(boolean previewOnly) {
        this.previewOnly = previewOnly;
    }

    public boolean isPreviewOnly() {
        return previewOnly;
    }

    /**
     * Applies the stack's filters in order. The filters draw into a mutable copy, never into the
     * given bitmap; an empty stack returns the given bitmap.
     */
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        // The snapshot is taken under the lock. The rest of apply runs without it, except for
        // getFilter.
        Vector<EditorParams> items = getItems();
        // The geometry comes first, in a fixed order (mirror, turn, straighten, crop), then the
        // other filters in the order they were added.
        Vector<EditorParams> ordered = new Vector<EditorParams>();
        // A stack of [A, crop, turn], where A is any other filter, applies as [turn, crop, A].
        for (Class<?> geometry : GEOMETRY_ORDER) {
            for (EditorParams item : items) {
                if (item.getClass() == geometry) {
                    ordered.add(item);
                }
            }
        }
        for (EditorParams item : items) {
            // Skips the items already placed as geometry, keeping the others in their stack order.
            if (!ordered.contains(item)) {
                ordered.add(item);
            }
        }
        items = ordered;
        Bitmap result = bitmap;
        for (EditorParams item : items) {
            // Skipped items cost nothing: no copy is made for them.
            if (item.isEmpty() || item.getFilterClass() == null) {
                continue;
            }
            ImageFilter filter = getFilter(item.getFilterClass());
            if (filter == null) {
                continue;
            }
            // The mutable copy is made only once, before the first filter that will run. If every
            // item is skipped, the caller's bitmap is returned unchanged.
            if (result == bitmap) {
                result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            filter.setParameter(item);
            Bitmap out = filter.apply(result, scaleFactor, quality);
            // A null result keeps the previous bitmap, so one failing filter does not end the
            // chain.
            if (out != null) {
                result = out;
            }
        }
        return result;
    }

    private synchronized ImageFilter getFilter(Class<?> filterClass) {
        ImageFilter filter = imageFilters.get(filterClass);
        // Only an ImageFilter subclass with a public no-argument constructor can be made. A
        // failure is logged and null is returned, and because nothing is cached the next call
        // tries again.
        if (filter == null && ImageFilter.class.isAssignableFrom(filterClass)) {
            try {
                filter = (ImageFilter) filterClass.getConstructor().newInstance();
                imageFilters.put(filterClass, filter);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot create filter " + filterClass, e);
            }
        }
        return filter;
    }

    /**
     * Drops the filters made for rendering; they are made again on the next apply.
     */
    public synchronized void release() {
        for (ImageFilter filter : imageFilters.values()) {
            filter.release();
        }
        imageFilters.clear();
    }

    /**
     * Puts the representation in the stack (replacing the one of the same filter).
     */
    public void setCurrentParams(EditorParams representation) {
        addFilter(representation);
    }

    /**
     * Drops what the filters made for the stack as it was before the operation.
     */
    public void refreshCache(Operation operation) {
        // The operation is not used; the whole cache is dropped.
        release();
    }

    public void reset() {
        release();
    }

    public void refresh() {
        release();
    }

    @Override
    public String toString() {
        return "RenderParams" + filters;
    }
}
