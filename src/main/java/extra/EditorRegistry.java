package extra;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.VignetteEditor;

import app.caption.CaptionItem;
import app.config.EditorContainerManager;
import app.sticker.StickerItem;
import params.FilterManager;

/**
 * The editors every editing session has besides those the activity adds (the plain image view
 * and the vignette), and the caption, watermark and sticker representations of the filter
 * manager.
 */
public class EditorRegistry {
    public static void register(EditorContainerManager manager) {
        manager.addEditor(new ImageOnlyEditor());
        manager.addEditor(new VignetteEditor());
        FilterManager filters = FilterManager.getManager();
        // The caption representation stands for all three, since they are set together here. A
        // second call keeps the ones already set instead of replacing them.
        if (filters.getCaptionRepresentation() == null) {
            filters.setOverlayRepresentations(new CaptionItem(), new app.watermark.EditorParams(), new StickerItem());
        }
    }

    /**
     * Shows the image only, with no controls.
     */
    static class ImageOnlyEditor extends BaseEditor {
        /**
         * Overrides nothing, so all behaviour comes from BaseEditor under this id.
         */
        ImageOnlyEditor() {
            super(R.id.imageOnlyEditor);
        }
    }
}
