/*
 * Holds one sticker bitmap placed on screen by a Matrix and lets touch gestures drag, scale,
 * rotate and mirror it. Within this class each matrix change goes through translate, scale or
 * rotate, and each of them calls refresh. refresh maps the bitmap's four corners and center into
 * screen space and moves the four handle rectangles to match. draw then paints the bitmap from
 * those same mapped points and, when the sticker is selected, a frame and the handles. The owning
 * view feeds the event stream to onTouch, and setScalable must be set before a down event for the
 * gesture to scale and rotate rather than drag.
 */
package sticker.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.motorola.cn.gallery.R;

import imaging.BitmapUtils;
import geometry.MatrixUtils;

public class StickerItem {


    private Context context;
    private Bitmap bitmap;
    private Bitmap flippedBitmap;
    /**
     * Stored by reference, not copied, so translate, scale and rotate also change the Matrix the
     * caller passed in and the one getMatrix returns.
     */
    private Matrix matrix;
    /**
     * Scratch matrix that only tests a proposed scale against minSize before the real matrix is
     * changed.
     */
    private Matrix tempMatrix = new Matrix();
    /**
     * Screen position of the last handled down or move event; drag deltas and the scale and
     * rotation of a handle gesture are all measured from it.
     */
    private PointF lastTouch = new PointF();
    private PointF startTouch = new PointF();

    // 0: idle, 1: dragging, 3: scaling and rotating
    protected int mode;
    private boolean selected;
    private boolean flipped;
    private boolean scalable;
    private String categoryId;
    private String stickerId;
    private String stickerIcon;
    /**
     * originalPoints are in bitmap space and mappedPoints holds them after the matrix, as refresh
     * computes them; indices 0 to 7 are the four corners and 8 to 9 the center.
     */
    private float[] mappedPoints;
    private float[] originalPoints;
    /**
     * Bitmap-space rectangle (0, 0, width, height); no method here updates it after construction,
     * so it does not follow the matrix.
     */
    private RectF bounds;
    private PointF endTouch = new PointF();
    private PointF currentTouch = new PointF();
    /**
     * Smallest on-screen width or height, in pixels, that a scale gesture may shrink the sticker
     * to.
     */
    private final int minSize = 60;
    private PointF center;
    private int width;
    private int height;

    /**
     * Each handle has an icon and a screen-space hit rectangle centered 30 px diagonally outside
     * one mapped corner: delete at top-left, copy at top-right, rotate at bottom-right and mirror
     * at bottom-left.
     */
    private Bitmap deleteIcon;
    private RectF deleteBounds;

    private Bitmap copyIcon;
    private RectF copyBounds;

    private Bitmap mirrorIcon;
    private RectF mirrorBounds;

    private Bitmap rotateIcon;
    private RectF rotateBounds;

    private Rect clipBounds;

    public StickerItem(Context context, Bitmap bitmap, Matrix matrix) {
        this.context = context;
        this.matrix = matrix;
        tempMatrix.reset();
        tempMatrix.set(this.matrix);

        this.bitmap = bitmap;
        width = (int) this.bitmap.getWidth();
        height = (int) this.bitmap.getHeight();
        center = new PointF();

        // Corners (top-left, top-right, bottom-right, bottom-left) followed by the center
        originalPoints = new float[]{0, 0, this.bitmap.getWidth(), 0, this.bitmap.getWidth(), this.bitmap.getHeight(), 0, this.bitmap.getHeight(), this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2};
        mappedPoints = originalPoints.clone();

        deleteIcon = BitmapUtils.decodeResource(context, R.drawable.filtershow_sticker_delete);
        // These first rectangles sit around the untransformed corners only to take the icon's
        // size; the refresh at the end of the constructor moves them onto the mapped corners.
        deleteBounds = new RectF(0 - deleteIcon.getWidth() / 2 - 30, 0 - deleteIcon.getHeight() / 2 - 30, deleteIcon.getWidth() / 2 - 30, deleteIcon.getHeight() / 2 - 30);

        copyIcon = BitmapUtils.decodeResource(context, R.drawable.filtershow_sticker_copy);
        copyBounds = new RectF(width + 30 - copyIcon.getWidth() / 2, 0 - copyIcon.getHeight() / 2 - 30, width + 30 + copyIcon.getWidth() / 2, copyIcon.getHeight() / 2 - 30);

        mirrorIcon = BitmapUtils.decodeResource(context, R.drawable.filtershow_sticker_mirror);
        mirrorBounds = new RectF(0 - mirrorIcon.getWidth() / 2 - 30, height + 30 - mirrorIcon.getHeight() / 2, mirrorIcon.getWidth() / 2 - 30, height + 30 + mirrorIcon.getHeight() / 2);

        rotateIcon = BitmapUtils.decodeResource(context, R.drawable.filtershow_sticker_rotate);
        rotateBounds = new RectF(width + 30 - rotateIcon.getWidth() / 2, height + 30 - rotateIcon.getHeight() / 2, width + 30 + rotateIcon.getWidth() / 2, height + 30 + rotateIcon.getHeight() / 2);

        bounds = new RectF(0, 0, width, height);
        refresh();
    }

