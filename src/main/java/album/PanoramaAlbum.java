package album;

/**
 * The panorama and continuous-shot folders shown as one album under one name.
 */
public class PanoramaAlbum extends MergeAlbum {
    public PanoramaAlbum(Path2 path, MediaSet[] sources, String name) {
        // An empty source list gives bucket id 0 instead of failing on sources[0].
        super(path, DataManager.ITEM_COMPARATOR, sources, sources.length > 0 ? sources[0].getBucketId() : 0);
        setCustomName(name);
    }
}
