package renderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws over the photo view on its surface (the camera's live image while it processes).
 */
public interface OverlayRenderer {
    /**
     * True once the surface exists and can be drawn on.
     */
    boolean isSurfaceReady();

    /**
     * Receives the surface's size in pixels, as GLSurfaceView.Renderer reports it.
     */
    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onViewSizeChanged(int width, int height);

    void release();
}
