/*
 * Shows a collage layout with one bitmap per area and turns touches into selection, drags, pinches
 * and line moves. Setting the layout, setting the images and a size change all go through
 * layoutPieces, which rebuilds the piece list and keeps the framing of any piece whose bitmap is
 * still in use. Touch handling runs as a small state machine in mode: ACTION_DOWN picks a line or
 * a piece, ACTION_MOVE applies the offset measured from the down point, and ACTION_UP either
 * toggles the selection on a tap or lets the selected piece refill its area with an animation.
 * handlingPiece is the selection that drawing, touch handling and the public edit methods all
 * share.
 */
package puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a puzzle layout filled with images, kept at the 3:4 ratio of the saved collage and centred
 * in its parent. A tap selects or deselects a piece; a selected piece can be dragged and pinched
 * inside its area; the lines between areas can be dragged.
 */
public class PuzzleView extends View {
    /**
     * Width divided by height. onMeasure shortens whichever side is too long so that this ratio
     * holds.
     */
    private static final float RATIO = 3f / 4f;
    /**
     * A press within this many view pixels of a line counts as touching it. Lines are checked
     * before pieces, so a press near a line never selects a piece.
     */
    private static final float LINE_TOUCH_DISTANCE = 40f;
    /**
     * Passed to movingLine.move on every drag step. When that move is refused, neither the layout
     * nor the linked pieces are updated.
     */
    private static final float MIN_AREA_SIZE = 80f;

