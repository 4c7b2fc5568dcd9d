package colors;

/**
 * A colour picker part: told the colour (hue, saturation, value, alpha) chosen in another part,
 * and telling its own listeners.
 */
public interface ColorListener {
    /**
     * hsvo holds four values in order: hue, saturation, value and alpha.
     */
    void setColor(float[] hsvo);

    void addListener(ColorListener listener);
}
