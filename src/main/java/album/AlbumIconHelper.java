package album;

/**
 * The badge an album's cover carries in the album list: ICON_CLOUD for a cloud album,
 * ICON_CAMERA for a camera album, ICON_NONE otherwise.
 */
public final class AlbumIconHelper {
    public static final int ICON_NONE = 0;
    public static final int ICON_CAMERA = 1;
    public static final int ICON_CLOUD = 2;

    private AlbumIconHelper() {
    }

    public static int getIconType(MediaSet set) {
        // A missing set gets no badge rather than an exception.
        if (set == null) {
            return ICON_NONE;
        }
        // Cloud wins: a set that is both a cloud and a camera album gets ICON_CLOUD.
        if (set.isCloudAlbum()) {
            return ICON_CLOUD;
        }
        return set.isCameraAlbum() ? ICON_CAMERA : ICON_NONE;
    }
}
