package extra;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.VignetteEditor;

import app.config.EditorContainerManager;

/**
 * The editors every editing session has besides those the activity adds: the plain image view
 * and the vignette.
 */
public class EditorRegistry {
    public static void register(EditorContainerManager manager) {
        manager.addEditor(new ImageOnlyEditor());
        manager.addEditor(new VignetteEditor());
    }

    /**
     * Shows the image only, with no controls.
     */
    static class ImageOnlyEditor extends BaseEditor {
        ImageOnlyEditor() {
            super(R.id.imageOnlyEditor);
        }
    }
}
