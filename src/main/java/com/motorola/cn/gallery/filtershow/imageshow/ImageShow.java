package com.motorola.cn.gallery.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;

import java.io.File;

import render.RenderParams;

/**
 * The editor's image view: it shows the photo with the current filter stack, fitted in the view
 * and zoomed as the preview holder says. While compare is held (ShowOriginalState) it shows the
 * original photo instead. The editors' own views extend it.
 */
public class ImageShow extends View {
    /**
     * The offset of the image being dragged in the editors that move it; 0 when not moved.
     */
    public static float offsetX = 0f;
    /**
     * Static, so every ImageShow shares one offset; reset() puts both back to 0.
     */
    public static float offsetY = 0f;

    /**
     * Told when the user changes the image in the view.
     */
    public interface Listener {
        void onChanged();
    }

    protected int margin = 0;
    protected float scaleFactor = 1f;
    protected BaseEditor editor;
    /**
     * FILTER_BITMAP_FLAG smooths the photo when the matrix scales it. Subclasses draw with this
     * same paint through getPaint().
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public ImageShow(Context context) {
        super(context);
    }

    public ImageShow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageShow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FilterShowActivity getActivity() {
        return FilterPreviewHolder.getInstance().getActivity();
    }

    public Paint getPaint() {
        return paint;
    }

    public void setEditor(BaseEditor editor) {
        this.editor = editor;
    }

    /**
     * Starts following the preview holder's renders.
     */
    public void attach() {
        FilterPreviewHolder.getInstance().addListener(this);
        FilterPreviewHolder.getInstance().addImageShow(this);
    }

    public void detach() {
        FilterPreviewHolder.getInstance().removeImageShow(this);
    }

    /**
     * Back to the whole image, unzoomed.
     */
    public void reset() {
        FilterPreviewHolder.getInstance().resetScale();
        offsetX = 0f;
        offsetY = 0f;
        invalidate();
    }

    public void updateImage() {
        invalidate();
    }

    public void updateView() {
        invalidate();
    }

    protected boolean canScale() {
        return true;
    }

    /**
     * True when the filter stack changes the photo.
     */
    public boolean hasModifications() {
        RenderParams state = FilterPreviewHolder.getInstance().getRenderState();
        // With no render state yet, the photo counts as unmodified, so compare does nothing before
        // the stack is loaded.
        return state != null && state.needsUpdate();
    }

    /**
     * Has the pipeline write the photo with the current filter stack to the file; the activity
     * hears of it through onImageSaved.
     */
    public void saveImage(FilterShowActivity activity, File file) {
        FilterPreviewHolder holder = FilterPreviewHolder.getInstance();
        // The holder's current state is passed, and the service copies it before queueing, so
        // later edits do not reach this save.
        activity.getProcessingService().saveImage(holder.getImageUri(), holder.getRenderState(), file);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        FilterPreviewHolder.getInstance().setViewSize(w, h);
    }

    /**
     * The image to show: the original while compare is held, else the latest render (the
     * original until the first render arrives).
     */
    protected Bitmap getShownBitmap() {
        FilterPreviewHolder holder = FilterPreviewHolder.getInstance();
        if (!ShowOriginalState.isEnabled()) {
            Bitmap rendered = holder.getPreviewBitmap();
            if (rendered != null) {
                return rendered;
            }
        }
        // Also reached while compare is on. This may be null before a photo is loaded, which
        // onDraw treats as nothing to draw.
        return holder.getOriginalBitmap();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = getShownBitmap();
        // A recycled bitmap throws when drawn, so the frame is skipped until a later invalidate
        // brings a live one.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix m = FilterPreviewHolder.getInstance().computeImageToScreen(bitmap,
                FilterPreviewHolder.getInstance().getRotationOffset(), false);
        // A null matrix skips the frame rather than drawing unplaced.
        if (m == null) {
            return;
        }
        canvas.drawBitmap(bitmap, m, paint);
    }

    /**
     * Holding a finger on the edited image shows the original (compare).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Editors' views get the plain View handling, so compare never starts while an editor is
        // set.
        if (handlesGestures()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false declines the gesture, so its later events are not delivered here
                // and compare stays off.
                if (!hasModifications()) {
                    return false;
                }
                ShowOriginalState.setEnabled(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL clears compare too; otherwise the original would stay shown after a
                // parent takes the gesture.
                ShowOriginalState.setEnabled(false);
                invalidate();
                return true;
            default:
                // Claims every other event so that UP or CANCEL still arrives here.
                return true;
        }
    }

    /**
     * Drops the selection frame of the item selected in the view, so it is not saved.
     */
    public void clearSelection() {
        invalidate();
    }

    /**
     * Places the view's own controls in the editor's panel; a plain image view has none.
     */
    public void setupControls(android.widget.LinearLayout layout) {
    }

    /**
     * Whether the view handles touches for its editor (else a touch shows the original).
     */
    protected boolean handlesGestures() {
        return editor != null;
    }
}
