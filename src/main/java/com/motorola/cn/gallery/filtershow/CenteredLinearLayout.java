/*
 * Caps a LinearLayout's measured width at a pixel maximum read from its layout attributes, leaving
 * height and narrower widths as given.
 */
package com.motorola.cn.gallery.filtershow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import app.attrs.StyleableIds;

public class CenteredLinearLayout extends LinearLayout {
    private final int maxWidth;

    public CenteredLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the first attribute of the styleable set as a pixel dimension. It defaults to 0,
        // which turns the cap off.
        maxWidth = getContext().obtainStyledAttributes(attrs,
                StyleableIds.centeredLinearLayoutAttrs).getDimensionPixelSize(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, width, getContext().getResources().getDisplayMetrics());
        // Example: with maxWidth 600 and a parent offering 1080, the spec is rebuilt as 600 with
        // the parent's mode kept. An EXACTLY spec then forces 600, and AT_MOST lets children use
        // up to 600.
        if (maxWidth > 0 && width > maxWidth) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
