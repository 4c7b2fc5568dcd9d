/*
 * Draws a vertically scrolling grid of album slots split into categories and turns touches on it
 * into slot callbacks. Each category is a label band followed by rows of slots. SlotLayout builds
 * one CategoryLayout per entry of the album list, stacks them top to bottom, and keeps the range
 * of visible slot indices and visible categories for the current scroll offset. Each frame that
 * passes the check in onDraw reads the scroller, clamps it, pushes it into this view and the
 * layout through applyScrollPosition, then draws the visible slots through the AlbumSetView
 * adapter with the category labels over them. SlotGestureListener maps touch points back to slot
 * indices through the same layout and reports them to the SlotActionListener, which must be set
 * before any scroll change because every scroll update notifies it.
 */
package com.motorola.cn.gallery.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.ActivityState;
import com.motorola.cn.gallery.app.AlbumSetAddPage;
import com.motorola.cn.gallery.app.AlbumSetPage;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.MoreAlbumSetPage;
import checks.Assertions;
import album.AlbumData;
import album.Path2;
import gl.ColorTexture;
import gl.GLCanvas;
import gl.GLRoot;
import anim.ScrollAnimator;
import app.group.ActivityStateUtils;
import app.group.GalleryUtils;
import app.group.GestureWrapper;
import app.group.Logger;
import app.albumcache.CloudHelper;
import app.albumcache.PickState;
import app.albumcache.SelectState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Slot view that lays out the albums grouped by category.
 */
public class AlbumSetSlotView extends GLView {
    /**
     * Length of the OffsetAnimator glide between two layout offsets.
     */
    private static final int SCROLL_ANIMATION_DURATION_MS = 180;
    private static final String TAG = "AlbumSetSlotView";
    /**
     * Static, so it is shared by every instance. It is set true on long press and single tap, set
     * false on show-press, and read by CategoryLayout.isHitSlot only to log taps on the other
     * category's label.
     */
    private static boolean pressedOnLabel;
    // Controls whether "other" category is visible
    public static boolean otherFoldersVisible = true;
    public interface EmptyCallback {
    }

    /**
     * Told when a touch on the slots starts and when the fling it ended in is handed over.
     */
    public interface ActionCallback {
        void onStart();

        void onStop();
    }

    /**
     * Told onStart on every touch event and onStop only when a fling actually starts; while null,
     * nothing is told.
     */
    private ActionCallback touchHelper;

    /**
     * Reused scratch rectangle for slot geometry; getSlotRectAt writes into it, so a rect taken
     * from it holds only until the next such call.
     */
    private final Rect scratchRect = new Rect();
    /**
     * Holds the long-pressed slot's bounds while they are converted from content to view
     * coordinates.
     */
    private final Rect tempRect = new Rect();

    private static final int SELECTION_OVERLAY_DURATION = 200;
    /**
     * Starting alpha of the white flash, out of 255; the pending mark also uses it as its fixed
     * alpha.
     */
    private static final int SELECTION_FLASH_ALPHA = 0x40;

