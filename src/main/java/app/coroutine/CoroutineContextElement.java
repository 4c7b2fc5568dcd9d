/*
 * Provides a base for a single coroutine context element. It stores its own key and forwards plus,
 * fold, get and minusKey to the Element default implementations from the Kotlin library. A
 * subclass therefore only has to pass its key to the constructor.
 */
package app.coroutine;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key<?> key;

    public CoroutineContextElement(CoroutineContext.Key<?> key) {
        // The key is checked for null before it is stored, so getKey returns a non-null key.
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext plus(CoroutineContext otherContext) {
        return CoroutineContext.Element.DefaultImpls.plus(this, otherContext);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }
}