    public void setFlippedBitmap(Bitmap flippedBitmap) {
        this.flippedBitmap = flippedBitmap;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        refresh();
    }


    /**
     * Must run after every matrix change, because it recomputes the mapped corners and center and
     * the handle rectangles that hit tests and draw rely on. The center it stores is the pivot for
     * the next scale or rotate.
     */
    private void refresh() {

        matrix.mapPoints(mappedPoints, originalPoints);
        center.set(mappedPoints[8], mappedPoints[9]);
        updateDeleteBounds();
        updateCopyBounds();
        updateMirrorBounds();
        updateRotateBounds();

    }

    /**
     * Moves the rectangle so the icon's center sits 30 px left of and above the mapped top-left
     * corner, keeping its width and height. Example: a corner at (100, 100) and a 40 px icon give
     * left = 100 - 20 - 30 = 50 and top = 50.
     */
    private void updateDeleteBounds() {
        if (deleteBounds != null) {
            float left = mappedPoints[0] - deleteIcon.getWidth() / 2 - 30;
            float top = mappedPoints[1] - deleteIcon.getHeight() / 2 - 30;
            deleteBounds.set(left, top, left + deleteBounds.width(), top + deleteBounds.height());

        }
    }

    /**
     * Works like the delete handle but is anchored 30 px right of and above the mapped top-right
     * corner (indices 2 and 3).
     */
    private void updateCopyBounds() {
        if (copyBounds != null) {
            float left = mappedPoints[2] - copyIcon.getWidth() / 2 + 30;
            float top = mappedPoints[3] - copyIcon.getHeight() / 2 - 30;
            copyBounds.set(left, top, left + copyBounds.width(), top + copyBounds.height());
        }
    }

    /**
     * Anchored 30 px left of and below the mapped bottom-left corner (indices 6 and 7).
     */
    private void updateMirrorBounds() {
        if (mirrorBounds != null) {
            float left = mappedPoints[6] - mirrorIcon.getWidth() / 2 - 30;
            float top = mappedPoints[7] - mirrorIcon.getHeight() / 2 + 30;
            mirrorBounds.set(left, top, left + mirrorBounds.width(), top + mirrorBounds.height());

        }
    }

    /**
     * Anchored 30 px right of and below the mapped bottom-right corner (indices 4 and 5).
     */
    private void updateRotateBounds() {
        if (rotateBounds != null) {
            float left = mappedPoints[4] - rotateIcon.getWidth() / 2 + 30;
            float top = mappedPoints[5] - rotateIcon.getHeight() / 2 + 30;
            rotateBounds.set(left, top, left + rotateBounds.width(), top + rotateBounds.height());
        }
    }


    public float distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x, dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * save and restore undo the clip set for this sticker, so it does not limit the next one. The
     * frame uses the same 30 px offsets as the handles, so it joins the four icon centers. The
     * offsets are in screen space and do not turn with the sticker.
     */
    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        if (clipBounds != null) {
            canvas.clipRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
        }
        Bitmap bitmap = this.bitmap;
        // The mirrored bitmap is drawn through the same matrix, so flipping does not move the
        // sticker.
        if (flipped && flippedBitmap != null)
            bitmap = flippedBitmap;
        canvas.drawBitmap(bitmap, matrix, paint);

