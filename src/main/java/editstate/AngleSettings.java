/*
 * A process-wide singleton for the crop panel's geometry, created lazily under the class lock. The
 * instance's own getters and setters are not synchronized. reset sets every field back to zero or
 * false.
 */
package editstate;

/**
 * The geometry being set in the crop panel: the straighten angle of the ruler (-45..45 degrees),
 * the quarter-turn rotation, the cropped size and whether the ruler is being dragged.
 */
public class AngleSettings {
    private static AngleSettings instance;
    private int angle;
    private int rotation;
    private int width;
    private int height;
    private boolean adjusting;

    public static synchronized AngleSettings getInstance() {
        if (instance == null) {
            instance = new AngleSettings();
        }
        return instance;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        // The angle is stored as given, so keeping it within the straighten range is up to the
        // caller.
        this.angle = angle;
    }

    /**
     * The straighten angle in degrees.
     */
    public float getStraighten() {
        return angle;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        // Folds any degree value into 0..359. For example, -90 becomes (-90 + 360) % 360 = 270,
        // and 450 becomes 90.
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    public void reset() {
        angle = 0;
        rotation = 0;
        width = 0;
        height = 0;
        adjusting = false;
    }
}
