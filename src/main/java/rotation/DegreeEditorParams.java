package rotation;

import representation.EditorParams;
import u5.AngleSettings;

/**
 * The straighten angle being set with the ruler, taken from AngleSettings.
 */
public class DegreeEditorParams extends EditorParams {
    private int degrees;

    public DegreeEditorParams() {
        super("DEGREE");
        setSerializationName("DEGREE");
        setFilterType(TYPE_GEOMETRY);
    }

    /**
     * Takes the angle the ruler shows now.
     */
    public void refresh() {
        degrees = AngleSettings.getInstance().getAngle();
    }

    public int getDegrees() {
        return degrees;
    }

    @Override
    public boolean isEmpty() {
        return degrees == 0;
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof DegreeEditorParams) {
            degrees = ((DegreeEditorParams) other).degrees;
        }
    }
}
