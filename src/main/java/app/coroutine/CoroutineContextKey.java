package app.coroutine;

import s8.l_2;

import t8.k_2;

public abstract class CoroutineContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final CoroutineContext.Key<?> topmostKey;
    private final l_2<CoroutineContext.Element, E> safeCast;

    public CoroutineContextKey(CoroutineContext.Key<B> baseKey, l_2<? super CoroutineContext.Element, ? extends E> safeCast) {
        k_2.f(baseKey, "baseKey");
        k_2.f(safeCast, "safeCast");
        // The unchecked cast only drops wildcards. A function taking a supertype of Element and
        // returning a subtype of E works as Element to E.
        this.safeCast = (l_2<CoroutineContext.Element, E>) safeCast;
        // Chains collapse to the root key, so a key built on another CoroutineContextKey shares
        // its topmostKey.
        this.topmostKey = (baseKey instanceof CoroutineContextKey) ? ((CoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key<?> key) {
        k_2.f(key, "key");
        // Matches only this key or the root base key, never an intermediate key in the chain.
        return key == this || this.topmostKey == key;
    }

    public final E tryCast(CoroutineContext.Element element) {
        k_2.f(element, "element");
        return this.safeCast.p(element);
    }
}
