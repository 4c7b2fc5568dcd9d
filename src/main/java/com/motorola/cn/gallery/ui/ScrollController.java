/*
 * Keeps the 21 slot sizes (slot plus 10 as the array index) and the current photo's on-screen
 * centre and scale. Every box rectangle is derived from those by layout, which getPosition,
 * hitTest, getImageAtEdges and moveBox run before reading rects. Gestures (scrollPage, scaleBy)
 * write the position directly and stop any move. Animated moves go through startAnimation, which
 * records start and end; advanceAnimation then eases between them each frame. Each change ends in
 * listener.onInvalidate so the view redraws.
 */
package com.motorola.cn.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;

import app.group.GalleryUtils;

/**
 * Positions of the photo page's boxes: slot 0 is the current photo (zoomed and panned by the
 * user), slots -10..10 its neighbours laid left and right of it at their fitting scale. Moves
 * (snap back, slide to the centre, fling, zoom) animate over a short time; advanceAnimation steps
 * them each frame.
 */
public class ScrollController {
    /**
     * Filmstrip thumbnails are THUMB_SIZE squares, THUMB_PADDING apart and raised that far from
     * the bottom edge.
     */
    public static final int THUMB_SIZE = 160;
    public static final int THUMB_PADDING = 10;

    /**
     * Bit flags, OR-ed together by getImageAtEdges.
     */
    public static final int IMAGE_AT_LEFT_EDGE = 1;
    public static final int IMAGE_AT_RIGHT_EDGE = 2;
    public static final int IMAGE_AT_TOP_EDGE = 4;
    public static final int IMAGE_AT_BOTTOM_EDGE = 8;

    /**
     * The kind is only reported by getActiveAnimation; advanceAnimation steps every kind with the
     * same 300 ms curve.
     */
    public static final int ANIM_NONE = 0;
    public static final int ANIM_SNAPBACK = 1;
    public static final int ANIM_SLIDE = 2;
    public static final int ANIM_FLING = 3;
    public static final int ANIM_ZOOM = 4;

    /**
     * Slots -10..10 are stored at slot + 10, so index 10 is always the current photo.
     */
    private static final int BOX_COUNT = 21;
    /**
     * GAP is the pixel space between boxes. FILM_SCALE shrinks the fitting scale in film mode and
     * is the pinch floor with extra range. A fling travels velocity times FLING_FRACTION, e.g.
     * 2000 px/s moves 500 px.
     */
    private static final int GAP = 40;
    private static final float FILM_SCALE = 0.7f;
    private static final long ANIMATION_TIME = 300;
    private static final float FLING_FRACTION = 0.25f;

    public interface Listener {
        void onInvalidate();

        boolean isTransitionPending();

        void onPull(int target, int current);

        boolean isTouchDown();

        void onRelease(int target1, int target2);
    }

    private final Context context;
    private final Listener listener;
    private final PhotoView.Size[] sizes = new PhotoView.Size[BOX_COUNT];
    private final Rect[] rects = new Rect[BOX_COUNT];
    private int viewWidth;
    private int viewHeight;
    private final Rect cameraRect = new Rect();
    private boolean filmMode;
    private boolean extraScalingRange;
    private boolean locked;
    private boolean paused;
    /**
     * The slot ids from the previous moveBox, used to find where the new current photo was before.
     */
    private int[] lastIds;

    // Centre of the current box on screen, and its scale.
    private float currentX;
    private float currentY;
    private float scale;

    /**
     * End points of the running move, captured by startAnimation and interpolated by
     * advanceAnimation.
     */
    private int animation = ANIM_NONE;
    private long animationStart;
    private float fromX;
    private float fromY;
    private float fromScale;
    private float toX;
    private float toY;
    private float toScale;

    public ScrollController(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // Allocated once: setSize, moveBox and layout change these objects in place.
        for (int i = 0; i < BOX_COUNT; i++) {
            sizes[i] = new PhotoView.Size();
            rects[i] = new Rect();
        }
    }

    public void init() {
        resetToFullView();
    }

