package app.resource

import java.io.Closeable
import maps.MapFactory

class ResourceRegistry : Releasable() {
    private val cache = MapFactory.create()
    private val lock = Any()

    override fun release() {
        // Take the factories out under the lock, then close what they produce outside it.
        val snapshot = synchronized(lock) {
            cache.values.toList().also { cache.clear() }
        }
        // Each factory is invoked once; values that are not Closeable are skipped.
        snapshot.forEach { (it() as? Closeable)?.close() }
    }
}
