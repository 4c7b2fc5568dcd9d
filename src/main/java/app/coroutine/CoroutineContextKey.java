/*
 * Provides a polymorphic key for context elements. It remembers the topmost base key and a cast
 * function, so a lookup made with a base key can match this subkey and then narrow the found
 * element to the subtype.
 */
package app.coroutine;

import kotlin.jvm.functions.Function1;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final CoroutineContext.Key<?> topmostKey;
    private final Function1<CoroutineContext.Element, E> safeCast;

    public CoroutineContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) safeCast;
        // Chains are flattened: if the base key is itself a CoroutineContextKey, its topmost key
        // is reused. For key C built on B, which is built on A, B's topmost key is A, so C's
        // topmost key is also A.
        this.topmostKey = (baseKey instanceof CoroutineContextKey) ? ((CoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // This is true for the key itself or for the topmost base key only. In the C, B, A chain,
        // C.isSubKeyOf(B) is false and C.isSubKeyOf(A) is true.
        return key == this || this.topmostKey == key;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // The result is whatever the supplied safeCast function returns for this element.
        return this.safeCast.invoke(element);
    }
}
