package gallery.trace;

/**
 * Returns true if the pool took the instance, false if refused.
 */
public interface Pool<T> {

    boolean release(T t);
}
