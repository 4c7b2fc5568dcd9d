package params;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterContrast;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterExposure;

import java.util.ArrayList;
import java.util.HashMap;

import representation.BasicRepresentation;
import representation.EditorParams;
import representation.RotateRepresentation;
import representation.StraightenRepresentation;
import rotation.DegreeEditorParams;
import u5.CropParams;
import u5.EditHistory;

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
    protected final DegreeEditorParams degreeRepresentation = new DegreeEditorParams();
    protected EditorParams captionRepresentation;
    protected EditorParams watermarkRepresentation;
    protected EditorParams overlayRepresentation;

    protected BaseFiltersManager() {
        rotateRepresentation.setEditorId(R.id.editorRotate);
        straightenRepresentation.setEditorId(R.id.editorStraighten);
        cropRepresentation.setEditorId(R.id.editorCrop);
        degreeRepresentation.setEditorId(R.id.editorStraighten);
        drawRepresentation.setEditorId(R.id.editorDraw);
        addBorders();
        addEffects();
    }

    /**
     * The border list starts with "none", which applies no border.
     */
    protected void addBorders() {
        EditorParams none = new EditorParams("None");
        none.setFilterType(EditorParams.TYPE_BORDER);
        borders.add(none);
    }

    /**
     * The adjustments in the order of the adjust strip: auto, exposure, contrast, vibrance,
     * shadows, highlights, curves. Those without a filter yet apply nothing.
     */
    protected void addEffects() {
        effects.add(adjustment("AUTO", null));
        effects.add(adjustment("EXPOSURE", ImageFilterExposure.class));
        effects.add(adjustment("CONTRAST", ImageFilterContrast.class));
        effects.add(adjustment("VIBRANCE", null));
        effects.add(adjustment("SHADOWS", null));
        effects.add(adjustment("HIGHLIGHTS", null));
        effects.add(adjustment("CURVES", null));
    }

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

    public DegreeEditorParams getDegreeRepresentation() {
        return degreeRepresentation;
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
