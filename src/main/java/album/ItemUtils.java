package album;

import java.util.List;

import core.GalleryApp;

/**
 * Looks up the items of MediaStore rows by their ids.
 */
public class ItemUtils {
    private ItemUtils() {
    }

    /** The images (isImage) or videos with the given MediaStore ids, in order; null where one is gone. */
    public static MediaItem[] loadMediaItems(GalleryApp app, boolean isImage, List<?> ids) {
        DataManager manager = app.getDataManager();
        Path2 base = isImage ? ImageItem.ITEM_PATH : LocalVideo.ITEM_PATH;
        MediaItem[] items = new MediaItem[ids.size()];
        for (int i = 0; i < items.length; i++) {
            // Ids may be of any type; String.valueOf turns each one into the child name under the
            // image or video item path.
            MediaObject object = manager.getMediaObject(base.getChild(String.valueOf(ids.get(i))));
            // A missing object, or one that is not an item, leaves null in its slot, so positions
            // still match ids.
            items[i] = object instanceof MediaItem ? (MediaItem) object : null;
        }
        return items;
    }
}
