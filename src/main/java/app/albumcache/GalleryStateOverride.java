/*
 * A page whose isProcessing always returns false.
 */
package app.albumcache;

import com.motorola.cn.gallery.app.ProcessingAwarePage;

public class GalleryStateOverride extends ProcessingAwarePage {

    @Override
    public boolean isProcessing() {
        return false;
    }
}
