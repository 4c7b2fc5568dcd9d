package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One render of a filter stack. The kind tells the listener what it is: 1 the full preview, 2 the
 * preview before the current edit, 3 a category thumbnail, 4 a region at a zoom scale, 5 the
 * high-resolution image. The pipeline (ProcessingService) renders it off the main thread and
 * hands it back to the listener; without a pipeline a request with its own source renders at once.
 */
public class RenderRequest {
    public static final int FULL_RENDERING = 1;
    public static final int FILTERS_RENDERING = 2;
    public static final int ICON_RENDERING = 3;
    public static final int PARTIAL_RENDERING = 4;
    public static final int HIGHRES_RENDERING = 5;

    /**
     * Where requests are sent; the editor's ProcessingService once its pipeline is set up.
     */
    public interface Processor {
        void post(RenderRequest request);
    }

    /**
     * Shared by all requests. When it is null, requests render on the calling thread instead.
     */
    private static Processor processor;

    private final Context context;
    private Bitmap source;
    private Bitmap bitmap;
    private final RenderParams params;
    private final int kind;
    private final RenderListener listener;
    private float scale = 1f;
    private Rect rect;
    private int width;
    private int height;

    private RenderRequest(Context context, Bitmap source, RenderParams params, int kind,
            RenderListener listener) {
        this.context = context;
        this.source = source;
        // Copied at creation, so later edits to the caller's stack do not change what this request
        // renders.
        this.params = params == null ? new RenderParams() : new RenderParams(params);
        this.kind = kind;
        this.listener = listener;
    }

    public static void setProcessor(Processor value) {
        processor = value;
    }

    /**
     * Renders the stack over the source (or, when null, over the pipeline's image) for the
     * listener.
     */
    public static RenderRequest submit(Context context, Bitmap source, RenderParams params, int kind,
            RenderListener listener) {
        RenderRequest request = new RenderRequest(context, source, params, kind, listener);
        request.post();
        return request;
    }

    /**
     * A request not yet posted, for a pipeline to set up and post itself.
     */
    public static RenderRequest create(Context context, Bitmap source, RenderParams params, int kind,
            RenderListener listener) {
        return new RenderRequest(context, source, params, kind, listener);
    }

    /**
     * A thumbnail of the stack at the given size over the pipeline's image.
     */
    public static RenderRequest request(Context context, int width, int height, RenderParams params,
            RenderListener listener) {
        RenderRequest request = new RenderRequest(context, null, params, ICON_RENDERING, listener);
        request.width = width;
        request.height = height;
        request.post();
        return request;
    }

    private void post() {
        if (processor != null) {
            processor.post(this);
        } else if (source != null) {
            render(source);
            // Rendered inline, the listener runs on the caller's thread.
            deliver();
        }
    }

    /**
     * Renders over the given image (the request's own source when it has one) and keeps the result.
     * Thumbnails are scaled to fit their width and height first.
     */
    public void render(Bitmap image) {
        // The request's own source wins over the image passed in.
        Bitmap input = source != null ? source : image;
        if (input == null) {
            bitmap = null;
            return;
        }
        if (kind == ICON_RENDERING && width > 0 && height > 0) {
            // Fits inside width by height, keeping the aspect: 4000x3000 into 200x200 gives s =
            // 0.05, so 200x150. The max(1, ...) keeps tiny sides from rounding to zero.
            float s = Math.min((float) width / input.getWidth(), (float) height / input.getHeight());
            int w = Math.max(1, Math.round(input.getWidth() * s));
            int h = Math.max(1, Math.round(input.getHeight() * s));
            input = Bitmap.createScaledBitmap(input, w, h, true);
        }
        // Quality 1 only for the high-resolution image, 0 otherwise.
        Bitmap result = params.apply(input, scale, kind == HIGHRES_RENDERING ? 1 : 0);
        // When no filter ran, a copy is kept, so the result is never the source or caller's image
        // itself.
        bitmap = result == input ? input.copy(Bitmap.Config.ARGB_8888, true) : result;
    }

    /**
     * Hands the result to the listener.
     */
    public void deliver() {
        if (listener != null) {
            listener.onRenderComplete(this);
        }
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RenderParams getParams() {
        return params;
    }

    public int getKind() {
        return kind;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
