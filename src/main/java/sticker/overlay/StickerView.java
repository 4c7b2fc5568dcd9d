/*
 * Shows the current filter preview image with the stickers layered over it, and turns touches into
 * sticker edits. onDraw fits the preview bitmap from FilterPreviewHolder into the view, then draws
 * each StickerItem from the StickerLayers singleton on top, clipped to the image area.
 * onTouchEvent hit-tests a down event against the selected sticker's handles and then against
 * sticker bodies, and passes the rest of the gesture to the chosen sticker's onTouch. Stickers are
 * added from asset bitmaps or as copies, and here every list change goes through StickerLayers.
 */
package sticker.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.sticker.StickerLayers;

import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.ImageShow;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerBean;

import java.lang.ref.WeakReference;
import java.util.List;

import app.config.ResourceUtils;
import geometry.MatrixUtils;

public class StickerView extends ImageShow {

    private Paint paint;
    private final int margin = 20;
    /**
     * The sticker receiving the current gesture; it stays set between events so moves and ups
     * reach the item chosen on the down.
     */
    private StickerItem selectedSticker;
    private int viewWidth;
    private int viewHeight;
    private int previewWidth;
    private int previewHeight;
    private Rect previewRect;
    /**
     * Held weakly so this view does not keep the context alive; addSticker does nothing once it is
     * cleared.
     */
    private WeakReference<Context> contextRef;


    public StickerView(Context context) {
        super(context);

        contextRef = new WeakReference<>(context);
    }

    // Centers a w x h image inside the view, scaled to fit.
    private Rect computeFitRect(int w, int h) {
        Rect r = new Rect();
        float cWidth = getWidth();
        float cHeight = getHeight();
        // Example: with a fit scale of 0.54, a 2000x1000 image in a 1080x1920 view becomes
        // 1080x540, placed at left 0 and top (1920 - 540) / 2 = 690, truncated to whole pixels.
        float z = CropGeometry.getFitScale((float) w, (float) h, getWidth(), getHeight());
        float width = w * z;
        float height = h * z;
        float top = (cHeight - height) / 2;
        float left = (cWidth - width) / 2;
        r.set((int) left, (int) top, (int) (left + width), (int) (top + height));
        return r;
    }

    /**
     * Loads the bitmap from the asset path sticker/<categoryId>/<icon> and centers it in the view;
     * a 200 px wide bitmap in a 1080 px wide view is shifted 540 - 100 = 440 px. Returns with no
     * change if the context is gone or the asset fails to load.
     */
    public void addSticker(StickerBean sticker) {
        if (contextRef != null && contextRef.get() != null) {
            Bitmap stickerBitmap = ResourceUtils.loadAssetBitmap("sticker/" + sticker.getCategoryId() + "/" + sticker.getStickerIcon(), contextRef.get());
            if (stickerBitmap == null)
                return;
            Matrix matrix = new Matrix();
            matrix.postTranslate(getWidth() / 2 - stickerBitmap.getWidth() / 2, getHeight() / 2 - stickerBitmap.getHeight() / 2);
            StickerItem item = new StickerItem(contextRef.get(), stickerBitmap, matrix);
            item.setCategoryId(sticker.getCategoryId());
            item.setStickerId(sticker.getStickerId());
            item.setStickerIcon(sticker.getStickerIcon());
            StickerLayers.getInstance().addItem(item);
            StickerLayers.getInstance().selectItem(item);
            invalidate();
        }
    }

    /**
     * Copies the bitmap and matrix so the new item shares neither with the original. It shifts the
     * copy 20 px right and down so both stay visible, carries over the ids and the mirrored state,
     * and makes the copy the selected sticker both here and in StickerLayers.
     */
    public void copySticker(StickerItem sticker) {
        Bitmap copyBitmap = sticker.getBitmap().copy(sticker.getBitmap().getConfig(), true);
        Matrix matrix = new Matrix(sticker.getMatrix());
        matrix.postTranslate(20.0F, 20.0F);
        StickerItem item = new StickerItem(contextRef.get(), copyBitmap, matrix);
        item.setStickerIcon(sticker.getStickerIcon());
        item.setStickerId(sticker.getStickerId());
        item.setCategoryId(sticker.getCategoryId());
        if (sticker.isFlipped()) {
            Bitmap flippedBitmap = sticker.getFlippedBitmap().copy(sticker.getBitmap().getConfig(), true);
            item.setFlipped(true);
            if (flippedBitmap != null) {
                item.setFlippedBitmap(flippedBitmap);
            }
        }

        selectedSticker = item;
        StickerLayers.getInstance().addItem(item);
        StickerLayers.getInstance().selectItem(item);
    }

