package maps

/**
 * Makes the maps that registries keep their factories in, keyed by whatever names an entry.
 */
object MapFactory {
    /**
     * A LinkedHashMap, so iteration follows the order in which factories were put.
     */
    fun create(): MutableMap<Any, () -> Any?> = LinkedHashMap()
}
