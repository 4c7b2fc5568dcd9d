package album;

/**
 * Where cloud items live in the path tree: /cloud/image/<cloud id> and /cloud/video/<cloud id>.
 */
public final class CloudPaths {
    /**
     * Separate nodes, so an image and a video may carry the same cloud id.
     */
    public static final Path2 IMAGE_PATH = PathTree.CLOUD_ROOT.getChild("image");
    public static final Path2 VIDEO_PATH = PathTree.CLOUD_ROOT.getChild("video");

    private CloudPaths() {
    }
}
