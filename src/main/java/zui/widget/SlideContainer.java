/*
 * Hosts one sliding item and one fixed view stacked vertically, and decides per touch event
 * whether the sliding item should stay still. Both children go through replaceView, which detaches
 * a view from any previous parent before adding it here. checkForFixedView tests the event's
 * screen position against the fixed view's on-screen rectangle and sets the slide item's fixed
 * flag to match. The caller reads the returned code to learn whether the state changed. The
 * focused view is only stored and returned for the caller.
 */
package zui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class SlideContainer extends LinearLayout {

    private SlideItemView slideItem;
    private View fixedView;
    private View focusedView;
    /**
     * Reused on every touch event so that checkForFixedView does not allocate a new Rect each
     * time.
     */
    private Rect fixedViewBounds = new Rect();

    public SlideContainer(Context context) {
        this(context, null);
    }

    public SlideContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideContainer(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SlideContainer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setVertical();
    }

    /**
     * Swapping a view for itself does nothing, and a null new view only removes the old one. A
     * view with no layout params gets MATCH_PARENT in both directions. When addTop is true the
     * view is inserted at index 0, otherwise it is appended.
     */
    private void replaceView(View newView, View oldView, boolean addTop) {
        if (oldView == newView) {
            return;
        }
        if (oldView != null) {
            removeView(oldView);
        }
        if (newView == null) {
            return;
        }
        ViewGroup.LayoutParams params = newView == null ? null : newView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // addView throws IllegalStateException for a child that already has a parent, so the view
        // is first taken out of its current group.
        if (newView.getParent() != null) {
            ((ViewGroup) newView.getParent()).removeView(newView);
        }
        if (addTop) {
            addView(newView, 0, params);
        } else {
            addView(newView, params);
        }
    }
    
    private void setVertical() {
        this.setOrientation(VERTICAL);
    }

    public void addFixedView(View newView) {
        Log.d("SlideViewEx", "addFixedView:view=" + newView);
        replaceView(newView, fixedView, false);
        fixedView = newView;
    }
    
    /**
     * The view must be a SlideItemView because it is cast after being added.
     */
    public void addSlideItem(View newView) {
        replaceView(newView, slideItem, false);
        slideItem = (SlideItemView) newView;
    }

    /**
     * Returns 0 when nothing changed or either child is missing, 1 when a DOWN lands inside the
     * fixed view and the item becomes fixed, and 2 when the item is released. For example, a DOWN
     * inside gives 1, a later MOVE outside gives 2, and a MOVE still inside gives 0.
     */
    public int checkForFixedView(MotionEvent event) {
        int checkStatus = 0;
        
        if (slideItem != null && fixedView != null) {
            // getGlobalVisibleRect gives screen coordinates, which match getRawX and getRawY, so
            // the test holds no matter where this container sits.
            fixedView.getGlobalVisibleRect(fixedViewBounds);
            boolean contains = 
                    fixedViewBounds.contains((int) event.getRawX(), (int) event.getRawY());
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains) {
                    Log.d("SlideViewEx", "checkForFixedView:view is set to fixed view");
                    slideItem.setViewFixed(true);
                    checkStatus = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!contains) {
                    Log.d("SlideViewEx", "checkForFixedView:view is set to slide view");
                    slideItem.setViewFixed(false);
                    checkStatus = 2;
                }
                break;
            // UP and CANCEL release the item wherever the finger is, so a gesture never leaves it
            // fixed after it ends.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("SlideViewEx", "checkForFixedView:view is set to slide view");
                slideItem.setViewFixed(false);
                checkStatus = 2;
            }
        }
        return checkStatus;
    }
    
    public SlideItemView getSlideItem() {
        return slideItem;
    }
    
    public View getFocusedView() {
        return focusedView;
    }
    
    public void setFocusedView(View view) {
        focusedView = view;
    }
}
