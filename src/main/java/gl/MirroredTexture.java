package gl;

/**
 * Draws another texture flipped left to right.
 */
public class MirroredTexture implements Texture {
    private final Texture source;

    public MirroredTexture(Texture source) {
        this.source = source;
    }

    @Override
    public int getWidth() {
        return source.getWidth();
    }

    @Override
    public int getHeight() {
        return source.getHeight();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        // Only the matrix is saved, so the restore below undoes the flip for later draws.
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        // The origin moves to the right edge first, so the -1 x scale maps 0..w back onto x..x+w;
        // x=10, w=100 spans 10..110.
        canvas.translate(x + w, y);
        canvas.scale(-1, 1, 1);
        source.draw(canvas, 0, 0, w, h);
        canvas.restore();
    }

    @Override
    public boolean isOpaque() {
        return source.isOpaque();
    }
}
