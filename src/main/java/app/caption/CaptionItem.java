/*
 * Holds one caption's editor state as an EditorParams tied to ImageFilterCaption and the caption
 * editor: text, colour, bold and underline, a bounds rectangle, scale, offsets, and the view and
 * preview sizes it was placed with. serialize writes part of these fields as a flat JSON object,
 * and deserialize reads them back in any key order. The other fields, such as label, input text,
 * text scale, style, position and origin, exist only in memory. copy and useParameters carry every
 * field from one item to another, while isSame and hasEqualParameters compare only a subset. The
 * textChanged flag alone decides isEmpty and isInitial.
 */
package app.caption;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.motorola.cn.gallery.R;

import java.io.IOException;
import java.util.Objects;

import effect.parameter.BasicIntParameter;
import effect.parameter.PanelHost;

import representation.EditorParams;

import style.CaptionStyle;

import render.RenderParams;

public class CaptionItem extends EditorParams {

    /**
     * JSON names of the bounds' left, top, right and bottom edges, in that order; serialize and
     * deserialize both index into this array, so the written and read keys stay in step.
     */
    public static final String[] RECT_KEYS = new String[]{"C0", "C1", "C2", "C3"};
    /**
     * index and zOrder pass between items only through useParameters, and so through copy;
     * serialize does not write them and isSame does not compare them.
     */
    private int index = 0;
    private int zOrder = 0;
    private CaptionStyle captionStyle;
    private String captionContent;
    private RenderParams textStyle;
    /**
     * Kept by reference: setPosition, copy and useParameters hand the same PointF along, so a
     * change to its x or y through one item is seen by the other.
     */
    private PointF position;
    /**
     * Persisted under the JSON key "scaleFactor"; a new item starts at 1.
     */
    private float scale = 1.0f;
    /**
     * Shared by reference like position; neither field is written by serialize or checked by
     * isSame.
     */
    private PointF origin;
    private boolean mirrored = false;
    /**
     * Exposed only through getMargin, typed as PanelHost; copy, useParameters, isSame and
     * serialize leave it out, so each item keeps the instance its own field initializer created.
     */
    private BasicIntParameter margin = new BasicIntParameter(1, 1, 1, 1);
    private boolean bold;
    private boolean underline;
    /**
     * Allocated once per item and never replaced: setBounds copies the four edges into it, but
     * getBounds returns this live object, so a caller that edits the returned RectF changes the
     * item directly.
     */
    private RectF bounds = new RectF();
    private boolean needDrawText = false;
    private int textLine = 1;
    private int color;
    private int viewHeight;
    private int viewWidth;
    /**
     * Together with offsetX and offsetY, all three at zero means no offset (see isOffsetZero);
     * resetOffset returns all three to 0.
     */
    private float positionScale = 0f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    /**
     * Stored in JSON under the key "viewImageRaito", spelled that way in both serialize and
     * deserialize; the two must keep matching, or a saved value reaches skipValue on load.
     */
    private float viewImageRatio = 0f;
    /**
     * The only input of isEmpty and isInitial: an item counts as empty until this is set, whatever
     * its colour or bounds. Its JSON key is "textChange".
     */
    private boolean textChanged = false;
    private int previewWidth;
    private int previewHeight;

