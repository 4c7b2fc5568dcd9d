package gl;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The registry of clickable texts drawn in the GL views. A text registered here, with click bounds
 * set on its last draw, runs its click callback when a touch goes down inside those bounds.
 */
public final class GLRoot {
    private static final GLRoot INSTANCE = new GLRoot();

    /**
     * Guarded by this. When bounds overlap, the earliest registered text wins.
     */
    private final ArrayList<StringTexture> texts = new ArrayList<>();

    private GLRoot() {
    }

    public static GLRoot getInstance() {
        return INSTANCE;
    }

    public synchronized void register(StringTexture text) {
        // Null and duplicates are ignored, so a text is listed at most once.
        if (text != null && !texts.contains(text)) {
            texts.add(text);
        }
    }

    public synchronized void unregister(StringTexture text) {
        texts.remove(text);
    }

    /**
     * Runs the click of the first registered text under a touch down; other events are ignored.
     */
    public void onTouchDown(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        StringTexture hit = null;
        synchronized (this) {
            // Truncated to whole pixels before being tested against the bounds.
            int x = (int) event.getX();
            int y = (int) event.getY();
            for (StringTexture text : texts) {
                Rect bounds = text.getClickBounds();
                if (bounds != null && text.getClickCallback() != null && bounds.contains(x, y)) {
                    hit = text;
                    break;
                }
            }
        }
        // The callback runs outside the lock, so it may register or unregister texts without a
        // deadlock or a change to the list mid-iteration.
        if (hit != null) {
            hit.getClickCallback().onClick();
        }
    }

    /**
     * The texts were not drawn this frame: none of them takes clicks until drawn again.
     */
    public synchronized void flush() {
        for (StringTexture text : texts) {
            // Each text takes clicks again only after its next draw sets its bounds.
            text.setClickBounds(null);
        }
    }

    public synchronized void release() {
        texts.clear();
    }
}
