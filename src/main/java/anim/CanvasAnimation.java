package anim;

import gl.GLCanvas;

/**
 * An animation that applies itself to the canvas; views with several draw them by draw order.
 */
public abstract class CanvasAnimation extends ScrollAnimator {

    public abstract int getDrawOrder();

    public abstract void draw(GLCanvas canvas);
}