    private final OverscrollEffect overscrollEffect = new OverscrollEffect();
    private final Handler handler;
    private final EdgeScroller scroller;
    private final SlotLayout layout;
    /** How far the content is scrolled, in pixels. */
    protected int scrollX;
    /**
     * Vertical scroll offset in content pixels, set together with SlotLayout's own copy by
     * applyScrollPosition and read when drawing the title and reporting title visibility.
     */
    protected int scrollY;
    private AbstractGalleryActivity galleryContext;
    private final GestureWrapper gestureWrapper;
    private AlbumSetView adapter;
    private TalkBackViewHelper talkBackHelper;
    private SlotActionListener slotListener;
    private OnItemPickListener itemPickListener;
    private ActivityState currentState;
    private boolean showTitle;
    /**
     * When true, touches in the bottom band reserved for the processing container still hit slots;
     * the constructor sets it for the add page and for picker mode.
     */
    private boolean alwaysScrollable;
    /**
     * Whenever an animation it listens to ends, the layout is recomputed so slot positions match
     * the final state.
     */
    private Animator.AnimatorListener animationEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            layout.recomputeLayout();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }
    };
    EmptyCallback emptyCallback = new EmptyCallback() {
    };

    private SlotView.SlotOverlay pendingOverlay;
    /**
     * Flash for the last slot whose selection changed; drawSlot draws it only on the slot whose
     * item path matches, and only while it runs.
     */
    private SlotView.SlotOverlay selectedOverlay;
    private SlotView.SlotOverlay trashOverlay;

    private final int paddingTop;
    private final int categoryDividerMargin;
    private final int categoryDividerHeight;
    private final int categoryLabelMargin;

    private final ColorTexture headerBackground;
    private final ColorTexture background;

    /**
     * Whether the last drawn frame asked for another; written at the end of each such frame.
     */
    private boolean needsRedraw = false;
    /**
     * Set by startMoveAnimation; while it is animating or active, drawSlot lets it position every
     * slot instead of translating to the layout's rect.
     */
    private SlotAnimation slotAnimation = null;
    /**
     * Cache holding at most the trash category found under a touch, keyed by TRASH; it is cleared
     * on every relayout so it never points at a replaced CategoryLayout.
     */
    private ConcurrentHashMap<AlbumData.AlbumType, CategoryLayout> categoryLayouts;
    /**
     * Category index of the cached trash category, passed to its hit test.
     */
    private int trashSlotIndex;
    /**
     * True when the current touch went down while a fling was still moving; single taps and long
     * presses of that touch are then ignored.
     */
    private boolean downInScrolling;
    /**
     * Only mode 0 is handled: in it the overscroll effect is sized in onLayout, fed in onScroll
     * and onDraw, and its press transform used while it animates.
     */
    private int overscrollMode = 0;
    private boolean showAddItem;

    protected SelectionManager slotController;
    /**
     * Heading shown by drawTitle in selection mode; setTitle replaces it.
     */
    private String title = GalleryAppImpl.getInstance().getResources()
            .getString(R.string.select_album);

    /**
     * setLayoutConfig already runs a full relayout here, with a view size of zero until onLayout
     * calls setSize, so the layout must exist before it.
     */
    public AlbumSetSlotView(AbstractGalleryActivity context, LayoutConfig config, SelectionManager controller) {
        galleryContext = context;
        gestureWrapper = new GestureWrapper(context, new SlotGestureListener());
        layout = new SlotLayout();
        scroller = new EdgeScroller(context);
        handler = new UiHandler(context.getGlRootView());
        slotController = controller;
        setLayoutConfig(config);

        paddingTop = (int) galleryContext.getResources().getDimension(R.dimen.albumset_padding_top);
        categoryDividerMargin =
                (int) galleryContext.getResources().getDimension(R.dimen.albumset_category_devider_line_margin_image);
        categoryDividerHeight =
                (int) galleryContext.getResources().getDimension(R.dimen.malbumset_category_devider_line_height);
        categoryLabelMargin =
                (int) galleryContext.getResources().getDimension(R.dimen.albumset_category_label_margin_image);
        headerBackground = new ColorTexture(context.getResources().getColor(R.color.default_background));
        background = new ColorTexture(context.getResources().getColor(R.color.default_background));
        currentState = galleryContext.getStateManager().getCurrentState();

        // Titles are hidden in pick and select states.
        boolean pickOrSelection =
                currentState instanceof PickState || currentState instanceof SelectState;
        showTitle = !pickOrSelection;

        if (currentState instanceof AlbumSetAddPage || galleryContext.isPickerMode()) {
            alwaysScrollable = true;
        }
        // Loads the stored other-folders flag, so each new instance overwrites the static value
        // with the saved one.
        loadFolderStatus();
    }

    /**
     * Writes the offset to this view and to the layout, which recomputes its visible ranges when
     * the value changed. It then always reports the offset and scroll limit to slotListener, which
     * must be non-null by then.
     */
    private void applyScrollPosition(int newPosition, boolean notify) {
        this.scrollY = newPosition;
        layout.setScrollY(newPosition);
        notifyScrollChanged(newPosition);
    }

    /**
     * Reads key folder_status from the Gallery_Preference file, defaulting to visible when nothing
     * was stored; saveFolderStatus writes the same key.
     */
    private void loadFolderStatus() {
        if (galleryContext != null) {
            otherFoldersVisible = galleryContext.getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE)
                    .getBoolean("folder_status", true);
        }
        Logger.d(TAG, "OTHER_FOLDERS_IS_VISIBLE " + otherFoldersVisible);
    }

    /**
     * Draws one category label in content coordinates and returns the adapter's result. When
     * pressed, which onDraw passes while the overscroll effect animates, the label is placed by
     * the effect's press transform instead of a plain translate.
     */
    private int drawLabel(GLCanvas canvas, int categoryIndex, boolean pressed) {
        canvas.save(3);
        Rect rect = layout.getLabelRect(categoryIndex);
        if (rect == null) {
            return 0;
        }
        if (pressed) {
            int scrollBound = layout.getSlotEndValue();
            layout.getCategoryStartIndex(categoryIndex);
            int slotHeight = layout.getSlotHeight();
            canvas.multiplyMatrix(overscrollEffect.buildPressTransform(rect, 0, scrollBound, slotHeight), 0);
        } else {
            canvas.translate(rect.left, rect.top, 0.0F);
        }
        int result = adapter.drawSectionTitle(canvas, categoryIndex,
                layout.config.horizontalPadding, layout.config.verticalOffset,
                rect.height() - layout.config.bottomOffset,
                rect.width(), rect.height());
        canvas.restore();
        return result;
    }

    /**
     * Draws one slot and returns the adapter's render flags; onDraw treats a set 2 bit as a
     * request for another frame. The canvas is moved to the slot in one of three ways: the
     * overscroll press transform while pressed, the slot animation's computeRect while it runs or
     * stays active, or a plain translate to the layout rect. Overlays and rendering below
     * therefore all work in slot-local coordinates.
     */
    private int drawSlot(GLCanvas canvas, int index, int defaultFlags, boolean pressed) {
        canvas.save(3);
        Rect slotRect = layout.getSlotRectAt(index, scratchRect);

        // Accessibility bounds follow the rect from the layout, taken before any animation changes
        // it.
        if (talkBackHelper != null) {
            talkBackHelper.updateItemBounds(index, slotRect);
        }

        int scrollBound = layout.getSlotEndValue();
        Rect labelRect = layout.getSlotRectAt(index, scratchRect);
        int result = 0;

        if (pressed) {
            canvas.multiplyMatrix(overscrollEffect.buildPressTransform(labelRect,
                    0, scrollBound, slotRect.height()), 0);
        } else if (slotAnimation != null && slotAnimation.isAnimating()) {
            // computeRect may rewrite slotRect in place, so the overlay and render calls below see
            // the animated position.
            slotAnimation.computeRect(canvas, index, slotRect);
        } else if (slotAnimation != null && slotAnimation.isActive()) {
            slotAnimation.computeRect(canvas, index, slotRect);
        } else {
            canvas.translate(slotRect.left, slotRect.top, 0.0F);
        }

        // The flash is drawn only on the slot whose item path equals the overlay's path, only
        // while the flash runs, and only if the adapter reports the slot active.
        if (selectedOverlay != null
                && adapter.getItemAt(index) != null && adapter.getItemAt(index).equals(selectedOverlay.getPath())
                && selectedOverlay.isRunning()) {
            if (adapter.getSlotView().isActiveSlot(index)) {
                selectedOverlay.draw(canvas, index, slotRect);
            }
        }

        // With other folders hidden, the trash overlay on slots of the other section is shifted
        // down by the rows counted from the last category's first slot. Example: startIndex 10,
        // index 12, slot height 200 and gapY 20 give 3 x 200 + 2 x 20 = 640.
        if (!otherFoldersVisible && trashOverlay != null && trashOverlay.isRunning()
                && adapter.isOtherSection(index) && layout.categories.size() > 0) {
            int rectHeight = slotRect.bottom - slotRect.top;
            int startIndex = layout.categories.get(layout.categories.size() - 1).startIndex;
            trashOverlay.drawWithOffset(canvas, index,
                    (index - startIndex + 1) * rectHeight + (index - startIndex) * layout.gapY);
        }

        // With other folders visible, the same offset is used, but the layout is recomputed first
        // and only slots of the other section are drawn.
        if (otherFoldersVisible && trashOverlay != null && trashOverlay.isRunning() && layout.categories.size() > 0) {
            layout.recomputeLayout();
            if (adapter.isOtherSection(index)) {
                int rectHeight = (slotRect.bottom - slotRect.top);
                int categoryCount = layout.categories.size();
                if (categoryCount > 0) {
                    int startIndex = layout.categories.get(categoryCount - 1).startIndex;
                    trashOverlay.drawWithOffset(canvas, index,
                            (index - startIndex + 1) * rectHeight + (index - startIndex) * layout.gapY);
                }
            }
        }

        // Only active slots are rendered; inactive slots add no flags to the result.
        if (adapter.getSlotView().isActiveSlot(index)) {
            int renderFlags = adapter.renderSlot(canvas, index, defaultFlags, slotRect.right - slotRect.left, slotRect.bottom - slotRect.top, slotRect);
            result |= renderFlags;
        }
        canvas.restore();
        return result;
    }

    /**
     * Lets the adapter fill the whole view with its empty content; onDraw uses this when its check
     * fails.
     */
    private void drawAddItem(GLCanvas canvas) {
        canvas.save(3);
        Rect bounds = layout.getBounds();
        adapter.drawEmptyContent(canvas, bounds, galleryContext);
        canvas.restore();
    }

    /**
     * In selection mode the heading is the text set by setTitle, otherwise the all-albums string;
     * in both cases the vertical argument is scrollY less the title text size.
     */
    private void drawTitle(GLCanvas canvas) {
        canvas.save(3);
        Rect bounds = layout.getBounds();
        if (slotController.isSelectionMode()) {
            adapter.renderToCanvas(canvas, bounds,
                    scrollY - (int) GalleryAppImpl.getInstance().getResources().getDimension(
                            R.dimen.widget_title_text_size),
                    title, galleryContext);
        } else {
            adapter.renderToCanvas(canvas, bounds,
                    scrollY - (int) GalleryAppImpl.getInstance().getResources().getDimension(
                            R.dimen.widget_title_text_size),
                    GalleryAppImpl.getInstance().getResources()
                            .getString(R.string.tab_all_albums), galleryContext);
        }
        canvas.restore();
    }

    /**
     * Every event goes to the gesture detector before the down and up handling below, and is
     * always reported as consumed.
     */
    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (touchHelper != null) {
            touchHelper.onStart();
        }
        gestureWrapper.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                GLRoot.getInstance().onTouchDown(event);
                // Records whether this down stopped a moving fling before aborting it, so the tap
                // or long press that follows is dropped.
                downInScrolling = !scroller.isScrollFinished(FrameClock.now());
                scroller.abort();
                break;
            case MotionEvent.ACTION_UP:
                // Releases the overscroll springs on lift and asks for a frame to show the reset.
                overscrollEffect.resetSprings();
                invalidate();
                break;
        }
        return true;
    }

    public void setShowAddItem(boolean show) {
        Logger.i(TAG, "setShowAddItem, show = " + show);
        showAddItem = show;
    }

    /**
     * Only the empty content is drawn unless storage permission is held, the activity result code
     * is 25, or compact mode is on. A frame asks for another while the scroller, layout offsets,
     * overscroll effect, slot animation or either overlay is still running, or while a slot
     * reports the 2 flag.
     */
    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        if (CloudHelper.hasPermissions(galleryContext)
                || ((GalleryActivity) galleryContext).getActivityResultCode() == 25
                || ActivityStateUtils.isCompactMode(
                GalleryAppImpl.getInstance().getCurrentActivity())) {
            adapter.refreshSelectionMode();
            boolean redraw = false;
            // One timestamp drives every animation in this frame.
            long animationStartTime = FrameClock.now();
            redraw |= !scroller.isScrollFinished(animationStartTime);
            redraw |= layout.updateAnimations(animationStartTime);
            int oldScrollPos = this.scrollX;
            // The scroller's X position serves as this view's vertical offset: scrollTo settles it
            // at scrollY, and flings feed it the negated Y velocity.
            int newScrollPos = scroller.getCurrX();
            // Positions outside 0 to the scroll limit stop the scroller and are clamped. Example:
            // limit 2000 and scroller at 2150 give 2000.
            if (newScrollPos < 0) {
                scroller.abort();
                newScrollPos = 0;
            } else if (newScrollPos > layout.getScrollLimit()) {
                newScrollPos = layout.getScrollLimit();
                scroller.abort();
            }
            applyScrollPosition(newScrollPos, false);

            boolean overscrollAnimating = false;
            // When an end is reached since the last frame, the scroller's velocity is handed to
            // the overscroll effect; it is negated at the far end and skipped when it is NaN.
            if (overscrollMode == 0) {
                int scrollPos = this.scrollX;
                int finalPos = layout.getScrollLimit();
                if ((oldScrollPos > 0 && scrollPos == 0) || (oldScrollPos < finalPos && scrollPos == finalPos)) {
                    float velocity = scroller.getCurrVelocity();
                    if (scrollPos == finalPos) {
                        velocity = -velocity;
                    }
                    if (!Float.isNaN(velocity)) {
                        overscrollEffect.applyDragOffset(velocity);
                    }
                }
                overscrollAnimating = overscrollEffect.isAnimating();
            }

            redraw |= overscrollAnimating;

            if (slotAnimation != null) {
                redraw |= slotAnimation.calculate(animationStartTime);
            }
            if (selectedOverlay != null) {
                redraw |= selectedOverlay.isRunning();
            }
            if (trashOverlay != null) {
                redraw |= trashOverlay.isRunning();
            }

            // The background is drawn before the translate, so it stays fixed while content is
            // drawn shifted up by the scroll offset.
            background.draw(canvas, 0, 0);
            canvas.translate(-this.scrollX, -scrollY);
            // Only the album set page draws the heading; its listener is told the title is visible
            // once scrollY passes widget_title_margin_top.
            if (galleryContext.getStateManager()
                    .getTopState() instanceof AlbumSetPage) {
                drawTitle(canvas);
                if (scrollY > GalleryAppImpl.getInstance().getResources()
                        .getDimension(R.dimen.widget_title_margin_top)) {
                    slotListener.setTitleVisible(true, scrollY);
                } else {
                    slotListener.setTitleVisible(false, scrollY);
                }
            }
            boolean isDrawSlot;
            // Slots run from the end of the visible range down to its start, where labelStart
            // holds the first visible slot index. Labels are drawn afterwards, so they lie over
            // the slots.
            for (int i = layout.slotEnd - 1; i >= layout.labelStart; --i) {
                isDrawSlot = (drawSlot(canvas, i, 0, overscrollAnimating) & 2) != 0;
                if (isDrawSlot) {
                    redraw = true;
                }
            }
            // Runs over the visible category range; a -1 start from an empty layout skips the
            // loop.
            for (int j = layout.getLabelRangeStart(); j >= 0 && j <= layout.getLabelRangeEnd(); ++j) {
                drawLabel(canvas, j, overscrollAnimating);
            }
            // Undoes the scroll translate before the frame ends.
            canvas.translate(this.scrollX, scrollY);
            if (redraw) {
                invalidate();
            }
            needsRedraw = redraw;
        } else {
            drawAddItem(canvas);
        }
    }

    /**
     * category becomes the layout's slot count and albums its category list. A pending centre
     * request is served once, then scrollTo clamps the offset to the new scroll limit. Returns
     * whether either layout offset target moved.
     */
    public boolean updateAlbumList(int category, List<AlbumData> albums) {
        boolean changed = layout.setAlbums(category, albums);
        if (pendingScrollIndex != -1) {
            centerSlot(pendingScrollIndex);
            pendingScrollIndex = -1;
        }
        scrollTo(scrollY);
        return changed;
    }

    /**
     * Hands the new adapter the current slot size and visible range at once; otherwise it would
     * hear of them only at the next relayout or range change.
     */
    public void setAdapter(AlbumSetView albumSetView) {
        adapter = albumSetView;
        if (adapter != null) {
            adapter.onLayoutChanged(layout.slotWidth, layout.slotHeight);
            adapter.onVisibleRangeChanged(getSlotStart(), getSlotEnd());
        }
    }

    public void setLayoutConfig(LayoutConfig config) {
        layout.setConfig(config);
    }

    public void setTalkBackHelper(TalkBackViewHelper helper) {
        talkBackHelper = helper;
    }

    /**
     * Replaces any slot animation with a 1000 ms trash move tied to the current adapter and
     * layout; a frame is requested only when there are slots.
     */
    public void startMoveAnimation() {
        slotAnimation = new TrashMoveAnimation(this, adapter, layout);
        slotAnimation.start();
        if (layout.albumCount != 0) {
            invalidate();
        }
    }

    /**
     * A light flash over the slot just pressed, fading out as the selection settles.
     */
    private SlotView.SlotOverlay createSelectedOverlay(Path2 path) {
        SlotView.SlotOverlay overlay = new SlotView.SlotOverlay(path) {
            @Override
            public void draw(GLCanvas canvas, int index, Rect rect) {
                // Alpha falls linearly from 64 to 0, so progress 0.5 gives 32. The flash is drawn
                // at the origin because drawSlot has already moved the canvas to the slot.
                int alpha = (int) (SELECTION_FLASH_ALPHA * (1f - progress));
                canvas.fillRect(0, 0, rect.width(), rect.height(), Color.argb(alpha, 255, 255, 255));
            }
        };
        overlay.setDuration(SELECTION_OVERLAY_DURATION);
        overlay.start();
        invalidate();
        return overlay;
    }

    /**
     * The mark of a slot whose selection is changing: it grows in when selected and shrinks away
     * when not.
     */
    private SlotView.SlotOverlay createPendingOverlay(Path2 path, final boolean selected) {
        SlotView.SlotOverlay overlay = new SlotView.SlotOverlay(path) {
            @Override
            public void draw(GLCanvas canvas, int index, Rect rect) {
                // When selected, the square grows from nothing to full size; otherwise it shrinks
                // away. Example: a 300 by 380 slot at progress 0.5, selected, gives a 150 square
                // at (75, 115).
                float scale = selected ? progress : 1f - progress;
                int size = (int) (Math.min(rect.width(), rect.height()) * scale);
                canvas.fillRect((rect.width() - size) / 2f, (rect.height() - size) / 2f, size, size,
                        Color.argb(SELECTION_FLASH_ALPHA, 255, 255, 255));
            }
        };
        overlay.setDuration(SELECTION_OVERLAY_DURATION);
        overlay.start();
        return overlay;
    }

    /**
     * Both overlays restart for the given path, replacing any that were running for an earlier
     * slot.
     */
    public void updateSelection(Path2 currentPath, boolean selected) {
        selectedOverlay = createSelectedOverlay(currentPath);
        pendingOverlay = createPendingOverlay(currentPath, selected);
    }

    @Override
    public void addComponent(GLView component) {
        // Slots are laid out and drawn by this view itself, so child views are refused.
        throw new UnsupportedOperationException();
    }

    /**
     * Asks the current state to reload; when not null, currentState must be an AlbumSetPage or the
     * cast throws.
     */
    public void refreshFolders() {
        if (currentState != null) {
            ((AlbumSetPage) currentState).requestRefresh();
        }
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    /**
     * Returns a fresh rect, unlike the internal calls that share scratchRect.
     */
    public Rect getSlotRect(int index) {
        return layout.getSlotRectAt(index, new Rect());
    }

    public int getSlotEnd() {
        return layout.getSlotEndValue();
    }

    public int getSlotStart() {
        return layout.getSlotStartValue();
    }

    /**
     * Compares against the index of the category that held the viewport top at the last range
     * update, not against a slot position.
     */
    public boolean isTrashSlot(int slotIndex) {
        return layout != null && slotIndex == layout.getCurrentCategory();
    }

    /**
     * Scrolls the least distance that shows the whole slot; a slot taller than the viewport leaves
     * the offset unchanged. Example: viewport 0 to 1000 and slot 1100 to 1400 give a new top of
     * 400, which scrollTo then clamps.
     */
    public void ensureVisible(int centerIndex) {
        Rect target = layout.getSlotRectAt(centerIndex, scratchRect);
        int currentTop = this.scrollY;
        int viewportHeight = getHeight();
        int currentBottom = currentTop + viewportHeight;
        int targetTop = target.top;
        int targetBottom = target.bottom;
        if (viewportHeight >= targetBottom - targetTop) {
            if (targetTop < currentTop) {
                currentTop = targetTop;
            } else if (targetBottom > currentBottom) {
                currentTop = targetBottom - viewportHeight;
            }
        }
        scrollTo(currentTop);
    }

    protected void notifyScrollChanged(int scrollY) {
        int scrollLimit = layout.getScrollLimit();
        slotListener.onScrollLimitChanged(scrollY, scrollLimit);
    }

    /**
     * Dropping the map makes findTrashSlot search the visible categories again on the next touch.
     */
    public void clearTrashCache() {
        if (categoryLayouts != null) {
            categoryLayouts = null;
        }
    }

    public void release() {
        if (galleryContext != null && gestureWrapper != null) {
            galleryContext.clearMotionListener();
        }
        if (categoryLayouts != null) {
            categoryLayouts.clear();
        }
    }

    /**
     * Editor.commit writes the preference synchronously on the calling thread.
     */
    public void saveFolderStatus() {
        if (galleryContext != null) {
            galleryContext.getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE).edit()
                    .putBoolean("folder_status", otherFoldersVisible).commit();
        }
    }

    public void setItemPickListener(OnItemPickListener listener) {
        itemPickListener = listener;
    }

    /**
     * Slot to centre after the next album list update; -1 means none.
     */
    private int pendingScrollIndex = -1;

    /**
     * Places the slot's middle at the viewport's middle, and ignores indices outside the slot
     * count. Example: slot 2000 to 2400 in a 1000-high view gives 1700, which scrollTo clamps.
     */
    public void centerSlot(int slotIndex) {
        int totalSlots = layout.albumCount;
        if (slotIndex < 0 || slotIndex >= totalSlots) {
            return;
        }
        Rect slotRect = layout.getSlotRectAt(slotIndex, scratchRect);
        int viewHeight = getHeight();
        int targetScrollY = ((slotRect.top + slotRect.bottom - viewHeight) / 2);
        scrollTo(targetScrollY);
    }

    /**
     * startMoveAnimation must have run first, since slotAnimation starts as null.
     */
    public void setAnimationActive(boolean active) {
        slotAnimation.setActive(active);
    }

    @Override
    protected void onDetachFromRoot() {
        Log.d("zhuanmenkeyeventaaa", "AlbumSetSlotView onDetachFromRoot");
        galleryContext.clearMotionListener();
        super.onDetachFromRoot();
    }

    private int[] tempInts = new int[16];

    public void setSlotListener(SlotActionListener listener) {
        slotListener = listener;
    }

    /**
     * The middle of the old visible range is taken before the resize and brought back into view
     * afterwards, so a size change keeps roughly the same slots on screen.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) {
            return;
        }

        int centerSlot = (layout.getSlotStartValue() + layout.getSlotEndValue()) / 2;
        layout.setSize(right - left, bottom - top);
        ensureVisible(centerSlot);

        if (overscrollMode == 0) {
            overscrollEffect.setCellSize(right - left, bottom - top);
        }
        // The header strip is half the top padding tall.
        headerBackground.setSize(right - left, paddingTop / 2);
        background.setSize(right - left, bottom - top);
    }

    /**
     * Clamps to 0 through the scroll limit, settles the scroller there so the next onDraw reads
     * the same value, then applies it. Example: limit 500 and scrollTo(800) end at 500.
     */
    public void scrollTo(int scrollY) {
        int scrollLimit = layout.getScrollLimit();
        scrollY = Assertions.clamp(scrollY, 0, scrollLimit);
        scroller.settleAt(scrollY);
        applyScrollPosition(scrollY, false);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Glides an integer from its current value to a new target. Until setRunning(true), moveTo
     * jumps straight to the value; after that, each new target starts a 180 ms glide from wherever
     * the value is now. The running flag clears itself when progress reaches 1.
     */
    private static class OffsetAnimator extends ScrollAnimator {
        private int target;
        private int currentValue = 0;
        private int startValue = 0;
        private boolean running = false;

        @Override
        protected void setProgress(float progress) {
            // Example: start 0, target 200 and progress 0.25 give 50.
            currentValue = Math.round(startValue + (target - startValue) * progress);
            if (progress == 1.0F) {
                running = false;
            }
        }

        public int getTarget() {
            return target;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void moveTo(int value) {
            if (!running) {
                currentValue = value;
                target = value;
                return;
            }
            if (value == target) {
                return;
            }
            startValue = currentValue;
            target = value;
            setDuration(SCROLL_ANIMATION_DURATION_MS);
            start();
        }
    }

    /**
     * pressed is set once onSlotPressed has been sent, and cleared by finishPress, which sends
     * onPressCancelled at most once per press.
     */
    private class SlotGestureListener implements GestureDetector.OnGestureListener {
        private boolean pressed;

        private void finishPress(boolean longPressed) {
            if (!pressed)
                return;
            pressed = false;
            slotListener.onPressCancelled(longPressed);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("tiaoshigalleryone", "AlbumSetSlotView onDown event:");
            return false;
        }

        /**
         * Nothing is flung when the content fits the view. The Y velocity is negated because the
         * scroller position grows as content moves up, so a downward flick moves toward offset 0.
         * touchHelper hears onStop only when a fling starts.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("tiaoshigalleryone", "AlbumSetSlotView onFling event:");
            finishPress(false);
            int limit = layout.getScrollLimit();
            if (limit == 0) {
                return false;
            }
            scroller.fling((int) -velocityY, 0, limit);
            if (touchHelper != null) {
                touchHelper.onStop();
            }
            invalidate();
            return true;
        }

        /**
         * Acts only on the album set pages, and not while long presses are blocked, in picker
         * mode, or when the touch stopped a fling. Rendering is locked while the slot is found and
         * the selection changes, and is unlocked in finally even if a callback throws.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (galleryContext.getStateManager().getTopState() instanceof AlbumSetPage || galleryContext.getStateManager().getTopState() instanceof MoreAlbumSetPage) {
                if (ActivityStateUtils.isLongPressBlocked(galleryContext)) {
                    return;
                }
                finishPress(true);
                if (galleryContext != null && galleryContext.isPickerMode()) {
                    return;
                }
                if (downInScrolling) {
                    return;
                }
                lockRendering();
                pressedOnLabel = true;
                try {
                    int slotIndex = layout.getSlotIndexAt(e.getX(), e.getY());
                    boolean enteredSelection = false;
                    boolean fireListener = false;
                    // Outside selection mode, a long press on a normal slot marks the press as
                    // long and enters selection mode; special items never start it.
                    if (!adapter.isSelectionMode()) {
                        if (slotIndex != -1 && !adapter.isSpecialItem(slotIndex)) {
                            GalleryUtils.setLongPress(galleryContext, true);
                            slotController.enterSelectionMode();
                            enteredSelection = true;
                        }
                    }
                    if (slotIndex != -1 && !adapter.isSpecialItem(slotIndex)) {
                        layout.getSlotRectAt(slotIndex, tempRect);
                        int localHeight = tempRect.height();
                        // Converts the slot top from content to view coordinates by adding
                        // bounds.top and subtracting the scroller position, which is the scroll
                        // offset.
                        int globalTop = tempRect.top + bounds.top - scroller.getCurrX();
                        tempRect.set(tempRect.left, globalTop, tempRect.right, globalTop + localHeight);
                        slotListener.onSlotLongPressed(slotIndex, tempRect);
                        if (adapter.isSelectionMode()) {
                            Path2 itemPath = adapter.getItemAt(slotIndex);
                            if (itemPath != null) {
                                // The overlay's selected flag is the item's canSelect result.
                                boolean selected = adapter.canSelect(itemPath);
                                updateSelection(itemPath, selected);
                            }
                        }
                        // Only notify when the long press happened while already selecting.
                        fireListener = !enteredSelection;
                    }
                    if (galleryContext != null && fireListener) {
                        galleryContext.performHaptic(HapticFeedbackConstants.LONG_PRESS);
                    }
                } finally {
                    unlockRendering();
                }
            }
        }

        /**
         * Moves the scroller by the finger's Y distance and drives the overscroll effect with the
         * returned amount, which is kept as over.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            finishPress(false);

            int over;
            int distance = Math.round(dy);
            // While input is being dispatched, a nonzero clampDelta result for this step is taken
            // off dy before scrolling.
            if (AbstractGalleryActivity.isDispatchingInput) {
                int testOverDistance = scroller.clampDelta(distance, 0, layout.getScrollLimit());
                Log.d("tiaoshigalleryone11", "AlbumSetSlotView onScroll event:"+e1.getAction()+"distanceY:"+dy+" mLayout.getScrollLimit():"+layout.getScrollLimit()+" testOverDistance:"+testOverDistance);
                if (testOverDistance != 0) {
                    over = scroller.scrollBy(
                            Math.round(dy - (float) testOverDistance),
                            0, layout.getScrollLimit());
                } else {
                    over = scroller.scrollBy(distance, 0, layout.getScrollLimit());
                }
            } else {
                over = scroller.scrollBy(distance, 0, layout.getScrollLimit());
            }
            Log.d("tiaoshigalleryone11", "overDistance:" + over);

            // When the whole drag, measured from its first event and passed through clampDelta,
            // exceeds 100 pixels either way, the step returns early. The scroller has already
            // moved, but the overscroll effect, the listener and the redraw are skipped.
            int edgeCheck = scroller.clampDelta(
                    Math.round(e2.getY() - e1.getY()), 0, layout.getScrollLimit());
            if (edgeCheck > 100 || edgeCheck < -100) {
                return true;
            }
            // A nonzero overscroll stretches the effect. Its springs are then reset when the
            // scroller already sits at the limit in the direction of the push.
            if (overscrollMode == 0 && over != 0) {
                overscrollEffect.applyFling(over);
            }
            if (scroller.getCurrX() >= layout.getScrollLimit() && over > 0) {
                overscrollEffect.resetSprings();
            }
            if (scroller.getCurrX() <= 0 && over < 0) {
                overscrollEffect.resetSprings();
            }
            slotListener.onScrollChanged();
            invalidate();
            return true;
        }

        /**
         * Runs under the render thread lock. The first show-press of a touch on a slot marks it
         * pressed and tells the listener; later ones are ignored until finishPress.
         */
        @Override
        public void onShowPress(MotionEvent e) {
            InteractionLock lock = getGLRoot();
            lock.lockRenderThread();
            pressedOnLabel = false;
            try {
                if (pressed) {
                    return;
                }
                int slotIndex = layout.getSlotIndexAt(e.getX(), e.getY());
                if (slotIndex != -1) {
                    pressed = true;
                    slotListener.onSlotPressed(slotIndex);
                }
            } finally {
                lock.unlockRenderThread();
            }
        }

        /**
         * Any pending press is cancelled first. A tap that stopped a fling, or that misses every
         * slot, is consumed without effect. In selection mode a normal slot is reported and its
         * overlays start with the negation of canSelect; otherwise the slot is only reported.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.i(TAG, "onSingleTapUp, mDownInScrolling = " + downInScrolling);
            finishPress(false);
            boolean result = true;
            if (downInScrolling) {
                return result;
            }
            pressedOnLabel = true;
            int slotIndex = layout.getSlotIndexAt(e.getX(), e.getY());

            if (slotIndex == -1) {
                return result;
            }
            Logger.i(TAG, "onSingleTapUp, index = " + slotIndex);
            if (slotIndex != -1) {
                if (adapter.isSelectionMode() && !adapter.isSpecialItem(slotIndex)) {
                    slotListener.onSlotSelected(slotIndex);
                    Path2 itemPath = adapter.getItemAt(slotIndex);
                    if (itemPath != null) {
                        boolean selected = adapter.canSelect(itemPath);
                        updateSelection(itemPath, !selected);
                    }
                } else {
                    slotListener.onSlotSelected(slotIndex);
                }
            }
            return result;
        }

    }

    /**
     * Geometry of one category in content coordinates: a label band at the top, then rows of
     * slots, with its own range of global slot indices. The label band is topMargin tall for the
     * first category and labelHeight tall for the rest.
     */
    private class CategoryLayout {
        private int totalHeight;
        private int bottom;
        private Rect labelRect;
        private Rect hitRect;
        private int slotWidth;
        private int slotHeight;
        private int gap;
        private int gapY;
        private int columns;
        private int offset = 0;
        private AbstractGalleryActivity context;
        private int top;
        private AlbumData album;
        private SlotLayout layout;
        private int itemCount;
        public int categoryIndex;
        public int categoryCount;
        private int startIndex;
        private int endIndex;
        private int categoryOrder;
        private Set<Integer> slotIndices;

        /**
         * startIndex is the previous category's end index, or -1 for the first, so numbering
         * continues across categories. Example: a first category of 5 gets slots 0 to 4, and a
         * next one of 3 gets 5 to 7. A category with no items gets -1 for both ends.
         */
        CategoryLayout(AbstractGalleryActivity context, int top, AlbumData album, SlotLayout slotLayout, int startIndex, int categoryOrder, int categoryIndex, List<AlbumData> albums) {
            this.context = context;
            this.top = top;
            this.album = album;
            this.layout = slotLayout;
            this.itemCount = album.getCount();
            this.categoryIndex = categoryIndex;
            this.categoryCount = albums.size();
            if (this.itemCount <= 0) {
                this.startIndex = -1;
                this.endIndex = -1;
            } else {
                this.startIndex = startIndex + 1;
                this.endIndex = startIndex + this.itemCount;
            }
            this.categoryOrder = categoryOrder;
            this.slotIndices = new HashSet<>();
            computeLayout();
        }

        private void computeLayout() {
            this.labelRect = this.categoryOrder == 0 ?
                    new Rect(0, this.top + this.offset, 0 + this.layout.getViewWidth(), (this.top + this.offset) + this.layout.getTopMargin()) :
                    new Rect(0, this.top + this.offset, 0 + this.layout.getViewWidth(), (this.top + this.offset) + this.layout.getLabelHeight());
            this.slotWidth = this.layout.getSlotWidth();
            this.slotHeight = this.layout.getSlotHeight();
            // gapY here takes the layout's gapX and is used between columns; gap takes its gapY
            // and is used between rows.
            this.gapY = this.layout.getGapX();
            this.gap = this.layout.getGapY();
            // Compact mode fixes three columns, whatever the layout's count.
            this.columns = ActivityStateUtils.isCompactMode(this.context.getContextForApp()) ? 3 : this.layout.getColumns();
            // Rows round up, and the height adds the gaps between rows, the label band and offset.
            // Example: 7 items in 3 columns give 3 rows; with slot height 300, gap 20 and a label
            // of 80, that is 900 + 40 + 80 = 1020.
            int rowCount = (this.itemCount + this.columns - 1) / this.columns;
            this.totalHeight = rowCount * this.slotHeight + (rowCount - 1) * this.gap + this.labelRect.height() + this.offset;
            this.bottom = this.top + this.totalHeight;
            // The hit area spans the content width inside the horizontal padding, from the
            // category top to its bottom, label included.
            this.hitRect = new Rect(this.layout.getLeftMargin(), this.top, this.layout.getViewWidth() - this.layout.getLeftMargin(), this.bottom);
        }

        /**
         * A point hits a slot when it lies in the hit area and outside the label band. For the
         * category whose index isTrashSlot matches, points inside the pinned top label also miss.
         */
        public boolean isHitSlot(int x, int y, int slotIndex) {
            if (hitRect.contains(x, y)) {
                boolean s = false;
                if (isTrashSlot(slotIndex)) {
                    Rect trashRect = AlbumSetSlotView.this.layout.getTopLabelRectValue();
                    s = trashRect.contains(x, y);
                }
                if (!containsInLabel(x, y) && !s) {
                    return true;
                }
                if (AlbumData.AlbumType.OTHER == this.album.getType() && AlbumSetSlotView.pressedOnLabel) {
                    Logger.i("GridLayout", "other Lable is onclik OTHER_FOLDERS_IS_VISIBLE="
                            + AlbumSetSlotView.otherFoldersVisible);
                }
            }
            return false;
        }

        public int getTotalHeight() {
            return totalHeight;
        }

        /**
         * Hit-tests a fixed box, 316 by 28 density-independent pixels, anchored at the top-left of
         * the trash can slot's rect, and returns that slot's index or -1.
         */
        public int getTrashSlotAt(int x, int y) {
            int trashCanSlotIndex = adapter.getSlotView().getTrashCanIndex();
            Rect slotRect = getSlotRect(trashCanSlotIndex, new Rect());
            int trashCanLeft = (slotRect.centerX()) - (slotRect.width() / 2);
            int trashCanTop = (slotRect.centerY()) - (slotRect.height() / 2);
            int trashCanWidth = (int) (context.getResources().getDisplayMetrics().density * 316.0F);
            int trashCanHeight = (int) (context.getResources().getDisplayMetrics().density * 28.0F);
            if (x > trashCanLeft && x < trashCanWidth + trashCanLeft
                    && y > trashCanTop && y < trashCanHeight + trashCanTop) {
                return trashCanSlotIndex;
            }
            return -1;
        }

        public int getEndIndex() {
            return endIndex;
        }

        /**
         * Converts a content Y into an end slot index for this category; a position at or above
         * the first row returns startIndex - 1. Otherwise rows are counted down to the position
         * and the result is capped at endIndex. Example: 650 pixels below the label, with slot
         * height 300, gap 20 and 4 columns, gives 669 / 320 + 1 = 3 rows and min(endIndex,
         * startIndex + 12).
         */
        public int computeEndIndex(int position) {
            Logger.d("pianzisiguangguang", "getEndRange endPosition:" + position);
            int position2 = position - this.top - this.layout.getLabelHeight() - this.offset;
            if (position2 <= 0) {
                return this.startIndex - 1;
            }
            int endAdd = ((position2 + this.gap - 1) / (this.layout.getSlotHeight() + this.gap)) + 1;
            int endRows = ActivityStateUtils.isCompactMode(this.context.getContextForApp()) ? 3 : this.layout.getColumns();
            int endRecs = Math.min(this.endIndex, endRows * endAdd + this.startIndex);
            Logger.d("pianzisiguangguang", "getEndRange mEndIndex:" + this.endIndex + " end:" + endRecs + " mParent.getUnitCount():" + this.layout.getColumns() + " endRow:" + endAdd + " mStartIndex:" + this.startIndex);
            return endRecs;
        }

        /**
         * Example: yOffset 700, slot height 300, gapY 20, 4 columns and column 1 give row 2 and
         * index 9 before startIndex is added. A trash category maps only its first band,
         * trash_cover_height tall, to its first slot; deeper points give -1.
         */
        public int getSlotIndexAt(int column, int position) {
            int yOffset = position - this.top - this.layout.getLabelHeight() - this.offset;
            int index = (yOffset / (this.layout.getSlotHeight() + this.layout.getGapY())) * this.layout.getColumns() + column;
            if (this.album != null && this.album.getType() == AlbumData.AlbumType.TRASH) {
                int slotNum = yOffset / ((int) this.context.getResources().getDimension(R.dimen.trash_cover_height));
                return slotNum == 0 ? slotNum + this.startIndex : -1;
            }
            if (index >= this.itemCount) {
                return -1;
            }
            return index + this.startIndex;
        }

        public Rect getLabelRect() {
            return this.labelRect;
        }

        public int getCategoryIndex() {
            return this.categoryOrder;
        }

        /**
         * column holds the slot's row within the category and offX its column. Example: slot 5
         * past startIndex with 4 columns is row 1, column 1. With padding 16, width 250 and gapY
         * 10 its left is 276; with label bottom 400, gap 20 and height 300 its top is 720.
         */
        public Rect getSlotRect(int slotIndex, Rect tempRect) {
            int column = (slotIndex - this.startIndex) / this.columns;
            int offX = (slotIndex - this.startIndex) - (this.columns * column);
            int left = this.layout.getLeftMargin() + (this.slotWidth * offX);
            if (slotIndex - this.startIndex != 0) {
                left = this.layout.getLeftMargin() + offX * (this.slotWidth + this.gapY);
            }
            int top = this.labelRect.bottom + column * (this.gap + this.slotHeight);
            tempRect.set(left, top, this.slotWidth + left, this.slotHeight + top);
            return tempRect;
        }

        public int getStartIndex() {
            return this.startIndex;
        }

        /**
         * Returns the first slot of the row at the content position. On the album set page, an
         * extra top offset, addHeight, is taken off first; it depends on the orientation value,
         * screen size, the widget title flag and the desktop flag. Example: 650 pixels into the
         * rows, with slot height 300 and gap 20, is 649 / 320 = 2 rows down, giving startIndex + 2
         * x columns.
         */
        public int getFirstIndexForRow(int position) {
            int addHeight = 0;
            if (this.context.getStateManager().getTopState() instanceof AlbumSetPage) {
                int orientation = this.context.getOrientation();
                this.context.refreshOrientation();
                if (orientation != 1 || ActivityStateUtils.isLargeScreen(this.context)) {
                    addHeight = 0;
                } else if (FeatureFlags.isEnabled(FeatureFlags.Feature.WIDGETTITLE)) {
                    addHeight = (int) (GalleryAppImpl.getInstance().isDesktopFlag() ? GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.listlayout_margin_top_with_cloud_tips) : GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.listlayout_margin_top));
                } else if (GalleryAppImpl.getInstance().isDesktopFlag()) {
                    addHeight = ((int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.listlayout_margin_top_with_cloud_tips)) - ((int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.listlayout_margin_top));
                }
            }
            int position2 = position - this.top - this.layout.getLabelHeight() - this.offset - addHeight;
            return startIndex +
                    Math.max(0, ((position2 <= 0 ? 0 : position2) - 1) / (this.layout.getSlotHeight() + this.gap) *
                            (ActivityStateUtils.isCompactMode(this.context.getContextForApp()) ? 3 : this.layout.getColumns()));
        }

        /**
         * Both ends are inclusive, so a Y on the edge shared by two stacked categories matches
         * both.
         */
        public boolean containsY(int y) {
            return (y >= this.top) && (y <= this.bottom);
        }

        public boolean isAbove(int y) {
            return y < this.top;
        }

        public boolean isEmpty() {
            return this.itemCount <= 0;
        }

        public boolean containsPoint(int x, int y, Rect nameRect) {
            return nameRect.contains(x, y);
        }

        public boolean containsInLabel(int x, int y) {
            return this.labelRect.contains(x, y);
        }

        /**
         * Grows the category and its bottom, and widens the hit area to the full view width.
         */
        public void extendHeight(int extraHeight) {
            this.totalHeight += extraHeight;
            this.bottom = this.totalHeight + this.top;
            this.hitRect.set(0, this.top, this.layout.getViewWidth(), this.bottom);
        }

        /**
         * An empty category has the range -1 to -1, so it matches only index -1.
         */
        public boolean containsIndex(int slotIndex) {
            return (slotIndex >= this.startIndex) && (slotIndex <= this.endIndex);
        }
    }

    /**
     * Owns slot size, column count, content length and the visible ranges for one scroll offset.
     * labelStart holds the first visible slot index and slotEnd one past the last. labelRangeStart
     * and labelRangeEnd hold the visible category indices, and are -1 when there are none.
     */
    public class SlotLayout {
        private int labelStart;
        private int slotEnd;
        private int albumCount;
        private int slotWidth;
        private int slotHeight;
        private int gapX;
        private int gapY;
        private LayoutConfig config;
        private int viewWidth;
        private int viewHeight;
        private int columns;
        private int contentLength;
        private int scrollY;
        private List<AlbumData> albums;
        private List<CategoryLayout> categories;
        /**
         * Their targets are the centring offsets from layoutCategories; onDraw advances them
         * through updateAnimations.
         */
        private OffsetAnimator verticalAnimator = new OffsetAnimator();
        private OffsetAnimator horizontalAnimator = new OffsetAnimator();
        /**
         * Height of the processing container, read when the config is set. Touches in a band this
         * tall at the bottom of the view miss slots, and the last category can be lengthened by
         * it.
         */
        private int bottomLimit = 0;
        private int labelRangeStart = 0;
        private int labelRangeEnd = 0;
        private int topMargin = 0;
        private int labelHeight = 0;
        private int deltaY = 0;
        private int currentCategory = -1;
        /**
         * Rect of the label pinned at the viewport top, in content coordinates.
         */
        private Rect topLabelRect = new Rect();
        private int selectedIndex = -1;

        /**
         * A config whose labelTop is set fixes the slot width to labelTop and the height to
         * labelBottom. Otherwise the padded view width is divided among landscape or portrait
         * columns, at least 1 pixel each, and the height is 1.27 times the width. Example: width
         * 1080, padding 40, 3 columns and gapX 20 give (1080 - 80 - 40) / 3 = 320 wide and 406
         * high.
         */
        private void recomputeLayout() {
            int slotSize;
            if (config.labelTop != -1) {
                gapX = config.gapX;
                gapY = config.gapY;
                slotWidth = config.labelTop;
                slotSize = config.labelBottom;
            } else {
                int columns = viewWidth > viewHeight ? config.landscapeColumns : config.portraitColumns;
                gapX = config.gapX;
                gapY = config.gapY;
                int totalGap = gapX * (columns - 1);
                slotWidth = Math.max(1, (viewWidth - (config.horizontalPadding * 2) - totalGap) / columns);
                slotSize = Math.round(slotWidth * 1.27F);
            }
            slotHeight = slotSize;
            if (adapter != null) {
                adapter.onLayoutChanged(slotWidth, slotHeight);
            }

            int[] offsets = new int[2];
            // The cached trash category belongs to the old layout, so it is dropped before the
            // categories are rebuilt.
            clearTrashCache();
            layoutCategories(viewWidth, viewHeight, slotWidth, slotHeight, offsets);
            verticalAnimator.moveTo(offsets[1]);
            horizontalAnimator.moveTo(offsets[0]);
            refreshScrollState();
        }

        /**
         * Stacks categories downward from contentLength, numbering slots across them, and writes
         * two centring offsets into resultInts for the animators.
         */
        private void layoutCategories(int viewWidth, int viewHeight,
                                      int slotWidth, int slotHeight, int[] resultInts) {
            int availableWidth = this.viewWidth - this.config.horizontalPadding * 2;
            // Counts the columns that fit, with one gap fewer than slots, and never fewer than 1.
            // Example: 1000 available, gapX 20 and width 320 give 1020 / 340 = 3.
            columns = (availableWidth + this.gapX) / (slotWidth + this.gapX);
            if (this.columns == 0) {
                columns = 1;
            }
            int used2 = Math.min(columns, this.albumCount);
            int used4 = used2 * slotHeight + (used2 - 1) * this.gapY;
            resultInts[0] = (viewHeight - used4) / 2;
            if (AlbumSetSlotView.this.galleryContext.getStateManager().getCurrentState()
                    instanceof AlbumSetPage) {
                int orientation = AlbumSetSlotView.this.galleryContext.getOrientation();
                AlbumSetSlotView.this.galleryContext.refreshOrientation();
                // A portrait album set page with the widget title, on a screen that is not large,
                // starts the first category below a top margin.
                boolean topPadding = orientation == 1
                        && FeatureFlags.isEnabled(FeatureFlags.Feature.WIDGETTITLE)
                        && !ActivityStateUtils.isLargeScreen(AlbumSetSlotView.this.galleryContext);
                if (topPadding) {
                    contentLength = (int) GalleryAppImpl.getInstance().getResources()
                            .getDimension(R.dimen.listlayout_margin_top);
                } else {
                    contentLength = 0;
                }
            } else {
                contentLength = 0;
            }
            deltaY = 0;
            if (albums != null && !albums.isEmpty()) {
                categories = new ArrayList<>(albums.size());
                int startIndex = -1;
                int order = 0;
                for (int i = 0; i < albums.size(); ++i, ++order) {
                    AlbumData album = albums.get(i);
                    CategoryLayout categoryLayout = new CategoryLayout(galleryContext, contentLength, album, this, startIndex, order, i, albums);
                    int contentLength2 = categoryLayout.getTotalHeight();
                    Logger.d(TAG, "categoryLayoutContentLength " + contentLength2);
                    startIndex = categoryLayout.getEndIndex();
                    categories.add(categoryLayout);
                    contentLength += contentLength2;
                    ActivityState activityState = galleryContext.getStateManager().getCurrentState();
                    // In multi-window mode the trash category takes no space outside the "more" page.
                    if (galleryContext != null
                            && galleryContext.isInMultiWindowMode()
                            && album.getType() == AlbumData.AlbumType.TRASH
                            && !(activityState instanceof MoreAlbumSetPage)) {
                        contentLength -= contentLength2;
                    }
                    // When the content plus one more row would reach the bottom band, the last
                    // category is lengthened by bottomLimit, which raises the scroll limit by the
                    // same amount.
                    if (order == albums.size() - 1) {
                        int vheight = contentLength + slotHeight + gapY;
                        if (vheight > this.viewHeight - this.bottomLimit) {
                            categoryLayout.extendHeight(this.bottomLimit);
                            contentLength += this.bottomLimit;
                        }
                    }
                }
                // When the viewport hangs past the end, the offset is pulled back to the last full
                // page, or to 0 when everything fits. Example: content 3000, view 1000 and offset
                // 2500 give 2000.
                if (this.scrollY + this.viewHeight >= contentLength
                        && (contentLength <= this.viewHeight
                        || (this.scrollY = contentLength - this.viewHeight) < 0)) {
                    this.scrollY = 0;
                }
            } else if (categories != null) {
                categories.clear();
            }
            resultInts[1] = Math.max(0, (viewWidth - contentLength) / 2);
        }

        /**
         * An empty or reversed range becomes 0 to 0, and the adapter is told of every change.
         */
        private void setSlotRange(int slotStart, int slotEnd) {
            if (slotStart == this.labelStart && slotEnd == this.slotEnd) {
                return;
            }
            if (slotStart < slotEnd) {
                this.labelStart = slotStart;
                this.slotEnd = slotEnd;
            } else {
                this.slotEnd = 0;
                this.labelStart = 0;
            }
            if (adapter != null) {
                adapter.onVisibleRangeChanged(this.labelStart, this.slotEnd);
            }
        }

        /**
         * Pins the first visible category's label to the scroll offset, once the first category
         * has scrolled past its own label top. When the next label rises into the pinned one, the
         * pinned label is pushed up so its bottom meets the next label's top. Example: label
         * height 80, offset 1000 and next label top 1050 give 970 to 1050.
         */
        private void updateTopLabelRect(int categoryRangeStart, int categoryRangeEnd) {
            if (categoryRangeStart < 0) {
                return;
            }
            Rect rect = getLabelRect(categoryRangeStart);
            if (rect == null) {
                Logger.e(TAG, "updateTopLabelRect firstRect is null");
                return;
            }
            topLabelRect.set(rect);
            if (categoryRangeStart > 0 || (categoryRangeStart == 0 && scrollY >= rect.top)) {
                topLabelRect.set(rect.left, scrollY, rect.width() + rect.left, scrollY + rect.height());
            }
            if (categoryRangeStart == categoryRangeEnd) {
                return;
            }
            Rect nextRect = getLabelRect(categoryRangeStart + 1);
            if (nextRect.top < topLabelRect.bottom) {
                topLabelRect.set(rect.left, (scrollY - (topLabelRect.bottom - nextRect.top)), rect.width() + rect.left, nextRect.top);
            }
        }

        private void updateRanges(int slotStart, int slotEnd, int categoryRangeStart, int categoryRangeEnd) {
            Logger.i(TAG, "slot range [" + slotStart + "-" + slotEnd + "]  lable range [" +
                    categoryRangeStart + "-" + categoryRangeEnd + "] positon :" + scrollY);
            // Labels are set before slots, so the pinned label is refreshed even when the slot
            // range is unchanged.
            setLabelRange(categoryRangeStart, categoryRangeEnd);
            setSlotRange(slotStart, slotEnd);
        }

        /**
         * With no categories, every range becomes -1 and the slot count 0.
         */
        private void refreshScrollState() {
            int position = scrollY;
            if (categories != null && !categories.isEmpty()) {
                updateVisibleSlots(position);
            } else {
                albumCount = 0;
                labelRangeEnd = -1;
                labelRangeStart = -1;
                slotEnd = -1;
                labelStart = -1;
            }
        }

        /**
         * The viewport bottom, capped at the content length, decides where the range ends.
         */
        private void updateVisibleSlots(int position) {
            Logger.d("pianzisiguangguang", "position:" + position);
            int endPosition = viewHeight + position + (deltaY > 0 ? getLabelHeight() : 0);
            Logger.d("pianzisiguangguang", "endPosition:" + endPosition + " mContentLength:" + contentLength + " mHeight:" + viewHeight + " mDeltYoffset:" + deltaY + " getLabelHeight():" + getLabelHeight());
            if (endPosition >= contentLength) {
                endPosition = contentLength;
            }
            int startIndex1 = 0;
            int endIndex1 = 0;
            int startCategoryIndex = -1;
            int endCategoryIndex = -1;
            int low = 0;
            int high = categories.size() - 1;
            boolean categoryFound = false;

            // Binary search for the non-empty category that holds the top of the viewport.
            while (low <= high) {
                int mid = (low + high) / 2;
                CategoryLayout categoryLayout = categories.get(mid);
                // An empty category that contains the position is passed over toward later
                // categories.
                if (categoryLayout.containsY(position) && !categoryLayout.isEmpty()) {
                    startIndex1 = categoryLayout.getFirstIndexForRow(position);
                    startCategoryIndex = categoryLayout.getCategoryIndex();
                    currentCategory = startCategoryIndex;
                    categoryFound = true;
                    break;
                }
                if (categoryLayout.isAbove(position)) {
                    high = mid - 1;
                    continue;
                }
                low = mid + 1;
            }

            // When no non-empty category holds the top, the range starts at category 0 with slot
            // 0.
            if (startCategoryIndex < 0) {
                startCategoryIndex = 0;
            }

            // Walks forward from the start category to the first one containing the bottom
            // position; passing endIndex1 + 1 makes the slot end exclusive.
            if (startCategoryIndex >= 0 && categories.size() > 0) {
                CategoryLayout categoryLayout2 = categories.get(startCategoryIndex);
                int effectiveEnd = endPosition - deltaY;
                int i = startCategoryIndex;
                do {
                    if (categoryLayout2.containsY(effectiveEnd)) {
                        endIndex1 = categoryLayout2.computeEndIndex(effectiveEnd);
                        endCategoryIndex = categoryLayout2.getCategoryIndex();
                        break;
                    }
                    i++;
                    // Past the last category without finding the end position, the range ends with
                    // the last category when the start was found; otherwise endIndex1 stays 0 and
                    // endCategoryIndex stays -1.
                    if (i >= categories.size()) {
                        if (categoryFound) {
                            endIndex1 = categoryLayout2.getEndIndex();
                            endCategoryIndex = categoryLayout2.getCategoryIndex();
                        }
                    } else {
                        categoryLayout2 = categories.get(i);
                    }
                } while (i < categories.size());
                updateRanges(startIndex1, endIndex1 + 1, startCategoryIndex, endCategoryIndex);
            }
        }

        /**
         * On a cache miss, the visible categories are searched for a trash category under the
         * point, which is then cached with its index. The cached category maps the point through
         * its own getSlotIndexAt, with the third argument as the column, or gives -1 on a miss.
         */
        private int findTrashSlot(int x, int y, int row) {
            if (categoryLayouts == null) {
                categoryLayouts = new ConcurrentHashMap<>(1);
            }
            if (!categoryLayouts.containsKey(AlbumData.AlbumType.TRASH)) {
                int labelRangeStart = getLabelRangeStart();
                int labelRangeEnd = getLabelRangeEnd();
                int hasRange = (labelRangeStart == -1 || labelRangeEnd == -1) ? 0 : 1;
                if (categories != null && hasRange != 0) {
                    while (labelRangeStart <= labelRangeEnd && labelRangeStart >= 0) {
                        CategoryLayout category = categories.get(labelRangeStart);
                        if (category.isHitSlot(x, y, labelRangeStart) && category.album.getType()
                                == AlbumData.AlbumType.TRASH) {
                            trashSlotIndex = labelRangeStart;
                            categoryLayouts.put(AlbumData.AlbumType.TRASH, category);
                            break;
                        }
                        labelRangeStart++;
                    }
                }
            }
            CategoryLayout category = categoryLayouts.get(AlbumData.AlbumType.TRASH);
            return (category == null || !category.isHitSlot(x, y, trashSlotIndex))
                    ? -1 : category.getSlotIndexAt(row, y);
        }

        public int getColumns() {
            return columns;
        }

        public int getSlotEndValue() {
            return slotEnd;
        }

        public int getLabelRangeEnd() {
            return labelRangeEnd;
        }

        public int getLabelRangeStart() {
            return labelRangeStart;
        }

        public int getSlotStartValue() {
            return labelStart;
        }

        public int getViewWidth() {
            return viewWidth;
        }

        public int getGapX() {
            return gapX;
        }

        /**
         * An unchanged offset skips the range update.
         */
        public void setScrollY(int scrollY) {
            if (this.scrollY == scrollY) {
                return;
            }
            this.scrollY = scrollY;
            refreshScrollState();
        }

        public void setSize(int viewWidth, int viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            recomputeLayout();
        }

        /**
         * The same count and the same list object count as no change. Glides are enabled only when
         * slots existed before, so the first load jumps straight into place. Returns whether
         * either offset target moved.
         */
        public boolean setAlbums(int albumCount, List<AlbumData> albums) {
            if (albumCount == this.albumCount && this.albums == albums) {
                return false;
            }
            if (this.albumCount != 0) {
                horizontalAnimator.setRunning(true);
                verticalAnimator.setRunning(true);
            }
            this.albumCount = albumCount;
            this.albums = albums;
            int oldHorizontal = horizontalAnimator.getTarget();
            int oldVertical = verticalAnimator.getTarget();
            recomputeLayout();
            return oldVertical != verticalAnimator.getTarget()
                    || oldHorizontal != horizontalAnimator.getTarget();
        }

        /**
         * Reads the processing container's height at this moment; a later change to it takes
         * effect only at the next setConfig.
         */
        public void setConfig(LayoutConfig config) {
            this.config = config;
            bottomLimit = galleryContext.getProcessingContainer().getHeight();
            labelHeight = config.labelHeight;
            topMargin = config.topMargin;
            recomputeLayout();
        }

        /**
         * The pinned label is refreshed on every call, even for an unchanged range; a reversed
         * range becomes 0 to 0.
         */
        protected void setLabelRange(int start, int end) {
            updateTopLabelRect(start, end);
            if (start == labelRangeStart && end == labelRangeEnd) {
                return;
            }
            if (start <= end) {
                labelRangeStart = start;
                labelRangeEnd = end;
            } else {
                labelRangeEnd = 0;
                labelRangeStart = 0;
            }
        }

        public boolean updateAnimations(long time) {
            boolean changed = verticalAnimator.calculate(time);
            // The non-short-circuit or makes both animators advance each frame.
            return horizontalAnimator.calculate(time) | changed;
        }

        public int getCurrentCategory() {
            return currentCategory;
        }

        public int getTopMargin() {
            return topMargin;
        }

        public Rect getBounds() {
            return new Rect(0, 0, viewWidth, viewHeight);
        }

        public int getGapY() {
            return gapY;
        }

        public int getCategoryStartIndex(int categoryIndex) {
            return categories.get(categoryIndex).getStartIndex();
        }

        public int getLabelHeight() {
            return labelHeight;
        }

        public Rect getLabelRect(int categoryRangeStart) {
            if (categories != null && categories.size() > categoryRangeStart) {
                return categories.get(categoryRangeStart).getLabelRect();
            }
            return null;
        }

        public int getLeftMargin() {
            return config.horizontalPadding;
        }

        /**
         * Example: content 3000 in a 1000-high view gives 2000; content that fits gives 0.
         */
        public int getScrollLimit() {
            int limit = contentLength - viewHeight;
            return limit <= 0 ? 0 : limit;
        }

        public int getSlotHeight() {
            return slotHeight;
        }

        /**
         * Maps a view point to a slot index or -1. Points in the bottom band, bottomLimit tall,
         * miss unless alwaysScrollable is set. y is moved into content coordinates by adding
         * scrollY; the trash category is checked first, then the visible categories. Results at or
         * beyond the slot count become -1.
         */
        public int getSlotIndexAt(float x, float y) {
            if (y <= viewHeight && !alwaysScrollable && y >= viewHeight - bottomLimit) {
                return -1;
            }
            int columnsApprox = Math.round(x) + 0;
            int roundedY = Math.round(y);
            int rowsApprox = roundedY + scrollY;
            int column = columnsApprox / (slotWidth + gapX);
            int row = rowsApprox / (slotHeight + gapY);
            // The trash row is the row after the one holding the trash can index plus one.
            // Example: index 6 with 4 columns becomes 7, giving 7 / 4 + 1 = 2.
            int trashSlotIndex = adapter.getSlotView().getTrashCanIndex();
            if (trashSlotIndex > -1) {
                trashSlotIndex++;
            }
            int trashRowId = trashSlotIndex == -1
                    ? -1 : trashSlotIndex / getColumns() + 1;
            Logger.d("tiantiannianzheni",
                    "trashCanSlotIndex:" + trashSlotIndex
                            + " trashRowId:" + trashRowId);
            int index;
            if (categories != null) {
                index = findTrashSlot(columnsApprox, rowsApprox, column);
                if (index != -1) {
                    return index < albumCount ? index : -1;
                }
            } else {
                index = -1;
            }

            if (column >= getColumns()) {
                return -1;
            }
            if (categories != null) {
                int labelRangeStart = getLabelRangeStart();
                int labelRangeEnd = getLabelRangeEnd();
                if (labelRangeStart < 0 || labelRangeEnd < 0) {
                    return index;
                }
                for (; labelRangeStart <= labelRangeEnd; ++labelRangeStart) {
                    if (categories.size() <= labelRangeStart) {
                        return index;
                    }
                    CategoryLayout categoryLayout = categories.get(labelRangeStart);
                    if (categoryLayout.isHitSlot(columnsApprox, rowsApprox, labelRangeStart)) {
                        // A hidden other category hits nothing.
                        if (!AlbumSetSlotView.otherFoldersVisible && AlbumData.AlbumType.OTHER
                                == categoryLayout.album.getType()) {
                            return index;
                        }
                        Logger.d("tiantiannianzheni", "rowIdx:"
                                + row + " trashRowId:" + trashRowId);
                        // Rows below the trash row are tested against the trash can box instead of
                        // the grid.
                        if (row > trashRowId && trashRowId != -1) {
                            index = categoryLayout.getTrashSlotAt(columnsApprox, rowsApprox);
                            Logger.d("tiantiannianzheni", "aaa index:" + index);
                        } else {
                            index = categoryLayout.getSlotIndexAt(column, rowsApprox);
                        }
                        // In selection mode, a hit inside a custom album item's bounds is also
                        // handed to itemPickListener, which must then be set.
                        if (adapter.isSelectionMode() && AlbumData.AlbumType.CUSTOM
                                == categoryLayout.album.getType()) {
                            if (index < albumCount && index != -1) {
                                AlbumSetDataSource.AlbumItem item = adapter.getSlotView().getSlotEntry(index);
                                boolean showPickLayer = item == null
                                        ? false : categoryLayout.containsPoint(columnsApprox, rowsApprox, item.bounds);
                                if (showPickLayer) {
                                    itemPickListener.onItemPicked(item, index);
                                }
                            }
                        }
                        break;
                    }
                }
            }
            return index < albumCount ? index : -1;
        }

        /**
         * Searches the visible categories when a range exists, otherwise every category. When no
         * category holds the index, outRect is returned with whatever it held before.
         */
        public Rect getSlotRectAt(int slotIndex, Rect outRect) {
            if (categories != null && categories.size() > 0) {
                int labelRangeStart = this.labelRangeStart;
                if (labelRangeStart >= 0) {
                    while (labelRangeStart <= labelRangeEnd) {
                        CategoryLayout categoryLayout = categories.get(labelRangeStart);
                        if (categoryLayout.containsIndex(slotIndex)) {
                            categoryLayout.getSlotRect(slotIndex, outRect);
                            return outRect;
                        }
                        labelRangeStart++;
                    }
                    return outRect;
                }

                Iterator<CategoryLayout> iterator = categories.iterator();
                while (iterator.hasNext()) {
                    CategoryLayout categoryLayout = iterator.next();
                    if (categoryLayout.containsIndex(slotIndex)) {
                        categoryLayout.getSlotRect(slotIndex, outRect);
                        break;
                    }
                }
            }
            return outRect;
        }

        public int getSlotWidth() {
            return slotWidth;
        }

        public Rect getTopLabelRectValue() {
            return topLabelRect;
        }
    }

    /**
     * -1 marks a field as unset; recomputeLayout uses labelTop and labelBottom as a fixed slot
     * width and height when labelTop is set.
     */
    public static class LayoutConfig {
        public int rowsLand = -1;
        public int rowsPort = -1;
        public int paddingTop = -1;
        public int paddingBottom = -1;
        public int labelTop = -1;
        public int labelBottom = -1;
        public int count = 0;
        public int fixedWidth = -1;
        public int fixedHeight = -1;
        public int gapX = -1;
        public int gapY = -1;
        public int landscapeColumns = -1;
        public int portraitColumns = -1;
        public int topMargin = -1;
        public int labelHeight = -1;
        public int verticalOffset = -1;
        public int bottomOffset = -1;
        public int horizontalPadding = -1;
        public int spacing = -1;
    }

    /**
     * Slides slots whose entries carry from and to indices from their old rect to their new one,
     * over 1000 ms instead of the base 1500.
     */
    public static class TrashMoveAnimation extends SlotAnimation {
        private AlbumSetView adapterRef;
        private SlotLayout layoutRef;
        private AlbumSetSlotView owner;

        public TrashMoveAnimation(AlbumSetSlotView owner, AlbumSetView adapter, SlotLayout layout) {
            this.adapterRef = adapter;
            this.layoutRef = layout;
            this.owner = owner;
            setDuration(1000);
        }

        /**
         * Stays active after finishing, so drawSlot keeps placing slots through computeRect, and
         * asks the album set page to reload.
         */
        @Override
        public void onFinish() {
            setActive(true);
            owner.refreshFolders();
        }

        @Override
        public void computeRect(GLCanvas canvas, int index, Rect rect) {
            Rect slotRect = this.layoutRef.getSlotRectAt(index, new Rect());
            AlbumSetDataSource.AlbumItem entry;
            // The index one past the last slot draws the placeholder entry.
            if (this.layoutRef.albumCount == index) {
                entry = adapterRef.getSlotView().getPlaceholderEntry();
            } else {
                entry = adapterRef.getSlotView().getSlotEntry(index);
            }

            // A missing entry leaves the canvas untranslated.
            if (entry == null) {
                return;
            }

            float left;
            float top;
            // Example: from left 100, to left 500 and progress 0.25 give 500 + (-400 x 0.75) =
            // 200. The rect passed in is rewritten with the moved position.
            if (entry.fromIndex != -1 && entry.toIndex != -1) {
                int width = slotRect.right - slotRect.left;
                int height = slotRect.bottom - slotRect.top;
                Rect fromRect = this.layoutRef.getSlotRectAt(entry.fromIndex, new Rect());
                Rect toRect = this.layoutRef.getSlotRectAt(entry.toIndex, new Rect());
                float deltaX = this.progress;
                left = toRect.left + (fromRect.left - toRect.left) * (1.0F - deltaX);
                float topX = toRect.top + (fromRect.top - toRect.top) * (1.0F - deltaX);
                rect.set((int) left, (int) topX, (int) (left + width), (int) (topX + height));
                left = rect.left;
                top = rect.top;
            } else {
                left = slotRect.left;
                top = slotRect.top;
            }
            canvas.translate(left, top, 0.0F);
        }
    }

    /**
     * Base for slot animations: a 1500 ms decelerating curve whose progress subclasses read in
     * computeRect. The active flag is separate from running, and lets a finished animation keep
     * control of slot placement.
     */
    public abstract static class SlotAnimation extends ScrollAnimator {
        protected float progress = 0.0F;
        private boolean active = false;

        public SlotAnimation() {
            setInterpolator(new DecelerateInterpolator(4.0F));
            setDuration(1500);
        }

        @Override
        protected void setProgress(float progress) {
            this.progress = progress;
        }

        /**
         * Moves the animation to the frame time and calls onFinish once, on the frame it ends.
         */
        @Override
        public boolean calculate(long currentTimeMillis) {
            boolean wasAnimating = isAnimating();
            boolean running = super.calculate(currentTimeMillis);
            if (wasAnimating && !running) {
                onFinish();
            }
            return running;
        }

        protected void onFinish() {
        }

        public abstract void computeRect(GLCanvas canvas, int index, Rect rect);

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    public interface OnItemPickListener {
        void onItemPicked(AlbumSetDataSource.AlbumItem item, int slotIndex);
    }

    /**
     * Ignores every callback.
     */
    public static class NoOpSlotListener implements SlotActionListener {
        @Override
        public void onPressCancelled(boolean longPressed) {
        }

        @Override
        public void onSlotPressed(int slotIndex) {
        }

        @Override
        public void setTitleVisible(boolean visible, int scrollY) {
        }

        @Override
        public void onScrollLimitChanged(int scrollY, int scrollLimit) {
        }

        @Override
        public void onSlotSelected(int slotIndex) {
        }

        @Override
        public void onSlotLongPressed(int slotIndex, Rect rect) {
        }

        @Override
        public void onScrollChanged() {
        }
    }

    /**
     * Receives press, tap, long press and scroll events from the gesture listener. It also gets
     * title visibility on each album set page frame and the scroll limit on each offset change.
     */
    public interface SlotActionListener {
        void onPressCancelled(boolean longPressed);

        void onSlotPressed(int slotIndex);

        void setTitleVisible(boolean visible, int scrollY);

        void onScrollLimitChanged(int scrollY, int scrollLimit);

        void onSlotSelected(int slotIndex);

        void onSlotLongPressed(int slotIndex, Rect rect);

        void onScrollChanged();
    }
}
