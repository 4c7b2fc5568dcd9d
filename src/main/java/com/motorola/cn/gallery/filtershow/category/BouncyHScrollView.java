/*
 * A HorizontalScrollView with only the two standard constructors, so it can be created in code or
 * inflated from layout XML.
 */
package com.motorola.cn.gallery.filtershow.category;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of a category strip.
 */
public class BouncyHScrollView extends HorizontalScrollView {
    public BouncyHScrollView(Context context) {
        super(context);
    }

    public BouncyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
