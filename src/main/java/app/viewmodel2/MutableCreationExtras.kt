package app.viewmodel2

/**
 * A [CreationExtras] that supports insertion of new key value pairs
 */
class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {

    init {
        // Entries are copied once, here. Later changes to either instance don't reach the other.
        getMap().putAll(initialExtras.getMap())
    }

    override fun <T> get(key: Key<T>): T? {
        // Unchecked cast. Only set pairs a Key<T> with a T value.
        @Suppress("UNCHECKED_CAST")
        return getMap()[key] as T?
    }

    /**
     * Associates the specified [t] with the specified [key] in the map.
     */
    operator fun <T> set(key: Key<T>, t: T) {
        getMap()[key] = t
    }
}