    public void setViewSize(int width, int height) {
        // An unchanged size returns here, so a repeated call does not undo the user's zoom.
        if (width == viewWidth && height == viewHeight) {
            return;
        }
        viewWidth = width;
        viewHeight = height;
        resetToFullView();
    }

    public void setCameraRect(Rect rect) {
        cameraRect.set(rect);
    }

    public void setFilmMode(boolean enabled) {
        if (filmMode == enabled) {
            return;
        }
        filmMode = enabled;
        // fitScale depends on filmMode, so the photo animates, centred, to the new fitting scale.
        startAnimation(viewWidth / 2f, viewHeight / 2f, getMinimalScale(), ANIM_ZOOM);
    }

    public void setExtraScalingRange(boolean enabled) {
        extraScalingRange = enabled;
        // Dropping the extra range while idle pulls a scale outside the normal range back into it.
        if (!enabled && !isBusy()) {
            snapback();
        }
    }

    public void setScrollLocked(boolean lock) {
        locked = lock;
    }

    public boolean isLocked() {
        return locked;
    }

    // ---- sizes ----

    public void setImageSize(int index, PhotoView.Size size, Rect cRect) {
        if (cRect != null) {
            cameraRect.set(cRect);
        }
        updateImageSize(index, size);
    }

    public void updateImageSize(int index, PhotoView.Size size) {
        setSize(index, size.width, size.height, false);
    }

    public void setImageSizeNow(int index, PhotoView.Size size) {
        setSize(index, size.width, size.height, true);
    }

    public void setCurrentImageSize(int width, int height) {
        setSize(0, width, height, false);
    }

    private void setSize(int index, int width, int height, boolean now) {
        // Indices outside the 21 slots are ignored.
        if (index < -10 || index > 10) {
            return;
        }
        PhotoView.Size s = sizes[index + 10];
        if (s.width == width && s.height == height) {
            return;
        }
        // Read before the new size is stored, because getMinimalScale reads sizes[10].
        boolean wasMinimal = isAtMinimalScale();
        float oldWidth = s.width;
        s.width = width;
        s.height = height;
        if (index == 0) {
            // Keeping the ratio needs both widths known. E.g. a 1000 px wide image at scale 2
            // replaced by a 4000 px version gets scale 0.5, still 2000 px on screen.
            if (wasMinimal || oldWidth <= 0 || width <= 0) {
                scale = getMinimalScale();
            } else {
                // Keeps the shown size when the same image arrives at another resolution.
                scale = scale * oldWidth / width;
            }
            // Stops a running move so the new scale shows at once instead of being overwritten by
            // the next frame.
            if (now) {
                animation = ANIM_NONE;
            }
        }
        listener.onInvalidate();
    }

    public int getImageWidth() {
        return sizes[10].width;
    }

    public int getImageHeight() {
        return sizes[10].height;
    }

    public float getImageScale() {
        return scale;
    }

    // ---- layout ----

    private float fitScale(PhotoView.Size size) {
        // Unknown sizes give scale 1 rather than dividing by zero.
        if (size.width <= 0 || size.height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return 1f;
        }
        // E.g. a 1080x1920 view and a 4000x3000 image give min(0.27, 0.64) = 0.27, or 0.189 in
        // film mode.
        float s = Math.min((float) viewWidth / size.width, (float) viewHeight / size.height);
        return filmMode ? s * FILM_SCALE : s;
    }

    public float getMinimalScale() {
        return fitScale(sizes[10]);
    }

    /** The debug screen's zoom-in maximum (in tenths, as the double-tap ratio) times the fitting scale. */
    private float getMaximalScale() {
        // Never below 2: a ratio of 40 with fitting scale 0.27 gives 1.08, so 2 is used.
        return Math.max(getMinimalScale() * GalleryUtils.getZoomInMaxRatio(context) / 10f, 2f);
    }

    public boolean isAtMinimalScale() {
        // The 0.1% margin lets float error left by animations still count as fitting.
        return scale <= getMinimalScale() * 1.001f;
    }

    /**
     * The box of slot index (-10..10) on screen.
     */
    public Rect getPosition(int index) {
        layout();
        return rects[index + 10];
    }

