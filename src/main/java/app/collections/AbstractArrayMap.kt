package app.collections

/**
 * Index-keyed store of non-null values; iteration yields the values in index order.
 */
abstract class AbstractArrayMap<T : Any> : Iterable<T> {
    abstract fun size(): Int

    abstract operator fun set(index: Int, value: T)

    /**
     * Null when no value is stored at the index.
     */
    abstract operator fun get(index: Int): T?
}
