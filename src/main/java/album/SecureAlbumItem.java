package album;

import java.util.ArrayList;

import core.GalleryApp;

/**
 * The album of a session behind the lock screen (/local/secure/<id>): only the photos and videos
 * made or saved during that session, newest first. Nothing else of the gallery is shown there.
 */
public class SecureAlbumItem extends MediaSet {
    private final GalleryApp mApplication;
    // Item paths, newest first.
    private final ArrayList<Path2> mItems = new ArrayList<>();

    public SecureAlbumItem(Path2 path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
    }

    /** Adds the MediaStore item id (a video when isVideo) in front. */
    public void addItem(boolean isVideo, int id) {
        // The same id always yields the same interned path, so remove below finds an earlier entry
        // even though Path2 compares by identity.
        Path2 path = (isVideo ? LocalVideo.ITEM_PATH : ImageItem.ITEM_PATH).getChild(id);
        synchronized (mItems) {
            // Removing first keeps each item in the list once; adding it again moves it to the
            // front.
            mItems.remove(path);
            mItems.add(0, path);
        }
        // The version is bumped outside the lock, after the list has changed, and only then are
        // listeners told.
        dataVersion = nextVersionNumber();
        notifyContentChanged(this);
    }

    @Override
    public String getName() {
        return "secure";
    }

    @Override
    public int getMediaItemCount() {
        synchronized (mItems) {
            return mItems.size();
        }
    }

    @Override
    public int getTotalMediaItemCount() {
        return getMediaItemCount();
    }

    /** The items still in MediaStore, of start..start+count-1. */
    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count, CancelSignal cancelSignal) {
        ArrayList<Path2> paths;
        synchronized (mItems) {
            // Example: with 5 items, start 3 and count 10 give items 3 and 4. A start at or past
            // the end gives an empty list.
            int end = Math.min(mItems.size(), start + count);
            // The slice is copied so that objects are looked up without holding mItems.
            paths = start >= end ? new ArrayList<>() : new ArrayList<>(mItems.subList(start, end));
        }
        ArrayList<MediaItem> list = new ArrayList<>();
        DataManager dataManager = mApplication.getDataManager();
        for (Path2 path : paths) {
            MediaObject item = dataManager.getMediaObject(path);
            // Paths that resolve to no MediaItem are left out, so the list can be shorter than
            // count.
            if (item instanceof MediaItem) {
                list.add((MediaItem) item);
            }
        }
        return list;
    }
}
