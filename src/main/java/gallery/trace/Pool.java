package gallery.trace;

/**
 * Returns true if the pool took the instance, false if refused.
 */
public interface Pool<T> {

    /**
     * Returns a pooled instance, or null when the pool is empty.
     */
    T acquire();

    boolean release(T t);
}
