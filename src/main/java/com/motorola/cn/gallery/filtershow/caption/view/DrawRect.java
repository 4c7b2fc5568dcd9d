/*
 * Draws a caption selection box and turns touches on it into listener callbacks. The host passes
 * the box and a handle mode to setRect. onDraw strokes a rounded frame and, in mode 0, draws
 * delete and scale icons on opposite corners and records their hit areas. onTouchEvent tests
 * touches against those areas: touch-down records what was hit, moves turn scale-handle drags into
 * onScale and onZoom and drags inside the box into onMove. Release fires delete, flip, tap or
 * click callbacks by mode, then clears the per-gesture flags.
 */
package com.motorola.cn.gallery.filtershow.caption.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.cn.gallery.R;

import java.util.List;

public class DrawRect extends View {
    /**
     * Box in view coordinates. While it is null nothing is drawn, and every touch is consumed
     * without effect.
     */
    RectF boundRect;
    private DeleteListener deleteListener;
    /**
     * Four-point regions tested in list order on touch-down. The first one containing the touch
     * becomes handleIndex, which mode 4 passes to onHandleClick.
     */
    private List<List<PointF>> quads;
    private List<PointF> drawPoints;

    private final int pointCount = 3;

    /**
     * Returns the index of the first quad containing (x, y), or -1 when there are no quads or none
     * contains the point. Where quads overlap, the earlier one wins.
     */
    private int findQuadIndex(int x, int y) {
        if (quads == null) {
            return -1;
        }
        int quadCount = quads.size();
        for (int i = 0; i < quadCount; ++i) {
            if (isPointInQuad(quads.get(i), x, y)) {
                return i;
            }
        }
        return -1;
    }

    public interface DeleteListener {
        void onDelete();
    }

    /**
     * Also told when the box's delete handle is tapped.
     */
    public interface TouchListener extends DeleteListener {
        /**
         * scaleX and scaleY are per-axis ratios of the new to the old offset from the box centre;
         * point is that centre.
         */
        void onScale(float scaleX, float scaleY, PointF point);

        void onDown(PointF point);

        void onHandleRelease();

        /**
         * scale is the ratio of the new to the old distance from the box centre, and point is that
         * centre.
         */
        void onZoom(float scale, PointF point);

        /**
         * Receives the horizontal flag after it has been toggled.
         */
        void onFlip(boolean horizontal);

        void onDragEnd();

        /**
         * Gets the previous touch point, then the current touch position as an absolute point.
         */
        void onMove(PointF last, PointF delta);

        default void onTap() {
        }

        /**
         * Receives the current horizontal flag, unchanged, when the edit handle is released.
         */
        void onHorizontalChanged(boolean horizontal);
    }

    public interface ClickListener {
        void onHandleClick(int handleIndex);
    }

