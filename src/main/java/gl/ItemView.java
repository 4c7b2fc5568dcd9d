package gl;

import android.opengl.GLES20;

/**
 * A texture that is drawn into: bind it with GLCanvas.bindTexture, draw, then unbindTexture. Its
 * storage is made on the canvas it is first bound to.
 */
public class ItemView extends BasicTexture {
    /**
     * Only decides blending; the texture's content is whatever was last drawn into it.
     */
    private final boolean opaque;

    public ItemView(int width, int height, boolean opaque) {
        this.opaque = opaque;
        setSize(width, height);
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

    @Override
    public boolean isFlippedVertically() {
        // Content drawn into it through GL has its rows bottom-up, unlike an uploaded bitmap.
        return true;
    }

    /**
     * Makes the texture's storage on the canvas, with undefined content.
     */
    protected void prepare(GLCanvas canvas) {
        id = canvas.generateTexture();
        canvas.initializeTextureSize(this, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        canvas.setTextureParameters(this);
        state = STATE_LOADED;
        setAssociatedCanvas(canvas);
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        // Nothing is uploaded on bind, so binding fails until prepare has run.
        return isLoaded();
    }
}
