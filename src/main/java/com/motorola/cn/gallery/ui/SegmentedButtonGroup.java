package com.motorola.cn.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of round buttons inflated from the activity's button-group stub.
 */
public class SegmentedButtonGroup extends LinearLayout {
    public SegmentedButtonGroup(Context context) {
        super(context);
    }

    /**
     * Inflating the group from layout XML needs this (Context, AttributeSet) constructor.
     */
    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
