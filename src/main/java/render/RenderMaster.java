package render;

/**
 * The filter stack the preview now shows; renders of older stacks are out of date.
 */
public class RenderMaster {
    private RenderParams attached;

    public synchronized void attach(RenderParams params) {
        attached = params;
    }

    public synchronized RenderParams getAttached() {
        return attached;
    }

    public synchronized boolean isCurrent(RenderParams params) {
        // Compares the stacks' contents, so a copy of the attached stack counts as current. A null
        // stack never does.
        return attached != null && params != null && attached.isSameAs(params);
    }
}
