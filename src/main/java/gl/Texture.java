package gl;

/**
 * Something that can be drawn on a GLCanvas at a position, at its own size or stretched.
 */
public interface Texture {
    int getWidth();

    int getHeight();

    void draw(GLCanvas canvas, int x, int y);

    /**
     * Stretches the texture to width x height.
     */
    void draw(GLCanvas canvas, int x, int y, int width, int height);

    /**
     * True only when every pixel is fully opaque, so blending can be skipped.
     */
    boolean isOpaque();
}
