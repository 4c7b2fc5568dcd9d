package effect.parameter;

/**
 * A parameter with an integer value between a minimum and a maximum.
 */
public interface RangedIntParameter extends PanelHost {
    int getMin();

    int getMax();

    int getValue();

    /**
     * IntParameter clamps this into getMin to getMax and refreshes its owner.
     */
    void setValue(int value);
}
