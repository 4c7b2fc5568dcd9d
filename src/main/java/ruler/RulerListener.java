package ruler;

/**
 * Told when the straighten ruler is touched and when its value changes.
 */
public interface RulerListener {
    void onStart();

    /**
     * previous is the value before the change, and value is the one after.
     */
    void onValueChanged(int previous, int value);
}
