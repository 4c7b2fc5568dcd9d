/*
 * Immutable holder of the integer an adjustment goes back to on reset.
 */
package edithistory;

/**
 * The value an adjustment returns to when it is reset.
 */
public class Preset {
    private final int value;

    public Preset(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
