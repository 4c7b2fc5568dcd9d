/*
 * The base of the filter catalogue. The constructor tags the fixed geometry and draw
 * representations with their editor ids, fills the look, border and effect lists through
 * overridable add methods, and adds one preset. The getters return the live lists, map and
 * representations, so any caller's change is seen by every other caller. The caption, watermark
 * and overlay representations stay null until setOverlayRepresentations is called.
 */
package params;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterAutoLevels;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterContrast;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterExposure;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterHighlights;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterShadows;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterVibrance;

import java.util.ArrayList;
import java.util.HashMap;

import representation.BasicRepresentation;
import representation.CurvesRepresentation;
import representation.TinyPlanetRepresentation;
import representation.EditorParams;
import representation.LookRepresentation;
import representation.RotateRepresentation;
import representation.StraightenRepresentation;
import editstate.CropParams;
import editstate.EditHistory;

/**
 * The filters the editor offers, by category: looks, borders, the adjustments (effects), the
 * presets, and the single geometry, caption, watermark and sticker representations. The
 * categories hand out the same instances each time; the editor applies copies of them.
 */
public abstract class BaseFiltersManager {
    protected final ArrayList<EditorParams> looks = new ArrayList<EditorParams>();
    protected final ArrayList<EditorParams> borders = new ArrayList<EditorParams>();
    protected final ArrayList<EditorParams> effects = new ArrayList<EditorParams>();
    protected final ArrayList<EditorParams> presets = new ArrayList<EditorParams>();
    protected final HashMap<String, EditorParams> paramsMap = new HashMap<String, EditorParams>();
    protected final RotateRepresentation rotateRepresentation = new RotateRepresentation();
    protected final StraightenRepresentation straightenRepresentation = new StraightenRepresentation();
    protected final FlipRepresentation flipRepresentation = new FlipRepresentation();
    protected final CropParams cropRepresentation = new CropParams();
    protected final EditHistory drawRepresentation = new EditHistory();
    protected EditorParams captionRepresentation;
    protected EditorParams watermarkRepresentation;
    protected EditorParams overlayRepresentation;

    protected BaseFiltersManager() {
        rotateRepresentation.setEditorId(R.id.editorRotate);
        straightenRepresentation.setEditorId(R.id.editorStraighten);
        cropRepresentation.setEditorId(R.id.editorCrop);
        drawRepresentation.setEditorId(R.id.editorDraw);
        // These add methods are called from this constructor, so a subclass override runs before
        // the subclass's own field initialisers and must not rely on them.
        addLooks();
        addBorders();
        addEffects();
        presets.add(new TinyPlanetRepresentation());
    }

    /**
     * The looks of the filter strip, "none" first: colour matrices over the photo.
     */
    protected void addLooks() {
        // The first entry has a null matrix, so index 0 is the choice that applies no look.
        looks.add(look("None", R.string.none, null));
        // Each matrix is twenty values in the Android ColorMatrix layout: one row of five for each
        // output red, green, blue and alpha, with the last column added as an offset. Mono gives
        // all three colour rows the same weighted sum of the inputs, so the output is grey.
        looks.add(look("Mono", R.string.filtershow_look_mono, new float[]{
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0}));
        looks.add(look("Sepia", R.string.filtershow_look_sepia, new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));
        // Every colour row sums to 1 (1.4 - 0.2 - 0.2), so a grey pixel stays the same while the
        // differences between channels are stretched.
        looks.add(look("Vivid", R.string.filtershow_look_vivid, new float[]{
                1.4f, -0.2f, -0.2f, 0, 0,
                -0.2f, 1.4f, -0.2f, 0, 0,
                -0.2f, -0.2f, 1.4f, 0, 0,
                0, 0, 0, 1, 0}));
        // Cool scales red down, scales blue up and adds 20 to blue. Warm below does the same with
        // the roles of red and blue swapped.
        looks.add(look("Cool", R.string.filtershow_look_cool, new float[]{
                0.9f, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1.1f, 0, 20,
                0, 0, 0, 1, 0}));
        looks.add(look("Warm", R.string.filtershow_look_warm, new float[]{
                1.1f, 0, 0, 0, 20,
                0, 1, 0, 0, 0,
                0, 0, 0.9f, 0, 0,
                0, 0, 0, 1, 0}));
        // Fade squeezes every channel toward the middle: 0 becomes 40, and 255 becomes 0.8 × 255 +
        // 40 = 244.
        looks.add(look("Fade", R.string.filtershow_look_fade, new float[]{
                0.8f, 0, 0, 0, 40,
                0, 0.8f, 0, 0, 40,
                0, 0, 0.8f, 0, 40,
                0, 0, 0, 1, 0}));
    }

