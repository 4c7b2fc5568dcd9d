/*
 * A callback that receives a job's future once its result is ready.
 */
package app.group;

public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
