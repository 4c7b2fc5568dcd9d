package render;

/**
 * Gets the result of a RenderRequest, on the main thread.
 */
public interface RenderListener {
    /**
     * The request carries its kind, its copied stack and the result bitmap.
     */
    void onRenderComplete(RenderRequest request);
}
