/*
 * A filter with one integer parameter that has a fixed range and a default. The constructor
 * records the starting value as the default, setValue keeps later values in range, and isEmpty is
 * true while the value still equals that default.
 */
package representation;

/**
 * A filter driven by one value between a minimum and a maximum (exposure, contrast, ...). It
 * changes nothing at its default value.
 */
public class BasicRepresentation extends EditorParams {
    private int minimum;
    private int maximum;
    private int defaultValue;
    private int value;

    public BasicRepresentation(String name) {
        // Default range -100 to 100, starting at 0, so a new instance counts as empty.
        this(name, -100, 0, 100);
    }

    public BasicRepresentation(String name, int minimum, int value, int maximum) {
        super(name);
        this.minimum = minimum;
        this.maximum = maximum;
        this.defaultValue = value;
        this.value = value;
        setFilterType(TYPE_NORMAL);
    }

    @Override
    public void useParameters(EditorParams other) {
        // Takes the range and default as well as the value, so the copy clamps the same way; a
        // source of another class is ignored.
        if (other instanceof BasicRepresentation) {
            BasicRepresentation source = (BasicRepresentation) other;
            minimum = source.minimum;
            maximum = source.maximum;
            defaultValue = source.defaultValue;
            value = source.value;
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        // The cast is reached only after the base check has matched the exact class.
        return super.isSame(other) && ((BasicRepresentation) other).value == value;
    }

    @Override
    public boolean isEmpty() {
        return value == defaultValue;
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the value, held within the minimum and the maximum.
     */
    public void setValue(int value) {
        // With the range -100..100, setValue(150) stores 100 and setValue(-130) stores -100.
        this.value = Math.max(minimum, Math.min(maximum, value));
    }

    public int getMin() {
        return minimum;
    }

    public int getMax() {
        return maximum;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
