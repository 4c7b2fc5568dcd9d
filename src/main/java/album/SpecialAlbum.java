package album;

import java.util.Comparator;

import core.GalleryApp;

/**
 * Every photo, every video, or both, of all folders in one list; the first entry of the plain
 * image and video album lists.
 */
public class SpecialAlbum extends MergeAlbum {
    public static final Path2 ALL_PATH = Path2.fromString("/local/all/special");
    public static final Path2 IMAGE_PATH = Path2.fromString("/local/image/special");
    public static final Path2 VIDEO_PATH = Path2.fromString("/local/video/special");

    public SpecialAlbum(Path2 path, Comparator<MediaItem> comparator, GalleryApp application) {
        super(path, comparator, sources(path, application), 0);
    }

    private static MediaSet[] sources(Path2 path, GalleryApp application) {
        // Bucket 0 is the all-folders LocalAlbum.
        MediaSet images = application.getDataManager().getMediaSet("/local/image/0");
        MediaSet videos = application.getDataManager().getMediaSet("/local/video/0");
        // Compared by identity, which holds because paths are interned. Any other path, ALL_PATH
        // included, gets both sources.
        if (path == IMAGE_PATH) {
            return new MediaSet[]{images};
        }
        if (path == VIDEO_PATH) {
            return new MediaSet[]{videos};
        }
        return new MediaSet[]{images, videos};
    }
}
