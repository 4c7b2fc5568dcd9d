package display;

/**
 * The fold of a foldable display, with its current posture.
 */
public interface FoldDisplayFeature extends DisplayFeatureInfo {
    /**
     * The posture is FLAT or HALF_OPENED, as listed in FoldInfo.Posture.
     */
    FoldInfo.Posture getPosture();
}
