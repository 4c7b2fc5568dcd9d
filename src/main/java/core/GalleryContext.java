package core;

import java.util.HashMap;

/**
 * What the gallery's activity offers the views and helpers it hosts besides being a Context.
 */
public interface GalleryContext {

    /**
     * The transition in hand between two pages (texture, rect, type), by key.
     */
    HashMap<String, Object> getTaskPool();
}
