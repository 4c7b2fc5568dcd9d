package render;

/**
 * The rendering context of the editor's pipeline. The filters are plain Java pixel code and need
 * no RenderScript; the context stands while the pipeline is set up.
 */
public class RenderContext {
    /**
     * Starts non-null, so a context exists before any create(). create() only makes a new one
     * after destroy().
     */
    private static Object context = new Object();

    /**
     * The pipeline's rendering context; null once it has been destroyed.
     */
    public static synchronized Object getRenderScript() {
        return context;
    }

    public static synchronized void create() {
        if (context == null) {
            context = new Object();
        }
    }

    public static synchronized void destroy() {
        context = null;
    }
}
