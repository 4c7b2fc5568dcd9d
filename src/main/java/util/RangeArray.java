package util;

/**
 * An array indexed from min to max, both included.
 */
public class RangeArray<T> {
    private final Object[] data;
    private final int offset;

    public RangeArray(int min, int max) {
        // Holds max - min + 1 slots: min -2, max 2 gives 5.
        data = new Object[max - min + 1];
        offset = min;
    }

    public void put(int i, T object) {
        data[i - offset] = object;
    }

    @SuppressWarnings("unchecked")
    public T get(int i) {
        return (T) data[i - offset];
    }
}
