/*
 * A mutable width and height pair, both zero until set, with no checks on the values given.
 */
package editstate;

/**
 * The size of the image as the crop panel lays it out.
 */
public class StateHolder {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