        if (selected) {

            canvas.drawLine(mappedPoints[0] - 30, mappedPoints[1] - 30, mappedPoints[2] + 30, mappedPoints[3] - 30, paint);
            canvas.drawLine(mappedPoints[2] + 30, mappedPoints[3] - 30, mappedPoints[4] + 30, mappedPoints[5] + 30, paint);
            canvas.drawLine(mappedPoints[4] + 30, mappedPoints[5] + 30, mappedPoints[6] - 30, mappedPoints[7] + 30, paint);
            canvas.drawLine(mappedPoints[6] - 30, mappedPoints[7] + 30, mappedPoints[0] - 30, mappedPoints[1] - 30, paint);

            canvas.drawBitmap(deleteIcon, mappedPoints[0] - deleteIcon.getWidth() / 2 - 30, mappedPoints[1] - deleteIcon.getHeight() / 2 - 30, paint);
            canvas.drawBitmap(copyIcon, mappedPoints[2] - copyIcon.getWidth() / 2 + 30, mappedPoints[3] - copyIcon.getHeight() / 2 - 30, paint);
            canvas.drawBitmap(mirrorIcon, mappedPoints[6] - mirrorIcon.getWidth() / 2 - 30, mappedPoints[7] - mirrorIcon.getHeight() / 2 + 30, paint);
            canvas.drawBitmap(rotateIcon, mappedPoints[4] - rotateIcon.getWidth() / 2 + 30, mappedPoints[5] - rotateIcon.getHeight() / 2 + 30, paint);

        }
        canvas.restore();
    }


    public String getCategoryId() {
        return categoryId;
    }

    public RectF getCopyBounds() {
        return copyBounds;
    }

    public RectF getDeleteBounds() {
        return deleteBounds;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public RectF getMirrorBounds() {
        return mirrorBounds;
    }

    public RectF getRotateBounds() {
        return rotateBounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    public String getStickerIcon() {
        return stickerIcon;
    }

    public String getStickerId() {
        return stickerId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getFlippedBitmap() {
        return flippedBitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Toggles mirroring. The first time it turns on with no mirrored bitmap, it builds one by
     * drawing the bitmap through a horizontal scale of -1 about its center into a new bitmap of
     * the same size and config. Turning it off keeps that copy for later.
     */
    public void flip() {
        flipped = !flipped;
        if (flipped && flippedBitmap == null && bitmap != null) {
            flippedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(flippedBitmap);
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            canvas.drawBitmap(bitmap, matrix, null);
        }

    }


    /**
     * A down only picks the mode. Each accepted event then stores its position in lastTouch, so
     * the next move is measured from it. Up clears the state through reset. Other actions, such as
     * a second pointer going down, return without touching lastTouch.
     */
    public void onTouch(MotionEvent event) {
        int action = event.getAction();
        // Masking drops the pointer index bits, so multi-touch actions compare against the plain
        // action codes.
        int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                if (scalable) {
                    mode = 3;
                } else {
                    mode = 1;
                }
                break;

            case MotionEvent.ACTION_UP:
                reset();
                return;

            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // Dragging moves the sticker by the finger's motion since the last event;
                    // going from (100, 200) to (110, 195) translates by (10, -5).
                    float dx = (event.getX() - lastTouch.x);
                    float dy = (event.getY() - lastTouch.y);
                    translate(dx, dy);
                } else {
                    if (!scalable) {
                        return;
                    }
                    currentTouch.set(event.getX(), event.getY());
                    // The scale factor is the ratio of the finger's distance from the sticker
                    // center now to its distance at the last event: 100 px then 120 px gives 1.2,
                    // so dragging the handle outward enlarges the sticker about its center.
                    double baseDistance = Math.sqrt(Math.pow((lastTouch.x - center.x), 2) + Math.pow((lastTouch.y - center.y), 2));
                    double newDistance = Math.sqrt(Math.pow((currentTouch.x - center.x), 2) + Math.pow((currentTouch.y - center.y), 2));
                    float scale = (float) (newDistance / baseDistance);
                    // A zero ratio, which happens when the finger lands exactly on the center,
                    // becomes 1 so the matrix is not collapsed.
                    scale = (scale == 0) ? 1 : scale;
                    // The scale is tried on a copy first. If the width or height would drop below
                    // minSize, the event ends with no scaling or rotation and lastTouch is not
                    // updated, so the next move is again measured from the last accepted point.
                    tempMatrix.reset();
                    tempMatrix.set(this.matrix);
                    tempMatrix.postScale(scale, scale, center.x, center.y);
                    float widthScale = MatrixUtils.getMatrixScale(tempMatrix);
                    if ((width * widthScale < minSize) || (height * widthScale < minSize)) {
                        mode = 0;
                        return;
                    }
                    mode = 3;
                    scale(scale, scale);

                    // a, b and c are the sides of the triangle formed by the center and the last
                    // and current touch, so the law of cosines gives the unsigned angle at the
                    // center. cosB is capped at 1 because rounding can push it slightly above,
                    // where acos returns NaN.
                    float a = this.distance(lastTouch, center);
                    float b = this.distance(currentTouch, lastTouch);
                    float c = this.distance(currentTouch, center);
                    double cosB = (a * a + c * c - b * b) / (2 * a * c);
                    cosB = (cosB > 1) ? 1 : cosB;
                    float angle = (float) (Math.acos(cosB) / Math.PI * 180);
                    float lastX = lastTouch.x;
                    float lastY = lastTouch.y;
                    float centerX = center.x;
                    float centerY = center.y;
                    float curX = currentTouch.x;
                    float curY = currentTouch.y;
                    // offsetX and offsetY are the x offsets of the last and current touch from the
                    // center; baseX and baseY are their y offsets.
                    float offsetX = lastX - centerX;
                    float offsetY = curX - centerX;
                    float baseX = lastY - centerY;
                    float baseY = curY - centerY;
                    // Pick the rotation direction from where the previous and current touch lie around the center
                    if (offsetX == 0) {
                        if (offsetY > 0 && baseX >= 0 && baseY >= 0 ||
                                offsetY < 0 && baseX < 0 && baseY < 0) {
                            angle = -angle;
                        }
                    } else if (offsetY == 0) {
                        if (offsetX < 0 && baseX >= 0 && baseY >= 0 ||
                                offsetX > 0 && baseX < 0 && baseY < 0) {
                            angle = -angle;
                        }
                    } else {
                        // When neither x offset is zero, the y/x slopes of the two rays from the
                        // center are compared to tell which way the finger turned. Each branch
                        // then flips the sign only for certain quadrant combinations of the two
                        // touches.
                        if (offsetX != 0 && offsetY != 0 && baseX / offsetX < baseY / offsetY) {
                            if (offsetX < 0 && offsetY > 0 && baseX >= 0 && baseY >= 0 ||
                                    offsetY < 0 && offsetX > 0 && baseX < 0 && baseY < 0) {
                                angle = -angle;
                            }
                        } else if (!(offsetY < 0 && offsetX > 0 && baseX >= 0 && baseY >= 0 ||
                                offsetY > 0 && offsetX < 0 && baseX < 0 && baseY < 0)) {
                            angle = -angle;
                        }
                    }
                    // Example: the last touch is 100 px right of the center and the current one
                    // 100 px below it, so a = c = 100, b ≈ 141.4, cosB = 0 and the angle is 90.
                    // offsetY is 0 and no negating case matches, so the angle stays +90 and the
                    // sticker turns clockwise on screen, as the finger did.
                    rotate(angle);

                }
                break;

            default:
                return;
        }
        lastTouch.set(event.getX(), event.getY());


    }

    /**
     * Also clears scalable, so a later gesture scales and rotates only if setScalable(true) is
     * called again before its down event; otherwise it drags.
     */
    public void reset() {
        lastTouch.set(0, 0);
        startTouch.set(0, 0);
        endTouch.set(0, 0);
        mode = 0;
        scalable = false;
    }

    /**
     * Turns by angle degrees about the center stored by the last refresh. Positive values turn
     * clockwise on screen because Android's y axis points down.
     */
    public void rotate(float angle) {
        matrix.postRotate(angle, center.x, center.y);
        refresh();

    }

    /**
     * Scales about the current center, so the sticker's middle stays in place while it grows or
     * shrinks.
     */
    public void scale(float sx, float sy) {
        matrix.postScale(sx, sy, center.x, center.y);
        refresh();

    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Stored, not copied; draw clips to it on each call, and null turns clipping off.
     */
    public void setClipBounds(Rect clipBounds) {
        this.clipBounds = clipBounds;

    }
    public void setStickerIcon(String stickerIcon) {
        this.stickerIcon = stickerIcon;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }
}
