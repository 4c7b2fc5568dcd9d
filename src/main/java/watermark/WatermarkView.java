/*
 * Draws the current preview photo as a puzzle piece inside a layout, optionally wrapped in a
 * watermark border, and lets the user drag, pinch-zoom or move layout lines. Each onDraw picks one
 * path from borderConfig: a border picture from assets, an outer border fitted around the photo, a
 * composed border bitmap, an inner corner frame, or the bare photo. Each path takes the bitmap
 * from FilterPreviewHolder, fits boundsRect to the view, lays out the areas and adds the photo
 * through setPuzzleBitmap. The border paths also draw device info, capture info, capture time and
 * a logo, coloured by borderColorType, and write sizes into the editor's EditorParams filter, so
 * setEditorWatermark has to run before them. Touch handling runs determineTouchMode,
 * handleTouchDown, handleMove and finishTouch over the shared touchMode, touch-down point,
 * selected piece and zoom fields.
 */
package watermark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.editors.WatermarkEditor;
import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.ImageShow;
import com.motorola.cn.gallery.filtershow.watermark.config.BorderUnitConfig;

import app.watermark.EditorParams;

import imaging.BitmapUtils;
import app.config.ResourceUtils;
import geometry.MatrixUtils;
import puzzle.DefaultPuzzleLayout;
import puzzle.PieceInfo;
import puzzle.PuzzleLayout;
import puzzle.PuzzleLine;
import puzzle.PuzzlePiece;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ImageShow that keeps the photo pieces for the current layout in pieces, capped at
 * layout.getAreaCount() by addPiece.
 */
public class WatermarkView extends ImageShow {
    /**
     * Values for borderColorType; they choose the border colours, text colours, logo and
     * device-info resources, and any other value leaves those choices at their defaults
     * (transparent frame path, -1 text colour, null resource names).
     */
    private static final int BORDER_TYPE_BLACK = 2;
    private static final int BORDER_TYPE_WHITE = 1;
    /**
     * Passed as the second argument to PuzzleLine.move in moveLine; hit-testing in findTouchedLine
     * uses a separate 40-pixel tolerance.
     */
    private static final int LINE_TOUCH_RADIUS = 80;
    /**
     * While true, onDraw returns at once, drawing nothing and leaving the loading state untouched.
     */
    private boolean applyEffect;
    /**
     * This and the left, right and top ratios come from setWatermarkConfig; each ratio is
     * multiplied by the shorter side of the bitmap being framed to get a pixel size.
     */
    private float bottomBorderRatio;
    /**
     * Last border composed by drawBorderPuzzle; setWatermarkConfig drops it.
     */
    private Bitmap borderBitmap;
    private BorderUnitConfig borderConfig;
    /**
     * Starts as BORDER_TYPE_WHITE.
     */
    private int borderColorType = 1;
    /**
     * This flag and the next two gate the DRAG, MOVE and ZOOM modes in determineTouchMode.
     */
    private boolean canDrag = true;
    private boolean canMoveLine = true;
    private boolean canZoom = true;
    /**
     * Painted behind pieces and across composeBorder's bitmap when not all four borders exist;
     * setBorderColorType swaps it between the white and black border resources.
     */
    private int fillColor;
    /**
     * Reused for each corner mark; createFrameBitmap resets it before each of the four paths.
     */
    private Path framePath = new Path();
    private int frameStrokeWidth;
    private Paint framePaint;
    // anti-alias and bitmap filtering while drawing
    private PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Context context;
    /**
     * Reused for each device-info draw and reset before each use, so no translation carries over
     * between calls.
     */
    private Matrix deviceInfoMatrix = new Matrix();
    private Paint devicePaint = new Paint();
    private WatermarkEditor editor;
    private float leftBorderRatio;
    private PuzzleLayout layout;
    private PuzzleLine movingLine;
    private boolean needResetPieceMatrix = true;
    private int pathCornerRadius;
    private Matrix pieceMatrix = new Matrix();
    /**
     * Photo pieces in layout-area order; the first entry's matrix is what getCurrentShowMatrix
     * returns.
     */
    private List<PuzzlePiece> pieces = new ArrayList<>();
    /**
     * The piece selected when the previous gesture ended; finishTouch compares it with
     * selectedPiece to turn a second tap on the same piece into a deselect.
     */
    private PuzzlePiece lastSelectedPiece;
    private float rightBorderRatio;
    private int screenHeight;
    private int screenWidth;
    /**
     * Piece under the first pointer at ACTION_DOWN; it is the target of drag and zoom.
     */
    private PuzzlePiece selectedPiece;
    /**
     * Passed to each PuzzlePiece.draw call.
     */
    private boolean showOutline = false;
    private float topBorderRatio;
    /**
     * Pieces next to movingLine, gathered at ACTION_DOWN in MOVE mode and cleared by finishTouch.
     */
    private List<PuzzlePiece> linkedPieces = new ArrayList<>();
    private boolean touchEnabled = true;
    /**
     * Screen rectangle the layout is fitted into; each draw path recomputes it. It is allocated in
     * initFields, so it exists before any draw.
     */
    private RectF boundsRect;
    /**
     * Where the first pointer went down; hit tests use it and every drag, zoom and line offset is
     * measured from it, not from the previous move.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Midpoint of the two pointers when the second one went down; it is the pivot for zoomPiece.
     */
    private PointF zoomMidPoint;
    /**
     * Pointer spacing at ACTION_POINTER_DOWN; zoom scale is the current spacing divided by this.
     */
    private float zoomStartDistance;
    /**
     * This and the two offsets hold the last values from zoomPiece, which finishTouch reports to
     * EditorParams when a zoom ends.
     */
    private float zoomScale = 1;
    private float zoomOffsetX;
    private float zoomOffsetY;
    private TouchMode touchMode = TouchMode.NONE;
    private Paint textPaint;
    private Paint bitmapPaint = new Paint();

    /**
     * Delegates to the two-argument constructor, which sets up the paints and resources.
     */
    public WatermarkView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Runs the three-argument constructor first (super, layout, boundsRect and zoomMidPoint), then
     * reads dimensions and builds the frame and text paints.
     */
    public WatermarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        // The dimension is cast to int, so any fractional pixel is dropped.
        this.pathCornerRadius = (int) getResources().getDimension(R.dimen.watermark_path_corner);
        this.frameStrokeWidth = (int) getResources().getDimension(R.dimen.watermark_path_stroke_width);
        this.framePaint = new Paint();
        // Rounds the bends of the corner marks that createFrameBitmap strokes with this paint.
        this.framePaint.setPathEffect(new CornerPathEffect(this.pathCornerRadius));
        this.framePaint.setAntiAlias(true);

