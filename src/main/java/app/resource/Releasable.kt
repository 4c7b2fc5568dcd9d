/*
 * Makes close a final alias for release, so any Releasable works with use blocks.
 */
package app.resource

import java.io.Closeable

sealed class Releasable : Closeable {
    final override fun close() {
        release()
    }

    abstract fun release()
}