    /**
     * Position of the previous processed event, which ACTION_MOVE measures from. Only events that
     * reach the end of onTouchEvent update it.
     */
    private PointF lastTouch = new PointF(0, 0);
    private RectF rotateHandle = new RectF();
    private RectF editHandle = new RectF();
    private RectF topHandle = new RectF();
    private RectF scaleHandle = new RectF();
    private RectF deleteHandle = new RectF();
    private RectF bottomHandle = new RectF();
    private Path rectPath = new Path();
    /**
     * Per-gesture hit flags: set on ACTION_DOWN, all cleared on ACTION_UP.
     */
    private boolean scaleTouched = false;
    private boolean topTouched = false;
    private boolean bottomTouched = false;
    private boolean insideRect = false;
    private boolean deleteTouched = false;
    private boolean editTouched = false;
    private boolean rotateTouched = false;
    private TouchListener touchListener;
    private ClickListener clickListener;
    private int minSize = 0;
    /**
     * Picks which handles are drawn and how a release is read. Only mode 0 draws icons; modes 0 to
     * 4 each have release handling.
     */
    private int handleMode = 0;
    private Bitmap scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale);
    private Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.caption_delete);
    private long touchDownTime = 0;
    /**
     * Length of the most recent move step, not of the whole gesture. ACTION_UP treats under 10 px
     * as a tap.
     */
    private double touchDistance = 0;
    private Paint framePaint = new Paint();
    private Paint dashPaint = new Paint();
    private Paint textPaint = new Paint();
    private String caption;
    /**
     * Set when a move leaves the allowed area, so the first move back inside is swallowed too.
     */
    private boolean ignoreMove = false;
    private boolean drawEnabled = true;
    /**
     * Quad index from the last touch-down inside the box. It keeps its value across gestures until
     * the next inside-box touch-down.
     */
    private int handleIndex = -1;
    /**
     * Toggled by releasing the rotate handle and reported to onFlip and onHorizontalChanged;
     * setHorizontal overrides it.
     */
    private boolean horizontal = true;
    private boolean dirty = false;

    public DrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFramePaint();
        initDashPaint();
        initTextPaint();

    }

    private void initFramePaint() {
        // White 4 px stroke used for the frame, also passed when drawing both icons.
        framePaint.setColor(Color.parseColor("#ffffff"));
        framePaint.setAntiAlias(true);
        framePaint.setStrokeWidth(4);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    private void initDashPaint() {
        dashPaint.setColor(Color.parseColor("#9B9B9B"));
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(4);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 4 px separated by gaps of 2 px, starting at phase 0.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4, 2}, 0));
    }

    private void initTextPaint() {
        textPaint.setColor(Color.parseColor("#ff0000"));
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(100);
    }

    /**
     * Rebuilds rectPath from the rect. A null or empty rect leaves the previous path in place, so
     * the last frame is drawn again.
     */
    private void setRectPath(RectF rectF) {
        if (!(rectF == null || rectF.isEmpty())) {
            rectPath.reset();
            // Radii are x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
            // Top-right and bottom-left get 15 px curves; the other two corners stay square.
            float[] radii = {0, 0, 15, 15, 0, 0, 15, 15};
            rectPath.addRoundRect(rectF, radii, Path.Direction.CCW);
            rectPath.close();
        }
    }

    /**
     * Builds a closed path through the four points and tests the point against a Region clipped to
     * the path's bounds, truncated to ints. Any list without exactly four points returns false.
     */
    public boolean isPointInQuad(List<PointF> quad, int x, int y) {
        if (quad == null || quad.size() != 4) {
            return false;
        }

        RectF rectF = new RectF();
        Path quadPath = new Path();
        quadPath.moveTo(quad.get(0).x, quad.get(0).y); // 第一个点
        quadPath.lineTo(quad.get(1).x, quad.get(1).y); // 第二个点
        quadPath.lineTo(quad.get(2).x, quad.get(2).y); // 第三个点
        quadPath.lineTo(quad.get(3).x, quad.get(3).y); // 第四个点
        quadPath.close(); // 关闭路径
        quadPath.computeBounds(rectF, true); // 计算边界
        Region region = new Region();
        region.setPath(quadPath, new Region(
                (int) rectF.left, (int) rectF.top,
                (int) rectF.right, (int) rectF.bottom));
        return region.contains(x, y);
    }


    /**
     * Keeps the caller's RectF object itself, so later changes to it move the box at the next
     * draw.
     */
    public void setRect(RectF inputRect, int mode) {
        boundRect = inputRect;
        handleMode = mode;
        invalidate();
    }


    public List<PointF> getDrawRect() {
        return drawPoints;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawEnabled) {
            return;
        }
        if (boundRect != null) {
            setRectPath(boundRect);
            canvas.drawPath(rectPath, framePaint);

            // Handle rectangles are refreshed only here. In other modes the delete and scale hit
            // areas keep whatever the last mode-0 draw recorded, or stay empty if there was none.
            if (handleMode == 0) {

                // Delete icon centred on the top-left corner, with its hit area set to the icon's
                // bounds. Example: a 48x48 icon at corner (100,200) covers x 76 to 124 and y 176
                // to 224.
                PointF deleteIconPoint = new PointF(boundRect.left, boundRect.top);
                float deleteIconHalfWidth = deleteIcon.getWidth() / 2f;
                float deleteIconHalfHeight = deleteIcon.getHeight() / 2f;
                canvas.drawBitmap(deleteIcon, deleteIconPoint.x - deleteIconHalfWidth, deleteIconPoint.y - deleteIconHalfHeight, framePaint);
                deleteHandle.set(
                        deleteIconPoint.x - deleteIconHalfWidth, deleteIconPoint.y - deleteIconHalfHeight,
                        deleteIconPoint.x + deleteIconHalfWidth, deleteIconPoint.y + deleteIconHalfHeight
                );


                // Scale icon centred on the bottom-right corner, at left + width and top + height.
                PointF scaleIconPoint = new PointF(boundRect.left + boundRect.width(), boundRect.top + boundRect.height());
                float scaleIconHalfWidth = scaleIcon.getWidth() / 2f;
                float scaleIconHalfHeight = scaleIcon.getHeight() / 2f;
                canvas.drawBitmap(scaleIcon, scaleIconPoint.x - scaleIconHalfHeight, scaleIconPoint.y - scaleIconHalfWidth, framePaint);
                scaleHandle.set(
                        scaleIconPoint.x - scaleIconHalfWidth, scaleIconPoint.y - scaleIconHalfHeight,
                        scaleIconPoint.x + scaleIconHalfWidth, scaleIconPoint.y + scaleIconHalfHeight
                );
            }
        }
    }

    public void setCaption(String text) {
        caption = text;
    }


    public void setDrawRectClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        // With no box, every event is still consumed, so touches do not reach views beneath this
        // one.
        if (boundRect == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // Delete and scale are tested in every mode. Edit and rotate are tested only in
                // mode 0, top and bottom only in mode 1.
                scaleTouched = scaleHandle.contains(touchX, touchY);
                deleteTouched = deleteHandle.contains(touchX, touchY);
                if (handleMode == 0) {
                    editTouched = editHandle.contains(touchX, touchY);
                    rotateTouched = rotateHandle.contains(touchX, touchY);
                } else if (handleMode == 1) {
                    topTouched = topHandle.contains(touchX, touchY);
                    bottomTouched = bottomHandle.contains(touchX, touchY);
                }
                if (touchListener != null) {
                    touchListener.onDown(new PointF(touchX, touchY));
                }
                if (boundRect != null) {
                    // Coordinates are truncated to ints before the containment test.
                    insideRect = boundRect.contains((int) touchX, (int) touchY);
                }
                if (insideRect) {
                    handleIndex = findQuadIndex((int) touchX, (int) touchY);
                }
                break;
            case MotionEvent.ACTION_UP:


                // Delete fires only when the scale handle was not also hit and a touch listener is
                // set. onDragEnd is called before onDelete.
                if (!scaleTouched && deleteTouched) {
                    if (touchListener != null) {
                        insideRect = false;
                        touchListener.onDragEnd();
                        touchListener.onDelete();
                    }

                }
                if (handleMode == 0) {
                    if (editTouched) {
                        if (touchListener != null) {
                            insideRect = false;
                            touchListener.onHorizontalChanged(horizontal);
                        }
                    }
                    if (rotateTouched) {
                        if (touchListener != null) {
                            insideRect = false;
                            // The flag is toggled first, and the new value is passed to onFlip.
                            touchListener.onFlip(horizontal = !horizontal);
                        }
                    }
                } else if (handleMode == 1) {
                    if (topTouched) {
                        if (touchListener != null) {
                            touchListener.onHandleRelease();
                        }
                    }
                    if (bottomTouched) {
                        // deleteListener is the same object that setOnTouchListener stores as
                        // touchListener.
                        if (deleteListener != null) {
                            deleteListener.onDelete();
                        }
                    }
                }

                // A release counts as a tap when the last move step was under 10 px and the press
                // lasted at most 200 ms. Example: down at t=1000 and up at t=1150 with no moves
                // gives 150 ms and distance 0, so it is a tap.
                long longClickDuration = System.currentTimeMillis() - touchDownTime;
                if (touchDistance < 10 && longClickDuration <= 200) {
                    if (handleMode == 0) {
                        // In mode 0, a release inside the box with no handle hit is a click on
                        // index 0. A release outside with no handle hit is reported as onTap.
                        if (insideRect && !scaleTouched && !deleteTouched && !editTouched && !rotateTouched) {
                            if (clickListener != null) {
                                clickListener.onHandleClick(0);
                            }
                        } else if (!scaleTouched && !deleteTouched && !editTouched && !rotateTouched) {

                            if (touchListener != null) {
                                touchListener.onTap();
                            }
                        }
                    } else if (handleMode == 1) {
                        if (!insideRect && !scaleTouched && !deleteTouched && !topTouched && !bottomTouched) {
                            if (touchListener != null) {
                                touchListener.onTap();
                            }
                        }
                    }
                    // Modes 2 and 3 report onTap only for releases outside the box. Mode 4 sends a
                    // click with the quad index picked at touch-down, which is -1 when no quad
                    // held the point.
                    if (handleMode == 3) {
                        if (!insideRect) {
                            if (touchListener != null) {
                                touchListener.onTap();
                            }
                        }
                    } else if (handleMode == 2) {
                        if (!insideRect) {
                            if (touchListener != null) {
                                touchListener.onTap();
                            }
                        }
                    } else if (handleMode == 4) {
                        if (insideRect && !scaleTouched && !deleteTouched) {
                            if (clickListener != null) {
                                clickListener.onHandleClick(handleIndex);
                            }
                        } else if (!scaleTouched && !deleteTouched && !editTouched) {
                            if (touchListener != null) {
                                touchListener.onTap();
                            }
                        }
                    }

                }
                // Per-gesture flags and the move distance are cleared before returning, which
                // skips the lastTouch update at the bottom.
                scaleTouched = false;
                deleteTouched = false;
                editTouched = false;
                rotateTouched = false;
                insideRect = false;
                topTouched = false;
                bottomTouched = false;
                touchDistance = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measures only the step since the last processed event.
                touchDistance = Math.sqrt(Math.pow(touchX - lastTouch.x, 2) + Math.pow(touchY - lastTouch.y, 2));

                // Moves within 100 px of the left edge, within 20 px of the top, or at or past the
                // right or bottom edge are dropped, and so is the next move after one. Neither
                // updates lastTouch, so the next step is measured from the last accepted point.
                if (touchX <= 100 || touchX >= getWidth() || touchY >= getHeight() || touchY <= 20) {
                    ignoreMove = true;
                    return true;
                }
                if (ignoreMove) {
                    ignoreMove = false;
                    return true;
                }
                PointF center = new PointF();
                if (boundRect != null) {
                    center.x = boundRect.centerX();
                    center.y = boundRect.centerY();
                }
                if (touchListener != null && scaleTouched) {
                    // Clearing insideRect stops the same gesture from also dragging the box.
                    insideRect = false;
                    // Example: centre (200,200), last touch (300,300), current (350,350). Old
                    // distance is 141.4 and new is 212.1, so scale is 1.5; scaleX = 150/100 = 1.5
                    // and scaleY = 1.5.
                    double oldDist = Math.sqrt(Math.pow(lastTouch.x - center.x, 2) + Math.pow(lastTouch.y - center.y, 2));
                    double newDist = Math.sqrt(Math.pow(touchX - center.x, 2) + Math.pow(touchY - center.y, 2));
                    float scale = (float) (newDist / oldDist);

                    float scaleX = (float) (touchX - center.x) / (float) (lastTouch.x - center.x);
                    float scaleY = (float) (touchY - center.y) / (float) (lastTouch.y - center.y);

                    touchListener.onScale(scaleX, scaleY, new PointF(center.x, center.y));


                    float oldAngle = (float) Math.atan2(touchY - center.y, touchX - center.x);
                    float newAngle = (float) Math.atan2(lastTouch.y - center.y, lastTouch.x - center.x);
                    // onScale runs on every accepted step, but onZoom runs only when that step
                    // exceeds 3 px.
                    if (touchDistance > 3) {
                        touchListener.onZoom(scale, new PointF(center.x, center.y));
                    }

                }
                if (touchListener != null && insideRect) {
                    if (touchDistance > 3) { // 如果拖动距离大于3个像素，视为拖动
                        touchListener.onMove(lastTouch, new PointF(touchX, touchY));
                    }
                }
                break;
            default:
                return true;
        }

        lastTouch.set(touchX, touchY);
        return true;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Sets the touch and delete listeners together. This overload takes a different type, so
     * View's own touch listener is left unchanged.
     */
    public void setOnTouchListener(TouchListener listener) {
        touchListener = listener;
        deleteListener = listener;
    }

    /**
     * Accepts strings Color.parseColor can parse, such as "#ffffff"; other strings throw
     * IllegalArgumentException. No redraw is requested, so the color shows at the next draw.
     */
    public void setRectColor(String color) {
        framePaint.setColor(Color.parseColor(color));
    }

}
