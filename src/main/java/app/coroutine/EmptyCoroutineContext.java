/*
 * Provides a singleton context with no elements, which acts as the identity when contexts are
 * combined. plus returns the other context, fold returns the initial value untouched, get finds
 * nothing, and minusKey returns the context itself.
 */
package app.coroutine;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    /**
     * This is the shared instance, and the constructor is private.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
    }

    @Override
    public CoroutineContext plus(CoroutineContext otherContext) {
        Intrinsics.checkNotNullParameter(otherContext, "context");
        return otherContext;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // The operation is never invoked, because there are no elements to fold over.
        return initial;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A null result means the key is absent, so callers must handle null.
        return null;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Removing a key from an empty context leaves it as it is.
        return this;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
