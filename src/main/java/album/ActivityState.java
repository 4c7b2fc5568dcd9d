package album;

/**
 * Listens to a MediaSet: told when the set's content has changed and it should be reloaded.
 * (Not the page class com.motorola.cn.gallery.app.ActivityState.)
 */
public interface ActivityState {
    /**
     * Receives the changed set, so one listener can serve several sets.
     */
    void onContentDirty(MediaSet mediaSet);
}
