/*
 * Makes SimplePool usable from several threads by running each acquire and release under one
 * private lock object.
 */
package gallery.trace;

public class SynchronizedPool<T> extends SimplePool<T> {

    private final Object lock = new Object();

    public SynchronizedPool(int maxSize) {
        super(maxSize);
    }

    @Override
    public T acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T t) {
        synchronized (this.lock) {
            return super.release(t);
        }
    }
}
