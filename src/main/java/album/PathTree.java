package album;

/**
 * The roots of the media path tree: ROOT holds every path; CLOUD_ROOT holds the cloud albums.
 */
public final class PathTree {
    /**
     * This segment never appears in a path string, because split and toString stop below ROOT.
     */
    public static final Path2 ROOT = new Path2(null, "ROOT");
    public static final Path2 CLOUD_ROOT = ROOT.getChild("cloud");

    private PathTree() {
    }
}
