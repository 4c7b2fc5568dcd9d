/*
 * Wraps a BasicTexture and cross-fades it in from a flat colour. The clock starts on the first
 * draw rather than at construction, so a texture made early still gets its whole fade. Once 180 ms
 * have passed, draws go straight to the wrapped texture.
 */
package gl;

import android.os.SystemClock;

/**
 * Fades a texture in from a colour over a short time after it is first drawn.
 */
public class AnimatedTexture implements Texture {
    private static final long DURATION = 180;

    private final int fromColor;
    private final BasicTexture texture;
    private long startTime = -1;
    private boolean animating = true;

    public AnimatedTexture(int fromColor, BasicTexture texture) {
        this.fromColor = fromColor;
        this.texture = texture;
    }

    public boolean isAnimating() {
        // Before the first draw startTime is -1, so the texture still counts as animating. Once
        // this turns false it never turns back.
        if (animating && startTime >= 0 && SystemClock.uptimeMillis() - startTime >= DURATION) {
            animating = false;
        }
        return animating;
    }

    private float getRatio() {
        if (startTime < 0) {
            startTime = SystemClock.uptimeMillis();
        }
        // For example, 90 ms after the first draw the ratio is 0.5; from 180 ms on it stays at 1.
        float r = (SystemClock.uptimeMillis() - startTime) / (float) DURATION;
        return r >= 1f ? 1f : r;
    }

    @Override
    public int getWidth() {
        return texture.getWidth();
    }

    @Override
    public int getHeight() {
        return texture.getHeight();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        if (isAnimating()) {
            // On the very first draw getRatio starts the clock, so that frame draws the colour
            // alone, with a ratio of 0.
            canvas.drawMixed(texture, fromColor, getRatio(), x, y, w, h);
        } else {
            texture.draw(canvas, x, y, w, h);
        }
    }

    @Override
    public boolean isOpaque() {
        return texture.isOpaque();
    }
}
