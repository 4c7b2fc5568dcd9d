/*
 * Connects the crop panel to ImageCrop: the box lives in the view as photo fractions, while the
 * CropParams local representation holds the committed crop. syncRepresentation copies the
 * representation's crop into the view, commitCrop copies the view's box back and commits it, and
 * cancelCrop clears the cached representation, syncs again and tells the mode listener. The ratio
 * buttons go through getAspect and applyAspect; crop state and mode are only stored here for
 * others to read back.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.data.ContoursRect;
import com.motorola.cn.gallery.filtershow.imageshow.ImageCrop;

import representation.EditorParams;
import editstate.CropParams;

/**
 * The crop editor: a crop box over the photo, free or held to a ratio (original, 1:1, 3:4, 4:3,
 * 9:16, 16:9), committed as the stack's crop.
 */
public class CropEditor extends BaseEditor {
    /**
     * A ratio of the crop box, width to height; 0:0 is free.
     */
    public static class CropAspect {
        /**
         * If either part is 0 or less, applyAspect frees the box.
         */
        public final int widthRatio;
        public final int heightRatio;

        public CropAspect(int widthRatio, int heightRatio) {
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
        }
    }

    private ImageCrop imageCrop;
    private EditorPanelFragment.ModeListener modeListener;
    /**
     * Set by setCropState or updateState and only read back through getCropState.
     */
    private int cropState;
    private int cropMode = 1;
    private boolean fixedAspect;

    public CropEditor() {
        super(R.id.editorCrop);
        mGeometryEditor = true;
    }

    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        // The view is reused across createViews calls rather than rebuilt.
        if (imageCrop == null) {
            imageCrop = new ImageCrop(context);
        }
        mImageShow = imageCrop;
        mView = imageCrop;
        super.createViews(context, frameLayout);
    }

    private CropParams getCropParams() {
        EditorParams rep = getLocalRepresentation();
        // Null when the local representation is missing or of another type; callers then do
        // nothing.
        return rep instanceof CropParams ? (CropParams) rep : null;
    }

    @Override
    public void syncRepresentation() {
        super.syncRepresentation();
        CropParams crop = getCropParams();
        if (imageCrop != null && crop != null) {
            imageCrop.setCrop(crop.getCrop());
        }
    }

    /**
     * The ratio of a ratio button; the photo's own ratio for "original", 0:0 for free.
     */
    public CropAspect getAspect(int menuId) {
        if (menuId == R.id.crop_menu_1to1) {
            return new CropAspect(1, 1);
        } else if (menuId == R.id.crop_menu_3to4) {
            return new CropAspect(3, 4);
        } else if (menuId == R.id.crop_menu_4to3) {
            return new CropAspect(4, 3);
        } else if (menuId == R.id.crop_menu_9to16) {
            return new CropAspect(9, 16);
        } else if (menuId == R.id.crop_menu_16to9) {
            return new CropAspect(16, 9);
        } else if (menuId == R.id.crop_menu_original && imageCrop != null) {
            // Uses the shown bitmap's size, e.g. 4000x3000 gives 4000:3000, which ImageCrop turns
            // into 4:3 by dividing; with no bitmap the size is 0:0 and the box is freed, as it is
            // when there is no view.
            return new CropAspect(imageCrop.getImageWidth(), imageCrop.getImageHeight());
        }
        return new CropAspect(0, 0);
    }

    /**
     * The crop box becomes the largest box of the button's ratio centred in the photo.
     */
    public void applyAspect(int menuId) {
        CropAspect aspect = getAspect(menuId);
        // True only when both parts are positive.
        fixedAspect = aspect.widthRatio > 0 && aspect.heightRatio > 0;
        if (imageCrop != null) {
            imageCrop.applyAspect(aspect.widthRatio, aspect.heightRatio);
        }
    }

    /**
     * Whether the box of that ratio fits the photo as it is: always, unless it is straightened
     * and the box must stay inside the turned photo.
     */
    public boolean isCropRatioInBoundary(int menuId) {
        // The menuId does not affect the answer: only a zero straighten angle counts as fitting,
        // and so does having no view.
        return imageCrop == null || imageCrop.getStraighten() == 0;
    }

    /**
     * Puts the box where the rect says (in photo pixels), for a straightened photo.
     */
    public void setCropRect(ContoursRect rect) {
        if (imageCrop != null && rect != null) {
            // Right and bottom come from adding the rect's inscribed width and height to its left
            // corner.
            imageCrop.setCropPixels(rect.getLeftX(), rect.getLeftY(),
                    rect.getLeftX() + rect.getInscribedRectWidth(), rect.getLeftY() + rect.getInscribedRectHeight());
        }
    }

    public void setCropBounds(RectF bounds) {
        if (imageCrop != null) {
            imageCrop.setCrop(bounds);
        }
    }

    public void setFixedAspect(boolean fixed) {
        fixedAspect = fixed;
        if (imageCrop != null) {
            imageCrop.setFixedAspect(fixed);
        }
    }

    public int getCropState() {
        return cropState;
    }

    public void setCropState(int state) {
        cropState = state;
    }

    /**
     * Stores the state, then redraws the view.
     */
    public void updateState(int state) {
        setCropState(state);
        if (imageCrop != null) {
            imageCrop.invalidate();
        }
    }

    /**
     * 1 the crop tools, 2 the rotate tools.
     */
    public void setCropMode(int mode) {
        cropMode = mode;
    }

    public int getCropMode() {
        return cropMode;
    }

    public EditorPanelFragment.ModeListener getModeListener() {
        return modeListener;
    }

    public void setModeListener(EditorPanelFragment.ModeListener listener) {
        modeListener = listener;
    }

    /**
     * Before the straighten angle changes: the box is kept in photo fractions, so it follows.
     */
    public void prepareTransform() {
        if (imageCrop != null) {
            imageCrop.invalidate();
        }
    }

    public void refreshCrop() {
        syncRepresentation();
    }

    /**
     * Applies the box as the photo's crop.
     */
    public void commitCrop() {
        CropParams crop = getCropParams();
        if (crop != null && imageCrop != null) {
            // getCrop hands over a copy, so later drags do not alter the committed params.
            crop.setCrop(imageCrop.getCrop());
            commitLocalRepresentation();
        }
    }

    @Override
    public void commitEdit() {
        commitCrop();
    }

    /**
     * Back to the box of the stack's crop.
     */
    public void cancelCrop() {
        mCachedRepresentation = null;
        syncRepresentation();
        if (modeListener != null) {
            // The listener is told only after the view has been reset.
            modeListener.onReset();
        }
    }
}
