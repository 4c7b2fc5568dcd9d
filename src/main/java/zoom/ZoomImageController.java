package zoom;

import android.view.GestureDetector;

/**
 * The handle through which a page drives a ZoomImageView's zoom.
 */
public class ZoomImageController {
    /**
     * Holds no zoom state of its own, so every call goes straight to the view.
     */
    private final ZoomImageView view;

    public ZoomImageController(ZoomImageView view) {
        this.view = view;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        view.setOnDoubleTapListener(listener);
    }

    /** Fits the picture to the view again, as after a new image or size. */
    public void update() {
        view.update();
    }

    /** Back to the unzoomed picture. */
    public void reset() {
        // Same call as update(): refitting the picture drops the zoom, and that is the reset.
        view.update();
    }
}