    /**
     * Makes the item the gesture target and toggles its mirroring; onTouchEvent calls it when the
     * findItemByFrame hit test matches.
     */
    public void selectSticker(StickerItem item) {
        selectedSticker = item;
        selectedSticker.flip();

    }
    public void clearStickers() {
        StickerLayers.getInstance().clearAll();
    }

    /**
     * Only a selected sticker is removed, so a call for an unselected item leaves it in place.
     */
    public void removeSticker(StickerItem item) {
        if (item.isSelected()) {
            StickerLayers.getInstance().removeItem(item);
            invalidate();
        }
    }

    @Override
    protected boolean canScale() {
        return false;
    }

    /**
     * Created once and shared by every sticker's draw. It gives white, 2 px, anti-aliased strokes
     * for the selection frame and filters bitmaps so scaled and rotated stickers look smoother.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2.0f);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

        }
        return paint;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = FilterPreviewHolder.getInstance().getPreviewBitmap();
        // Without a preview bitmap nothing is drawn, not even the stickers, and the loading state
        // is left as it is.
        if (bitmap == null)
            return;
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        // The fit rectangle is recomputed each frame from the current view and bitmap sizes. It
        // also becomes every sticker's clip, so stickers, frames and handles are cut off at the
        // image edges.
        previewRect = computeFitRect(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = MatrixUtils.computeFitMatrix(previewRect, bitmap.getWidth(), bitmap.getHeight(), 0.0F);
        canvas.drawBitmap(bitmap, matrix, null);
        previewWidth = bitmap.getWidth();
        previewHeight = bitmap.getHeight();
        // Stickers are drawn in list order, so later items appear on top.
        List<StickerItem> stickers = StickerLayers.getInstance().getItems();
        for (int i = 0; i < stickers.size(); i++) {
            StickerItem sticker = stickers.get(i);
            sticker.setClipBounds(previewRect);
            sticker.draw(canvas, getPaint());
        }
        getActivity().setLoading(false);

    }

    /**
     * On a down, tests run in a fixed order and the first match on a selected item wins: remove,
     * copy, the scale and rotate handle, the findItemByFrame hit that toggles mirroring, and last
     * the sticker body, which also selects it. All but the body test ignore unselected items.
     * Other events go to the sticker chosen earlier, and with none, every sticker is deselected.
     * Returning true keeps the gesture coming here.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionCode;

        actionCode = action & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            selectedSticker = StickerLayers.getInstance().findItemByOuterRect(event.getX(), event.getY());
            if (selectedSticker != null && selectedSticker.isSelected()) {
                removeSticker(selectedSticker);
                selectedSticker = null;
                return true;
            }
            StickerItem copyItem = StickerLayers.getInstance().findItemByRect(event.getX(), event.getY());
            if (copyItem != null && copyItem.isSelected()) {
                copySticker(copyItem);
                return true;
            }
            StickerItem scaleItem = StickerLayers.getInstance().findItemByHandle(event.getX(), event.getY());
            if (scaleItem != null && scaleItem.isSelected()) {
                // scalable must be set before the down reaches onTouch, which reads it to enter
                // scale-and-rotate mode instead of dragging.
                scaleItem.setScalable(true);
                scaleItem.onTouch(event);
                selectedSticker = scaleItem;
                selectedSticker.onTouch(event);
                return true;
            }
            StickerItem flipItem = StickerLayers.getInstance().findItemByFrame(event.getX(), event.getY());
            if (flipItem != null && flipItem.isSelected()) {
                selectSticker(flipItem);
                return true;
            }

            selectedSticker = StickerLayers.getInstance().findItemByTransformedBox(event.getX(), event.getY());
            // getX and getY read the first pointer; if exactly two pointers are down and the first
            // hit nothing, the second pointer's position is tried.
            if (selectedSticker == null && event.getPointerCount() == 2) {
                selectedSticker = StickerLayers.getInstance().findItemByTransformedBox(event.getX(1), event.getY(1));
            }
            if (selectedSticker != null) {
                StickerLayers.getInstance().selectItem(selectedSticker);
            }
        }
        if (selectedSticker != null) {
            selectedSticker.onTouch(event);
        } else {
            StickerLayers.getInstance().deselectAll();
        }

        invalidate();
        return true;
    }

    @Override
    public void setupControls(LinearLayout layout) {
    }

}
