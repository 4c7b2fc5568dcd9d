package com.motorola.cn.gallery.trash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The trash preview pager. A pinch on a zoomed page can hand the pager a pointer index it no
 * longer has; such events are dropped instead of crashing the screen.
 */
public class TrashDetailViewPager extends ViewPager {

    public TrashDetailViewPager(Context context) {
        super(context);
    }

    public TrashDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pointer lookup's IllegalArgumentException is swallowed, and the event counts as not
        // intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same exception here reports the event as unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
