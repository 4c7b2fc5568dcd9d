/*
 * Keeps up to a fixed number of released objects in an array used as a stack, so acquire returns
 * the most recently released one; it has no locking of its own.
 */
package gallery.trace;

public class SimplePool<T> implements Pool<T> {

    private int size = 0;
    private final Object[] items;

    public SimplePool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        } else {
            items = new Object[maxSize];
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
        if (this.size > 0) {
            int last = this.size - 1;
            T instance = (T) items[last];
            // Clearing the vacated slot drops the pool's reference to the object it just handed
            // out.
            items[last] = null;
            --this.size;
            return instance;
        }
        return null;
    }

    /**
     * Compares by identity, not equals, so two equal but distinct objects can both be pooled.
     */
    private boolean contains(T instance) {
        for (int idx = 0; idx < this.size; ++idx) {
            if (items[idx] == instance) {
                return true;
            }
        }

        return false;
    }

    /**
     * Releasing an object already pooled throws; a full pool returns false and stores nothing.
     */
    @Override
    public boolean release(T instance) {
        if (this.contains(instance)) {
            throw new IllegalStateException("Already in the pool!");
        } else if (this.size < items.length) {
            items[this.size] = instance;
            ++this.size;
            return true;
        } else {
            return false;
        }
    }
}
