package gl;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

/**
 * A bitmap texture that tells whether it is on the GL side yet, so callers can draw a placeholder
 * until it is. The live ones are given back together by freeResources (when the views pause) and
 * may load again after prepareResources.
 */
public class ReadyTexture extends BitmapTexture {
    /**
     * Weak keys let textures be collected without unregistering. The values are unused.
     */
    private static final WeakHashMap<ReadyTexture, Object> LIVE = new WeakHashMap<>();
    private static boolean prepared = true;

    public ReadyTexture(Bitmap bitmap) {
        super(bitmap);
        synchronized (LIVE) {
            LIVE.put(this, null);
        }
    }

    public boolean isReady() {
        return isContentValid();
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        // After freeResources no instance binds, so none uploads again, until prepareResources.
        return prepared && super.onBind(canvas);
    }

    public static void prepareResources() {
        prepared = true;
    }

    public static void freeResources() {
        prepared = false;
        synchronized (LIVE) {
            // The set is walked under its lock so constructors on other threads can't change it
            // meanwhile.
            for (ReadyTexture t : LIVE.keySet()) {
                t.yield();
            }
        }
    }
}