        this.textPaint = new Paint();
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        // Replaces the layout the three-argument constructor already created, with the same
        // argument.
        this.layout = new DefaultPuzzleLayout(0);
        this.fillColor = context.getColor(R.color.watermark_fill_color);
        this.bitmapPaint.setAntiAlias(true);
        this.devicePaint.setAntiAlias(true);
    }

    /**
     * Sets a default layout and allocates boundsRect and zoomMidPoint; this path alone does not
     * create the paints or store context.
     */
    public WatermarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.layout = new DefaultPuzzleLayout(0);
        initFields(context, attrs);
    }

    /**
     * Straight-line distance between pointers 0 and 1, so the event needs at least two pointers;
     * pointers at (100,100) and (400,500) give 500.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Writes into the given point rather than allocating one; pointers at (100,100) and (400,500)
     * give (250,300).
     */
    private void midPoint(MotionEvent event, PointF point) {
        point.x = (event.getX(0) + event.getX(1)) / 2.0f;
        point.y = (event.getY(0) + event.getY(1)) / 2.0f;
    }

    /**
     * Builds a border bitmap as wide as the canvas, with its height set by the config's
     * width-to-height ratio. Border sizes are the config fractions times the shorter side; width
     * 1080 and ratio 0.75 give height 1440, scale 1080, and a 0.05 left fraction becomes 54
     * pixels.
     */
    private Bitmap createBorderBitmap(BorderUnitConfig config, int screenWidth) {
        int width = screenWidth;
        int height = (int) (width / config.getWHRatio());
        float scaleFactor = Math.min(width, height);
        int leftBorderWidth = (int) (config.getLeftBorderWidth() * scaleFactor);
        int rightBorderWidth = (int) (config.getRightBorderWidth() * scaleFactor);
        int topBorderHeight = (int) (config.getTopBorderHeight() * scaleFactor);
        // Each product is truncated to whole pixels, so a tiny fraction can round to 0 and its
        // strip is then skipped in composeBorder.
        int bottomBorderHeight = (int) (scaleFactor * config.getBottomBorderHeight());
        return composeBorder(width, height, leftBorderWidth, topBorderHeight,
                rightBorderWidth, bottomBorderHeight);
    }

    /**
     * Returns a new bitmap filled with one colour; callers recycle it after drawing it once.
     */
    private Bitmap createSolidBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return bitmap;
    }

    /**
     * Builds the bottom info strip: background colour first, then device info, capture info, logo
     * and capture time, each only when the config enables it. White borders use
     * getDeviceInfoResName and black ones the alternative name here, the reverse of
     * createFrameBitmap and drawDeviceInfoAt. Every element is sized and placed against this
     * strip's own width and height.
     */
    private Bitmap createInfoBitmap(int width, int height, int color, int screenWidth) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        if (borderConfig.isShowDeviceInfo()) {
            String deviceInfoResName = null;
            if (borderColorType == BORDER_TYPE_WHITE) {
                deviceInfoResName = editor.getDeviceInfoResName();
            } else if (borderColorType == BORDER_TYPE_BLACK) {
                deviceInfoResName = editor.getAltDeviceInfoResName();
            }
            drawDeviceInfo(canvas, deviceInfoResName);
        }
        if (borderConfig.isShowCaptureInfo()) {
            drawCaptureInfo(canvas);
        }
        if (borderConfig.isShowLogo()) {
            drawLogo(canvas);
        }
        if (borderConfig.isShowCaptureTime()) {
            drawCaptureTime(canvas, screenWidth);
        }
        return bitmap;
    }

    /**
     * Assembles a full border bitmap from four strips; the side strips fill only the height
     * between the top and bottom strips, so no corner is painted twice.
     */
    private Bitmap composeBorder(int screenWidth, int screenHeight, int leftBorderWidth,
            int topBorderHeight, int rightBorderWidth, int bottomBorderHeight) {
        // White borders use pure white, black ones a colour resource; any other type also gets
        // white.
        int borderBgColor = Color.WHITE;
        if (borderColorType == BORDER_TYPE_BLACK) {
            borderBgColor = getResources().getColor(R.color.watermark_change_border_bg, null);
        }
        Bitmap borderBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(borderBitmap);
        canvas.setDrawFilter(drawFilter);
        // Without all four borders the whole bitmap takes the fill colour; with all four, the
        // centre stays transparent so pieces drawn underneath show through.
        if (!hasBorders()) {
            canvas.drawColor(fillColor);
        }
        // A zero size is skipped because Bitmap.createBitmap throws for a zero height or width.
        if (topBorderHeight != 0) {
            Bitmap topBorder = createSolidBitmap(screenWidth, topBorderHeight, borderBgColor);
            canvas.drawBitmap(topBorder, 0, 0, bitmapPaint);
            topBorder.recycle();
        }
        // The bottom strip is the only one carrying text and images; rightBorderWidth goes in as
        // drawCaptureTime's offset, so the time ends that far from the right edge.
        if (bottomBorderHeight != 0) {
            Bitmap bottomBorder = createInfoBitmap(screenWidth, bottomBorderHeight, borderBgColor,
                    rightBorderWidth);
            canvas.drawBitmap(bottomBorder, 0, screenHeight - bottomBorderHeight, bitmapPaint);
            bottomBorder.recycle();
        }
        // Example: a 1440-pixel border with a 54-pixel top and 216-pixel bottom gives side strips
        // 1170 pixels high, drawn from y = 54.
        if (leftBorderWidth != 0) {
            Bitmap leftBorder = createSolidBitmap(leftBorderWidth,
                    (screenHeight - topBorderHeight) - bottomBorderHeight,
                    borderBgColor);
            canvas.drawBitmap(leftBorder, 0, topBorderHeight, bitmapPaint);
            leftBorder.recycle();
        }
        if (rightBorderWidth != 0) {
            Bitmap rightBorder = createSolidBitmap(rightBorderWidth,
                    (screenHeight - topBorderHeight) - bottomBorderHeight,
                    borderBgColor);
            canvas.drawBitmap(rightBorder, screenWidth - rightBorderWidth, topBorderHeight,
                    bitmapPaint);
            rightBorder.recycle();
        }
        return borderBitmap;
    }

    /**
     * Draws the inner-frame overlay on a transparent bitmap the size of the photo's screen
     * rectangle: four L-shaped corner marks inset by the border ratios, then device info
     * bottom-left, capture info bottom-right and capture time top-right, all placed inside the
     * marks.
     */
    private Bitmap createFrameBitmap(int screenWidth, int screenHeight) {
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(drawFilter);
        framePaint.setStrokeWidth(frameStrokeWidth);
        // The path colour stays transparent for any type other than white or black, which makes
        // the marks invisible.
        int pathColor = Color.TRANSPARENT;
        if (borderColorType == BORDER_TYPE_WHITE) {
            pathColor = context.getResources().getColor(
                    R.color.watermark_white_border_path_color, null);
        } else if (borderColorType == BORDER_TYPE_BLACK) {
            pathColor = context.getResources().getColor(
                    R.color.watermark_black_border_path_color, null);
        }
        framePaint.setColor(pathColor);
        framePaint.setStyle(Paint.Style.STROKE);
        // All insets, mark lengths, margins and text heights scale with this shorter side, so the
        // frame keeps its proportions on any rectangle size.
        int minScreenSize = Math.min(screenWidth, screenHeight);
        float innerFrameLen = 0f;
        // A zero inner-frame length skips the marks, and innerFrameLen stays 0, which turns off
        // the width-fitting in the three draw-at helpers.
        if (borderConfig.getInnerFrameLen() != 0) {
            // corner marks of the inner frame
            innerFrameLen = borderConfig.getInnerFrameLen() * minScreenSize;
            framePath.reset();
            // Top-left mark: down the left arm, to the corner, then along the top arm. With a
            // 1000-pixel short side, left and top ratios 0.05 and length ratio 0.1, it runs
            // (50,150) to (50,50) to (150,50).
            framePath.moveTo(Math.abs(leftBorderRatio * minScreenSize) * 1 / 1,
                    Math.abs(topBorderRatio * minScreenSize) * 1 / 1 + innerFrameLen);
            framePath.lineTo(Math.abs(leftBorderRatio * minScreenSize) * 1 / 1,
                    Math.abs(topBorderRatio * minScreenSize) * 1 / 1);
            framePath.lineTo(Math.abs(leftBorderRatio * minScreenSize) + innerFrameLen,
                    Math.abs(topBorderRatio * minScreenSize) * 1 / 1);
            canvas.drawPath(framePath, framePaint);
            framePath.reset();
            // Top-right mark, mirrored from the right edge: from the inner end of the top arm to
            // the corner, then down.
            framePath.moveTo(
                    screenWidth - Math.abs(rightBorderRatio * minScreenSize) - innerFrameLen,
                    Math.abs(topBorderRatio * minScreenSize) * 1 / 1);
            framePath.lineTo(screenWidth - Math.abs(rightBorderRatio * minScreenSize),
                    Math.abs(topBorderRatio * minScreenSize) * 1 / 1);
            framePath.lineTo(screenWidth - Math.abs(rightBorderRatio * minScreenSize),
                    Math.abs(topBorderRatio * minScreenSize) * 1 / 1 + innerFrameLen);
            canvas.drawPath(framePath, framePaint);
            framePath.reset();
            // Bottom-left mark, measured up from the bottom edge by the bottom ratio.
            framePath.moveTo(Math.abs(leftBorderRatio * minScreenSize) * 1 / 1,
                    screenHeight - Math.abs(bottomBorderRatio * minScreenSize) - innerFrameLen);
            framePath.lineTo(Math.abs(leftBorderRatio * minScreenSize) * 1 / 1,
                    screenHeight - Math.abs(bottomBorderRatio * minScreenSize));
            framePath.lineTo(Math.abs(leftBorderRatio * minScreenSize) + innerFrameLen,
                    screenHeight - Math.abs(bottomBorderRatio * minScreenSize));
            canvas.drawPath(framePath, framePaint);
            framePath.reset();
            // Bottom-right mark, ending on the inner end of the bottom arm.
            framePath.moveTo(screenWidth - Math.abs(rightBorderRatio * minScreenSize),
                    screenHeight - Math.abs(bottomBorderRatio * minScreenSize) - innerFrameLen);
            framePath.lineTo(screenWidth - Math.abs(rightBorderRatio * minScreenSize),
                    screenHeight - Math.abs(bottomBorderRatio * minScreenSize));
            framePath.lineTo(
                    screenWidth - Math.abs(rightBorderRatio * minScreenSize) - innerFrameLen,
                    screenHeight - Math.abs(bottomBorderRatio * minScreenSize));
            canvas.drawPath(framePath, framePaint);
        }
        if (borderConfig.isShowDeviceInfo()) {
            // With corner marks the device image goes just inside the bottom-left mark, offset by
            // the stroke width plus the inner margin, and is capped to the mark length; without
            // marks it is positioned over the whole overlay by drawDeviceInfo.
            if (borderConfig.getInnerFrameLen() != 0) {
                float extraMargin = borderConfig.getInnerMargin() * minScreenSize;
                drawDeviceInfoAt(canvas,
                        Math.abs(leftBorderRatio * minScreenSize) + framePaint.getStrokeWidth()
                                + extraMargin,
                        (screenHeight - Math.abs(bottomBorderRatio * minScreenSize))
                                - framePaint.getStrokeWidth() - extraMargin,
                        innerFrameLen, extraMargin, minScreenSize);
            } else {
                String deviceInfoResName = null;
                if (borderColorType == BORDER_TYPE_WHITE) {
                    deviceInfoResName = editor.getAltDeviceInfoResName();
                } else if (borderColorType == BORDER_TYPE_BLACK) {
                    deviceInfoResName = editor.getDeviceInfoResName();
                }
                drawDeviceInfo(canvas, deviceInfoResName);
            }
        }
        // The anchor is the bottom-right inside corner, pulled in by stroke width and inner
        // margin; drawCaptureInfoAt right-aligns the text to it.
        if (borderConfig.isShowCaptureInfo()) {
            float extraMargin = borderConfig.getInnerMargin() * minScreenSize;
            drawCaptureInfoAt(canvas,
                    screenWidth - Math.abs(rightBorderRatio * minScreenSize)
                            - framePaint.getStrokeWidth() - extraMargin,
                    (screenHeight - Math.abs(bottomBorderRatio * minScreenSize))
                            - framePaint.getStrokeWidth() - extraMargin,
                    innerFrameLen, extraMargin, minScreenSize);
        }
        // The anchor is the top-right inside corner; drawCaptureTimeAt right-aligns the text to it
        // and hangs it below that point.
        if (borderConfig.isShowCaptureTime()) {
            float extraMargin = borderConfig.getInnerMargin() * minScreenSize;
            drawCaptureTimeAt(canvas,
                    screenWidth - Math.abs(rightBorderRatio * minScreenSize)
                            - framePaint.getStrokeWidth() - extraMargin,
                    Math.abs(topBorderRatio * minScreenSize) + framePaint.getStrokeWidth()
                            + extraMargin,
                    innerFrameLen, extraMargin, minScreenSize);
        }
        return bitmap;
    }

    /**
     * Loads the border picture chosen by borderColorType from the app assets and scales it
     * uniformly so its height equals the given height. It returns null when no name applies or
     * when opening the asset throws IOException.
     */
    private Bitmap loadBorderPicture(int height) {
        String bgPicName = "";
        if (borderColorType == BORDER_TYPE_BLACK) {
            bgPicName = borderConfig.getBlackBorderPic();
        } else if (borderColorType == BORDER_TYPE_WHITE) {
            bgPicName = borderConfig.getWhiteBorderPic();
        }
        if (TextUtils.isEmpty(bgPicName)) {
            return null;
        }
        Bitmap previewPiece = null;
        try {
            InputStream isFilter = context.getAssets().open(bgPicName);
            Bitmap originBitmap = BitmapFactory.decodeStream(isFilter);
            Matrix matrix = new Matrix();
            // Example: a 2000-pixel-high asset with a requested height of 4000 gives scale 2.0 on
            // both axes, so the width doubles too.
            float scale = (height * 1.0f / originBitmap.getHeight()) * 1.0f;
            matrix.postScale(scale, scale, originBitmap.getWidth() / 2,
                    originBitmap.getHeight() / 2);
            Bitmap bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                    originBitmap.getHeight(), matrix, true);
            previewPiece = bitmap;
            // Closes the stream and frees the decoded original; only the scaled copy is returned.
            isFilter.close();
            originBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return previewPiece;
    }

    /**
     * Chooses touchMode from the current pointers. Any animating piece blocks all gestures. With
     * one pointer a layout line takes priority over a piece, and a second pointer upgrades DRAG to
     * ZOOM only when it lands inside the selected piece.
     */
    private void determineTouchMode(MotionEvent event) {
        boolean animating = false;
        Iterator<PuzzlePiece> it = this.pieces.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PuzzlePiece piece = it.next();
            if (piece.isAnimating()) {
                animating = true;
                break;
            }
        }
        // When no branch matches, touchMode keeps its value, which after the previous ACTION_UP is
        // NONE.
        if (animating) {
            this.touchMode = TouchMode.NONE;
        } else if (event.getPointerCount() == 1) {
            // Line hits are tested before pieces, so a touch within 40 pixels of a line moves the
            // line rather than the piece under it.
            this.movingLine = findTouchedLine();
            // With no line, or line moving disabled, the touched piece is selected even when
            // dragging is off; only the mode change needs canDrag.
            if (this.movingLine == null || !this.canMoveLine) {
                this.selectedPiece = findTouchedPiece();
                if (this.selectedPiece != null && this.canDrag) {
                    this.touchMode = TouchMode.DRAG;
                }
            } else {
                this.touchMode = TouchMode.MOVE;
            }
        } else if (event.getPointerCount() > 1 && this.selectedPiece != null
                && this.selectedPiece.containsPoint(event.getX(1), event.getY(1))
                && this.touchMode == TouchMode.DRAG
                && this.canZoom) {
            this.touchMode = TouchMode.ZOOM;
        }
    }

    /**
     * Translates by the total offset since ACTION_DOWN, not the step since the last move;
     * handleTouchDown's record() call on the piece comes first.
     */
    private void dragPiece(PuzzlePiece piece, MotionEvent event) {
        if (piece != null && event != null) {
            piece.translate(
                    event.getX() - this.touchDownX,
                    event.getY() - this.touchDownY);
        }
    }

    /**
     * Outer-border path used when all four borders are set: lays the pieces out in the whole
     * fitted border rectangle, draws them, then draws the border on top, so its transparent centre
     * shows the photo and its strips cover the edges.
     */
    private void drawPuzzleWithBorder(Canvas canvas) {
        Bitmap filterBitmap = FilterPreviewHolder.getInstance().getPreviewBitmap();
        if (filterBitmap == null) {
            return;
        }
        // Works on a mutable ARGB_8888 copy, not on the holder's bitmap.
        filterBitmap = filterBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int validSize = Math.min(filterBitmap.getWidth(), filterBitmap.getHeight());
        // Small photos are scaled so their width equals screenWidth; a 720x960 photo on a 1080
        // screen scales by 1.5 to 1080x1440. Photos whose short side exceeds twice screenHeight
        // are scaled to a width of 3072 pixels.
        if (validSize < this.screenWidth) {
            filterBitmap = BitmapUtils.scale(filterBitmap,
                    (this.screenWidth * 1.0f) / filterBitmap.getWidth() * 1.0f);
        } else if (Math.min(filterBitmap.getWidth(),
                filterBitmap.getHeight()) > this.screenHeight * 2) {
            filterBitmap = BitmapUtils.scale(filterBitmap,
                    3072.0f / filterBitmap.getWidth() * 1.0f);
        }
        // Sized from the canvas width, not from the photo, so the border aspect comes only from
        // the config ratio.
        Bitmap borderBitmap = createBorderBitmap(this.borderConfig, canvas.getWidth());
        Rect layoutRect = getFitRect(borderBitmap.getWidth(), borderBitmap.getHeight());
        this.boundsRect.set(layoutRect);
        // Shrinks the piece area by 2 pixels per side so the border overlaps the photo's edges.
        this.boundsRect.inset(2.0f, 2.0f);
        if (this.layout != null) {
            // The layout is rebuilt from scratch on every draw from the new outer bounds.
            this.layout.reset();
            this.layout.setOuterBounds(this.boundsRect);
            this.layout.layout();
            this.layout.sortAreas();
            this.layout.update();
        }
        // Adds a piece only while the list is below the area count; otherwise addPiece logs and
        // returns, so the piece added after setWatermarkConfig keeps its drag and zoom between
        // redraws.
        setPuzzleBitmap(filterBitmap);
        for (int index = 0; index < this.layout.getAreaCount()
                && index < this.pieces.size(); index++) {
            PuzzlePiece piece = this.pieces.get(index);
            if (this.pieces.size() > index) {
                piece.draw(canvas, this.showOutline,
                        1.0f, this.fillColor);
            }
        }
        // Drawn after the pieces so it sits above them; the EditorParams calls after it record the
        // border size as padding and the scaled photo size.
        canvas.drawBitmap(borderBitmap,
                MatrixUtils.computeFitMatrix(layoutRect, borderBitmap.getWidth(),
                        borderBitmap.getHeight(), 0.0f),
                this.bitmapPaint);
        ((EditorParams) this.editor.getWatermarkFilter()).setPaddingX(borderBitmap.getWidth());
        ((EditorParams) this.editor.getWatermarkFilter()).setPaddingY(borderBitmap.getHeight());
        ((EditorParams) this.editor.getWatermarkFilter()).setWidth(filterBitmap.getWidth());
        ((EditorParams) this.editor.getWatermarkFilter()).setHeight(filterBitmap.getHeight());
    }

    /**
     * Fits the capture info text into the bottom strip. It measures the text at the configured
     * size, then scales the size so the text takes the target fraction of the strip on whichever
     * axis is tighter. Example: in a 1000x100 strip, text measuring 200x30 gives fractions 0.2 and
     * 0.3; targets 0.3 and 0.45 both give 1.5, so the size grows by half.
     */
    private void drawCaptureInfo(Canvas canvas) {
        String capInfo = this.editor.getCaptureInfo();
        if (TextUtils.isEmpty(capInfo)) {
            return;
        }
        int textColor = getCaptureInfoTextColor();
        int fullWidth = canvas.getWidth();
        int fullHeight = canvas.getHeight();
        float targetWidth = this.borderConfig.getCaptureInfoWidth();
        float targetHeight = this.borderConfig.getCaptureInfoHeight();
        // Resets the shared text paint so settings left by another text helper do not leak in.
        this.textPaint.reset();
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(this.borderConfig.getCaptureInfoSize());
        this.textPaint.setFakeBoldText(this.borderConfig.isCaptureInfoBold());
        Rect textRect = new Rect();
        this.textPaint.getTextBounds(capInfo, 0, capInfo.length(), textRect);
        float textScaleW = (textRect.width() * 1.0f) / fullWidth;
        float textScaleH = (textRect.height() * 1.0f) / fullHeight;
        float textScale = Math.min(targetWidth / textScaleW, targetHeight / textScaleH);
        this.textPaint.setTextSize(this.borderConfig.getCaptureInfoSize() * textScale);
        // Measures again at the new size so the vertical centring below uses the final height.
        this.textPaint.getTextBounds(capInfo, 0, capInfo.length(), textRect);
        float drawX = fullWidth * this.borderConfig.getCaptureInfoPosX();
        // A zero Y fraction means centre: the baseline sits half the text height below the middle,
        // using integer division.
        float drawY = this.borderConfig.getCaptureInfoPosY() == 0.0f
                ? (fullHeight / 2) + (textRect.height() / 2)
                : this.borderConfig.getCaptureInfoPosY() * fullHeight;
        canvas.drawText(capInfo, drawX, drawY, this.textPaint);
    }

    /**
     * Frame variant of the capture info: the text height is a fraction of the given short side,
     * then the size shrinks if the text is wider than the mark length minus the margin. The text
     * is drawn with its right edge on right and its baseline on top.
     */
    private void drawCaptureInfoAt(Canvas canvas, float right, float top, float innerFrameLen,
            float centerMargin, int width) {
        String capInfo = this.editor.getCaptureInfo();
        if (TextUtils.isEmpty(capInfo)) {
            return;
        }
        int textColor = getCaptureInfoTextColor();
        float targetHeight = this.borderConfig.getCaptureInfoHeight();
        this.textPaint.reset();
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(this.borderConfig.getCaptureInfoSize());
        this.textPaint.setFakeBoldText(this.borderConfig.isCaptureInfoBold());
        Rect textRect = new Rect();
        this.textPaint.getTextBounds(capInfo, 0, capInfo.length(), textRect);
        // The size depends only on height here, so long text is limited only by the inner-frame
        // check below.
        float textScaleH = (textRect.height() * 1.0f) / width;
        float textScale = targetHeight / textScaleH;
        this.textPaint.setTextSize(this.borderConfig.getCaptureInfoSize() * textScale);
        this.textPaint.getTextBounds(capInfo, 0, capInfo.length(), textRect);
        // Example: a 300-pixel text width with a 200-pixel mark and 20-pixel margin gives factor
        // 0.6, so the size drops to 60 percent.
        if (innerFrameLen != 0.0f && textRect.width() > innerFrameLen - centerMargin) {
            float textScaleW = ((innerFrameLen - centerMargin) * 1.0f) / textRect.width() * 1.0f;
            this.textPaint.setTextSize(this.textPaint.getTextSize() * textScaleW);
            this.textPaint.getTextBounds(capInfo, 0, capInfo.length(), textRect);
        }
        canvas.drawText(capInfo, right - textRect.width(), top, this.textPaint);
    }

    /**
     * Draws the capture time in the bottom strip, sized so its height is the configured fraction
     * of the strip height. Its right edge ends screenWidth pixels from the strip's right edge,
     * where composeBorder passes the right border width.
     */
    private void drawCaptureTime(Canvas canvas, int screenWidth) {
        String capTime = this.editor.getCaptureTime();
        if (TextUtils.isEmpty(capTime)) {
            return;
        }
        int textColor = getCaptureTimeTextColor();
        int fullWidth = canvas.getWidth();
        int fullHeight = canvas.getHeight();
        float targetHeight = this.borderConfig.getCaptureTimeHeight();
        this.textPaint.reset();
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(this.borderConfig.getCaptureTimeSize());
        this.textPaint.setFakeBoldText(this.borderConfig.isCaptureTimeBold());
        Rect textRect = new Rect();
        this.textPaint.getTextBounds(capTime, 0, capTime.length(), textRect);
        float textScaleH = (textRect.height() * 1.0f) / fullHeight;
        float textScale = targetHeight / textScaleH;
        this.textPaint.setTextSize(this.borderConfig.getCaptureTimeSize() * textScale);
        this.textPaint.getTextBounds(capTime, 0, capTime.length(), textRect);
        // Example: a 1080-pixel strip, 54-pixel offset and 200-pixel text give x = 826.
        int drawX = fullWidth - screenWidth - textRect.width();
        float drawY = fullHeight * this.borderConfig.getCaptureTimePosY();
        canvas.drawText(capTime, drawX, drawY, this.textPaint);
    }

    /**
     * Frame variant of the capture time: height from the given short side, shrunk to the mark
     * length when needed, and right-aligned to left.
     */
    private void drawCaptureTimeAt(Canvas canvas, float left, float top, float innerFrameLen,
            float centerMargin, int width) {
        String capTime = this.editor.getCaptureTime();
        if (TextUtils.isEmpty(capTime)) {
            return;
        }
        int textColor = getCaptureTimeTextColor();
        float targetHeight = this.borderConfig.getCaptureTimeHeight();
        this.textPaint.reset();
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(this.borderConfig.getCaptureTimeSize());
        this.textPaint.setFakeBoldText(this.borderConfig.isCaptureTimeBold());
        Rect textRect = new Rect();
        this.textPaint.getTextBounds(capTime, 0, capTime.length(), textRect);
        float textScaleH = (textRect.height() * 1.0f) / width;
        float textScale = targetHeight / textScaleH;
        this.textPaint.setTextSize(this.borderConfig.getCaptureTimeSize() * textScale);
        this.textPaint.getTextBounds(capTime, 0, capTime.length(), textRect);
        if (innerFrameLen != 0.0f && textRect.width() > innerFrameLen - centerMargin) {
            float textScaleW = ((innerFrameLen - centerMargin) * 1.0f) / textRect.width() * 1.0f;
            this.textPaint.setTextSize(this.textPaint.getTextSize() * textScaleW);
            this.textPaint.getTextBounds(capTime, 0, capTime.length(), textRect);
        }
        // Adds the text height to the baseline so the text hangs below the top anchor instead of
        // sitting above it.
        canvas.drawText(capTime, left - textRect.width(),
                top + textRect.height(), this.textPaint);
    }

    /**
     * Draws the named drawable into the strip, scaled so its height is the configured fraction of
     * the canvas height; it returns quietly when the name is empty or the resource is missing.
     */
    private void drawDeviceInfo(Canvas canvas, String deviceInfoResName) {
        if (TextUtils.isEmpty(deviceInfoResName)) {
            return;
        }
        int fullWidth = canvas.getWidth();
        int fullHeight = canvas.getHeight();
        float targetHeightFactor = this.borderConfig.getDeviceInfoHeight();
        int targetHeight = (int) ((1.0f * fullHeight) * targetHeightFactor);
        // A zero id means no drawable resource has this name.
        int resId = ResourceUtils.getDrawableId(this.context, deviceInfoResName);
        if (resId == 0) {
            return;
        }
        Bitmap deviceBitmap = ResourceUtils.drawableToBitmap(this.context, resId);
        // Uniform scale from height alone; a 100-pixel-high image with a 54-pixel target scales by
        // 0.54 on both axes.
        float scale = targetHeight * 1.0f / deviceBitmap.getHeight() * 1.0f;
        deviceBitmap = Bitmap.createScaledBitmap(deviceBitmap,
                (int) (deviceBitmap.getWidth() * scale), (int) (scale * deviceBitmap.getHeight()),
                true);
        // Alpha is a percentage: 50 becomes 127 after the float product is truncated, and 0 means
        // fully opaque rather than invisible.
        if (this.borderConfig.getDeviceInfoAlpha() != 0) {
            this.devicePaint.setAlpha(
                    (int) ((this.borderConfig.getDeviceInfoAlpha() * 255.0f * 1.0f) / 100.0f));
        } else {
            this.devicePaint.setAlpha(255);
        }
        this.deviceInfoMatrix.reset();
        // Zero position fractions mean centring on that axis; other values place the image's
        // top-left corner at that fraction of the canvas.
        float drawX = this.borderConfig.getDeviceInfoPosX() == 0.0f
                ? (1 * fullWidth * 1.0f / 2.0f - (deviceBitmap.getWidth() * 1.0f / 2.0f))
                : fullWidth * this.borderConfig.getDeviceInfoPosX();
        float drawY = this.borderConfig.getDeviceInfoPosY() == 0.0f
                ? (fullHeight * 1.0f / 2.0f) - (deviceBitmap.getHeight() * 1.0f / 2.0f)
                : this.borderConfig.getDeviceInfoPosY() * fullHeight;
        this.deviceInfoMatrix.postTranslate(drawX, drawY);
        canvas.setDrawFilter(this.drawFilter);
        canvas.drawBitmap(deviceBitmap, this.deviceInfoMatrix, this.devicePaint);
        // Frees the scaled copy once drawn; the bitmap from drawableToBitmap was replaced by it
        // before this line.
        deviceBitmap.recycle();
    }

    /**
     * Frame variant of the device info: height is a fraction of the given short side, it is shrunk
     * to fit the mark length, and it is drawn with its bottom-left corner at (left, top). White
     * borders take the alternative resource name here.
     */
    private void drawDeviceInfoAt(Canvas canvas, float left, float top, float innerFrameLen,
            float conterMargin, int width) {
        canvas.setDrawFilter(this.drawFilter);
        String deviceInfoResName = null;
        if (borderColorType == BORDER_TYPE_WHITE) {
            deviceInfoResName = this.editor.getAltDeviceInfoResName();
        } else if (borderColorType == BORDER_TYPE_BLACK) {
            deviceInfoResName = this.editor.getDeviceInfoResName();
        }
        if (TextUtils.isEmpty(deviceInfoResName)) {
            return;
        }
        float targetHeightFactor = this.borderConfig.getDeviceInfoHeight();
        int targetHeight = (int) ((1.0f * width) * targetHeightFactor);
        int resId = ResourceUtils.getDrawableId(this.context, deviceInfoResName);
        if (resId == 0) {
            return;
        }
        Bitmap deviceBitmap = ResourceUtils.drawableToBitmap(this.context, resId);
        float scale = targetHeight * 1.0f / deviceBitmap.getHeight() * 1.0f;
        deviceBitmap = Bitmap.createScaledBitmap(deviceBitmap,
                (int) (deviceBitmap.getWidth() * scale), (int) (scale * deviceBitmap.getHeight()),
                true);
        // shrink to fit within the inner frame
        if (innerFrameLen != 0.0f && deviceBitmap.getWidth() > innerFrameLen - conterMargin) {
            float wScale = ((innerFrameLen - conterMargin) * 1.0f) / deviceBitmap.getWidth() * 1.0f;
            deviceBitmap = Bitmap.createScaledBitmap(deviceBitmap,
                    (int) (deviceBitmap.getWidth() * wScale),
                    (int) (deviceBitmap.getHeight() * wScale), true);
        }
        if (this.borderConfig.getDeviceInfoAlpha() != 0) {
            this.devicePaint.setAlpha(
                    (int) ((this.borderConfig.getDeviceInfoAlpha() * 255.0f * 1.0f) / 100.0f));
        } else {
            this.devicePaint.setAlpha(255);
        }
        this.deviceInfoMatrix.reset();
        // Shifts up by the image height so the anchor marks the image's bottom edge.
        this.deviceInfoMatrix.postTranslate(left,
                top - (deviceBitmap.getHeight() * 1.0f));
        canvas.setDrawFilter(this.drawFilter);
        canvas.drawBitmap(deviceBitmap, this.deviceInfoMatrix, this.devicePaint);
        deviceBitmap.recycle();
    }

    /**
     * Inner-frame path: fits the photo to the view with no outer border, draws the pieces, then
     * overlays the corner-frame bitmap drawn at the photo's screen size.
     */
    private void drawInnerBorderPuzzle(Canvas canvas) {
        Bitmap filterBitmap = FilterPreviewHolder.getInstance().getPreviewBitmap();
        if (filterBitmap == null) {
            return;
        }
        filterBitmap = filterBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = filterBitmap.getWidth();
        int height = filterBitmap.getHeight();
        // Upscales only when the short side is under a quarter of screenWidth, a looser test than
        // the outer-border paths use.
        if (Math.min(width, height) < this.screenWidth / 4) {
            filterBitmap = BitmapUtils.scale(filterBitmap,
                    (this.screenWidth * 1.0f) / width * 1.0f);
        } else if (Math.min(filterBitmap.getWidth(),
                filterBitmap.getHeight()) > this.screenHeight * 2) {
            filterBitmap = BitmapUtils.scale(filterBitmap,
                    3072.0f / filterBitmap.getWidth() * 1.0f);
        }
        int scaledWidth = filterBitmap.getWidth();
        int scaledHeight = filterBitmap.getHeight();
        // Uses the scaled photo's own size, so the pieces fill the whole fitted rectangle with no
        // inset.
        Rect layoutRect = getFitRect(scaledWidth, scaledHeight);
        this.boundsRect.set(layoutRect);
        if (this.layout != null) {
            this.layout.reset();
            this.layout.setOuterBounds(this.boundsRect);
            this.layout.layout();
            this.layout.sortAreas();
            this.layout.update();
        }
        setPuzzleBitmap(filterBitmap);
        for (int index = 0; index < this.layout.getAreaCount()
                && index < this.pieces.size(); index++) {
            PuzzlePiece piece = this.pieces.get(index);
            if (this.pieces.size() > index) {
                piece.draw(canvas, this.showOutline, 1.0f, this.fillColor);
            }
        }
        // The overlay is built at the on-screen size and fitted back into the same rectangle, so
        // its stroke widths and text sizes stay in screen pixels.
        Bitmap frameBitmap = createFrameBitmap(layoutRect.width(), layoutRect.height());
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap,
                    MatrixUtils.computeFitMatrix(getFitRect(frameBitmap.getWidth(), frameBitmap.getHeight()),
                            frameBitmap.getWidth(), frameBitmap.getHeight(), 0.0f),
                    this.bitmapPaint);
        }
        // Only the photo size is recorded here; this path has no border padding.
        if (this.editor != null) {
            ((EditorParams) this.editor.getWatermarkFilter()).setWidth(scaledWidth);
            ((EditorParams) this.editor.getWatermarkFilter()).setHeight(scaledHeight);
        }
    }

    /**
     * Draws the logo into a square as large as the smaller side of the configured logo box,
     * right-aligned to the strip with its bottom on the configured bottom fraction.
     */
    private void drawLogo(Canvas canvas) {
        int fullWidth = canvas.getWidth();
        int fullHeight = canvas.getHeight();
        int targetWidth = (int) ((this.borderConfig.getLogoRight()
                - this.borderConfig.getLogoLeft()) * fullWidth);
        int targetHeight = (int) ((this.borderConfig.getLogoBottom()
                - this.borderConfig.getLogoTop()) * fullHeight);
        // Example: box fractions 0.1 wide and 0.4 high on a 1000x200 strip give 100x80, so the
        // logo gets an 80x80 target.
        int targetWH = Math.min(targetWidth, targetHeight);
        String logoFileName = null;
        if (this.borderColorType == BORDER_TYPE_WHITE) {
            logoFileName = "watermark_moto_logo";
        } else if (this.borderColorType == BORDER_TYPE_BLACK) {
            logoFileName = "watermark_moto_logo_black";
        }
        // The resource name comes from borderColorType, and a missing resource returns before
        // drawing.
        int resId = ResourceUtils.getDrawableId(this.context, logoFileName);
        if (resId == 0) {
            return;
        }
        Bitmap logoBitmap = ResourceUtils.loadScaledDrawableBitmap(
                getContext(), resId,
                targetWH, targetWH, true);
        if (logoBitmap == null) {
            return;
        }
        canvas.drawBitmap(logoBitmap, fullWidth - logoBitmap.getWidth(),
                fullHeight * this.borderConfig.getLogoBottom() - logoBitmap.getHeight(),
                this.bitmapPaint);
    }

    /**
     * Path with no border config: the holder's bitmap is used as is, with no copy and no
     * rescaling, fitted to the view.
     */
    private void drawPuzzle(Canvas canvas) {
        Bitmap filterBitmap = FilterPreviewHolder.getInstance().getPreviewBitmap();
        if (filterBitmap == null) {
            return;
        }
        int scaledWidth = filterBitmap.getWidth();
        int scaledHeight = filterBitmap.getHeight();
        Rect layoutRect = getFitRect(scaledWidth, scaledHeight);
        this.boundsRect.set(layoutRect);
        if (this.layout != null) {
            this.layout.reset();
            this.layout.setOuterBounds(this.boundsRect);
            this.layout.layout();
            this.layout.sortAreas();
            this.layout.update();
        }
        // Unlike the other paths the list is cleared on every draw, so a fresh piece with the
        // default area matrix is added each frame and drag or zoom does not persist here.
        if (this.pieces != null) {
            this.pieces.clear();
        }
        setPuzzleBitmap(filterBitmap);
        for (int index = 0; index < this.layout.getAreaCount()
                && index < this.pieces.size(); index++) {
            PuzzlePiece piece = this.pieces.get(index);
            if (this.pieces.size() > index) {
                piece.draw(canvas, this.showOutline, 1.0f, this.fillColor);
            }
        }
    }

    /**
     * Outer-border path used when not all four borders are set. It sizes borders from the photo,
     * composes them around it, draws that border first, then lays out and draws the pieces over
     * the photo's area.
     */
    private void drawBorderPuzzle(Canvas canvas) {
        Bitmap filterBitmap = FilterPreviewHolder.getInstance().getPreviewBitmap();
        if (filterBitmap == null) {
            return;
        }
        filterBitmap = filterBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int validSize = Math.min(filterBitmap.getWidth(), filterBitmap.getHeight());
        if (validSize < this.screenWidth) {
            filterBitmap = BitmapUtils.scale(filterBitmap,
                    (this.screenWidth * 1.0f) / filterBitmap.getWidth() * 1.0f);
        } else if (Math.min(filterBitmap.getWidth(),
                filterBitmap.getHeight()) > this.screenHeight * 2) {
            filterBitmap = BitmapUtils.scale(filterBitmap,
                    3072.0f / filterBitmap.getWidth() * 1.0f);
        }
        // Border pixels are ratios of the photo's short side: a 3000x2000 photo with 0.05 on every
        // side gets 100-pixel borders and a 3200x2200 whole.
        int minSize = Math.min(filterBitmap.getWidth(), filterBitmap.getHeight());
        int topBorderWidth = (int) (minSize * this.topBorderRatio);
        int bottomBorderWidth = (int) (minSize * this.bottomBorderRatio);
        int leftBorderWidth = (int) (minSize * this.leftBorderRatio);
        int rightBorderWidth = (int) (minSize * this.rightBorderRatio);
        int fullBorderWidth = (leftBorderWidth + filterBitmap.getWidth()) + rightBorderWidth;
        int fullBorderHeight = (topBorderWidth + filterBitmap.getHeight()) + bottomBorderWidth;
        Rect layoutRect = getFitRect(fullBorderWidth, fullBorderHeight);
        // Saved in pieceMatrix because it also gives the screen scale that maps the border widths
        // into boundsRect below.
        this.pieceMatrix = MatrixUtils.computeFitMatrix(layoutRect,
                fullBorderWidth, fullBorderHeight, 0.0f);
        // Since not all borders exist, composeBorder fills the bitmap with fillColor, so the photo
        // area is opaque until pieces are drawn over it.
        this.borderBitmap = composeBorder(fullBorderWidth, fullBorderHeight, leftBorderWidth,
                topBorderWidth, rightBorderWidth, bottomBorderWidth);
        ((EditorParams) this.editor.getWatermarkFilter()).setPaddingX(this.borderBitmap.getWidth());
        ((EditorParams) this.editor.getWatermarkFilter()).setPaddingY(this.borderBitmap.getHeight());
        canvas.drawBitmap(this.borderBitmap, this.pieceMatrix, this.bitmapPaint);
        // boundsRect becomes the photo's area on screen: the fitted rectangle minus each border
        // width times the fit scale.
        this.boundsRect.left = layoutRect.left
                + (leftBorderWidth * MatrixUtils.getMatrixScale(this.pieceMatrix));
        this.boundsRect.top = layoutRect.top
                + (topBorderWidth * MatrixUtils.getMatrixScale(this.pieceMatrix));
        this.boundsRect.right = layoutRect.right
                - (rightBorderWidth * MatrixUtils.getMatrixScale(this.pieceMatrix));
        this.boundsRect.bottom = layoutRect.bottom
                - (bottomBorderWidth * MatrixUtils.getMatrixScale(this.pieceMatrix));
        // Grows the area by 1 pixel per side so the photo reaches under the border edges with no
        // gap.
        this.boundsRect.inset(-1.0f, -1.0f);
        if (this.layout != null) {
            this.layout.reset();
            this.layout.setOuterBounds(this.boundsRect);
            this.layout.layout();
            this.layout.sortAreas();
            this.layout.update();
        }
        // Pieces are drawn after the border, so they sit above its fill in the photo area.
        setPuzzleBitmap(filterBitmap);
        for (int index = 0; index < this.layout.getAreaCount()
                && index < this.pieces.size(); index++) {
            PuzzlePiece piece = this.pieces.get(index);
            if (this.pieces.size() > index) {
                piece.draw(canvas, this.showOutline,
                        1.0f, this.fillColor);
            }
        }
        ((EditorParams) this.editor.getWatermarkFilter()).setWidth(filterBitmap.getWidth());
        ((EditorParams) this.editor.getWatermarkFilter()).setHeight(filterBitmap.getHeight());
    }

    /**
     * Border-picture path: scales the chosen asset to the photo's height, lays the pieces out in
     * the picture's fitted rectangle inset by 2 pixels, draws them, then draws the picture on top.
     */
    private void drawWhiteBorderPuzzle(Canvas canvas) {
        Bitmap filterBitmap = FilterPreviewHolder.getInstance().getPreviewBitmap();
        if (filterBitmap == null) {
            return;
        }
        filterBitmap = filterBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int validSize = Math.min(filterBitmap.getWidth(), filterBitmap.getHeight());
        if (validSize < this.screenWidth) {
            filterBitmap = BitmapUtils.scale(filterBitmap,
                    (this.screenWidth * 1.0f) / filterBitmap.getWidth() * 1.0f);
        } else if (Math.min(filterBitmap.getWidth(),
                filterBitmap.getHeight()) > this.screenHeight * 2) {
            filterBitmap = BitmapUtils.scale(filterBitmap,
                    3072.0f / filterBitmap.getWidth() * 1.0f);
        }
        // When no picture loads, the method returns before adding any piece or touching the
        // editor, so nothing is drawn this frame.
        Bitmap borderBitmap = loadBorderPicture(filterBitmap.getHeight());
        if (borderBitmap == null) {
            return;
        }
        Rect layoutRect = getFitRect(borderBitmap.getWidth(), borderBitmap.getHeight());
        this.boundsRect.set(layoutRect);
        this.boundsRect.inset(2.0f, 2.0f);
        if (this.layout != null) {
            this.layout.reset();
            this.layout.setOuterBounds(this.boundsRect);
            this.layout.layout();
            this.layout.sortAreas();
            this.layout.update();
        }
        setPuzzleBitmap(filterBitmap);
        for (int index = 0; index < this.layout.getAreaCount()
                && index < this.pieces.size(); index++) {
            PuzzlePiece piece = this.pieces.get(index);
            if (this.pieces.size() > index) {
                piece.draw(canvas, this.showOutline,
                        1.0f, this.fillColor);
            }
        }
        // Drawn last so the picture frames and overlaps the photo; editor sizes are written only
        // when an editor is set.
        canvas.drawBitmap(borderBitmap,
                MatrixUtils.computeFitMatrix(layoutRect, borderBitmap.getWidth(),
                        borderBitmap.getHeight(), 0.0f),
                this.bitmapPaint);
        if (this.editor != null) {
            ((EditorParams) this.editor.getWatermarkFilter()).setWidth(filterBitmap.getWidth());
            ((EditorParams) this.editor.getWatermarkFilter()).setHeight(filterBitmap.getHeight());
            ((EditorParams) this.editor.getWatermarkFilter()).setPaddingX(borderBitmap.getWidth());
            ((EditorParams) this.editor.getWatermarkFilter()).setPaddingY(borderBitmap.getHeight());
        }
    }

    /**
     * Returns the first layout line within 40 pixels of the touch-down point, in the layout's line
     * order, or null.
     */
    private PuzzleLine findTouchedLine() {
        for (PuzzleLine line : this.layout.getLines()) {
            if (line.isTouched(this.touchDownX, this.touchDownY, 40.0f)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Returns the first piece in list order that contains the touch-down point, so the earlier
     * piece wins where pieces overlap.
     */
    private PuzzlePiece findTouchedPiece() {
        for (PuzzlePiece piece : this.pieces) {
            if (piece.containsPoint(this.touchDownX, this.touchDownY)) {
                return piece;
            }
        }
        return null;
    }

    /**
     * Gathers the pieces on either side of movingLine into a new list, empty when there is no
     * moving line.
     */
    private List<PuzzlePiece> collectLinkedPieces() {
        if (this.movingLine == null) {
            return new ArrayList<>();
        }
        List<PuzzlePiece> arrayList = new ArrayList<>();
        for (PuzzlePiece piece : this.pieces) {
            if (piece.isBesideLine(this.movingLine)) {
                arrayList.add(piece);
            }
        }
        return arrayList;
    }

    /**
     * Ends a gesture. A zoom or drag is reported to EditorParams with the values measured from
     * touch-down, and the line and linked-piece state is cleared in all modes.
     */
    private void finishTouch(MotionEvent event) {
        switch (this.touchMode) {
            case ZOOM:
                // Keeps the piece selected after a zoom so the next tap on it counts as a repeat.
                this.lastSelectedPiece = this.selectedPiece;
                ((EditorParams) this.editor.getWatermarkFilter())
                        .addZoom(zoomScale, zoomOffsetX, zoomOffsetY, zoomMidPoint);
                break;
            case DRAG:
                // a tap on the already selected piece deselects it
                if (this.lastSelectedPiece == this.selectedPiece
                        && Math.abs(this.touchDownX - event.getX()) < 3.0f
                        && Math.abs(this.touchDownY - event.getY()) < 3.0f) {
                    this.selectedPiece = null;
                }
                // Records the placement offset even when the tap deselected the piece; a tap gives
                // an offset under 3 pixels.
                this.lastSelectedPiece = this.selectedPiece;
                ((EditorParams) this.editor.getWatermarkFilter())
                        .addPlacement(event.getX() - this.touchDownX, event.getY() - this.touchDownY);
                break;
            default:
                break;
        }
        this.movingLine = null;
        this.linkedPieces.clear();
    }

    /**
     * Only allocates boundsRect and zoomMidPoint; both arguments are ignored.
     */
    private void initFields(Context context, AttributeSet attrs) {
        this.boundsRect = new RectF();
        this.zoomMidPoint = new PointF();
    }

    /**
     * Scales width by height to fit the view with CropGeometry's scale and centres the result.
     * Example: a 1000x1000 image in a 1080x1920 view with scale 1.08 gives 1080x1080 at top 420,
     * left 0.
     */
    private Rect getFitRect(int width, int height) {
        float scale = CropGeometry.getFitScale(width, height, getWidth(), getHeight());
        float targetWidth = width * scale;
        float targetHeight = height * scale;
        float top = (getHeight() - targetHeight) / 2;
        float left = (getWidth() - targetWidth) / 2.0f;
        Rect screenRect = new Rect((int) left, (int) top, (int) (left + targetWidth),
                (int) (targetHeight + top));
        return screenRect;
    }

    /**
     * True only when all four border fractions are positive; this picks drawPuzzleWithBorder over
     * drawBorderPuzzle and decides whether composeBorder fills its centre.
     */
    private boolean hasBorders() {
        return borderConfig.getLeftBorderWidth() > 0.0f
                && borderConfig.getRightBorderWidth() > 0.0f
                && borderConfig.getTopBorderHeight() > 0.0f
                && borderConfig.getBottomBorderHeight() > 0.0f;
    }

    /**
     * Parses the configured colour string for the border type; Color.parseColor throws
     * IllegalArgumentException on a string it cannot read, and other types get -1, which is opaque
     * white.
     */
    private int getCaptureInfoTextColor() {
        int textColor = -1;
        if (this.borderColorType == BORDER_TYPE_WHITE) {
            textColor = Color
                    .parseColor(this.borderConfig.getCapInfoWhiteBorderColor());
        } else if (this.borderColorType == BORDER_TYPE_BLACK) {
            textColor = Color
                    .parseColor(this.borderConfig.getCapInfoBlackBorderColor());
        }
        return textColor;
    }

    /**
     * Same rules as getCaptureInfoTextColor, applied to the capture-time colour strings.
     */
    private int getCaptureTimeTextColor() {
        int textColor = -1;
        if (this.borderColorType == BORDER_TYPE_WHITE) {
            textColor = Color
                    .parseColor(this.borderConfig.getCapTimeWhiteBorderColor());
        } else if (this.borderColorType == BORDER_TYPE_BLACK) {
            textColor = Color
                    .parseColor(this.borderConfig.getCapTimeBlackBorderColor());
        }
        return textColor;
    }

    /**
     * Moves a layout line by the pointer's offset across it since touch-down. Only when line.move
     * returns true are the areas refreshed and resorted and the linked pieces updated.
     */
    private void moveLine(PuzzleLine line, MotionEvent event) {
        if (line != null && event != null) {
            // A horizontal line moves vertically, so it takes the Y offset; a vertical line takes
            // the X offset.
            float offset = line.getOrientation() == PuzzleLine.LineOrientation.HORIZONTAL
                    ? event.getY() - this.touchDownY
                    : event.getX() - this.touchDownX;
            if (line.move(offset, LINE_TOUCH_RADIUS)) {
                this.layout.update();
                this.layout.sortAreas();
                moveLinkedPieces(line, event);
            }
        }
    }

    /**
     * Dispatches each ACTION_MOVE to the gesture chosen at touch-down; NONE ignores it.
     */
    private void handleMove(MotionEvent event) {
        switch (this.touchMode) {
            case DRAG:
                dragPiece(this.selectedPiece, event);
                break;
            case MOVE:
                moveLine(this.movingLine, event);
                break;
            case ZOOM:
                zoomPiece(this.selectedPiece, event);
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the gesture chosen by determineTouchMode, which runs just before this at
     * ACTION_DOWN.
     */
    private void handleTouchDown(MotionEvent event) {
        switch (this.touchMode) {
            case DRAG:
            case ZOOM:
                // DRAG is set only with a non-null selectedPiece, so record() has a target here.
                this.selectedPiece.record();
                break;
            case MOVE:
                // Prepares the line, then snapshots and records every piece beside it with the
                // touch-down point as its last move position, so updateWithLine starts from there.
                this.movingLine.prepareMove();
                this.linkedPieces.clear();
                this.linkedPieces.addAll(collectLinkedPieces());
                for (PuzzlePiece piece : this.linkedPieces) {
                    piece.record();
                    piece.setPreviousMoveX(this.touchDownX);
                    piece.setPreviousMoveY(this.touchDownY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes each move event and the line to every linked piece so each adjusts to the line's new
     * position.
     */
    private void moveLinkedPieces(PuzzleLine line, MotionEvent event) {
        for (int i = 0; i < this.linkedPieces.size(); i++) {
            this.linkedPieces.get(i).updateWithLine(event, line);
        }
    }

    /**
     * Pinch zoom: scale is the current pointer spacing over the spacing at second-pointer-down, so
     * 300 to 450 pixels gives 1.5, applied about zoomMidPoint together with the first pointer's
     * offset since touch-down.
     */
    private void zoomPiece(PuzzlePiece piece, MotionEvent event) {
        if (piece != null && event != null && event.getPointerCount() >= 2) {
            float distance = distance(event);
            float scale = distance / this.zoomStartDistance;
            piece.zoomAndTranslate(scale, scale, this.zoomMidPoint,
                    event.getX() - this.touchDownX, event.getY() - this.touchDownY);
            // Kept so finishTouch can report the final scale and offsets when the gesture ends.
            this.zoomScale = scale;
            this.zoomOffsetX = event.getX() - this.touchDownX;
            this.zoomOffsetY = event.getY() - this.touchDownY;
        }
    }

    /**
     * Wraps the bitmap in an anti-aliased, filtered drawable and adds it with the default matrix
     * for its area.
     */
    public void setPuzzleBitmap(Bitmap piece) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), piece);
        drawable.setAntiAlias(true);
        drawable.setFilterBitmap(true);
        addPieceWithMatrix(drawable, null);
    }

    public void addPieceWithMatrix(Drawable drawable, Matrix matrix) {
        addPiece(drawable, matrix, null);
    }

    /**
     * Appends a piece for the next free layout area; once the list holds as many pieces as the
     * layout has areas, it logs an error and adds nothing.
     */
    public void addPiece(Drawable drawable, Matrix matrix, Uri uri) {
        int pieceCount = this.pieces.size();
        if (pieceCount >= this.layout.getAreaCount()) {
            Log.e("PuzzleView",
                    "addPiece: can not add more. the current puzzle layout can contains "
                            + this.layout.getAreaCount() + " puzzle piece.");
            return;
        }
        // The new piece takes the area whose index equals the current list size, so pieces fill
        // areas in order.
        PieceInfo area = this.layout.getArea(pieceCount);
        PuzzlePiece piece = new PuzzlePiece(drawable,
                area, new Matrix());
        // A given matrix is copied so later edits to the caller's matrix do not move the piece;
        // without one the matrix is built from the area and drawable.
        piece.setMatrix(matrix != null
                ? new Matrix(matrix) : puzzle.MatrixUtils.createAreaMatrix(
                        area, drawable, 0.0f));
        piece.setUri(uri);
        this.pieces.add(piece);
    }

    /**
     * Returns the first piece's matrix, or null when there are no pieces.
     */
    public Matrix getCurrentShowMatrix() {
        PuzzlePiece piece = this.pieces.size() != 0
                ? this.pieces.get(0) : null;
        return piece != null ? piece.getMatrix() : null;
    }

    /**
     * Returns the number of pieces, not the pieces themselves.
     */
    public int getPieces() {
        return this.pieces.size();
    }

    /**
     * Chooses a draw path from borderConfig and then clears the activity's loading state; the
     * early return for applyEffect skips that last step.
     */
    @Override
    public void onDraw(Canvas canvas) {
        boolean isOuterBorder;
        if (this.applyEffect) {
            return;
        }
        if (this.borderConfig != null) {
            isOuterBorder = this.borderConfig.isIsOutBorder();
            // A white border picture name takes precedence over the border flags, and
            // loadBorderPicture then chooses the white or black picture by colour type.
            if (!TextUtils.isEmpty(this.borderConfig.getWhiteBorderPic())) {
                drawWhiteBorderPuzzle(canvas);
            } else if (isOuterBorder) {
                // Outer borders with all four sides use the canvas-width border; otherwise the
                // border is built around the photo.
                if (hasBorders()) {
                    drawPuzzleWithBorder(canvas);
                } else {
                    drawBorderPuzzle(canvas);
                }
            } else {
                drawInnerBorderPuzzle(canvas);
            }
        } else {
            drawPuzzle(canvas);
        }
        getActivity().setLoading(false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked;
        if (!this.touchEnabled) {
            return super.onTouchEvent(event);
        }
        // Masks off the pointer-index bits, the same as getActionMasked.
        actionMasked = event.getAction() & 255;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                // The touch point is stored first because the hit tests in determineTouchMode read
                // it.
                determineTouchMode(event);
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishTouch(event);
                // Mode returns to NONE after each gesture, so the next ACTION_DOWN starts from a
                // clean state.
                this.touchMode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Captures the starting spacing and pivot before the mode check, so they are ready
                // if the gesture becomes a zoom.
                this.zoomStartDistance = distance(event);
                midPoint(event, this.zoomMidPoint);
                determineTouchMode(event);
                break;
            default:
                break;
        }
        // Redraws after each event, which rebuilds the layout and redraws the pieces.
        invalidate();
        return true;
    }

    /**
     * Set true to stop onDraw from drawing anything.
     */
    public void setApplyEffect(boolean apply) {
        this.applyEffect = apply;
    }

    /**
     * Also passes the colour to the layout so its background matches the view.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (this.layout != null) {
            this.layout.setBackgroundColor(color);
        }
    }

    /**
     * Sets the colour type used by later draws; white and black also swap fillColor, while any
     * other value keeps the previous fill.
     */
    public void setBorderColorType(int type) {
        this.borderColorType = type;
        if (type == BORDER_TYPE_WHITE) {
            this.fillColor = this.context
                    .getColor(R.color.watermark_fill_color);
        } else if (type == BORDER_TYPE_BLACK) {
            this.fillColor = this.context
                    .getColor(R.color.watermark_black_border_fill_color);
        }
        invalidate();
    }

    /**
     * These setters only store flags and values; they take effect at the next touch or draw, where
     * the screen sizes drive photo rescaling.
     */
    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCanMoveLine(boolean canMoveLine) {
        this.canMoveLine = canMoveLine;
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    public void setEditorWatermark(WatermarkEditor editor) {
        this.editor = editor;
    }

    public void setNeedResetPieceMatrix(boolean reset) {
        this.needResetPieceMatrix = reset;
    }

    public void setScreenHeight(int height) {
        this.screenHeight = height;
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnabled = touchEnable;
    }

    /**
     * Installs a border config and resets the ratios, the cached border and the pieces, so the
     * next draw adds a fresh piece with the default area matrix; a null config leaves every ratio
     * at 0 and selects drawPuzzle.
     */
    public void setWatermarkConfig(BorderUnitConfig config) {
        this.borderConfig = config;
        this.topBorderRatio = 0.0f;
        this.bottomBorderRatio = 0.0f;
        this.leftBorderRatio = 0.0f;
        this.rightBorderRatio = 0.0f;
        this.borderBitmap = null;
        if (this.pieces != null) {
            this.pieces.clear();
        }
        if (config != null) {
            this.topBorderRatio = config.getTopBorderHeight();
            this.bottomBorderRatio = config.getBottomBorderHeight();
            this.leftBorderRatio = config.getLeftBorderWidth();
            this.rightBorderRatio = config.getRightBorderWidth();
        }
        invalidate();
    }

    /**
     * Gesture states: DRAG moves the selected piece, ZOOM pinches it, MOVE drags a layout line,
     * NONE ignores moves.
     */
    private enum TouchMode {
        NONE,
        DRAG,
        ZOOM,
        MOVE
    }
}
