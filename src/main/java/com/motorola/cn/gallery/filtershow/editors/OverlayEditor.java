package com.motorola.cn.gallery.filtershow.editors;

/**
 * Base of the editors that lay something over the photo (stickers, watermark): their view is
 * shown over the image, which stays visible under it.
 */
public class OverlayEditor extends BaseEditor {
    public OverlayEditor() {
        // Id 0: no editor id of its own.
        super(0);
    }

    protected OverlayEditor(int id) {
        super(id);
    }

    /**
     * Overlay editors report no preview, whatever their representation.
     */
    @Override
    public boolean hasPreview() {
        return false;
    }
}
