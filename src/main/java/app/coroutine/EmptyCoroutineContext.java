package app.coroutine;

import java.io.Serializable;

import s8.p_2;

import t8.k_2;

/**
 * Neutral element for combining contexts: adding yields the other context, removing keeps this,
 * and lookups find nothing.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
    }

    @Override
    public CoroutineContext plus(CoroutineContext otherContext) {
        k_2.f(otherContext, "context");
        return otherContext;
    }

    @Override
    public <R> R fold(R initial, p_2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        k_2.f(operation, "operation");
        // There are no elements, so the operation is never called and initial is returned as is.
        return initial;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        k_2.f(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        k_2.f(key, "key");
        return this;
    }

    @Override
    public int hashCode() {
        // A constant hash, so every instance hashes alike.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
