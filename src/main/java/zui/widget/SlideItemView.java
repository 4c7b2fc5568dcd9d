/*
 * Draws a list row whose content container scrolls sideways, either to uncover a delete area or to
 * bounce back from a drag the other way. The caller feeds touch events to handleTouch. Horizontal
 * moves scroll the container within limits, and the finger lift either snaps it open or closes it
 * through a Scroller that computeScroll advances on each frame. Dragging on past the fully open
 * point moves the content view by translation instead, and this is animated back to rest. A scroll
 * to the negative side is handed over to a translation bounce. Sliding status changes go to
 * OnSlideListener. Pressed and focused states set the background and divider, and a property
 * animator slides the check box margin in and out.
 */
package zui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.IntegerIds;
import app.compat.ResourcesReflector;
import app.compat.SystemUtils;

/**
 * A list item view that can be slid sideways to reveal a delete action
 * and that can show an animated check box.
 */

public class SlideItemView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }
    
    public interface OnViewCheckedListener {
        void onViewChecked(View view, int position, boolean checked);
    }
    
    public interface OnPressedListener {
        void onPressed(View view, boolean isPressed);
    }
    
    private static final String TAG = SlideItemView.class.getSimpleName();
    private Context context;
    
    private LinearLayout contentContainer;
    private View contentView;
    private CheckBox checkBox;
    private RelativeLayout deleteContainer;
    private android.widget.TextView deleteText;
    private Scroller scroller;
    private Drawable backgroundDrawable;
    
    /**
     * The content container's scrollX is clamped to the range from -maxLeftScroll to
     * maxRightScroll.
     */
    private int maxLeftScroll;
    private int maxRightScroll;
    /**
     * Coordinates of the previous handled event in view-local space, used to compute each move's
     * delta.
     */
    private int lastX;
    private int lastY;
    private int viewPosition = -1;
    /**
     * -1 means no color was configured, in which case the background drawable is used.
     */
    private int normalBackgroundColor = -1;
    private int focusedBackgroundColor = -1;
    private int pressedBackgroundColor = -1;
    private int leftThreshold;
    private int rightThreshold;
    /**
     * 0 when idle, 1 when the scroll has passed a threshold, and 2 when it is fully open at
     * maxRightScroll.
     */
    private int slidingStatus = 0;
    private int cachedHeight;
    private boolean viewFixed;
    private boolean checked;
    private boolean checkable;
    private boolean ignorePressState;
    /**
     * Extra translation of the content view while dragging beyond the fully open point. It is 0 or
     * negative.
     */
    private int contentOffset;
    
    private OnViewCheckedListener viewCheckedListener;
    private OnSlideListener slideListener;
    private View.OnClickListener slideOutClickListener;
    private OnPressedListener pressedListener;
    private final Rect visibleRect = new Rect();
    
    private final long timeoutMillis = 1500;
    private final float referenceWidth = 1920;
    private float maxTranslateX = 30;
    private int slideOutDuration = 240;
    private int bounceBackDuration = 260;
    private float interpolatorFactor = 4;
    /**
     * Static, so it is shared by all instances, and each constructor overwrites it from its own
     * theme.
     */
    private static int listPaddingStart;
    /**
     * These defaults are replaced by resource values in loadResources.
     */
    private int checkHiddenMargin = -90;
    private int checkShownMargin = 48;
    /**
     * The current check box start margin, written by CHECK_PADDING_PROPERTY during the animation.
     */
    private int checkMargin;
    private boolean checkAnimating;
    private ImageView dividerView;
    private Drawable divider;
    private View spaceTop;
    private View spaceBottom;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Sets the margin on the start edge, which is the right margin in RTL and the left margin
     * otherwise, so the check box slides in from the leading side.
     */
    private static Property<SlideItemView, Integer> CHECK_PADDING_PROPERTY = new IntProperty<SlideItemView>("CheckPadding") {
        @Override
        public Integer get(SlideItemView object) {
            return object.checkMargin;
        }

        @Override
        public void setValue(SlideItemView view, int value) {
            view.checkMargin = value;
            MarginLayoutParams params = (MarginLayoutParams) view.checkBox.getLayoutParams();
            if (view.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                params.rightMargin = value;
            } else {
                params.leftMargin = value;
            }
            view.checkBox.setLayoutParams(params);
        }
    };
    
    /**
     * Keeps contentOffset and the content view's translation in step, so that animateContentReset
     * can animate both back to 0.
     */
    private static Property<SlideItemView, Integer> LEFT_SLIDING_PROPERTY = new IntProperty<SlideItemView>("LeftSliding") {
        @Override
        public Integer get(SlideItemView object) {
            return object.contentOffset;
        }

        @Override
        public void setValue(SlideItemView view, int value) {
            view.contentOffset = value;
            view.contentView.setTranslationX(value);
        }
    };

    private Animator.AnimatorListener checkAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart (Animator animation) {

        }

        @Override
        public void onAnimationEnd (Animator animation) {
            // The check box is hidden only when the animation ended at the hidden margin, so a
            // show animation leaves it visible.
            checkAnimating = false;
            if (checkMargin == checkHiddenMargin) {
                checkBox.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Settings applied to an item at construction and again by setParams. A color of -1 means the
     * drawable is used instead.
     */
    public static class SlideParams {
        private int normalColor = -1;
        private int focusedColor = -1;
        private int layoutResId;
        private int leftThreshold = 0;
        private int rightThreshold = 0;
        private int maxLeft;
        private int maxRight;
        private CharSequence deleteText;
        private Drawable drawable;
        private boolean checkVisible;

        /**
         * The maximum scroll distances default to dimension resources, so callers need only
         * override them.
         */
        public SlideParams(Context ctx) {
            maxRight = ctx.getResources().getDimensionPixelSize(DimenRes.slideMaxRight);
            maxLeft = ctx.getResources().getDimensionPixelSize(DimenRes.slideMaxLeft);
            deleteText = null;
        }
        
        public int getNormalColor() {
            return normalColor;
        }
        
        public int getFocusedColor() {
            return focusedColor;
        }
        
        public int getLayoutResId() {
            return layoutResId;
        }
        
        public int getLeftThreshold() {
            return leftThreshold;
        }
        
        public int getMaxLeft() {
            return maxLeft;
        }
        
        public int getRightThreshold() {
            return rightThreshold;
        }
        
        public Drawable getDrawable() {
            return drawable;
        }
        
        public CharSequence getDeleteText() {
            return deleteText;
        }
        
        public int getMaxRight() {
            return maxRight;
        }
        
        public void setColors(int normal, int focused) {
            normalColor = normal;
            focusedColor = focused;
        }
        
        public void setLayoutResId(int resId) {
            layoutResId = resId;
        }
        
        public void setLeftThreshold(int threshold) {
            leftThreshold = threshold;
        }
        
        public void setMaxLeft(int scroll) {
            maxLeft = scroll;
        }
        
        public void setRightThreshold(int threshold) {
            rightThreshold = threshold;
        }
        
        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
        
        public void setCheckVisible(boolean visible) {
            this.checkVisible = visible;
        }
        
        public void setDeleteText(CharSequence text) {
            deleteText = text;
        }
    }

    /**
     * The theme's listPreferredItemPaddingStart is read before initViews, because loadResources
     * copies it into checkShownMargin. It is -1 when the attribute is absent.
     */
    public SlideItemView(Context context, AttributeSet attrs, SlideParams params) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { 
                android.R.attr.listPreferredItemPaddingStart });
        listPaddingStart = ta.getDimensionPixelOffset(0, -1);
        ta.recycle();
        initViews(params);
    }

    /**
     * Replaces the built-in animation defaults with resource values. The interpolator factor is
     * read through the reflector's getFloat on the Resources object.
     */
    private void loadResources() {
        ResourcesReflector reflector;
        
        maxTranslateX = context.getResources().getDimensionPixelSize(DimenRes.bounceOffset);
        slideOutDuration = context.getResources().getInteger(IntegerIds.bounceOutDuration);
        bounceBackDuration = context.getResources().getInteger(IntegerIds.bounceBackDuration);
        reflector = new ResourcesReflector();
        reflector.setTarget(context.getResources());
        interpolatorFactor = reflector.getFloat(DimenRes.bounceInterpolatorFactor);
        checkHiddenMargin = context.getResources().getDimensionPixelSize(DimenRes.checkHiddenMargin);
        checkShownMargin = listPaddingStart;
    }

    /**
     * The order matters. The layout is inflated before any findViewById, the system delete string
     * is set before applyParams so that a non-null text in the params can replace it, and
     * loadResources runs last.
     */
    private void initViews(SlideParams params) {
        int pressedColor;
        
        context = getContext();
        scroller = new Scroller(context);
        setOrientation(LinearLayout.HORIZONTAL);
        View.inflate(context, params.getLayoutResId(), this);
        contentContainer = (LinearLayout) findViewById(IdRes.contentContainer);
        dividerView = (ImageView) findViewById(IdRes.divider);
        deleteText = (android.widget.TextView) findViewById(IdRes.deleteText);
        String delete = SystemUtils.getSystemString("delete", "delete");
        deleteText.setText(delete);
        // The layout must put the delete text directly inside a RelativeLayout, which is used as
        // the delete hit area.
        deleteContainer = (RelativeLayout) deleteText.getParent();
        checkBox = (CheckBox) findViewById(IdRes.checkBox);
        checkBox.setOnCheckedChangeListener(this);
        applyParams(params);
        pressedColor = context.getResources().getColor(ColorRes.pressedBackground);
        pressedBackgroundColor = pressedColor;
        loadResources();
    }

    /**
     * Starts a zero-duration scroll, so the next computeScroll jumps straight to the target. The
     * time argument is not used.
     */
    private void startScrollInstant(int to, int time) {
        int from = contentContainer.getScrollX();
        scroller.startScroll(from, 0, to - from, 0, 0);
        invalidate();
    }

    private void setCheckMargin(boolean visible) {
        int margin = visible ? checkShownMargin : checkHiddenMargin;
        MarginLayoutParams params = (MarginLayoutParams) checkBox.getLayoutParams();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            params.rightMargin = margin;
        } else {
            params.leftMargin = margin;
        }
        checkBox.setLayoutParams(params);
        checkBox.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The duration is 2 ms per pixel, so going from 150 to 0 takes 300 ms. The time argument is
     * not used.
     */
    private void animateScrollTo(int to, int time) {
        int dx = to - contentContainer.getScrollX();
        scroller.startScroll(contentContainer.getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
        invalidate();
    }

    private void applyParams(SlideParams params) {
        if (params == null) {
            return;
        }
        maxRightScroll = params.getMaxRight();
        maxLeftScroll = params.getMaxLeft();
        CharSequence text = params.getDeleteText();
        if (text != null) {
            deleteText.setText(text);
        }
        backgroundDrawable = params.getDrawable();
        if (params.getNormalColor() != -1) {
            normalBackgroundColor = params.getNormalColor();
            setBackgroundColor(normalBackgroundColor);
        }
        if (params.getFocusedColor() != -1) {
            focusedBackgroundColor = params.getFocusedColor();
        }
        leftThreshold = params.getLeftThreshold();
        rightThreshold = params.getRightThreshold();
        if (params.checkVisible) {
            deleteText.setVisibility(View.VISIBLE);
        } else {
            deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is told only when the status changes. With maxRight 200 and both thresholds 20:
     * scrollX 200 gives 2, 50 gives 1, -30 gives 1, and 10 gives 0.
     */
    private void updateSlidingStatus(int scrollX) {
        int newSlidingStatus = 0;
        
        if (scrollX >= maxRightScroll) {
            newSlidingStatus = 2;
        } else if (scrollX > leftThreshold || scrollX < -rightThreshold) {
            newSlidingStatus = 1;
        } 
        if (newSlidingStatus != slidingStatus) {
            slidingStatus = newSlidingStatus;
            if (slideListener != null) {
                slideListener.onSlide(this, newSlidingStatus);
            }
        }
    }

    // animation running in UI thread
    @Override
    public void computeScroll() {
        // Runs during drawing. postInvalidate asks for another frame until the Scroller reports it
        // has finished. scrollTo moves the container, not this view.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            updateSlidingStatus(scroller.getCurrX());
            postInvalidate();
        }
    }
    
    /**
     * Returns the check box's inner edge in this view's coordinates: its right edge in LTR, its
     * left edge in RTL, or 0 when it is not shown.
     */
    public int getCheckedRegion() {
        int where = 0;
        
        if (checkBox.isShown()) {
            checkBox.getWidth();
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                where = checkBox.getLeft();
            } else {
                where = checkBox.getRight();
            }
        }
        return where;
    }
    
    public View getContentView() {
        return contentView;
    }
    
    public int getDividerHeight() {
        return dividerView.getLayoutParams().height;
    }

    public int getSlidingStatus() {
        return slidingStatus;
    }
    
    public int getViewPosition() {
        return viewPosition;
    }

    /**
     * x and y must be screen coordinates, since they are tested against a global visible rect. It
     * returns true on a hit even when no listener is set.
     */
    public boolean onDeleteAreaClick(int x, int y) {
        boolean slidedOut = false;
        
        deleteContainer.getGlobalVisibleRect(visibleRect);
        if (visibleRect.contains(x, y)) {
            slidedOut = true;
            if (slideOutClickListener != null) {
                slideOutClickListener.onClick(deleteText);
            }
        }
        return slidedOut;
    }

    public boolean isSliding() {
        return slidingStatus != 0;
    }

    public boolean isViewChecked() {
        if (checkable) {
            return checkBox.isChecked();
        } 
        return false;
    }
    
    public boolean isViewFixed() {
        return viewFixed;
    }

    public void setIgnorePressState(boolean ignore) {
        ignorePressState = ignore;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean newCheck) {
        checked = newCheck;
        if (viewCheckedListener != null) {
            viewCheckedListener.onViewChecked(button, viewPosition, newCheck);
        }
    }
    
    /**
     * Returns true when a move passes a threshold or on a lift that can snap to 0 or
     * maxRightScroll, which tells the caller the press state changed.
     */
    public boolean handleTouch(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        int from = contentContainer.getScrollX();
        boolean changedPressState = false;
            
        // While the item is fixed, events are ignored and lastX and lastY are not updated.
        if (viewFixed) {
            return false;
        }
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stops any settle animation so that the finger takes over from the current scroll
            // position.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int dx = x - lastX;
            int dy = y - lastY;
            // The move counts as horizontal only when |dx| is at least twice |dy|. dx 10 with dy 4
            // slides, while dx 6 with dy 4 is ignored, though lastX and lastY still update.
            if (Math.abs(dx) >= 2 * Math.abs(dy)) {
                // Moving the finger left gives a negative dx, which raises scrollX and uncovers
                // the delete area.
                int to = from - dx;
                if (dx != 0) {
                    // When fully open and dragging further left, or while already offset, the
                    // content is translated by half the finger move instead of scrolling. With
                    // offset 0 and dx -10 the offset becomes -5. Further left drags stop at
                    // -2*maxRightScroll, and the offset never goes above 0.
                    if (from == maxRightScroll 
                            && (contentOffset < 0 || contentOffset == 0 && dx < 0)) {
                        if (contentOffset > -2 * maxRightScroll
                                || dx > 0) {
                            int offset = contentOffset + dx / 2;
                            contentOffset = offset > 0 ? 0 : offset;
                            contentView.setTranslationX(contentOffset);
                        }
                    } else {
                        // Clamping example with maxRight 200 and maxLeft 100: a target of 260
                        // becomes 200, and -150 becomes -100.
                        if (to > maxRightScroll) {
                            to = maxRightScroll;
                        } else if (to < -maxLeftScroll) {
                            to = -maxLeftScroll;
                        }
                        scrollTo(to, 0);
                        updateSlidingStatus(to);
                        if (to > leftThreshold || to < -rightThreshold) {
                            changedPressState = true;
                        }
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            animateContentReset();
            // The item snaps open when scrollX is more than 75% of maxRightScroll. With a maximum
            // of 200, a scrollX of 160 goes to 200 and 140 goes to 0.
            int to = (from - maxRightScroll * 0.75 > 0) ? maxRightScroll : 0;
            // A negative scroll is zeroed at once and replaced by a translation starting at -from.
            // At scrollX -60 the translation starts at 60, so the content does not visibly jump
            // before it bounces.
            if (contentContainer.getScrollX() < 0) {
                from = contentContainer.getScrollX();
                startScrollInstant(to, 0);
                playBounceAnimation(-from);
            } else {
                animateScrollTo(to, 0);
            }
            updateSlidingStatus(to);
            // to is always 0 or maxRightScroll, so this holds whenever maxRightScroll is
            // non-negative.
            if (to <= maxRightScroll) {
                changedPressState = true;
            }
            break;
        }
        lastX = x;
        lastY = y;
        return changedPressState;
    }
    
    /**
     * While the check animation runs, the margin is left to the animator so it does not jump.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        if (!checkAnimating) {
            setCheckMargin(checkable);
        }
    }
    
    public void resetSlide(boolean smooth) {
        if (contentContainer.getScrollX() != 0) {
            if (smooth) {
                animateScrollTo(0, 0);
            } else {
                startScrollInstant(0, 0);
            }
        }
    }

    /**
     * Scrolls only the content container, so the rest of the row stays in place. The Scroller and
     * handleTouch both move the content through this method.
     */
    @Override
    public void scrollTo(int x, int y) {
        contentContainer.scrollTo(x, y);
    }
    
    /**
     * The content is inserted at index 0 of the container, after being detached from any previous
     * parent. It gets MATCH_PARENT params when it has none.
     */
    public void setContentView(View view) {
        if (contentView == view)
            return;
        if (contentView != null) {
            contentContainer.removeView(contentView);
        }
        contentView = view;
        if (contentView == null)
            return;
        ViewGroup.LayoutParams params = contentView == null ? null 
                : contentView.getLayoutParams(); 
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentContainer.addView(contentView, 0, params);
    }
    
    /**
     * The height comes from the drawable's intrinsic height. setDividerHeight ignores values of 0
     * or less, so a drawable without an intrinsic size keeps the layout height.
     */
    public void setDivider(Drawable d) {
        if (d == divider)
            return;
        divider = d;
        if (d != null) {
            dividerView.setImageDrawable(divider);
            setDividerHeight(divider.getIntrinsicHeight());
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }
    
    public void setDividerHeight(int height) {
        if (height > 0) {
            ViewGroup.LayoutParams params = dividerView.getLayoutParams();
            params.height = height;
            dividerView.setLayoutParams(params);
        }
    }
    
    /**
     * A press while the row is sliding does not change the divider. The image view shows the
     * drawable chosen for the current state.
     */
    public void setDividerState(boolean pressed) {
        if (pressed && slidingStatus != 0) 
            return;
        if (divider != null) {
            if (pressed) {
                divider.setState(new int[] { android.R.attr.state_pressed });
            } else {
                divider.setState(new int[] { android.R.attr.state_enabled });
            }
            dividerView.setImageDrawable(divider.getCurrent());
        }
    }
    
    /**
     * A configured color takes precedence over the drawable. When a focused color exists, the
     * focused state applies pressedBackgroundColor.
     */
    public void setFocused(boolean focused) {        
        if (!focused) {
            if (normalBackgroundColor == -1) {
                if (backgroundDrawable != null) {
                    backgroundDrawable.setState
                            (new int[] { android.R.attr.state_window_focused });
                    setBackground(backgroundDrawable.getCurrent());
                }
            } else {
                setBackgroundColor(normalBackgroundColor);
            }
        } else {
            if (focusedBackgroundColor == -1) {
                if (backgroundDrawable != null) {
                    backgroundDrawable.setState
                            (new int[] { android.R.attr.state_window_focused, 
                                    android.R.attr.state_focused, 
                                    android.R.attr.state_enabled, 
                                    android.R.attr.state_accelerated });
                    setBackground(backgroundDrawable.getCurrent());
                }
            } else {
                setBackgroundColor(pressedBackgroundColor);
            }
        }
        invalidate();
    }
    
    public void setOnSlideListener(OnSlideListener l) {
        this.slideListener = l;
    }
    
    public void setOnSlideOutItemClickListener(View.OnClickListener l) {
        this.slideOutClickListener = l;
    }

    public void setOnViewCheckedChangedListener(OnViewCheckedListener l) {
        this.viewCheckedListener = l;
    }
    
    public void setOnViewPressedistener(OnPressedListener l) {
        pressedListener = l;
    }
    
    /**
     * Only reapplies the values. The layout is not inflated again.
     */
    public void setParams(SlideParams params) {
        applyParams(params);
    }
    
    /**
     * The background follows the press only when a drawable exists, the item is not fixed and
     * presses are not ignored. A press while sliding is drawn as unpressed. The pressed listener
     * is notified in every case.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setDividerState(pressed);
        if (backgroundDrawable != null && !viewFixed && !ignorePressState) {
            if (pressed && slidingStatus == 0) {
                if (focusedBackgroundColor == -1) {
                    backgroundDrawable.setState(getDrawableState());
                    setBackground(backgroundDrawable.getCurrent());
                } else {
                    setBackgroundColor(focusedBackgroundColor);
                }
            } else {
                if (normalBackgroundColor == -1) {
                    backgroundDrawable.setState(new int[] { });
                    setBackground(backgroundDrawable.getCurrent());
                } else {
                    setBackgroundColor(normalBackgroundColor);
                }
            }
        }
        if (pressedListener != null) {
            pressedListener.onPressed(this, pressed);
        }
    }
    
    /**
     * @param height the empty space around the sliding view; each of the top
     *               and bottom spaces gets half of it
     */
    public void setSpaceHeight(int height) {
        // The height is split in half with integer division, so 25 gives 12 above and 12 below.
        if (cachedHeight == 0) {
            cachedHeight = getHeight();
        }
        int topHeight = height / 2;
        ViewGroup.LayoutParams topLP = spaceTop.getLayoutParams();
        topLP.height = topHeight;
        spaceTop.setLayoutParams(topLP);
        ViewGroup.LayoutParams bottomLP = spaceBottom.getLayoutParams();
        bottomLP.height = topHeight;
        spaceBottom.setLayoutParams(bottomLP);
    }
    
    public void setText(CharSequence text) {
        deleteText.setText(text);
    }
    
    public void setViewChecked(boolean selected) {
        if (checkable) {
            checkBox.setChecked(selected);
        }
    }
    
    public void setViewFixed(boolean fixed) {
        viewFixed = fixed;
    }
    
    public void setViewPosition(int position) {
        viewPosition = position;
    }

    /**
     * Two stages run in sequence: the translation goes from deltaOver to a small overshoot, then
     * back to 0. With maxLeft 300, maxTranslateX 30 and deltaOver 60, the overshoot is -6 and the
     * decelerate factor is 60/300*4 = 0.8.
     */
    public void playBounceAnimation(int deltaOver) {
        AnimatorSet set = new AnimatorSet();
        float deltaPerMax = (float) deltaOver / maxLeftScroll * maxTranslateX;
        float currentFactor = (float) deltaOver / maxLeftScroll * interpolatorFactor;
        Animator animFirst = ObjectAnimator.ofFloat(contentContainer, View.TRANSLATION_X, 
                deltaOver, -deltaPerMax);
        animFirst.setDuration(slideOutDuration);
        animFirst.setInterpolator(new DecelerateInterpolator(currentFactor));
        Animator animNext = ObjectAnimator.ofFloat(contentContainer, View.TRANSLATION_X, 
                -deltaPerMax, 0.0f);
        animNext.setDuration(bounceBackDuration);
        animNext.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(animFirst).before(animNext);
        set.start();
    }
    
    /**
     * Always starts from the hidden or shown margin, not the current one. Showing makes the box
     * visible first, while hiding leaves GONE to the animation listener. checkAnimating stops
     * setCheckable from moving the margin until the animation ends.
     */
    public void animateCheckMargin(boolean show) {        
        checkAnimating = true;
        int to;
        long dur;
        DecelerateInterpolator ip;
        if (show) {
            checkBox.setVisibility(View.VISIBLE);
            checkMargin = checkHiddenMargin;
            to = checkShownMargin;
            ip = new DecelerateInterpolator();
            dur = 300;
        } else {
            checkMargin = checkShownMargin;
            to = checkHiddenMargin;
            ip = new DecelerateInterpolator();
            dur = 150;
        }
        Animator anim = ObjectAnimator.ofInt(this, CHECK_PADDING_PROPERTY, checkMargin, to);
        anim.setDuration(dur);
        anim.setInterpolator(ip);
        anim.addListener(checkAnimatorListener);
        anim.start();
    }

    /**
     * Animates contentOffset from its current value to 0 over 300 ms through
     * LEFT_SLIDING_PROPERTY, which also clears the content view's translation.
     */
    public void animateContentReset() {
        DecelerateInterpolator ip;
        Animator anim = ObjectAnimator.ofInt(this, LEFT_SLIDING_PROPERTY, contentOffset, 0);
        anim.setDuration(300);
        ip = new DecelerateInterpolator();
        anim.setInterpolator(ip);
        anim.start();
    }
}
