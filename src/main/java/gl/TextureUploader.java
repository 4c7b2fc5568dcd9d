package gl;

import com.motorola.cn.gallery.ui.InteractionLock;

import java.util.ArrayDeque;

/**
 * Uploads queued textures on the GL thread while it is idle, a few per frame, foreground ones
 * first.
 */
public class TextureUploader implements InteractionLock.IdleListener {
    /**
     * Foreground uploads spend this budget first; background ones get what is left.
     */
    private static final int UPLOADS_PER_FRAME = 1;

    private final ArrayDeque<UploadedTexture> fgTextures = new ArrayDeque<>(64);
    private final ArrayDeque<UploadedTexture> bgTextures = new ArrayDeque<>(64);
    private final InteractionLock root;
    private boolean posted;

    public TextureUploader(InteractionLock root) {
        this.root = root;
    }

    public synchronized void clear() {
        fgTextures.clear();
        bgTextures.clear();
    }

    public synchronized void addFgTexture(UploadedTexture texture) {
        // Textures already current are not queued. A texture queued twice is skipped the second
        // time, being valid by then.
        if (texture.isContentValid()) {
            return;
        }
        fgTextures.addLast(texture);
        post();
    }

    public synchronized void addBgTexture(UploadedTexture texture) {
        if (texture.isContentValid()) {
            return;
        }
        bgTextures.addLast(texture);
        post();
    }

    private void post() {
        // At most one idle callback is pending; onIdle clears the flag once both queues are empty.
        if (!posted && root != null) {
            posted = true;
            root.post(this);
        }
    }

    private int upload(GLCanvas canvas, ArrayDeque<UploadedTexture> queue, int budget) {
        while (budget > 0) {
            UploadedTexture t;
            // Only the queue access is locked; the GL upload runs outside it so adders on other
            // threads aren't held up.
            synchronized (this) {
                if (queue.isEmpty()) {
                    break;
                }
                t = queue.removeFirst();
            }
            // Textures that became valid while queued are dropped without using budget.
            if (!t.isContentValid()) {
                t.updateContent(canvas);
                budget--;
            }
        }
        return budget;
    }

    @Override
    public boolean onIdle(GLCanvas canvas, boolean renderRequested) {
        int budget = upload(canvas, fgTextures, UPLOADS_PER_FRAME);
        upload(canvas, bgTextures, budget);
        synchronized (this) {
            // While either queue still holds textures, posted stays set so post() adds no second
            // callback.
            posted = !fgTextures.isEmpty() || !bgTextures.isEmpty();
            return posted;
        }
    }
}
