package album;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * compareAndSet ensures one caller per dirty mark refreshes the parent and bumps the version.
 */
public class LazyAlbum extends ChildAlbum {

    private AtomicBoolean dirty = new AtomicBoolean(false);

    public LazyAlbum(Path2 path, AlbumSet parent) {
        super(path, parent);
    }

    @Override
    public long getLastModified() {
        // A dirty album makes its parent set refresh and takes a new data version.
        if (dirty.compareAndSet(true, false)) {
            ((AlbumSet)getParent()).getMediaItemCount();
            dataVersion = MediaObject.nextVersionNumber();
        }
        return dataVersion;
    }
}
