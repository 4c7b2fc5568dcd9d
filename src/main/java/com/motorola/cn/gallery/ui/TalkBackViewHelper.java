/*
 * Set up by create() and then init(), which adds a full-screen transparent host view to the
 * activity's content and attaches SlotTouchHelper as its accessibility delegate. The slot drawing
 * code reports each slot's rectangle through updateItemBounds, and refresh() drops them all when
 * the slots change. SlotTouchHelper answers TalkBack's hit tests and node queries from that same
 * map under the same lock. pause, resume and release act on the host view only after init has run;
 * before it, they do nothing.
 */
package com.motorola.cn.gallery.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

/**
 * Lets TalkBack find the slots that the GL views draw: a transparent view over the content
 * exposes one virtual view for each slot, at the bounds the slot view last drew it.
 */
public class TalkBackViewHelper {
    private final Activity activity;
    /**
     * Keyed by slot index, which also serves as the virtual view id; values are private copies, so
     * callers may reuse their Rect.
     */
    private final SparseArray<Rect> itemBounds = new SparseArray<Rect>();
    private View host;
    private SlotTouchHelper touchHelper;

    private TalkBackViewHelper(Activity activity) {
        this.activity = activity;
    }

    public static TalkBackViewHelper create(Activity activity) {
        return new TalkBackViewHelper(activity);
    }

    /**
     * Adds the transparent host view over the activity's content.
     */
    public void init() {
        // Needs the content view to exist already; each call adds another host view and drops the
        // link to the earlier one.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        host = new View(activity);
        touchHelper = new SlotTouchHelper(host);
        ViewCompat.setAccessibilityDelegate(host, touchHelper);
        host.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        content.addView(host, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Where the slot at index was drawn, in the host's coordinates.
     */
    public synchronized void updateItemBounds(int index, Rect bounds) {
        // Reuses the stored Rect when there is one, so redrawing a slot on every frame allocates
        // nothing; the lock guards against the helper's callbacks reading the map meanwhile.
        Rect rect = itemBounds.get(index);
        if (rect == null) {
            itemBounds.put(index, new Rect(bounds));
        } else {
            rect.set(bounds);
        }
    }

    /**
     * The slots changed: their old bounds are dropped and TalkBack reads the new ones.
     */
    public void refresh() {
        // Only the clear is locked; invalidateRoot is called outside the lock, so the lock is not
        // held while the accessibility framework is notified.
        synchronized (this) {
            itemBounds.clear();
        }
        if (touchHelper != null) {
            touchHelper.invalidateRoot();
        }
    }

    public void pause() {
        if (host != null) {
            host.setVisibility(View.GONE);
        }
    }

    public void resume() {
        if (host != null) {
            host.setVisibility(View.VISIBLE);
        }
    }

    public void release() {
        // Assumes the host is still attached; after this, every method but updateItemBounds and
        // refresh does nothing until init runs again.
        if (host != null) {
            ((ViewGroup) host.getParent()).removeView(host);
            host = null;
            touchHelper = null;
        }
    }

    private class SlotTouchHelper extends ExploreByTouchHelper {
        SlotTouchHelper(View host) {
            super(host);
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            synchronized (TalkBackViewHelper.this) {
                // SparseArray walks keys in ascending order, so where slot rectangles overlap the
                // lowest index wins.
                for (int i = 0; i < itemBounds.size(); i++) {
                    if (itemBounds.valueAt(i).contains((int) x, (int) y)) {
                        return itemBounds.keyAt(i);
                    }
                }
            }
            return INVALID_ID;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            synchronized (TalkBackViewHelper.this) {
                for (int i = 0; i < itemBounds.size(); i++) {
                    virtualViewIds.add(itemBounds.keyAt(i));
                }
            }
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
            Rect rect;
            synchronized (TalkBackViewHelper.this) {
                rect = itemBounds.get(virtualViewId);
            }
            // A slot dropped by refresh after it was listed gets empty bounds; the description is
            // its 1-based position, so slot 0 is read as "1".
            node.setBoundsInParent(rect != null ? rect : new Rect());
            node.setContentDescription(String.valueOf(virtualViewId + 1));
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            // No action is handled, so a TalkBack click on a slot does nothing here.
            return false;
        }
    }
}
