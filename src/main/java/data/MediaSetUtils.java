package data;

import album.MediaObject;
import album.MediaSet;

/**
 * Small helpers for the media objects DataManager hands out.
 */
public class MediaSetUtils {

    /** The object as a media set; null when it is none (an item, or nothing at that path). */
    public static MediaSet toMediaSet(MediaObject object) {
        // A null object is not an instance of MediaSet, so null in gives null out.
        return object instanceof MediaSet ? (MediaSet) object : null;
    }
}
