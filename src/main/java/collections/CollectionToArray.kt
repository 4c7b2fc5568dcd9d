package collections

/**
 * Shared by every empty result; with no slots it cannot be modified.
 */
private val EMPTY = arrayOfNulls<Any?>(0)

// Largest size a grown copy may reach.
private const val MAX_SIZE = Int.MAX_VALUE - 2

/**
 * Copies the elements of the collection into a new array. The array is sized from the
 * collection's size and is trimmed or grown when the iterator yields fewer or more elements.
 */
fun collectionToArray(c: Collection<*>): Array<Any?> {
    val size = c.size
    if (size == 0) return EMPTY
    val it = c.iterator()
    // Size can be stale; an already empty iterator also returns the shared array.
    if (!it.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i] = it.next()
        i += 1
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grow by half, capped at the largest size.
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                // Already at the cap; no larger copy is possible.
                if (i >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // Fewer elements than the size hint: trim to the i actually copied.
            return result.copyOf(i)
        }
    }
}

/**
 * Copies the elements of the collection into [a] when it is large enough, else into a new array
 * with the same component type. When [a] is used and has room left, the slot after the last
 * element is set to null.
 */
fun collectionToArray(c: Collection<*>, a: Array<Any?>?): Array<Any?> {
    if (a == null) throw NullPointerException()
    val size = c.size
    var result: Array<Any?> = a
    if (size == 0) {
        if (a.size > 0) {
            a[0] = null
        }
        return a
    }

    val it = c.iterator()
    if (!it.hasNext()) {
        if (a.size > 0) {
            a[0] = null
        }
        return a
    }

    // If the provided array is not large enough allocate a new array with the same type.
    if (size > result.size) {
        @Suppress("UNCHECKED_CAST")
        val newInstance = java.lang.reflect.Array.newInstance(a.javaClass.componentType, size) as Array<Any?>
        result = newInstance
    }

    var i = 0
    while (true) {
        result[i] = it.next()
        i += 1
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grow by half, capped at the largest size.
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            if (result === a) {
                a[i] = null // Marks the end of the copied elements.
                return a
            }
            return result.copyOf(i)
        }
    }
}
