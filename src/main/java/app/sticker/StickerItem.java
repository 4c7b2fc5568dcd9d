/*
 * Holds the editor parameters for the sticker filter: a list of sticker snapshots, each with its
 * transform matrix, bitmap, mask bitmap, bounds and selection flag, plus four integer offsets. The
 * constructor registers the filter class, serialization name, filter type 11, text id and editor
 * id with the EditorParams base. copy builds a new item, and copyTo passes this one into the
 * target's useParameters, which appends the source's snapshots and copies the offsets; the
 * snapshot objects are shared between the two items, not duplicated. An item counts as empty while
 * it holds no snapshots.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.motorola.cn.gallery.R;

import java.util.ArrayList;
import java.util.List;

import effect.parameter.PanelHost;
import effect.parameter.StickersParameter;

import representation.EditorParams;

public class StickerItem extends EditorParams {


    private List<StickerSnapshot> stickers = new ArrayList<>();
    /**
     * Built with four arguments of 1 and handed out by getDrawParams as a PanelHost; nothing in
     * this class changes it.
     */
    private StickersParameter drawParams = new StickersParameter(1, 1, 1, 1);

    private int offsetLeft;
    private int offsetTop;
    private int  offsetRight;
    private int  offsetBottom;

    /**
     * Has getters only, but the matrix, bitmaps and rect are stored as given, so later changes the
     * caller makes to those objects show through.
     */
    public static class StickerSnapshot {
        private Matrix matrix;
        private Bitmap bitmap;
        private Bitmap maskBitmap;
        private RectF bounds;
        private boolean selected;

        public StickerSnapshot(boolean selected, Matrix matrix, Bitmap bitmap, Bitmap maskBitmap, RectF rect) {
            this.selected = selected;
            this.matrix = matrix;
            this.bitmap = bitmap;
            this.maskBitmap = maskBitmap;
            this.bounds = rect;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Matrix getMatrix() {
            return matrix;
        }

        public Bitmap getBitmap() {

            return bitmap;
        }

        public Bitmap getMaskBitmap() {
            return maskBitmap;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public StickerItem() {
        super("");
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterSticker.class);
        setSerializationName("STICKERS");
        setFilterType(11);
        setTextId(R.string.edit_sticker);
        setEditorId(R.id.strickesEditor);
        setShowParameterValue(false);
        setSupportsPreview(true);
    }

    @Override
    public boolean isSingleInstance() {
        return true;
    }

    @Override
    protected void copyTo(EditorParams target) {
        super.copyTo(target);
        // useParameters appends rather than replaces, so a target that already has snapshots keeps
        // them alongside the copied ones; copy starts from a new, empty item, so its result holds
        // just this item's snapshots.
        target.useParameters(this);
    }

    @Override
    public void deserialize(JsonReader reader) {

    }

    @Override
    public boolean hasEqualParameters(EditorParams other) {
        super.hasEqualParameters(other);
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Offsets are not considered: an item with offsets set but no snapshots is empty.
        return stickers.size() == 0;
    }

    @Override
    public boolean isSame(EditorParams other) {
        if (!super.isSame(other)) {
            return false;
        }
        return hasEqualParameters(other);
    }

    @Override
    public void serialize(JsonWriter energy) {

    }

    @Override
    public synchronized void useParameters(EditorParams source) {
        // Any other EditorParams type leaves this item unchanged.
        if (source instanceof StickerItem) {
            StickerItem capture = (StickerItem) source;
            for (StickerSnapshot s : capture.getStickers()) {
                stickers.add(s);
            }
            offsetLeft = capture.getOffsetLeft();
            offsetTop = capture.getOffsetTop();
            offsetRight = capture.getOffsetRight();
            offsetBottom = capture.getOffsetBottom();
        }
    }

    public void addSticker(final StickerSnapshot s) {
        stickers.add(s);
    }

    @Override
    public StickerItem copy() {
        StickerItem ret = new StickerItem();
        copyTo(ret);
        return ret;
    }

    public PanelHost getDrawParams() {
        return drawParams;
    }


    public int getOffsetBottom() {
        return offsetBottom;
    }

    public int getOffsetRight() {
        return offsetRight;
    }

    public List<StickerSnapshot> getStickers() {
        // Returns the live list, so adding to or removing from it changes this item directly.
        return stickers;
    }

    @Override
    public String toString() {
        // Based on identity, so two items with equal content print differently.
        return "Strickers: " + this.hashCode();
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public int getOffsetLeft() {
        return offsetLeft;
    }

    public void setOffsetBottom(int offsetBottom) {
        this.offsetBottom = offsetBottom;
    }

    public void setOffsetRight(int offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    public void setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
    }
}