    private void layout() {
        PhotoView.Size cur = sizes[10];
        int w = Math.round(cur.width * scale);
        int h = Math.round(cur.height * scale);
        Rect r0 = rects[10];
        // Only left and top are set here; right and bottom follow from the scaled size.
        r0.set(Math.round(currentX - w / 2f), Math.round(currentY - h / 2f), 0, 0);
        r0.right = r0.left + w;
        r0.bottom = r0.top + h;
        int right = r0.right;
        for (int i = 11; i < BOX_COUNT; i++) {
            int bw = boxWidth(i);
            int bh = boxHeight(i);
            // Boxes to the right are chained from the previous right edge. The extra space is half
            // the neighbour's spare view width less half the current box's. With a 1080 px view, a
            // full-width current box and a 600 px neighbour, that is 240 - 0, so the neighbour
            // lands centred once slid in. All neighbours are centred on viewHeight / 2, whatever
            // currentY is.
            int left = right + GAP + Math.max(0, (viewWidth - bw) / 2 - Math.max(0, (viewWidth - w) / 2));
            rects[i].set(left, viewHeight / 2 - bh / 2, left + bw, viewHeight / 2 - bh / 2 + bh);
            right = rects[i].right;
        }
        int left = r0.left;
        // Mirror of the loop above, chaining leftwards from the current box's left edge.
        for (int i = 9; i >= 0; i--) {
            int bw = boxWidth(i);
            int bh = boxHeight(i);
            int r = left - GAP - Math.max(0, (viewWidth - bw) / 2 - Math.max(0, (viewWidth - w) / 2));
            rects[i].set(r - bw, viewHeight / 2 - bh / 2, r, viewHeight / 2 - bh / 2 + bh);
            left = rects[i].left;
        }
    }

    private int boxWidth(int i) {
        return Math.round(sizes[i].width * fitScale(sizes[i]));
    }

    private int boxHeight(int i) {
        return Math.round(sizes[i].height * fitScale(sizes[i]));
    }

    /**
     * The filmstrip thumbnail of slot index, in a row along the bottom centred on slot 0.
     */
    public Rect getFilmstripPosition(int index) {
        // With a 1080 px view, slot 0 spans 460..620 and slot 1 starts at 630.
        int left = viewWidth / 2 - THUMB_SIZE / 2 + index * (THUMB_SIZE + THUMB_PADDING);
        int top = viewHeight - THUMB_SIZE - THUMB_PADDING;
        return new Rect(left, top, left + THUMB_SIZE, top + THUMB_SIZE);
    }

