package indicator;

/**
 * Sizes of the value indicator drawn over the image while a control is dragged, set from the
 * display density when the editor starts.
 */
public class IndicatorStyle {
    /**
     * All sizes are 0 until set, so reading them earlier gives zero sizes.
     */
    private static int textSize;
    private static int trianglePadding;
    private static int triangleSize;

    public static void setTextSize(int value) {
        textSize = value;
    }

    public static void setTrianglePadding(int value) {
        trianglePadding = value;
    }

    public static void setTriangleSize(int value) {
        triangleSize = value;
    }

    public static int getTextSize() {
        return textSize;
    }

    public static int getTrianglePadding() {
        return trianglePadding;
    }

    public static int getTriangleSize() {
        return triangleSize;
    }
}
