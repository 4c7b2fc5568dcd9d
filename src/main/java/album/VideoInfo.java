/*
 * A plain holder for a motion photo's embedded clip. Every field except videoPath is fixed at
 * construction and read directly; videoPath stays null until a caller sets it once the clip exists
 * as its own file.
 */
package album;

/**
 * The video part of a motion photo (micro video): where it starts inside the photo's file, its size
 * and orientation, and the path of the video once it has been written out on its own.
 */
public class VideoInfo {
    public final String filePath;
    public final long fileSize;
    public final long offset;
    public final int width;
    public final int height;
    public final int rotation;
    public String videoPath;

    public VideoInfo(String filePath, long fileSize, long offset, int width, int height, int rotation) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.offset = offset;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
