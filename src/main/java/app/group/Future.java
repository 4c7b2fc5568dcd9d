/*
 * A handle for a submitted job, with blocking access to the result and cooperative cancellation.
 */
package app.group;

public interface Future<T> {
    T get();
    void await();
    void cancel();
    boolean isCancelled();
}
