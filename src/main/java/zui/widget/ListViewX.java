/*
 * A ListView subclass that wraps every adapter in SlideAdapter, so each data row is shown inside a
 * SlideItemView, or inside a SlideContainer when the split flag is set. On top of the normal list
 * it adds rows that swipe open to show a menu, an elastic pull at either end that springs back,
 * and a long press that either enters an edit mode with per-row checkboxes and an edit bar popup
 * or opens an anchored float menu. dispatchTouchEvent sends each event first to handleItemTouch
 * for row swipes, then to handleSlideTouch for pulling, the long-press timer and drag-to-check,
 * and only then to ListView. These paths share listItemMode bit flags, checkedStates indexed by
 * data position (adapter position minus header count) and slideOffset. Some private AbsListView
 * fields and methods are reached through reflection to reset its touch and layout modes and to
 * fire its scroll callback.
 */
package zui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.util.Log;
import android.util.Property;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.dialog.AnchoredDialog;
import res.AttrIds;
import res.DimenRes;
import res.IntegerIds;
import res.LayoutRes;
import res.StyleableAttrs;
import app.compat.SystemUtils;
import zui.preference.ClickHandlingPreference;
import zui.preference.KeyHandlingPreference;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ListViewX extends ListView implements View.OnClickListener, DialogInterface.OnClickListener,
        SlideItemView.OnSlideListener, SlideItemView.OnPressedListener,
        DialogInterface.OnDismissListener, AbsListView.OnScrollListener {
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow; null while not
     * registered, which is what keeps registration to one at a time.
     */
    private ResetSelectionReceiver resetReceiver;
    private static final String TAG = ListViewX.class.getSimpleName();
    private static final long tapTimeout = ViewConfiguration.getTapTimeout();
    private Context context;
    private Drawable divider;
    private SlideItemView pressedItem;
    /**
     * Data position of the row under the latest touch, or -1 when the touch is outside the data
     * rows; it is also the index used in checkedStates during drag-checking.
     */
    private int checkedPosition = -1;
    private int pressedPosition = -1;
    /**
     * Position captured when the float menu opens, so that item-click and show/dismiss callbacks
     * report the row the menu belongs to even after later touches change pressedPosition.
     */
    private int menuPosition = -1;
    /**
     * -1 when no pull is active, 0 for pulling down at the top, 1 for pulling up at the bottom, 2
     * when both ends are visible and the pull is upward; set only by setPullingMode.
     */
    private int pullingMode;
    private int downX;
    private int downY;
    private int lastTouchY;
    /**
     * True while a row is swiped open; while it is set, a touch on another row closes the open row
     * instead of starting a new swipe.
     */
    private boolean menuOpen;
    private boolean touchInMenu;
    private SlideItemView slidingItem;
    private int[] locationInWindow = {0, 0};
    /**
     * Upper bound for the size of slideOffset in pixels; the constructor sets 150 and loadDimens
     * then replaces it with a dimension resource.
     */
    private int maxSlideDistance;
    /**
     * -1 means no padding was given in attributes; createSlideItem only overrides a row's padding
     * with values greater than zero.
     */
    private int paddingStart = -1;
    private int paddingEnd = -1;
    private int extraTitlePaddingStart;
    private int extraTitlePaddingEnd;
    private ObjectAnimator headerAnimator;
    /**
     * One flag per data row (count minus headers and footers). It stays null until edit mode or
     * setAllChecked first fills it, which is why getCheckedItemCount checks for null.
     */
    private boolean[] checkedStates;
    private boolean editMode;
    private boolean longPressPending;
    /**
     * Added to the checkbox region width in left-to-right layouts so that a touch slightly past
     * the checkbox still starts drag-checking.
     */
    private int checkedRegionOffset;
    /**
     * Pixel scale for the bounce in animateChildrenOffset; the bounce is this value times the
     * share of maxSlideDistance that was pulled.
     */
    private int slideThreshold = 30;
    private int listItemMaskColor;
    private int activePointerId;
    /**
     * Direction of drag-checking: 0 before the finger leaves the first row, 1 once it moves to a
     * higher position, 2 once it moves to a lower one.
     */
    private int checkDirection;
    /**
     * Data positions where the drag-check began and where it last reached; both are -1 when no
     * drag-check is running, and handleSlideTouch tests the start for that.
     */
    private int checkRangeStart = -1;
    private int checkRangeEnd = -1;
    /**
     * State that drag-checking writes into rows; it starts as the opposite of the first row's
     * state and flips each time the drag reverses direction.
     */
    private boolean checkTarget;
    /**
     * Set on a down event that found a row already open, so the matching move and up events are
     * consumed instead of reaching the list.
     */
    private boolean swipeBlocked;
    private VelocityTracker velocityTracker;
    private CharSequence[] floatMenuItems;
    private int slideState;
    /**
     * Bit set built by applyListItemModeFlag or replaced by setListItemMode; the has* and is*
     * helpers each test one bit.
     */
    private int listItemMode;
    private AnchoredDialog floatMenu;
    private AnchoredDialog.MenuCallback floatMenuCallback;
    private ListAdapter floatMenuAdapter;
    private OnFloatMenuItemClickListener floatMenuItemListener;
    private OnFloatMenuStateListener floatMenuShowListener;
    private OnSlideOutItemClickListener slideOutClickListener;
    private OnSlideActionListener slideListener = null;
    private SlideItemView.SlideParams slideConfig;
    private boolean dividersHidden;
    private PressDelayHandler pressDelayHandler = new PressDelayHandler();
    private boolean pullAnimEnabled;
    /**
     * 0 when idle, 1 while the header is still partly hidden, 2 once the header bottom has reached
     * its full height; only setLoadingState writes it, and listeners hear only changes.
     */
    private int loadingState = 0;
    private LinearLayout headerLayout;

    /**
     * Last value written through headerHeightProperty; setValue subtracts it from the new value to
     * get the step to apply.
     */
    private int headerHeight;
    /**
     * Current pull distance in pixels, positive for a downward pull and negative for an upward
     * one, clamped to plus or minus maxSlideDistance by canSlideBy.
     */
    private int slideOffset;
    /**
     * Last scroll state seen in onScrollStateChanged; swipes and long presses are only handled
     * while it is 0, the idle state.
     */
    private int scrollState;
    /**
     * The caller's listener. The list registers itself as the listener with ListView, so the
     * public setter stores the caller's listener here and the two callbacks forward to it.
     */
    private OnScrollListener userScrollListener;

    /**
     * Default timings in milliseconds; loadDimens replaces each of them from integer resources.
     */
    private int animDuration = 300;
    private int animStagger = 50;
    private int snapDuration = 250;
    private int snapStagger = 30;
    private int reboundDuration = 300;
    private int collapseDuration = 50;
    private int expandDuration = 200;
    /**
     * Ends any running rebound animator, restores the header padding when that mode is active,
     * zeroes the pull and plays the row bounce.
     */
    private final Runnable finishSlideRunnable;
    private final Runnable collapseStepRunnable;
    private OnSlideLoadingListener slideLoadingListener;
    /**
     * No more than this many visible rows are stretched by applySlideOffset, and fewer when fewer
     * children are attached.
     */
    private int maxAnimatedChildren;

    /**
     * slideOffset at the moment a rebound starts; animateChildrenOffset scales its bounce from
     * this value because slideOffset itself runs down to 0 during the rebound.
     */
    private int animatingOffset;
    private Animator.AnimatorListener resetAnimatorListener;
    private boolean animating;
    /**
     * Original heights of up to ten stretched children by visible index. A value of 0 means not
     * yet recorded, so the first stretch records the height and later stretches add to it instead
     * of compounding.
     */
    private int[] collapseHeights;
    private int[] expandHeights;
    private SlideItemView focusedItem;
    private boolean touchConsumed = false;
    private final int minSlideVelocity;
    private final int slideScrollStep;
    private final int slideReleaseOffset;
    private final int slideAnimatorFrame;
    /**
     * When false, applySlideOffset moves the whole list with translationY instead of stretching
     * individual rows.
     */
    private boolean slideAnimationEnabled;
    /**
     * Lets a request for edit mode made before the view is attached take effect in
     * onAttachedToWindow, once the context is ready.
     */
    private boolean pendingEditMode;
    /**
     * Long-clickable state captured on attach; the swipe, fixed-view and edit-mode code turns long
     * click off temporarily and restores this value.
     */
    private boolean longClickableDefault;
    /**
     * Set when the float menu opens; while true dispatchTouchEvent swallows every event until
     * resetSlideAndPress clears it on menu dismiss or item click.
     */
    private boolean pressHandled;
    /**
     * The SlideAdapter wrapper passed to ListView; the caller's adapter is reached through
     * getWrappedAdapter.
     */
    private ListAdapter rawAdapter;
    private int editBarStyleRes;
    private ListHeaderPopup editBar;
    private boolean smallTitle;
    private boolean editBarEnabled;
    private boolean editBarFooterVisible = true;
    private int slideColorLeft = -1;
    private int slideColorRight = -1;
    /**
     * Indexes handed to the edit bar's showAt; when both are -1 the bar is shown above the list
     * instead.
     */
    private int editBarRightIndex;
    private int editBarLeftIndex;
    private ColorStateList leftTextColor;
    private ColorStateList rightTextColor;
    private int headerInitialHeight;
    private OnEditModeListener editModeListener;
    /**
     * Static, so it is shared by every instance; it makes the next performItemClick return without
     * acting, after a long press or a drag-check has already handled the gesture.
     */
    private static boolean suppressNextItemClick;
    private static long longPressTimeout;
    /**
     * Animates headerHeight and, through its setter, drives slideOffset during the rebound;
     * created once in the static block.
     */
    private static Property<ListViewX, Integer> headerHeightProperty;

    public ListViewX(Context context, AttributeSet attrs) {
        this(context, attrs, AttrIds.listViewXStyle);
    }

    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Fields are set before initAttributes and loadDimens run, because those read slideConfig and
     * listItemMode and overwrite some of the defaults. The list installs itself as ListView's
     * scroll listener last, so scrollState follows every scroll while callers' listeners are
     * handled separately.
     */
    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        listItemMaskColor = -1;
        editBarRightIndex = -1;
        editBarLeftIndex = -1;
        extraTitlePaddingEnd = -1;
        extraTitlePaddingStart = -1;
        activePointerId = -1;
        pullingMode = -1;
        minSlideVelocity = 40;
        maxSlideDistance = 150;
        slideScrollStep = 12;
        slideReleaseOffset = 50;
        slideAnimationEnabled = false;
        slideAnimatorFrame = 5000;
        pullAnimEnabled = true;
        finishSlideRunnable = new Runnable() {
            public void run() {
                if (headerAnimator != null) {
                    headerAnimator.end();
                    headerAnimator = null;
                }

                if (isHeaderPaddingEnabled() && loadingState != 0) {
                    resetHeaderPadding();
                }

                slideOffset = 0;
                animateChildrenOffset();
            }
        };
        collapseStepRunnable = new Runnable() {
            public void run() {
                animateCheckedItems();
            }
        };
        maxAnimatedChildren = 4;
        animatingOffset = 0;
        resetAnimatorListener = new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                animating = false;
                resetSlideState();
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        };
        animating = false;
        collapseHeights = new int[10];
        expandHeights = new int[10];
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        loadDimens();
        // The super call is needed because this class overrides setOnScrollListener to store the
        // caller's listener instead.
        super.setOnScrollListener(this);
    }

    /**
     * Does nothing if already registered, so reattaching the view does not register a second
     * receiver.
     */
    private void registerResetReceiver() {
        if (this.resetReceiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter("com.android.systemui.statusbar.click.event");
        this.resetReceiver = new ResetSelectionReceiver();
        this.context.registerReceiver(this.resetReceiver, filter);
    }

    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.clear();
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }

    }

    /**
     * Keeps the checked flags when the data set changes size. The first entries are copied and new
     * rows start unchecked; for example, 5 old flags and a new count of 7 give flags 5 and 6 as
     * false, while a new count of 3 keeps only flags 0 to 2.
     */
    private void resizeCheckedStates() {
        if (this.checkedStates == null) {
            return;
        }

        int size = this.getCount() - this.getHeaderViewsCount() - this.getFooterViewsCount();
        boolean[] oldStates = this.checkedStates;
        this.checkedStates = new boolean[size];

        for (int i = 0; i < size; ++i) {
            if (i < oldStates.length) {
                this.checkedStates[i] = oldStates[i];
            }
        }

    }

    /**
     * Zeroing marks every slot as not recorded, so the next pull records fresh original heights.
     */
    private void clearExpandHeights() {
        for (int i = 0; i < 10; ++i) {
            this.expandHeights[i] = 0;
        }

    }

    private void clearCollapseHeights() {
        for (int i = 0; i < 10; ++i) {
            this.collapseHeights[i] = 0;
        }

    }

    /**
     * Called once the pull is back at 0 or the rebound animator ends, so the next pull can choose
     * its direction again and record new heights.
     */
    private void resetSlideState() {
        this.pullingMode = -1;
        this.clearCollapseHeights();
        this.clearExpandHeights();
    }

    /**
     * checkBounds is true for finger moves, where canSlideBy first updates and clamps slideOffset;
     * it is false for the rebound animator, whose setter has already written slideOffset. In the
     * stretch path each row grows by distance/40 scaled down by 10 percent per row, so a
     * slideOffset of -400 gives integer 10, then heights 10, 9, 8 and 7 for four rows.
     */
    private void applySlideOffset(int delta, boolean checkBounds) {
        if (checkBounds && !this.canSlideBy(delta)) {
            return;
        }

        if (this.slideAnimationEnabled && this.pullingMode != 2) {
            int childCount = this.getChildCount();
            int count = this.maxAnimatedChildren;
            if (childCount < count) {
                count = childCount;
            }

            int[] heights = new int[count];
            boolean pullingDown = this.pullingMode == 0;
            boolean pullingUp = this.pullingMode == 1;
            int distance = this.slideOffset;
            if (distance < 0) {
                distance = -distance;
            }

            // Each following child stretches 10% less than the previous one.
            for (int i = 0; i < count; ++i) {
                heights[i] = (int) (distance / 40 * (1.0 - i * 0.1));
            }

            if (pullingDown) {
                // A nonzero layout mode is written into AbsListView while pulled and 0 once the
                // pull is back at rest.
                this.setAbsListViewLayoutMode(this.slideOffset != 0 ? 1 : 0);
                if (this.slideOffset == 0 && !this.animating) {
                    this.resetSlideState();
                }
            }

            if (pullingUp) {
                this.setAbsListViewLayoutMode(this.slideOffset != 0 ? 3 : 0);
                if (this.slideOffset == 0 && !this.animating) {
                    this.resetSlideState();
                }
            }

            // An upward pull stretches rows counted from the bottom child upward, while any other
            // pull stretches them from the top child down.
            if (pullingUp) {
                int childIndex = childCount - 1;
                for (int i = 0; i < count; ++i, --childIndex) {
                    View child = this.getChildAt(childIndex);
                    SlideItemView item = this.asSlideItem(child);
                    if (heights[i] >= 0) {
                        if (item != null) {
                            item.setSpaceHeight(heights[i]);
                        } else {
                            this.applyExpandHeight(child, heights[i], i);
                        }
                    }
                }
            } else {
                int childIndex = 0;
                for (int i = 0; i < count; ++i, ++childIndex) {
                    SlideItemView item = this.asSlideItem(this.getChildAt(childIndex));
                    if (heights[i] >= 0) {
                        if (item != null) {
                            item.setSpaceHeight(heights[i]);
                        } else {
                            this.applyCollapseHeight(heights[i], i);
                        }
                    }
                }
            }
            return;
        }

        // Fallback path: the whole list is moved by a third of the pull, so a slideOffset of 150
        // moves it down 50 pixels and -90 moves it up 30.
        this.setTranslationY((float) (this.slideOffset / 3));
        if (this.slideOffset == 0 && !this.animating) {
            this.resetSlideState();
        }

    }

    private void recordExpandHeight(int height, int index) {
        if (this.expandHeights[index] == 0) {
            this.expandHeights[index] = height;
        }

    }

    /**
     * Sets the child's height to its recorded original height plus extra; indexes outside the ten
     * recorded slots are ignored.
     */
    private void applyExpandHeight(View view, int extra, int index) {
        if (view != null && index >= 0 && index < 10) {
            this.recordExpandHeight(view.getHeight(), index);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = this.expandHeights[index] + extra;
            view.setLayoutParams(params);
        }

    }

    private void recordCollapseHeight(int height, int index) {
        if (this.collapseHeights[index] == 0) {
            this.collapseHeights[index] = height;
        }

    }

    /**
     * Like applyExpandHeight, but it looks up the child by the same index it records under,
     * counting from the top.
     */
    private void applyCollapseHeight(int extra, int index) {
        if (index >= 0 && index < 10) {
            View child = this.getChildAt(index);
            this.recordCollapseHeight(child.getHeight(), index);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = this.collapseHeights[index] + extra;
            child.setLayoutParams(params);
        }

    }

    /**
     * The tracker is obtained lazily on the first event and released by recycleVelocityTracker on
     * up or cancel.
     */
    private void addVelocityMovement(MotionEvent event) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        this.velocityTracker.addMovement(event);
    }

    /**
     * Turns a data position into a child index by adding the header count and subtracting the
     * first visible position; with 1 header, position 4 and first visible 2, that is child 3. If
     * that child is not a row view or already has the state, nothing changes.
     */
    private void setItemCheckedInternal(int position, boolean checked) {
        SlideItemView item = this.asSlideItem(this.getChildAt(this.getHeaderViewsCount() + position - this.getFirstVisiblePosition()));
        if (item != null && item.isViewChecked() != checked) {
            this.syncItemChecked(item, position);
            this.onItemChecked(item, position, checked);
        }
    }

    /**
     * Bit 65536 comes from the reserveLongPress flag; when it is set, handleSlideTouch does not
     * start its own long-press timer.
     */
    private boolean isNotReserveLongPress() {
        return (this.listItemMode & 65536) == 0;
    }

    /**
     * A pull larger than 9 pixels counts as in progress, and swipes and long presses are then
     * ignored.
     */
    private boolean isSlideBeyondThreshold() {
        return Math.abs(this.slideOffset) > 9;
    }

    /**
     * The pull is sprung back and any open row closed before checkboxes appear. checkedStates is
     * rebuilt all false and the row that was long-pressed starts checked. The listener sees the
     * states before the rows animate their check margins. The edit bar is created on first use and
     * placed either at the configured indexes or above the list.
     */
    private void enterEditMode() {
        this.reboundSlide();
        this.editMode = true;
        this.setLongClickable(false);
        if (this.slidingItem != null) {
            this.slidingItem.resetSlide(false);
            this.slidingItem = null;
        }

        this.menuOpen = false;
        this.fillCheckedStates(false);
        if (this.checkedPosition != -1) {
            this.checkedStates[this.checkedPosition] = true;
        }

        if (this.editModeListener != null) {
            this.editModeListener.onEditModeEnter(this, this.checkedStates);
        }

        this.setChildrenCheckable(true);
        this.invalidateViews();
        this.setDividerStates();
        if (this.editBar == null) {
            this.editBar = new ListHeaderPopup(this, this.editBarStyleRes);
        }

        if (this.editModeListener != null) {
            this.editModeListener.onEditBarCreated(this, this.editBar.getHeaderView());
        }

        this.editBar.setFooterVisible(this.editBarFooterVisible);
        this.editBar.updateCount(this.getCheckItemCount());
        if (this.editBarRightIndex > -1 || this.editBarLeftIndex > -1) {
            this.editBar.showAt(this.editBarLeftIndex, this.editBarRightIndex);
        } else {
            this.editBar.showAboveList();
        }

    }

    /**
     * Chooses a pull direction while slideOffset is 0, then adds delta. Only movement away from
     * rest is damped, by 1 plus abs(slideOffset)/2000, so offsets below 2000 pixels are not
     * damped. With pullingMode 0, offset 30 and delta -50, the result 30-50 = -20 is clamped to 0,
     * ending the pull. A return of false means no pull applies and leaves the list untouched.
     */
    private boolean canSlideBy(int delta) {
        this.setPullingMode(delta);
        boolean pullingDown = this.pullingMode == 0;
        boolean pullingUp = this.pullingMode == 1;
        boolean pullingBoth = this.pullingMode == 2;
        if (this.pullingMode == -1 || delta == 0) {
            return false;
        }

        if (pullingDown && this.slideOffset >= this.maxSlideDistance && delta > 0) {
            return false;
        }

        if (pullingUp && this.slideOffset <= -this.maxSlideDistance && delta < 0) {
            return false;
        }

        // The further the list is pulled, the stronger the resistance.
        int divisor = Math.abs(this.slideOffset) / 40 / 50 + 1;
        if (pullingDown && this.slideOffset >= 0) {
            if (delta > 0) {
                this.slideOffset += delta / divisor;
            } else {
                this.slideOffset += delta;
            }

            if (this.slideOffset > this.maxSlideDistance) {
                this.slideOffset = this.maxSlideDistance;
            } else if (this.slideOffset < 0) {
                this.slideOffset = 0;
            }
        }

        // Mode 2 uses the upward rules, so when the whole list fits on screen a pull can only go
        // up, bounded at 0.
        if (pullingUp || pullingBoth) {
            if (delta < 0) {
                this.slideOffset += delta / divisor;
            } else {
                this.slideOffset += delta;
            }

            if (this.slideOffset < -this.maxSlideDistance) {
                this.slideOffset = -this.maxSlideDistance;
            } else if (this.slideOffset > 0) {
                this.slideOffset = 0;
            }
        }

        return true;
    }

    /**
     * The dialog is built only on first use, except when a MenuCallback is set: it is anchored to
     * one row, so the dialog is rebuilt for each row. Without items, an adapter or a callback
     * nothing is shown. The mask color becomes the dialog background, and then showWithAnimation
     * is told not to apply its own. Marking pressHandled and pinning the row's pressed state keeps
     * the row highlighted and blocks other touches while the menu is up.
     */
    private void showFloatMenu() {
        Rect visibleRect = new Rect();
        SlideItemView item = this.asSlideItem(this.pressedItem);
        if (item == null) {
            return;
        }

        item.getGlobalVisibleRect(visibleRect);
        boolean maskApplied = false;
        AnchoredDialog.Builder builder;
        if (this.floatMenu == null) {
            if (this.floatMenuAdapter == null && this.floatMenuCallback == null && this.floatMenuItems == null) {
                Log.e(TAG, "Do not show float menu without content!");
                return;
            }

            builder = new AnchoredDialog.Builder(this.context);
            if (this.floatMenuItems != null) {
                builder.setItems(this.floatMenuItems, this);
            }

            if (this.floatMenuAdapter != null) {
                builder.setAdapter(this.floatMenuAdapter, this);
            } else if (this.floatMenuCallback != null) {
                builder.setMenuCallbackWithAnchor(this.floatMenuCallback, item);
            }

            if (this.listItemMaskColor != -1) {
                builder.setBackground(new ColorDrawable(this.listItemMaskColor));
                maskApplied = true;
            }

            builder.setOnDismissListener(this);
            this.floatMenu = builder.create();
        } else if (this.floatMenuCallback != null) {
            builder = new AnchoredDialog.Builder(this.context);
            builder.setMenuCallbackWithAnchor(this.floatMenuCallback, item);
            if (this.listItemMaskColor != -1) {
                builder.setBackground(new ColorDrawable(this.listItemMaskColor));
                maskApplied = true;
            }

            builder.setOnDismissListener(this);
            this.floatMenu = builder.create();
        }

        this.menuPosition = this.pressedPosition;
        this.pressHandled = true;
        item.setPressed(true);
        item.setIgnorePressState(true);
        this.floatMenu.showWithAnimation(item, !maskApplied);
        if (this.floatMenuShowListener != null) {
            this.floatMenuShowListener.onFloatMenuState(this.floatMenu, true, this.menuPosition);
        }

    }

    /**
     * Message 2 is handled 50 ms later and only acts if the same position is still pressed and a
     * row is still being swiped.
     */
    private void postPressRelease(int position) {
        Message message = this.pressDelayHandler.obtainMessage(2);
        message.arg1 = position;
        this.pressDelayHandler.sendMessageDelayed(message, 50L);
    }

    /**
     * For each unchecked row that follows checked rows, an upward slide is started by the row's
     * height times the number of checked rows seen so far, which closes the gaps those rows would
     * leave. For visible states checked, unchecked, checked, unchecked with rows of height h, the
     * second row moves up h and the fourth moves up 2h. The inner loop overshoots by one, so index
     * is stepped back before the outer increment.
     */
    private void animateCheckedItems() {
        int index = this.getHeaderViewsCount();
        int childCount = this.getChildCount();
        int offset = this.getFirstVisiblePosition() - this.getHeaderViewsCount();
        ArrayList<Animator> animators = new ArrayList<>();
        int checkedCount = 0;
        int animatorCount = 0;

        for (; index < childCount; ++index) {
            if (this.checkedStates[index + offset]) {
                ++checkedCount;
            } else if (checkedCount != 0) {
                for (; index < childCount && !this.checkedStates[index + offset]; ++index) {
                    int distance = this.getChildAt(index).getHeight() * checkedCount;
                    Animator animator = ObjectAnimator.ofFloat(this.getChildAt(index), View.TRANSLATION_Y, new float[]{0.0F, (float) (-distance)});
                    animator.setInterpolator(new DecelerateInterpolator());
                    animators.add(animator);
                    ++animatorCount;
                }

                --index;
            }
        }

        for (int i = 0; i < animatorCount; ++i) {
            animators.get(i).start();
        }

    }

    /**
     * Only used in split mode. Area result 1 from the container turns long click off and result 2
     * restores the default; while a row is being swiped the current setting is left alone.
     */
    private void updateLongClickable(MotionEvent event, View view) {
        if (this.isSplitSlideView() && view != null && view instanceof SlideContainer) {
            int touchArea = ((SlideContainer) view).checkForFixedView(event);
            if (this.slidingItem != null) {
                return;
            }

            if (touchArea == 1) {
                this.setLongClickable(false);
            } else if (touchArea == 2) {
                this.setLongClickable(this.longClickableDefault);
            }
        }

    }

    /**
     * longPressPending keeps it to one queued message; the handler clears the flag when the
     * message runs and cancelPendingLongPress clears it on up and cancel.
     */
    private void schedulePressDelay(int position) {
        if (!this.longPressPending) {
            this.longPressPending = true;
            Message message = this.pressDelayHandler.obtainMessage(1);
            message.arg1 = position;
            this.pressDelayHandler.sendMessageDelayed(message, longPressTimeout);
        }
    }

    /**
     * Clears the press highlight on the list and the pressed row when a pull starts, so a row does
     * not stay highlighted while the list stretches.
     */
    private void resetPressState() {
        this.setPressed(false);
        this.setAbsListViewTouchMode(-1);
        if (this.pressedItem != null) {
            this.pressedItem.setPressed(false);
        }

    }

    /**
     * Plain row views animate their check margin; containers in split mode switch checkable
     * directly on their inner row.
     */
    private void setChildrenCheckable(boolean checkable) {
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            SlideItemView item = this.asSlideItem(child);
            if (child instanceof SlideItemView) {
                item.animateCheckMargin(checkable);
            } else if (child instanceof SlideContainer) {
                item.setCheckable(checkable);
            }
        }

    }

    /**
     * The target is the opposite of the touched row's state, so starting on an unchecked row
     * checks every row the finger passes. touchConsumed makes handleSlideTouch report later moves
     * as handled, and suppressNextItemClick stops the click that follows from toggling the row a
     * second time.
     */
    private void startCheckRange(int position, boolean checked) {
        this.checkTarget = !checked;
        this.checkRangeStart = position;
        this.checkRangeEnd = position;
        this.touchConsumed = true;
        suppressNextItemClick = true;
        this.checkDirection = 0;
    }

    /**
     * Each recognised name ORs in its own bit, so "leftSlideShowItem|longPressEditMode" gives 1 |
     * 16 = 17; unknown names add nothing.
     */
    private void applyListItemModeFlag(String flag) {
        if ("normal".equals(flag)) {
            this.listItemMode |= 0;
        } else if ("leftSlideShowItem".equals(flag)) {
            this.listItemMode |= 1;
        } else if ("longPressEditMode".equals(flag)) {
            this.listItemMode |= 16;
        } else if ("rightSlide".equals(flag)) {
            this.listItemMode |= 4096;
        } else if ("splitSlideView".equals(flag)) {
            this.listItemMode |= 1048576;
        } else if ("reserveLongPress".equals(flag)) {
            this.listItemMode |= 65536;
        } else if ("longPressFloatMenu".equals(flag)) {
            this.listItemMode |= 16777216;
        } else if ("slideLoading".equals(flag)) {
        }

    }

    /**
     * Skipped while a rebound is already running, so repeated up or cancel events do not restart
     * it from a new point.
     */
    private void reboundSlide() {
        if (this.slideOffset != 0 && !this.animating) {
            this.createHeaderAnimator();
            this.startHeaderAnimator();
        }
    }

    /**
     * headerHeight is set to the start value first so the animator's first step has a delta of 0.
     * Each later frame goes through headerHeightProperty, and the listener clears the pull state
     * when the animation ends.
     */
    private void createHeaderAnimator() {
        this.animatingOffset = this.slideOffset;
        this.headerHeight = this.slideOffset;
        this.headerAnimator = ObjectAnimator.ofInt(this, headerHeightProperty, new int[]{this.slideOffset, 0});
        this.headerAnimator.setDuration(this.reboundDuration);
        this.headerAnimator.setInterpolator(new DecelerateInterpolator());
        this.headerAnimator.addListener(this.resetAnimatorListener);
    }

    private void startHeaderAnimator() {
        this.animating = true;
        if (this.headerAnimator != null) {
            this.headerAnimator.start();
        }

    }

    /**
     * Clears the flag and drops any queued long-press message, so a long press cannot fire after
     * the finger lifts or the gesture turns into a swipe.
     */
    private void cancelPendingLongPress() {
        this.longPressPending = false;
        if (this.pressDelayHandler.hasMessages(1)) {
            this.pressDelayHandler.removeMessages(1);
        }

    }

    /**
     * Runs on each move during drag-checking. The current row is first brought to the target
     * state. On a reversal the target flips and the row just left (above or below) is set to it,
     * which undoes that row. The list then auto-scrolls toward the next row once it reaches the
     * edge: moving down it scrolls when the next row is at or past the last visible one and is not
     * the last row, and moving up when the next row is above the first visible one.
     */
    private void updateCheckRange() {
        if (this.checkRangeStart == -1) {
            return;
        }

        if (this.pressedItem != null && this.pressedItem.isViewChecked() != this.checkTarget) {
            this.pressedItem.setViewChecked(this.checkTarget);
            this.onItemChecked(this.pressedItem, this.checkedPosition, this.checkTarget);
        }

        if (this.updateCheckDirection()) {
            this.checkTarget = !this.checkTarget;
            if (this.checkDirection == 1) {
                this.setItemCheckedInternal(this.checkedPosition - 1, this.checkTarget);
            } else if (this.checkDirection == 2) {
                this.setItemCheckedInternal(this.checkedPosition + 1, this.checkTarget);
            }
        }

        int target;
        int boundary;
        if (this.checkDirection == 1) {
            target = this.checkedPosition + this.getHeaderViewsCount() + 1;
            if (target < this.getLastVisiblePosition() || target + 1 >= this.getCount()) {
                return;
            }

            boundary = this.getCount();
        } else {
            if (this.checkDirection != 2) {
                return;
            }

            target = this.checkedPosition + this.getHeaderViewsCount() - 1;
            if (target >= this.getFirstVisiblePosition()) {
                return;
            }

            boundary = this.getHeaderViewsCount();
        }

        this.smoothScrollToPosition(target, boundary);
    }

    /**
     * After a drag the target is applied from the smaller to the larger of start and end, end
     * excluded, so start 5 and end 2 set rows 2, 3 and 4. Without movement only the touched row is
     * set. All range state is then cleared and clicks are allowed again.
     */
    private void commitCheckRange() {
        if (this.checkDirection != 0) {
            int start = this.checkRangeStart;
            int end = this.checkRangeEnd;
            if (end < start) {
                int swap = end;
                end = start;
                start = swap;
            }

            while (start < end) {
                this.setItemCheckedInternal(start, this.checkTarget);
                ++start;
            }
        } else {
            this.setItemCheckedInternal(this.checkedPosition, this.checkTarget);
        }

        this.checkTarget = false;
        this.checkRangeStart = -1;
        this.checkRangeEnd = -1;
        suppressNextItemClick = false;
        this.touchConsumed = false;
        this.checkDirection = 0;
    }

    /**
     * Clears checkedStates as well as the visible views, so a later edit mode starts from nothing
     * checked.
     */
    private void resetEditState() {
        this.editMode = false;
        int count = this.getCount();
        this.fillCheckedStates(false);
        this.setChildrenCheckable(false);

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (this.asSlideItem(child) != null) {
                this.asSlideItem(child).setViewChecked(false);
            }
        }

        this.invalidateViews();
        this.setDividerStates();
    }

    /**
     * The stored flag is written before the view is synced, because syncItemChecked reads the view
     * state from checkedStates. The edit bar count is refreshed from the whole array each time.
     */
    private void onItemChecked(SlideItemView item, int position, boolean checked) {
        this.checkedStates[position] = checked;
        if (item != null) {
            this.syncItemChecked(item, position);
        }

        this.editBar.updateCount(this.getCheckItemCount());
        if (this.editModeListener != null) {
            this.editModeListener.onItemCheckedChanged(this, position, item.getId(), this.checkedStates[position]);
        }

    }

    /**
     * Clearing pressHandled lets dispatchTouchEvent handle touches again after the float menu
     * closes or one of its items is chosen.
     */
    private void resetSlideAndPress() {
        if (this.pressedItem != null) {
            this.setAbsListViewTouchMode(-1);
            this.pressedItem.setIgnorePressState(false);
            this.pressedItem.setPressed(false);
        }

        this.pressHandled = false;
        suppressNextItemClick = false;
    }

    /**
     * Moves checkRangeEnd to the current row and sets the direction from where it moved. It
     * returns true only when an earlier nonzero direction is replaced by the other one: range end
     * 3 and current 5 give direction 1; a later move to 4 gives direction 2 and returns true.
     */
    private boolean updateCheckDirection() {
        int previousDirection = this.checkDirection;
        int position = this.checkedPosition;
        if (position != -1 && this.checkRangeEnd != position) {
            if (this.checkRangeEnd < position) {
                this.checkDirection = 1;
            } else {
                this.checkDirection = 2;
            }

            this.checkRangeEnd = position;
        }

        return !(previousDirection == 0 || previousDirection == this.checkDirection);
    }

    /**
     * Moves the focus highlight from the previously focused row to the newly focused one after key
     * navigation; focus on views that are not rows leaves it untouched.
     */
    private void updateFocusedSlideItem(View previousFocus) {
        View focusedChild = this.getFocusedChild();
        if (focusedChild != null && focusedChild instanceof SlideItemView) {
            SlideItemView previousItem = null;
            if (previousFocus instanceof SlideItemView) {
                previousItem = (SlideItemView) previousFocus;
            }

            this.focusedItem = (SlideItemView) focusedChild;
            if (this.focusedItem != previousItem) {
                if (previousItem != null) {
                    previousItem.setFocused(false);
                }

                this.focusedItem.setFocused(true);
            }
        }
    }

    /**
     * Reads HeaderViewListAdapter's private header or footer list through reflection, because
     * ListView's getAdapter returns that wrapper when headers or footers exist. It returns null
     * for a null adapter, an index past the list or a reflection failure.
     */
    private FixedViewInfo getFixedViewInfo(Object adapter, int index, boolean header) {
        FixedViewInfo info = null;
        if (adapter == null) {
            return null;
        }

        try {
            String fieldName = header ? "mHeaderViewInfos" : "mFooterViewInfos";
            Field field = HeaderViewListAdapter.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            ArrayList<?> infos = (ArrayList<?>) field.get(adapter);
            if (infos != null && infos.size() > index) {
                info = (FixedViewInfo) infos.get(index);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Grows the header by delta: once its bottom would reach the list top plus
     * headerInitialHeight, the padding is set to 0 and the state to 2; before that the padding
     * moves by delta and the state is 1.
     */
    private void updateHeaderPadding(int delta) {
        int bottom = this.headerLayout.getBottom() + delta;
        this.getTop();
        int state;
        int paddingTop;
        if (bottom >= this.getTop() + this.headerInitialHeight) {
            state = 2;
            paddingTop = 0;
        } else {
            paddingTop = this.headerLayout.getPaddingTop() + delta;
            state = 1;
        }

        this.headerLayout.setPadding(0, paddingTop, 0, 0);
        this.setLoadingState(state);
    }

    /**
     * With 2 header views, adapter position 5 is data position 3.
     */
    private int toDataPosition(int position) {
        return position - this.getHeaderViewsCount();
    }

    private void setLoadingState(int state) {
        if (this.loadingState != state) {
            this.loadingState = state;
            if (this.slideLoadingListener != null) {
                this.slideLoadingListener.onSlideLoading(this, state);
            }
        }

    }

    /**
     * In split mode a SlideContainer yields its inner row; in either mode a SlideItemView is
     * returned as is, and any other view or null gives null.
     */
    private SlideItemView asSlideItem(View view) {
        if (view == null) {
            return null;
        } else {
            if (this.isSplitSlideView()) {
                if (view instanceof SlideContainer) {
                    return ((SlideContainer) view).getSlideItem();
                }

                if (view instanceof SlideItemView) {
                    return (SlideItemView) view;
                }
            } else if (view instanceof SlideItemView) {
                return (SlideItemView) view;
            }

            return null;
        }
    }

    /**
     * Outside edit mode nothing is synced, so row views keep whatever the adapter left; positions
     * outside the data rows are ignored.
     */
    private void syncItemChecked(SlideItemView item, int position) {
        if (this.editMode) {
            if (item != null) {
                if (position >= 0 && position < this.getCount() - this.getHeaderViewsCount() - this.getFooterViewsCount()) {
                    item.setViewChecked(this.checkedStates[position]);
                }
            }
        }
    }

    /**
     * Ignores key releases. After an up or down key that the list used, the focus highlight moves;
     * enter, dpad center and space run the focused preference's click.
     */
    private void handleKeyNavigation(int keyCode, KeyEvent event, View previousFocus, boolean handled) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (handled) {
                    this.updateFocusedSlideItem(previousFocus);
                }
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE) {
                this.dispatchPreferenceKey(event, true);
            }

        }
    }

    /**
     * Returns touchConsumed, which is true only during a drag-check or while a row is swiped open,
     * so in other cases the event still reaches ListView. On down in edit mode, a touch inside the
     * row's checkbox region (left of it plus checkedRegionOffset in left-to-right, right of it in
     * right-to-left) starts drag-checking; outside edit mode a long-press timer starts unless
     * reserveLongPress is set.
     */
    private boolean handleSlideTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        this.addVelocityMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = x;
                this.downY = y;
                this.lastTouchY = y;
                this.activePointerId = event.getPointerId(0);
                if (this.editMode) {
                    boolean rtl = this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

                    if (this.pressedItem != null && (rtl && x > this.pressedItem.getCheckedRegion() || !rtl && x < this.pressedItem.getCheckedRegion() + this.checkedRegionOffset)) {
                        this.startCheckRange(this.checkedPosition, this.pressedItem.isViewChecked());
                        this.pressedItem.getContentView().playSoundEffect(0);
                    }
                } else if (this.isNotReserveLongPress()) {
                    this.schedulePressDelay(this.pressedPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = event.findPointerIndex(this.activePointerId);
                // The tracked pointer is gone from this event, so the move is consumed without
                // being applied.
                if (pointerIndex == -1) {
                    return true;
                }

                int moveX = (int) event.getX(pointerIndex);
                int moveY = (int) event.getY(pointerIndex);
                int deltaY = moveY - this.lastTouchY;
                this.lastTouchY = moveY;
                if (this.canHandleSlide()) {
                    int totalY = moveY - this.downY;
                    int totalX = moveX - this.downX;
                    // Only mostly vertical movement since the down event pulls the list; deltaY is
                    // the step since the last move, so the pull follows the finger frame by frame.
                    if (Math.abs(totalY) > Math.abs(totalX)) {
                        this.applySlideOffset(deltaY, true);
                    }
                }

                if (this.editMode && this.checkRangeStart != -1) {
                    this.updateCheckRange();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // The timer is cancelled first so a long press cannot fire after the finger lifts.
                this.cancelPendingLongPress();
                if (this.editMode && this.checkRangeStart != -1) {
                    this.commitCheckRange();
                    return true;
                }

                if (this.canHandleSlide()) {
                    this.reboundSlide();
                }

                this.recycleVelocityTracker();
                this.lastTouchY = 0;
                this.activePointerId = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.cancelPendingLongPress();
                if (this.canHandleSlide()) {
                    this.reboundSlide();
                }

                this.recycleVelocityTracker();
                this.activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                int actionIndex = event.getActionIndex();
                this.activePointerId = event.getPointerId(actionIndex);
                this.lastTouchY = (int) event.getY(actionIndex);
                this.downX = (int) event.getX(actionIndex);
                this.downY = (int) event.getY(actionIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP: {
                // The pointer index sits in bits 8 to 15 of the action; a value of 0x0106, for
                // example, is index 1 going up.
                int pointerIndex = (event.getAction() & 0xff00) >> 8;
                if (event.getPointerId(pointerIndex) == this.activePointerId) {
                    // The active pointer went up, continue with the other one.
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    this.activePointerId = event.getPointerId(newIndex);
                    this.downX = (int) event.getX(newIndex);
                    this.lastTouchY = this.downY = (int) event.getY(newIndex);
                }
                break;
            }
            default:
                break;
        }
        return this.touchConsumed;
    }

    /**
     * With click true, Preference's non-public onClick is invoked through reflection, as a tap
     * would do. Otherwise the key goes to a preference subclass that handles keys itself. Only
     * rows whose adapter item is a Preference are affected.
     */
    private void dispatchPreferenceKey(KeyEvent event, boolean click) {
        if (this.focusedItem != null) {
            int position = this.focusedItem.getViewPosition();
            ListAdapter adapter = this.getWrappedAdapter();
            if (adapter != null && position >= 0 && position < adapter.getCount()) {
                Object item = adapter.getItem(position);
                if (item instanceof Preference) {
                    if (click) {
                        try {
                            Method onClick = Preference.class.getDeclaredMethod("onClick");
                            onClick.setAccessible(true);
                            onClick.invoke(item);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } else if (item instanceof KeyHandlingPreference) {
                        ((KeyHandlingPreference) item).handleKey(event);
                    } else if (item instanceof ClickHandlingPreference) {
                        ((ClickHandlingPreference) item).dispatchKey(event);
                    }
                }
            }
        }

    }

    /**
     * Counts true flags; checkedStates must already exist, which callers ensure through edit mode
     * or a null check.
     */
    private int getCheckItemCount() {
        int index = 0;
        int count = 0;

        while (index < this.checkedStates.length) {
            if (this.checkedStates[index]) {
                ++count;
            }

            ++index;
        }

        return count;
    }

    /**
     * First records which data row the touch is on, or clears pressed state when it is on a
     * header, footer or gap. Swipes are only handled outside edit mode, with the left-slide flag,
     * no pull in progress, window focus and an idle scroll. A true result makes dispatchTouchEvent
     * consume the event.
     */
    private boolean handleItemTouch(MotionEvent event) {
        View child;
        int position = this.pointToPosition((int) event.getX(), (int) event.getY());
        if (position != -1 && position >= this.getHeaderViewsCount() && position < this.getCount() - this.getFooterViewsCount()) {
            int dataPosition = this.toDataPosition(position);
            child = this.getChildAt(position - this.getFirstVisiblePosition());
            this.checkedPosition = dataPosition;
            this.pressedItem = this.asSlideItem(child);
            this.pressedPosition = dataPosition;
        } else {
            this.pressedItem = null;
            this.checkedPosition = -1;
            child = null;
        }

        this.updateLongClickable(event, child);
        if (!this.editMode && this.hasLeftSlideFlag() && !this.isSlideBeyondThreshold() && this.hasWindowFocus() && this.scrollState == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchInMenu = false;
                    if (this.menuOpen) {
                        this.swipeBlocked = true;
                        if (this.slidingItem != this.pressedItem) {
                            if (this.slidingItem != null) {
                                this.slidingItem.resetSlide(true);
                                this.slidingItem = null;
                            }

                            this.menuOpen = false;
                            this.touchConsumed = false;
                        } else if (this.slidingItem != null) {
                            this.touchInMenu = true;
                            this.getLocationInWindow(this.locationInWindow);
                            // The row tests the delete area in window coordinates, so the touch
                            // point is shifted by the list's own position in the window.
                            if (this.slidingItem.onDeleteAreaClick((int) event.getX() + this.locationInWindow[0], (int) event.getY() + this.locationInWindow[1])) {
                                this.slidingItem.resetSlide(false);
                                this.slidingItem = null;
                                this.menuOpen = false;
                                this.touchConsumed = false;
                                if (this.slideListener != null) {
                                    // A null view and state 0 tell the listener that the open row
                                    // was closed through its delete area.
                                    this.slideListener.onSlideAction((View) null, this.checkedPosition, 0);
                                }
                            } else {
                                this.slidingItem.handleTouch(event);
                            }
                        }

                        return true;
                    }

                    this.swipeBlocked = false;
                    if (this.pressedItem != null) {
                        this.slidingItem = this.pressedItem;
                        this.slidingItem.handleTouch(event);
                    } else if (this.slidingItem != null) {
                        this.slidingItem.resetSlide(false);
                        this.slidingItem = null;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.menuOpen) {
                        if (this.slidingItem != null) {
                            this.slidingItem.handleTouch(event);
                            // A quick tap on the open row, or an up while the row is no longer
                            // sliding, closes it; an up that ends a drag still sliding leaves the
                            // row for it to settle.
                            if (event.getEventTime() - event.getDownTime() < tapTimeout && (this.touchInMenu || !this.slidingItem.isSliding())) {
                                this.slidingItem.resetSlide(true);
                            } else if (this.slidingItem.isSliding()) {
                                return true;
                            }

                            this.menuOpen = false;
                            this.touchConsumed = false;
                            this.slidingItem = null;
                        }

                        return true;
                    }

                    // An up that ends a gesture which started by closing an open row is consumed,
                    // so it does not also click the row below the finger.
                    return this.swipeBlocked;
                case MotionEvent.ACTION_MOVE: {
                    boolean handled = false;
                    if (this.slidingItem != null) {
                        handled = this.slidingItem.handleTouch(event);
                    }

                    if (this.menuOpen) {
                        if (this.slidingItem != null) {
                            if (this.slidingItem.isPressed()) {
                                this.slidingItem.setPressed(false);
                            }

                            this.slidingItem.getContentView().setPressed(false);
                        }

                        handled = true;
                    } else if (handled) {
                        this.menuOpen = true;
                        this.touchConsumed = true;
                        if (this.slidingItem != null && this.slidingItem.isPressed()) {
                            this.slidingItem.setPressed(false);
                        }
                    }

                    return handled || this.swipeBlocked;
                }
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * A negative top padding equal to the header's full height hides it above the list.
     */
    private void resetHeaderPadding() {
        this.headerLayout.setPadding(0, this.headerInitialHeight * -1, 0, 0);
        this.setLoadingState(0);
    }

    /**
     * Uses the last footer's bottom when footers exist; otherwise the last child. For 20 items
     * with first visible 12 and 8 children, 12 + 8 = 20, so the end is on screen if that child's
     * bottom is within the padding.
     */
    private boolean isFooterViewInBottom() {
        boolean footerFound = false;
        boolean atBottom = false;
        if (this.getFooterViewsCount() > 0) {
            FixedViewInfo info = this.getFixedViewInfo(this.getAdapter(), this.getFooterViewsCount() - 1, false);
            if (info != null) {
                atBottom = info.view.getBottom() <= this.getHeight() - this.getListPaddingBottom()
                        && this.getLastVisiblePosition() + 1 >= this.getCount();
                footerFound = true;
            }
        }

        if (!footerFound) {
            View lastChild = this.getChildAt(this.getChildCount() - 1);
            if (lastChild != null && this.getFirstVisiblePosition() + this.getChildCount() == this.getCount()
                    && lastChild.getBottom() <= this.getHeight() - this.getListPaddingBottom()) {
                return true;
            }
        }

        return atBottom;
    }

    /**
     * True only when position 0 is first visible and its top, or the first header's top, is not
     * above the list's top padding.
     */
    private boolean isHeaderViewInTop() {
        boolean atTop = false;
        boolean headerFound = false;
        if (this.getHeaderViewsCount() > 0) {
            FixedViewInfo info = this.getFixedViewInfo(this.getAdapter(), 0, true);
            if (info != null) {
                atTop = info.view.getTop() >= this.getListPaddingTop() && this.getFirstVisiblePosition() == 0;
                headerFound = true;
            }
        }

        if (!headerFound) {
            View firstChild = this.getChildAt(0);
            if (firstChild != null) {
                atTop = this.getFirstVisiblePosition() == 0 && firstChild.getTop() >= this.getListPaddingTop();
            }
        }

        return atTop;
    }

    /**
     * The list's own selector is handed to each row and the list's replaced by transparent, so
     * rows draw their own press state. Divider height goes to 0 because rows draw the kept divider
     * themselves. maxLeft is set once with mode 0 and again after the mode attribute is parsed;
     * start and end padding fall back to left and right.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        this.divider = this.getDivider();
        this.getDividerHeight();
        this.slideConfig = new SlideItemView.SlideParams(context);
        this.listItemMode = 0;
        this.setDividerHeight(0);
        int maxLeft = this.hasRightSlideFlag() ? this.context.getResources().getDimensionPixelSize(DimenRes.slideMaxLeft) : 0;
        this.slideConfig.setMaxLeft(maxLeft);
        this.slideConfig.setColors(this.slideColorLeft, this.slideColorRight);
        this.slideConfig.setDrawable(this.getSelector());
        this.setSelector(android.R.color.transparent);
        longPressTimeout = (long) ViewConfiguration.getLongPressTimeout();
        this.setHeaderDividersEnabled(false);
        this.setFocusableInTouchMode(true);
        this.setItemsCanFocus(true);
        this.setOverScrollMode(2);
        this.smallTitle = SystemUtils.isFloatingTheme(context);
        this.editBarStyleRes = LayoutRes.editBar;
        int menuLayout = LayoutRes.slideItemMenu;
        this.checkedRegionOffset = context.getResources().getDimensionPixelSize(DimenRes.checkedRegionOffset);
        this.slideConfig.setLeftThreshold(context.getResources().getDimensionPixelSize(DimenRes.slideLeftThreshold));
        this.slideConfig.setRightThreshold(context.getResources().getDimensionPixelSize(DimenRes.slideRightThreshold));
        this.slideConfig.setLayoutResId(menuLayout);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.ListViewX, defStyleAttr, defStyleRes);
        this.parseListItemMode(array.getString(StyleableAttrs.ListViewX_listItemMode));
        this.slideConfig.setMaxLeft(this.hasRightSlideFlag() ? this.context.getResources().getDimensionPixelSize(DimenRes.slideMaxLeft) : 0);
        this.paddingStart = array.getDimensionPixelSize(StyleableAttrs.ListViewX_paddingStart, -1);
        if (this.paddingStart < 0) {
            this.paddingStart = array.getDimensionPixelSize(StyleableAttrs.ListViewX_paddingLeft, -1);
        }

        this.paddingEnd = array.getDimensionPixelSize(StyleableAttrs.ListViewX_paddingEnd, -1);
        if (this.paddingEnd < 0) {
            this.paddingEnd = array.getDimensionPixelSize(StyleableAttrs.ListViewX_paddingRight, -1);
        }

        array.recycle();
        array = context.obtainStyledAttributes(attrs, StyleableAttrs.EditBar, defStyleAttr, defStyleRes);
        this.editBarEnabled = array.getBoolean(StyleableAttrs.EditBar_enabled, false);
        array.recycle();
    }

    /**
     * Called after initAttributes and replaces the constructor defaults with resource values.
     */
    private void loadDimens() {
        Resources resources = this.context.getResources();
        this.maxSlideDistance = resources.getDimensionPixelSize(DimenRes.maxPullDistance);
        this.animDuration = resources.getInteger(IntegerIds.pullAnimDuration);
        this.animStagger = resources.getInteger(IntegerIds.pullAnimStagger);
        this.snapDuration = resources.getInteger(IntegerIds.snapDuration);
        this.snapStagger = resources.getInteger(IntegerIds.snapStagger);
        this.reboundDuration = resources.getInteger(IntegerIds.reboundDuration);
        this.collapseDuration = resources.getInteger(IntegerIds.collapseDuration);
        this.expandDuration = resources.getInteger(IntegerIds.expandDuration);
        this.slideThreshold = resources.getDimensionPixelSize(DimenRes.pullItemOffset);
    }

    /**
     * Size is data rows only: a count of 12 with 1 header and 1 footer gives 10 flags.
     */
    private void fillCheckedStates(boolean checked) {
        int size = this.getCount() - this.getHeaderViewsCount() - this.getFooterViewsCount();
        this.checkedStates = new boolean[size];

        for (int i = 0; i < size; ++i) {
            this.checkedStates[i] = checked;
        }

    }

    /**
     * Flags are separated by '|'; the check visibility in slideConfig follows the left-slide bit.
     */
    private void parseListItemMode(String modes) {
        if (modes == null) {
            return;
        }

        String[] flags = modes.split("\\|");
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; ++i) {
                this.applyListItemModeFlag(flags[i]);
            }
        }

        if (this.hasLeftSlideFlag()) {
            this.slideConfig.setCheckVisible(true);
        } else {
            this.slideConfig.setCheckVisible(false);
        }

    }

    /**
     * Run after a data change, because an open row or a pressed position may now refer to a
     * different item.
     */
    private void resetTouchStateInternal() {
        this.touchConsumed = false;
        this.menuOpen = false;
        if (this.slidingItem != null) {
            this.slidingItem.resetSlide(false);
            this.slidingItem = null;
        }

        this.checkedPosition = -1;
        this.pressedPosition = -1;
        this.pressedItem = null;
        this.setLongClickable(this.longClickableDefault);
    }

    /**
     * Calls AbsListView's private invokeOnItemScrollListener, which reports the current scroll to
     * its listener, this list, which in turn forwards it to the newly stored listener.
     */
    private void invokeOnScrollListener() {
        try {
            Method method = AbsListView.class.getDeclaredMethod("invokeOnItemScrollListener");
            method.setAccessible(true);
            method.invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    private boolean isHeaderPaddingEnabled() {
        return false;
    }

    private boolean hasLeftSlideFlag() {
        return (this.listItemMode & 1) != 0;
    }

    private boolean hasRightSlideFlag() {
        return (this.listItemMode & 4096) != 0;
    }

    private boolean hasFloatMenuFlag() {
        return (this.listItemMode & 16777216) != 0;
    }

    private boolean hasLongPressEditMode() {
        return (this.listItemMode & 16) != 0;
    }

    private boolean isSplitSlideView() {
        return (this.listItemMode & 1048576) != 0;
    }

    /**
     * Writes AbsListView's private layout mode; a reflection failure is printed and the write
     * skipped.
     */
    private void setAbsListViewLayoutMode(int mode) {
        try {
            Field field = AbsListView.class.getDeclaredField("mLayoutMode");
            field.setAccessible(true);
            field.set(this, mode);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes AbsListView's private touch mode; callers pass -1 once this class has ended or taken
     * over a gesture.
     */
    private void setAbsListViewTouchMode(int mode) {
        try {
            Field field = AbsListView.class.getDeclaredField("mTouchMode");
            field.setAccessible(true);
            field.set(this, mode);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    /**
     * Changes the mode only while slideOffset is 0, so a pull keeps its direction until it returns
     * to rest. A downward pull at the top gives 0, an upward pull at the bottom with the top
     * hidden gives 1, and an upward pull with both ends visible gives 2. Each case clears press
     * highlights.
     */
    private void setPullingMode(int offset) {
        if (offset > 0 && this.isHeaderViewInTop() && slideOffset == 0) {
            this.pullingMode = 0;
            this.resetPressState();
        }

        if (offset < 0 && this.isFooterViewInBottom() && slideOffset == 0 && !this.isHeaderViewInTop()) {
            this.pullingMode = 1;
            this.resetPressState();
        }

        if (offset < 0 && slideOffset == 0 && this.isFooterViewInBottom() && this.isHeaderViewInTop()) {
            this.pullingMode = 2;
            this.resetPressState();
        }

    }

    /**
     * Toggles the stored flag for a data row; positions outside the data rows are ignored.
     */
    private void setSlideViewChecked(int position) {
        if (position >= 0 && position < this.getCount() - this.getHeaderViewsCount() - this.getFooterViewsCount()) {
            this.setItemCheckedInternal(position, !this.checkedStates[position]);
        }
    }

    /**
     * Pulling is allowed only when enabled, outside edit mode, with no drag-check or swipe holding
     * the touch and no float menu showing.
     */
    private boolean canHandleSlide() {
        return this.pullAnimEnabled && !this.editMode && !this.touchConsumed && (this.floatMenu == null || !this.floatMenu.isShowing());
    }

    private void setDividerStates() {
        for (int i = 0; i < this.getCount(); ++i) {
            SlideItemView item = this.asSlideItem(this.getChildAt(i));
            if (item != null) {
                item.setDividerState(false);
            }
        }

    }

    /**
     * Uses editBar, so enterEditMode must already have created it. Visible rows are set directly;
     * other rows pick up the state from checkedStates when bound.
     */
    void setAllChecked(boolean checked) {
        int count = this.getCount();
        this.fillCheckedStates(checked);

        for (int i = 0; i < count; ++i) {
            SlideItemView item = this.asSlideItem(this.getChildAt(i));
            if (item != null) {
                item.setViewChecked(checked);
            }
        }

        this.editBar.updateCount(this.getCheckItemCount());
        if (this.editModeListener != null) {
            this.editModeListener.onAllItemsChecked(this, this.checkedStates);
        }

    }

    /**
     * Plays a small bounce after the rebound: every row first moves up together by animatingOffset
     * / maxSlideDistance * slideThreshold, then settles back with later rows taking longer. With
     * 75 of 150 pulled and a threshold of 30 the rows move 15 pixels; with expandDuration 200 and
     * animStagger 50 the third row takes 200 + 50*2 = 300 ms to return.
     */
    public void animateChildrenOffset() {
        int childCount = this.getChildCount();
        AnimatorSet sequence = new AnimatorSet();
        AnimatorSet collapseSet = new AnimatorSet();
        AnimatorSet expandSet = new AnimatorSet();
        float offset = (float) this.animatingOffset / (float) this.maxSlideDistance * (float) this.slideThreshold;
        AnimatorSet.Builder collapseBuilder = null;
        AnimatorSet.Builder expandBuilder = null;
        int index = 0;

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            if (this.asSlideItem(child) != null) {
                ObjectAnimator collapse = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, new float[]{0.0F, -offset});
                collapse.setDuration((long) this.collapseDuration);
                collapse.setInterpolator(new AccelerateDecelerateInterpolator());
                ObjectAnimator expand = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, new float[]{-offset, 0.0F});
                expand.setDuration(this.expandDuration + this.animStagger * index);
                expand.setInterpolator(new DecelerateInterpolator());
                if (collapseBuilder == null) {
                    collapseBuilder = collapseSet.play(collapse);
                } else {
                    collapseBuilder.with(collapse);
                }

                if (expandBuilder == null) {
                    expandBuilder = expandSet.play(expand);
                } else {
                    expandBuilder.with(expand);
                }

                ++index;
            }
        }

        sequence.play(collapseSet).before(expandSet);
        sequence.start();
    }

    /**
     * Long click is restored and the listener sees the final states before the bar closes and all
     * checks are cleared.
     */
    void exitEditMode() {
        if (this.editMode) {
            this.setLongClickable(this.longClickableDefault);
            if (this.editModeListener != null) {
                this.editModeListener.onEditModeExit(this, this.checkedStates);
            }

            this.editBar.dismiss();
            this.resetEditState();
        }
    }

    /**
     * Only applies when the float-menu flag is set and a menu was built.
     */
    public void dismissFloatMenu() {
        if (this.hasFloatMenuFlag() && this.floatMenu != null) {
            this.floatMenu.dismiss();
        }
    }

    /**
     * State 1 cancels the long-press timer and turns long click off so the swipe is not also read
     * as a long press; state 0 restores long click. Ignored in edit mode.
     */
    @Override
    public void onSlide(View view, int state) {
        if (!this.editMode) {
            this.slideState = state;
            if (state != 0) {
                if (state == 1) {
                    this.cancelPendingLongPress();
                    this.setLongClickable(false);
                }
            } else {
                this.setLongClickable(this.longClickableDefault);
            }

            if (this.slideListener != null) {
                this.slideListener.onSlideAction(((SlideItemView) view).getContentView(), this.checkedPosition, state);
            }

        }
    }

    String getEditBarTitle(int position) {
        if (this.editModeListener != null) {
            return this.editModeListener.getEditBarTitle(this, position);
        }

        return null;
    }

    /**
     * Sets the divider state on the row one position above pressedPosition, so that row's divider
     * follows the press. A press is not reflected while a row is open, but a release still is.
     */
    @Override
    public void onPressed(View view, boolean pressed) {
        if (this.pressedPosition != -1) {
            if (!this.menuOpen || !pressed) {
                int above = this.pressedPosition - 1;
                if (above >= this.getHeaderViewsCount()) {
                    SlideItemView item = this.asSlideItem(this.getChildAt(above - this.getFirstVisiblePosition()));
                    if (item != null) {
                        item.setDividerState(pressed);
                    }
                }

            }
        }
    }

    /**
     * Back in edit mode leaves edit mode and consumes the key. Otherwise the focused child is
     * captured before ListView moves focus, so handleKeyNavigation can compare old and new focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.editMode && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.exitEditMode();
            return true;
        } else {
            View focusedChild = this.getFocusedChild();
            this.dispatchPreferenceKey(event, false);
            boolean handled = super.dispatchKeyEvent(event);
            this.handleKeyNavigation(event.getKeyCode(), event, focusedChild, handled);
            return handled;
        }
    }

    /**
     * Any touch clears the key-focus highlight. handleItemTouch for swipes goes first, and when it
     * consumes an up or cancel the row's press release is posted too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.pressHandled) {
            return true;
        }

        if (this.focusedItem != null) {
            this.focusedItem.setFocused(false);
            this.focusedItem = null;
        }

        // Swipe handling goes first, then pulling and range checking, then the normal ListView
        // handling. On up and cancel, the touch mode written through reflection is reset.
        if (this.handleItemTouch(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                this.postPressRelease(this.pressedPosition);
                this.setAbsListViewTouchMode(-1);
            }

            return true;
        } else if (this.handleSlideTouch(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                this.setAbsListViewTouchMode(-1);
            }

            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Counts this class's own flags instead of ListView's choice-mode state, and gives 0 before
     * any edit mode.
     */
    @Override
    public int getCheckedItemCount() {
        return this.checkedStates != null ? this.getCheckItemCount() : 0;
    }

    /**
     * Keys are data positions; null rather than an empty array when nothing is checked.
     */
    @Override
    public SparseBooleanArray getCheckedItemPositions() {
        int checkedCount = this.getCheckedItemCount();
        SparseBooleanArray positions = null;
        if (checkedCount > 0) {
            positions = new SparseBooleanArray(checkedCount);

            for (int i = 0; i < this.getCount() - this.getHeaderViewsCount() - this.getFooterViewsCount(); ++i) {
                if (this.checkedStates[i]) {
                    positions.put(i, true);
                }
            }
        }

        return positions;
    }

    /** In a floating (dialog) theme the edit bar uses the small count text. */
    boolean isSmallTitle() {
        return this.smallTitle;
    }

    ColorStateList getCustomizedLeftTextColor() {
        return this.leftTextColor;
    }

    ColorStateList getCustomizedRightTextColor() {
        return this.rightTextColor;
    }

    int getExtraTitlePaddingEndInEditMode() {
        return this.extraTitlePaddingEnd;
    }

    int getExtraTitlePaddingStartInEditMode() {
        return this.extraTitlePaddingStart;
    }

    /**
     * Looks up the SlideAdapter directly, so position is a data position, matching what
     * performItemClick passes on to ListView.
     */
    @Override
    public Object getItemAtPosition(int position) {
        return this.rawAdapter != null && position >= 0 ? this.rawAdapter.getItem(position) : null;
    }

    @Override
    public long getItemIdAtPosition(int position) {
        return this.rawAdapter != null && position >= 0 ? this.rawAdapter.getItemId(position) : Long.MIN_VALUE;
    }

    public int getListItemMode() {
        return this.listItemMode;
    }

    /**
     * Unwraps the SlideAdapter to give the caller's own adapter.
     */
    public ListAdapter getWrappedAdapter() {
        if (this.rawAdapter instanceof SlideAdapter) {
            return ((SlideAdapter) rawAdapter).getWrapped();
        }

        return rawAdapter;
    }

    /**
     * Touch state is reset and checkedStates resized after ListView's own handling, so positions
     * and counts match the new data.
     */
    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        this.resetTouchStateInternal();
        this.resizeCheckedStates();
        if (this.editMode && this.editBar != null) {
            this.editBar.updateActionText();
        }

    }

    /**
     * Reads the row view's state, so in edit mode a row that is not on screen reports false.
     */
    @Override
    public boolean isItemChecked(int position) {
        if (this.editMode && position >= 0 && position < this.getCount()) {
            SlideItemView item = this.asSlideItem(this.getChildAt(position + this.getHeaderViewsCount() - this.getFirstVisiblePosition()));
            if (item != null) {
                return item.isViewChecked();
            }
        }

        return false;
    }

    /**
     * The default long-click state is captured here so later changes from swipes can be undone. A
     * pending request for edit mode is carried out now that the view is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.registerResetReceiver();
        this.longClickableDefault = this.isLongClickable();
        if (this.pendingEditMode) {
            this.pendingEditMode = false;
            this.enterEditMode();
        }

    }

    /**
     * Clears the pinned press and reports the chosen item with the row the menu was opened for.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.resetSlideAndPress();
        if (this.floatMenuItemListener != null) {
            this.floatMenuItemListener.onFloatMenuItemClick(dialog, which, this.menuPosition);
        }

    }

    /**
     * Called by a row's slide-out part; when a row is open its content view is reported instead of
     * the clicked view.
     */
    @Override
    public void onClick(View view) {
        if (this.slideOutClickListener != null) {
            if (this.slidingItem != null) {
                view = this.slidingItem.getContentView();
            }

            this.slideOutClickListener.onSlideOutItemClick(view, this.checkedPosition, (long) view.getId());
        }

    }

    /**
     * Edit mode and the float menu are closed first. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and that case is ignored.
     */
    @Override
    public void onDetachedFromWindow() {
        this.exitEditMode();
        this.dismissFloatMenu();
        if (this.resetReceiver != null) {
            try {
                this.context.unregisterReceiver(this.resetReceiver);
            } catch (IllegalArgumentException e) {
            }

            this.resetReceiver = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Releases the pinned press and reports the hide with the row the menu was opened for.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.resetSlideAndPress();
        if (this.floatMenuShowListener != null) {
            this.floatMenuShowListener.onFloatMenuState(this.floatMenu, false, this.menuPosition);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.userScrollListener != null) {
            this.userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (this.scrollState != state) {
            this.scrollState = state;
        }

        if (this.userScrollListener != null) {
            this.userScrollListener.onScrollStateChanged(view, state);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (this.slidingItem != null) {
            this.slidingItem.resetSlide(false);
            this.slidingItem.setFocused(false);
            this.slidingItem = null;
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * The position is turned into a data position first, so ListView's click listener receives
     * data positions. One suppressed click is consumed and dropped. In edit mode the tap toggles
     * the row's check and still reaches the listener; outside it, an open row or a fixed row
     * blocks the click.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        position = this.toDataPosition(position);
        if (suppressNextItemClick) {
            suppressNextItemClick = false;
            return false;
        } else if (!this.rawAdapter.isEnabled(position)) {
            return false;
        } else {
            if (this.editMode) {
                this.setSlideViewChecked(position);
                view.playSoundEffect(0);
            } else {
                if (this.menuOpen) {
                    return false;
                }

                if (this.asSlideItem(view) != null && this.asSlideItem(view).isViewFixed()) {
                    return false;
                }
            }

            return super.performItemClick(view, position, id);
        }
    }

    boolean isEditBarEnabled() {
        return this.editBarEnabled;
    }

    /**
     * Every adapter is wrapped, so row views are always built by SlideAdapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.rawAdapter = new SlideAdapter(adapter);
        super.setAdapter(this.rawAdapter);
    }

    /**
     * The divider is kept for rows to draw, since the list's own divider height is 0.
     */
    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(divider);
        this.divider = divider;
    }

    public void setEditBarBackgroundInEditMode(int color) {
        if (this.editBar != null) {
            this.editBar.applyColors(color);
        }

    }

    /**
     * The callback is used when the menu is rebuilt, anchored to the pressed row each time.
     */
    public void setFloatMenuAdapter(AnchoredDialog.MenuCallback menuCallback) {
        this.floatMenuCallback = menuCallback;
    }

    /**
     * Ignored outside edit mode, and only rows currently on screen change.
     */
    @Override
    public void setItemChecked(int position, boolean checked) {
        if (this.editMode && position >= 0 && position < this.getCount()) {
            this.setItemCheckedInternal(position, checked);
        }

    }

    public void setLeftButtonEnabledInEditMode(boolean enabled) {
        if (this.editBar != null) {
            this.editBar.setIconEnabled(enabled);
        }

    }

    public void setLeftTextColorInEditMode(ColorStateList color) {
        this.leftTextColor = color;
        if (this.editBar != null) {
            this.editBar.setLeftTextColor(color);
        }

    }

    public void setListItemMaskBackgroundColor(int color) {
        this.listItemMaskColor = color;
    }

    /**
     * Replaces every flag at once rather than adding one, then updates the slide width and check
     * visibility for rows built after this.
     */
    public void setListItemMode(int mode) {
        if (mode == this.listItemMode) {
            return;
        }

        this.listItemMode = mode;
        if (this.slideConfig != null) {
            int maxLeft = this.hasRightSlideFlag() ? this.context.getResources().getDimensionPixelSize(DimenRes.slideMaxLeft) : 0;
            this.slideConfig.setMaxLeft(maxLeft);
            if (this.hasLeftSlideFlag()) {
                this.slideConfig.setCheckVisible(true);
            } else {
                this.slideConfig.setCheckVisible(false);
            }
        }

    }

    public void setOnEditModeStateListener(OnEditModeListener listener) {
        this.editModeListener = listener;
    }

    public void setOnFloatMenuShowListener(ListViewX.OnFloatMenuStateListener listener) {
        this.floatMenuShowListener = listener;
    }

    /**
     * The caller's listener is stored rather than passed to ListView, because ListView's slot
     * holds this list.
     */
    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.userScrollListener = onScrollListener;
        // Invoke onScrollListener
        this.invokeOnScrollListener();
    }

    public void setOnSlideListener(OnSlideActionListener listener) {
        this.slideListener = listener;
    }

    public void setOnSlideLoadingStateListener(OnSlideLoadingListener listener) {
        this.slideLoadingListener = listener;
    }

    public void setOnSlideOutItemClickListener(OnSlideOutItemClickListener listener) {
        this.slideOutClickListener = listener;
    }

    public void setPullAnimEnabled(boolean enabled) {
        this.pullAnimEnabled = enabled;
    }

    public void setRightButtonEnabledInEditMode(boolean enabled) {
        if (this.editBar != null) {
            this.editBar.setActionTextEnabled(enabled);
        }

    }

    public void setRightTextColorInEditMode(ColorStateList color) {
        this.rightTextColor = color;
        if (this.editBar != null) {
            this.editBar.setRightTextColor(color);
        }

    }

    public void setSlideModeText(CharSequence text) {
        this.slideConfig.setDeleteText(text);
    }

    static {
        // setValue takes the difference from the last value, writes it as the pull and applies it
        // with bounds checks off. Going from 90 to 60 gives a delta of -30, slideOffset 60 and, on
        // the translation path, a shift of 20 pixels.
        headerHeightProperty = new IntProperty<ListViewX>("HeaderHeight") {
            @Override
            public Integer get(ListViewX view) {
                return view.headerHeight;
            }

            @Override
            public void setValue(ListViewX view, int value) {
                int delta = value - view.headerHeight;
                view.headerHeight = value;
                view.slideOffset = value;
                if (view.isHeaderPaddingEnabled() && view.loadingState != 0) {
                    view.updateHeaderPadding(delta);
                }

                view.applySlideOffset(delta, false);
            }
        };
    }

    /**
     * Message 1 is the long-press timeout and message 2 the delayed release of a swiped row's
     * press state; both carry the data position in arg1.
     */
    private class PressDelayHandler extends Handler {
        private PressDelayHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    longPressPending = false;
                    // The long press is only honoured when the same row is still pressed, nothing
                    // is pulled, swiped open or scrolling, and the row is neither fixed nor
                    // disabled.
                    if (loadingState == 0 && !menuOpen && !isSlideBeyondThreshold() && msg.arg1 == pressedPosition && scrollState == 0 && pressedItem != null && !pressedItem.isViewFixed() && rawAdapter.isEnabled(pressedPosition)) {
                        // The edit-mode flag wins over the float-menu flag; with neither, the
                        // click is not suppressed and a normal click follows.
                        if (hasLongPressEditMode()) {
                            enterEditMode();
                        } else {
                            if (!hasFloatMenuFlag()) {
                                return;
                            }

                            reboundSlide();
                            showFloatMenu();
                        }

                        suppressNextItemClick = true;
                        break;
                    }
                    break;
                case 2:
                    if (msg.arg1 == pressedPosition && slidingItem != null) {
                        long now = SystemClock.uptimeMillis();
                        // A synthetic cancel event clears the touch state of the row content after
                        // the delayed release.
                        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                        slidingItem.getContentView().onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        slidingItem.getContentView().setPressed(false);
                    }
                default:
            }

        }
    }

    /**
     * On the system broadcast it listens for, the list jumps back to its first row.
     */
    private class ResetSelectionReceiver extends BroadcastReceiver {
        private ResetSelectionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ListViewX.this.setSelection(0);
        }
    }

    /**
     * Callbacks for edit mode; the boolean arrays are the list's own checkedStates indexed by data
     * position.
     */
    public interface OnEditModeListener {
        void onAllItemsChecked(ListView listView, boolean[] checkedStates);

        String getEditBarTitle(ListView listView, int position);

        void onEditModeEnter(ListView listView, boolean[] checkedStates);

        void onEditModeExit(ListView listView, boolean[] checkedStates);

        void onEditBarCreated(ListView listView, View headerView);

        void onItemCheckedChanged(ListView listView, int position, long id, boolean checked);
    }

    /**
     * Forwards every adapter call to the wrapped adapter and acts as an empty adapter when that is
     * null. getView alone changes results, wrapping each row in a slide view. ListView wraps it
     * further when headers or footers exist, so the positions it receives are data positions.
     */
    public class SlideAdapter implements ListAdapter {
        private ListAdapter wrapped = null;

        public SlideAdapter(ListAdapter adapter) {
            this.wrapped = adapter;
        }

        /**
         * Each new row gets the list as its slide, press and slide-out click listener, its
         * position, and the list's divider unless updateDivider hides it. Only paddings greater
         * than zero replace the row's own.
         */
        private SlideItemView createSlideItem(View contentView, int position) {
            SlideItemView item = new SlideItemView(context, null, slideConfig);
            item.setContentView(contentView);
            item.setOnSlideOutItemClickListener(ListViewX.this);
            item.setOnSlideListener(ListViewX.this);
            item.setOnViewPressedistener(ListViewX.this);
            item.setViewPosition(position);
            item.setDivider(divider);
            this.updateDivider(position, item);
            if (paddingStart > 0 || paddingEnd > 0) {
                int start = paddingStart > 0 ? paddingStart : item.getPaddingStart();
                int end = paddingEnd > 0 ? paddingEnd : item.getPaddingEnd();
                item.setPadding(start, item.getPaddingTop(), end, item.getPaddingBottom());
            }

            return item;
        }

        /**
         * A recycled view is taken to be a SlideItemView. Outside edit mode its check is cleared
         * before rebinding, and the wrapped adapter rebinds into the existing content view.
         * Checkable state and check mark are set on every bind so recycling matches the mode and
         * checkedStates.
         */
        private View getNormalView(int position, View convertView, ViewGroup parent) {
            SlideItemView item = (SlideItemView) convertView;
            if (item == null) {
                View contentView = this.wrapped.getView(position, item, parent);
                item = this.createSlideItem(contentView, position);
            } else {
                if (!editMode) {
                    item.setViewChecked(false);
                }

                View contentView = item.getContentView();
                if (contentView != null) {
                    item.setContentView(this.wrapped.getView(position, contentView, parent));
                    item.requestLayout();
                }

                this.updateDivider(position, item);
            }

            item.setCheckable(editMode);
            syncItemChecked(item, position);
            return item;
        }

        /**
         * A child with fixedTag is moved out of the wrapped row into the container, so it stays
         * put while the rest slides. When a container is reused, the stored focused view is
         * rebound and wrapped in a new slide row.
         */
        private View getSlideContainerView(int position, View contentView, ViewGroup parent) {
            SlideContainer container = (SlideContainer) contentView;
            // Tag of a child view that stays outside the sliding part.
            Integer fixedTag = 285212673;
            SlideItemView item;
            if (container == null) {
                View core = this.wrapped.getView(position, contentView, parent);
                container = new SlideContainer(context);
                container.setFocusedView(core);
                View fixed = core.findViewWithTag(fixedTag);
                if (fixed != null) {
                    ((ViewGroup) core).removeView(fixed);
                    container.addFixedView(fixed);
                }

                item = createSlideItem(core, position);
                container.addSlideItem(item);
            } else {
                View focusedView = container.getFocusedView();
                if (focusedView == null) {
                    item = null;
                } else {
                    View core = this.wrapped.getView(position, focusedView, parent);
                    View fixed = core.findViewWithTag(fixedTag);
                    if (fixed != null) {
                        ((ViewGroup) core).removeView(fixed);
                        container.addFixedView(fixed);
                    }

                    item = createSlideItem(core, position);
                    container.addSlideItem(item);
                }
            }

            item.setCheckable(editMode);
            syncItemChecked(item, position);
            return container;
        }

        /**
         * The divider is hidden when dividers are turned off, under the last row unless footer
         * dividers are enabled, and next to a disabled row. With 5 rows, position 4 is the last.
         * getCount and isEnabled here are the adapter's own; areFooterDividersEnabled is the
         * list's.
         */
        private void updateDivider(int position, SlideItemView item) {
            if (dividersHidden
                    || (getCount() > 0 && position == getCount() - 1 && !areFooterDividersEnabled())
                    || !isEnabled(position)
                    || (position + 1 < getCount() && !isEnabled(position + 1))) {
                item.setDivider(null);
            } else {
                item.setDivider(divider);
            }

        }

        @Override
        public boolean areAllItemsEnabled() {
            return this.wrapped == null ? false : this.wrapped.areAllItemsEnabled();
        }

        public ListAdapter getWrapped() {
            return this.wrapped;
        }

        @Override
        public int getCount() {
            return this.wrapped == null ? 0 : this.wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return this.wrapped == null ? null : this.wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return this.wrapped == null ? 0L : this.wrapped.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return this.wrapped == null ? 0 : this.wrapped.getItemViewType(position);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            return this.wrapped == null ? null : (isSplitSlideView() ? this.getSlideContainerView(position, contentView, parent) : this.getNormalView(position, contentView, parent));
        }

        @Override
        public int getViewTypeCount() {
            return this.wrapped == null ? 1 : this.wrapped.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return this.wrapped == null ? false : this.wrapped.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return this.wrapped == null ? true : this.wrapped.isEmpty();
        }

        @Override
        public boolean isEnabled(int position) {
            return this.wrapped == null ? false : this.wrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if (this.wrapped != null) {
                this.wrapped.registerDataSetObserver(observer);
            }

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (this.wrapped != null) {
                this.wrapped.unregisterDataSetObserver(observer);
            }

        }
    }

    /**
     * Reports changes of loadingState (0, 1 or 2).
     */
    public interface OnSlideLoadingListener {
        void onSlideLoading(View view, int state);
    }

    /**
     * Receives a row's slide state, or state 0 with a null view when an open row is closed through
     * its delete area.
     */
    public interface OnSlideActionListener {
        void onSlideAction(View view, int position, int state);
    }

    /**
     * Receives clicks from a row's slide-out part with the touched data position and the view's
     * id.
     */
    public interface OnSlideOutItemClickListener {
        void onSlideOutItemClick(View view, int position, long id);
    }

    /**
     * Receives the chosen float-menu entry with the row the menu was opened for.
     */
    public interface OnFloatMenuItemClickListener {
        void onFloatMenuItemClick(DialogInterface dialog, int which, int position);
    }

    /**
     * Told when the float menu is shown (true) or dismissed (false), with the row it belongs to.
     */
    public interface OnFloatMenuStateListener {
        void onFloatMenuState(DialogInterface dialog, boolean showing, int position);
    }
}
