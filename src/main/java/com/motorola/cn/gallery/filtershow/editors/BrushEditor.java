/*
 * Hosts the brush view and its tool panel for the draw editor. The strokes live in the EditHistory
 * returned by getParams, which is both the list BrushView appends to on touch and the filter
 * parameter it renders with on every draw. setupControlPanel picks the mosaic or pen controller
 * from the history's tool mode and binds a size slider to it. Finishing a stroke notifies the
 * change listener, and refreshPath redraws after the stacks change.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.colorpicker.ColorHueViewDraw;
import com.motorola.cn.gallery.filtershow.controller.DrawToolController;
import com.motorola.cn.gallery.filtershow.controller.MosaicToolController;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.ImageShow;

import effect.parameter.IntParameter;
import representation.EditorParams;
import render.RenderParams;
import editstate.EditHistory;

/**
 * The pen and mosaic editor: strokes drawn with a finger over the photo, with their eraser, kept
 * in an EditHistory for undo and redo. Mode 0 is the mosaic brush, mode 3 the pen.
 */
public class BrushEditor extends BaseEditor {
    /**
     * Set when the panel is left: the next session starts with no strokes.
     */
    public static boolean clearRequested = false;

    /**
     * createViews points pathView and imageShow at the same view.
     */
    public BrushView imageShow;
    public BrushView pathView;
    private ImageShow.Listener changeListener;

    public BrushEditor() {
        super(R.id.editorDraw);
    }

    protected BrushEditor(int id) {
        super(id);
    }

    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        // The view is reused across createViews calls rather than rebuilt, so its brushMatrix and
        // any stroke in progress stay with it.
        if (imageShow == null) {
            imageShow = new BrushView(context);
        }
        pathView = imageShow;
        mImageShow = imageShow;
        mView = imageShow;
        super.createViews(context, frameLayout);
    }

    @Override
    public EditHistory getParams() {
        // Any representation that is not an EditHistory is replaced by a new one carrying over its
        // editor id and tool mode, so callers can always cast and reach the undo and redo stacks;
        // with no representation at all, nothing is copied.
        EditorParams rep = getLocalRepresentation();
        if (!(rep instanceof EditHistory)) {
            EditHistory history = new EditHistory();
            if (rep != null) {
                history.setEditorId(rep.getEditorId());
                history.setMode(rep.getToolMode());
            }
            setLocalRepresentation(history);
            return history;
        }
        return (EditHistory) rep;
    }

    /**
     * The tool panel of the current mode (0 mosaic, else pen) with its size slider, 1 to 100.
     */
    @Override
    public void setupControlPanel(View panel, View controlView) {
        super.setupControlPanel(panel, controlView);
        if (!(controlView instanceof ViewGroup)) {
            return;
        }
        // Releases the previous controller before a new one is bound to the same controlView.
        if (mControl != null) {
            mControl.release();
        }
        // The strokes of an applied or cancelled panel are not kept for the next one.
        if (clearRequested) {
            clearRequested = false;
            getParams().getUndoStack().clear();
            getParams().getRedoStack().clear();
        }
        // Any mode other than 0 gets the pen controller.
        boolean mosaic = getParams().getToolMode() == 0;
        mControl = mosaic ? new MosaicToolController() : new DrawToolController();
        // The slider starts at the chosen controller's static brushSize, so the size carries over
        // from one session to the next.
        IntParameter size = new IntParameter(0,
                mosaic ? MosaicToolController.brushSize : DrawToolController.brushSize, 1, 100);
        size.setPanel(mControl);
        size.setCallback(this);
        mControl.bindView((ViewGroup) controlView, size, this);
    }

    public void setChangeListener(ImageShow.Listener listener) {
        changeListener = listener;
    }

    /**
     * Shows the strokes again after an undo or redo.
     */
    public void refreshPath() {
        if (imageShow != null) {
            imageShow.refresh();
        }
    }

    /**
     * The photo with the strokes drawn so far; a finger drags a new stroke of the current tool.
     */
    public class BrushView extends ImageShow {
        /**
         * Screen to image: maps a brush size on screen to its radius on the image.
         */
        public Matrix brushMatrix;
        private EditHistory.Entry stroke;

        public BrushView(Context context) {
            super(context);
        }

        public void refresh() {
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            Bitmap bitmap = FilterPreviewHolder.getInstance().getPreviewBase();
            if (bitmap == null) {
                return;
            }
            Matrix toScreen = FilterPreviewHolder.getInstance().computeImageToScreen(bitmap, 0, false);
            if (toScreen == null) {
                return;
            }
            // Rebuilt on each draw as the inverse of image-to-screen, so touches map into
            // preview-bitmap pixels and a screen brush size maps to an image radius.
            brushMatrix = new Matrix();
            toScreen.invert(brushMatrix);
            // Every stroke is re-rendered from the history on each frame through RenderParams at
            // scale 1, matching the preview-pixel coordinates the points were recorded in.
            RenderParams strokes = new RenderParams();
            strokes.addFilter(getParams());
            canvas.drawBitmap(strokes.apply(bitmap, 1f, 0), toScreen, getPaint());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches that arrive before the first successful onDraw are not consumed, since there
            // is no mapping yet.
            if (brushMatrix == null) {
                return false;
            }
            float[] p = {event.getX(), event.getY()};
            brushMatrix.mapPoints(p);
            Point point = new Point(Math.round(p[0]), Math.round(p[1]));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    EditHistory params = getParams();
                    int mode = params.getToolMode();
                    // The eraser flag, size and hue are captured once at ACTION_DOWN, so changing
                    // tools mid-stroke does not affect the stroke being drawn.
                    boolean eraser = mode == 0 ? FilterShowActivity.mosaicEraserSelected
                            : FilterShowActivity.drawEraserSelected;
                    int size = mode == 0 ? MosaicToolController.brushSize : DrawToolController.brushSize;
                    // Size 20 through an inverse matrix scaling by 0.5 gives a width of 10 image
                    // pixels; a mapping that rounds to 0 is lifted to 1.
                    int width = Math.max(1, Math.round(brushMatrix.mapRadius(size)));
                    int color = Color.HSVToColor(new float[]{ColorHueViewDraw.hue, 1, 1});
                    stroke = new EditHistory.Entry(mode, color, width, eraser);
                    stroke.points.add(point);
                    // The stroke enters the history on down and is filled in by later events, so
                    // it shows while still being dragged.
                    params.addEntry(stroke);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (stroke != null) {
                        stroke.points.add(point);
                    }
                    break;
                default:
                    // UP, CANCEL and any other action end the stroke with one last point, and the
                    // listener fires once per finished stroke.
                    if (stroke != null) {
                        stroke.points.add(point);
                        stroke = null;
                        if (changeListener != null) {
                            changeListener.onChanged();
                        }
                    }
                    break;
            }
            invalidate();
            return true;
        }
    }
}
