/*
 * Draws a vertically scrolling grid of media slots grouped by time on a GL canvas, and turns
 * touches into taps, long presses, drag selection, flings and pinch zoom. ListLayout owns the
 * geometry (slot bounds, visible ranges, maximum scroll), the LocalTimeAlbumSlotRenderer draws
 * slots and answers selection questions, SelectionManager holds selection counts, and a
 * TimeSlotListener receives the user-level events. The scroll position lives in the EdgeScroller's
 * X value; onDraw reads it each frame, clamps it to the layout's range, stores it in
 * scrollPosition and the layout, then draws rows and overlays under that translation. A desktop
 * flag on the application object, set by a pull-down at the top and cleared by scrolling to the
 * bottom, switches on a cloud tip header. setDataSource and setSlotListener must both be called
 * before drawing, because onDraw only checks the renderer for null and calls the listener
 * directly.
 */
package app.listlayout;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.DecelerateInterpolator;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.cloud.CloudTipLayoutController;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.ui.AlbumSetSlotView.ActionCallback;
import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.EdgeScroller;
import com.motorola.cn.gallery.ui.FrameClock;
import com.motorola.cn.gallery.ui.InteractionLock;
import com.motorola.cn.gallery.ui.OverscrollEffect;
import com.motorola.cn.gallery.ui.TalkBackViewHelper;
import com.motorola.cn.gallery.ui.SelectionManager;
import com.motorola.cn.gallery.ui.SlotView.SlotOverlay;
import com.motorola.cn.gallery.ui.UiHandler;

import album.ItemSource;
import album.MediaItem;
import album.MediaObject;
import album.Path2;

import anim.ScrollAnimator;

import app.group.ActivityStateUtils;
import app.group.GalleryAppHolder;
import app.group.GalleryUtils;
import app.group.GestureWrapper;
import app.group.Logger;
import app.group.ThreadPool;

import core.GalleryApp;
import app.albumcache.CloudHelper;

import gl.GLCanvas;
import gl.GLRoot;

import java.util.ArrayList;
import java.util.List;

import checks.Assertions;

/**
 * A GL view that is only drawn and touched, never a container: addComponent rejects children.
 */
public class LocalTimeSlotView extends GLView {
    private static final String TAG = "LocalTimeSlotView";

    /**
     * Used as the delay in milliseconds between edge-scroll steps, not as a distance;
     * handleTouchAt lowers it to 2 when the finger is more than 100 px past an edge, so steps come
     * twice as often.
     */
    private static final int INITIAL_SCROLL_SPEED = 4;
    /**
     * Largest edge-scroll step in pixels per tick, in either direction.
     */
    private static final int MAX_EDGE_SCROLL_RATE = 5;
    /**
     * In a normal scroll, a drag whose clamped distance from the down point exceeds this many
     * pixels moves nothing.
     */
    private static final float SCROLL_ACCELERATION_THRESHOLD = 100.0f;

    /**
     * Wait in milliseconds before onDraw checks whether a fling flagged on ACTION_UP has ended.
     */
    private static final long EDGE_SCROLL_SAMPLE_DELAY = 100L;

