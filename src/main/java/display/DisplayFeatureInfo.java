package display;

import android.graphics.Rect;

/**
 * A feature of the display the window lies on (a fold or hinge), as the window layout reports it.
 */
public interface DisplayFeatureInfo {
    /**
     * Where the feature lies, in window coordinates.
     */
    Rect getBounds();
}
