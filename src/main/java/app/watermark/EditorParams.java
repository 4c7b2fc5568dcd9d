/*
 * Holds the settings of a watermark or photo-frame edit as one editor representation: text lines,
 * size, transform, font, offsets, padding, opacity, spacing, a list of placements, sampling, and
 * the capture and device-logo strings drawn in a frame. Copying goes through copy(), which makes a
 * fresh instance and lets copyTo make the new one pull every field from this one through
 * useParameters. That pull copies the line list, the matrix and each placement, so the two
 * instances share none of these mutable objects.
 */
package app.watermark;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.filters.WatermarkFilter;

import effect.parameter.PanelHost;
import effect.parameter.WatermarkParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditorParams extends representation.EditorParams {
    /* 文本水印，包含每一行 */
    private List<String> textLines;
    private int width;
    private int height;
    /* 变换矩阵 */
    private Matrix transform;
    private String label;
    private String text;
    private int fontIndex;
    /* X 轴方向的偏移 */
    private int offsetX;
    /* Y 轴方向的偏移 */
    private int offsetY;
    /* 字库字体名 */
    private String fontName;
    private String fontPath;
    private int paddingX;
    private int paddingY;
    /* 水印的透明度 */
    private int opacity;
    private int spacing;
    /* 多个水印位置的集合 */
    private List<WatermarkItem> placements;
    /* 画面采样 */
    private int sampling;

    /**
     * Built once here and returned by getFilterParam; neither reset nor useParameters replaces it.
     */
    private WatermarkParameter filterParam;

    /**
     * Starts with no text lines, so isEmpty() is true. Sampling starts at 1, and reset() restores it
     * to 1.
     */
    public EditorParams() {
        // The same name is passed to the base constructor and set as the serialization name below.
        super("WATERMARK");
        filterParam = new WatermarkParameter(1, 1, 1, 1);
        // The only list this field ever holds: reset and clearPlacements empty it in place and
        // useParameters appends to it, so a list taken from getPlacements keeps reflecting this
        // object.
        placements = new ArrayList();
        sampling = 1;
        setSerializationName("WATERMARK");
        setPriority(10);
        setTextId(R.string.edit_watermark);
        setEditorId(R.id.watermarkEditor);
        setFilterClass(WatermarkFilter.class);
    }

    public List<String> getTextLines() {
        return textLines;
    }

    public String getText() {
        return text;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean isSingleInstance() {
        return true;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    @Override
    protected void copyTo(representation.EditorParams representation) {
        // After the base copy the target calls useParameters with this object as source, so the
        // data flows from this instance into the target.
        super.copyTo(representation);
        representation.useParameters(this);
    }

    @Override
    public void deserialize(JsonReader jsonReader) {
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setTransform(Matrix matrix) {
        transform = matrix;
    }

    public Matrix getTransform() {
        return transform;
    }

    @Override
    public boolean hasEqualParameters(representation.EditorParams representation) {
        if (!super.hasEqualParameters(representation)) {
            return false;
        }
        return false;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int i) {
        offsetX = i;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int i) {
        offsetY = i;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int i) {
        spacing = i;
    }

    public void setFontName(String str) {
        fontName = str;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int i) {
        fontIndex = i;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String str) {
        fontPath = str;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public void setPaddingX(int i) {
        paddingX = i;
    }

    public int getPaddingY() {
        return paddingY;
    }

    public void setPaddingY(int i) {
        paddingY = i;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int i) {
        opacity = i;
    }

    public int getSampling() {
        return sampling;
    }

    public void setSampling(int i) {
        sampling = i;
    }

    public void setTextLines(List<String> list) {
        textLines = list;
    }

    public void setText(String str) {
        text = str;
    }

    @Override
    public boolean isEmpty() {
        // Only a null list counts as empty: reset clears it to null, while setTextLines with an
        // empty list makes this false.
        return textLines == null;
    }

    @Override
    public synchronized void useParameters(representation.EditorParams representation) {
        // Sources of any other type are ignored and leave every field unchanged.
        if (representation instanceof EditorParams) {
            EditorParams source = (EditorParams) representation;
            // A null or empty source list leaves this object's own lines as they were; otherwise a
            // new list is filled, so later edits to the source list don't reach this copy.
            if (!(source.getTextLines() == null
                    || source.getTextLines().size() == 0)) {
                textLines = new ArrayList();
                for (String str : source.getTextLines()) {
                    textLines.add(str);
                }
            }
            width = source.getWidth();
            height = source.getHeight();
            // A new Matrix holding the source values, so changing one transform doesn't move the
            // other.
            transform = new Matrix(source.getTransform());
            label = source.getLabel();
            text = source.getText();
            fontIndex = source.getFontIndex();
            offsetX = source.getOffsetX();
            offsetY = source.getOffsetY();
            fontName = source.getFontName();
            fontPath = source.getFontPath();
            paddingX = source.getPaddingX();
            paddingY = source.getPaddingY();
            opacity = source.getOpacity();
            spacing = source.getSpacing();
            // Each item is copied and appended after the entries already here; for the fresh
            // object made by copy() the list starts empty, so it ends equal to the source's.
            Iterator it = source.getPlacements().iterator();
            while (it.hasNext()) {
                placements.add(((WatermarkItem) it.next()).copy());
            }
            sampling = source.getSampling();
            // The frame strings and border mode travel with the rest, so a copy keeps its frame
            // text and logo names.
            captureInfo = source.getCaptureInfo();
            captureTime = source.getCaptureTime();
            deviceInfoText = source.getDeviceInfoText();
            altDeviceInfoText = source.getAltDeviceInfoText();
            borderMode = source.getBorderMode();
        }
    }

    @Override
    public boolean isSame(representation.EditorParams representation) {
        if (!super.isSame(representation)) {
            return false;
        }
        return hasEqualParameters(representation);
    }

    @Override
    public void serialize(JsonWriter jsonWriter) {
    }

    public void addPlacementWithAnchor(float scale, float x, float y, PointF anchor) {
        // The anchor must be non-null, as its x and y are read here; they go into a new PointF so
        // the caller may reuse its own object.
        WatermarkItem watermarkItem = new WatermarkItem(x, y, scale, new PointF(anchor.x, anchor.y));
        placements.add(watermarkItem);
    }

    public void addPlacement(float x, float y) {
        // Scale 1.0 and no anchor; such an item's copy also keeps a null anchor.
        placements.add(new WatermarkItem(x, y, 1.0f, null));
    }

    public void clearPlacements() {
        placements.clear();
    }

    public List<WatermarkItem> getPlacements() {
        return placements;
    }

    public void reset() {
        // Clears geometry, font index, spacing, opacity and placements, but keeps label, text,
        // font name and path, the frame strings, border mode and filterParam.
        textLines = null;
        width = 0;
        height = 0;
        transform = null;
        fontIndex = 0;
        offsetX = 0;
        offsetY = 0;
        paddingX = 0;
        paddingY = 0;
        opacity = 0;
        spacing = 0;
        placements.clear();
        sampling = 1;
    }

    @Override
    public EditorParams copy() {
        EditorParams editorParams = new EditorParams();
        copyTo(editorParams);
        return editorParams;
    }

    public PanelHost getFilterParam() {
        return filterParam;
    }


    private String captureInfo;
    private String captureTime;
    private String deviceInfoText;
    private String altDeviceInfoText;
    private int borderMode = 1;

    /**
     * The camera settings written in the frame (from the photo page).
     */
    public String getCaptureInfo() {
        return captureInfo;
    }

    public void setCaptureInfo(String captureInfo) {
        this.captureInfo = captureInfo;
    }

    /**
     * The time the photo was taken, written in the frame.
     */
    public String getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(String captureTime) {
        this.captureTime = captureTime;
    }

    /**
     * The drawable name of the device logo for a white frame.
     */
    public String getDeviceInfoText() {
        return deviceInfoText;
    }

    public void setDeviceInfoText(String deviceInfoText) {
        this.deviceInfoText = deviceInfoText;
    }

    /**
     * The drawable name of the device logo for a black frame.
     */
    public String getAltDeviceInfoText() {
        return altDeviceInfoText;
    }

    public void setAltDeviceInfoText(String altDeviceInfoText) {
        this.altDeviceInfoText = altDeviceInfoText;
    }

    /**
     * 1 a frame, 2 (WatermarkFilter.MODE_DUAL) a picture border.
     */
    public int getBorderMode() {
        return borderMode;
    }

    public void setBorderMode(int borderMode) {
        this.borderMode = borderMode;
    }

    /**
     * The photo under the frame was zoomed by the scale about the point, after moving by the
     * offset.
     */
    public void addZoom(float scale, float offsetX, float offsetY, PointF mid) {
        // Stored as an ordinary placement: the offset becomes the position and mid the anchor, so
        // addZoom(2f, 10f, 20f, (5, 5)) adds an item at (10, 20) with scale 2 and anchor (5, 5).
        addPlacementWithAnchor(scale, offsetX, offsetY, mid);
    }
}
