package extra;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.editors.BrushEditor;

/**
 * The free drawing editor: the pen of BrushEditor under its own id.
 */
public class DrawEditor extends BrushEditor {
    /**
     * Behaves exactly as BrushEditor; only the editor id differs.
     */
    public DrawEditor() {
        super(R.id.editorFreeDraw);
    }
}
