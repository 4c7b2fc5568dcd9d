/*
 * Draws a rectangle of one ARGB colour through the canvas's fillRect. The size is 1x1 until
 * setSize, and a draw with a zero or negative side draws nothing.
 */
package gl;

/**
 * A rectangle of one colour.
 */
public class ColorTexture implements Texture {
    private final int color;
    private int width = 1;
    private int height = 1;

    public ColorTexture(int color) {
        this.color = color;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, width, height);
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            canvas.fillRect(x, y, w, h, color);
        }
    }

    @Override
    public boolean isOpaque() {
        // The unsigned shift isolates the alpha byte: 0xFF336699 >>> 24 is 0xff, so it is opaque,
        // whereas a signed shift would give -1.
        return (color >>> 24) == 0xff;
    }
}
