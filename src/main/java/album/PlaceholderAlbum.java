/*
 * An album shown with the empty-placeholder drawable; its supported operations are BaseAlbum's
 * plus the flag 0x2000.
 */
package album;

import com.motorola.cn.gallery.R;

import core.GalleryApp;

public class PlaceholderAlbum extends BaseAlbum {
    public PlaceholderAlbum(Path2 path, GalleryApp application) {
        super(path, application, R.drawable.placeholder_empty);
    }

    @Override
    public int getSupportedOperations() {
        return super.getSupportedOperations() | 0x2000;
    }
}
