/*
 * Measures and stacks the children of an alert dialog vertically when they are only a top panel, a
 * button panel and at most one middle panel, identified by view ID. onMeasure first tries
 * measureWithPanels. That method gives the top and button panels their natural height and hands
 * the middle panel what remains. In portrait it also shrinks the middle panel so the total stays
 * under a share of the screen height. If the children don't fit that pattern, the inherited
 * LinearLayoutCompat measuring runs instead. onLayout then places the measured children one below
 * another in child order, applying gravity and margins.
 */
package com.motorola.tools.myui.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import res.IdRes;

public class AlertDialogLayout extends LinearLayoutCompat {

    public AlertDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void layoutChild(View child, int x, int y, int w, int h) {
        child.layout(x, y, x + w, y + h);
    }

    /**
     * Returns true after it has set this view's measured size. It returns false without setting
     * anything when a visible child has an unknown ID or a second middle panel appears. GONE
     * children are skipped throughout. Panels are measured in a fixed order (top, then button,
     * then middle) whatever their order as children, so the middle panel can be sized from the
     * height the other two left.
     */
    private boolean measureWithPanels(int widthMeasureSpec, int heightMeasureSpec) {
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        View topPanel = null;
        View buttonPanel = null;
        View middlePanel = null;
        log("tryOnMeasure *****************************************************");
        log("tryOnMeasure orientation: " + orientation);

        int count = getChildCount();

        // Categorize child Views into predefined slots. A visible child with
        // any other ID makes this measuring give up.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int id = child.getId();
                if (id == IdRes.topPanel) {
                    topPanel = child;
                } else if (id == IdRes.buttonPanel) {
                    buttonPanel = child;
                } else if (id == IdRes.middlePanel) {
                    if (middlePanel != null) {
                        // Only one middle panel is supported.
                        return false;
                    }

                    middlePanel = child;
                } else {
                    // We only support a fixed number of viewgroups
                    // in the approximate positions below; If
                    // there are other ViewGroups, ignore them and
                    // use the original hierarchy.
                    return false;
                }
            }
        }

        // usedHeight gathers the vertical padding plus each panel's measured height, and is the
        // height finally handed to resolveSizeAndState.
        int usedHeight = 0;
        int heightMode;
        int heightSize;
        int childState = 0;
        int topPanelHeight = 0;
        int buttonPanelHeight = 0;
        int middlePanelHeight = 0;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = 0;
        final int heightMode0 = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize0 = MeasureSpec.getSize(heightMeasureSpec);

        log("tryOnMeasure: heightMode: " + (heightMode0 >>> 30) + ", heightSize: " + heightSize0 + ", widthMode: " + (widthMode >>> 30));
        heightMode = heightMode0;
        heightSize = heightSize0;

        usedHeight += getPaddingTop() + getPaddingBottom();
        log("tryOnMeasure: after get padding top and bottom usedHeight: " + usedHeight);

        if (topPanel != null) {
            // Passing the UNSPECIFIED constant as the height spec means size zero with no limit,
            // so the panel takes its full natural height.
            topPanel.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            log("tryOnMeasure: topPanel measure height: " + topPanel.getMeasuredHeight());
            topPanelHeight = topPanel.getMeasuredHeight();
            usedHeight += topPanelHeight;
            childState = combineMeasuredStates(childState, topPanel.getMeasuredState());
            log("tryOnMeasure: after topPanel measure usedHeight: " + usedHeight + ", childState: " + String.format("0x%x", childState));
        }

        if (buttonPanel != null) {
            buttonPanel.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            log("tryOnMeasure: buttonPanel measure height: " + buttonPanel.getMeasuredHeight());
            buttonPanelHeight = buttonPanel.getMeasuredHeight();
            usedHeight += buttonPanelHeight;
            childState = combineMeasuredStates(childState, buttonPanel.getMeasuredState());
            log("tryOnMeasure: after buttonPanel measure usedHeight: " + usedHeight + ", childState: " + String.format("0x%x", childState));
        }

        if (middlePanel != null) {
            final int childHeightSpec;
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.UNSPECIFIED;
            } else {
                // For example, with an AT_MOST height of 1000, padding of 20, a top panel of 100
                // and a button panel of 150, usedHeight is 270 and the middle panel gets AT_MOST
                // 730. The max with 0 keeps the size from going negative when the other panels
                // already overflow.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - usedHeight),
                        heightMode);
            }
            middlePanel.measure(widthMeasureSpec, childHeightSpec);
            log("tryOnMeasure: middlePanel measure height: " + middlePanel.getMeasuredHeight());
            middlePanelHeight = middlePanel.getMeasuredHeight();
            usedHeight += middlePanelHeight;
            childState = combineMeasuredStates(childState, middlePanel.getMeasuredState());
            log("tryOnMeasure: after middlePanel measure usedHeight: " + usedHeight + ", childState: " + String.format("0x%x", childState));
        }

        // In portrait, limit the dialog height to 70% of the screen height
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        if (isPortrait && middlePanel != null) {
            int maxHeight = (int) (dm.heightPixels * 0.7f);
            log("tryOnMeasure: usedHeight: " + usedHeight + ", maxHeight: " + maxHeight);
            // With heightPixels of 2000 the cap is 1400. If the panels plus padding exceed it, the
            // middle panel is measured again with 1400 minus the top and button heights, say 1400
            // - 100 - 150 = 1150, in the parent's height mode. usedHeight is then rebuilt from the
            // new middle height.
            if (usedHeight > maxHeight) {
                usedHeight -= middlePanelHeight;
                middlePanel.measure(widthMeasureSpec, heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED
                        : MeasureSpec.makeMeasureSpec(maxHeight - topPanelHeight - buttonPanelHeight, heightMode));
                log("tryOnMeasure: new middlePanel measure height: " + middlePanel.getMeasuredHeight());
                usedHeight += middlePanel.getMeasuredHeight();
                childState = combineMeasuredStates(childState, middlePanel.getMeasuredState());
                log("tryOnMeasure: after new middlePanel measure usedHeight: " + usedHeight + ", childState: " + String.format("0x%x", childState));
            }
        }

        // The width is the widest visible child, each measured against the full width spec, plus
        // the horizontal padding added next.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            }
        }

        // Add the horizontal padding.
        maxWidth += getPaddingLeft() + getPaddingRight();
        log("tryOnMeasure maxWidth: " + maxWidth);

        final int widthSizeAndState = resolveSizeAndState(maxWidth, widthMeasureSpec, childState);
        // Only the width carries the children's combined state bits; the height is resolved with
        // no child state.
        final int heightSizeAndState = resolveSizeAndState(usedHeight, heightMeasureSpec, 0);
        log("tryOnMeasure result: widthSizeAndState: " + String.format("0x%x", widthSizeAndState) + ", heightSizeAndState: " + String.format("0x%x", heightSizeAndState));
        setMeasuredDimension(widthSizeAndState, heightSizeAndState);

        // When the width was not fixed, this view's final width is only known now, so children
        // that asked for match_parent are measured again to fill it.
        if (widthMode != MeasureSpec.EXACTLY) {
            remeasureMatchWidthChildren(count, heightMeasureSpec);
        }

        return true;
    }

    /**
     * measure the width match_parent child again
     */
    private void remeasureMatchWidthChildren(int count, int heightMeasureSpec) {
        // Each match_parent child is measured at exactly this view's measured width. Its layout
        // height is set to its current measured height for the call, so measureChildWithMargins
        // gives it an exact height of that same size. The original value is restored afterwards.
        // The cast expects LinearLayoutCompat layout params.
        int forceWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                if (lp.width == LayoutParams.MATCH_PARENT) {
                    int oldHeight = lp.height;
                    lp.height = child.getMeasuredHeight();
                    measureChildWithMargins(child, forceWidthMeasureSpec, 0, heightMeasureSpec, 0);
                    lp.height = oldHeight;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed at their measured sizes in child order, each starting where the
        // previous one and its bottom margin ended.
        final int paddingLeft = getPaddingLeft();

        int childLeft;
        int childTop;
        int childRight;
        int childSpace;
        int childWidth;
        int childHeight;

        childLeft = paddingLeft;
        childRight = r - l - getPaddingRight();
        childSpace = r - l - paddingLeft - getPaddingRight();

        final int measuredHeight = getMeasuredHeight();
        final int count = getChildCount();

        final int gravity = getGravity();

        final int majorGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        final int minorGravity = gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;

        // The start of the stack depends on vertical gravity. For a layout 1200 tall with a
        // measured height of 1000, BOTTOM starts the children 200 below the top padding and
        // CENTER_VERTICAL starts them 100 below it. Any other value starts at the top padding.
        switch (majorGravity) {
            case Gravity.BOTTOM:
                childTop = getPaddingTop() + b - t - measuredHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                childTop = getPaddingTop() + (b - t - measuredHeight) / 2;
                break;

            case Gravity.TOP:
            default:
                childTop = getPaddingTop();
                break;
        }

        final Drawable dividerDrawable = getDividerDrawable();
        final int dividerHeight = dividerDrawable == null ? 0 : dividerDrawable.getIntrinsicHeight();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // A child's own layout gravity replaces the layout's horizontal gravity when set;
                // a negative value means it is unset.
                int gravityTemp = minorGravity;
                if (lp.gravity >= 0) {
                    gravityTemp = lp.gravity;
                }

                // Resolving against the layout direction turns START and END into LEFT or RIGHT,
                // so right-to-left layouts mirror them.
                final int absoluteGravity = GravityCompat.getAbsoluteGravity(gravityTemp, ViewCompat.getLayoutDirection(this));
                switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        // For example, with 600 px of space, a 400 px child, padding of 20 and no
                        // margins, the child's left edge is 100 + 20 = 120.
                        childLeft = (childSpace - childWidth) / 2 + paddingLeft + lp.leftMargin - lp.rightMargin;
                        break;

                    case Gravity.RIGHT:
                        childLeft = childRight - childWidth - lp.rightMargin;
                        break;

                    case Gravity.LEFT:
                    default:
                        childLeft = paddingLeft + lp.leftMargin;
                        break;
                }

                // The top margin shifts this child down and the bottom margin is added after it,
                // so margins become space between stacked children.
                childTop += lp.topMargin;
                layoutChild(child, childLeft, childTop, childWidth, childHeight);
                childTop += childHeight + lp.bottomMargin;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
         * Here add a try on measure function to handle special alertdialog layout
         */
        boolean finished = measureWithPanels(widthMeasureSpec, heightMeasureSpec);
        // The inherited LinearLayoutCompat measuring handles any child set that measureWithPanels
        // rejects.
        if (!finished) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Discards its message, so the log calls in this class only build strings.
     */
    private static void log(String info) {
        // do nothing
    }
}
