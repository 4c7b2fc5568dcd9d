package app.viewmodel2

/**
 * Extras that are passed to a view model factory when it creates a view model.
 *
 * A [CreationExtras] that is empty is returned via [Empty]
 */
abstract class CreationExtras {

    /**
     * Keys of the extras. CreationExtras allow for type-safe keys
     */
    interface Key<T>

    /**
     * Each instance owns its own map. Empty also has one, but its get ignores it.
     */
    private val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Returns the value stored for [key] or null if this instance of
     * [CreationExtras] doesn't contain an entry for [key].
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Backing map of the extras
     */
    fun getMap(): MutableMap<Key<*>, Any?> {
        return map
    }

    /**
     * Empty CreationExtras
     */
    object Empty : CreationExtras() {
        /**
         * Always null, whatever its backing map holds.
         */
        override fun <T> get(key: Key<T>): T? {
            return null
        }
    }
}
