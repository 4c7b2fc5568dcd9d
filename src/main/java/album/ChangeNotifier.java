package album;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

import core.GalleryApp;

/**
 * Watches content URIs for a MediaSet. A change marks the set dirty and tells the set's
 * listeners; the set's next reload checks isDirty() and reloads.
 */
public class ChangeNotifier {
    private final MediaSet mMediaSet;
    /**
     * Starts dirty so the set's first reload loads.
     */
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, GalleryApp application) {
        this(set, new Uri[]{uri}, application);
    }

    public ChangeNotifier(MediaSet set, Uri[] uris, GalleryApp application) {
        mMediaSet = set;
        for (Uri uri : uris) {
            // DataManager holds notifiers weakly, so nothing here unregisters.
            application.getDataManager().registerChangeNotifier(uri, this);
        }
    }

    /** True once after each change (and on the first call). */
    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    public void fakeChange() {
        onChange(false);
    }

    public void onChange(boolean selfChange) {
        // Only the step from clean to dirty notifies. A burst of changes before the next reload
        // tells listeners once.
        if (mContentDirty.compareAndSet(false, true)) {
            mMediaSet.notifyContentChanged(mMediaSet);
        }
    }
}
