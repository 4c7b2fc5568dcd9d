/*
 * Album set view built with no title, passing every other constructor argument straight through to
 * AlbumSetView.
 */
package com.motorola.cn.gallery.ui;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;

public class AlbumSetPage extends AlbumSetView {

    public AlbumSetPage(AbstractGalleryActivity activity,
            SelectionManager selectionManager, AlbumSetSlotView dataListener,
            AlbumSetStyle config, int placeholderColor) {
        super(activity, selectionManager, dataListener, config, placeholderColor, null);
    }

}