    private int targetPosition;
    /** Horizontal and vertical scroll of the content, in pixels. */
    private int scrollOffset;
    /**
     * Vertical scroll in pixels from the top of the content; onDraw translates the canvas by its
     * negative and ListLayout receives the same value.
     */
    private int scrollPosition;
    private int scrollSpeed = INITIAL_SCROLL_SPEED;
    private SlotOverlay itemOverlay;
    private int columnCount;
    private SlotOverlay bottomDecorator;
    private float leftMargin;
    private long timeLimit;
    private Path2 selectedMedia;
    /**
     * Signed step for the next edge-scroll tick: negative above topEdge, positive below
     * bottomEdge, one sixth of the distance past the edge.
     */
    private int edgeScrollStep;
    /**
     * Adapter position where the current drag selection started, -1 when none is running.
     */
    private int touchStartIndex;
    /**
     * Adapter position currently under the finger during drag selection, -1 when none.
     */
    private int touchEndIndex;
    /**
     * selectedMinIndex and selectedMaxIndex hold the range already applied, so
     * updateSelectionRange only touches the positions that entered or left it.
     */
    private int selectedMinIndex;
    float downX;
    float downY;
    private int selectedMaxIndex;
    private int lastTouchX;
    public TalkBackViewHelper talkBackHelper;
    private int lastTouchY;
    /**
     * topEdge and bottomEdge come from setScrollEdges and bound the band in which drag selection
     * does not auto-scroll; both are 0 until that call.
     */
    private int topEdge;
    private int bottomEdge;
    /**
     * True while a long press has started drag selection; scroll gestures then move nothing and
     * ACTION_MOVE events feed the selection instead.
     */
    private boolean selectionMode;
    private boolean edgeScrollingTop;
    private boolean edgeScrollingBottom;
    /**
     * Last move event seen past an edge, reused by edgeScrollTask to re-hit-test while the finger
     * is still.
     */
    private MotionEvent lastEvent;
    private String cloudTipText;
    boolean headerVisible;
    boolean wasEdgeShown;
    boolean flinging;
    private float cloudTipRatio;
    boolean groupedLayout;
    private int pointerCount;
    private boolean edgeScrolled;
    private boolean flingStopped;
    private boolean fromSetting;
    /**
     * Dereferenced without null checks in onDraw, onScroll and the press callbacks, so it must be
     * set before the view is drawn or touched.
     */
    private TimeSlotListener slotListener;
    private ActionCallback actionCallback;
    private boolean downInScrolling;
    private LocalTimeAlbumSlotRenderer dataSource;
    /**
     * True when no edge-scroll task is queued; scheduleEdgeScroll clears it and stopEdgeScroll
     * sets it, so at most one task chain runs at a time.
     */
    private boolean edgeScrollIdle = true;
    private String selectHint = GalleryAppImpl.getInstance().getResources().getString(R.string.please_select);
    private int cloudState = 0;
    private int imageCount = 0;
    private int videoCount = 0;
    /**
     * Scroll position saved by scrollToMediaIndex before it jumps; the next onScroll resets it to
     * -1.
     */
    int savedScrollPosition = -1;
    /**
     * Position passed to the last immediate scrollToItem; later non-immediate calls scroll to it
     * instead of their own argument.
     */
    private int focusPosition = -1;
    /**
     * Set once a frame with a visible range is drawn while more frames are pending;
     * checkCloudPrompt may then show the screen-cache prompt when drawing settles.
     */
    private boolean promptPending = false;
    /**
     * Flips on the first scroll gesture, which also hides the screen cache once; checkCloudPrompt
     * treats the layout as untouched until then.
     */
    private boolean scrollStarted = false;
    private final OverscrollEffect pixelScroller = new OverscrollEffect();
    private TimedAnimation animation = null;
    /**
     * Adapter position to scroll to once data arrives; refreshFromAdapter consumes it and resets
     * it to -1.
     */
    private int pendingScroll = -1;
    private int scrollState = 0;
    /**
     * Reused for slot bounds on every draw and hit test to avoid allocating a Rect per slot.
     */
    private final Rect scratchRect = new Rect();
    private final Rect tempRect = new Rect();
    private float pinchScale = 1.0f;
    private volatile boolean overlaysSuppressed = false;
    /**
     * Self-reposting edge-scroll loop: each run advances the content by one clamped step and
     * re-hit-tests the last touch, then queues itself again after scrollSpeed ms. It stops when
     * the finger returns inside the band, which clears both flags, or when stopEdgeScroll marks it
     * idle and removes the queued run.
     */
    private final Runnable edgeScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!edgeScrollingTop && !edgeScrollingBottom) {
                return;
            }
            if (!edgeScrollIdle) {
                applyEdgeScrollStep(edgeScrollStep, lastEvent, lastTouchX, lastTouchY);
                uiHandler.postDelayed(edgeScrollTask, scrollSpeed);
            }
        }
    };
    private AbstractGalleryActivity activity;
    private final GestureHandler gestureHandler;
    private final GestureWrapper gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final EdgeScroller edgeScroller;
    private final Handler uiHandler;
    private ListLayout listLayout;
    protected SelectionManager mediaProvider;
    private final CloudTipLayoutController cloudTipLayout;

    /**
     * Builds the gesture, scale and scroll helpers, creates the ListLayout with this view as its
     * owner, and registers with the activity's cloud tip controller so that controller can push
     * tip text back through setCloudTipTextAndState.
     */
    public LocalTimeSlotView(AbstractGalleryActivity activity, LayoutState layoutState,
                             SelectionManager mediaProvider) {
        this.activity = activity;
        gestureHandler = new GestureHandler();
        gestureDetector = new GestureWrapper(activity, gestureHandler);
        // Handles pinches forwarded by onTouchEvent, which passes events here only while more than
        // one pointer is down.
        scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {

            private boolean zoomingOut;
            private float lastSpan;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                pinchScale = detector.getScaleFactor();
                // Only span changes larger than 10 px since the last forwarded change reach the
                // listener; lastSpan starts at 0, so the first call nearly always passes. Example:
                // lastSpan 200 and span 205 is ignored with lastSpan kept, then span 212 is
                // forwarded and lastSpan becomes 212.
                float span = Math.abs(detector.getCurrentSpan() - lastSpan);
                if (span > 10) {
                    lastSpan = detector.getCurrentSpan();
                    if (detector.getScaleFactor() == 1.0f) {
                        return false;
                    }
                    // Factors below 1 mean the fingers moved closer together, reported to the
                    // listener as zoomingOut.
                    zoomingOut = detector.getScaleFactor() < 1.0f;
                    return slotListener.onScale(focusX, focusY, pinchScale, zoomingOut);
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The detector calls onScale only after onScaleBegin has accepted the pinch.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Passes whether the detector still reports a scale in progress, letting the
                // listener tell a completed pinch from an interrupted one.
                slotListener.onScaleEnded(detector.isInProgress());
            }
        });
        edgeScroller = new EdgeScroller(activity);
        uiHandler = new UiHandler(activity.getGlRootView());
        this.listLayout = new ListLayout(this.activity, layoutState, this);
        this.mediaProvider = mediaProvider;

        this.cloudTipLayout = this.activity.getCloudTipController();
        this.cloudTipLayout.setLocalTimeSlotView(this);
    }

    /**
     * Sums local and cloud images, then moves the reserved count from images to videos. This
     * happens only if it does not push images below zero: 10 images, 2 videos and 3 reserved give
     * 7 and 5, while 12 reserved leaves 10 and 2.
     */
    private void updateCounts() {
        imageCount = mediaProvider.getLocalImageCount() + mediaProvider.getCloudImageCount();
        videoCount = mediaProvider.getVideoCount();
        int pendingCount = mediaProvider.getReservedCount();
        if (pendingCount > 0 && imageCount - pendingCount >= 0) {
            imageCount -= pendingCount;
            videoCount += pendingCount;
        }
    }

    private void handleTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        handleTouchAt(event, x, y);
    }

    /**
     * Hit-tests a drag-selection touch after clamping y into the [topEdge, bottomEdge] band, so a
     * finger past an edge still selects the row at that edge while edgeScrollTask moves the
     * content under it.
     */
    private void handleTouchAt(MotionEvent event, int x, int y) {
        scrollSpeed = INITIAL_SCROLL_SPEED;
        int viewportTop = topEdge;
        int viewportBottom = bottomEdge;
        int touchY = y;
        int overEnd = touchY - viewportBottom;
        if (overEnd > 0) {
            // Example: with bottomEdge 1500 and y 1650, overEnd is 150, so ticks come every 2 ms
            // and the row at y 1500 is hit-tested.
            scrollSpeed = overEnd > 100 ? (INITIAL_SCROLL_SPEED - 2) : INITIAL_SCROLL_SPEED;
            touchY = viewportBottom;
        }
        // Measured from the already clamped position
        int overStart = touchY - viewportTop;
        if (overStart < 0) {
            scrollSpeed = overStart < -100 ? (INITIAL_SCROLL_SPEED - 2) : INITIAL_SCROLL_SPEED;
            touchY = viewportTop;
        }
        // findCellAt snaps a touch that lands in a gap or margin to a nearby column, so sliding
        // across a gutter does not lose the selection.
        int[] selection = findCellAt(x, touchY);
        if (!listLayout.isValidSelection(selection) || selection[1] == -1) {
            return;
        }
        // The range is recomputed only when the finger reaches a different position, which keeps
        // repeated move events on one item cheap.
        if (touchEndIndex != selection[1]) {
            touchEndIndex = selection[1];
            updateSelectionRange(event);
        }
    }

    /**
     * For each adapter position in the inclusive range, builds the {slot index, position} pair the
     * layout expects and skips pairs the layout rejects. Items already selected are left alone;
     * the others are toggled through the layout, reported to the listener with the event's device
     * id, and their new state is mirrored into the SelectionManager.
     */
    private void selectItemsInRange(int start, int end, MotionEvent event) {
        for (int i = start; i <= end; i++) {
            int[] selection = new int[2];
            selection[0] = listLayout.findSlotIndexForPosition(i);
            selection[1] = i;
            if (!listLayout.isValidSelection(selection) || selection[1] == -1) {
                continue;
            }
            Path2 path = dataSource.getItemPath(selection[1]);
            if (!dataSource.isItemSelected(path)) {
                boolean selected = listLayout.selectSlotAt(selection);
                slotListener.onSelectItem(selection[1], event.getDeviceId());
                int slotIndex = listLayout.findSlotIndexForPosition(selection[1]);
                mediaProvider.setRangeSelected(slotIndex, selected);
            }
        }
    }

    /**
     * Mirror of selectItemsInRange: only items currently selected are toggled, so positions
     * outside the old range stay untouched.
     */
    private void deselectItemsInRange(int start, int end, MotionEvent event) {
        for (int i = start; i <= end; i++) {
            int[] selection = new int[2];
            selection[0] = listLayout.findSlotIndexForPosition(i);
            selection[1] = i;
            if (!listLayout.isValidSelection(selection) || selection[1] == -1) {
                continue;
            }
            Path2 path = dataSource.getItemPath(selection[1]);
            if (dataSource.isItemSelected(path)) {
                boolean selected = listLayout.selectSlotAt(selection);
                slotListener.onSelectItem(selection[1], event.getDeviceId());

                int slotIndex = listLayout.findSlotIndexForPosition(selection[1]);
                mediaProvider.setRangeSelected(slotIndex, selected);
            }
        }
    }

    /**
     * With a drag-select feature on and a non-empty list of ready drag URIs in selection mode, a
     * finger going down on an item reports that item through onSelectionToggled(path, true, true);
     * in every other case it does nothing.
     */
    private void startDragSelection(MotionEvent event) {
        boolean inSelectionMode = mediaProvider.isSelectionActive();
        boolean isDragSelEnabled = GalleryUtils.isDragSelectEnabled();
        ArrayList<Uri> selectedUris = mediaProvider.getReadyDragUris();
        boolean hasMultipleSelection = (selectedUris != null && selectedUris.size() != 0);
        if (!inSelectionMode || !isDragSelEnabled || !hasMultipleSelection) {
            return;
        }
        int[] selection = listLayout.findPressedSlot(event.getX(), event.getY());
        if (!listLayout.isValidSelection(selection) || selection[1] == -1) {
            return;
        }
        Path2 path = dataSource.getItemPath(selection[1]);
        slotListener.onSelectionToggled(path, true, true);
    }

    /**
     * Called with every new scroll position. By Java precedence the first test reads (desktop flag
     * and position above the margin) or screenTouch. When it holds, the cloud tip text is
     * refreshed, the desktop flag is cleared and the layout refreshed; outside a fling the
     * position and the scroller are also both pulled back by one margin. Apart from that shift the
     * position is returned as given, so callers clamp it before calling.
     */
    private int clampScrollPosition(int newPosition, boolean screenTouch) {
        int offset = (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.cloud_login_margin_24);
        if (GalleryAppImpl.getInstance().isDesktopFlag() && newPosition > offset || screenTouch) {
            int desktopMargin = (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.cloud_login_margin_24);
            if (!flinging) {
                newPosition = (newPosition - desktopMargin);
                edgeScroller.scrollBy(Math.round(0 - desktopMargin), 0, listLayout.getMaxScrollOffset());
            }
            updateCloudTipText(screenTouch);
            GalleryAppImpl.getInstance().setDesktopFlag(false);
            listLayout.refreshLayout();
        }
        // At or past the maximum, the scroller is given a zero-length scrollBy against the current
        // maximum.
        if (newPosition >= listLayout.getMaxScrollOffset()) {
            edgeScroller.scrollBy(0, 0, listLayout.getMaxScrollOffset());
        }
        return newPosition;
    }

    /**
     * Turns the anchor and current positions into an inclusive range and applies only the
     * difference from the previous range. Example: with 3..7 applied and a new range of 5..9,
     * positions 3..4 are deselected and 8..9 selected. On the first update, when the two ends are
     * adjacent only the lower one is passed to selectRangeAt.
     */
    private void updateSelectionRange(MotionEvent event) {
        if (touchStartIndex == -1 || touchEndIndex == -1) {
            return;
        }
        int min = Math.min(touchStartIndex, touchEndIndex);
        int max = Math.max(touchStartIndex, touchEndIndex);
        if (selectedMinIndex == -1 || selectedMaxIndex == -1) {
            if ((max - min) == 1) {
                selectRangeAt(min, min, true, event);
            } else {
                selectRangeAt(min, max, true, event);
            }
        } else {
            if (min > selectedMinIndex) {
                selectRangeAt(selectedMinIndex, min - 1, false, event);
            } else if (min < selectedMinIndex) {
                selectRangeAt(min, selectedMinIndex - 1, true, event);
            }
            if (max > selectedMaxIndex) {
                selectRangeAt(selectedMaxIndex + 1, max, true, event);
            } else if (max < selectedMaxIndex) {
                selectRangeAt(max + 1, selectedMaxIndex, false, event);
            }
        }
        selectedMinIndex = min;
        selectedMaxIndex = max;
    }

    /**
     * Records the finger and starts, updates or stops edge scrolling. Example: topEdge 100 and y
     * 40 give a step of -(60)/6 = -10, later clamped to -5 per tick. While already scrolling in
     * that direction only the step and event change and no new task is queued.
     */
    private void handleEdgeScroll(MotionEvent event) {
        lastTouchX = (int) event.getX();
        lastTouchY = (int) event.getY();
        if (lastTouchY < topEdge) {
            edgeScrollStep = -(topEdge - lastTouchY) / 6;
            lastEvent = event;
            if (edgeScrollingTop) {
                return;
            }
            edgeScrollingTop = true;
        } else if (lastTouchY <= bottomEdge) {
            edgeScrollingBottom = false;
            edgeScrollingTop = false;
            lastTouchX = -1;
            lastTouchY = -1;
            stopEdgeScroll();
            return;
        } else {
            edgeScrollStep = (lastTouchY - bottomEdge) / 6;
            lastEvent = event;
            if (edgeScrollingBottom) {
                return;
            }
            edgeScrollingBottom = true;
        }
        scheduleEdgeScroll();
    }

    /**
     * Draws the cloud tip header with a width of scrollPosition minus the title and tip text
     * sizes. States 4 and 7 add an image and video count line, states 6 and 7 draw only while auto
     * sync is allowed, and every other state draws the tip text alone.
     */
    private void drawCloudTip(GLCanvas canvas) {
        canvas.save(3);
        Rect rect = listLayout.getViewRect();
        Logger.debug(TAG, " |CloudTipLayoutController |mCloudState = " + cloudState + " |mCloudTipsTxt = " + cloudTipText
                + " |bIsFromSetting = " + fromSetting
                + " |mDownloadingProgress = " + cloudTipLayout.getDownloadingProgress() + " |");
        String text;
        int textWidth;
        switch (cloudState) {
            case 4:
                textWidth = scrollPosition -
                        (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.widget_title_text_size) -
                        (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.cloud_tips_text_size);
                text = GalleryAppImpl.getInstance().getResources().getString(R.string.imagenum_tips_updated, imageCount)
                        + GalleryAppImpl.getInstance().getResources().getString(R.string.videonum_tips_updated, videoCount);
                dataSource.drawLoadingText(canvas, rect, textWidth, cloudTipText, text);
                break;
            case 6:
                boolean isAutoSync = GalleryAppImpl.getInstance().getCloudManager().isAutoSyncAllowed();
                if (isAutoSync) {
                    textWidth = scrollPosition -
                            (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.widget_title_text_size) -
                            (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.cloud_tips_text_size);
                    dataSource.drawLoadingText(canvas, rect, textWidth, cloudTipText, null);
                }
                break;
            case 7:
                boolean isSync = GalleryAppImpl.getInstance().getCloudManager().isAutoSyncAllowed();
                if (isSync) {
                    textWidth = scrollPosition -
                            (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.widget_title_text_size) -
                            (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.cloud_tips_text_size);
                    text = GalleryAppImpl.getInstance().getResources().getString(R.string.imagenum_tips_updated,
                            imageCount) + GalleryAppImpl.getInstance().getResources().getString(R.string.videonum_tips_updated, videoCount);
                    dataSource.drawLoadingText(canvas, rect, textWidth, cloudTipText, text);
                }
                break;
            default:
                textWidth = scrollPosition -
                        (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.widget_title_text_size) -
                        (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.cloud_tips_text_size);
                dataSource.drawLoadingText(canvas, rect, textWidth, cloudTipText, null);
                break;
        }
        canvas.restore();
    }

    /**
     * Draws one row slot at its layout bounds, and the result bits come from the renderer; onDraw
     * treats the bit with value 2 as a request for another frame. The order matters: transform
     * first, then the fade animation offset, then the press overlay, then the slot content, all
     * inside one save/restore so no transform leaks to the next slot.
     */
    private int drawItemRow(GLCanvas canvas, int slotIndex, int contentIndex, boolean overScrollActive) {
        canvas.save(3);

        Rect rect = listLayout.getSlotBounds(slotIndex, scratchRect);
        if (talkBackHelper != null) {
            // Keeps the accessibility helper's bounds for this slot in step with where it is drawn
            // this frame.
            talkBackHelper.updateItemBounds(slotIndex, rect);
        }

        if (overScrollActive) {
            // During an overscroll spring the slot gets a matrix from the overscroll effect
            // instead of a plain translation, so slots stretch and bounce relative to their row.
            canvas.multiplyMatrix(pixelScroller.buildLayoutTransform(rect,
                            listLayout.findSlotIndexForPosition(slotIndex),
                            listLayout.getSlotGap(),
                            rect.height()), 0);
        } else {
            canvas.translate(rect.left, rect.top, 0.0f);
        }

        if (animation != null && animation.isAnimating()) {
            animation.drawFrame(canvas, slotIndex, rect);
        }

        // The shrink overlay only applies in selection mode, and only to the slot whose item path
        // matches the overlay's path while its animation runs.
        if (dataSource.isSelectionMode() && itemOverlay != null &&
                dataSource.getItemPath(slotIndex) != null &&
                dataSource.getItemPath(slotIndex).equals(itemOverlay.getPath()) &&
                itemOverlay.isRunning()) {
            itemOverlay.draw(canvas, slotIndex, rect);
        }
        int result = dataSource.renderSlot(canvas, slotIndex, contentIndex,
                rect.right - rect.left, rect.bottom - rect.top);

        canvas.restore();
        return result;
    }

    /**
     * Draws the thumbnail for a visible slot; getSlotRect may return null, in which case nothing
     * is drawn and 0 is returned. While the content is scrolled down, the slot at the label start
     * index skips the overscroll matrix and is only translated.
     */
    private int drawOverlayItem(GLCanvas canvas, int slotIndex, boolean overScrollActive) {
        canvas.save(3);
        activity.getResources().getConfiguration();
        Rect rect = listLayout.getSlotRect(slotIndex);
        boolean expanded = listLayout.isSlotExpanded(slotIndex);

        if (overScrollActive) {
            int itemPosition = listLayout.getSlotPosition(slotIndex);
            int slotHeight = listLayout.getSlotHeight();
            if (rect != null && isCloudIndex(slotIndex) && edgeScroller.getCurrX() > 0) {
                canvas.translate(rect.left, rect.top, 0.0f);
            } else if (rect != null) {
                canvas.multiplyMatrix(pixelScroller.buildLayoutTransform(rect,
                        listLayout.findSlotIndexForPosition(itemPosition), listLayout.getSlotGap(), slotHeight), 0);
            }
        } else if (rect != null) {
            canvas.translate(rect.left, rect.top, 0.0f);
        }
        int result = 0;
        if (rect != null) {
            result = dataSource.renderThumbnail(canvas, slotIndex, rect.right - rect.left,
                    rect.bottom - rect.top, expanded);
        }
        canvas.restore();
        return result;
    }

    /**
     * Drawn in screen coordinates after onDraw has undone the scroll translation, and only when
     * the layout has slots but no groups.
     */
    private void drawFooter(GLCanvas canvas) {
        canvas.save(3);
        Rect rect = listLayout.getViewRect();
        dataSource.drawSettingsContent(canvas, rect, activity);
        canvas.restore();
    }

    /**
     * Drawn instead of the grid when the permission check in onDraw fails.
     */
    private void drawHeaderTop(GLCanvas canvas) {
        canvas.save(3);
        Rect rect = listLayout.getViewRect();
        dataSource.drawEmptyContent(canvas, rect, activity);
        canvas.restore();
    }

    /**
     * In selection mode the title shows selectHint, which setSelectHint can replace; otherwise it
     * shows the app widget title string.
     */
    private void drawTitle(GLCanvas canvas) {
        canvas.save(3);
        Rect rect = listLayout.getViewRect();
        if (mediaProvider.isSelectionActive()) {
            dataSource.drawEmptyText(canvas, rect,
                    scrollPosition - (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.widget_title_text_size),
                    selectHint);
        } else {
            dataSource.drawEmptyText(canvas, rect,
                    scrollPosition - (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.widget_title_text_size),
                    GalleryAppImpl.getInstance().getResources().getString(R.string.appwidget_title));
        }
        canvas.restore();
    }

    /**
     * Ends any drag selection and edge scroll; runs on both ACTION_DOWN and ACTION_UP, so neither
     * can outlive the gesture that started it.
     */
    private void resetTouchState() {
        selectionMode = false;
        touchStartIndex = -1;
        touchEndIndex = -1;
        selectedMinIndex = -1;
        selectedMaxIndex = -1;
        lastTouchX = -1;
        lastTouchY = -1;
        edgeScrollingTop = false;
        edgeScrollingBottom = false;
        stopEdgeScroll();
    }

    /**
     * Runs after every frame with isVisible set to whether another frame was requested. An empty
     * layout resets the cloud tips. When the selection manager's album id differs from the stored
     * album key, the tips and the prompt counter are reset, the key is adopted, and the layout
     * counts as untouched only at scroll 0. The prompt fires only once drawing has settled, with a
     * visible range, outside special mode.
     */
    private void checkCloudPrompt(boolean isVisible) {
        if (null != listLayout.getSlots() && 0 == listLayout.getGroupCount()) {
            GalleryUtils.resetCloudTips();
        }

        // Once anything has been drawn with frames still pending, the prompt may be shown later
        if (-1 != listLayout.getVisibleEnd() && -1 != listLayout.getVisibleStart() && isVisible) {
            promptPending = true;
        }

        boolean emptyLayout = !scrollStarted;

        if (null != mediaProvider && (-1 != mediaProvider.getCurrentAlbumId())
                && mediaProvider.getCurrentAlbumId() != GalleryUtils.getCurrentAlbumKey()) {
            GalleryUtils.resetCloudTips();
            GalleryAppImpl.getInstance().setDisplayRotation(0);
            mediaProvider.setCurrentAlbumId(GalleryUtils.getCurrentAlbumKey());
            emptyLayout = edgeScroller.getCurrX() == 0;
        }

        // The prompt is shown at most twice
        if (promptPending && !isVisible && emptyLayout && -1 != listLayout.getVisibleEnd() && -1 != listLayout.getVisibleStart()
                && !ActivityStateUtils.isSpecialMode(activity)
                && GalleryAppImpl.getInstance().getDisplayRotation() < 2) {
            // Counts the showing before capturing, so the counter check above stops a third
            // showing.
            GalleryAppImpl.getInstance().setDisplayRotation(GalleryAppImpl.getInstance().getDisplayRotation() + 1);
            GalleryUtils.captureScreenCache(activity.getRootLayout().getWidth(), activity.getRootLayout().getHeight());
            activity.hideScreenCache(uiHandler, 0L);
        }
    }

    /**
     * Moves the content by one edge-scroll tick clamped to ±MAX_EDGE_SCROLL_RATE (a step of -10
     * becomes -5), feeds the delta to the overscroll spring, and resets the springs when pinned at
     * either end while pushing outward. It then re-hit-tests the last touch so the selection
     * follows content moving under a still finger.
     */
    private void applyEdgeScrollStep(int amount, MotionEvent lastEvent, int touchX, int touchY) {
        int step = amount > 0 ? Math.min(amount, MAX_EDGE_SCROLL_RATE)
                : Math.max(amount, -MAX_EDGE_SCROLL_RATE);
        int edgeScrollDelta = edgeScroller.scrollBy(Math.round(step), 0, listLayout.getMaxScrollOffset());
        if (scrollState == 0 && edgeScrollDelta != 0) {
            pixelScroller.applyFling(edgeScrollDelta);
        }

        if (edgeScroller.getCurrX() >= listLayout.getMaxScrollOffset() && edgeScrollDelta > 0) {
            pixelScroller.resetSprings();
        }

        if (edgeScroller.getCurrX() <= 0 && edgeScrollDelta < 0) {
            pixelScroller.resetSprings();
        }

        invalidate();
        if (-1 != touchX && -1 != touchY) {
            handleTouchAt(lastEvent, touchX, touchY);
        }
    }

    /**
     * Clamps to [0, max scroll], moves the scroller there so the next onDraw reads the same value,
     * and updates position and listeners at once.
     */
    private void setScrollPosition(int position) {
        targetPosition = position;
        position = Assertions.clamp(position, 0, listLayout.getMaxScrollOffset());
        edgeScroller.settleAt(position);
        updateScrollPosition(position, false);
    }

    /**
     * A downward pull at the top of more than 20 px (delta -25 triggers, -15 does not) while the
     * desktop flag is off turns the flag on and refreshes the layout, which brings in the cloud
     * tip header. Beforehand, when there are items, no sync is running and auto sync is allowed,
     * it starts a cloud fetch.
     */
    private void updateCountsAndScroll(int delta) {
        if (delta < -20 && !GalleryAppImpl.getInstance().isDesktopFlag()) {
            updateCounts();
            boolean syncing = activity.getCloudTipController().getCloudSyncState() == 6;
            boolean autoSyncAllowed = activity.getCloudManager().isAutoSyncAllowed();
            if (imageCount + videoCount > 0 && !syncing && autoSyncAllowed) {
                activity.getCloudManager().fetchCloudMedias(new Runnable() {
                    @Override
                    public void run() {
                        // After the fetch the thumbnail count is read on the thread pool, the sync
                        // itself runs on a separate thread, and the auto-sync URI is notified
                        // through a content resolver update with empty values.
                        activity.getThreadPool().submit(new ThreadPool.Job<Void>() {
                            @Override
                            public Void run(ThreadPool.JobContext jobContext) {
                                int count = activity.getCloudManager().getNeedDownloadThumbnailCount();
                                Logger.warn(TAG, "cloudtest .getNeedDownloadThumbnailCount:" + count);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        CloudUtils.runSyncAllPic((GalleryApp) GalleryAppHolder.getApp(), count, activity);
                                        activity.getCloudManager().tryForceSync();
                                    }
                                }.start();
                                activity.getContentResolver()
                                        .update(CloudUtils.ALBUM_AUTO_SYNC_CHANGED_URI, new ContentValues(), null, null);
                                return null;
                            }
                        });
                    }
                });
            }
            GalleryAppImpl.getInstance().setDesktopFlag(true);
            listLayout.refreshLayout();
        }
    }

    /**
     * Feeds every event to the gesture detector and multi-touch events to the scale detector. It
     * also tracks down, move and up to manage drag selection, the scroll-active callback and the
     * end of a fling. It always returns true so the view keeps receiving the rest of the stream.
     */
    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        pointerCount = event.getPointerCount();

        if (pointerCount > 1) {
            scaleDetector.onTouchEvent(event);
            invalidate();
        }
        if (actionCallback != null) {
            actionCallback.onStart();
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                GLRoot.getInstance().onTouchDown(event);
                if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR)) {
                    if (GalleryUtils.isDragSelectEnabled()) {
                        startDragSelection(event);
                    }
                }
                // Remembers whether the finger landed while the content was still moving; such a
                // touch only stops the scroll, and onSingleTapUp and onLongPress ignore it.
                downInScrolling = !edgeScroller.isScrollFinished(FrameClock.now());
                edgeScroller.abort();
                resetTouchState();

                downX = rawX;
                downY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectionMode) {
                    gestureHandler.onTouchDispatch(event);
                }
                // The first move with both deltas nonzero reports onScrollActive(false) once per
                // gesture; edgeScrolled remembers that so ACTION_UP can report the end.
                if (slotListener != null && !flingStopped) {
                    int deltaX = (int) (downX - rawX);
                    int deltaY = (int) (downY - rawY);
                    if (deltaX != 0 && deltaY != 0 && !edgeScrolled) {
                        edgeScrolled = true;
                        slotListener.onScrollActive(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pixelScroller.resetSprings();
                invalidate();

                resetTouchState();

                // While a fling continues after the finger lifts, the end is left to onDraw's
                // delayed check through flingStopped; otherwise the scroll end is reported here at
                // once.
                int scrollState = (edgeScroller.isFlinging() ? 1 : 0);
                if (slotListener != null && scrollState >= 0) {
                    if (scrollState != 0) {
                        if (scrollState == 1) {
                            flingStopped = true;
                        }
                    } else if (edgeScrolled) {
                        slotListener.onScrollActive(true);
                        edgeScrolled = false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Returns the bounds of item index in target's coordinates: getBoundsOf gives this view's
     * offset inside target, and the scroll is subtracted because item bounds are in content
     * coordinates.
     */
    public Rect getRectRelativeTo(int index, GLView target) {
        Rect rect = new Rect();
        target.getBoundsOf(this, rect);

        Rect base = getItemRect(index);
        base.offset(rect.left - getScrollOffset(), rect.top - getScrollPosition());
        return base;
    }

    /**
     * Cancels edge scrolling in both directions; safe to call when none is queued.
     */
    public void stopEdgeScroll() {
        edgeScrollIdle = true;
        uiHandler.removeCallbacks(edgeScrollTask);
    }

    /**
     * Frame pipeline: advance the scroller and layout animations, clamp the position, detect a
     * fresh arrival at an end to start the overscroll spring, then draw title, tip, rows and
     * overlays under the scroll translation, and finally the footer in screen space. It asks for
     * another frame while anything is animating, and otherwise schedules the fling-end check.
     */
    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
        if (dataSource == null) {
            return;
        }

        // Without the permissions, and unless the activity's result code is 25 or special mode is
        // on, only the empty content is drawn and the scroll state is left as it was.
        if (!CloudHelper.hasPermissions(activity)
                && ((GalleryActivity) activity).getActivityResultCode() != 25
                && !ActivityStateUtils.isSpecialMode(GalleryAppImpl.getInstance().getContext())) {
            drawHeaderTop(canvas);
            return;
        }

        dataSource.prepareDrawing();
        final long now = FrameClock.now();
        // The non-short-circuit | makes listLayout.advanceAnimations run every frame even while
        // the scroller is still moving.
        boolean isAnimating = !edgeScroller.isScrollFinished(now) | listLayout.advanceAnimations(now);
        int oldPosition = scrollOffset;
        int newPosition = edgeScroller.getCurrX();
        if (newPosition < 0) {
            edgeScroller.abort();
            newPosition = 0;
        } else if (newPosition > listLayout.getMaxScrollOffset()) {
            newPosition = listLayout.getMaxScrollOffset();
            edgeScroller.abort();
        }
        updateScrollPosition(newPosition, false);
        boolean overScrollActive;
        if (scrollState == 0) {
            int offset = scrollOffset;
            int maxOffset = listLayout.getMaxScrollOffset();
            // The spring starts only on the frame where the position first lands on 0 or on the
            // maximum. Example: old 300 and new 0 at the top, velocity used as is; at the bottom
            // its sign is flipped.
            if ((oldPosition > 0 && offset == 0) || (oldPosition < maxOffset && offset == maxOffset)) {
                float velocity = edgeScroller.getCurrVelocity();
                if (offset == maxOffset) {
                    velocity = -velocity;
                }
                if (!Float.isNaN(velocity)) {
                    pixelScroller.applyDragOffset(velocity);
                }
            }
            overScrollActive = pixelScroller.isAnimating();
        } else {
            overScrollActive = false;
        }
        boolean needsRedraw = isAnimating | overScrollActive;
        if (animation != null) {
            needsRedraw |= animation.calculate(now);
        }
        if (itemOverlay != null) {
            needsRedraw |= itemOverlay.isRunning();
        }
        canvas.translate(-scrollOffset, -scrollPosition);
        if (!ActivityStateUtils.isSpecialMode(activity)) {
            drawTitle(canvas);
        }
        if (GalleryAppImpl.getInstance().isDesktopFlag()) {
            drawCloudTip(canvas);
        }
        // The header is reported visible every frame once scrollPosition passes the title's top
        // margin, and hidden below it.
        if (scrollPosition > GalleryAppImpl.getInstance().getResources()
                .getDimension(R.dimen.widget_title_margin_top)) {
            slotListener.onHeaderVisibilityChanged(true, scrollPosition);
        } else {
            slotListener.onHeaderVisibilityChanged(false, scrollPosition);
        }
        // Rows are drawn from the last visible index down to the first; the >= 0 test also skips
        // the loop when the layout reports -1 for no visible range.
        for (int slotIndex = listLayout.getVisibleEnd(); slotIndex >= 0
                && slotIndex >= listLayout.getVisibleStart(); slotIndex--) {
            int result = drawItemRow(canvas, slotIndex, 0, overScrollActive);
            if ((result & 2) != 0) {
                needsRedraw = true;
            }
        }
        if (!overlaysSuppressed) {
            for (int slotIndex = listLayout.getFirstVisibleSlot(); slotIndex >= 0
                    && slotIndex <= listLayout.getLastVisibleSlot(); slotIndex++) {
                int result = drawOverlayItem(canvas, slotIndex, overScrollActive);
                if ((result & 2) != 0) {
                    needsRedraw = true;
                }
            }
        }
        canvas.translate(scrollOffset, scrollPosition);
        if (listLayout.getSlots() != null && listLayout.getGroupCount() == 0) {
            drawFooter(canvas);
        } else if (!GalleryAppImpl.getInstance().isDesktopFlag()) {
            GLRoot.getInstance().flush();
        }
        final boolean isEmpty = (listLayout.getGroupCount() == 0);
        // The empty-state callback goes through uiHandler instead of being called from inside the
        // draw pass.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (slotListener != null) {
                    slotListener.onEmptyStateChanged(isEmpty);
                    Logger.debug(TAG, " |onEmptyPic |isEmptyPic = " + isEmpty + " |");
                }
            }
        });
        if (needsRedraw) {
            invalidate();
        } else if (flingStopped) {
            // After a fling outlasted the touch, the end of scrolling is reported 100 ms after a
            // frame that needed no redraw, and flingStopped and edgeScrolled are then cleared.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!!edgeScroller.isScrollFinished(now)) {
                        slotListener.onScrollActive(true);
                        edgeScrolled = false;
                        flingStopped = false;
                    }
                }
            }, EDGE_SCROLL_SAMPLE_DELAY);
        }
        checkCloudPrompt(needsRedraw);
    }

    public int getItemWidth() {
        return listLayout.getSlotWidth();
    }

    public void abortScroll() {
        if (edgeScroller != null) {
            edgeScroller.abort();
        }
    }

    public List<SlotLayout> getSlots() {
        return listLayout.getSlots();
    }

    /**
     * The slot at index was drawn with its thumbnail: TalkBack learns where it is.
     */
    public void markSlotRendered(int index) {
        if (talkBackHelper != null) {
            talkBackHelper.updateItemBounds(index, getItemRect(index));
        }
    }

    public TimeScale getDisplayMode() {
        return listLayout.getZoomMode();
    }

    /**
     * Skips work when the position is unchanged unless force is set; force also makes
     * clampScrollPosition treat the change as a screen touch. The stored value is whatever
     * clampScrollPosition returns.
     */
    public void updateScrollPosition(int newPosition, boolean force) {
        Logger.debug(TAG, " |updateScrollPosition |position = " + newPosition + " |force = " + force + " |");
        if (!force && newPosition == scrollPosition) {
            return;
        }
        int position = clampScrollPosition(newPosition, force);
        scrollPosition = position;
        listLayout.setScrollPosition(position);
        notifyScrollPosition(position);
    }

    public int getFirstVisibleIndex() {
        return listLayout.getVisibleEnd();
    }

    public int getLastIndex() {
        return listLayout.getLastVisibleSlot();
    }

    public int getFirstIndex() {
        return listLayout.getFirstVisibleSlot();
    }

    /**
     * Only refreshes the counts while the cloud header is shown, since drawCloudTip is the part
     * that displays them.
     */
    public void updateCountsIfCloud() {
        if (GalleryAppImpl.getInstance().isDesktopFlag()) {
            updateCounts();
        }
    }

    public int getLastVisibleIndex() {
        return listLayout.getVisibleStart();
    }

    /**
     * Picks the tip text and state from the network and auto-sync settings: no network gives state
     * 3, auto sync off gives state 1, otherwise state 0 with the updated text. The network check
     * comes first, so without a network the auto-sync state is not shown. isCloudStateChanged is
     * only logged here.
     */
    public void updateCloudTipText(boolean isCloudStateChanged) {
        boolean autoSyncAllowedWithNet = GalleryAppImpl.getInstance().getCloudManager().isAutoSyncAllowedWithNet();
        boolean netConnected = CloudUtils.isNetConnected(activity);
        boolean autoSyncAllowed = GalleryAppImpl.getInstance().getCloudManager().isAutoSyncAllowed();
        cloudState = 0;
        cloudTipText = GalleryAppImpl.getInstance().getResources().getString(R.string.cloud_tips_updated);
        if (!netConnected) {
            cloudTipText = GalleryAppImpl.getInstance().getResources().getString(R.string.cloud_tips_no_net);
            cloudState = 3;
        } else if (!autoSyncAllowed) {
            cloudTipText = GalleryAppImpl.getInstance().getResources().getString(R.string.cloud_auto_sync_setting_summary);
            cloudState = 1;
        }
        Logger.debug(TAG, " |CloudTipLayoutController |initCloudTipsTxt |netConnected = " + netConnected +
                " |autoSyncAllowedWithNet = " + autoSyncAllowedWithNet + " |autoSyncAllowed = " + autoSyncAllowed +
                " |mCloudTipsTxt = " + cloudTipText + " |mCloudState = " + cloudState +
                " |force = " + isCloudStateChanged + " |");
    }

    /**
     * False when no layout exists; otherwise compares against the layout's label start index.
     */
    public boolean isCloudIndex(int index) {
        return listLayout != null && index == listLayout.getLabelStartIndex();
    }

    /**
     * Reports the renderer's cloud-connected flag, and false while no renderer is set.
     */
    public boolean isInSelectMode() {
        return null != dataSource && dataSource.isCloudConnected();
    }

    /**
     * Scrolls by the smallest amount that brings the item fully into view, keeping the offset if
     * it already fits. Example: offset 1000, height 800 and bounds 1700..1900 give 1900 - 800 =
     * 1100. An item taller than the view leaves the offset unchanged.
     */
    public void scrollToItem(int position, boolean immediate) {
        int index;
        if (immediate) {
            index = position;
            focusPosition = index;
        } else {
            index = focusPosition != -1 ? focusPosition : position;
        }
        Rect bounds = listLayout.getSlotBounds(index, scratchRect);
        int offset = scrollPosition;
        int height = getHeight();
        int bottomBound = offset + height;
        int boundsTop = bounds.top;
        if (height >= bounds.bottom - boundsTop) {
            if (boundsTop < offset) {
                offset = boundsTop;
            } else {
                int boundsBottom = bounds.bottom;
                if (boundsBottom > bottomBound) {
                    offset = boundsBottom - height;
                }
            }
        }
        setScrollPosition(offset);
    }

    /**
     * Maps progress out of total onto the scroll range in long arithmetic. Example: 30 of 120 with
     * a maximum of 4000 gives 1000. Negative progress, progress above total and a zero total are
     * ignored. toIntExact throws if the result does not fit an int, and that is caught and logged.
     */
    public void setScrollProgress(long progress, long total) {
        if (progress < 0 || progress > total || total == 0) {
            return;
        }
        long dragOffset = listLayout.getMaxScrollOffset();
        long drag = progress * dragOffset / total;
        if (dragOffset >= drag) {
            try {
                int max = Math.toIntExact(drag);
                edgeScroller.settleAt(max);
                invalidate();
            } catch (Exception e) {
                Logger.warn(TAG, "Exception : " + e);
            }
        }
    }

    public void setTimeLimit(long newTimeLimit) {
        timeLimit = newTimeLimit;
    }

    /**
     * In day or month mode, with a scroll range and no cloud header, reports the new position with
     * a timestamp. The timestamp starts as the date of the item at getLastVisibleIndex, -1 when no
     * path is found. A missing media object ends the call without notifying.
     */
    protected void notifyScrollPosition(int newPosition) {
        boolean desktop = GalleryAppImpl.getInstance().isDesktopFlag();
        int limit = listLayout.getMaxScrollOffset();
        if (limit <= 0 || desktop) {
            return;
        }
        if (listLayout.isDayMode() || listLayout.isMonthMode()) {
            long time = -1;
            int yearFirstIdx = getFirstIndex();
            int yearFirstSlot = getLastIndex();
            if (yearFirstIdx >= 0) {
                int selectionIndex = getLastVisibleIndex();
                Path2 path = dataSource.getItemPath(selectionIndex);
                if (path != null) {
                    MediaObject mediaObject = path.getObject();
                    if (mediaObject == null) {
                        Logger.error(TAG, "onScrollPositionChanged media null");
                        return;
                    }
                    time = ((MediaItem) mediaObject).getDateInMs();
                    // With a time limit, a probe position is derived from the scroll fraction:
                    // limit 600, position 500 and range 2000 give 150, so the probe is 500 + 150 +
                    // the label width. Visible slots after the first are then searched for the one
                    // containing the probe, and its item's date replaces the timestamp.
                    if (timeLimit > 0) {
                        long position = newPosition;
                        long targetTime = timeLimit * position / limit;
                        long targetPosition = position + targetTime + getTimeLabelWidth();
                        if (targetTime >= 0 && targetTime <= timeLimit
                                && !listLayout.containsItem(yearFirstIdx, targetPosition)) {
                            while (++yearFirstIdx <= yearFirstSlot) {
                                if (listLayout.containsItem(yearFirstIdx, targetPosition)) {
                                    int slotPosition = listLayout.getSlotPosition(yearFirstIdx);
                                    if (slotPosition != -1) {
                                        Path2 slotPath = dataSource.getItemPath(slotPosition);
                                        if (slotPath != null) {
                                            MediaObject slotMedia = slotPath.getObject();
                                            if (slotMedia != null) {
                                                time = ((MediaItem) slotMedia).getDateInMs();
                                                Logger.debug(TAG, " |onScrollPositionChanged |path = " + slotPath + " |time = " + time + " |--2");
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            slotListener.onScrollPositionChanged(newPosition, limit, time);
            Logger.debug(TAG, " |onScrollPositionChanged |newPosition = " + newPosition + " |limit = " + limit +
                    " |time = " + time + " |");
        }
    }

    /**
     * Children are not supported; slots are drawn directly on the canvas.
     */
    @Override
    public void addComponent(GLView view) {
        throw new UnsupportedOperationException();
    }

    /**
     * Routes the activity's motion events into this view's gesture detector, then refreshes the
     * counts if the cloud header is up.
     */
    public void onAttach() {
        activity.setMotionListener(gestureDetector);
        // Update new counts
        updateCountsIfCloud();
    }

    public void setRequested(boolean requestFocus) {
        if (listLayout != null) {
            listLayout.setAllSelectionMode(requestFocus);
        }
    }

    /**
     * Ignores ranges that start below 0 or end at or past the group count, so a drag beyond the
     * data does nothing. forceTouchEvent chooses selecting (true) or deselecting (false).
     */
    public void selectRangeAt(int start, int end, boolean forceTouchEvent, MotionEvent event) {
        if (start < 0 || end >= listLayout.getGroupCount()) {
            return;
        }
        if (forceTouchEvent) {
            selectItemsInRange(start, end, event);
        } else {
            deselectItemsInRange(start, end, event);
        }
    }

    /**
     * Jumps so the item sits near the top: the first row scrolls to 0, month and year modes use
     * the top minus the press offset, and day mode leaves one slot height of context in landscape
     * or three in portrait. Example: portrait, slot height 300 and top 2000 give 1100.
     */
    public void scrollToMediaIndex(int slotIndex) {
        savedScrollPosition = edgeScroller.getCurrX();
        int num = listLayout.getGroupCount();
        if (slotIndex < 0 || slotIndex >= num) {
            return;
        }
        Rect bounds = listLayout.getSlotBounds(slotIndex, scratchRect);
        int position = (bounds.top + bounds.bottom - getHeight()) / 2;
        if (slotIndex < listLayout.getColumnCount()) {
            position = 0;
        } else if (getDisplayMode() == TimeScale.MONTH ||
                getDisplayMode() == TimeScale.YEAR) {
            position = bounds.top - listLayout.getPressOffset();
        } else {
            if (activity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                position = bounds.top - listLayout.getSlotHeight();
            } else {
                position = bounds.top - listLayout.getSlotHeight() * 3;
            }
        }

        int maxScroll = listLayout.getMaxScrollOffset();
        setScrollPosition(position);
        Logger.debug(TAG, " |setScrollPosition |position = " + position + " |center index = " + slotIndex + " |");
        // If the target was past the range, setScrollPosition has clamped it. The view then
        // scrolls to two slot heights below the top of the first visible slot, which
        // setScrollPosition also clamps.
        if (maxScroll < position) {
            int visibleStart = listLayout.getVisibleStart();
            bounds = listLayout.getSlotBounds(visibleStart, scratchRect);
            setScrollPosition(bounds.top + listLayout.getSlotHeight() * 2);
        }
    }

    /**
     * Lets the cloud tip controller push text and state directly; invalidate makes the next frame
     * draw them.
     */
    public void setCloudTipTextAndState(String summary, int state, boolean fromSetting) {
        cloudTipText = summary;
        cloudState = state;
        this.fromSetting = fromSetting;
        invalidate();
    }

    public void setSlotListener(TimeSlotListener listener) {
        slotListener = listener;
    }

    public void setHeaderFlag(boolean headerPlaceholder) {
        headerVisible = headerPlaceholder;
    }

    /**
     * Stores the ratio and forced-layout flag here and passes all four values to the layout's zoom
     * mode.
     */
    public void setColumnLayout(TimeScale timeScale, boolean forceLayout,
                                boolean animate, float ratioPlaceholder) {
        cloudTipRatio = ratioPlaceholder;
        groupedLayout = forceLayout;
        if (listLayout != null) {
            listLayout.setZoomMode(timeScale, forceLayout, animate, ratioPlaceholder);
        }
    }

    public void setSelectHint(String text) {
        selectHint = text;
    }

    public void setClipRect(Rect bounds) {
        if (listLayout != null) {
            listLayout.setViewBounds(bounds);
        }
    }

    public SlotOverlay getHighlightDrawer() {
        return bottomDecorator;
    }

    /**
     * Replaces the layout data, runs any pending scroll once, then re-applies the current position
     * so it is clamped to the new range. Example: a maximum shrinking from 5000 to 3000 with
     * position 4000 moves to 3000.
     */
    public boolean refreshFromAdapter(int count, List<ItemSource.ItemInfo> units,
                                      TimeScale timeSpan) {
        boolean hasChanged =
                listLayout.setData(count, units, timeSpan);
        if (pendingScroll != -1) {
            scrollToMediaIndex(pendingScroll);
            pendingScroll = -1;
        }
        setScrollPosition(scrollPosition);
        return hasChanged;
    }

    public int getPressedRow() {
        return listLayout != null ? listLayout.getPressedRow() : 0;
    }

    /**
     * The renderer also becomes the layout's callback; passing null clears the renderer here but
     * leaves the layout's callback as it was.
     */
    public void setDataSource(LocalTimeAlbumSlotRenderer source) {
        dataSource = source;
        if (source == null || listLayout == null) {
            return;
        }
        listLayout.setCallback(dataSource);
    }

    public int getTimeLabelWidth() {
        return listLayout.getTimeLabelWidth();
    }

    public void setAlbumSource(LayoutState layoutSpec) {
        listLayout.setLayoutSpec(layoutSpec);
    }

    public Path2 getSelectedMedia() {
        return selectedMedia;
    }

    public void setPendingScroll(int index) {
        pendingScroll = index;
    }

    public int getScrollPositionValue() {
        return listLayout.getScrollPosition();
    }

    /**
     * Anchors both ends and the applied range at one position, so the first updateSelectionRange
     * only adds or removes positions around it.
     */
    public void startSelectionAt(int index) {
        selectionMode = true;
        touchStartIndex = index;
        touchEndIndex = index;
        selectedMinIndex = index;
        selectedMaxIndex = index;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setTalkBackHelper(TalkBackViewHelper talkBackHelper) {
        this.talkBackHelper = talkBackHelper;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    /**
     * Sets the column count by orientation and the left margin used by findCellAt. topEdge becomes
     * 0 in multi-window mode. bottomEdge sits 1.5 slot heights above the given bottom: bottom 2000
     * with slot height 200 gives 1700, so auto-scroll starts before the finger reaches the last
     * row.
     */
    public void setScrollEdges(int top, int bottom, boolean landscape) {
        Resources resources;
        int columnsRes;
        if (landscape) {
            resources = GalleryAppImpl.getInstance().getResources();
            columnsRes = R.integer.local_time_album_cols_land;
        } else {
            resources = GalleryAppImpl.getInstance().getResources();
            columnsRes = R.integer.local_time_album_cols_port;
        }
        columnCount = resources.getInteger(columnsRes);
        leftMargin = GalleryAppImpl.getInstance().getResources()
                .getDimension(R.dimen.local_time_album_margin_left_land);
        topEdge = activity.isInMultiWindowMode() ? 0 : top;
        bottomEdge = bottom - (int) (listLayout.getSlotHeight() * 1.5);
    }

    public int getGroupCount() {
        return listLayout.getGroupCount();
    }

    @Override
    protected void onDetachFromRoot() {
        // The activity's layout is reset before the base class detaches the view.
        if (activity != null) {
            activity.resetLayout();
        }
        super.onDetachFromRoot();
    }

    /**
     * Falls back when the point hits no item: column centres at leftMargin + width × (k + 0.5) +
     * gap × k are probed left to right along y. The last valid hit is kept, and the search stops
     * at the first centre right of x or the first miss. Example: margin 0, width 100 and gap 10
     * give centres 50, 160 and 270, so x 200 picks the third column. If no column hits, the
     * original invalid cell is returned.
     */
    public int[] findCellAt(float x, float y) {
        int[] cell = listLayout.findPressedSlot(x, y);
        if (!listLayout.isValidSelection(cell) || cell[1] == -1) {
            float offsetX = 0;

            while (columnCount > offsetX) {
                float col = leftMargin + listLayout.getSlotWidth() * (0.5f + offsetX) + listLayout.getSlotGap()
                        * (offsetX);
                int[] c2 = listLayout.findPressedSlot(col, y);

                if (listLayout.isValidSelection(c2) && c2[1] != -1) {
                    if (col > x) {
                        cell = c2;
                        break;
                    }
                    offsetX++;
                    cell = c2;
                } else {
                    break;
                }
            }
        }
        return cell;
    }

    /**
     * Starts edge scrolling only when idle; removing callbacks before posting keeps a single
     * queued run.
     */
    public void scheduleEdgeScroll() {
        if (edgeScrollIdle) {
            edgeScrollIdle = false;
            uiHandler.removeCallbacks(edgeScrollTask);
            uiHandler.post(edgeScrollTask);
        }
    }

    /**
     * Only reacts to real size changes. The middle of the visible range is taken before the layout
     * is resized, then scrolled back into view, or to a pending focus position if one exists.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) {
            return;
        }
        int centerIndex = (listLayout.getVisibleStart() + listLayout.getVisibleEnd()) / 2;
        int width = right - left;
        int height = bottom - top;
        listLayout.setViewSize(width, height);
        scrollToItem(centerIndex, false);
        if (scrollState == 0) {
            pixelScroller.setCellSize(width, height);
        }
    }

    /**
     * Returns {-1, -1} while there is no layout; otherwise the layout's slot pair for the point.
     */
    public int[] getCellAt(float x, float y) {
        int[] info = new int[]{-1, -1};
        return listLayout != null ? listLayout.findPressedSlot(x, y) : info;
    }

    /**
     * Replaces any running fade; invalidate is skipped when there are no groups to draw.
     */
    public void startFadeAnimation() {
        animation = new FadeAnimation();
        animation.start();
        if (listLayout.getGroupCount() != 0) {
            invalidate();
        }
    }

    public Rect getItemRect(int slotIndex) {
        return listLayout.getSlotBounds(slotIndex, scratchRect);
    }

    /**
     * Replaces both overlays. The item overlay always starts its 150 ms shrink, while the bottom
     * overlay animates only when animate is true.
     */
    public void setSelectedMedia(Path2 path, boolean animate) {
        selectedMedia = path;
        itemOverlay = createItemOverlay(path);
        bottomDecorator = createBottomOverlay(path, animate);
    }

    /**
     * The tapped item shrinks a little and springs back to its size.
     */
    private SlotOverlay createItemOverlay(Path2 path) {
        SlotOverlay overlay = new SlotOverlay(path) {
            @Override
            public void draw(GLCanvas canvas, int index, Rect rect) {
                // Scale runs from 0.92 at progress 0 back to 1.0 at progress 1; translating to the
                // centre and back makes the slot shrink around its middle instead of its corner.
                float scale = 1.0f - 0.08f * (1.0f - progress);
                float cx = rect.width() / 2.0f;
                float cy = rect.height() / 2.0f;
                canvas.translate(cx, cy);
                canvas.scale(scale, scale, 1.0f);
                canvas.translate(-cx, -cy);
            }
        };
        overlay.setDuration(150);
        overlay.start();
        return overlay;
    }

    /**
     * While selecting, the item just checked fades a light cover out over its slot; without
     * animate it shows nothing.
     */
    private SlotOverlay createBottomOverlay(Path2 path, boolean animate) {
        SlotOverlay overlay = new SlotOverlay(path) {
            @Override
            public void draw(GLCanvas canvas, int index, Rect rect) {
                // Alpha falls from 64 at progress 0 to 0 at the end; at progress 0.5 it is 32.
                canvas.fillRect(0, 0, rect.width(), rect.height(),
                        Color.argb((int) (0x40 * (1.0f - progress)), 0xff, 0xff, 0xff));
            }
        };
        if (animate) {
            overlay.setDuration(200);
            overlay.start();
        }
        return overlay;
    }

    /**
     * Listener for the wrapped gesture detector. Its scale callbacks only log or defer to the base
     * class, while pinch zoom that reaches the listener runs through the detector built in the
     * constructor. Methods run on the thread that delivers motion events and take the GL root lock
     * around changes to the layout or selection.
     */
    private class GestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener
            implements GestureDetector.OnGestureListener {
        /**
         * Pairs each onPressStart with at most one onPressCancel, so a press is cancelled once
         * even if tap, fling, scroll and long press all arrive.
         */
        private boolean showPressActive;

        private void cancelShowPress(boolean invalidate) {
            if (!showPressActive) {
                return;
            }
            showPressActive = false;
            slotListener.onPressCancel(invalidate);
        }

        /**
         * While edge scrolling, hit testing is left to edgeScrollTask so one touch position is not
         * applied twice per event.
         */
        public void onTouchDispatch(MotionEvent event) {
            if (!edgeScrollingTop && !edgeScrollingBottom) {
                LocalTimeSlotView.this.handleTouch(event);
            }
            handleEdgeScroll(event);
            invalidate();
        }

        /**
         * Returning false leaves the down event to the other callbacks.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // The scroll position grows as the finger moves up, so the vertical velocity is
            // negated for the scroller; with nothing to scroll no fling starts. The flinging flag
            // is read by clampScrollPosition and cleared by the next onScroll.
            flinging = true;
            cancelShowPress(false);
            int from = listLayout.getMaxScrollOffset();
            if (from == 0) {
                return false;
            }
            edgeScroller.fling((int) -velocityY, 0, from);
            if (actionCallback != null) {
                actionCallback.onStop();
            }
            invalidate();
            return true;
        }

        /**
         * Long press is refused in picker mode, when the finger stopped a running scroll, and on a
         * pad in free mode outside desk, split and freeform windows. Otherwise it acts only in day
         * mode, entering selection if needed and starting drag selection or a drag.
         */
        @Override
        public void onLongPress(MotionEvent event) {
            boolean isOn = ActivityStateUtils.isDeskMode(activity);
            cancelShowPress(true);
            if (activity != null && activity.isPickerMode() || downInScrolling
                    || (ActivityStateUtils.isFreePadMode(activity)
                    && !ActivityStateUtils.isDeskMode(activity)
                    && !GalleryUtils.isMultiWindowSplit(activity)
                    && !GalleryUtils.isFreeformWindow(activity))) {
                Logger.debug(TAG, "mDownInScrolling : " + downInScrolling +
                        " isThirdAppCall : " + (null != activity && activity.isPickerMode()) +
                        " isdeskMode : " + ActivityStateUtils.isDeskMode(activity) +
                        " ismultiMode : " + GalleryUtils.isMultiWindowSplit(activity) +
                        " isFreeWindow : " + GalleryUtils.isFreeformWindow(activity) +
                        " isLideMode : " + ActivityStateUtils.isSlideMode(activity) +
                        " isAppStreamMdoe : " + ActivityStateUtils.isAppStreamMode(activity) +
                        " isCliOn : " + ActivityStateUtils.isSpecialMode(GalleryAppImpl.getInstance().getContext()));
                return;
            }

            // The early return for other display modes still runs unlockRendering through the
            // finally block.
            lockRendering();
            try {
                if (LocalTimeSlotView.this.getDisplayMode() != TimeScale.DAY) {
                    return;
                }
                int[] selection = listLayout.findPressedSlot(event.getX(), event.getY());
                boolean notifySelection = false;
                if (!dataSource.isSelectionMode()
                        && listLayout.isValidSelection(selection) && selection[1] != -1) {
                    GalleryUtils.setLongPress(activity, true);
                    mediaProvider.reenterSelectionMode();
                    notifySelection = true;
                }
                if (dataSource.isSelectionMode() &&
                        listLayout.isValidSelection(selection) && selection[1] != -1) {
                    Path2 mediaItem = dataSource.getItemPath(selection[1]);
                    // notifySelection is true after the first block only if selection was entered
                    // there, and this flips it. updateEditMode therefore runs when exactly one of
                    // the two blocks acted.
                    notifySelection = !notifySelection;
                    boolean hasMultipleSelection = mediaProvider.getSelectedItemCount() > 0;
                    if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR) && isOn) {
                        boolean isDragSelEnabled = GalleryUtils.isDragSelectEnabled();
                        if (isDragSelEnabled) {
                            if (null != mediaItem) {
                                if (!dataSource.isItemSelected(mediaItem)) {
                                    listLayout.selectSlotAt(selection);
                                    slotListener.onSelectItem(selection[1], event.getDeviceId());
                                    setSelectedMedia(mediaItem, false);
                                }
                                slotListener.onSelectionToggled(mediaItem, true, true);
                            }
                        } else {
                            startSelectionAt(selection[1]);
                            if (null != mediaItem && !dataSource.isItemSelected(mediaItem)) {
                                listLayout.selectSlotAt(selection);
                                slotListener.onSelectItem(selection[1], event.getDeviceId());
                                setSelectedMedia(mediaItem, false);
                            }
                        }
                    } else if (FeatureFlags.isEnabled(FeatureFlags.Feature.DRAGANDDROP) &&
                            hasMultipleSelection && mediaProvider.isSelected(mediaItem)) {
                        slotListener.onDragStart(selection[1]);
                    } else {
                        startSelectionAt(selection[1]);
                        if (null != mediaItem && !dataSource.isItemSelected(mediaItem)) {
                            boolean isSelected = listLayout.selectSlotAt(selection);
                            slotListener.onSelectItem(selection[1], event.getDeviceId());
                            setSelectedMedia(mediaItem, false);
                            mediaProvider.setRangeSelected(selection[1], isSelected);
                        }
                    }
                }
                if (activity != null && notifySelection) {
                    activity.updateEditMode(mediaProvider);
                }
            } finally {
                unlockRendering();
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Logger.debug(TAG, "|WF23|onScale|focusX = " + detector.getFocusX() +
                    "|focusY = " + detector.getFocusY() + "|scaleFactor = " +
                    detector.getScaleFactor() + "|");
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Pinch zoom is refused while the renderer is in selection mode.
            if (dataSource.isSelectionMode()) {
                return false;
            }
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll hides the screen cache once and also tells checkCloudPrompt the
            // layout was touched.
            if (!scrollStarted) {
                activity.hideScreenCache(null, 0L);
                scrollStarted = true;
            }

            // During drag selection the finger selects rather than scrolls, so the gesture is
            // consumed without moving.
            if (LocalTimeSlotView.this.selectionMode) {
                return true;
            }
            LocalTimeSlotView.this.wasEdgeShown = LocalTimeSlotView.this.listLayout
                .isDayMode();
            LocalTimeSlotView.this.savedScrollPosition = -1;

            LocalTimeSlotView.this.headerVisible = false;
            LocalTimeSlotView.this.flinging = false;
            cancelShowPress(false);

            // In the renderer's selection mode the scroll has no drag-distance limit. The static
            // scrollBackEnabled flag decides whether the springs reset at the ends, and a
            // pull-down at the top can still bring in the cloud header.
            if (dataSource.isSelectionMode()) {
                int delta = edgeScroller.scrollBy(Math.round(distanceY), 0, listLayout.getMaxScrollOffset());
                if (scrollState == 0 && delta != 0) {
                    pixelScroller.applyFling(delta);
                }
                if (!AbstractGalleryActivity.scrollBackEnabled) {
                    if (edgeScroller.getCurrX() <= 0 && delta < 0) {
                        updateCountsAndScroll(delta);
                    }
                } else {
                    if (edgeScroller.getCurrX() >= listLayout.getMaxScrollOffset() && delta > 0) {
                        pixelScroller.resetSprings();
                    }
                    if (edgeScroller.getCurrX() <= 0 && delta < 0) {
                        updateCountsAndScroll(delta);
                        pixelScroller.resetSprings();
                    }
                }
            } else {
                // Normal scroll: when edgeScroller.clampDelta of the total drag since the down
                // point exceeds 100 px, the event is consumed without moving. Reaching the bottom
                // clears the cloud header, and pulling down at the top can bring it in.
                int deltaY = Math.round(e2.getY() - e1.getY());
                if (edgeScroller.clampDelta(deltaY, 0, listLayout.getMaxScrollOffset()) > SCROLL_ACCELERATION_THRESHOLD) {
                    return true;
                }
                int delta = edgeScroller.scrollBy(Math.round(distanceY), 0, listLayout.getMaxScrollOffset());
                if (scrollState == 0 && delta != 0) {
                    pixelScroller.applyFling(delta);
                }
                if (edgeScroller.getCurrX() >= listLayout.getMaxScrollOffset() && delta > 0) {
                    pixelScroller.resetSprings();
                    if (GalleryAppImpl.getInstance().isDesktopFlag()) {
                        GalleryAppImpl.getInstance().setDesktopFlag(false);
                        listLayout.refreshLayout();
                    }
                }
                if (edgeScroller.getCurrX() <= 0 && delta < 0) {
                    updateCountsAndScroll(delta);
                    pixelScroller.resetSprings();
                }
            }
            invalidate();
            return true;
        }

        /**
         * Reports the press once per gesture under the GL root's render lock; touches outside any
         * slot start no press.
         */
        @Override
        public void onShowPress(MotionEvent event) {
            InteractionLock lock = LocalTimeSlotView.this.getGLRoot();
            lock.lockRenderThread();
            try {
                if (showPressActive) {
                    return;
                }
                int[] selection = listLayout.findPressedSlot(event.getX(), event.getY());
                if (!listLayout.isValidSelection(selection)) {
                    return;
                }
                int index = selection[1];
                showPressActive = true;
                slotListener.onPressStart(index);
            } finally {
                lock.unlockRenderThread();
            }
        }

        /**
         * A tap that only stopped a scroll does nothing else. In month or year mode outside
         * selection, a tap on an item yields onItemAction(1, position) after the lock is released.
         * In day mode or selection mode it toggles the item and reports it. Taps outside slots
         * report an empty-area tap when there are no groups, or in selection mode the label index
         * under the point.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            boolean result = false;
            cancelShowPress(false);
            if (downInScrolling) {
                return true;
            }
            int[] selection = listLayout.findPressedSlot(event.getX(), event.getY());
            lockRendering();
            try {
                if (listLayout.isValidSelection(selection)) {
                    if (LocalTimeSlotView.this.getDisplayMode() != TimeScale.DAY && !dataSource.isSelectionMode()) {
                        result = true;
                    } else {
                        Path2 mediaItem = dataSource.getItemPath(selection[1]);
                        if (dataSource.isSelectionMode()) {
                            boolean selected = listLayout.selectSlotAt(selection);
                            int slotIndex = listLayout.findSlotIndexForPosition(selection[1]);
                            mediaProvider.setRangeSelected(slotIndex, selected);
                        }
                        slotListener.onSelectItem(selection[1], event.getDeviceId());
                        if (dataSource.isSelectionMode()) {
                            if (null != mediaItem) {
                                boolean selected = dataSource.isItemSelected(mediaItem);
                                // The bottom overlay is animated only when the item ends up
                                // unselected after the toggle.
                                setSelectedMedia(mediaItem, !selected);
                                if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR)) {
                                    boolean isOn = ActivityStateUtils.isDeskMode(activity);
                                    boolean isDragSelEnabled = GalleryUtils.isDragSelectEnabled();
                                    if (isOn && isDragSelEnabled) {
                                        slotListener.onSelectionToggled(mediaItem, false, selected);
                                    }
                                }
                            }
                        }
                    }
                } else if (!dataSource.isSelectionMode()) {
                    if (listLayout.getSlots() != null && listLayout.getGroupCount() == 0) {
                        slotListener.onEmptyAreaTapped((int) event.getX(), (int) event.getY());
                    }
                } else {
                    int labelIndex = listLayout.getItemAt(event.getX(), event.getY());
                    if (labelIndex != -1) {
                        slotListener.onIndexTapped(labelIndex);
                    }
                }
            } finally {
                unlockRendering();
            }
            if (result) {
                slotListener.onItemAction(1, selection[1]);
            }
            return true;
        }

    }

    /**
     * Mutable metrics in pixels and column counts, given to ListLayout in the constructor and
     * through setAlbumSource; sizes, gaps, columns and label sizes start at -1, paddings at 0.
     */
    public static class LayoutState {
        public int slotWidth = -1;
        public int slotHeight = -1;
        public int paddingLeft = 0;
        public int paddingRight = 0;
        public int spacing = 0;
        public int startX = -1;
        public int startY = -1;
        public int slotGap = -1;
        public int landDayColumns = -1;
        public int portDayColumns = -1;
        public int landMonthColumns = -1;
        public int portMonthColumns = -1;
        public int landYearColumns = -1;
        public int portYearColumns = -1;
        public int monthSlotGap = -1;
        public int yearSlotGap = -1;
        public int monthPaddingLeft = 0;
        public int monthPaddingRight = 0;
        public int yearPaddingLeft = 0;
        public int yearPaddingRight = 0;
        public int timeLabelWidth = -1;
        public int timeLabelHeight = -1;
        public int bottomLabelHeight = -1;
    }

    /**
     * Pushes each slot 128 units along z at the start and eases it back to 0 as progress reaches
     * 1.
     */
    public static class FadeAnimation extends TimedAnimation {
        @Override
        public void drawFrame(GLCanvas canvas, int x, Rect r) {
            canvas.translate(0.0f, 0.0f, (1.0f - progress) * 128.0f);
        }
    }

    /**
     * Base for the 1500 ms decelerating animations; ScrollAnimator feeds progress from 0 to 1 and
     * drawItemRow calls drawFrame for each slot while it runs.
     */
    public static abstract class TimedAnimation extends ScrollAnimator {
        protected float progress = 0.0f;

        public TimedAnimation() {
            setInterpolator(new DecelerateInterpolator(4.0f));
            setDuration(1500);
        }

        @Override
        protected void setProgress(float progress) {
            this.progress = progress;
        }

        public abstract void drawFrame(GLCanvas canvas, int x, Rect r);
    }

    /**
     * Listener with empty callbacks; onScale returns false, so pinches are not consumed.
     */
    public static class NoOpTimeSlotListener implements TimeSlotListener {
        @Override
        public void onItemAction(int actionType, int slotIndex) {
        }

        @Override
        public void onDragStart(int slotIndex) {
        }

        @Override
        public void onSelectionToggled(Path2 path, boolean forLongTap, boolean selectionStarted) {
        }

        @Override
        public boolean onScale(float focusX, float focusY, float scale, boolean isScaleUp) {
            return false;
        }

        @Override
        public void onSelectItem(int position, int sourceType) {
        }

        @Override
        public void onPressStart(int pressedIndex) {
        }

        @Override
        public void onScaleEnded(boolean isScaleEnded) {
        }

        @Override
        public void onPressCancel(boolean isLongPress) {
        }

        @Override
        public void onIndexTapped(int flags) {
        }

        @Override
        public void onHeaderVisibilityChanged(boolean add, int flags) {
        }

        @Override
        public void onEmptyStateChanged(boolean isEmptyState) {
        }

        @Override
        public void onScrollActive(boolean forceTransition) {
        }

        @Override
        public void onEmptyAreaTapped(int x, int y) {
        }

        @Override
        public void onScrollPositionChanged(int newPosition, int limit, long time) {
        }
    }

    /**
     * Receives every user-level event from the view; the view calls it without null checks in
     * several places, so an instance must be installed.
     */
    public interface TimeSlotListener {

        /**
         * sourceType receives the motion event's device id.
         */
        void onSelectItem(int position, int sourceType);

        void onPressStart(int pressedIndex);

        void onScaleEnded(boolean isScaleEnded);

        void onPressCancel(boolean isLongPress);

        boolean onScale(float focusX, float focusY, float scale, boolean isScaleUp);

        void onIndexTapped(int flags);

        /**
         * The second argument receives the current scrollPosition each frame.
         */
        void onHeaderVisibilityChanged(boolean add, int flags);

        void onEmptyStateChanged(boolean isEmptyState);

        /**
         * Called with false when a drag starts and true once scrolling, or a fling after the
         * touch, has ended.
         */
        void onScrollActive(boolean transition);

        void onEmptyAreaTapped(int x, int y);

        /**
         * time is -1 when no item date could be found.
         */
        void onScrollPositionChanged(int newPosition, int limit, long time);

        void onDragStart(int slotIndex);

        void onSelectionToggled(Path2 path, boolean forLongTap, boolean selectionStarted);

        /**
         * The view sends actionType 1 when an item is tapped in month or year mode outside
         * selection.
         */
        void onItemAction(int actionType, int slotIndex);
    }
}