    /**
     * NONE until a press hits something. DRAG is a press on a piece. ZOOM starts when a second
     * finger lands on the selected piece during a drag. MOVE_LINE is a press on a line.
     */
    private enum Mode { NONE, DRAG, ZOOM, MOVE_LINE }

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int index);

        void onPieceDeselected();
    }

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    /**
     * The pieces beside the line being dragged. touchDown fills this list and touchUp clears it,
     * and each piece in it gets updateWithLine on every move.
     */
    private final List<PuzzlePiece> linkedPieces = new ArrayList<>();
    /**
     * Parallel to pieces by index, because layoutPieces makes piece i from bitmap i. It may hold
     * more bitmaps than the layout has areas.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * May be shorter than bitmaps; a piece with no matching uri gets null.
     */
    private final List<Uri> uris = new ArrayList<>();
    /**
     * The selected piece: it is outlined in onDraw and is the target of rotate, flip and replace.
     * It changes through setHandlingPiece, except that prepareForExport clears it directly.
     */
    private PuzzlePiece handlingPiece;
    /**
     * The piece under the last press. A drag moves it only when it is also the selected piece.
     */
    private PuzzlePiece touchedPiece;
    private PuzzleLine movingLine;
    private final RectF bounds = new RectF();
    private Mode mode = Mode.NONE;
    /**
     * Move handlers pass the total offset since this down point, not the step since the previous
     * event.
     */
    private float downX;
    private float downY;
    /**
     * The finger distance when the pinch began. The current distance divided by this is the zoom
     * scale.
     */
    private float startDistance;
    /**
     * Fixed when the pinch starts, and used as the pivot for the whole pinch even if the fingers
     * drift.
     */
    private final PointF midPoint = new PointF();
    private boolean touchEnable = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    /**
     * Length in milliseconds of the refill animation that runs after a drag or pinch.
     */
    private int animateDuration = 300;
    private int piecePadding;
    private int pieceRadian;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPieceSelectedListener onPieceSelectedListener;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(Color.BLUE);
        selectedPaint.setStrokeWidth(6);
        selectedPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size, for example from an unspecified spec, skips the ratio and is passed through
        // unchanged.
        if (width > 0 && height > 0) {
            // For a 1080x2000 spec, 2000*0.75=1500 is not less than 1080, so the height becomes
            // round(1080/0.75)=1440. For a 1600x1000 spec, 1000*0.75=750 < 1600, so the width
            // becomes 750.
            if (width > height * RATIO) {
                width = Math.round(height * RATIO);
            } else {
                height = Math.round(width / RATIO);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view is centred through its translation rather than its laid-out position. Left and
        // top are subtracted because translation is added to them: a 750-wide view at left 0 in a
        // 1080-wide parent gets translationX 165.
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            setTranslationX((parent.getWidth() - getWidth()) / 2f - left);
            setTranslationY((parent.getHeight() - getHeight()) / 2f - top);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds are in the view's own coordinates. layoutPieces does nothing but redraw while
        // they are empty.
        bounds.set(0, 0, w, h);
        layoutPieces();
    }

    public void setPuzzleLayout(PuzzleLayout layout) {
        this.puzzleLayout = layout;
        layoutPieces();
    }

    public PuzzleLayout getPuzzleLayout() {
        return puzzleLayout;
    }

    /**
     * Puts the bitmaps, in order, into the areas of the layout (as many as it has areas).
     */
    public void setImages(List<Bitmap> bitmaps, List<Uri> uris) {
        // Copies are taken before the fields are cleared, so passing this view's own lists back in
        // does not empty them.
        List<Bitmap> newBitmaps = new ArrayList<>(bitmaps);
        List<Uri> newUris = new ArrayList<>(uris);
        this.bitmaps.clear();
        this.bitmaps.addAll(newBitmaps);
        this.uris.clear();
        this.uris.addAll(newUris);
        layoutPieces();
    }

    /**
     * Lays the layout out on the view's bounds and fits a piece into each area. A piece whose
     * picture is still shown moves into its new area with its turn, mirror and framing.
     */
    private void layoutPieces() {
        // Snapshot of the old pieces, used for matching below. Clearing the selection here fires
        // onPieceDeselected if a piece was selected.
        List<PuzzlePiece> oldPieces = new ArrayList<>(pieces);
        pieces.clear();
        setHandlingPiece(null);
        if (puzzleLayout == null || bounds.isEmpty()) {
            invalidate();
            return;
        }
        puzzleLayout.setOuterBounds(bounds);
        puzzleLayout.layout();
        puzzleLayout.sortAreas();
        puzzleLayout.setPadding(piecePadding);
        puzzleLayout.setRadian(pieceRadian);
        // Runs for the smaller of the bitmap count and the area count. Extra bitmaps are kept but
        // not shown, and extra areas stay empty.
        for (int i = 0; i < bitmaps.size() && i < puzzleLayout.getAreaCount(); i++) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmaps.get(i));
            drawable.setAntiAlias(true);
            drawable.setFilterBitmap(true);
            PieceInfo area = puzzleLayout.getArea(i);
            PuzzlePiece piece = new PuzzlePiece(drawable, area, MatrixUtils.createAreaMatrix(area, drawable, 0));
            for (PuzzlePiece old : oldPieces) {
                // Old pieces are matched by Bitmap identity, and the first match is taken.
                // Removing each match lets a bitmap used twice pair with a different old piece
                // each time.
                if (((BitmapDrawable) old.getDrawable()).getBitmap() == bitmaps.get(i)) {
                    // The new matrix maps the old area rect onto the new one with CENTER fit, then
                    // applies the old matrix. Moving 0,0–100,100 to 0,0–200,100 gives scale
                    // min(2,1)=1 and a 50 px shift, so the image keeps its place relative to its
                    // area before fillArea refits it.
                    piece.getMatrix().setRectToRect(old.getArea().getAreaRect(), area.getAreaRect(), Matrix.ScaleToFit.CENTER);
                    piece.getMatrix().preConcat(old.getMatrix());
                    piece.fillArea();
                    // Removing from the list inside the for-each is followed at once by break, so
                    // iteration never continues over the changed list.
                    oldPieces.remove(old);
                    break;
                }
            }
            piece.setUri(i < uris.size() ? uris.get(i) : null);
            pieces.add(piece);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        // The draw order is background, images, then the optional frame and lines, and last the
        // selection outline, so the outline sits on top.
        canvas.drawColor(puzzleLayout.getBackgroundColor());
        for (PuzzlePiece piece : pieces) {
            piece.draw(canvas, false, 1f, Color.TRANSPARENT);
        }
        if (needDrawOuterLine) {
            canvas.drawRect(bounds, linePaint);
        }
        if (needDrawLine) {
            for (PuzzleLine line : puzzleLayout.getLines()) {
                PointF start = line.getStartPoint();
                PointF end = line.getEndPoint();
                canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);
            }
        }
        if (handlingPiece != null) {
            canvas.drawPath(handlingPiece.getArea().getAreaPath(), selectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is disabled or there is no layout, the event goes to View's default handling
        // and no gesture state changes.
        if (!touchEnable || puzzleLayout == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchDown();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only from a drag, with exactly two pointers, and only when the
                // second finger (pointer index 1) lands inside the selected piece. A third finger
                // is ignored.
                if (event.getPointerCount() == 2 && handlingPiece != null && mode == Mode.DRAG
                        && handlingPiece.containsPoint(event.getX(1), event.getY(1))) {
                    startDistance = distance(event);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    // Records the piece's state, so the pinch scale is applied to its state at the
                    // start of the pinch.
                    handlingPiece.record();
                    mode = Mode.ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUp(event);
                break;
            default:
                break;
        }
        // Every handled event redraws. Returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }

    private void touchDown() {
        // While any piece is animating, the whole press is ignored: mode stays NONE, so move and
        // up only reset the state.
        mode = Mode.NONE;
        for (PuzzlePiece piece : pieces) {
            if (piece.isAnimating()) {
                return;
            }
        }
        movingLine = null;
        // The first line within reach wins, and a line takes priority over any piece under the
        // finger.
        for (PuzzleLine line : puzzleLayout.getLines()) {
            if (line.isTouched(downX, downY, LINE_TOUCH_DISTANCE)) {
                movingLine = line;
                break;
            }
        }
        if (movingLine != null) {
            mode = Mode.MOVE_LINE;
            movingLine.prepareMove();
            linkedPieces.clear();
            for (PuzzlePiece piece : pieces) {
                if (piece.isBesideLine(movingLine)) {
                    piece.record();
                    piece.setPreviousMoveX(downX);
                    piece.setPreviousMoveY(downY);
                    linkedPieces.add(piece);
                }
            }
            return;
        }
        // findPiece returns the first piece in list order whose area contains the point.
        touchedPiece = findPiece(downX, downY);
        if (touchedPiece != null) {
            mode = Mode.DRAG;
            // The state is recorded even for an unselected piece. Only the selected piece is
            // moved, but a tap still selects this one.
            touchedPiece.record();
        }
    }

    private void touchMove(MotionEvent event) {
        if (mode == Mode.MOVE_LINE) {
            // A horizontal line moves along y and a vertical one along x, by the total offset
            // since the press.
            float offset = movingLine.getOrientation() == PuzzleLine.LineOrientation.HORIZONTAL
                    ? event.getY() - downY : event.getX() - downX;
            if (movingLine.move(offset, MIN_AREA_SIZE)) {
                puzzleLayout.update();
                for (PuzzlePiece piece : linkedPieces) {
                    piece.updateWithLine(event, movingLine);
                }
            }
        } else if (mode == Mode.DRAG && touchedPiece == handlingPiece) {
            touchedPiece.translate(event.getX() - downX, event.getY() - downY);
        } else if (mode == Mode.ZOOM && event.getPointerCount() >= 2) {
            // A start distance of 200 px and a current one of 300 px give 1.5 on both axes around
            // midPoint, with no extra translation.
            float scale = distance(event) / startDistance;
            handlingPiece.zoomAndTranslate(scale, scale, midPoint, 0, 0);
        }
    }

    private void touchUp(MotionEvent event) {
        // A tap is a lift less than 10 px from the down point on each axis.
        boolean tap = Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10;
        if (mode == Mode.DRAG && tap) {
            // A tap toggles the selection: tapping the selected piece clears it, and tapping
            // another piece selects that one. A tap that ends a pinch does not toggle.
            setHandlingPiece(touchedPiece == handlingPiece ? null : touchedPiece);
        } else if ((mode == Mode.DRAG || mode == Mode.ZOOM) && handlingPiece != null) {
            // After a real drag or a pinch, the selected piece refills its area with an animation
            // that redraws on every frame.
            handlingPiece.fillArea(animateDuration, animation -> invalidate());
        }
        mode = Mode.NONE;
        // ACTION_CANCEL ends the gesture the same way as a lift, without a tap check of its own.
        movingLine = null;
        linkedPieces.clear();
    }

    private void setHandlingPiece(PuzzlePiece piece) {
        PuzzlePiece old = handlingPiece;
        handlingPiece = piece;
        if (onPieceSelectedListener == null) {
            return;
        }
        // onPieceSelected fires on every non-null selection, even when the same piece is selected
        // again. onPieceDeselected fires only when a selection is cleared.
        if (piece != null) {
            onPieceSelectedListener.onPieceSelected(piece, pieces.indexOf(piece));
        } else if (old != null) {
            onPieceSelectedListener.onPieceDeselected();
        }
    }

    /**
     * Returns the first piece in list order that contains the point, or null.
     */
    private PuzzlePiece findPiece(float x, float y) {
        for (PuzzlePiece piece : pieces) {
            if (piece.containsPoint(x, y)) {
                return piece;
            }
        }
        return null;
    }

    /**
     * Uses only pointers 0 and 1. The caller must make sure at least two pointers are down.
     */
    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public PuzzlePiece getHandlingPiece() {
        return handlingPiece;
    }

    public Uri getHandlingPieceUri() {
        return handlingPiece == null ? null : handlingPiece.getUri();
    }

    /**
     * Puts the bitmap into the selected piece's area in place of its image.
     */
    public void replaceSelected(Bitmap bitmap, Uri uri) {
        if (handlingPiece == null) {
            return;
        }
        // The index is looked up before the swap. Because piece i was built from bitmap i,
        // updating that slot lets a later layoutPieces keep this bitmap in its area.
        int index = pieces.indexOf(handlingPiece);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setFilterBitmap(true);
        handlingPiece.setDrawable(drawable);
        // A fresh area matrix is used, so any earlier turn, mirror, drag or zoom on this piece is
        // lost.
        handlingPiece.setMatrix(MatrixUtils.createAreaMatrix(handlingPiece.getArea(), drawable, 0));
        handlingPiece.setUri(uri);
        // The uri is stored only when the bitmaps slot exists and the uris list is long enough.
        if (index < bitmaps.size()) {
            bitmaps.set(index, bitmap);
            if (index < uris.size()) {
                uris.set(index, uri);
            }
        }
        invalidate();
    }

    public void rotateSelected(float degrees) {
        if (handlingPiece != null) {
            handlingPiece.rotate(degrees);
            invalidate();
        }
    }

    public void flipSelected() {
        if (handlingPiece != null) {
            handlingPiece.flip();
            invalidate();
        }
    }

    public void setPieceRadian(int radian) {
        this.pieceRadian = radian;
        if (puzzleLayout != null) {
            // Unlike padding, a new radian does not refill the pieces.
            puzzleLayout.setRadian(radian);
        }
        invalidate();
    }

    /**
     * The gap, in pixels, between each image and the lines around its area.
     */
    public void setPiecePadding(int padding) {
        this.piecePadding = padding;
        if (puzzleLayout != null) {
            puzzleLayout.setPadding(padding);
            // The padding changes each area's inner size, so every piece refits at once, without
            // animation.
            for (PuzzlePiece piece : pieces) {
                piece.fillArea();
            }
        }
        invalidate();
    }

    /**
     * Returns the live list, not a copy. Changes made through it affect drawing and later layouts.
     */
    public List<PuzzlePiece> getJigsawPieceList() {
        return pieces;
    }

    /**
     * Clears the selection so that the view draws only the images.
     */
    public void prepareForExport() {
        // Clears the selection without calling setHandlingPiece, so no deselect callback fires,
        // and without invalidating.
        handlingPiece = null;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.onPieceSelectedListener = listener;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
    }

    /**
     * Changes only the colour of the selection outline.
     */
    public void setSelectedLineColor(int color) {
        selectedPaint.setColor(color);
    }

    public void setAnimateDuration(int duration) {
        this.animateDuration = duration;
    }
}
