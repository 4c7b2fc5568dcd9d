/*
 * Keeps values in a growable array indexed by int, with a null slot meaning no entry, and counts
 * the filled slots. set grows the array before writing, and the iterator yields the filled slots
 * in index order.
 */
package app.collections

internal class ArrayMap<T : Any> private constructor(
    private var array: Array<Any?>,
    private var count: Int
) : AbstractArrayMap<T>() {

    constructor() : this(arrayOfNulls(20), 0)

    override fun size(): Int = count

    override fun set(index: Int, value: T) {
        ensureCapacity(index)

        // Only a write into an empty slot raises count; overwriting a filled slot leaves it
        // unchanged.
        if (array[index] == null) {
            count = size() + 1
        }
        array[index] = value
    }

    private fun ensureCapacity(index: Int) {
        val array = this.array
        if (array.size <= index) {
            // Capacity doubles until the index fits, e.g. 20 to 40.
            var newSize = array.size
            // From size 20, index 100 gives 40, then 80, then 160.
            do {
                newSize *= 2
            } while (newSize <= index)
            val newArray = array.copyOf(newSize)
            this.array = newArray
        }
    }

    /**
     * Indexes past the end read as null, the same as empty slots.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): T? = array.getOrNull(index) as T?

    override fun iterator(): Iterator<T> {
        return object : AbstractIterator<T>() {
            private var index = -1

            override fun computeNext() {
                do {
                    ++index
                    if (index >= array.size) break
                } while (array[index] == null)

                if (index >= array.size) {
                    done()
                } else {
                    @Suppress("UNCHECKED_CAST")
                    setNext(array[index] as T)
                }
            }
        }
    }
}
