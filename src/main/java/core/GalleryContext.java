package core;

import app.group.ThreadPool;

/**
 * What the gallery's activity offers the views and helpers it hosts besides being a Context.
 */
public interface GalleryContext {

    /**
     * The pool for the page's background jobs.
     */
    ThreadPool getTaskPool();
}
