/*
 * Lets a text view that grows past a configured height fall back to AppCompat's uniform text
 * auto-sizing, which fits text between a minimum and maximum size in fixed steps. The four sizes
 * come from styled attributes read once in the constructor, and auto-sizing is only possible when
 * all four are given. onMeasure measures normally first. The first time the measured height goes
 * over the limit, it turns auto-sizing on, pins the layout height to the limit and measures again
 * within it.
 */
package com.motorola.tools.myui.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import res.StyleableRes;

/**
 * This TextView switches to uniform auto-sizing of its text once its measured
 * height exceeds the configured maximum height.
 */
public class MyUIAutoSizeTextView extends AppCompatTextView {

    private boolean autoSizeEnabled = false;
    private float maxHeight;
    private float minTextSize;
    private float maxTextSize;
    private float stepGranularity;

    /**
     * One-shot flag: once auto-sizing has been switched on it is not applied again for this view,
     * and nothing here resets it.
     */
    private boolean autoSizeApplied = false;

    public MyUIAutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAutoSizeAttributes(attrs);
    }

    private static void log(String value) {
    }

    private void readAutoSizeAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                StyleableRes.MyUIAutoSizeTextView);
        // The -1 defaults mark a missing attribute, so auto-sizing is enabled only when every one
        // of the four was given with a value of zero or more.
        minTextSize = a.getDimension(StyleableRes.MyUIAutoSizeTextView_minTextSize, -1);
        maxTextSize = a.getDimension(StyleableRes.MyUIAutoSizeTextView_maxTextSize, -1);
        stepGranularity = a.getDimension(StyleableRes.MyUIAutoSizeTextView_stepGranularity, -1);
        maxHeight = a.getDimension(StyleableRes.MyUIAutoSizeTextView_maxHeight, -1);
        if (minTextSize >= 0 && maxTextSize >= 0 && stepGranularity >= 0 && maxHeight >= 0) {
            autoSizeEnabled = true;
        }
        a.recycle();
    }

    private String describeViewId() {
        int id = getId();
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("#");

        if (id != View.NO_ID) {
            try {
                final Resources r = getContext().getResources();
                sb.append(Integer.toHexString(id)).append(" ");
                String typeName = r.getResourceTypeName(id);
                String entryName = r.getResourceEntryName(id);
                sb.append("@").append(typeName).append("/").append(entryName);
            } catch (Resources.NotFoundException e) {
                sb.append(" resource not found ");
            }
        }

        sb.append("}");
        return sb.toString();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        log("onMeasure start ******************************************** " + describeViewId());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        log("onMeasure widthMode: " + (widthMode >>> 30) + ", widthSize: " + widthSize + ", heightMode: " + (heightMode >>> 30) + ", heightSize: " + heightSize);
        log("onMeasure after measure size: width: " + getMeasuredWidth() + ", height: " + getMeasuredHeight() + ", state: " + String.format("0x%x", getMeasuredState()));

        // Dimensions are rounded to whole pixels by adding 0.5 and truncating, so 40.6 becomes 41.
        int maxHeightPx = (int) (maxHeight + 0.5f);
        log("onMeasure maxHeight: " + maxHeightPx);
        if (autoSizeEnabled && getMeasuredHeight() > maxHeightPx && !autoSizeApplied) {
            autoSizeApplied = true;
            int minTextSizePx = (int) (minTextSize + 0.5f);
            int maxTextSizePx = (int) (maxTextSize + 0.5f);
            int stepGranularityPx = (int) (stepGranularity + 0.5f);
            setAutoSizeTextTypeUniformWithConfiguration(
                    minTextSizePx,
                    maxTextSizePx,
                    stepGranularityPx,
                    TypedValue.COMPLEX_UNIT_PX);
            ViewGroup.LayoutParams params = getLayoutParams();
            // Fixing the layout height at the limit keeps parents measuring the view at that size
            // in later passes, after this branch has stopped running.
            params.height = maxHeightPx;
            setLayoutParams(params);

            // The second measure is bounded by the limit. An EXACTLY spec stays exact but at the
            // limit, and any other mode becomes AT_MOST. With a limit of 300, the view is measured
            // at most 300 tall.
            if (heightMode != MeasureSpec.EXACTLY) {
                heightMode = MeasureSpec.AT_MOST;
            }
            int heightMeasureSpec0 = MeasureSpec.makeMeasureSpec(maxHeightPx, heightMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec0);
            log("onMeasure after auto size measure size: width: " + getMeasuredWidth() + ", height: " + getMeasuredHeight() + ", state: " + String.format("0x%x", getMeasuredState()));
        }
    }

}
