/*
 * Holds an int parameter in its min..max range: every set is clamped and then shown by the bound
 * control, if one is bound.
 */
package effect.parameter;

/**
 * An integer parameter whose value is held between its minimum and maximum.
 */
public class IntParameter extends BasicIntParameter implements RangedIntParameter {
    public IntParameter(int identifier, int value, int min, int max) {
        super(identifier, value, min, max);
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void setValue(int value) {
        // For example, with min 0 and max 100, setting 150 stores 100 and setting -5 stores 0.
        this.value = Math.max(min, Math.min(max, value));
        // With no control bound yet, the value is only stored.
        if (owner != null) {
            owner.updateView();
        }
    }
}