    /**
     * Every look opens in the image-only editor and takes its label from textId.
     */
    protected static LookRepresentation look(String name, int textId, float[] matrix) {
        LookRepresentation rep = new LookRepresentation(name, matrix);
        rep.setTextId(textId);
        rep.setEditorId(R.id.imageOnlyEditor);
        return rep;
    }

    /**
     * The border list starts with "none", which applies no border.
     */
    protected void addBorders() {
        // The none entry is a plain EditorParams of border type with nothing else set.
        EditorParams none = new EditorParams("None");
        none.setFilterType(EditorParams.TYPE_BORDER);
        borders.add(none);
    }

    /**
     * The adjustments in the order of the adjust strip: auto, exposure, contrast, vibrance,
     * shadows, highlights, curves.
     */
    protected void addEffects() {
        // Only AUTO gets an explicit value of 0; the other adjustments keep BasicRepresentation's
        // default.
        BasicRepresentation auto = adjustment("AUTO", ImageFilterAutoLevels.class);
        auto.setValue(0);
        effects.add(auto);
        effects.add(adjustment("EXPOSURE", ImageFilterExposure.class));
        effects.add(adjustment("CONTRAST", ImageFilterContrast.class));
        effects.add(adjustment("VIBRANCE", ImageFilterVibrance.class));
        effects.add(adjustment("SHADOWS", ImageFilterShadows.class));
        effects.add(adjustment("HIGHLIGHTS", ImageFilterHighlights.class));
        effects.add(new CurvesRepresentation());
    }

    /**
     * The key goes both to the constructor and to setSerializationName, and every adjustment opens
     * in the basic editor.
     */
    protected static BasicRepresentation adjustment(String key, Class<?> filterClass) {
        BasicRepresentation rep = new BasicRepresentation(key);
        rep.setSerializationName(key);
        rep.setFilterClass(filterClass);
        rep.setEditorId(R.id.basicEditor);
        return rep;
    }

    public ArrayList<EditorParams> getLooks() {
        return looks;
    }

    public ArrayList<EditorParams> getBorders() {
        return borders;
    }

    public ArrayList<EditorParams> getEffects() {
        return effects;
    }

    public ArrayList<EditorParams> getPresets() {
        return presets;
    }

    public HashMap<String, EditorParams> getParamsMap() {
        return paramsMap;
    }

    /**
     * Keeps a representation under its name and timestamp (the captions already placed).
     */
    public void addParams(EditorParams params) {
        // The name and timestamp are joined into one string key, so a later representation with
        // the same pair replaces the earlier one.
        paramsMap.put(params.getName() + params.getTimestamp(), params);
    }

    public RotateRepresentation getRotateRepresentation() {
        return rotateRepresentation;
    }

    public StraightenRepresentation getStraightenRepresentation() {
        return straightenRepresentation;
    }

    public FlipRepresentation getFlipRepresentation() {
        return flipRepresentation;
    }

    public CropParams getCropRepresentation() {
        return cropRepresentation;
    }

    public EditHistory getDrawRepresentation() {
        return drawRepresentation;
    }

    /**
     * The caption, watermark and sticker representations are made by the editor's own classes
     * when editing starts (EditorRegistry).
     */
    public void setOverlayRepresentations(EditorParams caption, EditorParams watermark, EditorParams overlay) {
        // The values are stored as given. Null is accepted, and the getters then return null.
        captionRepresentation = caption;
        watermarkRepresentation = watermark;
        overlayRepresentation = overlay;
    }

    public EditorParams getCaptionRepresentation() {
        return captionRepresentation;
    }

    public EditorParams getWatermarkRepresentation() {
        return watermarkRepresentation;
    }

    public EditorParams getOverlayRepresentation() {
        return overlayRepresentation;
    }
}
