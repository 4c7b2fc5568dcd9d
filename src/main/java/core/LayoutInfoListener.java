package core;

import display.DisplayFeatureInfo;

/**
 * Told when the display feature under the window (a fold and its posture) changes.
 */
public interface LayoutInfoListener {
    /**
     * Receives the feature now under the window.
     */
    void onDisplayFeatureChanged(DisplayFeatureInfo newLayoutInfo);
}