    /**
     * Only this constructor calls setSerializationName; the id-and-style constructor does not.
     */
    public CaptionItem() {
        super("");
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterCaption.class);
        captionStyle = getCaptionStyle();
        captionContent = getCaptionContent();
        position = getPosition();
        setSerializationName("CAPTION");
        setFilterType(9);
        setEditorId(R.id.captionEditor);
        setShowParameterValue(false);
        setSupportsPreview(true);
    }

    /**
     * copy uses this constructor, passing the source's name and its CaptionStyle reference; other
     * fields keep their declared defaults until set.
     */
    public CaptionItem(String id, CaptionStyle style) {
        super(id);
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterCaption.class);
        captionStyle = style;
        setFilterType(9);
        setEditorId(R.id.captionEditor);
        setShowParameterValue(false);
        setSupportsPreview(true);
    }

    /**
     * Edges are compared with ==, so equality is exact: 10.0f and 10.000001f differ, and an edge
     * holding NaN never matches, not even when an item is compared with itself.
     */
    private boolean sameBounds(CaptionItem other) {
        return bounds.bottom == other.bounds.bottom &&
            bounds.left == other.bounds.left &&
            bounds.right == other.bounds.right &&
            bounds.top == other.bounds.top;
    }
    /**
     * Exact float comparison of both offsets and positionScale; isSame uses it, so two items that
     * differ only in offset are not the same.
     */
    private boolean sameOffset(CaptionItem other) {
        return offsetX == other.offsetX && offsetY == other.offsetY && positionScale == other.positionScale;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getPositionScale() {
        return positionScale;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public float getScale() {
        return scale;
    }

    @Override
    protected void copyTo(EditorParams other) {
        // Runs the base copy, then calls other.useParameters(this), so a CaptionItem target
        // receives every field useParameters lists.
        super.copyTo(other);
        other.useParameters(this);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public void deserialize(JsonReader jr) throws IOException {
        String key;
        // Expects an object, as serialize writes. A key that is absent leaves its field at the
        // current value instead of resetting it, so a fresh item keeps scale 1 and textLine 1 for
        // missing entries.
        jr.beginObject();
        while (jr.hasNext()) {
            key = jr.nextName();
            if ("color".equals(key)) {
                color = jr.nextInt();
            } else if ("bold".equals(key)) {
                bold = jr.nextBoolean();
            } else if ("underline".equals(key)) {
                underline = jr.nextBoolean();
            } else if ("captionContent".equals(key)) {
                // serialize writes a null captionContent as JSON null, and nextString would throw
                // on that token, so the null is consumed here and the field is set to null.
                if (jr.peek() == JsonToken.NULL) {
                    jr.nextNull();
                    captionContent = null;
                } else {
                    captionContent = jr.nextString();
                }
            } else if (RECT_KEYS[0].equals(key)) {
                // Numbers are read as double and narrowed to float; a float written by serialize,
                // e.g. 0.1f written as 0.10000000149011612, narrows back to exactly 0.1f.
                bounds.left = (float) jr.nextDouble();
            } else if (RECT_KEYS[1].equals(key)) {
                bounds.top = (float) jr.nextDouble();
            } else if (RECT_KEYS[2].equals(key)) {
                bounds.right = (float) jr.nextDouble();
            } else if (RECT_KEYS[3].equals(key)) {
                bounds.bottom = (float) jr.nextDouble();
            } else if ("scaleFactor".equals(key)) {
                scale = (float) jr.nextDouble();
            } else if ("needDrawText".equals(key)) {
                needDrawText = jr.nextBoolean();
            } else if ("textLine".equals(key)) {
                textLine = jr.nextInt();
            } else if ("viewWidth".equals(key)) {
                viewWidth = jr.nextInt();
            } else if ("viewHeight".equals(key)) {
                viewHeight = jr.nextInt();
            } else if ("offsetX".equals(key)) {
                offsetX = (float) jr.nextDouble();
            } else if ("offsetY".equals(key)) {
                offsetY = (float) jr.nextDouble();
            } else if ("positionScale".equals(key)) {
                positionScale = (float) jr.nextDouble();
            } else if ("viewImageRaito".equals(key)) {
                viewImageRatio = (float) jr.nextDouble();
            } else if ("textChange".equals(key)) {
                textChanged = jr.nextBoolean();
            }else if ("previewWidth".equals(key)) {
                previewWidth = jr.nextInt();
            }else if ("previewHeight".equals(key)) {
                previewHeight = jr.nextInt();
            }else{
                // Unknown keys are skipped together with their whole value, nested or not, so the
                // loop resumes at the next name.
                jr.skipValue();
            }
        }
        jr.endObject();

    }

    public float getViewImageRatio() {
        return viewImageRatio;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Ignores textLine, view and preview sizes, position, origin, mirroring and textChanged, so
     * items differing only there count as the same. A null captionContent matches only another
     * null captionContent.
     */
    @Override
    public boolean isSame(EditorParams other) {
        if (!super.isSame(other)) {
            return false;
        }
        // The base comparison has already passed; a CaptionItem is then compared on its own
        // fields, and any other type is never the same.
        if (other instanceof CaptionItem) {
            CaptionItem wm = (CaptionItem) other;
            // Float fields here use exact ==, so, for example, scale 1.0f and 0.99999994f count as
            // different.
            return wm.bold == bold &&
                wm.underline == underline &&
                wm.color == color &&
                Objects.equals(wm.captionContent, captionContent) &&
                wm.scale == scale &&
                sameBounds(wm) &&
                sameOffset(wm) &&
                wm.viewImageRatio == viewImageRatio &&
                wm.needDrawText == needDrawText;
        }
        return false;
    }

    public int getTextLine() {
        return textLine;
    }

    public PointF getPosition() {
        return position;
    }

    public boolean isTextChanged() {
        return textChanged;
    }

    public boolean isUnderline() {
        return underline;
    }

    /**
     * Uses ==, so -0f also counts as zero; true for a new item, whose three fields start at 0, and
     * right after resetOffset.
     */
    public boolean isOffsetZero() {
        return offsetX == 0 && offsetY == 0 && positionScale == 0;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isNeedDrawText() {
        return needDrawText;
    }

    public void resetOffset() {
        this.offsetX = 0f;
        this.offsetY = 0f;
        this.positionScale = 0f;
    }

    public void setMirrored(boolean isMirrored) {
        this.mirrored = isMirrored;
    }

    public void setOrigin(PointF origin) {
        this.origin = origin;
    }

    @Override
    public boolean isEmpty() {
        // Depends only on textChanged: an item whose content, bounds or colour were set without
        // setTextChanged(true) still reports empty.
        return !textChanged;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean hasEqualParameters(EditorParams other) {
        if (!super.hasEqualParameters(other)) {
            return false;
        }
        // isSame repeats the base isSame check and adds the caption fields, so equality needs both
        // the base parameter check and every field isSame compares.
        return isSame(other);
    }

    public void setCaptionContent(String captionContent) {
        this.captionContent = captionContent;
    }

    @Override
    public void serialize(JsonWriter jw) throws IOException {
        // Writes one flat object in a fixed key order, though deserialize does not depend on that
        // order. label, inputText, index, zOrder, position, origin and captionStyle are not
        // written.
        jw.beginObject();
        jw.name("color").value(color);
        jw.name("bold").value(bold);
        jw.name("underline").value(underline);
        jw.name("captionContent").value(captionContent);
        // JsonWriter rejects NaN and infinite numbers unless it is lenient, so a NaN edge, scale
        // or offset makes this throw IllegalArgumentException.
        jw.name(RECT_KEYS[0]).value(bounds.left);
        jw.name(RECT_KEYS[1]).value(bounds.top);
        jw.name(RECT_KEYS[2]).value(bounds.right);
        jw.name(RECT_KEYS[3]).value(bounds.bottom);
        jw.name("scaleFactor").value(scale);
        jw.name("needDrawText").value(needDrawText);
        jw.name("textLine").value(textLine);
        jw.name("viewWidth").value(viewWidth);
        jw.name("viewHeight").value(viewHeight);
        jw.name("positionScale").value(positionScale);
        jw.name("offsetX").value(offsetX);
        jw.name("offsetY").value(offsetY);
        jw.name("viewImageRaito").value(viewImageRatio);
        jw.name("textChange").value(textChanged);
        jw.name("previewWidth").value(previewWidth);
        jw.name("previewHeight").value(previewHeight);
        jw.endObject();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextStyle(RenderParams textStyle) {
        this.textStyle = textStyle;
    }

    public void setBounds(RectF bounds) {
        // Copies the edges instead of keeping the argument, so later changes to the caller's RectF
        // do not reach this item; a null argument throws NullPointerException.
        this.bounds.set(bounds);
    }

    public void setTextChanged(boolean textChanged) {
        this.textChanged = textChanged;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setPositionScale(float positionScale) {
        this.positionScale = positionScale;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewImageRatio(float viewImageRaito) {
        this.viewImageRatio = viewImageRaito;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setNeedDrawText(boolean needDrawText) {
        this.needDrawText = needDrawText;
    }

    @Override
    public synchronized void useParameters(EditorParams other) {
        // Does nothing unless other is a CaptionItem. Bounds are copied by value through
        // setBounds, while position, origin, textStyle and captionStyle become shared references,
        // and a null input text becomes "".
        if (other instanceof CaptionItem) {
            CaptionItem wmi = (CaptionItem) other;
            setIndex(wmi.getIndex());
            setZOrder(wmi.getZOrder());
            setTextStyle(wmi.getTextStyle());
            setLabel(wmi.getLabel());
            setCaptionContent(wmi.getCaptionContent());
            setPosition(wmi.getPosition());
            setScale(wmi.getScale());
            setOrigin(wmi.getOrigin());
            setMirrored(wmi.isMirrored());
            setBounds(wmi.getBounds());
            setBold(wmi.isBold());
            setUnderline(wmi.isUnderline());
            setBounds(wmi.getBounds());
            setNeedDrawText(wmi.isNeedDrawText());
            setTextLine(wmi.getTextLine());
            setColor(wmi.getColor());
            setViewHeight(wmi.getViewHeight());
            setViewWidth(wmi.getViewWidth());
            setPositionScale(wmi.getPositionScale());
            setOffsetX(wmi.getOffsetX());
            setOffsetY(wmi.getOffsetY());
            setViewImageRatio(wmi.getViewImageRatio());
            setTextChanged(wmi.isTextChanged());

            setPreviewWidth(wmi.getPreviewWidth());
            setPreviewHeight(wmi.getPreviewHeight());
            // This class has no setter for captionStyle, so it is assigned directly.
            captionStyle = wmi.getCaptionStyle();
            setInputText(wmi.getInputText());
            setTextScale(wmi.getTextScale());
            setItemInfo(wmi.getItemInfo());
            setFontInfo(wmi.getFontInfo());
            setExtra(wmi.getExtra());
        }
    }

    public void setTextLine(int textLine) {
        this.textLine = textLine;
    }

    @Override
    public CaptionItem copy() {
        // Builds the new item with this item's name and the same CaptionStyle reference. copyTo
        // then ends in item.useParameters(this), which also sets label, inputText, textScale,
        // itemInfo, fontInfo and extra, fields the setters here do not cover.
        CaptionItem item = new CaptionItem(getName(), getCaptionStyle());
        item.setCaptionContent(getCaptionContent());
        item.setPosition(getPosition());
        item.setScale(getScale());
        item.setOrigin(getOrigin());
        item.setMirrored(isMirrored());
        item.setBold(isBold());
        item.setUnderline(isUnderline());
        item.setColor(getColor());
        item.setBounds(getBounds());
        item.setNeedDrawText(isNeedDrawText());
        item.setTextLine(getTextLine());
        item.setViewHeight(getViewHeight());
        item.setViewWidth(getViewWidth());
        item.setPositionScale(getPositionScale());
        item.setOffsetX(getOffsetX());
        item.setOffsetY(getOffsetY());
        item.setViewImageRatio(getViewImageRatio());
        item.setTextChanged(isTextChanged());
        item.setPreviewWidth(getPreviewWidth());
        item.setPreviewHeight(getPreviewHeight());
        copyTo(item);
        return item;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public CaptionStyle getCaptionStyle() {
        return captionStyle;
    }

    public PointF getOrigin() {
        return origin;
    }


    public int getIndex() {
        return index;
    }

    public String getCaptionContent() {
        return captionContent;
    }

    @Override
    public String toString() {
        return "Caption: " + hashCode();
    }

    public int getColor() {
        return color;
    }

    public PanelHost getMargin() {
        return margin;
    }

    public RenderParams getTextStyle() {
        return textStyle;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getZOrder() {
        return zOrder;
    }

    public float getOffsetX() {
        return offsetX;
    }

    /**
     * label through extra are carried by useParameters, and so by copy, but none of them is
     * serialized or compared by isSame.
     */
    private String label;
    private float textScale = 1f;
    /**
     * Never null: it starts as "", setInputText maps null to "", and resetText sets "" again.
     */
    private String inputText = "";
    private String itemInfo;
    private String fontInfo;
    private String extra;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A caption not yet styled or typed in: it takes the last-used style.
     */
    public boolean isInitial() {
        // Same test as isEmpty: true until textChanged is set, and true again after resetText.
        return !isTextChanged();
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    /**
     * The size of the preview bitmap the caption was placed on: the preview size, kept by copies.
     */
    public void setBitmapWidth(int width) {
        setPreviewWidth(width);
    }

    public void setBitmapHeight(int height) {
        setPreviewHeight(height);
    }

    public int getBitmapWidth() {
        return getPreviewWidth();
    }

    public int getBitmapHeight() {
        return getPreviewHeight();
    }

    /**
     * The text typed in the input dialog.
     */
    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText == null ? "" : inputText;
    }

    /**
     * Back to no typed text.
     */
    public void resetText() {
        // Clears only the typed text and its flag; colour, bold, underline, bounds and offsets are
        // kept, so the item becomes empty but keeps its styling.
        inputText = "";
        setCaptionContent(null);
        setTextChanged(false);
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getFontInfo() {
        return fontInfo;
    }

    public void setFontInfo(String fontInfo) {
        this.fontInfo = fontInfo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Takes the colour, bold and underline of another caption.
     */
    public void copyStyleFrom(EditorParams other) {
        // An argument that is not a CaptionItem leaves this item unchanged; text, bounds and
        // offsets are never touched here.
        if (other instanceof CaptionItem) {
            CaptionItem source = (CaptionItem) other;
            setColor(source.getColor());
            setBold(source.isBold());
            setUnderline(source.isUnderline());
        }
    }
}
