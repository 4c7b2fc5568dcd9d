package gl;

import android.opengl.GLES20;

import java.util.WeakHashMap;

/**
 * A texture with a GL name. It is loaded into the canvas that first binds it and is given back
 * there on recycle or yield; it can be loaded again on the next draw unless recycled.
 */
public abstract class BasicTexture implements Texture {
    protected static final int STATE_UNLOADED = 0;
    protected static final int STATE_LOADED = 1;
    protected static final int STATE_ERROR = -1;

    /**
     * Weak keys: the registry never keeps a texture alive, yet the static helpers can still reach
     * every live one. The values are unused.
     */
    private static final WeakHashMap<BasicTexture, Object> ALL_TEXTURES = new WeakHashMap<>();

    /**
     * -1 means the texture holds no GL name.
     */
    protected int id = -1;
    protected int state;
    /**
     * -1 until setSize is called.
     */
    protected int width = -1;
    protected int height = -1;
    protected int textureWidth;
    protected int textureHeight;
    protected GLCanvas canvasRef;

    protected BasicTexture() {
        // Constructors may run on any thread, and WeakHashMap has no locking of its own.
        synchronized (ALL_TEXTURES) {
            ALL_TEXTURES.put(this, null);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // The texture size stays at least 1 even when the content size is zero or negative.
        this.textureWidth = width > 0 ? width : 1;
        this.textureHeight = height > 0 ? height : 1;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public boolean isFlippedVertically() {
        return false;
    }

    public boolean isLoaded() {
        return state == STATE_LOADED;
    }

    /**
     * The texture stands in for content it could not load (its bitmap was missing), so it has
     * nothing to draw.
     */
    public boolean isPlaceholder() {
        return state == STATE_ERROR;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        canvas.drawTexture(this, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        canvas.drawTexture(this, x, y, width, height);
    }

    /**
     * Makes the texture ready to draw on the canvas; false when it cannot be drawn.
     */
    protected abstract boolean onBind(GLCanvas canvas);

    protected void setAssociatedCanvas(GLCanvas canvas) {
        canvasRef = canvas;
    }

    /**
     * Gives the GL copy back; the texture keeps its content and loads again when next drawn.
     */
    public void yield() {
        freeResource();
    }

    /**
     * Gives the GL copy back for good.
     */
    public void recycle() {
        freeResource();
    }

    private void freeResource() {
        GLCanvas canvas = canvasRef;
        // Only a texture with both a canvas and a name queues the name for deletion. State and
        // canvas are reset either way.
        if (canvas != null && id != -1) {
            canvas.unloadTexture(this);
            id = -1;
        }
        state = STATE_UNLOADED;
        setAssociatedCanvas(null);
    }

    /**
     * The GL context was lost: every texture must load again.
     */
    public static void invalidateAllTextures() {
        synchronized (ALL_TEXTURES) {
            // The names belonged to the lost context, so they are forgotten rather than queued for
            // deletion.
            for (BasicTexture t : ALL_TEXTURES.keySet()) {
                t.state = STATE_UNLOADED;
                t.id = -1;
                t.setAssociatedCanvas(null);
            }
        }
    }

    public static void yieldAllTextures() {
        synchronized (ALL_TEXTURES) {
            for (BasicTexture t : ALL_TEXTURES.keySet()) {
                // Each yield only queues the name with its canvas; the name is deleted when that
                // canvas next deletes recycled resources.
                t.yield();
            }
        }
    }
}
