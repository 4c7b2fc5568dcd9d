package core;

/**
 * Per-activity holder the pages share through AbstractGalleryActivity.getPageHelper() and
 * getStateHelper(); it carries no state of its own yet.
 */
public class PageHelper {
}
