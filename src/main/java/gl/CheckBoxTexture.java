/*
 * Draws a check box from two prebuilt textures: draw picks the checked or unchecked one from the
 * selected flag and shifts it by a fixed offset from the given position.
 */
package gl;

/**
 * A check box drawn from two textures, one for each state.
 */
public class CheckBoxTexture {
    private final int offsetX;
    private final int offsetY;
    private final Texture unchecked;
    private final Texture checked;

    private CheckBoxTexture(int offsetX, int offsetY, Texture unchecked, Texture checked) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.unchecked = unchecked;
        this.checked = checked;
    }

    public static CheckBoxTexture create(int offsetX, int offsetY, Texture unchecked, Texture checked) {
        return new CheckBoxTexture(offsetX, offsetY, unchecked, checked);
    }

    /**
     * The offset is added at every draw, so callers pass the box's origin and not the icon's.
     */
    public void draw(GLCanvas canvas, int x, int y, boolean selected) {
        (selected ? checked : unchecked).draw(canvas, x + offsetX, y + offsetY);
    }
}