    /**
     * The slot between left and right (exclusive ends as the photo view gives them) whose box
     * holds the point, or Integer.MAX_VALUE.
     */
    public int hitTest(int x, int y, int left, int right) {
        layout();
        // The range is clamped to the stored slots; the lowest matching slot wins.
        for (int i = Math.max(left, -10); i <= Math.min(right, 10); i++) {
            if (rects[i + 10].contains(x, y)) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Which edges of the current photo lie inside (or on) the view's edges.
     */
    public int getImageAtEdges() {
        layout();
        Rect r = rects[10];
        int edges = 0;
        // An edge counts when the photo reaches it or stops short of it, so a fitting photo
        // reports all four.
        if (r.left >= 0) {
            edges |= IMAGE_AT_LEFT_EDGE;
        }
        if (r.right <= viewWidth) {
            edges |= IMAGE_AT_RIGHT_EDGE;
        }
        if (r.top >= 0) {
            edges |= IMAGE_AT_TOP_EDGE;
        }
        if (r.bottom <= viewHeight) {
            edges |= IMAGE_AT_BOTTOM_EDGE;
        }
        return edges;
    }

    public boolean isCenter() {
        // Within 1 px of the view centre and not moving.
        return animation == ANIM_NONE && Math.abs(currentX - viewWidth / 2f) < 1f
                && Math.abs(currentY - viewHeight / 2f) < 1f;
    }

    public boolean isScrolling() {
        // Also true at rest off the target position, e.g. after a drag that has not snapped back
        // yet.
        return animation != ANIM_NONE || Math.abs(currentX - targetX(currentX, scale)) >= 1f;
    }

    public boolean isBusy() {
        return animation != ANIM_NONE;
    }

    public int getActiveAnimation() {
        return animation;
    }

    // ---- moves ----

    /**
     * The photo view laid its slots out again (the model moved). pos holds an id for each slot;
     * a photo that was already shown keeps its place, so sliding to it starts from where it was.
     */
    public void moveBox(int[] pos, boolean hasPrev, boolean hasNext, boolean isCamera, PhotoView.Size[] boxes) {
        float oldCenterX = currentX;
        int movedFrom = 0;
        // layout runs before the new sizes are copied, so it measures the old positions. If the
        // new current id sat in slot 1 centred at 1660 px, currentX becomes 1660 and a later
        // startSlide animates it to the centre. An id not found leaves movedFrom 0 and the
        // position unchanged.
        if (lastIds != null && pos[10] != lastIds[10]) {
            layout();
            for (int i = 0; i < BOX_COUNT; i++) {
                if (lastIds[i] == pos[10]) {
                    movedFrom = i - 10;
                    oldCenterX = rects[i].exactCenterX();
                    break;
                }
            }
        }
        // A copy, so later changes to the caller's array cannot alter this record.
        lastIds = pos.clone();
        for (int i = 0; i < BOX_COUNT; i++) {
            // A null entry keeps the slot's previous size.
            if (boxes[i] != null) {
                sizes[i].width = boxes[i].width;
                sizes[i].height = boxes[i].height;
            }
        }
        scale = getMinimalScale();
        if (movedFrom != 0) {
            currentX = oldCenterX;
            currentY = viewHeight / 2f;
        }
        listener.onInvalidate();
    }

    public void startSlide() {
        startAnimation(viewWidth / 2f, viewHeight / 2f, getMinimalScale(), ANIM_SLIDE);
    }

    public void resetToFullView() {
        animation = ANIM_NONE;
        scale = getMinimalScale();
        currentX = viewWidth / 2f;
        currentY = viewHeight / 2f;
        listener.onInvalidate();
    }

    /**
     * Moves the photos by dx, dy: across the strip at the fitting scale, panning when zoomed.
     */
    public void scrollPage(int dx, int dy) {
        // No move while locked or before the view has a size.
        if (locked || viewWidth == 0) {
            return;
        }
        animation = ANIM_NONE;
        // Horizontal drags always move the strip; vertical ones pan only a zoomed photo, clamped
        // so it still covers the view.
        currentX += dx;
        if (!isAtMinimalScale()) {
            currentY = clampY(currentY + dy, scale);
        }
        listener.onInvalidate();
    }

    public boolean fling(int velocityX, int velocityY) {
        if (isAtMinimalScale()) {
            return false;
        }
        float x = clampX(currentX + velocityX * FLING_FRACTION, scale);
        float y = clampY(currentY + velocityY * FLING_FRACTION, scale);
        startAnimation(x, y, scale, ANIM_FLING);
        return true;
    }

    public void beginScale(float focusX, float focusY) {
        animation = ANIM_NONE;
    }

    /**
     * Scales about the focus; answers -1 below the fitting scale, 1 above the largest, else 0.
     */
    public int scaleBy(float s, float focusX, float focusY) {
        float min = getMinimalScale();
        float max = getMaximalScale();
        // The extra range allows pinching to 0.7 of fitting and 1.4 times the maximum. The return
        // value compares against the normal limits, so that overshoot is still reported.
        float lower = extraScalingRange ? min * FILM_SCALE : min;
        float upper = extraScalingRange ? max * 1.4f : max;
        float wanted = scale * s;
        float newScale = Math.max(lower, Math.min(upper, wanted));
        float ratio = newScale / scale;
        // Keeps the point under the focus fixed: focus 500, centre 540 and ratio 2 give a centre
        // of 580.
        currentX = focusX - (focusX - currentX) * ratio;
        currentY = focusY - (focusY - currentY) * ratio;
        scale = newScale;
        listener.onInvalidate();
        return wanted < min ? -1 : (wanted > max ? 1 : 0);
    }

    /**
     * Zooms about (x, y) to the given scale, kept within the scale range and the view.
     */
    public void zoomIn(float x, float y, float targetScale) {
        // The scale is clamped to the normal range, and the end point is clamped so a zoomed photo
        // covers the view.
        float s = Math.max(getMinimalScale(), Math.min(getMaximalScale(), targetScale));
        float ratio = s / scale;
        float cx = x - (x - currentX) * ratio;
        float cy = y - (y - currentY) * ratio;
        startAnimation(clampX(cx, s), clampY(cy, s), s, ANIM_ZOOM);
    }

    /**
     * Zooms in as zoomIn, for an image of the given size shown at currentScale.
     */
    public void zoomInWithSize(float x, float y, float targetScale, float currentScale, int width, int height) {
        // The size is set first so the clamps inside zoomIn use the new width; the scale is then
        // overridden by currentScale.
        setCurrentImageSize(width, height);
        scale = currentScale;
        zoomIn(x, y, targetScale);
    }

    /**
     * Zooms so the photo fills the view (a clipped, cropped photo shows without borders).
     */
    public void zoomToClip() {
        PhotoView.Size size = sizes[10];
        if (size.width <= 0 || size.height <= 0) {
            return;
        }
        // The larger ratio fills the view: 1080x1920 with 4000x3000 gives 0.64, cropping the
        // sides.
        float s = Math.max((float) viewWidth / size.width, (float) viewHeight / size.height);
        startAnimation(viewWidth / 2f, viewHeight / 2f, Math.min(s, getMaximalScale()), ANIM_ZOOM);
    }

    public void endScale() {
        snapback();
    }

    /**
     * Brings the current photo back within its bounds: the fitting scale centred, or a zoomed
     * photo covering the view.
     */
    public void snapback() {
        // While a finger is down nothing snaps back, unless a transition is pending.
        if (listener.isTouchDown() && !listener.isTransitionPending()) {
            return;
        }
        float s = Math.max(getMinimalScale(), Math.min(getMaximalScale(), scale));
        startAnimation(targetX(currentX, s), clampY(currentY, s), s, ANIM_SNAPBACK);
    }

    private float targetX(float x, float s) {
        // At fitting scale the photo returns to the horizontal centre; zoomed, it only moves back
        // to cover the view.
        return s <= getMinimalScale() * 1.001f ? viewWidth / 2f : clampX(x, s);
    }

    private float clampX(float x, float s) {
        float half = sizes[10].width * s / 2f;
        // A photo no wider than the view is centred. Otherwise, with view 1080 and half-width
        // 1000, x stays within 80..1000.
        if (half * 2 <= viewWidth) {
            return viewWidth / 2f;
        }
        return Math.max(viewWidth - half, Math.min(half, x));
    }

    private float clampY(float y, float s) {
        float half = sizes[10].height * s / 2f;
        if (half * 2 <= viewHeight) {
            return viewHeight / 2f;
        }
        return Math.max(viewHeight - half, Math.min(half, y));
    }

    private void startAnimation(float x, float y, float s, int kind) {
        // Nothing to move: clearing the kind makes isBusy false at once.
        if (x == currentX && y == currentY && s == scale) {
            animation = ANIM_NONE;
            return;
        }
        fromX = currentX;
        fromY = currentY;
        fromScale = scale;
        toX = x;
        toY = y;
        toScale = s;
        animation = kind;
        animationStart = SystemClock.uptimeMillis();
        listener.onInvalidate();
    }

    /**
     * Steps the running move to the current time.
     */
    public void advanceAnimation() {
        if (animation == ANIM_NONE) {
            return;
        }
        // When paused, t jumps to 1 and the move ends. The ease-out curve gives f = 0.75 at t =
        // 0.5.
        float t = paused ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_TIME);
        float f = 1f - (1f - t) * (1f - t);
        currentX = fromX + (toX - fromX) * f;
        currentY = fromY + (toY - fromY) * f;
        scale = fromScale + (toScale - fromScale) * f;
        if (t >= 1f) {
            animation = ANIM_NONE;
        }
        listener.onInvalidate();
    }

    public void pause() {
        paused = true;
        // Finishes any running move at its end point, since advanceAnimation forces t to 1 while
        // paused.
        advanceAnimation();
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        // Stops a move where it is, without reaching its target.
        animation = ANIM_NONE;
    }
}
