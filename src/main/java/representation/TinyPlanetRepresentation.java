package representation;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterTinyPlanet;

/**
 * Tiny planet: the photo wrapped around a point so its bottom edge becomes the centre of a round
 * world. The value (0 to 100) zooms the planet in.
 */
public class TinyPlanetRepresentation extends BasicRepresentation {
    public TinyPlanetRepresentation() {
        // The range is 0 to 100, starting at 0. Because isEmpty is always false, even a zoom of 0
        // is applied.
        super("TINYPLANET", 0, 0, 100);
        setSerializationName("TINYPLANET");
        setFilterClass(ImageFilterTinyPlanet.class);
        setFilterType(TYPE_TINYPLANET);
        setEditorId(R.id.editorTinyPlanet);
    }

    /**
     * The planet is made as soon as it is in the stack, whatever its zoom.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
