/*
 * Keeps the ordered list of sticker items on the canvas as a lazily created process-wide
 * singleton, where the hit tests treat a later index as closer to the top. Each find method walks
 * from the last item down and returns the first whose given rectangle contains the point, or null
 * when none does. findItemByTransformedBox tests the point against an item's untransformed bounds
 * and moves the hit item to the last slot. selectItem and deselectAll set the selection flag
 * across all items.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sticker.overlay.StickerItem;

public class StickerLayers {

    private static volatile StickerLayers instance = null;
    private List<StickerItem> items = new ArrayList<>();

    public static StickerLayers getInstance() {
        if (instance == null) {
            synchronized (StickerLayers.class) {
                if (instance == null) {
                    instance = new StickerLayers();
                }
            }
        }
        return instance;
    }


    private StickerLayers() {
    }

    public void addItem(StickerItem stickerItem) {
        items.add(stickerItem);
    }

    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
    }

    public StickerItem findItemByRect(float x, float y) {
        // The reverse walk means that where items overlap, the one added last or last moved to the
        // top is returned.
        for (int i = items.size() - 1; i >= 0; i--) {
            final StickerItem item = items.get(i);
            if (item.getCopyBounds().contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same top-down walk, tested against each item's delete bounds.
     */
    public StickerItem findItemByOuterRect(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final StickerItem item = items.get(i);
            if (item.getDeleteBounds().contains(x, y)) {
                return item;
            }
        }
        return null;
    }
    /**
     * Same top-down walk, tested against each item's mirror bounds.
     */
    public StickerItem findItemByFrame(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final StickerItem item = items.get(i);
            if (item.getMirrorBounds().contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same top-down walk, tested against each item's rotate bounds.
     */
    public StickerItem findItemByHandle(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final StickerItem item = items.get(i);
            if (item.getRotateBounds().contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    public List<StickerItem> getItems() {
        return items;
    }

    // Hit-tests the point in each item's own coordinates and moves the hit item to the top.
    public StickerItem findItemByTransformedBox(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final StickerItem item = items.get(i);
            Matrix m = new Matrix();
            // Inverting the item matrix maps the point into the item's own space, so rotation and
            // scale are accounted for; if the matrix cannot be inverted, invert leaves m as
            // identity and the raw point is tested.
            item.getMatrix().invert(m);
            float pts[] = new float[2];
            float fpts[] = new float[2];
            fpts[0] = x;
            fpts[1] = y;
            // For a matrix that only translates by (100, 50), the point (130, 70) maps to (30,
            // 20), which is then tested against the bounds.
            m.mapPoints(pts, fpts);
            RectF bounds = item.getBounds();
            if (bounds.contains(pts[0], pts[1])) {
                // A swap, not a move: for [A, B, C, D] with B hit, the list becomes [A, D, C, B],
                // so the order of the items in between is not kept.
                Collections.swap(items, items.size() - 1, i);
                return item;
            }
        }
        return null;

    }

    public void clearAll() {
        for (int i = 0; i < items.size(); i++) {
            Bitmap bitmap = this.items.get(i).getBitmap();
            if ((bitmap != null) && (bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }
        items.clear();
    }

    public void removeItem(StickerItem item) {
        Bitmap bitmap = item.getBitmap();
        if ((bitmap != null) && (bitmap.isRecycled())) {
            bitmap.recycle();
        }
        items.remove(item);
    }

    public void selectItem(StickerItem itemBox) {
        for (int i = 0; i < this.items.size(); i++) {
            StickerItem item = this.items.get(i);
            // Compares references; passing null or an item not in the list deselects every item.
            if (item == itemBox) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
    }
}
