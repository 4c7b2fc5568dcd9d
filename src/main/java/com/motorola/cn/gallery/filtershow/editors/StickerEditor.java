/*
 * Lets the user place stickers on a StickerView and turns them into the sticker representation.
 * Sticker items live in the StickerLayers singleton. commitEdit copies each one into the
 * representation as a snapshot, records it in StickerHistoryDb, then clears the view. createViews
 * checks the static released flag and wipes the singleton's layers once after the activity that
 * held them is gone.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerBean;

import java.util.List;

import sticker.overlay.StickerItem;
import sticker.overlay.StickerView;
import representation.EditorParams;
import app.sticker.StickerHistoryDb;
import app.sticker.StickerLayers;

/**
 * Overlay editor that places stickers on a StickerView. On apply, it copies every sticker layer
 * into the app.sticker.StickerItem and records each used sticker in the history database.
 */
public class StickerEditor extends OverlayEditor {
    /**
     * Set when the editor's activity is destroyed: the sticker layers are let go.
     */
    public static boolean released = false;


    private StickerView previewView;
    private Context context;
    private FrameLayout frameLayout;
    private StickerHistoryDb stickerManager;

    /**
     * Fallback screen size, replaced in createViews by the real display size when one can be read.
     */
    private int screenWidth = 1080;
    private int screenHeight = 2400;
    public StickerEditor() {
        super(R.id.strickesEditor);
    }

    @Override
    public void setupButtonPanel(LinearLayout mImageButtons) {

        View cropControl = mImageButtons.findViewById(R.id.crop_image_LinearLayout);
        View rotateControl = mImageButtons.findViewById(R.id.rotation_Image_LinearLayout);

        mImageButtons.setVisibility(View.VISIBLE);
        cropControl.setVisibility(View.VISIBLE);
        rotateControl.setVisibility(View.VISIBLE);
        // The parameter panel is built from the draw parameters of the current sticker
        // representation.
        setupParameterPanel(getStickerFilter().getDrawParams(), mControlsView);
    }

    @Override
    public void syncRepresentation() {
        super.syncRepresentation();
    }
    @Override
    public void setupControlPanel(View panel, View panelController) {
        super.setupControlPanel(panel, panelController);
    }
    @Override
    public void setPreviewVisible(int visible) {
        // The argument is ignored; the sticker view is always shown.
        previewView.setVisibility(View.VISIBLE);
    }

    public void addStickersToFilter() {
        // The layers are read from the shared singleton, not from previewView.
        List<StickerItem> stickers = StickerLayers.getInstance().getItems();
        app.sticker.StickerItem filterSticker = getStickerFilter();
        // With no sticker representation or no view, nothing is copied and no history is written.
        if (filterSticker != null && previewView!= null) {
            for (StickerItem sticker : stickers) {

                // The bounds are copied first because mapRect overwrites its argument. The result
                // is the sticker's rectangle after its own matrix: bounds (0, 0, 100, 100) under a
                // matrix that scales by 2 and then moves by (50, 50) map to (50, 50, 250, 250).
                RectF rectF = new RectF(sticker.getBounds());
                sticker.getMatrix().mapRect(rectF);
                app.sticker.StickerItem.StickerSnapshot calSticker = new app.sticker.StickerItem.StickerSnapshot(sticker.isFlipped(),
                        sticker.getMatrix(),
                        sticker.getBitmap(),
                        sticker.getFlippedBitmap(),
                        rectF);
                filterSticker.addSticker(calSticker);

                StickerBean historyStickerBean = new StickerBean();
                historyStickerBean.setCategoryId(sticker.getCategoryId());
                historyStickerBean.setStickerIcon(sticker.getStickerIcon());
                historyStickerBean.setStickerId(sticker.getStickerId());

                // A sticker id is inserted only once; every later use just marks it as used.
                if (!stickerManager.hasSticker(historyStickerBean.getStickerId())) {
                    stickerManager.insertSticker(historyStickerBean);
                }
                // The sticker used last heads the "used" category.
                stickerManager.markUsed(historyStickerBean.getStickerId());
            }
            // Right and bottom receive the preview size, while left and top receive the view size.
            filterSticker.setOffsetRight(previewView.getPreviewWidth());
            filterSticker.setOffsetBottom(previewView.getPreviewHeight());

            filterSticker.setOffsetLeft(previewView.getViewWidth());
            filterSticker.setOffsetTop(previewView.getViewHeight());
        }
    }

    /**
     * Apply: the stickers on the view go into the representation, which is committed as a new
     * step, and the view is emptied.
     */
    @Override
    public void commitEdit() {
        // The stickers must be in the representation before the base commit records the step, and
        // the view is cleared only afterwards.
        addStickersToFilter();
        super.commitEdit();
        invalidateStickers();
    }

    public void invalidateStickers() {
        if (previewView != null) {
            previewView.clearStickers();
        }
    }

    app.sticker.StickerItem getStickerFilter() {
        EditorParams filter = getLocalRepresentation();
        // Returns null for any other representation type, and when there is none.
        if (filter instanceof app.sticker.StickerItem) {
            return (app.sticker.StickerItem) filter;
        }
        return null;
    }


    public void addSticker(StickerBean stickerBean) {
        previewView.addSticker(stickerBean);
    }

    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
        this.context = context;

        // The real display size is read only when the context is the filter activity; a zero width
        // or height keeps the defaults.
        if (context instanceof FilterShowActivity) {
            Display display = ((FilterShowActivity) context).getDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            if (outPoint.x != 0 && outPoint.y != 0) {
                screenWidth = outPoint.x;
                screenHeight = outPoint.y;
            }
        }
        // The flag is reset here, so the layers are cleared just once per destroyed activity.
        if (released) {
            // The stickers of the last activity are not shown again.
            StickerLayers.getInstance().clearAll();
            released = false;
        }
        // mImageShow and mView point at the new view before the base createViews runs at the end.
        previewView = new StickerView(context);
        mImageShow = previewView;
        mView = previewView;

        // The history store is fetched once per editor. Both database handles are requested right
        // away, and their return values are not kept.
        if (stickerManager == null) {
            stickerManager = StickerHistoryDb.getInstance(this.context);
            stickerManager.getReadableDb();
            stickerManager.getWritableDb();
        }

        super.createViews(context, frameLayout);
    }
}
