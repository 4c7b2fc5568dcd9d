package anim;

/**
 * Where a slot animation goes: from a slot point to a target point, either moving the slot there
 * (dismiss) or bringing it back from there, and its place in the queue of slot animations.
 */
public class AnimationParams {
    /**
     * Shared by every instance and 0 until setScreenSize is called.
     */
    private static int screenWidth;
    private static int screenHeight;

    public boolean dismiss;
    /**
     * Place in the queue; Animation2 treats a negative order as 0.
     */
    public int order;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;

    /**
     * The size of the view the slots are in.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public void set(boolean dismiss, int order, int fromX, int fromY, int toX, int toY) {
        this.dismiss = dismiss;
        this.order = order;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }
}
